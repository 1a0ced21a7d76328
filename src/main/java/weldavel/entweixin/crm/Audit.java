/*
 * Sends an audit notification through the enterprise WeChat relay service configured by EntSys.
 * sendWXMsg looks up the openid bound to the auditor named by the map's "audMan" entry and stores
 * it in touser. It then builds the payload with toJson, encodes it with EntEncode and POSTs it to
 * the relay's audit endpoint. toJson reads touser, so it must run after that lookup. Nothing is
 * sent, and "" is returned, when no relay URL is configured or the auditor has no bound openid.
 */
package weldavel.entweixin.crm;

import common.utils.Utils;

import weldavel.entweixin.WeixinUtil;
import weldavel.entweixin.crm.usr.UsrWeixinBean;

import enterbean.EntEncode;
import enterbean.EntSys;

import enterepknl.OptSesEJBBean;

import java.util.ArrayList;
import java.util.Map;

public class Audit {
	
	public String touser; // 企业号中的用户账号
	
	public String msgtype="text"; // 文字消息
	
	public String content;
	
	public String mailadd;
	
	public String userid;
	
	/**
	 * Read once per instance; sendWXMsg replaces it with its trimmed form on each call.
	 */
	public String entweixinURL=EntSys.getEntweixinURL();	
	
	public ArrayList<ArrayList<String>> data;
	
	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	private static OptSesEJBBean optSesEJB=null;
	static{
		try {
			optSesEJB=new OptSesEJBBean();
		}catch(Exception e){		
		}
	}
	
	// 发送微信消息
	public String sendWXMsg(Map<String, Object> map, String tenantID) {
		// A null or blank URL turns sending off, and the method returns "".
		entweixinURL = entweixinURL==null?"":entweixinURL.trim();
		if (entweixinURL.equals("")) return "";
		String audMan = "";
		if(map != null){
			audMan = map.get("audMan") == null ? "" : map.get("audMan").toString();
		}
		EntEncode entEncode = new EntEncode();
		
		// 获取用户openid
		UsrWeixinBean usr = new UsrWeixinBean();	
		usr.setCrmusr(audMan);	
		// The returned JSON is discarded; the call is made only so that the bean caches the
		// openid. With no binding row, openid keeps its initial "", so touser becomes "" and no
		// request is made.
		usr.getWeiXinMessage(tenantID);
		touser = usr.getOpenid();
		StringBuffer rcrmStr = new StringBuffer("");	
		// 如果openid已写入数据库，向通过企业微信发出微信消息
		if(touser != null && !"".equals(touser)){
		try {
			// 调用企业微信推送消息
			rcrmStr.append(WeixinUtil.httpRequest(entweixinURL + "/entweixin/entwx-cgi/message/audit", "POST",
					entEncode.encodeRegister(toJson(map))));
		} catch (Exception e) {
			// Failures are only printed, so the caller gets whatever was appended, normally "".
			System.out.println("Audit--->sendWXMsg(Map<String, Object> map):" + e.getMessage());
		}}
		return rcrmStr.toString();
	  }
	
	// 转json
	private String toJson(Map<String, Object> map) {

			StringBuffer json = new StringBuffer("");
			
			String c_user="";
			String subject="";
			String c_tasknum="";
			String c_id="";
			String audMan="";
			
			if(map != null){
				c_user=map.get("c_user") == null ? "" : map.get("c_user").toString();
				subject=map.get("subject") == null ? "" : map.get("subject").toString();
				c_tasknum=map.get("c_tasknum") == null ? "" : map.get("c_tasknum").toString();
				c_id=map.get("c_id") == null ? "" : map.get("c_id").toString();
				audMan=map.get("audMan") == null ? "" : map.get("audMan").toString();
			}
			try {
				
				// When all five keys are absent, null is returned instead of a payload.
				if(map.get("c_user") == null && map.get("subject") == null && map.get("c_tasknum") == null&&map.get("c_id")==null&&map.get("audMan") == null){
				return null;
				}
				// Option key EMAILTRACKINGADDRSET supplies the link the relay sends back as
				// crmurl.
				String crmurl=optSesEJB.getOptVal("", "EMAILTRACKINGADDRSET");
				crmurl=Utils.regStr(crmurl, "");
				json.append("{");
				json.append("\"openid\":\"" + touser + "\",");
				json.append("\"msgtype\":\"audit\",");
				json.append("\"crmurl\":\"" + crmurl + "\",");
				json.append("\"head\":");
				json.append("{");
				json.append("\"user\":\""+audMan+"\",");
				// Fixed at 1 because exactly one entry is written into data below.
				json.append("\"count\":\"1\",");
				json.append("\"mod\":\"mail\"");
				json.append("},\"data\":[");
				json.append("{");
				json.append("\"userid\":\"" + Utils.replaceStrForJSON(c_user) + "\",");
				// The map keys are renamed for the relay: c_id becomes mailid, c_tasknum becomes
				// grpMailId and c_user becomes userid.
				json.append("\"mailid\":\"" + Utils.replaceStrForJSON(c_id)+ "\",");
				json.append("\"grpMailId\":\"" + Utils.replaceStrForJSON(c_tasknum)+ "\",");
				json.append("\"subject\":\"" + Utils.replaceStrForJSON(subject)+ "\"");
				json.append("}");
				json.append("]");
				json.append("} ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		return json.toString();
		}
}
