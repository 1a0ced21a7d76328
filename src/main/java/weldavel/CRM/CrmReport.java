/*
 * Serves CRM report requests as JSON. Each public method reads filter values from request
 * parameters, and sometimes from session attributes, then hands them to a freshly created
 * ReportData, either packed into a parameter map or as positional arguments. It writes the result
 * as a one-element JSON array wrapping a map whose single key names the report. Header/detail
 * handlers fetch a header map first and then attach the detail list to it under a nested key. The
 * two QR-code handlers read rows directly through DBManipulation1 and group products four to a
 * map. queryProfit and queryOrderDetailsList assemble SQL WHERE fragments themselves before
 * delegating.
 */
package weldavel.CRM;

import codsetf.CodSetSesFBean;

import com.alibaba.fastjson.JSONArray;
import org.apache.commons.lang.StringUtils;

import common.db.DBManipulation1;
import common.utils.Utils;

import enterepknl.UsrPrmSesEJBBean;

import enterepusr.EntUsrSesBean;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;

import staticobject.UserState;
import staticobject.UserStateOne;

/**
 * Declares no fields, so nothing is shared between calls. Every handler keeps its state in locals,
 * creates its own ReportData and closes its writer in a finally block. On any exception a handler
 * only prints the message to standard output. The writer is obtained as the last step of each try
 * block, so a failed query sends no JSON body at all.
 */
public class CrmReport {

