/*
 * Reads export shipment records, a header table tbt_shipmenth with detail rows in tbt_shipmentd,
 * and returns them as JSON text or as row maps for a ledger. getShipmentList returns every header
 * in an export-date window, each with its detail rows nested under it. getShipment wraps the
 * grouped header JSON from getShipmentContent and adds two detail arrays built by commonBean; the
 * column lists for all of these come from modSes. getShipmentAccount builds one page of a ledger
 * that joins detail lines with receipts from tbt_gathering and, through getTransFeesDetails, with
 * fee rows from tbt_transfees. All SQL is built by string concatenation, with text values passed
 * through escapeSql or an inline quote-doubling replace first.
 */
package weldavel.CRM;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;
import common.utils.Utils;

import enterepknl.ModSesBean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;

import org.json.JSONObject;

import salmng.ExceptionHandle;

/**
 * Holds two helper instances and one connection handle at instance level; every other piece of
 * state is local to a method.
 */
public class ShipmentBean {

	/**
	 * Supplies column configuration rows through getColPrpViaModNum; this class only reads element
	 * 12 of each returned row, which it uses as a SQL column name.
	 */
	ModSesBean modSes = new ModSesBean();
	/**
	 * Only getShipmentContent writes and closes this field. The other methods declare a local of
	 * the same name, which hides it.
	 */
	DBManipulation1 dbManipulation = null;
	/**
	 * Builds the JSON array text for the detail grids that getShipment returns.
	 */
	CommonBean commonBean = new CommonBean();

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles every single quote so the value stays inside one quoted SQL literal: O'Hara
		// becomes O''Hara. A null value comes back as null rather than as an empty string.
		return value == null ? null : value.replace("'", "''");
	}

	// 出货合同
	// 获取特定范围出口合同列表
	public StringBuffer getShipmentList(Map<String, Object> hm) {
		
		// Receives either the finished JSON object or the fixed error object. Nothing is appended
		// until the end of the try block, so a caller never gets both.
		StringBuffer jsonStr = new StringBuffer("");
		// The tenant ID picks the database that DBManipulation1 connects to; a missing key becomes
		// an empty string.
		String tenantID = hm.get("tenantID") == null ? "" : (String) hm.get("tenantID");
		
		// An empty bound is widened below so that the BETWEEN filter still works with only one end
		// given.
		String begintime = hm.get("begintime") == null ? "" : (String) hm.get("begintime");
		String endtime =hm.get("endtime") == null ? "" : (String) hm.get("endtime");
		String strSql = "";
		DBManipulation1 dbManipulation = null;
		String sqlcolnum = "";
		String total = "" ;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		ArrayList td_Tmp = new ArrayList();
		ArrayList td_Tmp2 = new ArrayList();
		String shipmentnum = "";
		
		try {
			dbManipulation = new DBManipulation1(tenantID);
			
			// An empty start becomes 1900-01-01 and an empty end becomes 3000-01-01. With both
			// empty, every status-matched row is returned.
			if ("".equals(begintime) || begintime == null) {
				begintime = "1900-01-01";
			}
			if ("".equals(endtime) || endtime == null) {
				endtime ="3000-01-01";
			}
			// Escaping happens after the defaults are filled in, so the literal dates pass through
			// unchanged.
			begintime = escapeSql(begintime);
			endtime = escapeSql(endtime);
			Iterator ittd = null;
			//表头字段定义
			String[] thcolnum = { "c_shipmentnum", "c_contractnum",
					"c_appcustoms", "c_shipmentdate", "c_exportdate",
					"c_shipport", "c_destport", "c_priceterms", "c_payterms",
					"c_cursys", "c_tradecountry", "c_trademode", "c_overrate",
					"c_containernum", "c_enconnum", "c_canaftvernum",
					"c_billoflad", "c_invoicenum", "c_inovicedate", "c_status",
					"c_balastatus", "c_balaamt", "c_baladate", "c_mark",
					"c_gooname", "c_remark", "c_checkupdate", "c_checkman",
					"c_insuredate", "c_insureamt", "c_insurekind",
					"c_insurecom", "c_pcs", "c_grossweight", "c_cleanweight",
					"c_bulk", "c_shipper", "c_checkdate", "c_lcnum",
					"c_bank", "c_lcdate", "c_lcrecdate", "c_lcvaliddate",
					"c_lcamt", "c_balaterm", "c_commisionrate", "c_commision",
					"c_discrate", "c_discamt", "c_tranfee", "c_otherfee",
					"c_invoiceamt", "c_ex1", "c_ex2", "c_ex3", "c_ex4", "c_ex5",
					"c_gescod", "c_gesnam", "c_shipowner", "c_loosedate",
					"c_loosenam", "c_applyamt", "c_forwarder", "c_counterqty",
					"c_countertype", "c_exchangerate", "c_transstatus",
					"c_transbamt", "c_transusdbamt", "c_stfnum", "c_stfnam",
					"c_lcamts", "c_compnum", "c_shipfee", "c_insurefee",
					"c_gatheringterm", "c_paystatus", "c_opertype",
					"c_remindstate", "c_priceterms1", "c_instocknum",
					"c_endportdate", "c_endbilldate", "c_fieldstation",
					"c_fdconman", "c_fdcontel", "c_forwarderconman",
					"c_forwardercontel", "c_carriage", "c_batchflg",
					"c_transferflg", "c_transferport", "c_shipdate",
					"c_bladingtop", "c_shipman", "c_consignee", "c_informman",
					"shipnam", "c_rmbamt", "c_filename", "c_dzynum",
					"c_docremindstate", "c_picturemark", "c_picturemarkpath",
					"c_picturesidemark", "c_picturesidemarkpath",
					"c_documentfile", "c_dingcdate", "c_dingcoperator",
					"c_boxtype", "c_sailschedule", "c_clsnum", "c_bookingdate",
					"c_yloosedate", "c_yreachdate", "c_senddocdate",
					"c_outstockstatus", "c_goodssupply", "c_producedflag",
					"c_middlemun", "c_customfees1", "c_customfees2",
					"c_customfees3", "c_customfees4", "c_customfees5",
					"c_conStfnum", "c_conStfnam", "c_ex31", "c_ex32", "c_ex33",
					"c_ex34", "c_ex35", "c_ex36", "c_ex37", "c_ex38", "c_ex39",
					"c_ex40", "c_ex41", "c_ex42", "c_ex43", "c_ex44", "c_ex45",
					"c_ex46", "c_ex47", "c_ex48", "c_ex49", "c_ex50" };
			// The names here become the JSON keys, and their positions match the columns of the
			// select list.
			String[] thcolnam = new String[thcolnum.length]; // 待处理名称集合
			// 去掉thcolnum字段开头的"c_",如f_dhlicogs 最终成为dhlicogs
			for (int i = 0; i < thcolnum.length; i++) {
				// Keeps everything after the first two characters, so c_shipmentnum becomes the
				// key shipmentnum. The same loop builds the comma-separated select list.
				thcolnam[i] = thcolnum[i].substring(2, thcolnum[i].length());
				sqlcolnum += thcolnum[i] + ",";
			}
			// Drops the trailing comma left by the loop, so "a,b," becomes "a,b".
			if (sqlcolnum.length() > 0) {
				sqlcolnum = sqlcolnum.substring(0, sqlcolnum.length() - 1);
			}
			// The count query uses the same date and status filter as the data query below, so
			// total equals the number of entries in data.
			strSql = "select count(1) from tbt_shipmenth where c_exportdate between '"
					+ begintime + "' and '" + endtime + "' and c_status in('8','3','2')";
			// execSQL returns a list of rows, each row a list holding the requested number of
			// columns. This call asks for one column: the count.
			al_Tmp = dbManipulation.execSQL(strSql, 1);
			Iterator it = al_Tmp.iterator();
			if (it.hasNext()) {
				// Reads the first cell of the first row; total stays an empty string if the count
				// query returns no rows.
				total = ((ArrayList) it.next()).get(0).toString();
			}
			strSql = "select "
					+ sqlcolnum
					+ " from tbt_shipmenth where c_exportdate between '"
					+ begintime + "' and '" + endtime + "' and c_status in('8','3','2')";
			// The column count passed here must equal thcolnum.length, or the row lists would not
			// line up with thcolnam.
			al_Tmp = dbManipulation.execSQL(strSql, thcolnum.length);
			it = al_Tmp.iterator();
			// Cleared so that the same variable can be reused to build the detail select list.
			sqlcolnum = "";
			//表体字段定义
			String[] tdcolnum = { "c_shipmentnum", "c_seqno", "c_manuno",
					"c_oriseqno", "c_goonum", "c_gesgoonum", "c_ciqgoonum",
					"c_gooname", "c_gooengname", "c_standard", "c_unit",
					"c_price", "c_packsize", "c_packunit", "c_pcs", "c_qty",
					"c_amt", "c_mark", "c_remark", "c_ex1", "c_ex2", "c_ex3",
					"c_ex4", "c_ex5", "c_ex6", "c_otherunit", "c_otherqty",
					"c_cubage", "c_netweight", "c_grossweight", "c_packno",
					"c_otherprice", "c_ex7", "c_ex8", "c_ex9", "c_ex10",
					"c_ex11", "c_ex12", "c_ex13", "c_ex14", "c_ex15",
					"c_ex16", "c_ex17", "c_ex18", "c_ex19", "c_ex20",
					"c_sizeunit", "c_sizeid", "c_color", "c_middleprice",
					"c_ex21", "c_ex22", "c_ex23", "c_ex24", "c_ex25", "c_ex26",
					"c_ex27", "c_ex28", "c_ex29", "c_packmode", "c_ex31",
					"c_ex32", "c_ex33", "c_ex34", "c_ex35", "c_ex36",
					"c_ex37", "c_ex38", "c_ex39", "c_ex40", "c_estandard",
					"c_epackmode", "c_perGW", "c_perNW", "c_goodes",
					"c_packqty", "c_egoodes", "c_ex41", "c_ex42", "c_ex43",
					"c_ex44", "c_ex45", "c_ex46", "c_ex47", "c_ex48",
					"c_ex49", "c_ex50", "c_ex51", "c_ex52", "c_ex53",
					"c_ex54", "c_ex55", "c_ex56", "c_ex57", "c_ex58",
					"c_ex59", "c_ex60", "c_splnum", "c_splnam", "c_contractnum",
					"c_songooflg", "c_wahnum", "c_invoiceqty", "c_wahqty",
					"c_clsnum", "c_clsnam", "c_shipdate", "c_outstockqty",
					"c_20qty", "c_40qty", "c_40hqty", "c_weightunit",
					"c_packzsize", "c_packzqty", "c_zunits", "c_goosize",
					"c_gooweight", "c_45hqty", "c_costprice", "c_costamt",
					"c_customsqty", "c_orderid", "c_untreadtaxrate",
					"c_untreadtaxamt", "c_aptocflg", "c_filename", "c_pic",
					"c_tray", "c_containernum", "c_enconnum", "c_splgoonum",
					"c_barcod", "c_fobprice", "c_fobamt", };
			
			// Parallel to tdcolnum: the name at index k is the JSON key for column k of each
			// detail row.
			String[] tdcolnam = new String[tdcolnum.length]; // 待处理名称集合
			/*
			 * 去掉tdcolnum字段开头的"c_",如f_dhlicogs 最终成为dhlicogs
			 */
			for (int i = 0; i < tdcolnum.length; i++) {
				// Same prefix stripping as for the header columns: c_seqno becomes seqno.
				tdcolnam[i] = tdcolnum[i].substring(2, tdcolnum[i].length());
				sqlcolnum += tdcolnum[i] + ",";
			}
			if (sqlcolnum.length() > 0) {
				sqlcolnum = sqlcolnum.substring(0, sqlcolnum.length() - 1);
			}
			
			// Collects one map per header row, in the order the query returned them.
			ArrayList thlist = new ArrayList(); // 用于保存MAP的列表
			
			// The loop counts by list size but reads rows through iterator it, so both walk the
			// same list exactly once.
			if (al_Tmp != null && al_Tmp.size() > 0) {
				for (int i = 0; i < al_Tmp.size(); i++) {
					Map th = new HashMap(); // 用于保存表头的MAP
					al_Tmp2 = (ArrayList)it.next();
					// Column 0 is c_shipmentnum because it is first in thcolnum; this value keys
					// the detail query.
					shipmentnum = al_Tmp2.get(0).toString();
					for (int j = 0; j < al_Tmp2.size(); j++) {
						// A null cell becomes an empty string and any other cell is trimmed text,
						// so every JSON value is a string.
						th.put(thcolnam[j],
								al_Tmp2.get(j) == null ? "" : al_Tmp2.get(j)
										.toString().trim());
					}
					// Runs one detail query per header row, matched on the shipment number with
					// its quotes doubled.
					strSql = "select "
							+ sqlcolnum
							+ " from tbt_shipmentd where c_shipmentnum = '"
							+ escapeSql(shipmentnum) + "'";

					// Asks for tdcolnum.length columns so that each detail row lines up with
					// tdcolnam.
					td_Tmp = dbManipulation.execSQL(strSql, tdcolnum.length);

					ittd = td_Tmp.iterator();
					
					// A header with no detail rows still gets an empty list, which serialises as
					// an empty array.
					ArrayList tdlist = new ArrayList(); // 用于保存MAP的列表

					if (td_Tmp != null && td_Tmp.size() > 0) {
						for (int j = 0; j < td_Tmp.size(); j++) { // 表体中记录的循环
							Map td = new HashMap(); // 用于保存表体的MAP
							td_Tmp2 = (ArrayList)ittd.next();
							for (int k = 0; k < td_Tmp2.size(); k++) { // 表体字段记录的循环
								td.put(tdcolnam[k], td_Tmp2.get(k) == null ? "" : td_Tmp2
										.get(k).toString().trim());
							}
							tdlist.add(td);

						}
					}
					// Each header map carries its detail rows as a nested array under shipment_td.
					th.put("shipment_td", tdlist);
					thlist.add(th);
				}
			}
			
			// Result shape: {"total": count string, "data": [header maps with shipment_td
			// arrays]}.
			Map jsonmap = new HashMap();
			jsonmap.put("total", total);
			jsonmap.put("data", thlist);

			// JSONObject serialises the nested maps and lists, so string values are escaped by the
			// library rather than by hand.
			JSONObject jhs = new JSONObject(jsonmap);
			jsonStr.append(jhs.toString());

		} catch (Exception e) {
			// Any failure, including a failed connection, yields only this object with errcode -1;
			// the SQL being run is printed for tracing.
			jsonStr.append("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
			System.out.println("ERROR-->ShipmentBean-->getShipmentList-->sql:"+strSql);
			e.printStackTrace();
		} finally {
			// The handle is released on both paths. A failure to disconnect is logged and does not
			// change the returned text.
			if (dbManipulation != null) {
				try {
					dbManipulation.disConnect();
				} catch (Exception e) {
					System.out.println("ERROR-->ShipmentBean-->getShipmentList-->关闭数据库链接失败！");
				}
			}
		}
		return jsonStr;
	}

	// 获取单个出货合同信息,根据出货合同号
	public String getShipment(String c_shipmentnum) {
		// Starts with an opening brace, so a length of 1 after the header content is appended
		// means the header query matched no row.
		StringBuffer result = new StringBuffer();
		result.append("{");
		String shipmentContent = getShipmentContent(c_shipmentnum);
		// 如果查询不到出口合同,直接返回
		result.append(shipmentContent);
		// An empty header result returns a message object with code 200 instead of the grids.
		if (result.length() <= 1) {
			return "{\"code\":200,\"errmsg\":\"不存在对应的出口合同数据！\"}";
		}
		// Loads the display columns for the detail grid from the configuration, enabled through
		// c_openflg Y or 1 and shown through c_dsplbl Y. Element 12 of each configuration row is
		// the column name.
		ArrayList arraylist = modSes.getColPrpViaModNum("DBA", "T0135_edit",
				"c_qryord", "", " and (isnull(c_openflg,'')='Y' or isnull(c_openflg,'')='1') "
						+ "and isnull(c_dsplbl,'') = 'Y' ", "");
		// Gets one trailing comma per configured column, and deleteCharAt then removes the last
		// one.
		StringBuffer colnums = new StringBuffer();
		for (int i = 0; i < arraylist.size(); i++) {
			colnums.append((((ArrayList) arraylist.get(i)).get(12) == null ? ""
					: (((ArrayList) arraylist.get(i)).get(12).toString().trim())));
			colnums.append(",");
		}
		colnums = colnums.deleteCharAt((colnums.length() - 1));
		// 获取出货合同明细信息
		String oGoodDetail = commonBean.getJsonArrData(colnums.toString(),
				"tbt_shipmentd", "c_shipmentnum = '" + escapeSql(c_shipmentnum)
						+ "' order by c_orderid");
		//把查询出来的明细字段 拼成 "oGrid":[{"字段名":"字段值",...},{"字段名":"字段值",...},{"字段名":"字段值",...}...],(此处是json)
		result.append(",\"oGrid\":" + oGoodDetail );
		////////////////////////////报关出货明细begin////////////////////////////////////////////////////
		//出货合同字段名
		StringBuffer bgColnums = new StringBuffer();
		//报关出货明细不取 c_wahqty c_shipdate c_aptocflg c_filename c_pic c_packpic 字段
		String  []jhColnumsArr = colnums.toString().split(",");
		// Copies the detail column list but skips six names, and the result is queried against
		// tbt_shipmentd_aptoc. Both grids are ordered by c_orderid.
		for(int i=0;i<jhColnumsArr.length;i++){
			if("c_wahqty".equals(jhColnumsArr[i]) || "c_shipdate".equals(jhColnumsArr[i]) 
					|| "c_aptocflg".equals(jhColnumsArr[i])|| "c_filename".equals(jhColnumsArr[i]) 
					|| "c_pic".equals(jhColnumsArr[i]) || "c_packpic".equals(jhColnumsArr[i])){
				
			}else{
				bgColnums.append(jhColnumsArr[i]);
				bgColnums.append(",");
			}
		}
		// Removes the comma left after the last kept column, as was done for colnums.
		bgColnums = bgColnums.deleteCharAt((bgColnums.length() - 1));
		// 获取报关出货明细信息
		String oGoodbgDetail = commonBean.getJsonArrData(bgColnums.toString(),
				"tbt_shipmentd_aptoc", "c_shipmentnum = '" + escapeSql(c_shipmentnum)
						+ "' order by c_orderid");
		//把查询出来的明细字段 拼成 "oGridbg":[{"字段名":"字段值",...},{"字段名":"字段值",...},{"字段名":"字段值",...}...],(此处是json)
		result.append(",\"oGridbg\":" + oGoodbgDetail );
		////////////////////////////报关出货明细end////////////////////////////////////////////////////
		result.append("}");
		// Returns a single JSON object: the header fields and groups, then oGrid for the detail
		// rows and oGridbg for the customs detail rows.
		return result.toString();
	}

	// 获取出货合同内容
	public String getShipmentContent(String c_shipmentnum) {
		// Gets bare "key":"value" pairs with no outer braces; getShipment supplies those.
		StringBuffer result = new StringBuffer();
		//出货表头字段名
		StringBuffer colnums = new StringBuffer();
		// First group: main header columns, those whose c_mainflg is empty. The order of the four
		// lookups fixes the index ranges read back from each result row below.
		ArrayList arraylist = modSes.getColPrpViaModNum("DBA", "T0135_Set",
				"c_ord", "total", " and (isnull(c_openflg,'') = 'Y' or isnull(c_openflg,'') = '1') "
						+ "and isnull(c_dsplbl,'') = 'Y' and isnull(c_mainflg,'')='' ", "");

		// Appends each column name and a comma. The comma before c_filename is never removed
		// because c_filename is appended last with no comma.
		for (int i = 0; i < arraylist.size(); i++) {
			colnums.append((((ArrayList) arraylist.get(i)).get(12) == null ? ""
					: (((ArrayList) arraylist.get(i)).get(12).toString()
							.trim())));
			colnums.append(",");
		}

		//增值服务
		ArrayList arraylist2 = modSes.getColPrpViaModNum("DBA", "T0105_fees",
				"c_ord", "total", " and (isnull(c_openflg,'') = 'Y' or isnull(c_openflg,'') = '1') and isnull(c_dsplbl,'') = 'Y' ", "");
		for (int i = 0; i < arraylist2.size(); i++) {
			colnums.append((((ArrayList) arraylist2.get(i)).get(12) == null ? "" : (((ArrayList) arraylist2.get(i)).get(12).toString().trim())));
			colnums.append(",");
		}

		//运输信息
		ArrayList arraylist3 = modSes.getColPrpViaModNum("DBA", "T0135_Set",
				"c_ord", "total", " and (isnull(c_openflg,'') = 'Y' or isnull(c_openflg,'') = '1') and isnull(c_dsplbl,'') = 'Y' and isnull(c_mainflg,'')='T' ", "");
		for (int i = 0; i < arraylist3.size(); i++) {
			colnums.append((((ArrayList) arraylist3.get(i)).get(12) == null ? ""
					: (((ArrayList) arraylist3.get(i)).get(12).toString()
							.trim())));
			colnums.append(",");
		}
		//其他信息
		ArrayList arraylist4 = modSes.getColPrpViaModNum("DBA", "T0135_Set",
				"c_ord", "total", " and (isnull(c_openflg,'') = 'Y' or isnull(c_openflg,'') = '1') and isnull(c_dsplbl,'') = 'Y' and isnull(c_mainflg,'')='O' ", "");
		for (int i = 0; i < arraylist4.size(); i++) {
			colnums.append((((ArrayList) arraylist4.get(i)).get(12) == null ? ""
					: (((ArrayList) arraylist4.get(i)).get(12).toString()
							.trim())));
			colnums.append(",");
		}

		// c_filename is always the last selected column and is written alone under documents.
		colnums.append("c_filename");
		// Splitting gives the column names by position. With group sizes 3, 2, 4 and 1 there are
		// 11 names, and c_filename is at index 10.
		String[] arrColnums = colnums.toString().split(",");

		// One query selects all groups at once from the header table, filtered on the escaped
		// shipment number.
		String strSql = "SELECT "
				+ colnums
				+ " FROM tbt_shipmenth WHERE c_shipmentnum = '"
				+ escapeSql(c_shipmentnum) + "'";
		try {
			// Opens the connection into the instance field rather than a local, so the finally
			// block closes whatever handle this call assigned.
			dbManipulation = new DBManipulation1("usr", "DBA");
			// Row cells come back in the same order as arrColnums, so cell i belongs to column
			// name i.
			ArrayList al_Tmp = dbManipulation.execSQL(strSql,
					arrColnums.length);
			Iterator it = al_Tmp.iterator();
			// Produces nothing when no row matches, and then getShipment reports that the shipment
			// does not exist.
			while (it.hasNext()) {
				ArrayList al_Tmp2 = (ArrayList) it.next();

				// colnum and value are reused for every pair written below.
				String colnum = "";
				String value = "";
				// Indices 0 to size1-1 are written as top-level pairs, each followed by a comma
				// that the next group's text relies on.
				for (int i = 0; i < arraylist.size(); i++) {
					colnum = arrColnums[i];
					value = (al_Tmp2.get(i) == null ? "" : al_Tmp2.get(i)
							.toString().trim());
					// Each value goes through Utils.replaceStrForJSON before being wrapped in
					// quotes, because the JSON is built by hand here.
					result.append("\"" + colnum + "\":\"" + Utils.replaceStrForJSON(value) + "\",");
				}
				// increasecost covers indices size1 to size1+size2-1. With sizes 3, 2, 4 and 1
				// that is indices 3 and 4.
				result.append("\"increasecost\":{");
				for (int i = arraylist.size(); i < arraylist2.size()
						+ arraylist.size(); i++) {
					colnum = arrColnums[i];
					value = (al_Tmp2.get(i) == null ? "" : al_Tmp2.get(i)
							.toString().trim());
					result.append("\"" + colnum + "\":\"" + Utils.replaceStrForJSON(value) + "\",");
				}
				// Removes the comma after the last pair of the group before the closing brace.
				result = result.deleteCharAt((result.length() - 1));
				result.append("}");
				result.append(",\"transportinfo\":{");
				// transportinfo covers the next size3 indices: 5 to 8 in the example above.
				for (int i = arraylist2.size() + arraylist.size(); i < arraylist3
						.size()
						+ arraylist2.size() + arraylist.size(); i++) {
					colnum = arrColnums[i];
					value = (al_Tmp2.get(i) == null ? "" : al_Tmp2.get(i)
							.toString().trim());
					result.append("\"" + colnum + "\":\"" + Utils.replaceStrForJSON(value) + "\",");
				}
				result = result.deleteCharAt((result.length() - 1));
				result.append("}");
				result.append(",\"other\":{");
				// other covers the next size4 indices: 9 in the example. The only index after it
				// is c_filename.
				for (int i = arraylist3.size() + arraylist2.size()
						+ arraylist.size(); i < arraylist4.size()
						+ arraylist3.size() + arraylist2.size()
						+ arraylist.size(); i++) {
					colnum = arrColnums[i];
					value = (al_Tmp2.get(i) == null ? "" : al_Tmp2.get(i)
							.toString().trim());
					result.append("\"" + colnum + "\":\"" + Utils.replaceStrForJSON(value) + "\",");
				}
				result = result.deleteCharAt((result.length() - 1));
				result.append("}");
				result.append(",\"documents\":{");
				// Reads the last column name and cell directly instead of using a running index;
				// here that is c_filename.
				colnum = arrColnums[arrColnums.length - 1];
				value = (al_Tmp2.get(arrColnums.length - 1) == null ? "" : al_Tmp2
						.get(arrColnums.length - 1).toString().trim());
				result.append("\"" + colnum + "\":\"" + Utils.replaceStrForJSON(value) + "\"");
				result.append("}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any database error is printed and rethrown as an EJBException carrying only the
			// message.
			throw new EJBException(e.getMessage());
		} finally {
			try {
				// Closes the instance-field handle; exceptions while closing are ignored.
				dbManipulation.disConnect();
			} catch (Exception e) {
			}
		}
		// Returns an empty string when no row matched; getShipment relies on that.
		return result.toString();
	}

	// 根据出货合同编号、结汇单号 搜索对应的数据
	public Map getShipmentAccount(Map<String, Object> hm) {
		// 每页显示记录数
		int pageCount = (Integer) hm.get("pageCount");
		// pageIndex为当前页数
		int pageIndex = (Integer) hm.get("pageIndex");

		// Kept outside the try block so the catch handler can print the SQL that failed.
		String sql = "";
		String sqlCount = "";
		Connection conn = null;
		Statement countSta = null;
		ResultSet countRs = null;
		DBManipulation1 dbManipulation = null;
		// The pool manager supplies the raw connection used for the count and gets it back in the
		// finally block.
		DBConnectionManager manager = DBConnectionManager
				.getInstance();
		try {
			// Each filter is trimmed and quote-doubled once at this point, and a missing key
			// becomes an empty string, which means the filter is not applied.
			String canaftvernum = hm.get("canaftvernum") == null?"":hm.get("canaftvernum").toString().trim().replace("'", "''");//交单号
			String ex32 = hm.get("ex32") == null?"":hm.get("ex32").toString().trim().replace("'", "''");
			String ex33 = hm.get("ex33") == null?"":hm.get("ex33").toString().trim().replace("'", "''");
			String shipmentnum = hm.get("shipmentnum")==null?"":hm.get("shipmentnum").toString().trim().replace("'", "''");
			String contractnum = hm.get("contractnum") == null?"":hm.get("contractnum").toString().trim().replace("'", "''");
			String compnam = hm.get("compnam") == null?"":hm.get("compnam").toString().trim().replace("'", "''");//出口公司
			String stfnam = hm.get("stfnam") == null?"":hm.get("stfnam").toString().trim().replace("'", "''");//业务员
			String dzynam = hm.get("dzynam") == null?"":hm.get("dzynam").toString().trim().replace("'", "''");//单证
			String reg = hm.get("reg") == null?"":hm.get("reg").toString().trim().replace("'", "''");//贸易国别
			String gesnam = hm.get("gesnam") == null?"":hm.get("gesnam").toString().trim().replace("'", "''");//客户名称
			String gescod = hm.get("gescod") == null?"":hm.get("gescod").toString().trim().replace("'", "''");//客户代码
			String ex34 = hm.get("ex34") == null?"":hm.get("ex34").toString().trim().replace("'", "''");//客户分类
			String priceterms = hm.get("priceterms") == null?"":hm.get("priceterms").toString().trim().replace("'", "''");//价格条款
			String shipport = hm.get("shipport") == null?"":hm.get("shipport").toString().trim().replace("'", "''");//起运港
			String appcustoms = hm.get("appcustoms") == null?"":hm.get("appcustoms").toString().trim().replace("'", "''");//报关日期
			String appcustomsEnd = hm.get("appcustomsEnd") == null?"":hm.get("appcustomsEnd").toString().trim().replace("'", "''");
			String forwarder = hm.get("forwarder") == null?"":hm.get("forwarder").toString().trim().replace("'", "''");//货代
			String loosedate = hm.get("loosedate") == null?"":hm.get("loosedate").toString().trim().replace("'", "''");//实际开船日
			String loosedateEnd = hm.get("loosedateEnd") == null?"":hm.get("loosedateEnd").toString().trim().replace("'", "''");
			String splnam = hm.get("splnam") == null?"":hm.get("splnam").toString().trim().replace("'", "''");//供应商名称
			String clsnam = hm.get("clsnam") == null?"":hm.get("clsnam").toString().trim().replace("'", "''");//产品类别
			String ex40 = hm.get("ex40") == null?"":hm.get("ex40").toString().trim().replace("'", "''");//功能
			String ex45 = hm.get("ex45") == null?"":hm.get("ex45").toString().trim().replace("'", "''");
			String ex41 = hm.get("ex41") == null?"":hm.get("ex41").toString().trim().replace("'", "''");
			String ex39 = hm.get("ex39") == null?"":hm.get("ex39").toString().trim().replace("'", "''");
			String bdate = hm.get("bdate") == null?"":hm.get("bdate").toString().trim().replace("'", "''");//收款日期
			String edate = hm.get("edate") == null?"":hm.get("edate").toString().trim().replace("'", "''");

			// Collects " and ..." clauses for header alias th and detail alias td; the data, count
			// and look-ahead queries all append the same text.
			String Sqlwhere = "";
			//  	连接查询出货表
			if(!reg.equals("")){
				// Trade country is matched as a substring with LIKE, while most other filters are
				// exact matches.
				Sqlwhere += " and  th.c_tradecountry  like '%"+reg+"%'";
			}
			if(!splnam.equals("")){
				Sqlwhere += " and  td.c_splnam ='"+splnam+"'";
			}
			if(!clsnam.equals("")){
				Sqlwhere += " and  td.c_clsnam ='"+clsnam+"'";
			}
			if(!ex40.equals("")){
				Sqlwhere += " and  td.c_ex40 ='"+ex40+"'";
			}
			if(!ex45.equals("")){
				Sqlwhere += " and  th.c_ex45='"+ex45+"'";
			}
			if(!ex41.equals("")){
				Sqlwhere += " and  th.c_ex41 ='"+ex41+"'";
			}
			if(!ex39.equals("")){
				Sqlwhere += " and  th.c_ex39='"+ex39+"'";
			}
			if(!forwarder.equals("")){
				Sqlwhere += " and  th.c_forwarder ='"+forwarder+"'";
			}

			// Customs-date range: only a start gives >=, only an end gives <=, and both give
			// BETWEEN. The ship-date and receipt-date filters below follow the same three cases.
			if(!appcustoms.equals("") && "".equals(appcustomsEnd)){
				Sqlwhere += " and  (th.c_appcustoms >= '"+appcustoms+"')";
			}
			if(appcustoms.equals("") && !"".equals(appcustomsEnd)){
				Sqlwhere += " and  (th.c_appcustoms <= '"+appcustomsEnd+"')";
			}
			if(!appcustoms.equals("") && !"".equals(appcustomsEnd)){
				Sqlwhere += " and  (th.c_appcustoms between '"+appcustoms+"' and '"+appcustomsEnd+"')";
			}
			if(!shipport.equals("")){
				Sqlwhere += " and  th.c_shipport ='"+shipport+"'";
			}
			if(!priceterms.equals("")){
				Sqlwhere += " and  th.c_priceterms ='"+priceterms+"'";
			}
			if(!ex34.equals("")){
				Sqlwhere += " and  th.c_ex34 ='"+ex34+"'";
			}
			if(!gescod.equals("")){
				Sqlwhere += " and  th.c_gescod ='"+gescod+"'";
			}
			if(!dzynam.equals("")){
				// Document staff is matched by looking up staff numbers whose name contains the
				// text, then keeping shipments whose c_dzynum is one of them.
				Sqlwhere += " and (th.c_dzynum in (select c_stfnum from ta_stfcod where c_stfnam like '%"+dzynam+"%'))";
			}
			if(!stfnam.equals("")){
				Sqlwhere += " and  th.c_conStfnam  like '%"+stfnam+"%'";
			}
			if(!compnam.equals("")){
				// Exporting company is matched the same way, through tbt_exportincinfo company
				// names.
				Sqlwhere += " and (th.c_compnum in (select c_compnum from tbt_exportincinfo where c_compnam like '%"+compnam+"%'))";
			}
			//连接查询出货表体
			if(!clsnam.equals("")){
				Sqlwhere += " and  td.c_clsnam ='"+clsnam+"'";
			}
			if(!contractnum.equals("")){
				Sqlwhere += " and  td.c_contractnum ='"+contractnum+"'";
			}
			if(!shipmentnum.equals("")){
				Sqlwhere += " and  th.c_shipmentnum ='"+shipmentnum+"'";
			}
			if(!loosedate.equals("") && "".equals(loosedateEnd)){
				Sqlwhere += " and  (th.c_loosedate >= '"+loosedate+"')";
			}
			if(loosedate.equals("") && !"".equals(loosedateEnd)){
				Sqlwhere += " and  (th.c_loosedate <= '"+loosedateEnd+"')";
			}
			if(!loosedate.equals("") && !"".equals(loosedateEnd)){
				Sqlwhere += " and  (th.c_loosedate between '"+loosedate+"' and '"+loosedateEnd+"')";
			}
			if(!splnam.equals("")){
				Sqlwhere += " and  td.c_splnam  like '%"+splnam+"%'";
			}

			if(!gesnam.equals("")){
				// Customer name filters detail lines whose sales contract, in tbt_salecontracth,
				// has a customer name containing the text.
				Sqlwhere += " and (td.c_contractnum in (select c_contractnum from tbt_salecontracth where c_gesnam like '%"+gesnam+"%'))";
			}
			if(!ex32.equals("")){
				Sqlwhere += " and th.c_ex32 ='"+ex32+"'";
			}
			if(!ex33.equals("")){
				Sqlwhere += " and th.c_ex33 ='"+ex33+"'";
			}
			if(!canaftvernum.equals("")){
				Sqlwhere += " and th.c_canaftvernum ='"+canaftvernum+"'";
			}
			// A receipt-date filter keeps shipments that have a receipt in tbt_gathering within
			// the range. Receipts count when c_status is not 1 and the type is G or D, or the type
			// is P with a contract or bill number filled in. These are the same conditions the
			// per-shipment receipt query uses further down.
			if(!bdate.equals("") && "".equals(edate)){
				Sqlwhere += " and  th.c_shipmentnum in "
						+ " (select c_billno from tbt_gathering  gath where   isnull(gath.c_status,'') <>'1'  and (gath.c_type in ('G','D') or "
						+ " (gath.c_type = 'P' and  (gath.c_contractnum <> '' or gath.c_billno <> '' )))"
						+"and  (gath.c_gadate >= '"+bdate+"'))";
			}
			if(bdate.equals("") && !"".equals(edate)){
				Sqlwhere += " and  th.c_shipmentnum in "
						+ " (select c_billno from tbt_gathering  gath where   isnull(gath.c_status,'') <>'1'  and (gath.c_type in ('G','D') or "
						+ " (gath.c_type = 'P' and  (gath.c_contractnum <> '' or gath.c_billno <> '' )))"
						+ "and  (gath.c_gadate <= '"+edate+"'))";
			}
			if(!bdate.equals("") && !"".equals(edate)){
				Sqlwhere += " and  th.c_shipmentnum in "
						+ " (select c_billno from tbt_gathering  gath where   isnull(gath.c_status,'') <>'1'  and (gath.c_type in ('G','D') or "
						+ " (gath.c_type = 'P' and  (gath.c_contractnum <> '' or gath.c_billno <> '' )))"
						+ "and  (gath.c_gadate between '"+bdate+"' and '"+edate+"'))";
			}
			//能查询的出口合同状态
			System.out.println("台账查询！！！！");
			// Pages by row offset: top pageCount start at pageCount*(pageIndex-1)+1, so 20 rows
			// per page on page 3 starts at row 41. The 39 selected columns put c_shipmentnum at
			// index 4 and c_lcamt at index 38, and the sort keeps each shipment's lines together.
			sql = "select top " + pageCount + " start at "
					+ (pageCount*(pageIndex-1)+1) 
					+ " th.c_canaftvernum,td.c_ex42,td.c_ex43,td.c_ex44,th.c_shipmentnum,"
					+ "td.c_contractnum,sa.c_subdate, (select c_compnam from tbt_exportincinfo where c_compnum=th.c_compnum) as compnam,th.c_conStfnam, (select c_stfnam from ta_stfcod where c_stfnum=th.c_dzynum) as dzynam,"
					+ "th.c_tradecountry, th.c_gesnam,th.c_gescod,th.c_ex34,th.c_destport,"
					+"th.c_payterms,th.c_priceterms,th.c_shipport,th.c_appcustoms, th.c_forwarder, "
					+ " th.c_loosedate, th.c_gatheringterm, th.c_commision, td.c_splnam,"
					+"td.c_ex38,td.c_ex40,td.c_ex45,td.c_ex41,td.c_ex39,"
					+"td.c_otherqty,td.c_amt,td.c_ex35, td.c_costamt,td.c_ex37,td.c_untreadtaxrate,(select c_cname from  tba_cursys tb where th.c_cursys= tb.c_cursys ),td.c_manuno, ( SELECT list(distinct convert(char(10),c_realbilldates,120) ) "
					+"FROM tbt_instockh where c_manunum=td.c_manuno  and td.c_manuno is not  null  and td.c_manuno <>''),th.c_lcamt "
					+" from DBA.tbt_shipmenth as th,tbt_shipmentd td,tbt_salecontracth sa where th.c_shipmentnum=td.c_shipmentnum"
					+ " and td.c_contractnum*=sa.c_contractnum and th.c_status <> '0'  and "
					+ "(th.c_exportdate between '1900-01-01' and '3000-01-01')  "
					+Sqlwhere+" order by th.c_shipmentnum desc,c_seqno asc";

			// Counts joined header and detail rows under the same filters; this is the rowCount
			// the caller uses for paging.
			sqlCount = "select  count(1) " +
					"from DBA.tbt_shipmenth as th,tbt_shipmentd td where  th.c_shipmentnum=td.c_shipmentnum  and th.c_status <> '0'  and (th.c_exportdate between '1900-01-01' and '3000-01-01') "+Sqlwhere;

			// Runs the count on a pooled connection and closes its statement and result set in the
			// inner finally block. Count errors are printed and rethrown to the outer handler.
			conn = manager.getConnection("usr", "");
			int rowCount=0;
			try {
				countSta = conn.createStatement();
				countRs = countSta.executeQuery(sqlCount);
				if (countRs.next()) {
					rowCount = countRs.getInt(1);
				}
			} catch (Exception se) {
				System.out.println("Exception in GesManSesBean->getCustomerData:"+ se.getMessage()+",sql:"+sqlCount);
				throw se;
			} finally {
				try {
					if (countRs != null)
						countRs.close();
					if (countSta != null)
						countSta.close();
				} catch (Exception se1) {
				}
			}
			// The page data and all later queries in this method use this separate handle.
			dbManipulation = new DBManipulation1("usr", "");
			ArrayList al = dbManipulation.execSQL(sql,39);
			// A shipment's lines must not be split across pages. On page 1, with 20 rows per page,
			// the page ends at row 20; the look-ahead reads up to 100 rows from row 21 and appends
			// those whose shipment number equals the last row's.
			if(pageIndex == 1){
				if (al != null && al.size() > 0) {
					// Index 4 is c_shipmentnum in the 39-column select list.
					String fph = ((ArrayList)al.get(al.size() - 1)).get(4).toString();
					String sql3 = "select top 100 start at "
							+ (pageCount*pageIndex+1) 
							+ " th.c_canaftvernum,td.c_ex42,td.c_ex43,td.c_ex44,th.c_shipmentnum,"
							+ "td.c_contractnum,sa.c_subdate, (select c_compnam from tbt_exportincinfo where c_compnum=th.c_compnum) as compnam,th.c_conStfnam, (select c_stfnam from ta_stfcod where c_stfnum=th.c_dzynum) as dzynam,"
							+ "th.c_tradecountry, th.c_gesnam,th.c_gescod,th.c_ex34,th.c_destport,"
							+"th.c_payterms,th.c_priceterms,th.c_shipport,th.c_appcustoms, th.c_forwarder, "
							+ " th.c_loosedate, th.c_gatheringterm, th.c_commision, td.c_splnam,"
							+"td.c_ex38,td.c_ex40,td.c_ex45,td.c_ex41,td.c_ex39,"
							+"td.c_otherqty,td.c_amt,td.c_ex35, td.c_costamt,td.c_ex37,td.c_untreadtaxrate,(select c_cname from  tba_cursys tb where th.c_cursys= tb.c_cursys ),td.c_manuno, ( SELECT list(distinct convert(char(10),c_realbilldates,120) ) "
							+"FROM tbt_instockh where c_manunum=td.c_manuno  and td.c_manuno is not  null  and td.c_manuno <>''),th.c_lcamt "
							+" from DBA.tbt_shipmenth as th,tbt_shipmentd td,tbt_salecontracth sa where th.c_shipmentnum=td.c_shipmentnum"
							+ " and td.c_contractnum*=sa.c_contractnum and th.c_status <> '0'  and "
							+ "(th.c_exportdate between '1900-01-01' and '3000-01-01')  "
							+Sqlwhere+" order by th.c_shipmentnum desc,c_seqno asc";   
					ArrayList al3 = dbManipulation.execSQL(sql3,39);
					if (al3 != null && al3.size() > 0) {
						for(int i=0;i< al3.size();i++){
							String fap = ((ArrayList)al3.get(i)).get(4).toString();
							if(fph.equals(fap)){
								al.add(al3.get(i));
							}
						}
					}
				}
			}else{
				// On later pages the row just before this page, at position
				// pageCount*(pageIndex-1) (row 40 for page 3 with 20 rows per page), belongs to a
				// shipment the previous page already extended. So every line of that shipment is
				// removed from this page.
				if (al != null && al.size() > 0) {
					String fph = ((ArrayList)al.get(al.size() - 1)).get(4).toString();
					String sql3 = "select top 1 start at "
							+(pageCount*(pageIndex-1)) + " th.c_shipmentnum"
							+" from DBA.tbt_shipmenth as th,tbt_shipmentd td,tbt_salecontracth sa where th.c_shipmentnum=td.c_shipmentnum"
							+ " and td.c_contractnum*=sa.c_contractnum and th.c_status <> '0'  and "
							+ "(th.c_exportdate between '1900-01-01' and '3000-01-01')  "
							+Sqlwhere+" order by th.c_shipmentnum desc,c_seqno asc";                       
					// Only the shipment number of that boundary row is needed, so one column is
					// requested.
					ArrayList al3 = dbManipulation.execSQL(sql3,1);
					if (al3 != null && al3.size() > 0) {
						String fap = ((ArrayList)al3.get(0)).get(0).toString();
						// Removes through the iterator so the list can shrink while it is being
						// walked.
						for (Iterator<ArrayList> arrayIterator = al.iterator(); arrayIterator.hasNext();) {
							ArrayList s = arrayIterator.next();
							if (s.get(4).toString().equals(fap)) {
								arrayIterator.remove();

							}
						}
					}

					// Then the same forward extension as on page 1, so this page also ends on a
					// whole shipment.
					sql3 = "select top 100 start at "
							+ (pageCount*pageIndex+1)
							+ " th.c_canaftvernum,td.c_ex42,td.c_ex43,td.c_ex44,th.c_shipmentnum,"
							+ "td.c_contractnum,sa.c_subdate, (select c_compnam from tbt_exportincinfo where c_compnum=th.c_compnum) as compnam,th.c_conStfnam, (select c_stfnam from ta_stfcod where c_stfnum=th.c_dzynum) as dzynam,"
							+ "th.c_tradecountry, th.c_gesnam,th.c_gescod,th.c_ex34,th.c_destport,"
							+"th.c_payterms,th.c_priceterms,th.c_shipport,th.c_appcustoms, th.c_forwarder, "
							+ " th.c_loosedate, th.c_gatheringterm, th.c_commision, td.c_splnam,"
							+"td.c_ex38,td.c_ex40,td.c_ex45,td.c_ex41,td.c_ex39,"
							+"td.c_otherqty,td.c_amt,td.c_ex35, td.c_costamt,td.c_ex37,td.c_untreadtaxrate,(select c_cname from  tba_cursys tb where th.c_cursys= tb.c_cursys ),td.c_manuno, ( SELECT list(distinct convert(char(10),c_realbilldates,120) ) "
							+"FROM tbt_instockh where c_manunum=td.c_manuno  and td.c_manuno is not  null  and td.c_manuno <>''),th.c_lcamt "
							+" from DBA.tbt_shipmenth as th,tbt_shipmentd td,tbt_salecontracth sa where th.c_shipmentnum=td.c_shipmentnum"
							+ " and td.c_contractnum*=sa.c_contractnum and th.c_status <> '0'  and "
							+ "(th.c_exportdate between '1900-01-01' and '3000-01-01')  "
							+Sqlwhere+" order by th.c_shipmentnum desc,c_seqno asc";   
					al3 = dbManipulation.execSQL(sql3,39);
					if (al3 != null && al3.size() > 0) {
						for(int i=0;i< al3.size();i++){
							String fap = ((ArrayList)al3.get(i)).get(4).toString();

							if(fph.equals(fap)){
								al.add(al3.get(i));
							}
						}
					}
				}
			}
			
			// set keeps each distinct shipment number in page order; map holds each shipment's
			// total line count on the page; mapYuer holds each shipment's running balance; mapf
			// counts how many of its lines have been handled so far.
			LinkedHashSet<String> set = new LinkedHashSet<String>();
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			HashMap<String, String> mapYuer = new HashMap<String, String>();
			Map<String, Integer> mapf = new HashMap<String, Integer>();
			//遍历统计发票号出现次数
			for(int i=0;i< al.size();i++){
				String fph = ((ArrayList)al.get(i)).get(4).toString();
				set.add(fph);
				if(map.containsKey(fph)){
					Integer integer = map.get(fph);
					map.put(fph, integer+1);
				}else{
					map.put(fph, 1);
				}
			}


			HashMap<String, List> map1 = new HashMap<String, List>();

			// Exactly 57 keys, assigned by position: 38 query columns, 12 fee values, then 7
			// receipt columns from applyamt to exchangeReceipt. Every output row must hold 57
			// values in this order.
			String columns = "canaftvernum,ex31,ex32,ex33,shipmentnum,contractnum,subdate,compnam,stfnam,dzynam,reg,gesnam,gescod,ex34,destport,payterms,priceterms,shipport,appcustoms,freightforward,loosedate,gatheringterm,commision,splnam,clsnam,ex40,ex45,ex41,ex39,otherqty,amt,unit,costamt,ex37,untreadtaxrate,cname,manuno,billdate,shipfee,shipfeerate,shipfeermb,clearancefee,clearancefeerate,clearancefeermb,freightCollect,freightCollectrate,freightCollectrmb,otherCharges,otherChargesrate,otherChargesrmb,applyamt,connam,condut,balance,collectionItem,collectionTime,exchangeReceipt";
			String[]split = columns.split(",");

			String where ="";
			// Queries receipts once per distinct shipment, up to 20 of them, newest c_gadate
			// first. Cell 0 is the amount less c_otheramt and c_intnalbankfee, cell 2 the type,
			// cell 3 the date and cell 4 the remark.
			for (String s : set) {
				//按合同号查询收款表，如果没有按发票查询收款表
				if(!contractnum.equals("")){
					where = " and  lower(isnull(gath.c_contractnum,'')) like lower('%"+contractnum+"%') ";
				}  else{
					where = "   and  lower(isnull(gath.c_billno,'')) like lower('%"+escapeSql(s.trim())+"%') ";
				}
				String sql1 = "select top 20 start at 1 (gath.c_amt-gath.c_otheramt-gath.c_intnalbankfee) as a_amt,'',gath.c_type as type, gath.c_gadate as gadate,gath.c_remark as remark  "+
				" from DBA.tbt_gathering as gath  left join tbt_shipmenth as sh on gath.c_billno= sh.c_shipmentnum  where isnull(gath.c_status,'')<>'1' "
				+ ""+where+""
				+ " and (gath.c_type in ('G','D') or  (gath.c_type = 'P' and (gath.c_contractnum <> '' or"
				+" gath.c_billno <> '' )))  order by gadate desc";
				List list = dbManipulation.execSQL(sql1,5);
				map1.put(s, list);
			}

			// Walks the page lines in order and turns each into one 57-key map. Lines with more
			// receipts than the shipment has lines also emit extra receipt-only rows.
			Iterator it = al.iterator();
			ArrayList<HashMap> l1 = new ArrayList<HashMap>();
			ArrayList<Integer> merge = new ArrayList<Integer>();
			while(it.hasNext()){
				HashMap m;
				ArrayList<String> l2 = new ArrayList<String>();
				//				分别统计每个发票号出现的次数
				ArrayList al_Tmp2 = (ArrayList)it.next();

				String fapiaohao = al_Tmp2.get(4)==null?"":al_Tmp2.get(4).toString().trim();
				// c_lcamt becomes the contract amount used for the balances, defaulting to 0.00.
				// Removing it leaves 38 cells that line up with the first 38 keys.
				String contractAmount = al_Tmp2.get(38) == null ? "0.00" : al_Tmp2.get(38).toString().trim();

				al_Tmp2.remove(38);
				// Only a shipment's first line carries its fee figures; its later lines get 12
				// blanks so fees are not repeated.
				if(mapf.containsKey(fapiaohao)){
					Integer integer = mapf.get(fapiaohao);
					mapf.put(fapiaohao, integer+1);
					for (int i = 0; i < 12; i++) {
						al_Tmp2.add("");
					}
				}else{
					mapf.put(fapiaohao, 1);
					// getTransFeesDetails returns null when the shipment has no fee rows, and ald
					// then stays empty, which leads to the blank branch.
					HashMap hmd = getTransFeesDetails(fapiaohao);
					ArrayList ald = new ArrayList();
					if(hmd!=null){
						ald = (ArrayList)hmd.get("Record");
					}

					if(ald.size()<=0){
						for (int i = 0; i < 12; i++) {
							al_Tmp2.add("");
						}
					}else{
						// Fee rows are ordered by c_seqno. Rows 0, 1, 2 and 6 supply amount, rate
						// and RMB amount from cells 3, 4 and 5, so a shipment with any fee rows
						// needs at least seven of them.
						String shipFeeCur = ((ArrayList) ald.get(0)).get(3)==null?"0.00":((ArrayList) ald.get(0)).get(3).toString().trim();
						String shipFeeRate = ((ArrayList) ald.get(0)).get(4)==null?"0.00":((ArrayList) ald.get(0)).get(4).toString().trim();
						String shipFeeRmb = ((ArrayList) ald.get(0)).get(5)==null?"0.00":((ArrayList) ald.get(0)).get(5).toString().trim();
						String clearFeeCur = ((ArrayList) ald.get(1)).get(3)==null?"0.00":((ArrayList) ald.get(1)).get(3).toString().trim();
						String clearFeeRate = ((ArrayList) ald.get(1)).get(4)==null?"0.00":((ArrayList) ald.get(1)).get(4).toString().trim();
						String clearFeeRmb = ((ArrayList) ald.get(1)).get(5)==null?"0.00":((ArrayList) ald.get(1)).get(5).toString().trim();
						String collectCur = ((ArrayList) ald.get(2)).get(3)==null?"0.00":((ArrayList) ald.get(2)).get(3).toString().trim();
						String collectRate = ((ArrayList) ald.get(2)).get(4)==null?"0.00":((ArrayList) ald.get(2)).get(4).toString().trim();
						String collectRmb = ((ArrayList) ald.get(2)).get(5)==null?"0.00":((ArrayList) ald.get(2)).get(5).toString().trim();
						String otherCur = ((ArrayList) ald.get(6)).get(3)==null?"0.00":((ArrayList) ald.get(6)).get(3).toString().trim();
						String otherRate = ((ArrayList) ald.get(6)).get(4)==null?"0.00":((ArrayList) ald.get(6)).get(4).toString().trim();
						String otherRmb = ((ArrayList) ald.get(6)).get(5)==null?"0.00":((ArrayList) ald.get(6)).get(5).toString().trim();

						// The order of these twelve appends must match keys shipfee through
						// otherChargesrmb.
						al_Tmp2.add(shipFeeCur);
						al_Tmp2.add(shipFeeRate);
						al_Tmp2.add(shipFeeRmb);
						al_Tmp2.add(clearFeeCur);
						al_Tmp2.add(clearFeeRate);
						al_Tmp2.add(clearFeeRmb);
						al_Tmp2.add(collectCur);
						al_Tmp2.add(collectRate);
						al_Tmp2.add(collectRmb);
						al_Tmp2.add(otherCur);
						al_Tmp2.add(otherRate);
						al_Tmp2.add(otherRmb);
					}

				}


				// integer is the shipment's total line count on this page, and list holds its
				// receipts fetched earlier.
				Integer integer = map.get(fapiaohao) ;//该发票号对应的数量
				//收款表该收款数量 
				List list = map1.get(fapiaohao);
				int size = list.size();

				// With no receipts, the first line shows the contract amount under applyamt and
				// connam, later lines leave them blank, and the five receipt columns are blank.
				if(size==0){
					for(int i =0;i< al_Tmp2.size();i++){
						l2.add(al_Tmp2.get(i)==null?"":al_Tmp2.get(i).toString().trim());
					}
					if(mapf.get(fapiaohao)==1){
						l2.add(contractAmount);
						l2.add(contractAmount);
					}else{
						l2.add("");
						l2.add("");

					}

					for(int i =0;i< 5;i++){
						l2.add("");
					}
					m = new HashMap<String, String>();
					for (int i = 0; i < l2.size(); i++) {
						m.put(split[i], l2.get(i));
					}
					l1.add(m);


				}else{
					// More lines than receipts: line k of the shipment (mapf value k) shows
					// receipt k-1 while k is at most the receipt count. Lines after that are
					// padded with blanks.
					if(integer>size){
						Integer integer2 = mapf.get(fapiaohao);//该发票号当前状态数量
						if(integer2>size){//如果当前账户数量大于收款数量，填充空
							for(int i =0;i< al_Tmp2.size();i++){
								l2.add(al_Tmp2.get(i)==null?"":al_Tmp2.get(i).toString().trim());
							}
							// The contract amount appears only on the shipment's first line.
							if(integer2==1){
								l2.add(contractAmount);
								l2.add(contractAmount);
							}else{
								l2.add("");
								l2.add("");
							}

							for(int i =0;i< 5;i++){
								l2.add("");
							}
							m = new HashMap<String, String>();
							for (int i = 0; i < l2.size(); i++) {
								m.put(split[i], l2.get(i));
							}
							l1.add(m);
						}else{
							for(int i =0;i< al_Tmp2.size();i++){
								l2.add(al_Tmp2.get(i)==null?"":al_Tmp2.get(i).toString().trim());
							}
							// Pairs the current line with a receipt by position. With receipts
							// newest first, the first line shows the newest receipt.
							ArrayList li = (ArrayList) list.get(integer2-1);
							// The first receipt starts the balance: contract amount minus receipt
							// amount. Later receipts subtract from the stored balance, so 1000.00
							// with receipts 300 and 200 gives 700.00, then 500.00.
							if ((integer2 - 1) == 0) {
								String yisoukuan = li.get(0) == null || "".equals(li.get(0)) ? "0.00" : li.get(0).toString();
								// Both amounts go through double before BigDecimal, and the
								// difference is rounded half-up to two decimals.
								BigDecimal b1 = new BigDecimal(Double.valueOf(contractAmount));
								BigDecimal b2 = new BigDecimal(Double.valueOf(yisoukuan));
								BigDecimal result2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
								mapYuer.put(fapiaohao, result2.toString());
								String type = "";
								// Receipt type G, P or D maps to a fixed label; any other code
								// leaves the label empty.
								if (li.get(2).equals("G")) {
									type = "货款";
								}
								else if (li.get(2).equals("P")) {
									type = "预收款";
								}
								else if (li.get(2).equals("D")) {
									type = "预收款分解";
								}
								l2.add(contractAmount);
								l2.add(contractAmount);
								l2.add(yisoukuan);
								l2.add(result2.toString());
								l2.add(type);
								// Keeps the first ten characters of the receipt date text, which
								// is the yyyy-MM-dd part of a timestamp.
								l2.add(li.get(3)==null?"":li.get(3).toString().substring(0, 10));
								l2.add(li.get(4)==null?"":li.get(4).toString());
							}
							else {// 未处理的收款
								// Later receipts continue from the balance stored in mapYuer;
								// without a stored balance the balance shown is 0.00.
								String yuer = mapYuer.get(fapiaohao);
								String yisoukuan = li.get(0) == null || "".equals(li.get(0)) ? "0.00" : li.get(0).toString();
								BigDecimal result2 = new BigDecimal("0.00");
								if (mapYuer.containsKey(fapiaohao)) {
									BigDecimal b1 = new BigDecimal(Double.valueOf(yuer));
									BigDecimal b2 = new BigDecimal(Double.valueOf(yisoukuan));
									result2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
									mapYuer.put(fapiaohao, result2.toString());
								}
								String type = "";
								if (li.get(2).equals("G")) {
									type = "货款";
								}
								else if (li.get(2).equals("P")) {
									type = "预收款";
								}
								else if (li.get(2).equals("D")) {
									type = "预收款分解";
								}
								   l2.add("");
								   l2.add("");
								   l2.add(yisoukuan);
								   l2.add(result2.toString());
								   l2.add(type);
								   l2.add(li.get(3)==null?"":li.get(3).toString().substring(0, 10));
								   l2.add(li.get(4)==null?"":li.get(4).toString());
							  }
							m = new HashMap<String, String>();
							for (int i = 0; i < l2.size(); i++) {
								m.put(split[i], l2.get(i));
							}
							l1.add(m);
						}
					}else if(size>integer){//账户收款合并
						Integer integer2 = mapf.get(fapiaohao);//该发票号当前状态数量

						int rowspan = size-integer;

						// On the last line, merge records the 1-based position of the row about to
						// be added and a span of rowspan+1, covering that row plus the extra
						// receipt rows.
						if(integer2.equals(integer)){
							merge.add(l1.size()+1);
							merge.add(rowspan+1);
							for(int i =0;i< al_Tmp2.size();i++){
								l2.add(al_Tmp2.get(i)==null?"":al_Tmp2.get(i).toString().trim());
							}
							ArrayList li = (ArrayList) list.get(integer2-1);
							if ((integer2 - 1) == 0) {
								String yisoukuan = li.get(0) == null || "".equals(li.get(0)) ? "0.00" : li.get(0).toString();
								BigDecimal b1 = new BigDecimal(Double.valueOf(contractAmount));
								BigDecimal b2 = new BigDecimal(Double.valueOf(yisoukuan));
								BigDecimal result2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
								mapYuer.put(fapiaohao, result2.toString());
								String type = "";
								if (li.get(2).equals("G")) {
									type = "货款";
								}
								else if (li.get(2).equals("P")) {
									type = "预收款";
								}
								else if (li.get(2).equals("D")) {
									type = "预收款分解";
								}
								l2.add(contractAmount);
								l2.add(contractAmount);
								l2.add(yisoukuan);
								l2.add(result2.toString());
								l2.add(type);
								l2.add(li.get(3)==null?"":li.get(3).toString().substring(0, 10));
								l2.add(li.get(4)==null?"":li.get(4).toString());
							}
							else {// 未处理的收款
								String yuer = mapYuer.get(fapiaohao);
								String yisoukuan = li.get(0) == null || "".equals(li.get(0)) ? "0.00" : li.get(0).toString();
								BigDecimal result2 = new BigDecimal("0.00");
								if (mapYuer.containsKey(fapiaohao)) {
									BigDecimal b1 = new BigDecimal(Double.valueOf(yuer));
									BigDecimal b2 = new BigDecimal(Double.valueOf(yisoukuan));
									result2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
									mapYuer.put(fapiaohao, result2.toString());
								}
								String type = "";
								if (li.get(2).equals("G")) {
									type = "货款";
								}
								else if (li.get(2).equals("P")) {
									type = "预收款";
								}
								else if (li.get(2).equals("D")) {
									type = "预收款分解";
								}
								l2.add("");
								l2.add("");
								l2.add(yisoukuan);
								l2.add(result2.toString());
								l2.add(type);
								l2.add(li.get(3)==null?"":li.get(3).toString().substring(0, 10));
								l2.add(li.get(4)==null?"":li.get(4).toString());
							}
							m = new HashMap<String, String>();
							for (int i = 0; i < l2.size(); i++) {
								m.put(split[i], l2.get(i));
							}
							l1.add(m);

							// With 2 lines and 5 receipts, rowspan is 3: the lines use receipts 0
							// and 1, and these extra rows use receipts 2, 3 and 4 and keep
							// reducing the balance.
							for(int i=1;i<rowspan+1;i++){
								ArrayList l3= new ArrayList<String>();
								HashMap m9 = new HashMap();
								//列数量 
								for (int j = 0; j < al_Tmp2.size(); j++) {
									// Fills the 50 line and fee columns with blanks so the extra
									// row still has 57 values aligned with split.
									l3.add("");
								}
								ArrayList ar = (ArrayList) list.get(integer+i-1);
								String yuer = mapYuer.get(fapiaohao);
								String yisoukuan = ar.get(0) == null || "".equals(ar.get(0)) ? "0.00" : ar.get(0).toString();
								BigDecimal result2 = new BigDecimal("0.00");
								if (mapYuer.containsKey(fapiaohao)) {
									BigDecimal b1 = new BigDecimal(Double.valueOf(yuer));
									BigDecimal b2 = new BigDecimal(Double.valueOf(yisoukuan));
									result2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
									mapYuer.put(fapiaohao, result2.toString());
								}
								String type = "";
								if (ar.get(2).equals("G")) {
									type = "货款";
								}
								else if (ar.get(2).equals("P")) {
									type = "预收款";
								}
								else if (ar.get(2).equals("D")) {
									type = "预收款分解";
								}
								   l3.add("");
								   l3.add("");
								   l3.add(yisoukuan);
								   l3.add(result2.toString());
								   l3.add(type);
								   l3.add(ar.get(3)==null?"":ar.get(3).toString().substring(0, 10));
								   l3.add(ar.get(4)==null?"":ar.get(4).toString());
								   for (int j = 0; j < l3.size(); j++) {
										m9.put(split[j], l3.get(j).toString());
									}
								 l1.add(m9);
								
							}
						}else{
							// Lines before the shipment's last one take one receipt each, exactly
							// as in the equal-count branch.
							for(int i =0;i< al_Tmp2.size();i++){
								l2.add(al_Tmp2.get(i)==null?"":al_Tmp2.get(i).toString().trim());
							}
							ArrayList li = (ArrayList) list.get(integer2-1);
							if ((integer2 - 1) == 0) {
								String yisoukuan = li.get(0) == null || "".equals(li.get(0)) ? "0.00" : li.get(0).toString();
								BigDecimal b1 = new BigDecimal(Double.valueOf(contractAmount));
								BigDecimal b2 = new BigDecimal(Double.valueOf(yisoukuan));
								BigDecimal result2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
								mapYuer.put(fapiaohao, result2.toString());
								String type = "";
								if (li.get(2).equals("G")) {
									type = "货款";
								}
								else if (li.get(2).equals("P")) {
									type = "预收款";
								}
								else if (li.get(2).equals("D")) {
									type = "预收款分解";
								}
								l2.add(contractAmount);
								l2.add(contractAmount);
								l2.add(yisoukuan);
								l2.add(result2.toString());
								l2.add(type);
								l2.add(li.get(3)==null?"":li.get(3).toString().substring(0, 10));
								l2.add(li.get(4)==null?"":li.get(4).toString());
							}
							else {// 未处理的收款
								String yuer = mapYuer.get(fapiaohao);
								String yisoukuan = li.get(0) == null || "".equals(li.get(0)) ? "0.00" : li.get(0).toString();
								BigDecimal result2 = new BigDecimal("0.00");
								if (mapYuer.containsKey(fapiaohao)) {
									BigDecimal b1 = new BigDecimal(Double.valueOf(yuer));
									BigDecimal b2 = new BigDecimal(Double.valueOf(yisoukuan));
									result2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
									mapYuer.put(fapiaohao, result2.toString());
								}
								String type = "";
								if (li.get(2).equals("G")) {
									type = "货款";
								}
								else if (li.get(2).equals("P")) {
									type = "预收款";
								}
								else if (li.get(2).equals("D")) {
									type = "预收款分解";
								}
								l2.add("");
								l2.add("");
								l2.add(yisoukuan);
								l2.add(result2.toString());
								l2.add(type);
								l2.add(li.get(3)==null?"":li.get(3).toString().substring(0, 10));
								l2.add(li.get(4)==null?"":li.get(4).toString());
							}
							m = new HashMap<String, String>();
							for (int i = 0; i < l2.size(); i++) {
								m.put(split[i], l2.get(i));
							}
							l1.add(m);
						}

					}else{// 账户收款数量持平
						for(int i =0;i< al_Tmp2.size();i++){
							l2.add(al_Tmp2.get(i)==null?"":al_Tmp2.get(i).toString().trim());
						}
						Integer integer2 = mapf.get(fapiaohao);//该发票号当前状态数量
						ArrayList li = (ArrayList) list.get(integer2-1);
						if ((integer2 - 1) == 0) {
							String yisoukuan = li.get(0) == null || "".equals(li.get(0)) ? "0.00" : li.get(0).toString();
							BigDecimal b1 = new BigDecimal(Double.valueOf(contractAmount));
							BigDecimal b2 = new BigDecimal(Double.valueOf(yisoukuan));
							BigDecimal result2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
							mapYuer.put(fapiaohao, result2.toString());
							String type = "";
							if (li.get(2).equals("G")) {
								type = "货款";
							}
							else if (li.get(2).equals("P")) {
								type = "预收款";
							}
							else if (li.get(2).equals("D")) {
								type = "预收款分解";
							}
							l2.add(contractAmount);
							l2.add(contractAmount);
							l2.add(yisoukuan);
							l2.add(result2.toString());
							l2.add(type);
							l2.add(li.get(3)==null?"":li.get(3).toString().substring(0, 10));
							l2.add(li.get(4)==null?"":li.get(4).toString());
						}
						else {// 未处理的收款
							String yuer = mapYuer.get(fapiaohao);
							String yisoukuan = li.get(0) == null || "".equals(li.get(0)) ? "0.00" : li.get(0).toString();
							BigDecimal result2 = new BigDecimal("0.00");
							if (mapYuer.containsKey(fapiaohao)) {
								BigDecimal b1 = new BigDecimal(Double.valueOf(yuer));
								BigDecimal b2 = new BigDecimal(Double.valueOf(yisoukuan));
								result2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
								mapYuer.put(fapiaohao, result2.toString());
							}
							String type = "";
							if (li.get(2).equals("G")) {
								type = "货款";
							}
							else if (li.get(2).equals("P")) {
								type = "预收款";
							}
							else if (li.get(2).equals("D")) {
								type = "预收款分解";
							}
							l2.add("");
							l2.add("");
							l2.add(yisoukuan);
							l2.add(result2.toString());
							l2.add(type);
							l2.add(li.get(3)==null?"":li.get(3).toString().substring(0, 10));
							l2.add(li.get(4)==null?"":li.get(4).toString());
						}
						m = new HashMap<String, String>();
						for (int i = 0; i < l2.size(); i++) {
							m.put(split[i], l2.get(i));
						}
						l1.add(m);
					}

				}

			}

			// The result holds Record, the list of 57-key row maps; columns, the display header
			// labels in key order; and rowCount, from the count query.
			Map result = new HashMap();
			String	strcolumns=" 序号(交单号),设计图号,产品品牌归属,产品设计类别,外销发票号,外销合同号,外销合同日期,出口公司,业务员,单证,贸易国别,客户名称,客户编号,客户类别,目的港,结算方式,价格条款,起运港,报关日期,货代,实际开船日,收款期限,佣金,供应商名称,产品类别,功能,产品明细,尺寸,材质,数量,金额,中文单位,成本金额,增值税率,退税率,币种,采购单号,实际入库日期,海运费外币,海运费汇率,海运费RMB金额,报关费外币,报关费汇率,报关费RMB金额,集装箱陆运费外币,集装箱陆运费汇率,集装箱陆运费RMB金额,其他费用总计外币,其他费用总计汇率,其他费用总计RMB金额,商品明细中的金额,外销合同金额,已收款金额,余额,收款项目  (预付款/尾款),收款时间,收汇情况";

			result.put("Record",l1);
			result.put("columns",strcolumns);
			result.put("rowCount",rowCount);

			return result;
		} catch (Exception onfex) {
			// Any failure is printed with the data SQL and rethrown as an EJBException whose text
			// comes from ExceptionHandle.
			System.out.println("GesManSesBean-->getCustomerData-->sql="+sql);
			String error = ExceptionHandle.exceptionHandle(3,
					onfex.getMessage());
			throw new EJBException(error);
		} finally {
			// Returns the count connection to the pool and disconnects the data handle; errors
			// during cleanup are ignored.
			try {
				if (conn != null)
					manager.freeConnection("usr", conn);
				if (dbManipulation != null)
					dbManipulation.disConnect();
			} catch (Exception e1) {
			}
		}
	}
	/**
	 * 
	 * 方法名称 : getTransFeesDetails
	 * 功能描述 : 根据发票号得到tbt_transfees表的费用明细，没有记录时返回null
	 * @param shipmentnum 发票号
	 * @return HashMap
	 */
	public HashMap getTransFeesDetails(String shipmentnum)
	{
		// Return value: null when the shipment has no fee rows, otherwise Record (a list of
		// seven-cell rows) and allCount (the row count as a string).
		HashMap hm = new HashMap();
		DBManipulation1 dbManipulation = null;
		ArrayList		al_Tmp = new ArrayList();
		ArrayList 		al_Tmp2 = new ArrayList();
		ArrayList arraylist = new ArrayList();
		int             count = 0;
		String          strSql = "";
		try
		{
			// Always connects as usr, whatever tenant the caller works under.
			dbManipulation = new DBManipulation1("usr");

			// A null shipment number becomes an empty string and any other is trimmed before it is
			// quoted into the query.
			if (shipmentnum == null)
				shipmentnum = "";
			else
				shipmentnum = shipmentnum.trim();

			// Rows are ordered by c_seqno, which is what lets getShipmentAccount read fee types by
			// row position.
			strSql =
				"select c_seqno,c_feename,c_cursys,c_feeamt,c_exchangerate,c_rmbamt,c_cost_invoice " +
				"from DBA.tbt_transfees where c_shipmentnum='"+escapeSql(shipmentnum)+"'"
				+" order by c_seqno asc";
			al_Tmp = dbManipulation.execSQL(strSql,7);
			Iterator it = al_Tmp.iterator();
			// An empty result returns null at once; the finally block still disconnects.
			if (it.hasNext())
			{
				while (it.hasNext())
				{
					// Copies the seven cells in select order, so cells 3, 4 and 5 are c_feeamt,
					// c_exchangerate and c_rmbamt.
					ArrayList al = new ArrayList();
					al_Tmp2 = (ArrayList)it.next();
					al.add(al_Tmp2.get(0));
					al.add(al_Tmp2.get(1));
					al.add(al_Tmp2.get(2));
					al.add(al_Tmp2.get(3));
					al.add(al_Tmp2.get(4));
					al.add(al_Tmp2.get(5));
					al.add(al_Tmp2.get(6));
					arraylist.add(al);
					count++;
				}
			}
			else
			{
				return null;
			}

		}
		catch (Exception ex)
		{
			// Database errors become an EJBException whose text comes from ExceptionHandle with
			// code 3.
			String error = ExceptionHandle.exceptionHandle(3,
			ex.getMessage());
			throw new EJBException(error);
		}
		finally
		{
			try
			{
				// Runs on every exit, including the early null return; errors while disconnecting
				// are ignored.
				dbManipulation.disConnect();
			}
			catch (Exception ee)
			{
			}
		}
		// allCount is stored as text, although count is an int.
		hm.put("Record", arraylist);
		hm.put("allCount", String.valueOf(count));
		return hm;
	}

}
