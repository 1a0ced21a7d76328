/*
 * Handles two stock-in requests, both taking the tenant from the session attribute CST_ID through
 * Utils.getTenantID and answering {"errcode":-1} on any exception. getlist checks appid and apppwd
 * against EntSys, turns the "json" request parameter into a map of time bounds and writes the JSON
 * that InstockBean.getInstockList builds. greceiptDocByInstocknum passes finterID and the tenant
 * to the InstockBean method of the same name and writes a plain success text.
 */
package weldavel.CRM;

import common.utils.Utils;

import enterbean.EntSys;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class InstockAction 
{
	public void getlist(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		StringBuffer strJson = new StringBuffer("");
		JSONObject json = new JSONObject();
		Map<String, Object> hm = new HashMap<String, Object>();
		PrintWriter out = null;
		try 
		{
			response.setContentType("text/json; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			out = response.getWriter();
			HttpSession session = request.getSession();
			
			String tenantID = (String)session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);
			
			String appid = request.getParameter("appid");
			if(appid==null) appid="";
			String apppwd = request.getParameter("apppwd");
			if(apppwd==null) apppwd="";
			// Both credentials default to "" when absent, so a missing parameter fails the check
			// and does not throw.
			if(appid.equals(EntSys.getAppid())&&apppwd.equals(EntSys.getApppwd()))
			{
				// A missing or malformed json parameter makes this constructor throw, which ends
				// in the errcode -1 reply.
				json = new JSONObject(request.getParameter("json"));
				// org.json optString returns "" for an absent key, so each of the four bounds
				// reaches the map as a string, never null.
				String cbegintime=json.optString("cbegintime");
				if(cbegintime==null) cbegintime="";
				String cendtime=json.optString("cendtime");
				if(cendtime==null) cendtime="";
				String bbegintime=json.optString("bbegintime");
				if(bbegintime==null) bbegintime="";
				String bendtime=json.optString("bendtime");
				if(bendtime==null) bendtime="";
				
				hm.put("tenantID", tenantID);
				hm.put("cbegintime", cbegintime);
				hm.put("cendtime", cendtime);
				hm.put("bbegintime", bbegintime);
				hm.put("bendtime", bendtime);

				InstockBean instockBean = new InstockBean();
				strJson = instockBean.getInstockList(hm);
			}
			else
				strJson.append("{\"errcode\":101,\"errmsg\":\"账号不存在或密码错误\"}");	
				// Only the append belongs to the else, so this print runs on both paths and writes
				// either the bean's list or errcode 101.
				out.print(strJson.toString());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// out is null only when getWriter or an earlier step failed, and then nothing is
			// written.
			if (out != null)
				out.print("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
		}
	}
	
	/**
	 * Unlike getlist, this does no appid or apppwd check, and a missing finterID is passed on as
	 * "".
	 */
	public void greceiptDocByInstocknum(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		StringBuffer strJson = new StringBuffer("");
		PrintWriter out = null;
		try 
		{
			response.setContentType("text/json; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			out = response.getWriter();
			HttpSession session = request.getSession();
			
			String tenantID = (String)session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);
			
			String finterID = request.getParameter("finterID");
			if(finterID==null) finterID="";

			InstockBean instockBean = new InstockBean();
			instockBean.greceiptDocByInstocknum(finterID, tenantID);
			// The success text is written only if the bean call returned without throwing, and it
			// is plain text rather than JSON.
			strJson.append("同步成功");
			out.print(strJson.toString());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			if (out != null)
				out.print("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
		}
	}
}