	/**
	 * 结汇明细
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void  queryclientFundStatByGS(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// getSession(true) creates a session when none exists, so the session reads below never
		// fail for lack of one. CST_ID may still be null, and that raw value is what goes through
		// Utils.getTenantID.
		HttpSession session = request.getSession(true);
		String tenantID = "";
		List resultstrList = new ArrayList();
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		Map<String, Object> parameter = new HashMap<String, Object>();
		//查询结果
		List<Map<String, Object>> queryResult = new ArrayList<Map<String, Object>>();
		PrintWriter out = null;

		try {
			String basePath = request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort()
					+ request.getContextPath() + "/";
			
			//获取页面参数
			String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
			String bdate = request.getParameter("bdate")==null?"":request.getParameter("bdate").trim();
			String edate = request.getParameter("edate")==null?"":request.getParameter("edate").trim();
			String deptnum = request.getParameter("deptnum")==null?"":request.getParameter("deptnum");
			// strtype defaults to "G" when absent. It is forwarded to ReportData and also chooses
			// the response key below. Unlike usr_id and the dates, deptnum, strtype, stfnum,
			// strkey and strord are not trimmed.
			String strtype = request.getParameter("strtype")==null?"G":request.getParameter("strtype");
			String stfnum = request.getParameter("stfnum")==null?"":request.getParameter("stfnum");
			String strkey = request.getParameter("strkey")==null?"":request.getParameter("strkey");
			String strord = request.getParameter("strord")==null?"":request.getParameter("strord");

			//获取租户ID
			tenantID = (String) session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);

			//查询结果组装
			if (strord == null) strord = "0";
			// A missing or empty sort key falls back to "amt", so ReportData always receives a
			// non-empty strkey.
			if (strkey == null || strkey.equals("")) strkey = "amt";
			
			ReportData reportData = new ReportData();
			//组装查询参数
			parameter.put("basePath", basePath);
			parameter.put("tenantID", tenantID);
			parameter.put("strtype", strtype);
			parameter.put("bdate", bdate);
			parameter.put("edate", edate);
			parameter.put("deptnum", deptnum);
			parameter.put("stfnum", stfnum);
			parameter.put("strkey", strkey);
			parameter.put("strord", strord);
			parameter.put("usr_id", usr_id);
			
			
			//执行查询
			queryResult = reportData.queryclientFundStatByGS(parameter);
			// "G" labels the list as totalled per customer. Any other strtype labels it as
			// totalled per salesperson, though the list is the same query result either way.
			if (strtype.equals("G")) 
				jsonMap.put("结汇统计明细按客户汇总", queryResult);
			else 
				jsonMap.put("结汇统计明细按业务员汇总", queryResult);
			// Every handler in this class answers in the same shape, [{reportKey: result}]. The
			// inner map here holds exactly one key.
			resultstrList.add(jsonMap);
			//List转换成JSONArray
			JSONArray json = new JSONArray(resultstrList);
			// The character encoding must be set before getWriter is called. The servlet API fixes
			// the writer's charset at that call, so reversing the order would encode the Chinese
			// keys in the container default.
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json;charset=utf-8");
			out = response.getWriter();
			out.print(json.toJSONString());
		} catch (Exception e) {
			// Only the message is printed, not the stack trace. Since out is assigned after the
			// query, a failure in ReportData leaves out null, and the finally block writes
			// nothing.
			System.out.println(e.getMessage());
		} finally {
			// flush and close run only when a writer was obtained. Closing it commits the
			// response, so nothing can be appended afterwards.
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	
	/**
	 * 获取单个快件样品订单明细
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void  queryOnePostSampleOrders(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Looks up one sample order by number for a module screen. The result is a single map
		// rather than a list, so the JSON value under the key is an object.
		HttpSession session = request.getSession(true);
		String tenantID = "";
		List resultstrList = new ArrayList();
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		Map<String, Object> parameter = new HashMap<String, Object>();
		//查询结果
		Map<String, Object> queryResult = new HashMap<String, Object>();
		PrintWriter out = null;

		try {
			String basePath = request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort()
					+ request.getContextPath() + "/";
			
			//获取页面参数
			String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
			// modNum defaults to "T0205_edit" when the parameter is absent. An empty string is
			// kept as-is, because only null triggers the default.
			String modNum = request.getParameter("modNum")==null?"T0205_edit":request.getParameter("modNum").trim();
			String usrnam = request.getParameter("usrnam")==null?"":request.getParameter("usrnam").trim();
			String sampleordernum = request.getParameter("sampleordernum")==null?"":request.getParameter("sampleordernum");
			// stfcod comes from the session, not from the request. It is "" when no salesperson
			// code is stored, so ReportData never receives null for it.
			String stfcod = session.getAttribute("stfcod")==null?"":(String) session.getAttribute("stfcod");
			
			//获取租户ID
			tenantID = (String) session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);

			//查询结果组装
			
			ReportData reportData = new ReportData();
			//组装查询参数
			parameter.put("basePath", basePath);
			parameter.put("tenantID", tenantID);
			parameter.put("modNum", modNum);
			parameter.put("usr_id", usr_id);
			parameter.put("usrnam", usrnam);
			parameter.put("sampleordernum", sampleordernum);
			parameter.put("stfcod", stfcod);
			
			//执行查询
			queryResult = reportData.queryOnePostSampleOrders(parameter);
			// The map from queryOnePostSampleOrders is embedded whole under the report key, with
			// no filtering.
			jsonMap.put("样品订单明细", queryResult);
			resultstrList.add(jsonMap);
			//List转换成JSONArray
			JSONArray json = new JSONArray(resultstrList);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json;charset=utf-8");
			out = response.getWriter();
			out.print(json.toJSONString());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
	
	
	/**
	 * CRM快件寄/送样查询----下面显示寄样详细
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void  queryOnePostSampleForTitle(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Runs the same ReportData.queryOnePostSample call as queryOnePostSample below, with the
		// same parameters and defaults. It then trims the result so the caller gets only the
		// heading fields.
		HttpSession session = request.getSession(true);
		String tenantID = "";
		List resultstrList = new ArrayList();
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		Map<String, Object> parameter = new HashMap<String, Object>();
		//查询结果
		Map<String, Object> queryResult = new HashMap<String, Object>();
		PrintWriter out = null;

		try {
			String basePath = request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort()
					+ request.getContextPath() + "/";
			
			//获取页面参数
			String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
			// modNum defaults to "T0220_edit", the same default queryOnePostSample uses. The two
			// endpoints therefore hit ReportData identically.
			String modNum = request.getParameter("modNum")==null?"T0220_edit":request.getParameter("modNum").trim();
			String postsamplenum = request.getParameter("postsamplenum")==null?"":request.getParameter("postsamplenum").trim();
			String usrnam = request.getParameter("usrnam")==null?"":request.getParameter("usrnam").trim();
			
			
			//获取租户ID
			tenantID = (String) session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);

			//查询结果组装
			
			ReportData reportData = new ReportData();
			//组装查询参数
			parameter.put("basePath", basePath);
			parameter.put("tenantID", tenantID);
			parameter.put("modNum", modNum);
			parameter.put("postsamplenum", postsamplenum);
			parameter.put("usr_id", usr_id);
			parameter.put("usrnam", usrnam);
			
			//执行查询
			queryResult = reportData.queryOnePostSample(parameter);
			
			// Removing the list entry leaves only the heading fields. If the key is absent, remove
			// does nothing, so a result without a list passes through unchanged.
			queryResult.remove("寄样清单");
			
			// The report key is the same as in queryOnePostSample. Clients tell the two responses
			// apart only by whether the list entry is present.
			jsonMap.put("快件寄样明细", queryResult);
			resultstrList.add(jsonMap);
			//List转换成JSONArray
			JSONArray json = new JSONArray(resultstrList);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json;charset=utf-8");
			out = response.getWriter();
			out.print(json.toJSONString());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
	
	
	/**
	 * CRM快件寄/送样查询----获取单个快件寄/送样
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void  queryOnePostSample(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Returns the full express-sample record, including the list entry that
		// queryOnePostSampleForTitle strips.
		HttpSession session = request.getSession(true);
		String tenantID = "";
		List resultstrList = new ArrayList();
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		Map<String, Object> parameter = new HashMap<String, Object>();
		//查询结果
		Map<String, Object> queryResult = new HashMap<String, Object>();
		PrintWriter out = null;

		try {
			String basePath = request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort()
					+ request.getContextPath() + "/";
			
			//获取页面参数
			String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
			// An absent modNum defaults to "T0220_edit"; present values are trimmed. postsamplenum
			// and usrnam become "" when absent.
			String modNum = request.getParameter("modNum")==null?"T0220_edit":request.getParameter("modNum").trim();
			String postsamplenum = request.getParameter("postsamplenum")==null?"":request.getParameter("postsamplenum").trim();
			String usrnam = request.getParameter("usrnam")==null?"":request.getParameter("usrnam").trim();
			
			//获取租户ID
			tenantID = (String) session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);

			//查询结果组装
			
			ReportData reportData = new ReportData();
			//组装查询参数
			parameter.put("basePath", basePath);
			parameter.put("tenantID", tenantID);
			parameter.put("modNum", modNum);
			parameter.put("postsamplenum", postsamplenum);
			parameter.put("usr_id", usr_id);
			parameter.put("usrnam", usrnam);
			
			//执行查询
			queryResult = reportData.queryOnePostSample(parameter);
			// The map is placed unchanged under the report key, list included.
			jsonMap.put("快件寄样明细", queryResult);
			resultstrList.add(jsonMap);
			//List转换成JSONArray
			JSONArray json = new JSONArray(resultstrList);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json;charset=utf-8");
			out = response.getWriter();
			out.print(json.toJSONString());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
	
	
	/**
	 * CRM样品登记
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void querySampleRegistration(HttpServletRequest request, HttpServletResponse response) throws ServletException {
				// Fetches sample-registration details for a list number. The client's remote
				// address is also handed to ReportData.
				HttpSession session = request.getSession(true);
				//定义变量
				String tenantID = "";
				List resultstrList = new ArrayList();
				Map<String, Object> jsonMap = new HashMap<String, Object>();
				//提交参数
				Map<String, Object> parameter = new HashMap<String, Object>();
				//查询结果
				Map<String, Object> queryResult = new HashMap<String, Object>();
				
				//数据流
				PrintWriter out = null;

				try {

					String basePath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath()	+ "/";

					//获取参数
					//获取用户编码
					String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
					// listno is read raw and normalised on the next line.
					String strListNo = request.getParameter("listno");
					// StringUtils.isBlank treats null, "" and whitespace-only strings alike. All
					// three become "0", and any other value is trimmed, so " 12 " is sent as "12".
					if (StringUtils.isBlank(strListNo)) {
						strListNo = "0";
					} else {
						strListNo = strListNo.trim();
					}
					//获取租户ID
					tenantID = (String) session.getAttribute("CST_ID");
					tenantID = Utils.getTenantID(tenantID);
					// This is the address of the connecting client, or of the last proxy in front
					// of the server. It is passed along unchanged.
					String remoteAddr = request.getRemoteAddr();
					//查询结果组装
					ReportData reportData = new ReportData();
					//组装查询参数
					parameter.put("basePath", basePath);
					parameter.put("tenantID", tenantID);
					// The key is spelled "usrid" here, while several other handlers use "usr_id".
					// The map key has to stay in step with what ReportData.querySampleRegistration
					// looks up.
					parameter.put("usrid", usr_id);
					parameter.put("strListNo", strListNo);
					parameter.put("remoteAddr", remoteAddr);
					
					//执行查询
					queryResult = reportData.querySampleRegistration(parameter);
					
					// The result map is nested under the report key as an object.
					jsonMap.put("样品登记明细", queryResult);
					resultstrList.add(jsonMap);
					//List转换成JSONArray
					JSONArray json = new JSONArray(resultstrList);
					response.setCharacterEncoding("UTF-8");
					response.setContentType("application/json;charset=utf-8");
					out = response.getWriter();
					out.print(json.toJSONString());
				} catch (Exception e) {
					System.out.println(e.getMessage());
				} finally {
					if (out != null) {
						out.flush();
						out.close();
					}
				}
			}
	
	
	/**
	 * 报关查询
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void queryShipmentAptoc(HttpServletRequest request, HttpServletResponse response) throws ServletException {
			// Lists customs-declaration rows with paging. Filters come from the request, and the
			// current salesperson code comes from the session.
			HttpSession session = request.getSession(true);
			//定义变量
			String tenantID = "";
			List resultstrList = new ArrayList();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			Map<String, Object> parameter = new HashMap<String, Object>();
			List<Map<String, Object>> queryShipmentAptoctd = new ArrayList<Map<String, Object>>();
			
			PrintWriter out = null;
			try {
				String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
				//获取用户编码
				String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
				//获取页码、数据条数
				String pagc = request.getParameter("pagec");
				// Paging parameters are read as strings and defaulted before parsing.
				String pagi = request.getParameter("pageIndex");
				// Missing or empty paging gives 10 rows per page and page index 0 in this handler.
				if (pagc == null || "".equals(pagc)) {
					pagc = "10";
				}
				if (pagi == null || "".equals(pagi)) {
					pagi = "0";
				}
				// A non-numeric pagec or pageIndex makes Integer.parseInt throw
				// NumberFormatException. The catch swallows it, and the client receives no body.
				int pageCount = Integer.parseInt(pagc);
				int pageIndex = Integer.parseInt(pagi);
				//获取上报开始日期
				String bdate = request.getParameter("bdate");
				// Utils.nullToSpace normalises each filter value read here before it is put into
				// the parameter map.
				bdate = Utils.nullToSpace(bdate);
				//获取上报结束日期
				String edate = request.getParameter("edate");
				edate = Utils.nullToSpace(edate);
				//获取当前登录业务员
				String stfcod = (String) session.getAttribute("stfcod");
				// stfcod is read from the session attribute, while stfnum below comes from the
				// request. Both are forwarded separately.
				stfcod = Utils.nullToSpace(stfcod);
				//获取租户ID
				tenantID = (String) session.getAttribute("CST_ID");
				// The tenant is taken from the session CST_ID, not from a request parameter as in
				// queryManufactured.
				tenantID = Utils.getTenantID(tenantID);
				//获取当前登录业务员
				String stfnum = request.getParameter("stfnum");
				stfnum = Utils.nullToSpace(stfnum);
				//获取单证员
				String dzynum = request.getParameter("dzynum");
				dzynum = Utils.nullToSpace(dzynum);
				//客户
				String gesnum = request.getParameter("gesnum");
				gesnum = Utils.nullToSpace(gesnum);
				//出货编号
				String shipmentnum = request.getParameter("shipmentnum");
				shipmentnum = Utils.nullToSpace(shipmentnum);
				//合同编号
				String contractnum = request.getParameter("contractnum");
				contractnum = Utils.nullToSpace(contractnum);

				//查询结果组装
				ReportData reportData = new ReportData();
				//组装查询参数
				parameter.put("basePath", basePath);
				parameter.put("tenantID", tenantID);
				parameter.put("usrid", usr_id);
				// pageCount and pageIndex go into the map as Integer objects, not strings. Any
				// reader in ReportData must cast accordingly.
				parameter.put("pageCount", pageCount);
				parameter.put("pageIndex", pageIndex);


				parameter.put("bdate", bdate);
				parameter.put("edate", edate);
				parameter.put("stfcod", stfcod);
				parameter.put("stfnum", stfnum);
				parameter.put("dzynum", dzynum);
				parameter.put("gesnum", gesnum);
				parameter.put("shipmentnum", shipmentnum);
				parameter.put("contractnum", contractnum);

				//执行查询
				queryShipmentAptoctd = reportData.queryShipmentAptoc(parameter);
				
				// The list of row maps is placed directly under the report key.
				jsonMap.put("报关查询明细", queryShipmentAptoctd);
				resultstrList.add(jsonMap);
								
				JSONArray json = new JSONArray(resultstrList);
				
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json;charset=utf-8");
				out = response.getWriter();
				out.print(json.toJSONString());
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
		}
	/**
	 * 采购查询
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void queryManufactured(HttpServletRequest request, HttpServletResponse response) throws ServletException {
			
			//定义变量
			String tenantID = "";
			// Lists purchase-order lines with paging, filters and sorting.
			List resultstrList = new ArrayList();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			Map<String, Object> parameter = new HashMap<String, Object>();
			List<Map<String, Object>> queryManufacturedtd = new ArrayList<Map<String, Object>>();
			
				PrintWriter out = null;
				try {
					String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
					//获取用户编码
					String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
					//获取页码、数据条数
					String pagc = request.getParameter("pagec");
					String pagi = request.getParameter("pageIndex");
					// Defaults are 10 rows per page and page index 1. Only null or "" trigger
					// them, and other non-numeric text throws on parsing.
					if (pagc == null || "".equals(pagc)) {
						pagc = "10";
					}
					if (pagi == null || "".equals(pagi)) {
						pagi = "1";
					}
					// Both values go into the map as Integer objects after parsing.
					int pageCount = Integer.parseInt(pagc);
					int pageIndex = Integer.parseInt(pagi);
				
					//获取租户ID
					tenantID = request.getParameter("tenantID")==null?"":request.getParameter("tenantID").trim();
					//获取单号
					String manunum = request.getParameter("manunum")==null?"":request.getParameter("manunum").trim();
					//获取状态
					String storageState = request.getParameter("StorageState")==null?"":request.getParameter("StorageState").trim();
					//获取上报开始日期
					String bdate = request.getParameter("leavedate")==null?"":request.getParameter("leavedate").trim();
					//获取上报结束日期
					String edate = request.getParameter("endleavedate")==null?"":request.getParameter("endleavedate").trim();
					//获取跟单员编号
					String followman = request.getParameter("followman")==null?"":request.getParameter("followman").trim();
					//获取供应商
					String splnam = request.getParameter("splnam")==null?"":request.getParameter("splnam").trim();
					//获取供应商编码
					String splnum = request.getParameter("splnum")==null?"":request.getParameter("splnum").trim();
					//合同编号
					String contractnum = request.getParameter("contractnum")==null?"":request.getParameter("contractnum").trim();
					// 币别
					String cursys = request.getParameter("cursys")==null?"":request.getParameter("cursys").trim();
					//规格
					String standard = request.getParameter("standard")==null?"":request.getParameter("standard").trim();
					//品名
					String goonam = request.getParameter("goonam")==null?"":request.getParameter("goonam").trim();
					//品号
					String goonum = request.getParameter("goonum")==null?"":request.getParameter("goonum").trim();
					// colnameKey, ordSql and searchCust are trimmed and forwarded verbatim. How
					// they turn into sorting or custom conditions is left entirely to
					// ReportData.getManufacturedtd.
					String colnameKey = request.getParameter("colnameKey")==null?"":request.getParameter("colnameKey").trim();
					String ordSql = request.getParameter("ordSql")==null?"":request.getParameter("ordSql").trim();
					String searchCust = request.getParameter("searchCust")==null?"":request.getParameter("searchCust").trim();
					//查询结果组装
					ReportData reportData = new ReportData();
					//组装查询参数
					parameter.put("basePath", basePath);
					// In this handler tenantID comes from the "tenantID" request parameter,
					// defaulting to "". The session is never consulted.
					parameter.put("tenantID", tenantID);
					parameter.put("usr_id", usr_id);
					parameter.put("manunum", manunum);
					parameter.put("storageState", storageState);
					parameter.put("bdate", bdate);
					parameter.put("edate", edate);
					parameter.put("followman", followman);
					parameter.put("splnam", splnam);
					parameter.put("splnum", splnum);
					
					parameter.put("cursys", cursys);
					// Paging values are stored as Integer objects.
					parameter.put("pageCount", pageCount);
					parameter.put("pageIndex", pageIndex);
					parameter.put("contractnum", contractnum);
					parameter.put("standard", standard);
					parameter.put("goonam", goonam);
					parameter.put("goonum", goonum);
					parameter.put("colnameKey", colnameKey);
					parameter.put("ordSql", ordSql);

					parameter.put("searchCust", searchCust);
					//执行查询
					queryManufacturedtd = reportData.getManufacturedtd(parameter);
					
					// The list is stored directly under the report key.
					jsonMap.put("采购查询明细", queryManufacturedtd);
					resultstrList.add(jsonMap);
					
					
					JSONArray json = new JSONArray(resultstrList);
					response.setCharacterEncoding("UTF-8");
					response.setContentType("application/json;charset=utf-8");
					out = response.getWriter();
					out.print(json.toJSONString());
					
				} catch (Exception e) {
					System.out.println(e.getMessage());
				} finally {
					if (out != null) {
						out.flush();
						out.close();
					}
				}
			}
	/**
	 * 合同查询
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void querySalecontracth(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Lists sales-contract lines with paging, filters, sorting and a price range. The tenant
		// comes from the "tenantID" request parameter.
		List resultstrList = new ArrayList();
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		Map<String, Object> querySalecontracth =new HashMap<String, Object>();
		Map<String, Object> parameter = new HashMap<String, Object>();
		List<Map<String, Object>> querySalecontractd = new ArrayList<Map<String, Object>>();
			PrintWriter out = null;
			try {
				String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
				//获取页码、数据条数
				String pagc = request.getParameter("pagec");
				String pagi = request.getParameter("pageIndex");
				// Paging defaults to 10 rows per page, page 1, when the values are missing or
				// empty.
				if (pagc == null || "".equals(pagc)) {
					pagc = "10";
				}
				if (pagi == null || "".equals(pagi)) {
					pagi = "1";
				}
				int pageCount = Integer.parseInt(pagc);
				int pageIndex = Integer.parseInt(pagi);
				//获取用户编码
				String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
				//获取租户ID
				String tenantID = request.getParameter("tenantID")==null?"":request.getParameter("tenantID").trim();
				//获取客户名称
				String gesnam = request.getParameter("gesnam")==null?"":request.getParameter("gesnam").trim();
				//获取客户编号
				String gesnum = request.getParameter("gesnum")==null?"":request.getParameter("gesnum").trim();
				//获取合同签订部门
				String deptnum = request.getParameter("deptnum")==null?"":request.getParameter("deptnum").trim();
				//获取上报开始日期
				String bdate = request.getParameter("bdate")==null?"":request.getParameter("bdate").trim();
				//获取上报结束日期
				String edate = request.getParameter("edate")==null?"":request.getParameter("edate").trim();
				//获取合同编号
				String contractnum = request.getParameter("contractnum")==null?"":request.getParameter("contractnum").trim();
				//获取当前登录业务员
				String stfnum = request.getParameter("userid")==null?"":request.getParameter("userid").trim();
				// 获取分类名称
				String clsnam = request.getParameter("clsnam")==null?"":request.getParameter("clsnam").trim();
				//分类编号
				String clsnum = request.getParameter("clsnum")==null?"":request.getParameter("clsnum").trim();
				//币别
				String cursys = request.getParameter("cursys")==null?"":request.getParameter("cursys").trim();
				//品名
				String goonam = request.getParameter("goonam")==null?"":request.getParameter("goonam").trim();
				//品号
				String goonum = request.getParameter("goonum")==null?"":request.getParameter("goonum").trim();
				//公司编号
				String compnum = request.getParameter("compnam")==null?"":request.getParameter("compnam").trim();
				//排序名称
				String strorder = request.getParameter("strorder")==null?"":request.getParameter("strorder").trim();
				//排序编码
				String colid = request.getParameter("colid")==null?"":request.getParameter("colid").trim();
				
				// The price-range bounds stay strings. Empty means the bound was not supplied, and
				// any numeric interpretation happens in ReportData.
				String priceRangeStart = request.getParameter("priceRangeStart")==null?"":request.getParameter("priceRangeStart").trim();
				String priceRangeEnd = request.getParameter("priceRangeEnd")==null?"":request.getParameter("priceRangeEnd").trim();
				
				String searchCust = request.getParameter("searchCust")==null?"":request.getParameter("searchCust").trim();
				//查询结果组装
				ReportData reportData = new ReportData();
				//组装查询参数
				parameter.put("usr_id", usr_id);
				parameter.put("tenantID", tenantID);
				parameter.put("pageCount", pageCount);
				parameter.put("pageIndex", pageIndex);
				parameter.put("gesnum", gesnum);
				parameter.put("gesnam", gesnam);
				parameter.put("deptnum", deptnum);
				parameter.put("bdate", bdate);
				parameter.put("edate", edate);
				parameter.put("contractnum", contractnum);
				// The stfnum value is read from the "userid" request parameter, not from one named
				// stfnum.
				parameter.put("stfnum", stfnum);
				parameter.put("clsnum", clsnum);
				parameter.put("clsnam", clsnam);
				parameter.put("cursys", cursys);
				parameter.put("goonam", goonam);
				parameter.put("goonum", goonum);
				parameter.put("strorder", strorder);
				parameter.put("colid", colid);
				// compnum holds the value of the "compnam" request parameter. The map key and the
				// request parameter name differ.
				parameter.put("compnum", compnum);
				
				parameter.put("priceRangeStart", priceRangeStart);
				parameter.put("priceRangeEnd", priceRangeEnd);
				parameter.put("searchCust", searchCust);
				parameter.put("basePath", basePath);
				//执行查询
				querySalecontractd = reportData.getSalecontractd(parameter);
				// The list is wrapped twice under the same key, giving {key: {key: [rows]}}.
				// Clients must unwrap two levels here.
				querySalecontracth.put("合同明细查询", querySalecontractd);
				// The outer map reuses the inner key text.
				jsonMap.put("合同明细查询", querySalecontracth);
				resultstrList.add(jsonMap);
												
				JSONArray json = new JSONArray(resultstrList);
				
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json;charset=utf-8");
				out = response.getWriter();
				out.print(json.toJSONString());
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
		}
	
	/**
	 * 合同查询----下面显示合同明细信息
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void querySalecontractRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
			
			// Lists contract headers with paging and filters. A salesperson code from the request
			// is translated into a user ID before it is forwarded.
			String salenum = "";//h中的id
			//定义变量
			String tenantID = "";
			List resultstrList = new ArrayList();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			Map<String, Object> parameter = new HashMap<String, Object>();
			List<Map<String, Object>> querySalecontracth = new ArrayList<Map<String, Object>>();
			// EntUsrSesBean is instantiated with new rather than looked up. Here it only
			// translates a staff code.
			EntUsrSesBean entUsrSes = new EntUsrSesBean();
			HttpSession session = request.getSession(true);

			
			PrintWriter out = null;
			try {
				String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
				//获取用户编码
				String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
				//获取页码、数据条数
				String pagc = request.getParameter("pagec");
				String pagi = request.getParameter("pageIndex");
				if (pagc == null || "".equals(pagc)) {
					pagc = "10";
				}
				if (pagi == null || "".equals(pagi)) {
					pagi = "1";
				}
				int pageCount = Integer.parseInt(pagc);
				int pageIndex = Integer.parseInt(pagi);
				//获取合同ID
				salenum = request.getParameter("salecontractnum")==null?"":request.getParameter("salecontractnum").trim();
				//获取租户ID
				tenantID = request.getParameter("tenantID")==null?"":request.getParameter("tenantID").trim();
				//获取客户
				String c_gesnam = request.getParameter("gesnam")==null?"":request.getParameter("gesnam").trim();
				//获取状态
				String c_status = request.getParameter("stat")==null?"":request.getParameter("stat").trim();
				//获取上报开始日期
				String bdate = request.getParameter("bdate")==null?"":request.getParameter("bdate").trim();
				//获取上报结束日期
				String edate = request.getParameter("edate")==null?"":request.getParameter("edate").trim();
				//获取合同编号
				String c_contractnum = request.getParameter("contractnum")==null?"":request.getParameter("contractnum").trim();
				//获取当前登录业务员
				String c_stfnum = request.getParameter("stfnam")==null?"":request.getParameter("stfnam").trim();
				// When the stfnam parameter is non-empty, it is replaced by what getUserIDByStfnum
				// returns for that code. The lookup uses the session CST_ID passed raw, not
				// through Utils.getTenantID. An empty parameter leaves c_stfnum as "".
				if(c_stfnum!= null &&!c_stfnum.equals("")){
					 // If the lookup throws, the catch swallows it and no response body is
					 // written.
					 c_stfnum = entUsrSes.getUserIDByStfnum((String)session.getAttribute("CST_ID"), c_stfnum);//根据业务员编码获取登陆名称
				}else{
					c_stfnum = "";
				}
				//币别
				String c_cursys = request.getParameter("cursys")==null?"":request.getParameter("cursys").trim();
				
				//查询结果组装
				ReportData reportData = new ReportData();
				//组装查询参数
				parameter.put("salenum", salenum);
				// salenum, from the "salecontractnum" parameter, is forwarded together with the
				// list filters.
				parameter.put("basePath", basePath);
				parameter.put("tenantID", tenantID);
				parameter.put("usr_id", usr_id);
				parameter.put("c_gesnam", c_gesnam);
				parameter.put("c_status", c_status);
				parameter.put("bdate", bdate);
				parameter.put("edate", edate);
				parameter.put("c_contractnum", c_contractnum);
				parameter.put("c_stfnum", c_stfnum);
				parameter.put("c_cursys", c_cursys);
				parameter.put("pageCount", pageCount);
				parameter.put("pageIndex", pageIndex);
				//执行查询
				querySalecontracth = reportData.getSalecontracth(parameter);
				// The header list goes directly under the report key.
				jsonMap.put("合同查询", querySalecontracth);
				resultstrList.add(jsonMap);
												
				JSONArray json = new JSONArray(resultstrList);
				
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json;charset=utf-8");
				out = response.getWriter();
				out.print(json.toJSONString());
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
	}
	
	/**
	 * 合同题头
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void salecontractRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
			
			// Returns one sales contract, with its detail lines nested inside the header map.
			String salenum = "";//h中的id
			//定义变量
			List resultstrList = new ArrayList();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			Map<String, Object> salecontracth =new HashMap<String, Object>();
			Map<String, Object> parameter = new HashMap<String, Object>();
			List<Map<String, Object>> salecontractd = new ArrayList<Map<String, Object>>();
			
			
			PrintWriter out = null;
			try {
				String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
				//获取合同ID
				salenum = request.getParameter("salecontractnum")==null?"":request.getParameter("salecontractnum").trim();
				
				
				//查询结果组装
				ReportData reportData = new ReportData();
				//组装查询参数
				parameter.put("salenum", salenum);
				parameter.put("basePath", basePath);
				
				//执行查询
				salecontracth = reportData.getSaleconh(parameter);
				// The header is fetched first because the detail list is stored inside it. Both
				// calls share a parameter map holding only salenum and basePath.
				salecontractd = reportData.getSalecond(parameter);
				// If getSaleconh returned null, this put would throw NullPointerException. The
				// catch would swallow it and no body would be written.
				salecontracth.put("合同明细", salecontractd);
				// The result shape is [{headerKey: {header fields..., detailKey: [lines]}}].
				jsonMap.put("合同题头",  salecontracth);
				resultstrList.add(jsonMap);
				JSONArray json = new JSONArray(resultstrList);
				
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json;charset=utf-8");
				out = response.getWriter();
				out.print(json.toJSONString());
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
	}
	
	/**
	 * 出货查询
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void shipmentRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
			
			// Returns one shipment, with its detail lines nested under a key inside the header
			// map.
			String shipmentnum = "";//h中的id
			//定义变量
			List resultstrList = new ArrayList();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			Map<String, Object> shipmenth =new HashMap<String, Object>();
			Map<String, Object> parameter = new HashMap<String, Object>();
			List<Map<String, Object>> shipmentd = new ArrayList<Map<String, Object>>();
			
			
			PrintWriter out = null;
			try {
				String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
				//获取出货ID
				shipmentnum = request.getParameter("shipmentnum")==null?"":request.getParameter("shipmentnum").trim();
				//查询结果组装
				ReportData reportData = new ReportData();
				//组装查询参数
				parameter.put("shipmentnum", shipmentnum);
				parameter.put("basePath", basePath);
				
				//执行查询
				shipmenth = reportData.getShipmenth(parameter);
				// Detail lines come from getShipmentd using the same parameter map as the header
				// query.
				shipmentd = reportData.getShipmentd(parameter);
				// Adding the list mutates the map returned by getShipmenth.
				shipmenth.put("出货明细", shipmentd);
				jsonMap.put("出货题头", shipmenth);
				resultstrList.add(jsonMap);
				JSONArray json = new JSONArray(resultstrList);
				
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json;charset=utf-8");
				out = response.getWriter();
				out.print(json.toJSONString());
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
	}

	/**
	 * 报关详细
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void declarationRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
				
				// Returns a customs-declaration view of one shipment.
				String shipmentnum = "";//h中的id
				//定义变量
				List resultstrList = new ArrayList();
				Map<String, Object> jsonMap = new HashMap<String, Object>();
				Map<String, Object> shipmenth =new HashMap<String, Object>();
				Map<String, Object> parameter = new HashMap<String, Object>();
				List<Map<String, Object>> shipmentd = new ArrayList<Map<String, Object>>();
				
				
				PrintWriter out = null;
				try {
					String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
					//获取出货ID
					shipmentnum = request.getParameter("shipmentnum")==null?"":request.getParameter("shipmentnum").trim();
					//查询结果组装
					ReportData reportData = new ReportData();
					//组装查询参数
					parameter.put("shipmentnum", shipmentnum);
					parameter.put("basePath", basePath);
					
					//执行查询
					shipmenth = reportData.getShipmenth(parameter);
					// This handler shares the shipment header query with shipmentRe but takes its
					// lines from declarationd. The two endpoints differ only in their detail rows
					// and key names.
					shipmentd = reportData.declarationd(parameter);
					shipmenth.put("报关明细", shipmentd);
					jsonMap.put("报关题头", shipmenth);
					resultstrList.add(jsonMap);
					JSONArray json = new JSONArray(resultstrList);
					
					response.setCharacterEncoding("UTF-8");
					response.setContentType("application/json;charset=utf-8");
					out = response.getWriter();
					out.print(json.toJSONString());
					
				} catch (Exception e) {
					System.out.println(e.getMessage());
				} finally {
					if (out != null) {
						out.flush();
						out.close();
					}
				}
	}
	/**
	 * 采购查询
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void manufactureRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
					
					// Returns one purchase order, keyed by the "manunum" parameter, with its lines
					// nested in the header.
					String manunum = "";//h中的id
					//定义变量
					List resultstrList = new ArrayList();
					Map<String, Object> jsonMap = new HashMap<String, Object>();
					Map<String, Object> manunumh =new HashMap<String, Object>();
					Map<String, Object> parameter = new HashMap<String, Object>();
					List<Map<String, Object>> manunumd = new ArrayList<Map<String, Object>>();
					
					
					PrintWriter out = null;
					try {
						String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
						//获取执行号
						manunum = request.getParameter("manunum")==null?"":request.getParameter("manunum").trim();
						//查询结果组装
						ReportData reportData = new ReportData();
						//组装查询参数
						parameter.put("manunum", manunum);
						parameter.put("basePath", basePath);
						
						//执行查询
						manunumh = reportData.getManufactureh(parameter);
						// getManufactured supplies the detail lines. It is a different call from
						// getManufacturedtd, which queryManufactured uses for the paged list.
						manunumd = reportData.getManufactured(parameter);
						manunumh.put("采购明细", manunumd);
						jsonMap.put("采购题头", manunumh);
						resultstrList.add(jsonMap);
						JSONArray json = new JSONArray(resultstrList);
						
						response.setCharacterEncoding("UTF-8");
						response.setContentType("application/json;charset=utf-8");
						out = response.getWriter();
						out.print(json.toJSONString());
						
					} catch (Exception e) {
						System.out.println(e.getMessage());
					} finally {
						if (out != null) {
							out.flush();
							out.close();
						}
					}
	}
	
	/**
	 * 报价题头
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void quotationRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
						
						// Returns one quotation, keyed by "quotationnum", with its lines nested in
						// the header.
						String quotationnum = "";//h中的id
						//定义变量
						List resultstrList = new ArrayList();
						Map<String, Object> jsonMap = new HashMap<String, Object>();
						Map<String, Object> quotationh =new HashMap<String, Object>();
						Map<String, Object> parameter = new HashMap<String, Object>();
						List<Map<String, Object>> quotationd = new ArrayList<Map<String, Object>>();
						
						
						PrintWriter out = null;
						try {
							String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
							//获取报价单号
							quotationnum = request.getParameter("quotationnum")==null?"":request.getParameter("quotationnum").trim();
							//查询结果组装
							ReportData reportData = new ReportData();
							//组装查询参数
							parameter.put("quotationnum", quotationnum);
							parameter.put("basePath", basePath);
							
							//执行查询
							quotationh = reportData.getQuotationh(parameter);
							// The detail list is attached to the header map under its own key
							// before the header is wrapped.
							quotationd = reportData.getQuotationd(parameter);
							quotationh.put("报价明细", quotationd);
							jsonMap.put("报价题头", quotationh);
							resultstrList.add(jsonMap);
							JSONArray json = new JSONArray(resultstrList);
							
							response.setCharacterEncoding("UTF-8");
							response.setContentType("application/json;charset=utf-8");
							out = response.getWriter();
							out.print(json.toJSONString());
							
						} catch (Exception e) {
							System.out.println(e.getMessage());
						} finally {
							if (out != null) {
								out.flush();
								out.close();
							}
						}
	}
	
	
	/**
	 * 产品二维码解析
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void goodQrcodeRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
							
						    // Builds QR-code label data for a comma-separated list of product
						    // codes. It groups four products per map, each field suffixed with the
						    // product's slot number.
						    List<Object> resultstrList = new ArrayList<Object>();
							HashMap<String, Object> map = new HashMap<String, Object>();
							//数据流
							PrintWriter out = null;
							DBManipulation1 dbManipulation = null;

							try {
							
								// Opens a database connection for the "usr" source. The finally
								// block disconnects it.
								dbManipulation = new DBManipulation1("usr");
								
								String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
								// An absent parameter becomes "" before splitting.
								String goodnums = request.getParameter("goodNums")==null?"":request.getParameter("goodNums").trim();
								//拆分成list
								String[] goodNums = goodnums.split(",");
								// Arrays.asList gives a fixed-size view of the array. That is fine
								// here because the list is only read.
								List<String> goodNumsList = Arrays.asList(goodNums);
								ArrayList<Object> al_Tmp = new ArrayList<Object>();
								List<Map<String, Object>> qrcodeList = new ArrayList<Map<String, Object>>(); 
								Map<String, Object> qrcodeMap = new HashMap<String, Object>();
								// String.split always returns at least one element, so this test
								// is always true. An empty parameter yields one pass with the
								// product code "".
								if(goodNumsList.size()>0){
								//每4个产品组成一组二维码信息
								for (int i = 0;i<goodNumsList.size();i++) {
									// Each code is used as-is. Spaces around commas are not
									// trimmed, so "A, B" yields the code " B".
									String goodNum = goodNumsList.get(i);
									String path = basePath+"enterdoc/goocodimg/"+goodNum+"/qrcode/qrcode1.png";
									// The slot suffix (i+1)%4 cycles 1,2,3,0. For products i=0..3
									// the keys end in _1, _2, _3 and _0, so the fourth product in
									// each group uses suffix 0.
									qrcodeMap.put("产品代码_"+((i+1)%4), goodNum);
									qrcodeMap.put("二维码_"+((i+1)%4),path);
									
									// Selects 74 product columns for one code. The code passes
									// through Utils.pasteStr before it is spliced into the
									// literal.
									String strSql =" select  c_splnum,c_splnam,c_splgoonum,c_splgoonam,c_splmoq,c_periods,c_refpurpri,c_largeqprice,c_splquotedate,c_goonam  ,c_basunt,c_othunt,c_pervol,c_perwgh,c_ex3,c_ex4,c_ex5,c_ex7,c_ex8,c_ex9  ,c_ex10,c_ex11,c_ex20,c_20qty,c_40qty,c_40hqty,c_packmode,c_epackmode,c_packqty,c_egoodes " +
									" ,c_proofingdays,c_fobport ,c_goodes,c_ex12,c_specialrequ,c_packzsize, c_packzqty, c_zunits,c_packnsize,c_nunits " +
									" ,c_goosize,c_gooweight,c_ex31,c_ex32,c_ex33,c_ex34,c_ex35,c_ex36,c_ex37,c_ex38 " +
									" ,c_ex39,c_ex40,c_ex41,c_ex42,c_ex43,c_ex44,c_ex45,c_ex46,c_ex47,c_ex48 " +
									" ,c_ex49,c_ex50,c_ex51,c_ex52,c_ex53,c_ex54,c_ex55,c_ex56,c_ex57,c_ex58 " +
									" ,c_ex59,c_ex60,c_45hqty,c_cisampleprice  from tba_goocod where c_goonum = '"+Utils.pasteStr(goodNum)+"'";
									
									// The 74 passed to execSQL must match the select list, the
									// label list below and the inner loop bound. Changing any one
									// requires changing all of them.
									al_Tmp = dbManipulation.execSQL(strSql,74);
									Iterator it = al_Tmp.iterator();
									// Labels are split on commas and indexed in parallel with the
									// columns, so label k names column k. Index 8 is the quote
									// date and index 22 the remarks column. The leading space on
									// the first and forty-first labels stays in the keys.
									String colName = " 主供应商代码,供应商名称,供应商产品编号,供应商产品名称,工厂MOQ,供货周期,参考进价,大批量进价,报价日期,货物名称,计量单位,计价单位,外箱体积,每箱净重,规格,包装单位,包装数量,长,宽,高,每件毛重,重量单位,备注,20尺柜数量,40尺柜数量,40高柜数量,包装方式,英文包装方式,内包装数量,英文描述,打样时间,FOB港口,中文描述,增值税率,特殊要求,中盒尺寸,中盒数量,中盒单位,内盒尺寸,内盒单位, 产品尺寸,产品重量,自定义1,自定义2,自定义3,自定义4,自定义5,自定义6,自定义7,自定义8,自定义9,自定义10,自定义11,自定义12,自定义13,自定义14,自定义15,自定义16,自定义17,自定义18,自定义19,自定义20,自定义21,自定义22,自定义23,自定义24,自定义25,自定义26,自定义27,自定义28,自定义29,自定义30,45高柜数量,样品费用";
									String[] split = colName.split(",");
									String tmp = "";
									// Only the first returned row is used. When no row matches,
									// the slot gets only its product code and QR path, and no
									// column fields.
									if (it.hasNext()) {
										ArrayList al_Tmp1 = (ArrayList) it.next();
										// Each value is trimmed, and its key is the label plus "_"
										// plus the slot suffix.
										for (int k = 0; k < 74; k++) {
											//数值列为空时取0
											if(k==5||k==6||k==7||k==33||k==36||k==72||k==73){
												tmp = al_Tmp1.get(k) == null ? "0" : al_Tmp1.get(k).toString().trim();
											}else{
												tmp = al_Tmp1.get(k) == null ? "" : al_Tmp1.get(k).toString().trim();
											}
											// An empty quote date is replaced by a fixed
											// placeholder timestamp, so that field is never blank.
											if(k == 8 && tmp.equals("")){
												tmp = "1900-01-01 00:00:00.0";
											}else if(k == 22){
												// The remarks value is passed through
												// Utils.specialChar before it is stored.
												tmp = Utils.specialChar(tmp);
											}
											// Writing into the current group map keeps up to four
											// products' fields side by side under distinct
											// suffixes.
											qrcodeMap.put(split[k]+"_"+((i+1)%4),tmp);
										}
									}
									
									// A group is emitted when the slot-0 product has just been
									// filled or when the last product has been processed.
									if(((i+1)%4)==0 || i == goodNumsList.size()-1){
										// Padding applies only to a short final group, so every
										// emitted map carries all four slots.
										if(i== goodNumsList.size()-1 && ((i+1)%4)!=0){
											int coin = ((i+1)%4);
											// 4-coin is the number of empty slots. With 5 products
											// the last is i=4, slot 1, so coin=1 and case 3 blanks
											// slots 0, 3 and 2. With 6 products coin=2 blanks 0
											// and 3, and with 7 products coin=3 blanks slot 0.
											switch (4-coin) {
											case 1:
												qrcodeMap.put("产品代码_0", "");
												qrcodeMap.put("二维码_0", "");
												for (int j = 0; j < split.length; j++) {
													qrcodeMap.put(split[j]+"_0", "");
												}
												break;
											case 2:
												qrcodeMap.put("产品代码_0", "");
												qrcodeMap.put("二维码_0", "");
												for (int j = 0; j < split.length; j++) {
													qrcodeMap.put(split[j]+"_0", "");
												}
												qrcodeMap.put("产品代码_3", "");
												qrcodeMap.put("二维码_3", "");
												for (int j = 0; j < split.length; j++) {
													qrcodeMap.put(split[j]+"_3", "");
												}
												break;
											case 3:
												qrcodeMap.put("产品代码_0", "");
												qrcodeMap.put("二维码_0", "");
												for (int j = 0; j < split.length; j++) {
													qrcodeMap.put(split[j]+"_0", "");
												}
												qrcodeMap.put("产品代码_3", "");
												qrcodeMap.put("二维码_3", "");
												for (int j = 0; j < split.length; j++) {
													qrcodeMap.put(split[j]+"_3", "");
												}
												qrcodeMap.put("产品代码_2", "");
												qrcodeMap.put("二维码_2", "");
												for (int j = 0; j < split.length; j++) {
													qrcodeMap.put(split[j]+"_2", "");
												}
												break;
											default:
												break;
											}
										}
										// A fresh map is started after each emitted group, so the
										// next four products do not overwrite entries already
										// added to the list.
										qrcodeList.add(qrcodeMap);
										qrcodeMap = new HashMap<String, Object>();
									}
									
								}
								}
								
								// The list of four-slot maps goes under the report key.
								map.put("产品二维码", qrcodeList);
								resultstrList.add(map);
								JSONArray json = new JSONArray(resultstrList);
								response.setCharacterEncoding("UTF-8");
								response.setContentType("application/json;charset=utf-8");
								out = response.getWriter();
								out.print(json.toJSONString());
								
							} catch (Exception e) {
								System.out.println(e.getMessage());
							} finally {
								// Disconnecting runs before the writer is flushed. If disConnect
								// throws, the EJBException propagates from finally and the flush
								// and close below do not run.
								try {
									dbManipulation.disConnect();
								}catch (Exception e) {
									throw new EJBException(e.getMessage());
								}
								if (out != null) {
									out.flush();
									out.close();
								}
							}
	}
	
	
	/**
	 * 查询采购订单中仓库二维码
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void scanCodeStorage(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		
		// Builds QR label data for every line of one purchase order. It resolves each line's
		// picture URL and groups four lines per map with slot-suffixed keys that carry no
		// underscore.
		List<Object> resultstrList = new ArrayList<Object>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		//数据流
		PrintWriter out = null;
		DBManipulation1 dbManipulation = null;

		try {
		
			
			
			// basePath prefixes both the QR directory and the picture URLs built below.
			String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
			//接收参数
			String manunum = request.getParameter("manunum")==null?"":request.getParameter("manunum").trim();

			// QR images for an order sit under one directory per order number, for example
			// basePath + "enterdoc/Stock/qrcode/M1" for order M1.
			String dir = basePath+"enterdoc/Stock/qrcode/"+manunum;
			ArrayList<Object> al_Tmp = new ArrayList<Object>();
			List<Map<String, Object>> qrcodeList = new ArrayList<Map<String, Object>>(); 
			Map<String, Object> qrcodeMap = new HashMap<String, Object>();
			//查询采购明细，并找到二维码
			dbManipulation = new DBManipulation1("usr");
			// Reads code, sequence number, order number and picture column for every line of the
			// order. The order number goes through Utils.pasteStr before splicing.
			String sql = "select c_goonum,c_seqno,c_mununum,c_pic  from tbt_manufactured where c_mununum='" + Utils.pasteStr(manunum) + "'";
			al_Tmp = dbManipulation.execSQL(sql, 4);
			Iterator it = al_Tmp.iterator();
			// These four lists are filled in the same loop and always share an index, so entry i
			// in each belongs to the same order line.
			List<String> goodNumsList = new ArrayList<String>(); 
			List<String> seqnosList = new ArrayList<String>(); 
			List<String> mununumList = new ArrayList<String>(); 
			List<String> picList = new ArrayList<String>(); 
			// One CodSetSesFBean serves the whole loop for product-image lookups.
			CodSetSesFBean codSetSesF = new CodSetSesFBean();
			while (it.hasNext()) {
				ArrayList<Object> al_Tmp2 = (ArrayList<Object>) it.next();
				String goonum = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				goodNumsList.add(goonum);
				seqnosList.add(al_Tmp2.get(1) == null ? "" : al_Tmp2.get(1).toString().trim());
				mununumList.add(al_Tmp2.get(2) == null ? "" : al_Tmp2.get(2).toString().trim());
				String c_pic = al_Tmp2.get(3) == null ? "" : al_Tmp2.get(3).toString().trim();
				
				// An empty picture column stays "", so that line's picture URL is empty.
				if(!c_pic.equals("")){
					// The value "1" means the picture is taken from the product's own images. Any
					// other non-empty value is treated as file names stored on the order.
					if(c_pic.equals("1")){//取产品资料图片
						//调用共同方法取图片
						String pic_v = codSetSesF.getOneGooImg(goonum);
						// A null image result becomes "" before the split on ";".
						pic_v = pic_v==null?"":pic_v.trim();
						// Only the first name of a ";"-separated list is kept, so "a.png;b.png"
						// becomes "a.png". Because the test is indexOf > 0, a value that starts
						// with ";" is kept whole.
						if(pic_v.indexOf(";")>0){
							pic_v = pic_v.substring(0,pic_v.indexOf(";"));
						}
						// The product image URL is built as basePath + "enterdoc/goocodimg/" +
						// code + "/" + name.
						c_pic = basePath+"enterdoc/goocodimg/"+goonum+"/"+pic_v;
					}else{//采购单上的图片
						// The same first-name rule applies to pictures stored on the order.
						if(c_pic.indexOf(";")>0){
							c_pic = c_pic.substring(0,c_pic.indexOf(";"));
						}
						// An order picture URL nests the order number and product code, for
						// example basePath + "enterdoc/Stock/M1/P1/a.png".
						c_pic = basePath+"enterdoc/Stock/"+manunum+"/"+goonum+"/"+c_pic;
					}
				}
				picList.add(c_pic);
			}
			// No order lines means no groups, and the report key maps to an empty list.
			if(goodNumsList.size()>0){
				//每4个产品组成一组二维码信息
				for (int i = 0;i<goodNumsList.size();i++) {
					String goodNum = goodNumsList.get(i);
					String ercode = seqnosList.get(i);
					String path = dir+"/"+ercode+".png";
					String mununum = mununumList.get(i);
					String c_pic = picList.get(i);
					// Keys use the same (i+1)%4 slot rule as goodQrcodeRe, giving suffixes 1, 2, 3
					// and 0, but with no underscore, for example "产品代码1".
					qrcodeMap.put("采购单号"+((i+1)%4), mununum);
					qrcodeMap.put("产品代码"+((i+1)%4), goodNum);
					qrcodeMap.put("二维码"+((i+1)%4),path);
					qrcodeMap.put("产品图片"+((i+1)%4),c_pic);
					
					// A group is emitted after the slot-0 line or after the last line.
					if(((i+1)%4)==0 || i == goodNumsList.size()-1){
						// Padding blanks only the four per-slot fields. The counts follow the same
						// rule as goodQrcodeRe: with 5 lines, slots 0, 3 and 2 are blanked.
						if(i== goodNumsList.size()-1 && ((i+1)%4)!=0){
							int coin = ((i+1)%4);
							switch (4-coin) {
							case 1:
								qrcodeMap.put("采购单号0", "");
								qrcodeMap.put("产品代码0", "");
								qrcodeMap.put("二维码0", "");
								qrcodeMap.put("产品图片0",  "");
								break;
							case 2:
								qrcodeMap.put("采购单号0", "");
								qrcodeMap.put("产品代码0", "");
								qrcodeMap.put("二维码0", "");
								qrcodeMap.put("产品图片0",  "");

								qrcodeMap.put("采购单号3", "");
								qrcodeMap.put("产品代码3", "");
								qrcodeMap.put("二维码3", "");
								qrcodeMap.put("产品图片3",  "");
								break;
							case 3:
								qrcodeMap.put("采购单号0", "");
								qrcodeMap.put("产品代码0", "");
								qrcodeMap.put("二维码0", "");
								qrcodeMap.put("产品图片0",  "");

								qrcodeMap.put("采购单号3", "");
								qrcodeMap.put("产品代码3", "");
								qrcodeMap.put("二维码3", "");
								qrcodeMap.put("产品图片3",  "");

								qrcodeMap.put("采购单号2", "");
								qrcodeMap.put("产品代码2", "");
								qrcodeMap.put("二维码2", "");
								qrcodeMap.put("产品图片2",  "");
								break;
							default:
								break;
							}
						}
						// The map is replaced after being added so later lines start a new group.
						qrcodeList.add(qrcodeMap);
						qrcodeMap = new HashMap<String, Object>();
					}
					
				}
				}
			// The grouped list goes under the report key.
			map.put("采购订单中产品二维码", qrcodeList);
			resultstrList.add(map);
			JSONArray json = new JSONArray(resultstrList);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json;charset=utf-8");
			out = response.getWriter();
			out.print(json.toJSONString());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			// The null check lets a failure before the connection is opened still reach the writer
			// cleanup. A failing disConnect is rethrown as EJBException.
			try {
				if (dbManipulation != null)
					dbManipulation.disConnect();
			}catch (Exception e) {
				throw new EJBException(e.getMessage());
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
	/**
	 * 入库题头
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void instockRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
								
								// Returns one stock-in record, keyed by "instocknum", with its
								// lines nested in the header.
								String instocknum = "";//h中的id
								//定义变量
								List resultstrList = new ArrayList();
								Map<String, Object> jsonMap = new HashMap<String, Object>();
								Map<String, Object> instockh =new HashMap<String, Object>();
								Map<String, Object> parameter = new HashMap<String, Object>();
								List<Map<String, Object>> instockd = new ArrayList<Map<String, Object>>();
								
								
								PrintWriter out = null;
								try {
									String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
									//获取入库单号
									instocknum = request.getParameter("instocknum")==null?"":request.getParameter("instocknum").trim();
									//查询结果组装
									ReportData reportData = new ReportData();
									//组装查询参数
									parameter.put("instocknum", instocknum);
									parameter.put("basePath", basePath);
									
									//执行查询
									instockh = reportData.getInstockh(parameter);
									// The detail list is attached to the header map returned by
									// getInstockh.
									instockd = reportData.getInstockd(parameter);
									instockh.put("入库明细", instockd);
									jsonMap.put("入库题头", instockh);
									resultstrList.add(jsonMap);
									JSONArray json = new JSONArray(resultstrList);
									
									response.setCharacterEncoding("UTF-8");
									response.setContentType("application/json;charset=utf-8");
									out = response.getWriter();
									out.print(json.toJSONString());
									
								} catch (Exception e) {
									System.out.println(e.getMessage());
								} finally {
									if (out != null) {
										out.flush();
										out.close();
									}
								}
	}
	
	/**
	 * 通知单
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void shipmentFormRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		
		// Returns one shipment notice with its lines nested in the header.
		String shipmentinfnum = "";
		
		List<Object> resultstrList = new ArrayList<>();
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		Map<String, Object> shipmentFormh = new HashMap<String, Object>();
		Map<String, Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> shipmentFormd = new ArrayList<Map<String, Object>>();
		PrintWriter out = null;
		try {
			String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
			
			// Unlike most handlers, the notice number is not trimmed, so surrounding spaces reach
			// ReportData.
			shipmentinfnum = request.getParameter("shipmentinfnum") == null ? "" : request.getParameter("shipmentinfnum");
			
			// 查询结果组装
			ReportData reportData = new ReportData();
			// 组装查询参数
			params.put("basePath", basePath);
			params.put("shipmentinfnum", shipmentinfnum);
			
			// 执行查询
			shipmentFormh = reportData.getShipmentFormh(params);
			// Both queries share params, which holds only basePath and shipmentinfnum.
			shipmentFormd = reportData.getShipmentFormd(params);
			shipmentFormh.put("通知单明细", shipmentFormd);
			jsonMap.put("通知单题头", shipmentFormh);
			resultstrList.add(jsonMap);
			JSONArray json = new JSONArray(resultstrList);
			
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json;charset=utf-8");
			out = response.getWriter();
			out.print(json.toJSONString());
			
		}catch (Exception e) {
			System.out.println(e.getMessage());
		}finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
		
	}
	
	/**
	 * A05CA 客户查询，其他模块为供应商查询
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void queryCustomer(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Lists customers for module A05CA, or suppliers for other modules. Criteria come from the
		// request and from saved query criteria held in the user's UserState.
		PrintWriter out = null;
		try {
						
			//定义变量
			String tenantID = "";
			List resultstrList = new ArrayList();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			List<Map<String, Object>> queryCustomer = new ArrayList<Map<String, Object>>();
			
			String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
			String modNum = request.getParameter("modNum");
			// An absent or empty modNum, or "A0313", becomes "A05CA". Trimming happens afterwards,
			// so " A0313 " is trimmed to "A0313" and is not remapped.
			if (modNum == null || modNum.equals("") || modNum.equals("A0313"))
				modNum = "A05CA";
			modNum = modNum.trim();
			//获取查询参数
			
			String Principal = Utils.nullToSpace(request.getParameter("stfnum_other"));
			//产品代码
			String gesjycp = Utils.nullToSpace(request.getParameter("gesjycp"));
			
			// The user state is looked up by the usr_id parameter. When none exists, XMLStr stays
			// "".
			UserState userState = new UserState();
			UserStateOne userStateOne = userState.getUserStateOne(usr_id);
			
			String XMLStr = "";
			if(userStateOne!=null){
				HashMap chaxun = userStateOne.getChaxun();
				if (chaxun != null) {
					// Saved criteria are stored per module under "queryCriteria". The entry for
					// this modNum is converted with toString, and a missing entry gives "".
					HashMap queryCriteria = (HashMap)chaxun.get("queryCriteria");
					XMLStr = queryCriteria.get(modNum) == null?"":queryCriteria.get(modNum).toString();
				}
			}
			
			String begingesdat = Utils.nullToSpace(request.getParameter("begingesdat"));
			String endgesdat = Utils.nullToSpace(request.getParameter("endgesdat"));
			String c_reg = Utils.nullToSpace(request.getParameter("c_reg"));
			//来源
			String ly = Utils.nullToSpace(request.getParameter("ly"));
			//客户类型
			String khlx = Utils.nullToSpace(request.getParameter("khlx"));
			//区域
			String quyu = Utils.nullToSpace(request.getParameter("quyu"));
			
			//客户编号
			String gesnum = Utils.nullToSpace(request.getParameter("gesnum"));
			//客户名称
			String gesnam = Utils.nullToSpace(request.getParameter("gesnam"));

			
			//排序类型代码
			String colid = Utils.nullToSpace(request.getParameter("colid"));
			//排序类型
			String strorder = Utils.nullToSpace(request.getParameter("strorder"));
			
			// Paging stays as strings. Only null triggers the defaults of page "1" and "20" rows,
			// so an empty parameter is forwarded as "".
			String pageIndex = request.getParameter("myPageIndex");
			if(pageIndex==null)	pageIndex = "1";
			//每页展示条数
			String pageCount = request.getParameter("myPageCount");
			if(pageCount==null)	pageCount = "20";
			
			// DataMap is a raw Map, so all values, including the paging strings, go in as plain
			// Objects.
			Map DataMap = new HashMap();
			DataMap.put("tenantID",tenantID);
			DataMap.put("usr_id",usr_id);
			DataMap.put("modNum",modNum);
			DataMap.put("Principal",Principal);
			DataMap.put("gesjycp",gesjycp);
			DataMap.put("pageCount",pageCount);
			DataMap.put("pageIndex",pageIndex);
			DataMap.put("begingesdat",begingesdat);
			DataMap.put("c_reg",c_reg);
			DataMap.put("endgesdat",endgesdat);
			DataMap.put("ly",ly);
			DataMap.put("khlx",khlx);
			DataMap.put("quyu",quyu);
			DataMap.put("gesnam",gesnam);
			DataMap.put("gesnum",gesnum);
			DataMap.put("colid",colid);
			DataMap.put("strorder",strorder);
			DataMap.put("XMLStr",XMLStr);
			ReportData reportData = new ReportData();
			queryCustomer = reportData.getCustomer(DataMap);
			// The key depends only on the final modNum. A05CA results are labelled as customer
			// queries, and everything else as supplier queries.
			if(modNum.equals("A05CA")){
				jsonMap.put("客户查询", queryCustomer);
			}else{
				jsonMap.put("供应商查询", queryCustomer);
			}
			
			resultstrList.add(jsonMap);
			//List转换成JSONArray
			JSONArray json = new JSONArray(resultstrList);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json;charset=utf-8");
			out = response.getWriter();
			out.print(json.toJSONString());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
	
	/**
	 * 产品查询
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void queryProduct(HttpServletRequest request, HttpServletResponse response) throws ServletException {
			// Lists products using saved criteria held as a dom4j Document in the user's state.
			PrintWriter out = null;
			try {
				List resultstrList = new ArrayList();
				Map<String, Object> jsonMap = new HashMap<String, Object>();
				List<Map<String, Object>> queryProduct = new ArrayList<Map<String, Object>>();
				String basePath = request.getScheme() + "://"
						+ request.getServerName() + ":" + request.getServerPort()
						+ request.getContextPath() + "/";
				String usr_id = request.getParameter("usr_id")==null?"":request.getParameter("usr_id").trim();
				// pageIndex defaults to "1" and is passed as a string.
				String pageIndex = request.getParameter("pageIndex")==null?"1":request.getParameter("pageIndex").trim();
				//获取查询参数
				ReportData reportData = new ReportData();
				UserState userState = new UserState();
				UserStateOne userStateOne = userState.getUserStateOne(usr_id);
				// oDoc stays null when the user has no state or no "chaxun" map. ReportData then
				// receives null criteria.
				Document oDoc = null;
				if(userStateOne!=null){
					HashMap chaxun = userStateOne.getChaxun();
					if (chaxun != null) {
						HashMap queryCriteria = (HashMap)chaxun.get("queryCriteria");
						// The saved entry for module "A0310" is cast to Document. A value of
						// another type would throw ClassCastException, which the catch swallows.
						oDoc = (Document)queryCriteria.get("A0310");
					}
				}
				
				// tenantID comes from the request parameter here, not from the session.
				String tenantID = request.getParameter("tenantID")==null?"":request.getParameter("tenantID").trim();
				String usrnam = request.getParameter("usrnam")==null?"":request.getParameter("usrnam").trim();
				// The arguments are positional, so their order must match queryProducttd's
				// signature.
				queryProduct = reportData.queryProducttd(tenantID,oDoc,usr_id,usrnam,basePath,pageIndex);
				
				jsonMap.put("产品查询明细", queryProduct);
				resultstrList.add(jsonMap);
				//List转换成JSONArray
				JSONArray json = new JSONArray(resultstrList);
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json;charset=utf-8");
				out = response.getWriter();
				out.print(json.toJSONString());
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
	}
	
	/**
	 * Reports profit by contract or by invoice, or as header plus detail. It builds a WHERE
	 * fragment from the filters and passes it to ReportData in hmpa.
	 */
	public void queryProfit(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Session and request reads above the try run unguarded. An exception there propagates
		// instead of being printed.
		HttpSession session = request.getSession(true);		
			List resultstrList = new ArrayList();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			List<Map<String, Object>> queryProfit = new ArrayList<Map<String, Object>>();
			PrintWriter out = null;
			ReportData reportData = new ReportData();
			String usr_id=request.getParameter("usr_id");
			String compnam  = request.getParameter("compnam");
			compnam = compnam==null ? "":compnam;
			// The tenant is the session CST_ID passed through Utils.getTenantID.
			String tenantID = (String) session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);
			//获取出货编号
			String shipmentnum = request.getParameter("shipmentnum");
			if (shipmentnum == null) shipmentnum = "";
			// hmpa is the single parameter map passed to whichever ReportData query the datasource
			// selects.
			HashMap hmpa = new HashMap();
			try {
						
				//获取开始时间
				String bdate = request.getParameter("bdate");
				if (bdate == null) {
					bdate = "";
				} else {
					// Dates are trimmed and passed through Utils.pasteStr, then spliced into the
					// BETWEEN clause below.
					bdate = Utils.pasteStr(bdate.trim());
				}
				EntUsrSesBean entUsrSes = new EntUsrSesBean();
				//获取结束时间
				String edate = request.getParameter("edate");
				if (edate == null) {
					edate = "";
				} else {
					edate = Utils.pasteStr(edate.trim());
				}
				//获取页码、数据条数
				String pageCount = request.getParameter("pCount");
				// Only null triggers the defaults: 100 rows per page and page 1.
				if (pageCount == null) pageCount = "100";
				String pageIndex = request.getParameter("pageNow");
				if (pageIndex == null) pageIndex = "1";
				// Utils.emptyStrToInteger turns the paging strings into the values stored in hmpa.
				hmpa.put("pageCount",Utils.emptyStrToInteger(pageCount));
				hmpa.put("pageIndex",Utils.emptyStrToInteger(pageIndex));
				// strwhere collects conditions with no leading "and". Each later clause checks
				// whether strwhere is empty to decide whether to prefix " and".
				String strwhere = "";
				//获取用户编码
				usr_id = usr_id == null?"":usr_id;
				//获取当前登录业务员
				String stfnam = (String) session.getAttribute("stfnam");
				if (stfnam == null) stfnam = "";
				String stfcod = (String) session.getAttribute("stfcod");
				if (stfcod == null) stfcod = "";
				//获取出货单号
				shipmentnum = request.getParameter("shipmentnum");
				if (shipmentnum == null) shipmentnum = "";
				hmpa.put("shipmentnum",shipmentnum);
				// The shipment number is stored under two keys, "shipmentnum" and "billno", with
				// the same value.
				hmpa.put("billno",shipmentnum);
				hmpa.put("tenantID", tenantID);
				hmpa.put("usr_id", usr_id);
				hmpa.put("stfnam", stfnam);
				hmpa.put("stfcod", stfcod);
				
				//vtopRadio区分是按发票和合同
				String vtopRadio = request.getParameter("vtopRadio");
				
				String stfnum = request.getParameter("stfnum");
				// A non-empty stfnum is translated with getUserIDByStfnum using the raw session
				// CST_ID. The translated value then filters sh.c_stfnum.
				if (stfnum != null && !stfnum.equals("")) {
					stfnum=entUsrSes.getUserIDByStfnum((String) session.getAttribute("CST_ID"), stfnum);
					// This is always the first possible clause, so it never needs an " and"
					// prefix.
					strwhere = " sh.c_stfnum = '"+Utils.pasteStr(stfnum)+"'";
				}else{
					stfnum = "";
				}
				
				String salecontracstatus = request.getParameter("salecontracstatus");
				if(salecontracstatus!= null &&!salecontracstatus.equals("")){
					// The status filter, like each clause that follows, joins with " and" only
					// when an earlier clause exists.
					if (!strwhere.equals("")) {
						strwhere += " and sh.c_status = '"+Utils.pasteStr(salecontracstatus)+"'";
					}else{
						strwhere += " sh.c_status = '"+Utils.pasteStr(salecontracstatus)+"'";
					}
				}
				
				String gesnam = request.getParameter("gesnam");
				if(gesnam!= null &&!gesnam.equals("")){
					if (!strwhere.equals("")) {
						strwhere += " and sh.c_gesnam like '%"+Utils.pasteStr(gesnam)+"%'";
					}else{
						strwhere += " sh.c_gesnam like '%"+Utils.pasteStr(gesnam)+"%'";
					}
				}else{
					gesnam="";
				}
				
				String billnum = request.getParameter("billnum");
				if(billnum!= null &&!billnum.equals("")){
					// With vtopRadio "S", billnum matches contract numbers. Otherwise it matches
					// shipment numbers, and both use a substring LIKE.
					if(vtopRadio.equals("S")){
						if (!strwhere.equals("")) {
							strwhere += " and sh.c_contractnum like '%"+Utils.pasteStr(billnum)+"%'";
						}else{
							strwhere += " sh.c_contractnum like '%"+Utils.pasteStr(billnum)+"%'";
						}
					}else{
						if (!strwhere.equals("")) {
							strwhere += " and sh.c_shipmentnum like '%"+Utils.pasteStr(billnum)+"%'";
						}else{
							strwhere += " sh.c_shipmentnum like '%"+Utils.pasteStr(billnum)+"%'";
						}
					}
					
				}else{
					billnum="";
				}
				
				String assessmentstat = request.getParameter("assessmentstat");
				assessmentstat=assessmentstat==null?"":assessmentstat;
				// The assessment filter applies only with vtopRadio "S". The value "1" keeps rows
				// whose c_ex101 is non-empty, and any other non-empty value keeps rows where it is
				// empty.
				if(vtopRadio.equals("S")&&!"".equals(assessmentstat)){
					
						if (!strwhere.equals("")) {
							// isnull maps NULL to '' so NULL and empty c_ex101 are treated the
							// same.
							if(assessmentstat.equals("1")){
								strwhere += " and isnull(sh.c_ex101,'')<>'' ";	
							}else{							
								strwhere += " and isnull(sh.c_ex101,'')='' ";
							}
						}else{
							if(assessmentstat.equals("1")){
								strwhere += " isnull(sh.c_ex101,'')<>'' ";
							}else{
								strwhere += " isnull(sh.c_ex101,'')='' ";
							}
						}
					
				}
				
				String assessmentmonths = request.getParameter("assessmentmonths");
				assessmentmonths=assessmentmonths==null?"":Utils.pasteStr(assessmentmonths);
				// assessmentmonths matches c_ex101 exactly and applies whatever vtopRadio is.
				if(!"".equals(assessmentmonths)){
					
						if (!strwhere.equals("")) {							
								strwhere += " and isnull(sh.c_ex101,'') = '"+assessmentmonths+"' ";						
						}else{							
								strwhere += " isnull(sh.c_ex101,'') = '"+assessmentmonths+"'"+" ";
						}
					
				}
				
				// The company filter compares the subquery's c_compnum against the substring, not
				// a company name column.
				if(StringUtils.isNotBlank(compnam)){
					if (!strwhere.equals("")) {
						strwhere += " and (select tb.c_compnum from tbt_exportincinfo as tb where tb.c_compnum=sh.c_compnum) like '%"+Utils.pasteStr(compnam)+"%'";
					}else{
						strwhere += " (select tb.c_compnum from tbt_exportincinfo as tb where tb.c_compnum=sh.c_compnum) like '%"+Utils.pasteStr(compnam)+"%'";
					}
				}
				
				// 查询类形为发票，则包括没有发票的出货（合同）
				if(vtopRadio.equals("S")){
					// The fragment is finished with a date range and an ORDER BY. For status "2"
					// alone it becomes " and sh.c_status = '2' and (sh.c_subdate between 'B' and
					// 'E' or sh.c_subdate=<placeholder>) order by ...". Because it ends with ORDER
					// BY, the fragment can only be appended last.
					if (!strwhere.equals("")) {
						strwhere = " and"+strwhere+" and (sh.c_subdate between '" + bdate + "' and '" + edate + "' or sh.c_subdate='1900-01-01')" + " order by c_subdate desc, sh.c_contractnum ";
					}else{
						strwhere = " and (sh.c_subdate between '" + bdate + "' and '" + edate + "' or sh.c_subdate='1900-01-01')" + " order by c_subdate desc, sh.c_contractnum ";
					}
				}else{
					if (!strwhere.equals("")) {
						// The invoice path filters on c_inovicedate and sorts by export date,
						// newest first. Rows carrying the placeholder date are always included.
						strwhere = " and"+strwhere+" and (sh.c_inovicedate between '" + bdate + "' and '" + edate + "' or sh.c_inovicedate='1900-01-01') order by sh.c_exportdate desc ,sh.c_shipmentnum ";
					}else{
						strwhere = " and (sh.c_inovicedate between '" + bdate + "' and '" + edate + "' or sh.c_inovicedate='1900-01-01') order by sh.c_exportdate desc ,sh.c_shipmentnum ";
					}
				}
				

				
				hmpa.put("vtopRadio",vtopRadio);
				hmpa.put("strwhere",strwhere);
				//查询结果组装
				//执行查询
				
				String datasource = request.getParameter("datasource");
				// "TprofitqueA" returns a header with nested details, and "Tprofitque" returns the
				// list by invoice. Any other or missing datasource returns the list by contract.
				if("TprofitqueA".equals(datasource)){
					Map<String, Object> profith =new HashMap<String, Object>();
					List<Map<String, Object>> profitd = new ArrayList<Map<String, Object>>();
					
					// The header is fetched first so the detail list can be attached inside it.
					// Both calls receive the same hmpa.
					profith = reportData.queryProfith(hmpa);
					profitd = reportData.queryProfitd(hmpa);
					profith.put("利润统计明细", profitd);
					jsonMap.put("利润统计题头", profith);
				}else if("Tprofitque".equals(datasource)){
					// The list by invoice goes under its own report key.
					queryProfit = reportData.queryProfitByF(hmpa);
					jsonMap.put("利润统计按发票", queryProfit);
				}else{
					queryProfit = reportData.queryProfitByS(hmpa);
					jsonMap.put("利润统计按合同", queryProfit);
				}
				
				resultstrList.add(jsonMap);
				JSONArray json = new JSONArray(resultstrList);
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json;charset=utf-8");
				out = response.getWriter();
				out.print(json.toJSONString());
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
	}
	
