/*
 * Serves four shipment HTTP endpoints, each writing its reply straight to the response writer
 * instead of returning it. getlist and getShipmentAccount read request parameters into a map and
 * pass it to the shared ShipmentBean. getShipment reads a "json" parameter and returns the bean's
 * text unchanged. updShipmentState reads the raw request body and builds the update statements
 * itself, then runs them through one DBManipulation1 call. Every handler catches its own
 * exceptions and prints a fixed error body, so callers see an error code in the reply, not a
 * thrown exception.
 */
package weldavel.CRM;

import common.db.DBManipulation1;
import common.utils.Utils;

import enterbean.EntSys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipmentAction {
	
	/**
	 * One ShipmentBean instance is created with the action and reused by every handler call made
	 * on this object.
	 */
	ShipmentBean shipmentBean = new  ShipmentBean();
	
	public void getlist(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		StringBuffer strJson=new StringBuffer("");
		JSONObject json = new JSONObject();
		Map<String, Object> hm=new HashMap<String, Object>();
		
		try {
			// The content type and request encoding are set before getWriter and getParameter are
			// called; the servlet API applies them only to a writer or parameters obtained
			// afterwards.
			response.setContentType("text/json; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			
			HttpSession session = request.getSession();
			// The tenant ID comes from the session attribute CST_ID and is normalised by
			// Utils.getTenantID before it goes into the bean's map.
			String tenantID = (String)session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);
			
			String appid = request.getParameter("appid");
			// Missing credentials become empty strings, so the equals checks below never see null.
			if (appid==null) { appid = ""; }
			String apppwd = request.getParameter("apppwd");
			if (apppwd==null) { apppwd = ""; }
			
			// Both appid and apppwd must match the EntSys values; otherwise the reply is the
			// errcode 101 body and the bean is not called.
			if (appid.equals(EntSys.getAppid()) && apppwd.equals(EntSys.getApppwd())) {
				// A malformed "json" parameter makes this constructor throw, which lands in the
				// catch below and yields the errcode -1 body.
				json = new JSONObject(request.getParameter("json"));
				
				// org.json's optString returns an empty string for an absent key, so a request
				// without begintime or endtime passes empty bounds to the bean.
				String begintime = json.optString("begintime");
				if (begintime==null) { begintime = ""; }
				String endtime = json.optString("endtime");
				if (endtime==null) { endtime = ""; }
				hm.put("begintime", begintime);
				hm.put("endtime", endtime);
				hm.put("tenantID", tenantID);
				// The bean builds the whole JSON reply; it replaces the empty buffer rather than
				// appending to it.
				strJson = shipmentBean.getShipmentList(hm);
			} else {
				strJson.append("{\"errcode\":101,\"errmsg\":\"账号不存在或密码错误\"}");
			}
			
			out.print(strJson.toString());
		} catch (Exception evt) {
			evt.printStackTrace();
			// If printing the error body fails with an IOException, it is swallowed and the client
			// gets no body.
			try {
				response.getWriter().print("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
			} catch (IOException e1) {
			}
		} 

	}
	
	/*根据提单号查提单信息，
	 * 入参：提单号
	 */
	public void getShipment(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			// json.getString throws JSONException when c_shipmentnum is absent, which is reported
			// as the "code 500" parse-failure body.
			JSONObject json =new JSONObject(request.getParameter("json"));
			String result = this.shipmentBean.getShipment(json.getString("c_shipmentnum"));
			out.print(result);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			out.print("{\"code\":500,\"errmsg\":\"json解析失败\"}");
		} catch (Exception e) {
			e.printStackTrace();
        	// The exception message passes through Utils.replaceStrForJSON before it is placed
        	// inside the JSON string literal.
        	out.print("{\"code\":500,\"errmsg\":\"查询失败"+Utils.replaceStrForJSON(e.getMessage())+"\"}");
		} finally {
			// The writer is closed on every path, so nothing more can be written to this response
			// afterwards.
			out.close();
		}
	}
	
	/*修改单证状态*/
	public void updShipmentState(HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter(); //打印实例
    	DBManipulation1 dbManipulation = null;
    	
		try {
			dbManipulation = new DBManipulation1("usr", "DBA");
			// The body is read line by line and joined without separators; for JSON this is
			// harmless because line breaks are only whitespace.
			BufferedReader bufferReader = new BufferedReader(request.getReader());
        	StringBuilder sb = new StringBuilder();
        	String line = null;
        	while((line = bufferReader.readLine()) != null){
        		sb.append(line);
        	}
        	JSONObject json =new JSONObject(sb.toString());
        	JSONArray jsonArray =json.getJSONArray("data");
        	ArrayList<String> arr = new ArrayList<String>();
        	// Each element of "data" must carry c_ex34, c_ex35, c_ex36, c_ex44 and c_shipmentnum;
        	// getString throws on a missing key, and since statements only run after the loop, one
        	// bad element means none are executed.
        	for(int i = 0;i<jsonArray.length();i++) {
        		JSONObject currentJson = jsonArray.getJSONObject(i);
        		// Example:
        		// {"data":[{"c_ex34":"a","c_ex35":"b","c_ex36":"c","c_ex44":"d","c_shipmentnum":"S1"}]}
        		// gives one statement setting those four columns where c_shipmentnum = 'S1', with
        		// every value passed through Utils.pasteStr first.
        		String sql = "update tbt_shipmenth set c_ex34 = '"+ Utils.pasteStr(currentJson.getString("c_ex34")) +"', "
        				+"c_ex35 = '"+ Utils.pasteStr(currentJson.getString("c_ex35")) +"', "
        				+"c_ex36 = '"+ Utils.pasteStr(currentJson.getString("c_ex36")) +"', "
        				+"c_ex44 = '"+ Utils.pasteStr(currentJson.getString("c_ex44")) +"' "
        				+"where c_shipmentnum = '"+ Utils.pasteStr(currentJson.getString("c_shipmentnum")) +"'";
    			arr.add(sql);
        	}
        	// All statements go to execUpdate in one call, and its boolean decides between the
        	// "success" and error replies.
        	boolean b = dbManipulation.execUpdate(arr);
        	if(b) {
        		// Unlike the other handlers, this one replies with plain text, "success" or an
        		// "error-" prefixed message, not JSON.
        		out.print("success");
        	}else {
        		out.print("error-数据插入失败");
        	}
		} catch (JSONException e) {
			e.printStackTrace();
			out.print("error-json解析错误");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("error-内部错误");
		} finally {
			// Cleanup failures are ignored; the writer is closed before the connection is
			// released.
			try{
				out.close();
				dbManipulation.disConnect();
			}catch(Exception e){}
		}
	}
	
	/*
     * 提单信息查询
     * @param HttpRequest 请求,httpResponse返回
     */
    public void getShipmentAccount(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    	Map<String, Object> hm=new HashMap<String, Object>();
    	
  		try {
			response.setContentType("text/json; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			
			// Paging defaults to page 1 with 30 rows when the parameters are absent; they are
			// parsed with Integer.parseInt below, so a non-numeric value throws and the errcode -1
			// body is returned.
			String pageIndex = request.getParameter("pageIndex");
			if (pageIndex==null){
				pageIndex = "1";
	    	}
	    	String pageCount = request.getParameter("pageCount");
			if (pageCount==null){
				pageCount = "30";
	    	}
			String canaftvernum = request.getParameter("canaftvernum");
			// Every filter parameter passes through Utils.nullToSpace and is stored in the map
			// under the same key as its request parameter name.
			canaftvernum = Utils.nullToSpace(canaftvernum);
			String ex32 = request.getParameter("ex32");
			ex32 = Utils.nullToSpace(ex32);
			String ex33 = request.getParameter("ex33");
			ex33 = Utils.nullToSpace(ex33);
			String shipmentnum = request.getParameter("shipmentnum");
			shipmentnum = Utils.nullToSpace(shipmentnum);
			String contractnum = request.getParameter("contractnum");
			contractnum = Utils.nullToSpace(contractnum);
			String compnam = request.getParameter("compnam");
			compnam = Utils.nullToSpace(compnam);
			String stfnam = request.getParameter("stfnam");
			stfnam = Utils.nullToSpace(stfnam);
			String dzynam = request.getParameter("dzynam");
			dzynam = Utils.nullToSpace(dzynam);
			String reg = request.getParameter("reg");
			reg = Utils.nullToSpace(reg);
			String gesnam = request.getParameter("gesnam");
			gesnam = Utils.nullToSpace(gesnam);
			String gescod = request.getParameter("gescod");
			gescod = Utils.nullToSpace(gescod);
			String ex34 = request.getParameter("ex34");
			ex34 = Utils.nullToSpace(ex34);
			String priceterms = request.getParameter("priceterms");
			priceterms = Utils.nullToSpace(priceterms);
			String shipport = request.getParameter("shipport");
			shipport = Utils.nullToSpace(shipport);
			String appcustoms = request.getParameter("appcustoms");
			appcustoms = Utils.nullToSpace(appcustoms);
			String appcustomsEnd = request.getParameter("appcustomsEnd");
			appcustomsEnd = Utils.nullToSpace(appcustomsEnd);
			String forwarder = request.getParameter("forwarder");
			forwarder = Utils.nullToSpace(forwarder);
			String loosedate = request.getParameter("loosedate");
			loosedate = Utils.nullToSpace(loosedate);
			String loosedateEnd = request.getParameter("loosedateEnd");
			loosedateEnd = Utils.nullToSpace(loosedateEnd);
			String splnam = request.getParameter("splnam");
			splnam = Utils.nullToSpace(splnam);
			String ordnum = request.getParameter("ordnum");
			ordnum = Utils.nullToSpace(ordnum);
			String clsnam = request.getParameter("clsnam");
			clsnam = Utils.nullToSpace(clsnam);
			String ex40 = request.getParameter("ex40");
			ex40 = Utils.nullToSpace(ex40);
			String ex45 = request.getParameter("ex45");
			ex45 = Utils.nullToSpace(ex45);
			String ex41 = request.getParameter("ex41");
			ex41 = Utils.nullToSpace(ex41);
			String ex39 = request.getParameter("ex39");
			ex39 = Utils.nullToSpace(ex39);
			String bdate = request.getParameter("bdate");
			bdate = Utils.nullToSpace(bdate);
			String edate = request.getParameter("edate");
			edate = Utils.nullToSpace(edate);
			
			hm.put("canaftvernum", canaftvernum);
			hm.put("ex32", ex32);
			hm.put("ex33", ex33);
			hm.put("shipmentnum", shipmentnum);
            hm.put("contractnum", contractnum);
            hm.put("compnam", compnam);
			hm.put("stfnam", stfnam);
			hm.put("dzynam", dzynam);
			hm.put("reg", reg);
			hm.put("gesnam", gesnam);
			hm.put("gescod", gescod);
			hm.put("ex34", ex34);
			hm.put("priceterms", priceterms);
			hm.put("shipport", shipport);
			hm.put("appcustoms", appcustoms);
			hm.put("appcustomsEnd", appcustomsEnd);
			hm.put("forwarder", forwarder);
			hm.put("loosedate", loosedate);
			hm.put("loosedateEnd", loosedateEnd);
			hm.put("splnam", splnam);
			hm.put("ordnum", ordnum);
			hm.put("clsnam", clsnam);
			hm.put("ex40", ex40);
			hm.put("ex45", ex45);
			hm.put("ex41", ex41);
			hm.put("ex39", ex39);
			hm.put("bdate", bdate);
			hm.put("edate", edate);
			hm.put("pageIndex", Integer.parseInt(pageIndex));
			hm.put("pageCount", Integer.parseInt(pageCount));
  			// The bean returns a raw Map, which is wrapped in a JSONObject so org.json serialises
  			// its entries into the reply.
  			Map ma = shipmentBean.getShipmentAccount(hm);
  			JSONObject jhs = new JSONObject(ma);
  	   		out.print(jhs.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				response.getWriter().print("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
			} catch (IOException e1) {
			}
		}
    }
}
