/*
 * Answers the message-list request. Only when appid and apppwd match EntSys and the cgiopen
 * setting is "Y" does it read filters and paging from the "json" parameter, fill a map and write
 * the string MessageBean.getMessageList returns. Otherwise it writes errcode 101, and any
 * exception here yields errcode -1.
 */
package weldavel.CRM;

import common.utils.Utils;

import enterbean.EntSys;
import enterbean.SystemConfig;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class MessageAction 
{
	/**
	 * Read once when the action is constructed. A null setting becomes "", so the equals check
	 * below cannot throw and access stays closed unless the value is exactly "Y".
	 */
	private String cgiopen = SystemConfig.getValue("cgiopen")==null?"":SystemConfig.getValue("cgiopen");

	public void getlist(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		String strJson = "";
		HashMap hm = new HashMap();
		PrintWriter out = null;
		try 
		{
			response.setContentType("text/html; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			out = response.getWriter();
			HttpSession session = request.getSession();
			
			String tenantID = (String)session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);
			
			String appid = request.getParameter("appid");
			if(appid==null) appid="";
			String apppwd = request.getParameter("apppwd");
			if(apppwd==null) apppwd="";
			// All three conditions must hold, so a wrong password and a closed interface give the
			// same errcode 101 reply.
			if(appid.equals(EntSys.getAppid())&&apppwd.equals(EntSys.getApppwd())&&cgiopen.equals("Y"))
			{
				JSONObject json = new JSONObject(request.getParameter("json"));
				String begintime=json.optString("begintime");
				begintime=Utils.nullToSpace(begintime);
				String endtime=json.optString("endtime");
				endtime=Utils.nullToSpace(endtime);
				String news_type=json.optString("news_type");
				news_type=Utils.nullToSpace(news_type);
				// Absent or empty paging values fall back to 10 rows on page 1. Other values are
				// only trimmed, so non-numeric text reaches MessageBean, whose parseInt fails
				// there and returns its own errcode -1 JSON.
				String pagesize=(json.optString("pagesize")!=null && !"".equals(json.optString("pagesize")))?json.optString("pagesize").trim():"10";//每页显示记录数
				String pageindex=(json.optString("pageindex")!=null && !"".equals(json.optString("pageindex")))?json.optString("pageindex").trim():"1";//当前页数  
				String begin_serialnum=json.optString("begin_serialnum");
				begin_serialnum=Utils.nullToSpace(begin_serialnum);
				
				hm.put("tenantID", tenantID);
				hm.put("begintime", begintime);
				hm.put("endtime", endtime);
				hm.put("news_type", news_type);
				hm.put("pagesize", pagesize);
				hm.put("pageindex", pageindex);
				hm.put("begin_serialnum", begin_serialnum);

				MessageBean messageBean = new MessageBean();
				strJson = messageBean.getMessageList(hm);
			}
			else
				strJson="{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}";	
				// The else covers only the assignment, so this print writes whichever string was
				// chosen.
				out.print(strJson);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			if (out != null)
				out.print("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
		}
	}
}
