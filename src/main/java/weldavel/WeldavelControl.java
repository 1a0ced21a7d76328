/*
 * Servlet front controller that reads the last two path segments of the request URI as a bean key
 * and a method name, looks the key up in a static registry of action classes, creates a new
 * instance for each request, and invokes the named method reflectively with the request and
 * response. GET is handled in exactly the same way as POST. The registry is filled once, when the
 * class is initialised. An exception thrown inside the action, a missing method, or any other
 * exception escaping dispatch sets status 500; the other reflection errors are only printed.
 */
package weldavel;

import weldavel.CRM.CrmReport;
import weldavel.CRM.CustomerAction;
import weldavel.CRM.GoodsAction;
import weldavel.CRM.InstockAction;
import weldavel.CRM.MessageAction;
import weldavel.CRM.NoticeAction;
import weldavel.CRM.OrdersAction;
import weldavel.CRM.ShipmentAction;
import weldavel.entweixin.userAction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WeldavelControl extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
    /*
     * 用于存放 URL中beanName 与 真实javabean名称的映射
     */
	@SuppressWarnings("rawtypes")
	private static HashMap<String,Class> actionHm = new HashMap<String,Class>();

	static{
    	// Keys must match the second-to-last URL segment exactly. A registered class needs a
    	// public no-arg constructor and public methods taking (HttpServletRequest,
    	// HttpServletResponse).
    	actionHm.put("user", userAction.class);
    	actionHm.put("message", MessageAction.class);
    	actionHm.put("customer", CustomerAction.class);
    	actionHm.put("goods", GoodsAction.class);
    	actionHm.put("orders", OrdersAction.class);
    	actionHm.put("notice", NoticeAction.class);
    	actionHm.put("shipment", ShipmentAction.class);
    	actionHm.put("instock", InstockAction.class);
    	actionHm.put("report", CrmReport.class);
    }
	
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String openid = request.getParameter("openid");
		try {
			// Set before dispatch so that an action obtaining the writer afterwards writes UTF-8.
			response.setContentType("text/html; charset=UTF-8");
			
            // getRequestURI includes the context path and excludes the query string. Only the last
            // two segments matter, so "/app/orders/list" calls list on OrdersAction.
            parseURL(request.getRequestURI(),new Object[]{request,response}, new Class[]{HttpServletRequest.class,HttpServletResponse.class});
		} catch (Exception e) {
			e.printStackTrace();
			// Reached for exceptions not caught in parseURL, for example an unknown bean key,
			// where the null class causes a NullPointerException at newInstance.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void parseURL(String servletPath,Object[] paras,Class[] paraTypes){ //paras是需要传给 目标javabean的参数
        HashMap<String,String> hs = cutBeanNameFromURL(servletPath);
        String beanName = hs.get("beanName");
        String methodName = hs.get("methodName");
        
        try {
			Class webActionClass = actionHm.get(beanName);
			Object obj = webActionClass.newInstance();
	        // getMethod finds only public methods whose parameter types are exactly these two.
	        Method m = webActionClass.getMethod(methodName,paraTypes);
	        m.invoke(obj,paras);
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// Wraps an exception thrown by the action method itself, which is reported as a 500.
			e.printStackTrace();
			((HttpServletResponse) paras[1]).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			((HttpServletResponse) paras[1]).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
	}
	
	/*
	 * 
	 * 通过URL来解析用户 希望访问哪一个javabean的哪一个方法。
	 * URL的格式约定：.../beanName/methodName
	 */    
	private static HashMap<String,String> cutBeanNameFromURL(String servletpath){
         HashMap<String,String> hs = new HashMap<String,String>();
         
         // For "/app/orders/list" this takes "list", the next line leaves "/app/orders", and the
         // bean key becomes "orders". A trailing slash yields an empty method name, which leads to
         // NoSuchMethodException and a 500.
         String methodName = servletpath.substring(servletpath.lastIndexOf("/")+1);
         servletpath = servletpath.substring(0, servletpath.lastIndexOf("/"));
         
         String beanName = servletpath.substring(servletpath.lastIndexOf("/") + 1);
         hs.put("beanName", beanName);
         hs.put("methodName", methodName);
         
         return hs;
	}

}
