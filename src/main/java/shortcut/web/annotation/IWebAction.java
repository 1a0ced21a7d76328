/*
 * Handler made for one action class: it reports whether the class carries annotations and serves a
 * servlet request.
 */
package shortcut.web.annotation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 带注解的 action 类的请求处理器
 */
public interface IWebAction {
	boolean isClassAnnotationed();

	void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception;
}
