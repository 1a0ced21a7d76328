/*
 * Subclasses implement execute, which receives the dispatching servlet with the request and
 * response and reports failure as ServletException.
 */
package weldavel.entweixin.crm;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * EntWeixinControl 分派的 action 基类
 */
public abstract class EntWeixinAction {
	public abstract void execute(EntWeixinControl servlet, HttpServletRequest request, HttpServletResponse response)
			throws ServletException;
}
