/*
 * Serves sales contract requests over HTTP in three flows. A paged query returns contract header
 * rows as JSON, each optionally carrying its detail rows under "cons". A bulk create checks an app
 * id and password, resolves names to codes, fills defaults, inserts headers and details through
 * OrdersBean and then recalculates header amounts. An order-state update applies posted header and
 * line fields in one batch, and only if that batch succeeds does it look up each contract's
 * salesman and rebuild code list '1021' entries keyed by SAP order number. The session beans in
 * the fields are created once per instance and shared by every call.
 */
package weldavel.CRM;

import com.alibaba.fastjson.JSON;

import common.db.DBManipulation1;
import common.utils.Utils;

import enterbean.EntSys;

import enterepknl.ModSesBean;
import enterepknl.UsrPrmSesEJBBean;

import foreignbean.Cursys;

import gesman.GesManSesBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salecontract.SaleConSesBean;

import trade.baseinfo.CompInfoBean;

public class OrdersAction {
	/**
	 * Shared service beans, built once with the action and reused across all requests handled by
	 * this instance.
	 */
	private SaleConSesBean saleConSes=new SaleConSesBean();
	private GesManSesBean gesManSes=new GesManSesBean();
	private UsrPrmSesEJBBean usrPrmSes=new UsrPrmSesEJBBean();
	private OrdersBean ordersBean=new OrdersBean();
	private ModSesBean modSesBean = new ModSesBean();

	/**
	 * 查询合同信息
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void getContractList(HttpServletRequest request,HttpServletResponse response)throws ServletException{
		// Kept outside the try so the catch and finally blocks can write the error body and close
		// the writer.
		PrintWriter out = null;
		try {
			HashMap<String,String> heardMaps=new HashMap<>();
			HashMap<String,String> detailMaps=new HashMap<>();
			// Column property lists for the header ("T0105_Set") and detail ("T0105_edit")
			// modules, limited to columns whose c_openflg is 'Y' or '1'; they are passed unchanged
			// to every selectHeard and selectDetail call.
			ArrayList arraylist = new ArrayList();
			ArrayList arrayDetailList = new ArrayList();
			ArrayList<Map<String,Object>> heardList = new ArrayList<>();
			ArrayList<Map<String,Object>> heardDefultList = new ArrayList<>();
			ArrayList<Map<String,Object>> detailList = new ArrayList<>();
			ArrayList<Map<String,Object>> allList = new ArrayList<>();
			response.setContentType("text/html; charset=UTF-8");
			out = response.getWriter();
			request.setCharacterEncoding("UTF-8");
			String queryMode = request.getParameter("queryMode");
			String stat=Utils.nullToDefault(request.getParameter("stat"), "");
			String queryCriteria=Utils.nullToDefault(request.getParameter("queryCriteria"), "c_subdate");
			// Only "H" returns headers alone; any other mode, including the default "D", builds
			// headers with nested details.
			queryMode = Utils.nullToDefault(queryMode, "D");
			// pageCount defaults to 20, and an empty, missing or "0" pageIndex becomes 1; a
			// non-numeric value throws NumberFormatException, which the outer catch turns into the
			// code 500 reply.
			int pageCount=(request.getParameter("pageCount")==null||request.getParameter("pageCount").equals(""))?20:Integer.parseInt(request.getParameter("pageCount"));
			int pageIndex=(request.getParameter("pageIndex")==null||request.getParameter("pageIndex").equals("")||request.getParameter("pageIndex").equals("0"))?1:Integer.parseInt(request.getParameter("pageIndex"));
			HttpSession session=request.getSession(true);
			// The tenant comes from the session's CST_ID attribute, normalised by
			// Utils.getTenantID before the column lookups.
			String tenantID=(String)session.getAttribute("CST_ID");
			tenantID=Utils.getTenantID(tenantID);
			arraylist = modSesBean.getColPrpViaModNum(tenantID, "T0105_Set", "c_ord", "total", " and (isnull(c_openflg,'') = 'Y' or isnull(c_openflg,'') = '1')", "");
			arrayDetailList = modSesBean.getColPrpViaModNum(tenantID, "T0105_edit", "c_ord", "total", " and (isnull(c_openflg,'') = 'Y' or isnull(c_openflg,'') = '1')", "");
			/**主表过滤条件 s*/
			JSONObject heardJson=null;
			// The filter JSON is validated by org.json and then re-parsed by fastjson into a plain
			// map; invalid JSON throws and ends in the error reply, and a blank parameter leaves
			// the map null so no header filter is applied.
			if(StringUtils.isNotBlank(request.getParameter("queryHeardJson"))){
				heardJson=new JSONObject(request.getParameter("queryHeardJson"));
			}
			if(heardJson==null){
				heardMaps=null;
			}else{
				heardMaps=(HashMap<String, String>) JSON.parseObject(heardJson.toString(), HashMap.class);
			}
			/**主表过滤条件 e*/
			String resultHeard = request.getParameter("resultHeard");
			// heardList stays empty unless resultHeard is sent, so later branches that read it
			// only run when resultHeard is non-blank.
			if(resultHeard!=null){
				StringBuffer resultHeard1= new StringBuffer(resultHeard);
				// Requested header columns are passed with the flag true; the default query below
				// passes false with the fixed default columns.
				heardList=ordersBean.selectHeard(arraylist,heardMaps,queryCriteria,resultHeard1,true,pageCount,pageIndex,stat);
			}
			/**子表过滤条件 s*/
			JSONObject detailJson=null;
			if(StringUtils.isNotBlank(request.getParameter("queryDetailJson"))){
				detailJson=new JSONObject(request.getParameter("queryDetailJson"));
			}
			if(detailJson==null){
				detailMaps=null;
			}else{
				detailMaps=(HashMap<String, String>) JSON.parseObject(detailJson.toString(), HashMap.class);
			}
			
