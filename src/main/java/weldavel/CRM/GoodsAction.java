/*
 * Exposes a product ("goods") API for external callers through servlet request handlers. Each
 * handler first checks the appid and apppwd parameters against EntSys and, for most of them,
 * requires the cgiopen setting to be "Y". Listing calls gather paging and filter values into a map
 * for GoodsBean. Import calls turn JSON fields into parallel column-name and value lists,
 * translate coded columns through code lists, may generate a product number, and hand the result
 * to GoodsBean.ImportGooCod. A raw-row import writes SQL inserts into temp_goods, and a delete
 * call removes products by number.
 */
package weldavel.CRM;

import codsetf.CodSetSesFBean;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import enterbean.EntSys;
import enterbean.SystemConfig;

import enterepknl.CdsSesEJBBean;
import enterepknl.ModSesBean;
import enterepknl.OptSesEJBBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAction {

	static Logger log = new Logger();

	/**
	 * Read once when the instance is created, so a change to the setting is seen only by new
	 * instances; any value other than "Y" makes the gated handlers reply with errcode 101.
	 */
	private String cgiopen = SystemConfig.getValue("cgiopen") == null ? "" : SystemConfig.getValue("cgiopen");

	/**
	 * These three fields are only set inside handlers, and insertOneGood and insertOneGoods
	 * replace modSes and cdsSesEJB on every call, so they hold no state from one request to the
	 * next.
	 */
	ModSesBean modSes = null;

	CdsSesEJBBean cdsSesEJB = null;

	CodSetSesFBean codSetSesF = null;

	/**
	 * Returns a page of products as JSON from GoodsBean.getGoodsList. Every filter reaches the map
	 * as a trimmed string, never null, so the bean sees "" for filters that were left out.
	 */
	public void getlist(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		String strJson = "";
		JSONObject json = new JSONObject();
		HashMap hm = new HashMap();
		try {
			response.setContentType("text/html; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			HttpSession session = request.getSession();
			// The tenant comes from the session attribute CST_ID, not from a request parameter,
			// after Utils.getTenantID normalizes it.
			String tenantID = (String) session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);
			String appid = request.getParameter("appid");
			appid = (appid == null) ? "" : appid;
			String apppwd = request.getParameter("apppwd");
			apppwd = (apppwd == null) ? "" : apppwd;
			// All three conditions must hold; an absent appid or apppwd was turned into "" above,
			// so it can only pass if EntSys returns "" as well.
			if ((appid.equals(EntSys.getAppid())) && (apppwd.equals(EntSys.getApppwd()))
					&& (cgiopen.equals("Y"))) {
				// Throws if the json parameter is absent or malformed, and the catch block below
				// then sends errcode -1.
				json = new JSONObject(request.getParameter("json"));
				String begintime = json.optString("begintime");
				begintime = Utils.nullToSpace(begintime);
				String endtime = json.optString("endtime");
				endtime = Utils.nullToSpace(endtime);
				// A missing or blank pagesize becomes "10" and a missing or blank pageindex
				// becomes "1", so {"begintime":"x"} asks for page 1 with 10 rows.
				String pagesize = (json.optString("pagesize") != null && !("".equals(json.optString("pagesize")))) ? json
						.optString("pagesize").trim() : "10";
				String pageindex = (json.optString("pageindex") != null && !("".equals(json
						.optString("pageindex")))) ? json.optString("pageindex").trim()
						: "1";
				String clsnum = "";
				// The has() guard is needed because getString throws on a missing key; a key that
				// is present but blank stays "".
				if (json.has("clsnum"))
				{
					clsnum = (json.getString("clsnum") != null && !("".equals(json.getString("clsnum")))) ? json.getString("clsnum")
								.trim():"";
				}
				String goonum = "";
				if (json.has("goonum"))
				{
					goonum = (json.getString("goonum") != null && !("".equals(json.getString("goonum")))) ? json.getString("goonum")
							.trim():"";
				}
				String keyword = "";
				if (json.has("keyword"))
				{
					keyword = (json.getString("keyword") != null && !("".equals(json.getString("keyword")))) ? json.getString("keyword")
							.trim():"";
				}
				
				String without = "";
				if (json.has("without"))
				{
					without = (json.getString("without") != null && !("".equals(json.getString("without")))) ? json.getString("without")
							.trim():"";
				}
				hm.put("tenantID", tenantID);
				hm.put("begintime", begintime);
				hm.put("endtime", endtime);
				hm.put("pagesize", pagesize);
				hm.put("pageindex", pageindex);
				hm.put("clsnum", clsnum);
				hm.put("goonum", goonum);
				hm.put("keyword", keyword);
				hm.put("without", without);
				GoodsBean goodsBean = new GoodsBean();
				strJson = goodsBean.getGoodsList(hm);
			} else {
				strJson = "{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}";
			}
			// The response gets exactly one body: either the bean's JSON or the errcode 101
			// message.
			out.print(strJson);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The writer was already taken above, so getWriter is called again on the same
				// response to add the errcode -1 body; a failure while writing it is ignored.
				response.getWriter().print("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Returns the product class list from GoodsBean.getClsList for the session tenant. This check
	 * does not look at cgiopen, so only appid and apppwd decide access.
	 */
	public void getClslist(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		String strJson = "";
		JSONObject json = new JSONObject();
		HashMap hm = new HashMap();
		try {
			response.setContentType("text/html; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			HttpSession session = request.getSession();
			String tenantID = (String) session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);
			String appid = request.getParameter("appid");
			appid = (appid == null) ? "" : appid;
			String apppwd = request.getParameter("apppwd");
			apppwd = (apppwd == null) ? "" : apppwd;
			if ((appid.equals(EntSys.getAppid())) && (apppwd.equals(EntSys.getApppwd())))
			{
				hm.put("tenantID", tenantID);
				GoodsBean goodsBean = new GoodsBean();
				strJson = goodsBean.getClsList(hm);
			} else {
				strJson = "{\"errcode\":101,\"errmsg\":\"账号不存在或密码错误\"}";
			}
			out.print(strJson);
		} catch (Exception e) {
			// An exception here is only logged, so the client gets an empty body instead of an
			// error JSON.
			e.printStackTrace();
		}
	}

	/**
	 * 插入一条产品
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	@SuppressWarnings("unchecked")
	public void insertOneGood(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		String strJson = "";
		String returnflag = "";
		JSONObject json = new JSONObject();
		try {
			// The writer is taken outside the inner try so that the inner finally can always print
			// strJson, and an IOException from getWriter goes to the outer catch.
			PrintWriter out = response.getWriter();
			try {
				response.setContentType("application/json; charset=UTF-8");
				request.setCharacterEncoding("UTF-8");
				HttpSession session = request.getSession();
				String tenantID = (String) session.getAttribute("CST_ID");

				tenantID = Utils.getTenantID(tenantID);
				String appid = request.getParameter("appid");
				appid = (appid == null) ? "" : appid;
				String apppwd = request.getParameter("apppwd");
				apppwd = (apppwd == null) ? "" : apppwd;
				if (!appid.equals(EntSys.getAppid()) || !apppwd.equals(EntSys.getApppwd()) || !cgiopen.equals("Y")) {
					strJson = "{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}";
					// Returning here still runs the inner finally, which prints this errcode 101
					// message and closes the writer.
					return;
				}
				json = new JSONObject(request.getParameter("json"));
				// When flag is "N" the record is always inserted; any other value, blank included,
				// lets an existing product number switch the import to an update.
				String flag = request.getParameter("flag");// 是否全量更新
															// Y-全量更新
				flag = (flag == null) ? "" : flag;
				// alist and queryList are filled in step, so alist.get(i) is the value for the
				// column named by queryList.get(i); every later change must keep that pairing.
				Iterator iterator = json.keys();
				String key = "";
				List alist = new ArrayList();
				List queryList = new ArrayList();
				Map map = new HashMap();
				this.modSes = new ModSesBean();
				cdsSesEJB = new CdsSesEJBBean();
				// Loads the column settings whose rows have no class number and an input type of
				// 'S'. Element 12 of each row is the column name matched against JSON keys, and
				// element 22 is the list id passed to cdsDtlGetLst.
				ArrayList arraylist = this.modSes.getColPrpViaModNum("DBA", "A0309_Set", "c_ord",
						"Desk", "and isnull(c_clsnum,'')=''" + "and c_inputtyp = 'S'", "");
				ArrayList<String> colnumList = new ArrayList<String>();
				ArrayList<String> cdslstidList = new ArrayList<String>();
				if ((arraylist != null) && (arraylist.size() > 0))
				{
					for (int i = 0; i < arraylist.size(); i++)
					{
						// Both lists are built from the same row, so index i in colnumList and
						// index i in cdslstidList belong together; indexOf is later used on the
						// first list to pick from the second.
						colnumList.add(((ArrayList<Object>) arraylist.get(i)).get(12) == null ? ""
								: ((ArrayList<Object>) arraylist.get(i)).get(12).toString().trim());
						cdslstidList.add(((ArrayList<Object>) arraylist.get(i)).get(22) == null ? ""
								: ((ArrayList<Object>) arraylist.get(i)).get(22).toString().trim());
					}
				}
				StringBuffer result = new StringBuffer();// 返回信息
				while (iterator.hasNext()) {
					key = (String) iterator.next();
					queryList.add(key);
					String fieldValue = json.getString(key);
					// These two columns get the current time, such as "2000-01-01 09:30:00.000" in
					// this format, when the client sends them blank; other values pass through
					// unchanged.
					if (key.equals("c_splquotedate") || key.equals("c_proofingdays")) {
						if ("".equals(fieldValue.trim())) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
							alist.add(sdf.format(new Date()));
						} else {
							alist.add(fieldValue);
						}
					} else {
						if (colnumList.contains(key)) {
							int index = colnumList.indexOf(key);
							Vector vcds = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,
									cdslstidList.get(index)));
							String value = "";
							// The code-list result is read in groups of four: element j is
							// compared with the sent value and element j+1 is stored. For example,
							// with [a, A, x, x, b, B, x, x] and value "b", the match is found at
							// j=4 and "B" is stored.
							for (int j = 0; j < vcds.size(); j += 4) {
								if (((String) vcds.get(j)).trim().equals(fieldValue)) {
									value = (String) vcds.get(j + 1);
									break;
								}
							}
							// When no entry matches, the raw value is stored anyway and a note is
							// added to result; the import still goes ahead and the note is sent
							// back after the success message.
							if ("".equals(value)) {
								alist.add(fieldValue);
								result.append(key + "字段，列值" + fieldValue + "不存在!\n");
							} else
								alist.add(value);
						} else {
							if (key.equals("c_goonum") || key.equals("c_clsnum")) {
								// Only the product number and class number are remembered, because
								// the automatic numbering below needs them.
								map.put(key, fieldValue);
							}
							alist.add(fieldValue);
						}
					}
				}
				CodSetSesFBean codSetSesF = new CodSetSesFBean(tenantID);
				OptSesEJBBean optSesEJB = new OptSesEJBBean();
				// The tenant option CODSETGOOCODAUTMAK decides automatic numbering; a null result
				// is treated as "" and so turns it off.
				String autoGoocod = optSesEJB.getOptVal(tenantID, "CODSETGOOCODAUTMAK");
				autoGoocod = autoGoocod == null ? "" : autoGoocod;

				String picname = "";
				String goocod = "";
				if (map.containsKey("c_goonum")) {
					goocod = (String) map.get("c_goonum");
				}
				// A number is generated only when none was sent (or it was blank) and the option
				// is "Y" or "C". The generated value replaces the blank at the same index, or is
				// appended to both lists, so the columns and values stay aligned.
				if (("".equals(goocod.trim()))
						&& (("Y".equals(autoGoocod)) || ("C".equals(autoGoocod)))) {
					String clsnum = "";
					if (map.containsKey("c_clsnum")) {
						clsnum = (String) map.get("c_clsnum");
					}
					String curGooCod = codSetSesF.getCurGooCod(tenantID, clsnum);
					curGooCod = curGooCod == null ? "" : curGooCod;
					goocod = curGooCod;
					if (queryList.contains("c_goonum"))
						alist.set(queryList.indexOf("c_goonum"), goocod);
					else {
						queryList.add("c_goonum");
						alist.add(goocod);
					}
				}
				// With no product number, sent or generated, nothing is imported and the reply is
				// code 500.
				if (!("".equals(goocod.trim()))) {
					// 检查是否产品编号是否相同
					String changeFlg = "N";// 是否需要修改数据 Y-需要
											// N-不需要(新增数据)
					if (!(flag.equals("N"))) {
						String exflg = codSetSesF.isExistGoonum(goocod);
						if (exflg.equals("Y")) {
							changeFlg = "Y";
						}
					}
					returnflag = "0";
					String usrnam = "";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("tenantID", tenantID);
					params.put("usrnam", usrnam);
					params.put("alist", alist);
					params.put("queryList", queryList);
					params.put("changeFlg", changeFlg);
					params.put("picname", picname);
					GoodsBean goodsBean = new GoodsBean();
					// ImportGooCod receives the column and value lists in one map; only the return
					// value "1" counts as success, and anything else gives code 500.
					returnflag = goodsBean.ImportGooCod(params);
					if ("1".equals(returnflag)) {
						strJson = "{\"code\":200,\"errmsg\":\"导入成功" + Utils.replaceStrForJSON(result.toString()) + "\"}";
					} else {
						strJson = "{\"code\":500,\"errmsg\":\"导入失败\"}";
					}
				} else {
					strJson = "{\"code\":500,\"errmsg\":\"导入失败\"}";
				}
			} catch (Exception e) {
				e.printStackTrace();
				strJson = "{\"code\":500,\"errmsg\":\"导入失败\"}";
			} finally {
				out.print(strJson);
				out.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 接收临时商品数据
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void getGoods(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		PrintWriter out = response.getWriter();
		String appid = request.getParameter("appid");
		appid = (appid == null) ? "" : appid;
		String apppwd = request.getParameter("apppwd");
		apppwd = (apppwd == null) ? "" : apppwd;
		// Unlike the other handlers, this one checks access before any try block and writes
		// directly to out.
		if (!appid.equals(EntSys.getAppid()) || !apppwd.equals(EntSys.getApppwd()) || !cgiopen.equals("Y")) {
			out.print("{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}");
			return;
		}
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr", "DBA");
			// 读取请求体内容
			BufferedReader bufferReader = new BufferedReader(request.getReader());
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = bufferReader.readLine()) != null) {
				sb.append(line);
			}
			// 将JSON字符串转换为JSONObj
			JSONObject json = new JSONObject(sb.toString());

			// 从JSONObj中获取JSONArray对象
			JSONArray jsonArray = json.getJSONArray("data");
			ArrayList<String> arr = new ArrayList<String>();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			// The timestamp is taken once, so every row from one request gets the same c_tim.
			String dateString = sdf.format(date);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject currentJson = jsonArray.getJSONObject(i);
				// c_goonum, c_goonam and c_ex62 to c_ex70 are read with getString, so a missing
				// one throws JSONException and the client gets the JSON parse error reply.
				// c_clsnum uses optString and becomes "" when absent, and c_ex71 and c_ex72 are
				// always written as empty strings.
				String sql = "insert into temp_goods (c_tim, c_goonum, c_goonam, " +
						"c_ex62, c_ex63, c_ex64, c_ex65, c_ex66, c_ex67, c_ex68, " +
						"c_ex69, c_ex70, c_ex71, c_ex72, c_clsnum) values (" +
						"'" + dateString + "', " +
						"'" + Utils.pasteStr(currentJson.getString("c_goonum")) + "'," +
						"'" + Utils.pasteStr(currentJson.getString("c_goonam")) + "'," +
						"'" + Utils.pasteStr(currentJson.getString("c_ex62")) + "', " +
						"'" + Utils.pasteStr(currentJson.getString("c_ex63")) + "', " +
						"'" + Utils.pasteStr(currentJson.getString("c_ex64")) + "', " +
						"'" + Utils.pasteStr(currentJson.getString("c_ex65")) + "', " +
						"'" + Utils.pasteStr(currentJson.getString("c_ex66")) + "', " +
						"'" + Utils.pasteStr(currentJson.getString("c_ex67")) + "', " +
						"'" + Utils.pasteStr(currentJson.getString("c_ex68")) + "', " +
						"'" + Utils.pasteStr(currentJson.getString("c_ex69")) + "', " +
						"'" + Utils.pasteStr(currentJson.getString("c_ex70")) + "', " +
						"'', " +
						"'', " +
						"'" + Utils.pasteStr(currentJson.optString("c_clsnum")) + "'" +
						")";
				arr.add(sql);
			}
			// All inserts are passed together in one execUpdate call, whose boolean alone decides
			// between "success" and the insert-failure reply; an empty data array passes an empty
			// list.
			boolean b = dbManipulation.execUpdate(arr);
			if (b) {
				out.print("success");
			} else {
				out.print("error-数据插入失败");
			}
		} catch (JSONException e) {
			// JSONObj解析异常处理代码
			e.printStackTrace();
			out.print("error-json解析错误");
		} catch (Exception e) {
			// 内部错误，SQL操作失败异常处理代码
			e.printStackTrace();
			out.print("error-内部错误");
		} finally {
			try {
				// Closing the connection and the writer shares one try, and any failure there is
				// ignored.
				dbManipulation.disConnect();
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 插入多条产品
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	@SuppressWarnings("unchecked")
	public void insertOneGoods(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		String strJson = "";
		String returnflag = "";
		JSONObject json = new JSONObject();
		try {
			PrintWriter out = response.getWriter();
			try {
				response.setContentType("application/json; charset=UTF-8");
				request.setCharacterEncoding("UTF-8");
				HttpSession session = request.getSession();
				String tenantID = (String) session.getAttribute("CST_ID");

				tenantID = Utils.getTenantID(tenantID);
				String appid = request.getParameter("appid");
				appid = (appid == null) ? "" : appid;
				String apppwd = request.getParameter("apppwd");
				apppwd = (apppwd == null) ? "" : apppwd;
				if (!appid.equals(EntSys.getAppid()) || !apppwd.equals(EntSys.getApppwd()) || !cgiopen.equals("Y")) {
					strJson = "{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}";
					return;
				}
				json = new JSONObject(request.getParameter("json"));
				String flag = request.getParameter("flag");// 是否全量更新
				// Y-全量更新
				flag = (flag == null) ? "" : flag;
				// 从JSONObj中获取JSONArray对象
				JSONArray jsonArray = json.getJSONArray("data");
				this.modSes = new ModSesBean();
				cdsSesEJB = new CdsSesEJBBean();
				ArrayList arraylist = this.modSes.getColPrpViaModNum("DBA", "A0309_Set", "c_ord",
						"Desk", "and isnull(c_clsnum,'')=''" + "and c_inputtyp = 'S'", "");
				ArrayList<String> colnumList = new ArrayList<String>();
				ArrayList<String> cdslstidList = new ArrayList<String>();
				if ((arraylist != null) && (arraylist.size() > 0))
				{
					for (int i = 0; i < arraylist.size(); i++)
					{
						colnumList.add(((ArrayList<Object>) arraylist.get(i)).get(12) == null ? ""
								: ((ArrayList<Object>) arraylist.get(i)).get(12).toString().trim());
						cdslstidList.add(((ArrayList<Object>) arraylist.get(i)).get(22) == null ? ""
								: ((ArrayList<Object>) arraylist.get(i)).get(22).toString().trim());
					}
				}
				StringBuffer result = new StringBuffer();// 返回信息
				// Set as soon as any record has no product number or does not return "1", and it
				// is never cleared, so one bad record makes the whole reply code 500 even though
				// the records before it were already imported.
				boolean failed = false;// 有记录未导入
				for (int i = 0; i < jsonArray.length(); i++) {
					// The cast requires every element of data to be a JSON object; anything else
					// throws ClassCastException and gives the code 500 reply.
					JSONObject jsonData = (JSONObject) jsonArray.get(i);
					Iterator iterator = jsonData.keys();
					String key = "";
					List alist = new ArrayList();
					List queryList = new ArrayList();
					Map map = new HashMap();
					while (iterator.hasNext()) {
						key = (String) iterator.next();
						queryList.add(key);
						String fieldValue = jsonData.getString(key);
						if (key.equals("c_splquotedate") || key.equals("c_proofingdays")) {
							if ("".equals(fieldValue.trim())) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
								alist.add(sdf.format(new Date()));
							} else {
								alist.add(fieldValue);
							}
						} else {
							if (colnumList.contains(key)) {
								int index = colnumList.indexOf(key);
								Vector vcds = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,
										cdslstidList.get(index)));
								String value = "";
								for (int j = 0; j < vcds.size(); j += 4) {
									if (((String) vcds.get(j)).trim().equals(fieldValue)) {
										value = (String) vcds.get(j + 1);
										break;
									}
								}
								if ("".equals(value)) {
									alist.add(fieldValue);
									result.append(key + "字段，列值" + fieldValue + "不存在!\n");
								} else
									alist.add(value);
							} else {
								if (key.equals("c_goonum") || key.equals("c_clsnum")) {
									map.put(key, fieldValue);
								}
								alist.add(fieldValue);
							}
						}
					}
					// The option and bean are looked up again for every record, so a change to the
					// option during the loop can affect later records.
					CodSetSesFBean codSetSesF = new CodSetSesFBean(tenantID);
					OptSesEJBBean optSesEJB = new OptSesEJBBean();
					String autoGoocod = optSesEJB.getOptVal(tenantID, "CODSETGOOCODAUTMAK");
					autoGoocod = autoGoocod == null ? "" : autoGoocod;
					String picname = "";
					String goocod = "";
					if (map.containsKey("c_goonum")) {
						goocod = (String) map.get("c_goonum");
					}
					if (("".equals(goocod.trim()))
							&& (("Y".equals(autoGoocod)) || ("C".equals(autoGoocod)))) {
						String clsnum = "";
						if (map.containsKey("c_clsnum")) {
							clsnum = (String) map.get("c_clsnum");
						}
						String curGooCod = codSetSesF.getCurGooCod(tenantID, clsnum);
						curGooCod = curGooCod == null ? "" : curGooCod;
						goocod = curGooCod;
						if (queryList.contains("c_goonum"))
							alist.set(queryList.indexOf("c_goonum"), goocod);
						else {
							queryList.add("c_goonum");
							alist.add(goocod);
						}
					}
					if (!("".equals(goocod.trim()))) {
						// 检查是否产品编号是否相同
						String changeFlg = "N";// 是否需要修改数据 Y-需要
						// N-不需要(新增数据)
						if (!(flag.equals("N"))) {
							String exflg = codSetSesF.isExistGoonum(goocod);
							if (exflg.equals("Y")) {
								changeFlg = "Y";
							}
						}
						// returnflag is declared outside the loop and keeps the last imported
						// record's value. A record with no product number skips this block, but it
						// still sets failed below.
						returnflag = "0";
						String usrnam = "";
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("tenantID", tenantID);
						params.put("usrnam", usrnam);
						params.put("alist", alist);
						params.put("queryList", queryList);
						params.put("changeFlg", changeFlg);
						params.put("picname", picname);
						GoodsBean goodsBean = new GoodsBean();
						returnflag = goodsBean.ImportGooCod(params);
					}
					if ("".equals(goocod.trim()) || !"1".equals(returnflag))
						failed = true;
				}
				// Both conditions are needed: failed covers the earlier records, and returnflag
				// stays "" when data is empty, so an empty array gets code 500.
				if ("1".equals(returnflag) && !failed) {
					strJson = "{\"code\":200,\"errmsg\":\"导入成功" + Utils.replaceStrForJSON(result.toString()) + "\"}";
				} else {
					strJson = "{\"code\":500,\"errmsg\":\"导入失败\"}";
				}
			} catch (Exception e) {
				e.printStackTrace();
				strJson = "{\"code\":500,\"errmsg\":\"导入失败\"}";
			} finally {
				out.print(strJson);
				out.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 删除产品
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void delGood(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		try {
			String appid = request.getParameter("appid");
			appid = (appid == null) ? "" : appid;
			String apppwd = request.getParameter("apppwd");
			apppwd = (apppwd == null) ? "" : apppwd;
			if ((appid.equals(EntSys.getAppid())) && (apppwd.equals(EntSys.getApppwd())) && (cgiopen.equals("Y"))) {
				PrintWriter out = response.getWriter();
				JSONObject json = new JSONObject(request.getParameter("json"));
				Iterator iterator = json.keys();
				ArrayList<String> arr = new ArrayList<String>();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();

					// If "goonums" is absent, arr stays empty and delForProducts is called with a
					// zero-length array.
					if ("goonums".equals(key)) {
						JSONArray jsonArray = json.getJSONArray(key);
						for (int i = 0; i < jsonArray.length(); i++) {
							arr.add(jsonArray.getString(i));
						}
					}
				}
				String[] str_goonum = new String[arr.size()];

				for (int i = 0; i < arr.size(); i++) {
					str_goonum[i] = arr.get(i);
				}

				// The bean and the delete both use the fixed value "DBA" instead of the session
				// tenant that the other handlers use.
				codSetSesF = new CodSetSesFBean("DBA");
				boolean flag = codSetSesF.delForProducts("DBA", str_goonum);
				if (flag) {
					out.print("删除成功");
				} else {
					out.print("删除失败");
				}

			} else {
				response.getWriter().print("{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}");
			}
		} catch (Exception e) {
			// Errors such as a missing json parameter or a non-string array entry are only logged,
			// so the client gets no body.
			e.printStackTrace();
		}

	}

	public static void main(String[] args) {
	}
}