	/**
	 * 月销售情况一览表
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void queryMonthlySales(HttpServletRequest request, HttpServletResponse response) throws ServletException {
			
			//定义变量
			List resultstrList = new ArrayList();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			List<Map<String, Object>> queryMonthlySales = new ArrayList<Map<String, Object>>();
			PrintWriter out = null;
			try {
				// Lists monthly sales figures. Each null parameter becomes "" before the
				// positional call.
				ReportData reportData = new ReportData();
				String bdate = request.getParameter("bdate");
				if(bdate == null)bdate = "" ;
				String edate = request.getParameter("edate");
				if(edate == null)edate = "" ;
				String stfnum = request.getParameter("stfnum");
				if(stfnum == null)stfnum = "" ;
				String dptnum = request.getParameter("dptnum");
				if(dptnum == null)dptnum = "" ;
				String clsnum = request.getParameter("clsnum");
				if(clsnum == null)clsnum = "" ;
				String sbdate = request.getParameter("sbdate");
				if(sbdate == null)sbdate = "" ;
				String sedate = request.getParameter("sedate");
				if(sedate == null)sedate = "" ;
				// The argument order matters. sbdate and sedate form a second date range after the
				// salesperson, department and class filters.
				queryMonthlySales = reportData.queryMonthlySales(bdate,edate, stfnum, dptnum, clsnum, sbdate, sedate);
				jsonMap.put("月销售情况一览表", queryMonthlySales);
				resultstrList.add(jsonMap);
				//List转换成JSONArray
				JSONArray json = new JSONArray(resultstrList);
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json;charset=utf-8");
				out = response.getWriter();
				out.print(json.toJSONString());
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
	}
	/**
	 * 采购入库明细查询
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void queryOrderDetailsList(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Lists purchase stock-in lines. It builds two parallel WHERE fragments: strwhere for
		// stock-in records, using billdate, instocknum and billtype, and strwhere2 for
		// machining-depot records, using recdat and machindnum.
		HttpSession session = request.getSession(true);		
			List resultstrList = new ArrayList();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			List<Map<String, Object>> queryOrderDetail = new ArrayList<Map<String, Object>>();
			PrintWriter out = null;
			try {
				ReportData reportData = new ReportData();
				// UsrPrmSesEJBBean supplies the permission group membership checked below.
				UsrPrmSesEJBBean usrPrmSesEJB = new UsrPrmSesEJBBean();
				String dspflag = "";
				// Every filter below is added to both fragments, with column names adapted to each
				// source, unless noted otherwise.
				String strwhere = "";
				String strwhere2 = "";
				//默认按供应商编号
				String splnum = request.getParameter("splnum");
				splnum = splnum==null ? "" : splnum.trim() ;
				//按供应商名称
				String splnam = request.getParameter("splnam");
				splnam = splnam==null ? "" : splnam.trim() ;
				//开始时间
				String bdate = request.getParameter("bdate");
				bdate = bdate==null ? "" : Utils.pasteStr(bdate.trim()) ;
				//结束时间
				String edate = request.getParameter("edate");
				edate = edate==null ? "" : Utils.pasteStr(edate.trim()) ;
				//排序条件id
				String colid = request.getParameter("colid");
				colid = colid == null ? "" : colid.trim();
				//排序条件
				String strorder = request.getParameter("strorder");
				strorder = strorder == null ? "" : strorder.trim();
				//页码、数据条数
				int pageCount = Integer.parseInt(request.getParameter("pageCount")==null?"20":request.getParameter("pageCount").trim());
				// Unlike the other values, usr_id is taken from the session, not from the request.
				int pageIndex = Integer.parseInt(request.getParameter("pageIndex")==null?"1":request.getParameter("pageIndex").trim());
				
				//用户id：登录用户
				String usr_id = session.getAttribute("usr_id")==null?"":((String)session.getAttribute("usr_id")).trim();
				//业务员
				String usrnam = request.getParameter("usrnam");
				usrnam = usrnam==null ? "" : usrnam.trim() ;
				//操作员
				String opernum = request.getParameter("opernum");
				opernum = opernum==null ? "" : Utils.pasteStr(opernum.trim()) ;
				//合同编号
				String contractnum = request.getParameter("contractnum");
				contractnum = contractnum==null ? "" : Utils.pasteStr(contractnum.trim()) ;
				//入库单编号
				String instocknum = request.getParameter("instocknum");
				instocknum = instocknum==null ? "" : Utils.pasteStr(instocknum.trim()) ;
				//快捷查询
				String helpmark = request.getParameter("helpmark");
				helpmark = helpmark==null ? "" : Utils.pasteStr(helpmark.trim()) ;
				//采购订单
				String manunum = request.getParameter("manunum");
				manunum = manunum==null ? "" : Utils.pasteStr(manunum.trim()) ;
				//品号
				String goonum = request.getParameter("goonum");
				goonum = goonum==null ? "" : Utils.pasteStr(goonum.trim()) ;
				//品名
				String goonam = request.getParameter("goonam");
				goonam = goonam==null ? "" : Utils.pasteStr(goonam.trim()) ;
				//规格
				String standard = request.getParameter("standard");
				standard = standard==null ? "" : Utils.pasteStr(standard.trim()) ;
				//仓库
				String wahnam = request.getParameter("wahnam");
				wahnam = wahnam==null ? "" : Utils.pasteStr(wahnam.trim()) ;
				//全到标识 1全到 0全部
				String allsend = request.getParameter("allsend");
				// allsend defaults to "1", which adds the quantity filter further down.
				allsend = allsend == null ? "1" : allsend.trim();
				String qrbnam = request.getParameter("qrbnam");
				// qrbnam defaults to "0" and is only forwarded to getOrderDetailsList.
				qrbnam = qrbnam == null ? "0" : qrbnam.trim();
				
				String helper = request.getParameter("helper");
				helper = helper == null ? "" : helper.trim();
				
				// The helper value is printed to standard output on every call.
				System.out.print("helper-->"+helper);
				//自定义查询条件
				String searchCust = request.getParameter("searchCust");
				searchCust = Utils.nullToSpace(searchCust);
				
				// The tenant is the raw session CST_ID, trimmed, not passed through
				// Utils.getTenantID.
				String tenantID = (String)session.getAttribute("CST_ID");
				if(tenantID == null) tenantID = "";
				tenantID = tenantID.trim();
				
				//查询人员权限
				String flag = "N";
				// Membership in the "splcontroller" group, type 'U', gives flag "Y".
				Vector vv = usrPrmSesEJB.getSubPrmGrpOrUsrDtl(tenantID,"splcontroller", new Character('U'));
				if (vv.contains(usr_id)) {
					flag = "Y";
				}
				// Group members see every operator's records. Everyone else gets the additional
				// filter sh.c_operator = opernum. Both branches restrict status to 2 or 5 and the
				// date to the given range.
				if ("Y".equals(flag) || dspflag.trim().equals("T")){
					// A supplier code takes precedence over a supplier name, and only one of the
					// two is applied. Both use case-insensitive substring matching.
					if(!"".equals(splnum)){
						strwhere = " and lower(isnull(sp.c_splnum,'')) like lower('%"+ Utils.pasteStr(splnum) +"%')"+" and sh.c_status in('2','5') and sh.c_billdate between '" + bdate + "' and '" + edate + "'";
						strwhere2 = " and lower(isnull(sp.c_splnum,'')) like lower('%"+ Utils.pasteStr(splnum) +"%')"+" and sh.c_status in('2','5') and sh.c_recdat between '" + bdate + "' and '" + edate + "'";
					}else if(!"".equals(splnam)){
						strwhere = " and lower(isnull(sp.c_splnam,'')) like lower('%"+ Utils.pasteStr(splnam) +"%')"+" and sh.c_status in('2','5') and sh.c_billdate between '" + bdate + "' and '" + edate + "'";
						strwhere2 = " and lower(isnull(sp.c_splnam,'')) like lower('%"+ Utils.pasteStr(splnam) +"%')"+" and sh.c_status in('2','5') and sh.c_recdat between '" + bdate + "' and '" + edate + "'";
					}else{
						strwhere =" and sh.c_status in('2','5') and sh.c_billdate between '" + bdate + "' and '" + edate + "'";
						strwhere2 =" and sh.c_status in('2','5') and sh.c_recdat between '" + bdate + "' and '" + edate + "'";
					}	
				}
				else{
					// This is the same three-way choice with the operator restriction added.
					if(!"".equals(splnum)){
						strwhere = " and lower(isnull(sp.c_splnum,'')) like lower('%"+ Utils.pasteStr(splnum) +"%')"+" and sh.c_operator='"+opernum+"' and sh.c_status in('2','5') and sh.c_billdate between '" + bdate + "' and '" + edate + "'";
						strwhere2 = " and lower(isnull(sp.c_splnum,'')) like lower('%"+ Utils.pasteStr(splnum) +"%')"+" and sh.c_operator='"+opernum+"' and sh.c_status in('2','5') and sh.c_recdat between '" + bdate + "' and '" + edate + "'";
					}else if(!"".equals(splnam)){
						strwhere = " and lower(isnull(sp.c_splnam,'')) like lower('%"+ Utils.pasteStr(splnam) +"%')"+" and sh.c_operator='"+opernum+"' and sh.c_status in('2','5') and sh.c_billdate between '" + bdate + "' and '" + edate + "'";
						strwhere2 = " and lower(isnull(sp.c_splnam,'')) like lower('%"+ Utils.pasteStr(splnam) +"%')"+" and sh.c_operator='"+opernum+"' and sh.c_status in('2','5') and sh.c_recdat between '" + bdate + "' and '" + edate + "'";
					}else{
						strwhere =" and sh.c_operator='"+opernum+"' " +" and sh.c_status in('2','5') and sh.c_billdate between '" + bdate + "' and '" + edate + "'";
						strwhere2 =" and sh.c_operator='"+opernum+"' " +" and sh.c_status in('2','5') and sh.c_recdat between '" + bdate + "' and '" + edate + "'";
					}
				}
				
				// The order number matches exactly on stock-in records. For depot records it
				// matches by substring through the contracts that own matching orders.
				if(!"".equals(manunum)){
					strwhere += " and sh.c_manunum = '" + manunum + "'";
					// Depot records are tied to an order only through their contract number.
					strwhere2 +=" and sh.c_contractnum in (select c_contractnum from tbt_manufactureh manu where manu.c_manunum like '%"+manunum+"%' )";  
				}
				if(!"".equals(contractnum)){
					// For stock-in records the contract maps to one manufacture order through "top
					// 1". For depot records the contract number matches directly.
					strwhere += " and sh.c_manunum = (select top 1 c_manunum from tbt_manufactureh where c_contractnum='"+contractnum+"')"; 
					strwhere2 += " and sh.c_contractnum = '"+contractnum+"'";  
				}
				if(!"".equals(instocknum)){
					// instocknum matches stock-in numbers in strwhere and depot numbers in
					// strwhere2.
					strwhere += " and sh.c_instocknum like'%"+instocknum+"%'";
					strwhere2 += " and sh.c_machindnum like'%"+instocknum+"%'";  
				}
				if(!"".equals(helpmark)){
					// The quick search keeps documents having any detail line whose code, name or
					// standard contains the text, case-insensitively.
					strwhere += " and sh.c_instocknum in (select c_instocknum " +
							    " from tbt_instockd where lower(isnull(c_goonum,'')) like lower('%"+helpmark+"%')" +
							    								" or lower(isnull(c_goonam,'')) like lower('%"+helpmark+"%')"+
							    								" or lower(isnull(c_standard,'')) like lower('%"+helpmark+"%') " +" )"; 
					// The same search runs against the depot detail table.
					strwhere2 += " and sh.c_machindnum in (select c_machindnum " +
							    " from tbs_machindepotd where lower(isnull(c_goonum,'')) like lower('%"+helpmark+"%')" +
							    								" or lower(isnull(c_goonam,'')) like lower('%"+helpmark+"%')"+
							    								" or lower(isnull(c_standard,'')) like lower('%"+helpmark+"%') " +" )";
				}
				// An exact product code wins over a name substring. Only one of the two is
				// applied.
				if(!"".equals(goonum)){
					strwhere += " and sd.c_goonum='"+goonum+"'";
					strwhere2 += " and sd.c_goonum='"+goonum+"'"; 
				}else if(!"".equals(goonam)){
					strwhere += " and sd.c_goonam like lower('%"+goonam+"%')";
					strwhere2 += " and sd.c_goonam like lower('%"+goonam+"%')"; 
				}
				if(!"".equals(standard)){
					strwhere += " and sd.c_standard like lower('%"+standard+"%')";
					strwhere2 += " and sd.c_standard like lower('%"+standard+"%')";
				}
				if(!"".equals(helper)){
					helper = Utils.pasteStr(helper);
					// helper matches as a substring in any of the custom columns c_ex31 through
					// c_ex90, and only in strwhere.
					strwhere += " and ((sd.c_ex31 like '%"+helper+"%')" +
							" or (sd.c_ex32 like '%"+helper+"%') " +
							"or (sd.c_ex33 like '%"+helper+"%') "+
							"or (sd.c_ex34 like '%"+helper+"%') " +
							"or (sd.c_ex35 like '%"+helper+"%') "+
							"or (sd.c_ex36 like '%"+helper+"%') " +
							"or (sd.c_ex37 like '%"+helper+"%') "+
							"or (sd.c_ex38 like '%"+helper+"%') " +
							"or (sd.c_ex39 like '%"+helper+"%') "+
							"or (sd.c_ex40 like '%"+helper+"%') " +
							"or (sd.c_ex41 like '%"+helper+"%') "+
							"or (sd.c_ex42 like '%"+helper+"%') " +
							"or (sd.c_ex43 like '%"+helper+"%') "+
							"or (sd.c_ex44 like '%"+helper+"%') " +
							"or (sd.c_ex45 like '%"+helper+"%') "+
							"or (sd.c_ex46 like '%"+helper+"%') " +
							"or (sd.c_ex47 like '%"+helper+"%') "+
							"or (sd.c_ex48 like '%"+helper+"%') " +
							"or (sd.c_ex49 like '%"+helper+"%') "+
							"or (sd.c_ex50 like '%"+helper+"%') " +
							"or (sd.c_ex51 like '%"+helper+"%') "+
							"or (sd.c_ex52 like '%"+helper+"%') " +
							"or (sd.c_ex53 like '%"+helper+"%') "+
							"or (sd.c_ex54 like '%"+helper+"%') " +
							"or (sd.c_ex55 like '%"+helper+"%') "+
							"or (sd.c_ex56 like '%"+helper+"%') " +
							"or (sd.c_ex57 like '%"+helper+"%') "+
							"or (sd.c_ex58 like '%"+helper+"%') " +
							"or (sd.c_ex59 like '%"+helper+"%') "+
							"or (sd.c_ex60 like '%"+helper+"%') " +
							"or (sd.c_ex61 like '%"+helper+"%') "+
							"or (sd.c_ex62 like '%"+helper+"%') " +
							"or (sd.c_ex63 like '%"+helper+"%') "+
							"or (sd.c_ex64 like '%"+helper+"%') " +
							"or (sd.c_ex65 like '%"+helper+"%') "+
							"or (sd.c_ex66 like '%"+helper+"%') " +
							"or (sd.c_ex67 like '%"+helper+"%') "+
							"or (sd.c_ex68 like '%"+helper+"%') " +
							"or (sd.c_ex69 like '%"+helper+"%') "+
							"or (sd.c_ex70 like '%"+helper+"%') " +
							"or (sd.c_ex71 like '%"+helper+"%') "+
							"or (sd.c_ex72 like '%"+helper+"%') " +
							"or (sd.c_ex73 like '%"+helper+"%') "+
							"or (sd.c_ex74 like '%"+helper+"%') " +
							"or (sd.c_ex75 like '%"+helper+"%') "+
							"or (sd.c_ex76 like '%"+helper+"%') " +
							"or (sd.c_ex77 like '%"+helper+"%') "+
							"or (sd.c_ex78 like '%"+helper+"%') " +
							"or (sd.c_ex79 like '%"+helper+"%') "+
							"or (sd.c_ex80 like '%"+helper+"%') " +
							"or (sd.c_ex81 like '%"+helper+"%') "+
							"or (sd.c_ex82 like '%"+helper+"%') " +
							"or (sd.c_ex83 like '%"+helper+"%') "+
							"or (sd.c_ex84 like '%"+helper+"%') " +
							"or (sd.c_ex85 like '%"+helper+"%') "+
							"or (sd.c_ex86 like '%"+helper+"%') " +
							"or (sd.c_ex87 like '%"+helper+"%') "+
							"or (sd.c_ex88 like '%"+helper+"%') " +
							"or (sd.c_ex89 like '%"+helper+"%') "+
							"or (sd.c_ex90 like '%"+helper+"%'))";
				}
				
				// With allsend "1", rows are kept only when the on-quantity differs from the other
				// or ordered quantity.
				if(allsend.equals("1")){
					strwhere += " and isnull(sd.c_onqty,0)<>isnull(sd.c_otherqty,0)"; 
					strwhere2 += " and isnull(sd.c_onqty,0)<>isnull(sd.c_qty,0)";
				}
				// Only stock-in records are limited to bill type 'S'.
				strwhere += " and sh.c_billtype = 'S'";
				
				if(!"".equals(wahnam)){
					// The warehouse name filter is case-insensitive and applies to both sources.
					strwhere += " and lower(wahnam) like lower('%"+wahnam+"%')"; 
					strwhere2 += " and lower(wahnam) like lower('%"+wahnam+"%')";
				}
				//自定义查询条件
				String searchCustWhere = "";
				// searchCust holds comma-separated column:value pairs. Each pair adds one
				// condition on a sd column.
				if (StringUtils.isNotBlank(searchCust)) {
					String[] searchCustArr = searchCust.split(",");
					for (String currentSearchCust : searchCustArr) {
						String[] currentSearch = currentSearchCust.split(":");
						// Each column name must be word characters only, or an
						// IllegalArgumentException aborts the request. Values go through
						// Utils.pasteStr.
						if (!currentSearch[0].matches("\\w+")) {
							throw new IllegalArgumentException("invalid column name: " + currentSearch[0]);
						}
						// For example, "c_ex31:abc" appends " and isnull(sd.c_ex31,'') like
						// '%abc%' ".
						searchCustWhere += " and isnull(sd." + currentSearch[0] + ",'') like '%" + Utils.pasteStr(currentSearch[1]) + "%' ";
					}
				}
				// Custom conditions are appended only to strwhere.
				strwhere += searchCustWhere;
				if (!searchCustWhere.equals("")) {
					// When any custom condition exists, strwhere2 is replaced by an always-false
					// condition, so the depot source contributes no rows.
					strwhere2 = "and 1 != 1";
				}
				// The arguments are positional, so their order must match getOrderDetailsList's
				// signature.
				queryOrderDetail = reportData.getOrderDetailsList(tenantID,strwhere,strwhere2,pageCount,pageIndex,colid,strorder,qrbnam);
				jsonMap.put("采购入库明细查询", queryOrderDetail);
				resultstrList.add(jsonMap);
				JSONArray json = new JSONArray(resultstrList);
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json;charset=utf-8");
				out = response.getWriter();
				out.print(json.toJSONString());
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
	}
	
	/**
	 * 客户询价单题头
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void quotgesaskRe(HttpServletRequest request, HttpServletResponse response) throws ServletException {
				
				// Returns one customer inquiry, keyed by "quotgesasknum", with its lines nested in
				// the header.
				String quotgesasknum = "";//h中的id
				//定义变量
				List resultstrList = new ArrayList();
				Map<String, Object> jsonMap = new HashMap<String, Object>();
				Map<String, Object> quoteGesAskh =new HashMap<String, Object>();
				Map<String, Object> parameter = new HashMap<String, Object>();
				List<Map<String, Object>> quoteGesAskd = new ArrayList<Map<String, Object>>();
				
				
				PrintWriter out = null;
				try {
					String basePath = request.getScheme() + "://"+ request.getServerName() + ":" + request.getServerPort()+ request.getContextPath() + "/";
					//获取询价单号
					quotgesasknum = request.getParameter("quotgesasknum")==null?"":request.getParameter("quotgesasknum").trim();
					//查询结果组装
					ReportData reportData = new ReportData();
					//组装查询参数
					parameter.put("quotgesasknum", quotgesasknum);
					parameter.put("basePath", basePath);
					
					//执行查询
					quoteGesAskh = reportData.getQuoteGesAskh(parameter);
					// The detail list is attached to the header map before the header is placed
					// under the report key.
					quoteGesAskd = reportData.getQuoteGesAskd(parameter);
					quoteGesAskh.put("客户询价单明细", quoteGesAskd);
					jsonMap.put("客户询价单题头", quoteGesAskh);
					resultstrList.add(jsonMap);
					JSONArray json = new JSONArray(resultstrList);
					
					response.setCharacterEncoding("UTF-8");
					response.setContentType("application/json;charset=utf-8");
					out = response.getWriter();
					out.print(json.toJSONString());
					
				} catch (Exception e) {
					System.out.println(e.getMessage());
				} finally {
					if (out != null) {
						out.flush();
						out.close();
					}
				}
	}
}
