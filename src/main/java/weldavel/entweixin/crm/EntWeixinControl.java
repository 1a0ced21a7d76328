/*
 * Dispatches every GET and POST to an action class chosen by the last segment of the servlet path.
 * The static actionBeanMap is the registry of allowed names; here it holds only UsrWeixinAction. A
 * class with no annotations is instantiated and run through execute. An annotated class is handed
 * to a WebActionProcess mapping handler instead. Checked failures are rethrown unchanged, and any
 * other exception is wrapped in a ServletException.
 */
package weldavel.entweixin.crm;

import weldavel.entweixin.crm.usr.UsrWeixinAction;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import shortcut.web.annotation.IWebAction;
import shortcut.web.annotation.WebActionProcess;

public class EntWeixinControl extends HttpServlet {

	private static final long serialVersionUID = -6077145296707944173L;
	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

	private static Map<String, Class<? extends EntWeixinAction>> actionBeanMap = new HashMap<String, Class<? extends EntWeixinAction>>();
	
	static {
		actionBeanMap.put("UsrWeixinAction", UsrWeixinAction.class);
	}

	
	private void doServiceHandler(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			response.setContentType(CONTENT_TYPE);
			String beanName = cutBeanNameFromURL(request.getServletPath());
			if (beanName == null) {
				throw new ServletException(
						"Parameter 'action' is required ,Current Param is " + beanName);
			}
			Class<? extends EntWeixinAction> webActionClass = actionBeanMap.get(beanName);
			if (webActionClass == null) {
				throw new ServletException("Invalid action '" + beanName + "'");
			}
			if (isNotAnnotationedClass(webActionClass)) {
				// A fresh instance is made per request, so actions keep no state between requests
				// and need an accessible no-argument constructor.
				webActionClass.newInstance().execute(this, request, response);
			} else {
				IWebAction process = WebActionProcess.createMappingHandler(webActionClass);
				// When the handler does not treat the class as annotated, nothing is written to
				// the response.
				if (process.isClassAnnotationed()) {
					process.handleRequest(request, response);
				}
			}

		} catch (ServletException e) {
			// ServletExceptions
			throw e;
		} catch (Exception e) {
			// ApplicationExceptions
			throw new ServletException("Failed to process request:", e);
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		doServiceHandler(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		doServiceHandler(request, response);
	}

	private String cutBeanNameFromURL(String servletpath) {
		// Takes the word before the final extension: "/crm/UsrWeixinAction.do" yields
		// "UsrWeixinAction", while "/crm/" yields no match and null.
		Matcher mt = Pattern.compile("/(\\w+)\\.\\w+$").matcher(servletpath);
		if (mt.find()) {
			return mt.group(1);
		}
		return null;
	}

	private boolean isNotAnnotationedClass(Class<? extends EntWeixinAction> webActionClass) {
		// Any annotation at all sends the class down the WebActionProcess path.
		if (webActionClass.getAnnotations().length == 0) {
			return true;
		}
		return false;
	}
	
}