			//默认合同主表的展示字段
			StringBuffer defultColnums=new StringBuffer("c_contractnum,c_gesnam,c_subdate");
			//默认合同子表的展示字段
			StringBuffer defultDetailColnums=new StringBuffer("detail.c_splgoonum,detail.c_gooname,detail.c_qty,detail.c_otherprice,detail.c_amt");
			// The default header query always runs, because the branches below fall back to it
			// whenever resultHeard is blank.
			heardDefultList=ordersBean.selectHeard(arraylist,heardMaps,queryCriteria,defultColnums,false,pageCount,pageIndex,stat);
			//如果只是查询主表 则只返回主表的信息
			if("H".equals(queryMode)){
				//默认
				if(StringUtils.isBlank(resultHeard)){
					out.print(JSON.toJSONString(heardDefultList));
				}else{
					//过滤条件
					out.print(JSON.toJSONString(heardList));
				}
			}else{
				/**要展示字段 e*/
				String resultDetail = request.getParameter("resultDetail");
				/**判断是否需要查询主表过滤字段 s*/
				String hetonghao1=null;
				// Four cases pick the header list and the detail columns: for example, resultHeard
				// blank and resultDetail "detail.c_qty" uses the default headers with the
				// requested detail columns.
				if(StringUtils.isBlank(resultDetail)&&StringUtils.isBlank(resultHeard)){//如果都无条件的话，就只需要主表的合同号去进行明细的获取
					for(int i=0;i<heardDefultList.size();i++){
						if(heardDefultList.get(i).containsKey("c_contractnum")){
							// If a row has no c_contractnum, the number from the previous row is
							// reused; for the first row it stays null.
							hetonghao1=(String) heardDefultList.get(i).get("c_contractnum");
						}
						// One detail query per header row, using the same pageCount and pageIndex
						// as the header page.
						detailList=ordersBean.selectDetail(arrayDetailList,detailMaps,hetonghao1,pageCount,pageIndex,defultDetailColnums,false);
						// The detail list is attached to the header map itself under "cons", so
						// the header row and the returned element are the same object.
						heardDefultList.get(i).put("cons",detailList );
						allList.add(heardDefultList.get(i));
					}
				}else{
					//只有主表有展示字段时，根据主表查询到的合同号按默认字段查询明细
					if(StringUtils.isBlank(resultDetail)&&StringUtils.isNotBlank(resultHeard)){
						for(int i=0;i<heardList.size();i++){
							if(heardList.get(i).containsKey("c_contractnum")){
								hetonghao1=(String) heardList.get(i).get("c_contractnum");
							}
							detailList=ordersBean.selectDetail(arrayDetailList,detailMaps,hetonghao1,pageCount,pageIndex,defultDetailColnums,false);
							heardList.get(i).put("cons",detailList );
							allList.add(heardList.get(i));
						}
					}else{
						//只有明细有展示字段时，根据默认主表的合同号查询明细
						if(StringUtils.isNotBlank(resultDetail)&&StringUtils.isBlank(resultHeard)){
							for(int i=0;i<heardDefultList.size();i++){
								if(heardDefultList.get(i).containsKey("c_contractnum")){
									hetonghao1=(String) heardDefultList.get(i).get("c_contractnum");
								}
								StringBuffer colnums = new StringBuffer(resultDetail);
								detailList=ordersBean.selectDetail(arrayDetailList,detailMaps,hetonghao1,pageCount,pageIndex,colnums,true);
								heardDefultList.get(i).put("cons",detailList );
								allList.add(heardDefultList.get(i));
							}
						}else{
							//都有展示字段时，根据主表查询到的合同号查询明细
							for(int i=0;i<heardList.size();i++){
								if(heardList.get(i).containsKey("c_contractnum")){
									hetonghao1=(String) heardList.get(i).get("c_contractnum");
								}
								StringBuffer colnums = new StringBuffer(resultDetail);
								detailList=ordersBean.selectDetail(arrayDetailList,detailMaps,hetonghao1,pageCount,pageIndex,colnums,true);
								heardList.get(i).put("cons",detailList );
								allList.add(heardList.get(i));
							}
						}
					}
				}
				// Nested results are printed only in the non-"H" modes; the "H" branch above has
				// already written its own output.
				out.print(JSON.toJSONString(allList));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing has been printed before an exception, so this error object is the whole
			// response body.
			if (out != null)
				out.print("{\"code\":500,\"errmsg\":\"查询失败\"}");
		}finally{
			try {
				// If getWriter failed, out is null and the resulting NullPointerException is
				// caught and logged here.
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * @description 新增合同
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void addNewContracts(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Collects one JSON error object per failure, each followed by "<br/>"; it stays empty
		// when everything succeeds.
		StringBuffer strJson = new StringBuffer();
		boolean addSuccess = true;
		String returnCode = "";
		
		// Starts as "Y" and keeps its value across loop iterations; the detail gate at the end of
		// the loop reads it.
		String strExistContractnum = "Y";
		String contractnum = "";
		HashMap<String, Object> hm = null;
		HashSet<String> contractnumHs = null;
		try {
			response.setContentType("text/html; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			String appid = request.getParameter("appid");
			if(appid == null){
				appid = "";
			}
			String apppwd = request.getParameter("apppwd");
			if(apppwd == null){
				apppwd = "";
			}
			// Null credentials were turned into empty strings above, so the comparison with the
			// EntSys values never throws; a mismatch skips all processing and returns error 101.
			if(appid.equals(EntSys.getAppid()) && apppwd.equals(EntSys.getApppwd())){
				/*{
					"contracts":[
						{
							"contract":{
								"contractnum":"XXX",
								"gesnum":"XXX",
								...
							},
							"details":[
								{
									"goonum":"XXX",
									"gesgoonum":"XXX",
									...
								},
								...
							]
						},
						...
					]
				}*/
				JSONObject contracts = new JSONObject(request.getParameter("contracts"));
				JSONArray contractsArray = contracts.getJSONArray("contracts");
				// Header keys copied from each "contract" object when present; the array is also
				// handed to addOneSaleContracth inside the map under "colnums".
				String[] colnums = new String[]{"contractnum", "gesnum", "gesnam", "stfnum", "stfnam", "subdate", "subadd", 
						"subnam", "shipport", "destport", "shipdate", "paymode", "priceterms", "cursys", "overrate", 
						"mark", "commisionrate", "discrate", "packterms", "checkterms", "inseterms", "tranterms", 
						"payterms", "claimterms", "amt", "status", "remark", "ex1", "ex2", "ex3", "ex4", "ex5", 
						"ex6", "ordernum", "recamt", "retamt", "redamt", "compnum", "compnam", "ex9", "ex10", "ex11", 
						"ex12", "prepayrate", "frecompnum", "frecompname", "shipfee", "insurefee", "otherfee", 
						"quotnum", "sidemark", "exrate", "rmbamt", "qualityterms", "consiterms", "exprterms", 
						"customterms1", "customterms2", "customterms3", "customterms4", "customterms5", "gooname", 
						"followman","followmannam", "clsnum", "goodssupply", "createdate", "dzynum", "customfees1", "customfees2", "customfees3", 
						"customfees4", "customfees5", 
						"brand", "ex31", "ex32", "ex33", "ex34", "ex35", "ex36", "ex37", "ex38", "ex39", "ex40", 
						"ex41", "ex42", "ex43", "ex44", "ex45", "ex46", "ex47", "ex48", "ex49", "ex50", 
						"conman", "offtel", "movtel", "email"};
				String[] colnums2 = new String[]{"contractnum", "goonum", "gesgoonum", "ciqgoonum", "gooname", 
						"gooengname", "standard", "unit", "packsize", "packunit", "pcs", "qty", "amt", "packing", 
						"quality", "mark", "remark", "ex1", "ex2", "ex3", "ex4", "ex5","ex6" , 
						"otherunit", "otherqty", "otherprice", "ex7", "ex8", "ex9", "ex10", "ex11", "ex12", 
						"ex13", "ex14", "ex15", "ex16", "ex17", "ex18", "ex19", "sizeunit", "middleprice", 
						"ex20", "ex21", "ex22", "ex23", "ex24", "ex25", "ex26", "ex27", "ex28", "ex29", 
						"ex30", "packmode", "ex31", "ex32", "ex33", "ex34", "ex35", "ex36", "ex37", "ex38", 
						"ex39", "ex40", "costprice", "costamt", "estandard", "epackmode", "perGW", "perNW", 
						"goodes", "packqty", "egoodes", "packzqty", "vataxrate", "untreadtaxrate", "untreadtaxamt", 
						"songooflg","splnum", "splnam", "ex41", "ex42", "ex43", "ex44", "ex45", "ex46", "ex47", 
						"ex48", "ex49", "ex50", "ex51", "ex52", "ex53", "ex54", "ex55", "ex56", "ex57", 
						"ex58", "ex59", "ex60", "clsnum", "clsnam", "shipdate", "20qty", "40qty", "40hqty", 
						"weightunit", "packzsize", "zunits", "goosize", "gooweight", "45hqty", "picmark", "markc", 
						"picmarkc", "costeprice", "costeamt", "costcursys", "costexrate", "splgoonum", "barcod"};
				//头表的金额类字段
				String []colnums3 = new String[]{"overrate","commisionrate","discrate","amt","recamt","retamt","redamt","ex10","ex11","prepayrate","shipfee","insurefee","otherfee","exrate","rmbamt","customfees1","customfees2","customfees3","customfees4","customfees5"};
				//明细的金额类字段
				   String []colnums4 = new String[]{"price","packsize","pcs","qty","sendqty","amt","ex2","ex3",
						"ex4","ex5","onqty","instockqty","otherqty","otherprice","ex10","ex11","ex12","ex18","middleprice","ex20","ex21",
						"ex22","ex26","ex27","costprice","costamt","perGW","perNW","packqty","vataxrate","untreadtaxrate","untreadtaxamt", "20qty","40qty", "60qty","packzqty","45hqty",
						"costeprice", "costeamt", "costexrate"};
				for (int i = 0; i < contractsArray.length(); i++) {
					// A fresh header map and contract-number set are created per element, but
					// contractnum is not reset, so an element that has only details falls back to
					// the last contract number seen.
					hm = new HashMap<String, Object>();
					contractnumHs = new HashSet<String>();
					if(contractsArray.getJSONObject(i).has("contract")){
						JSONObject contract = contractsArray.getJSONObject(i).getJSONObject("contract");
						if(!contract.has("contractnum") || "".equals(Utils.nullToSpace(contract.getString("contractnum")))){
							addSuccess = false;
							strJson.append("{\"errcode\":2002,\"errmsg\":\"合同号不能为空\"}<br/>");
						} else {
							contractnum = Utils.nullToSpace(contract.getString("contractnum"));
							contractnumHs.add(contractnum);
							// Only a trimmed result of "N" counts as a new contract; any other
							// value reports error 2001 and skips the insert.
							strExistContractnum = saleConSes.isExistContractnum(contractnum);
							if (!"N".equals(strExistContractnum.trim())) {
								addSuccess = false;
								strJson.append("{\"errcode\":2001,\"errmsg\":\"合同号"+contractnum+"已存在\"}<br/>");
							} else {
								// Only keys present in the input are copied, each normalised
								// through Utils.nullToSpace, so absent keys stay absent from the
								// map.
								for (int n = 0; n < colnums.length; n++) {
									if (contract.has(colnums[n])) {
										hm.put(colnums[n], Utils.nullToSpace(contract.getString(colnums[n])));
									}
								}

								// A blank customer number is resolved from the customer name; a
								// non-empty gesnum from the input is kept as is.
								if ((hm.get("gesnum") == null || "".equals(hm.get("gesnum"))) && hm.get("gesnam") != null && !"".equals(hm.get("gesnam"))) {
									String gesnum = gesManSes.getGesnumByGesnam("", (String) hm.get("gesnam"));
									hm.put("gesnum", gesnum);
								}
								if (hm.get("dzynum") != null) {
									// dzynum arrives as a staff name and is replaced by the
									// c_stf_id of that user.
									HashMap<?, ?> usr = usrPrmSes.getUsrinfBystfnam("", (String) hm.get("dzynum"));
									hm.put("dzynum", usr.get("c_stf_id"));
								}
								// A blank stfnum is rebuilt from the subnam lookup by joining
								// every c_id with ";": ids ["A","B"] give "A;B", and an empty list
								// leaves stfnum unset.
								if ((hm.get("stfnum") == null || "".equals(hm.get("stfnum"))) && hm.get("subnam") != null && !"".equals(hm.get("subnam"))) {
									HashMap<?, ?> usr = usrPrmSes.getUsrinfBystfnam("", (String) hm.get("subnam"));
									ArrayList<String> arr = (ArrayList<String>) usr.get("c_id");
									StringBuffer stfnum = new StringBuffer();//多个业务员可以用;分开。
									if (arr.size() > 0) {
										for (int j = 0; j < arr.size(); j++) {
											stfnum.append(arr.get(j));
											stfnum.append(";");
										}
										hm.put("stfnum", stfnum.deleteCharAt(stfnum.length() - 1));
									}
								}
								// Several follow-up names can be given separated by ";": "X;Y"
								// becomes "idX;idY", using one user lookup per name.
								if ((hm.get("followman") == null || "".equals(hm.get("followman"))) && hm.get("followmannam") != null && !"".equals(hm.get("followmannam"))) {
									StringBuffer followman = new StringBuffer();
									String followmannam = (String) hm.get("followmannam");
									String[] followmans = followmannam.split(";");
									for (int j = 0; j < followmans.length; j++) {
										HashMap<?, ?> usr = usrPrmSes.getUsrinfBystfnam("", followmans[j]);
										followman.append(usr.get("c_stf_id"));
										followman.append(";");
									}
									hm.put("followman", 
											followman.deleteCharAt(followman.length() - 1));
								}

								// Each company row holds the number at index 0 and the name at
								// index 1; the whole list is scanned, so the last row with a
								// matching name wins.
								if ((hm.get("compnum") == null || "".equals(hm.get("compnum"))) && hm.get("compnam") != null && !"".equals(hm.get("compnam"))) {
									CompInfoBean compInfoBean = new CompInfoBean();
									ArrayList arr = compInfoBean.getAllCompNum();
									for (int j = 0; j < arr.size(); j++) {
										ArrayList al = (ArrayList) arr.get(j);
										if (hm.get("compnam").equals(al.get(1))) {
											hm.put("compnum", al.get(0));
										}
									}
								}
								// compnam is always blanked before insert, whether or not a number
								// was found for it.
								hm.put("compnam", "");
								// The current date as yyyy-MM-dd is used only when the key is
								// absent; an empty string sent by the caller is kept.
								if (hm.get("createdate") == null) {
									Date dt = new Date();
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									hm.put("createdate", sdf.format(dt));
								}
								// Empty or missing ship and sign dates are stored as "1900-01-01".
								if (hm.get("shipdate") == null || "".equals(hm.get("shipdate"))) {
									hm.put("shipdate", "1900-01-01");
								}
								if (hm.get("subdate") == null || "".equals(hm.get("subdate"))) {
									hm.put("subdate", "1900-01-01");
								}
								// A missing exchange rate comes from element 4 of the first
								// currency row; with no currency or no matching row it is 1.
								if (hm.get("exrate") == null || "".equals(hm.get("exrate"))) {
									if (hm.get("cursys") != null && !"".equals(hm.get("cursys"))) {
										Cursys cursys = new Cursys();
										Vector v = cursys.getOneCursys((String) hm.get("cursys"));
										if (v.size() > 0) {
											ArrayList al = (ArrayList) v.get(0);
											hm.put("exrate", al.get(4));
										} else {
											hm.put("exrate", 1);
										}
									} else {
										hm.put("exrate", 1);
									}
								}
								hm.put("colnums", colnums);
								hm.put("colnums3", colnums3);
								// "1" means inserted, "1001" a date format error and "1002" a
								// number error; any other code leaves addSuccess unchanged and
								// adds no message.
								returnCode = ordersBean.addOneSaleContracth(hm);
								if ("1".equals(returnCode)) {
									addSuccess = true;
								} else if ("1001".equals(returnCode)) {
									addSuccess = false;
									strJson.append("{\"errcode\":1001,\"errmsg\":\"合同号" + contractnum + "时间格式错误\"}<br/>");
								} else if ("1002".equals(returnCode)) {
									addSuccess = false;
									strJson.append("{\"errcode\":1002,\"errmsg\":\"合同号" + contractnum + "数字类型错误\"}<br/>");
								}

							}
						}
					}
					// Details are inserted only while addSuccess holds and either this element's
					// header was new or it had no header; addSuccess carries over from earlier
					// elements when this one has no header.
					if(contractsArray.getJSONObject(i).has("details") && addSuccess && ("N".equals(strExistContractnum.trim()) || !contractsArray.getJSONObject(i).has("contract"))){
						JSONArray detailsArray = contractsArray.getJSONObject(i).getJSONArray("details");
						for (int j = 0; j < detailsArray.length(); j++) {
							JSONObject detail = detailsArray.getJSONObject(j);
							// Each detail needs goonum, plus either its own contractnum or a
							// fallback contract number from earlier in the request.
							if(!detail.has("goonum") || "".equals(detail.getString("goonum"))){
								addSuccess = false;
								strJson.append("{\"errcode\":2002,\"errmsg\":\"合同明细单号或产品代码不能为空\"}<br/>");
							} else if((!detail.has("contractnum") || "".equals(detail.getString("contractnum"))) && (contractnum == null || "".equals(contractnum))){
								addSuccess = false;
								strJson.append("{\"errcode\":2002,\"errmsg\":\"合同明细单号或产品代码不能为空\"}<br/>");
							}else {
								Date date = new Date();
								HashMap<String, Object> hm2 = new HashMap<String, Object>();
								for (int m = 0; m < colnums2.length; m++) {
									if (detail.has(colnums2[m])) {
										hm2.put(colnums2[m], Utils.nullToSpace(detail.getString(colnums2[m])));
									}
								}
								// && binds tighter than ||: the fallback number is used when the
								// detail's contractnum is empty, or when it is absent and the
								// fallback is non-empty.
								if (detail.has("contractnum") && "".equals(detail.getString("contractnum"))
										|| !detail.has("contractnum") && contractnum != null && !"".equals(contractnum)) {
									hm2.put("contractnum", contractnum);
								}
								// The detail's contract number becomes the new fallback for later
								// details and elements, and is added to the set for the amount
								// update.
								contractnum = (String)hm2.get("contractnum");
								contractnumHs.add(contractnum);
								// seqno is the current millisecond time plus the index, so details
								// in one pass differ (time 1000 gives 1000, 1001, ...); orderid is
								// the 1-based position.
								String seqno = Long.toString((date.getTime() + j));
								hm2.put("orderid", j + 1);
								hm2.put("seqno", seqno);
								hm2.put("colnums2", colnums2);
								hm2.put("colnums4", colnums4);
								
								returnCode = ordersBean.addOneSaleContractd(hm2);
								if ("1".equals(returnCode)) {
									addSuccess = true;
								} else if ("1001".equals(returnCode)) {
									addSuccess = false;
									strJson.append("{\"errcode\":1001,\"errmsg\":\"合同明细单号" + hm2.get("contractnum") + "时间格式错误\"}<br/>");
								} else if ("1002".equals(returnCode)) {
									addSuccess = false;
									strJson.append("{\"errcode\":1002,\"errmsg\":\"合同明细单号" + hm2.get("contractnum") + "数字类型错误\"}<br/>");
								}

							}
						}
						// After all details of the element, header amounts are recalculated once
						// per distinct contract number touched; the set removes duplicates.
						for (String contractnum2 : contractnumHs) {
							ordersBean.updateContracthAmt(contractnum2);
						}
					}
				}
				// An empty message buffer means every contract and detail was accepted.
				if(strJson.length() == 0){
					strJson.append("\"新增成功\"<br/>");
				}
			} else {
				strJson.append("{\"errcode\":101,\"errmsg\":\"账号不存在或密码错误\"}<br/>");
			}
			out.print(strJson);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The partial messages collected so far are sent before the -1 error, so the
				// caller can see which items failed before the exception.
				response.getWriter().print(strJson + "{\"errcode\":-1,\"errmsg\":\"出现异常\"}<br/>");
			} catch (IOException e1) {
			}
		}
	}
	/**
	 * @description 获取单个合同信息
	 * @param request
	 * @param response
	 */
	public void getContract(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		String result = "";
		try {
			out = response.getWriter();
			// Expects a "json" parameter holding c_contractnum; the string returned by getcontract
			// is written as the response body unchanged.
			JSONObject json = new JSONObject(request.getParameter("json"));
			result = ordersBean.getcontract(json.getString("c_contractnum"));
			out.print(result);
		} catch (JSONException e) {
			e.printStackTrace();
			out.print("{\"code\":500,\"errmsg\":\"json解析失败\"}");
		}catch (Exception e) {
			e.printStackTrace();
			// The exception message is escaped with Utils.replaceStrForJSON before it is placed
			// inside the JSON string.
			out.print("{\"code\":500,\"errmsg\":\"查询失败" + Utils.replaceStrForJSON(e.getMessage()) + "\"}");
		}finally {
			out.close();
		}
	}
	/**
	 * Reads a JSON body whose "data" array holds one object per contract, builds every update
	 * statement first and runs them together, so a missing field stops the request before anything
	 * is written.
	 */
	public void updOrderState(HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		ArrayList<String> arr;
		DBManipulation1 dbManipulation = null;
		String sql = "";
		JSONObject json;
		JSONArray jsonArray;
		String contractnum;
		JSONObject currentJson;
		String goodssupply = null;
		boolean b = false;
		JSONArray detailJsonArray;
		JSONObject currentDetailJson;
		String lineNum;
		String shippingRemark;
		String[] contractnumArr;
		String[] sapOrderNumber;
		String[] proposerArr;
		try {
			dbManipulation = new DBManipulation1("usr", "DBA");
			// The whole body is read line by line and joined without separators before parsing.
			BufferedReader bufferReader = new BufferedReader(request.getReader());
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = bufferReader.readLine()) != null) {
				sb.append(line);
			}
			json = new JSONObject(sb.toString());
			jsonArray = json.getJSONArray("data");
			arr = new ArrayList<>();
			contractnumArr = new String[jsonArray.length()];
			sapOrderNumber = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				currentJson = jsonArray.getJSONObject(i);
				// c_ex31, c_contractnum and c_ex37 to c_ex39 are required; getString throws
				// JSONException when one is missing, which leads to the "json解析错误" reply.
				goodssupply = currentJson.getString("c_ex31");
				contractnum = currentJson.getString("c_contractnum");
				contractnumArr[i] = contractnum;  // 保存合同号给报审录表的流程填充负责人
				sapOrderNumber[i] = goodssupply; // 保存SAP订单号给报审录表的流程填充流程名称
				// Every value passes through Utils.pasteStr before it is placed in quotes; the
				// same c_ex31 value is written to both c_goodssupply and c_ordernum.
				sql = "update tbt_salecontracth set c_goodssupply = '" + Utils.pasteStr(goodssupply) + "', "
						+ "c_ex37 = '" + Utils.pasteStr(currentJson.getString("c_ex37")) + "', "
						+ "c_ex38 = '" + Utils.pasteStr(currentJson.getString("c_ex38")) + "', "
						+ "c_ex39 = '" + Utils.pasteStr(currentJson.getString("c_ex39")) + "', "
						+ "c_ordernum = '" + Utils.pasteStr(goodssupply) + "' "
						+ "where c_contractnum = '" + Utils.pasteStr(contractnum) + "'";
				arr.add(sql);
				
				// c_ex40 is optional; each entry's posnr selects the detail row by c_ex73, and its
				// beizhu is written to c_ex79.
				if(currentJson.has("c_ex40")) {
					detailJsonArray = currentJson.getJSONArray("c_ex40");
					for (int j = 0; j < detailJsonArray.length(); j++) {
						currentDetailJson =  detailJsonArray.getJSONObject(j);
						lineNum = currentDetailJson.getString("posnr");
						shippingRemark = currentDetailJson.getString("beizhu");
						sql = "update tbt_salecontractd set c_ex79 = '" + Utils.pasteStr(shippingRemark) + "' "
								+ "where c_contractnum = '" + Utils.pasteStr(contractnum) + "' "
						        + "and c_ex73 = '" + Utils.pasteStr(lineNum) + "'";
						arr.add(sql);
					}
				}
			}
			// All header and line statements go to one execUpdate call, and the follow-up steps
			// run only when it returns true.
			b = dbManipulation.execUpdate(arr);
			if (b) {
				// getStfnum returns proposer numbers in the same order as contractnumArr, so index
				// i pairs each SAP order number with its contract's salesman; failures in these
				// two steps are only logged, and "success" is still printed.
				proposerArr = getStfnum(contractnumArr);
				updateCdsdtlForSapNum(sapOrderNumber, proposerArr);
				out.print("success");
			} else {
				out.print("error-数据插入失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			out.print("error-json解析错误");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("error-内部错误");
		} finally {
			try {
				out.close();
				// Closes the writer and then the connection; exceptions here are ignored,
				// including the case where the connection was never opened.
				dbManipulation.disConnect();
			} catch (Exception e) {
			}
		}
	}
	// 按合同号查询业务员编号
	public String[] getStfnum(String[] contractnumArr) {
		DBManipulation1 dbManipulation = null;
		// The result keeps the input's length and order; entries not reached because of an
		// exception stay null.
		String[] proposerArr = new String[contractnumArr.length];
		try {
			dbManipulation = new DBManipulation1("usr", "DBA");
			String sql = "";
			ArrayList<ArrayList<String>> currentContractnum;
			for (int i = 0; i < contractnumArr.length; i++) {
				sql = "select c_stfnum from tbt_salecontracth "
					+ "where c_contractnum = '" + Utils.pasteStr(contractnumArr[i]) + "'";
				// The first column of the first row is taken; a contract with no row makes get(0)
				// throw, which stops the loop and leaves the remaining entries null.
				currentContractnum = dbManipulation.execSQL(sql, 1);
				proposerArr[i] = currentContractnum.get(0).get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {
			}
		}
		return proposerArr;

	}
	// 用SAP订单号重建代码表1021中的条目
	public void updateCdsdtlForSapNum(String[] sapOrderNumber, String[] proposerArr){
		DBManipulation1 dbManipulation = null;
		try {
			// Opens its own connection to the "enter" database, separate from the one used for the
			// contract updates.
			dbManipulation = new DBManipulation1("enter", "DBA");
			String sql = "";
			ArrayList<ArrayList<String>> currentMaxOrder;
			String maxOrder = "0";
			sql = "select max(c_order) from ts_cdsdtl "
				+ "where c_cdslst_id = '1021'";
			// The highest existing c_order in list '1021', treated as "0" when the list is empty
			// or the value is null or blank.
			currentMaxOrder = dbManipulation.execSQL(sql, 1);
			if(currentMaxOrder.size() > 0) {
				maxOrder = currentMaxOrder.get(0).get(0) == null || currentMaxOrder.get(0).get(0).equals("") ? "0" :  currentMaxOrder.get(0).get(0);
			}
			ArrayList<String> cdsdtlSqlArr = new ArrayList<>();
			StringBuffer delCdsdtlLine = new StringBuffer();
			// Builds a quoted, comma-separated IN list, for example 'A','B'; with an empty array,
			// deleteCharAt(-1) throws, which is caught and logged, and nothing is changed.
			for (int i = 0; i < sapOrderNumber.length; i++) {
				delCdsdtlLine.append("'" + Utils.pasteStr(sapOrderNumber[i]) + "'" + ",");
			}
			delCdsdtlLine.deleteCharAt(delCdsdtlLine.length() - 1);
			// Existing entries with these names are deleted first, so running again for the same
			// SAP numbers replaces them rather than adding duplicates.
			cdsdtlSqlArr .add("delete from ts_cdsdtl "
					+ "where c_cdslst_id = '1021' "
					+ "and c_nam in (" + delCdsdtlLine.toString() + ")");
			
			// New orders continue from the maximum: with a max of 7 and two numbers the orders are
			// 8 and 9, and the codes are the proposer plus "_8" and "_9".
			int currentOrder = Integer.parseInt(maxOrder);
			String addCdsdtlLine = "";
			for (int i = 0; i < sapOrderNumber.length; i++) {
				currentOrder++;
				addCdsdtlLine="insert into ts_cdsdtl "
						+ "( c_cdslst_id, c_cod, c_nam, c_order) values "
						+ "('1021', '"+ proposerArr[i] + "_" + currentOrder +"', '"+ Utils.pasteStr(sapOrderNumber[i]) + "', '"+ currentOrder +"')";
				cdsdtlSqlArr .add(addCdsdtlLine);
			}
			// The delete and every insert are sent in a single execUpdate call, after the delete
			// statement in list order.
			dbManipulation.execUpdate(cdsdtlSqlArr);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {
			}
		}
		
	}
}
