/*
 * Servlet-side handlers that log a CRM user in, bind a WeChat openid to that user, and remove such
 * a binding. They reply with small JSON-like status strings. login takes the tenant from a request
 * parameter and stores it in the session as asp_cod, and binding and remove read the tenant back
 * from there. Those two calls therefore depend on an earlier login in the same session; without
 * one they use an empty tenant.
 */
package weldavel.entweixin;

import common.db.DBConnectionManager;
import common.utils.Utils;
import staticobject.UserState;
import staticobject.UserStateOne;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class userAction {
	//登录：校验用户名密码，设置会话中的用户、租户、业务员
	public void login(HttpServletRequest request,HttpServletResponse response) throws ServletException {
		// Stays at the failure reply unless the credential check passes.
		String strJson="{'errcode':-1,'errmsg':''}";
		Connection conn=null;
		try {
			PrintWriter out = response.getWriter();
			String tenantID=Utils.getTenantID(request.getParameter("tenantID"));
			String crmusr=Utils.nullToSpace(request.getParameter("crmusr"));
			WeixinBean weixinBean=new WeixinBean();
			weixinBean.setCrmusr(crmusr);
			weixinBean.setCrmpwd(Utils.nullToSpace(request.getParameter("crmpwd")));
			// checkUsr returns "Y" only when the user name and password match for the tenant.
			if(weixinBean.checkUsr(tenantID).equals("Y")){
				conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
				PreparedStatement ps = conn.prepareStatement("select s.c_stfnum, s.c_stfnam from DBA.ts_usr u, DBA.ta_stfcod s where s.c_stfnum = u.c_stf_id and u.c_id = ?");
				ps.setString(1, crmusr);
				ResultSet rs = ps.executeQuery();
				// A user with no matching staff row still logs in, with empty stfcod and stfnam in
				// the session.
				boolean has = rs.next();
				HttpSession session = request.getSession(true);
				session.setAttribute("usr_id", crmusr);
				session.setAttribute("asp_cod", tenantID);
				session.setAttribute("CST_ID", tenantID);
				session.setAttribute("stfcod", has ? rs.getString(1) : "");
				session.setAttribute("stfnam", has ? rs.getString(2) : "");
				ps.close();
				new UserState().setUserStateOne(crmusr, new UserStateOne());
				strJson="{'errcode':0,'errmsg':'ok'}";
			}
			// If an exception is thrown before this line, nothing is written to the response.
			out.print(strJson);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when the check failed and conn is still null.
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
	}

	public void binding(HttpServletRequest request,HttpServletResponse response) throws ServletException {
		PrintWriter out=null;
		String strJson="";
		try {
			out = response.getWriter();
			//获取post参数
			ServletInputStream in = request.getInputStream();
			// The POST body is read as a single line and parsed as JSON; unreadable or invalid
			// bodies give an empty map, so all fields fall back through nullToSpace.
			HashMap parasHm=WeixinUtil.parJson(WeixinUtil.readLine(in));
			
			//获取租户代码,生成session
			HttpSession session = request.getSession(true);
			
			// The tenant comes from the session set up by login, not from this request.
			String tenantID = session.getAttribute("asp_cod")==null ? "" : (String)session.getAttribute("asp_cod");
			
			String openid=(String)parasHm.get("openid");
			openid=Utils.nullToSpace(openid);
			
			String nickname=(String)parasHm.get("nickname");
			nickname=Utils.nullToSpace(nickname);
			
			String website=(String)parasHm.get("website");
			website=Utils.nullToSpace(website);
			
			String crmusr=(String)parasHm.get("crmusr");
			crmusr=Utils.nullToSpace(crmusr);
			
			String crmpwd=(String)parasHm.get("crmpwd");
			crmpwd=Utils.nullToSpace(crmpwd);
			
			WeixinBean weixinBean=new WeixinBean();
			weixinBean.setCrmusr(crmusr);
			weixinBean.setCrmpwd(crmpwd);
			
			String flg = weixinBean.checkUsr(tenantID);
			if(flg.equals("Y")){//验证通过绑定用户
				weixinBean.setOpenid(openid);
				weixinBean.setNickname(nickname);
				weixinBean.addBindingData(tenantID);
				
				strJson="{'errcode':0,'errmsg':'ok'}";
			}
			else{//用户名密码校验失败
				strJson="{'errcode':-1,'errmsg':''}";
			}
			out.print(strJson);
			
		} catch (Exception e) {
			System.out.println("BindingAction--->binding:"+e.getMessage());
			// The exception reply uses double-quoted JSON, unlike the single-quoted replies above.
			if(out!=null) out.print("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
		}
	}
	
	public void remove(HttpServletRequest request,HttpServletResponse response) throws ServletException {
		PrintWriter out=null;
		String strJson="";
		try {
			out = response.getWriter();
			//获取post参数
			String openid=request.getParameter("openid");
			request.getInputStream();
			
			//获取租户代码,生成session
			HttpSession session = request.getSession(true);
			
			String tenantID = session.getAttribute("asp_cod")==null ? "" : (String)session.getAttribute("asp_cod");
			
			WeixinBean weixinBean=new WeixinBean();
			weixinBean.setOpenid(openid);
			
			// The string returned by removeBinding is sent to the client as-is.
			strJson = weixinBean.removeBinding(tenantID);
			out.print(strJson);
		
		} catch (Exception e) {
			System.out.println("BindingAction--->remove:"+e.getMessage());
			if(out!=null) out.print("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
		}
	}
}
