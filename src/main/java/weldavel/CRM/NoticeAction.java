package weldavel.CRM;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoticeAction
{
	private NoticeBean noticeBean;

	public NoticeAction()
	{
		noticeBean = new NoticeBean();
	}
	
	public void cancelNotice(HttpServletRequest request,HttpServletResponse response) throws ServletException
	{
		String tenantID = request.getParameter("tenantID");
		String noticeid = request.getParameter("noticeid");
		String usr_id = request.getParameter("usr_id");
		
		noticeBean.cancelNotice(tenantID, noticeid, usr_id);
	}
}
