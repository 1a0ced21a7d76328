/*
 * Serves the session user's WeChat binding by the "method" request parameter. "remove" unbinds the
 * account and "getInfo" returns the bound openid. Both read usr_id and asp_cod from the session,
 * delegate to UsrWeixinBean, and print its string straight to the response. Any other method value
 * writes nothing.
 */
package weldavel.entweixin.crm.usr;

import common.utils.Utils;

import weldavel.entweixin.crm.EntWeixinAction;
import weldavel.entweixin.crm.EntWeixinControl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UsrWeixinAction extends EntWeixinAction {
	
	
	@Override
	public void execute(EntWeixinControl servlet, HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		String method = request.getParameter("method");
		method = Utils.nullToSpace(method);
		// The two checks are independent, but at most one can match a given value.
		if ("remove".equals(method)) {
			remove(servlet, request, response);
		}
		if ("getInfo".equals(method)){
			getInfo(servlet, request, response);
		}
	}

	/**
	 * 解除绑定
	 */
	public void remove(EntWeixinControl servlet, HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out;
		try {
			out = response.getWriter();
			HttpSession session = request.getSession();
			String crmusr = (String) session.getAttribute("usr_id");
			// Passed on as the tenant ID and may be null.
			String asp_cod = (String) session.getAttribute("asp_cod");
			if(crmusr == null){
				crmusr = "";
			}

			UsrWeixinBean usrweixinBean = new UsrWeixinBean();
			usrweixinBean.setCrmusr(crmusr);
			String msg = usrweixinBean.delWeixinUsr(asp_cod);
			// "msg : 1" is the success marker built by deleteWeiXinMessage. The cached wxname is
			// cleared only on success.
			if(msg.contains("msg : 1")){
				session.removeAttribute("wxname");
			}
			out.print(msg);
		} catch (IOException e) {
			// When the writer cannot be obtained, the error is only logged and the client gets an
			// empty body.
			System.out.println("UsrWeixinAction-->remove--> " + e.getMessage());
		}
	}
	
	/**
	 * 获取绑定的微信信息
	 */
	public void getInfo(EntWeixinControl servlet, HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out;
		try {
			out = response.getWriter();
			HttpSession session = request.getSession();
			String crmusr = (String) session.getAttribute("usr_id");
			String asp_cod = (String) session.getAttribute("asp_cod");
			if(crmusr == null){
				crmusr = "";
			}

			UsrWeixinBean usrweixinBean = new UsrWeixinBean();
			usrweixinBean.setCrmusr(crmusr);
			String json = usrweixinBean.getWeiXinMessage(asp_cod);
			out.print(json);
			
		} catch (Exception e) {
			System.out.println("UsrWeixinAction-->getInfo--> " + e.getMessage());
		}
	}
}
