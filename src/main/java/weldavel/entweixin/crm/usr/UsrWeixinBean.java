/*
 * Holds one CRM user's WeChat binding, made up of crmusr, openid and nickname, and offers lookup
 * and unbinding. crmusr must be set before either call. getWeiXinMessage queries Usrweixin and
 * caches openid and nickname on the bean. delWeixinUsr depends on that cache: it asks the relay to
 * remove the openid and then deletes the local record. The results are loose JSON-like strings,
 * single-quoted for the lookup and "{ msg : 1 }" or "{ msg : 0 }" for deletion.
 */
package weldavel.entweixin.crm.usr;

import weldavel.entweixin.Usrweixin;
import weldavel.entweixin.WeixinUtil;

import enterbean.EntSys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UsrWeixinBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String entweixinURL = EntSys.getEntweixinURL();	

	private String crmusr="";
	private String nickname="";
	private String openid="";

	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getCrmusr() {
		return crmusr;
	}
	public void setCrmusr(String crmusr) {
		this.crmusr = crmusr;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	// 查询绑定信息，记下openid和昵称
	public String getWeiXinMessage(String tenantID){
		String strJson = "{";
		ArrayList list = new ArrayList();
		// nickname is reset on every call, but openid keeps its earlier value when no row is
		// found.
		nickname = null;
	    
		try {
			 list = Usrweixin.getWeiXinMessage(crmusr,tenantID);
			if(list != null && list.size()>0){
				ArrayList list2 = (ArrayList)list.get(0);
				if(list2 != null && list2.size()>0){
				  // Row layout: column 0 is the nickname and column 1 is the openid.
				  openid = (String)list2.get(1);
				  nickname = (String) list2.get(0);
				  // With a row, for example, "{'openid':'abc','weixin_url':'...'}" is returned;
				  // with none, "{}".
				  strJson = strJson + "'openid':'"+openid+"','weixin_url':'"+entweixinURL+"'";
				}
			}
		} catch (Exception e) {
			 System.out.println("UsrWeixinBean-->getWeiXinMessage--> "+e.getMessage());
		}
		strJson = strJson + "}";
		return strJson;
	}
	public String deleteWeiXinMessage(String tenantID){
		ArrayList list = Usrweixin.deleteWeiXinMessage(crmusr,tenantID);
		String msg = "{";
		// An empty result counts as success, giving "{ msg : 1 }".
		if(list.size()<1){
			msg = msg + " msg : 1 ";
		}else{
			msg = msg + " msg : 0 ";
		}
		msg = msg + "}";
		return msg;
	}
	
	public String delWeixinUsr(String tenantID){
		String msg = null;
		StringBuffer rcrmStr = new StringBuffer();
		try{
			getWeiXinMessage(tenantID);
			HashMap hm = new HashMap();
				hm.put("openid", openid);
			    hm.put("nickname", nickname);
			    hm.put("crmusr", crmusr);
				// The openid from the lookup is sent both as a query parameter and inside the JSON
				// body, together with nickname and crmusr.
				rcrmStr.append(WeixinUtil.httpRequest2(entweixinURL + "/entweixin/entwx-cgi/user/remove" + "?"+ "openid="+openid,"GET",WeixinUtil.hmToJson(hm)));
				HashMap hmr = WeixinUtil.parJson(rcrmStr.toString());
				String errmsg = (String) hmr.get("errmsg");
				// The local record is deleted only after the remote service answers errmsg "ok".
				// An exception gives "{ msg : 0 }" too.
				if("ok".equals(errmsg)){
					msg = deleteWeiXinMessage(tenantID);
				}else{
					msg = "{ msg : 0 }";
				}
		}catch(Exception e){
			System.out.println("UserBean--->doDindingJsonData:" + e.getMessage());
			msg = "{ msg : 0 }";
		}
		return msg;
	}
}
