/*
 * Wraps an action class in an IWebAction that, for each request, creates a fresh instance through
 * the no-argument constructor and calls the method named by the "method" parameter through
 * reflection.
 */
package shortcut.web.annotation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 为带注解的 action 类建立处理器：按请求参数 method 调用同名的 (request, response) 方法
 */
public class WebActionProcess {
	public static IWebAction createMappingHandler(final Class<?> actionClass) {
		return new IWebAction() {
			public boolean isClassAnnotationed() {
				return actionClass.getAnnotations().length != 0;
			}

			public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception {
				// getMethod finds only public methods taking (HttpServletRequest,
				// HttpServletResponse), so a missing or unknown name throws. Exceptions from the
				// action arrive wrapped in InvocationTargetException.
				actionClass.getMethod(req.getParameter("method"), HttpServletRequest.class, HttpServletResponse.class)
						.invoke(actionClass.newInstance(), req, resp);
			}
		};
	}
}
