/*
 * Passes a notice cancellation to the NoticeBean created with each action, along with the noticeid
 * parameter and the session's CST_ID and usr_id. The response is left unwritten.
 */
package weldavel.CRM;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NoticeAction
{
	private NoticeBean noticeBean;

	public NoticeAction()
	{
		noticeBean = new NoticeBean();
	}
	
	public void cancelNotice(HttpServletRequest request,HttpServletResponse response) throws ServletException
	{
		// 租户和用户取自登录会话
		HttpSession session = request.getSession();
		// The raw session value is used here, without the Utils.getTenantID step the other actions
		// apply.
		String tenantID = (String)session.getAttribute("CST_ID");
		String noticeid = request.getParameter("noticeid");
		String usr_id = (String)session.getAttribute("usr_id");
		
		noticeBean.cancelNotice(tenantID, noticeid, usr_id);
	}
}
