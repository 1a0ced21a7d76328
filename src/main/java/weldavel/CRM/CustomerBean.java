/*
 * Builds a paged JSON listing of customers and their contacts from the database. getCustomerList
 * counts the customers that match a date range and an optional starting customer number, then
 * picks one page of customer numbers. It fetches full customer rows outer-joined with contacts and
 * folds the rows of each customer into one object with a Cons array. Every value passes through
 * doSpecial before it goes into the text. checkContactData only reads and trims contact fields
 * from a map.
 */
package weldavel.CRM;

import common.db.DBManipulation1;

import enterepknl.UsrPrmSesEJBBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CustomerBean {
	UsrPrmSesEJBBean usrPrmSesEJB = null;
	// 获取客户数据
	public String getCustomerList(HashMap hm) {
		// Returns JSON text such as {"total":"25","count":"10","data":[...]}. total counts every
		// matching customer, count counts the customers on the requested page, and data holds one
		// object per customer. Every value is written as a JSON string, numbers included. An
		// exception inside the try gives the fixed errcode -1 object instead.
		String strJson = "";
		StringBuffer stringBuffer = new StringBuffer();
		// These casts run before the try, so a non-String value under any of these keys throws
		// ClassCastException out of the method instead of producing the error JSON.
		String begintime = hm.get("begintime") == null ? "" : (String) hm.get("begintime");		// 客户创建(修改)起始时间
		String endtime = hm.get("endtime") == null ? "" : (String) hm.get("endtime");				// 客户创建(修改)终止时间
		// pagesize defaults to 10 and pageindex to 1 only when the key is absent. An empty string
		// is not defaulted and fails the parse below.
		String pagesize = hm.get("pagesize") == null ? "10" : (String) hm.get("pagesize"); 		// 每页展示记录数
		String pageindex = hm.get("pageindex") == null ? "1" : (String) hm.get("pageindex");		// 索引页
		String begin_gesnum =  hm.get("begin_gesnum") == null ? "" : (String) hm.get("begin_gesnum");		// 起始客户编号
		DBManipulation1 dbManipulation = null;
		String strSql = "", strwhere = "", total = "";
		int count_show = 0;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		try {
			stringBuffer.append("{");
			dbManipulation = new DBManipulation1("usr");
			// A non-numeric page value throws NumberFormatException here, inside the try, so the
			// caller gets the error JSON.
			int pageCount = Integer.parseInt(pagesize);
			int pageIndex = Integer.parseInt(pageindex);
			// Blank bounds are widened so that the date filter is always built with both ends set.
			if("".equals(begintime) || begintime == null) {
				begintime = "1900-01-01";
			}
			if("".equals(endtime) || endtime == null) {
				endtime = "3000-01-01";
			}
			// 单引号转义, 防止SQL注入
			begintime = begintime.replace("'", "''");
			endtime = endtime.replace("'", "''");
			// A customer matches when either its creation date or its modification date falls in
			// the range. A missing modification date counts as 1900-01-01, so it matches only when
			// the range starts that early, as the default lower bound does.
			strwhere += " and ((gd.c_setgesdat between '" + begintime + "' and '" + endtime + "') "
					+ "or (isnull(gd.c_modifydate,'1900-01-01') between '" + begintime + "' and '" + endtime + "')) ";
			// Keeps only customer numbers strictly greater than begin_gesnum, compared as text, so
			// a caller can resume after the last number it received.
			if(!"".equals(begin_gesnum) && begin_gesnum != null) {
				strwhere += " and gd.c_gesnum>'" + begin_gesnum.replace("'", "''") + "' ";
			} 
			
			
			// Counts all matching customers before paging, and the result becomes "total".
			strSql = "select count(*) from tba_gescod as gd where 1=1 " + strwhere;
			al_Tmp = dbManipulation.execSQL(strSql,1);
			Iterator it = al_Tmp.iterator();
			// total is appended only when the count query returns a row. Otherwise the JSON has no
			// total key.
			if (it.hasNext()) {
				total = ((ArrayList) it.next()).get(0).toString();
				stringBuffer.append("\"total\":\"" + total + "\",");
			}


			// start at is 1-based. pagesize 10 and pageindex 3 give 10*(3-1)+1 = 21, so rows 21 to
			// 30 in creation-date order are taken.
			int page = pageCount * (pageIndex - 1) + 1;
			// Only customer numbers are selected here, so a page counts customers rather than the
			// joined customer-contact rows, which the later join can multiply.
			strSql = "select top " + pageCount + " start at " + page
					+ " gd.c_gesnum from tba_gescod as gd "
					+ "where 1=1 " + strwhere + " order by gd.c_setgesdat desc";
			al_Tmp = dbManipulation.execSQL(strSql,1);
			it = al_Tmp.iterator();
			
			String strgesnum = "";
			// Turns the page's numbers into an IN list, for example and gd.c_gesnum in ( 'A1',
			// 'A2' ). Only the last item lacks the trailing comma.
			if(al_Tmp != null && al_Tmp.size() > 0) {
				strgesnum += " and gd.c_gesnum in (";
				for(int i=0; i<al_Tmp.size(); i++) {
					if(i == al_Tmp.size()-1) {
						strgesnum += " '" + ((ArrayList)al_Tmp.get(i)).get(0).toString() + "' ";
					} else {
						strgesnum += " '" + ((ArrayList)al_Tmp.get(i)).get(0).toString() + "', ";
					}
				}
				strgesnum += ") ";
				count_show = al_Tmp.size();
			} else {
				// An empty page gets an always-false condition, so the detail query returns no
				// rows rather than being built with an empty IN list.
				strgesnum += " and 1=-1 ";
			}
			// strwhere now holds the date and number filters plus the page restriction, so the
			// detail query sees exactly the paged customers.
			strwhere += strgesnum;
			
			// The order of this array fixes the column indices read in the loop below. Indices
			// 0–26 are customer fields, 27–36 are contact fields with the contact's customer
			// number at 36, and 37–66 are the extension fields. Inserting or moving an entry
			// shifts every later index.
			String[] sqlcount = {"gd.c_gesnum","gd.c_gesnam","gd.c_reg",
					"gd.c_conmbl","gd.c_pos","gd.c_add",
					"gd.c_tratel","gd.c_ex5",
					"gd.c_eml","gd.c_gesothereml","gd.c_gesother","gd.c_web",
					"gd.c_ecopro","gd.c_gesind","gd.c_gessrc",
					"gd.c_gestyp","gd.c_geslev","gd.c_ex4",
					"goodint","gd.c_opnbnk","gd.c_bnkacc",
					"gd.c_taxnum","gd.c_laststfnums","gd.c_oth",
					"gd.c_goo","gd.c_setgesdat","gd.c_setgesusr",
					"gn.c_primrk","gn.c_connam","gn.c_sex",
					"gn.c_dep","gn.c_condut","gn.c_offtel",
					"gn.c_confax","gn.c_eml","gn.c_conmbl","gn.c_gesnum",
					"gd.c_ex1","gd.c_ex2","gd.c_ex3","gd.c_ex6","gd.c_ex7","gd.c_ex8",
					"gd.c_ex9","gd.c_ex10","gd.c_ex11","gd.c_ex12","gd.c_ex13","gd.c_ex14",
					"gd.c_ex15","gd.c_ex16","gd.c_ex17","gd.c_ex18","gd.c_ex19","gd.c_ex20",
					"gd.c_ex21","gd.c_ex22","gd.c_ex23","gd.c_ex24","gd.c_ex25","gd.c_ex26",
					"gd.c_ex27","gd.c_ex28","gd.c_ex29","gd.c_ex30","gd.c_ex31","gd.c_ex32"
			};
			String str_count = "";
			// Builds the select list, swapping some entries for expressions. The goods entry
			// becomes a subquery aggregating tbr_geslikgoo, the creation date gets a null default,
			// goodint becomes a constant label, and the creating user and the region become name
			// lookups. Each piece ends with a comma.
			for(int k=0; k<sqlcount.length; k++) {
				if("gd.c_goo".equals(sqlcount[k])) {
					str_count += "(select list(c_goo) from tbr_geslikgoo where c_gesnum=gd.c_gesnum) as c_goo,";
				} else if("gd.c_setgesdat".equals(sqlcount[k])) {
					str_count += "isnull(" + sqlcount[k] + ",'1900-01-01'),";
				} else if("goodint".equals(sqlcount[k])) {
					str_count += "'经营产品',";
				} else if("gd.c_setgesusr".equals(sqlcount[k])) {
					str_count += "(select c_stfnam from ta_stfcod where c_stfnum=gd.c_setgesusr) as c_stfnam,";
				} else if("gd.c_reg".equals(sqlcount[k])) {
					str_count += "(select trg.c_regnam from ta_regset as trg where trg.c_regnum=gd.c_reg) as c_reg,";
				} else {
					str_count += sqlcount[k] + ",";
				}
			}
			// Drops the final comma. The array is non-empty, so there is always one to remove.
			str_count = str_count.substring(0, str_count.length()-1);
			// "=*" is the Transact-SQL outer join that keeps every tba_gescod row. A customer
			// without contacts still yields one row, with null contact columns, including
			// gn.c_gesnum at index 36. Ordering by gd.c_gesnum after the date keeps each
			// customer's rows together when customers share a creation date.
			strSql = "select " + str_count + " from tba_gescod as gd,tba_gesconman as gn "
					+ "where gn.c_gesnum=*gd.c_gesnum " + strwhere + " order by "
					+ "gd.c_setgesdat desc,gd.c_gesnum,gn.c_primrk desc";
			// The second argument equals the number of select items, just as 1 is passed for the
			// single-column queries above.
			al_Tmp = dbManipulation.execSQL(strSql,sqlcount.length);
			it = al_Tmp.iterator();
			usrPrmSesEJB = new UsrPrmSesEJBBean();
			// gesnum holds the previous row's customer number. Because it starts empty, the first
			// row opens a new object; gesnumTrue marks a row that continues the same customer.
			String gesnum = "";
			boolean gesnumTrue = false;
			// This branch is skipped when the detail query returns nothing, as with the 1=-1
			// filter for an empty page. The JSON then carries only total and count.
			if(al_Tmp != null && al_Tmp.size() > 0) {
				stringBuffer.append("\"count\":\"" + count_show + "\",");
				stringBuffer.append("\"data\":[");
				// 同一客户的多行记录合并, 联系人放入Cons数组
				for(int i=0; i<al_Tmp.size(); i++) {
					al_Tmp2 = (ArrayList)al_Tmp.get(i);
					// This relies on the ORDER BY keeping each customer's rows adjacent. If one
					// customer's rows were separated by another's, it would get several objects.
					if(gesnum.equals(al_Tmp2.get(0).toString().trim())) {
						gesnumTrue = true;
					} else {
						gesnum = al_Tmp2.get(0).toString().trim();
						gesnumTrue = false;
					}
					// A new customer opens its object and writes all scalar fields. The object is
					// left open, with no comma after ex32, for the branches below to add Cons or
					// close it.
					if(!gesnumTrue) {
						// Each value goes through the same steps: null becomes "", then it is
						// trimmed and escaped before being quoted.
						stringBuffer.append("{\"gesnum\" : \"" + doSpecial(al_Tmp2.get(0) == null ? "":al_Tmp2.get(0).toString().trim()) + "\",");
						stringBuffer.append("\"gesnam\" : \"" + doSpecial(al_Tmp2.get(1) == null ? "":al_Tmp2.get(1).toString().trim()) + "\",");
						stringBuffer.append("\"reg\" : \"" + doSpecial(al_Tmp2.get(2) == null ? "":al_Tmp2.get(2).toString().trim()) + "\",");
						stringBuffer.append("\"conmbl\" : \"" + doSpecial(al_Tmp2.get(3) == null ? "":al_Tmp2.get(3).toString().trim()) + "\",");
						stringBuffer.append("\"pos\" : \"" + doSpecial(al_Tmp2.get(4) == null ? "":al_Tmp2.get(4).toString().trim()) + "\",");
						stringBuffer.append("\"add\" : \"" + doSpecial(al_Tmp2.get(5) == null ? "":al_Tmp2.get(5).toString().trim()) + "\",");
						stringBuffer.append("\"tratel\" : \"" + doSpecial(al_Tmp2.get(6) == null ? "":al_Tmp2.get(6).toString().trim()) + "\",");
						stringBuffer.append("\"bktratel\" : \"" + doSpecial(al_Tmp2.get(7) == null ? "":al_Tmp2.get(7).toString().trim()) + "\",");
						stringBuffer.append("\"eml\" : \"" + doSpecial(al_Tmp2.get(8) == null ? "":al_Tmp2.get(8).toString().trim()) + "\",");
						stringBuffer.append("\"othereml\" : \"" + doSpecial(al_Tmp2.get(9) == null ? "":al_Tmp2.get(9).toString().trim()) + "\",");
						stringBuffer.append("\"gesother\" : \"" + doSpecial(al_Tmp2.get(10) == null ? "":al_Tmp2.get(10).toString().trim()) + "\",");
						stringBuffer.append("\"web\" : \"" + doSpecial(al_Tmp2.get(11) == null ? "":al_Tmp2.get(11).toString().trim()) + "\",");
						stringBuffer.append("\"ecopro\" : \"" + doSpecial(al_Tmp2.get(12) == null ? "":al_Tmp2.get(12).toString().trim()) + "\",");
						stringBuffer.append("\"gesind\" : \"" + doSpecial(al_Tmp2.get(13) == null ? "":al_Tmp2.get(13).toString().trim()) + "\",");
						stringBuffer.append("\"gessrc\" : \"" + doSpecial(al_Tmp2.get(14) == null ? "":al_Tmp2.get(14).toString().trim()) + "\",");
						stringBuffer.append("\"gestyp\" : \"" + doSpecial(al_Tmp2.get(15) == null ? "":al_Tmp2.get(15).toString().trim()) + "\",");
						stringBuffer.append("\"geslev\" : \"" + doSpecial(al_Tmp2.get(16) == null ? "":al_Tmp2.get(16).toString().trim()) + "\",");
						stringBuffer.append("\"credrat\" : \"" + doSpecial(al_Tmp2.get(17) == null ? "":al_Tmp2.get(17).toString().trim()) + "\",");
						stringBuffer.append("\"opnbnk\" : \"" + doSpecial(al_Tmp2.get(19) == null ? "":al_Tmp2.get(19).toString().trim()) + "\",");
						stringBuffer.append("\"bnkacc\" : \"" + doSpecial(al_Tmp2.get(20) == null ? "":al_Tmp2.get(20).toString().trim()) + "\",");
						stringBuffer.append("\"taxnum\" : \"" + doSpecial(al_Tmp2.get(21) == null ? "":al_Tmp2.get(21).toString().trim()) + "\",");
						stringBuffer.append("\"principal\" : \"" + doSpecial(al_Tmp2.get(22) == null ? "":al_Tmp2.get(22).toString().trim()) + "\",");
						stringBuffer.append("\"oth\" : \"" + doSpecial(al_Tmp2.get(23) == null ? "":al_Tmp2.get(23).toString().trim()) + "\",");
						stringBuffer.append("\"goo\" : \"" + doSpecial(al_Tmp2.get(24) == null ? "":al_Tmp2.get(24).toString().trim()) + "\",");
						stringBuffer.append("\"setgesdat\" : \"" + doSpecial(al_Tmp2.get(25) == null ? "":al_Tmp2.get(25).toString().trim()) + "\",");
						stringBuffer.append("\"setgesusr\" : \"" + doSpecial(al_Tmp2.get(26) == null ? "":al_Tmp2.get(26).toString().trim()) + "\",");
						stringBuffer.append("\"ex1\" : \"" + doSpecial(al_Tmp2.get(37) == null ? "":al_Tmp2.get(37).toString().trim()) + "\",");
						stringBuffer.append("\"ex2\" : \"" + doSpecial(al_Tmp2.get(38) == null ? "":al_Tmp2.get(38).toString().trim()) + "\",");
						stringBuffer.append("\"ex3\" : \"" + doSpecial(al_Tmp2.get(39) == null ? "":al_Tmp2.get(39).toString().trim()) + "\",");
						stringBuffer.append("\"ex6\" : \"" + doSpecial(al_Tmp2.get(40) == null ? "":al_Tmp2.get(40).toString().trim()) + "\",");
						stringBuffer.append("\"ex7\" : \"" + doSpecial(al_Tmp2.get(41) == null ? "":al_Tmp2.get(41).toString().trim()) + "\",");
						stringBuffer.append("\"ex8\" : \"" + doSpecial(al_Tmp2.get(42) == null ? "":al_Tmp2.get(42).toString().trim()) + "\",");
						stringBuffer.append("\"ex9\" : \"" + doSpecial(al_Tmp2.get(43) == null ? "":al_Tmp2.get(43).toString().trim()) + "\",");
						stringBuffer.append("\"ex10\" : \"" + doSpecial(al_Tmp2.get(44) == null ? "":al_Tmp2.get(44).toString().trim()) + "\",");
						stringBuffer.append("\"ex11\" : \"" + doSpecial(al_Tmp2.get(45) == null ? "":al_Tmp2.get(45).toString().trim()) + "\",");
						stringBuffer.append("\"ex12\" : \"" + doSpecial(al_Tmp2.get(46) == null ? "":al_Tmp2.get(46).toString().trim()) + "\",");
						stringBuffer.append("\"ex13\" : \"" + doSpecial(al_Tmp2.get(47) == null ? "":al_Tmp2.get(47).toString().trim()) + "\",");
						stringBuffer.append("\"ex14\" : \"" + doSpecial(al_Tmp2.get(48) == null ? "":al_Tmp2.get(48).toString().trim()) + "\",");
						stringBuffer.append("\"ex15\" : \"" + doSpecial(al_Tmp2.get(49) == null ? "":al_Tmp2.get(49).toString().trim()) + "\",");
						stringBuffer.append("\"ex16\" : \"" + doSpecial(al_Tmp2.get(50) == null ? "":al_Tmp2.get(50).toString().trim()) + "\",");
						stringBuffer.append("\"ex17\" : \"" + doSpecial(al_Tmp2.get(51) == null ? "":al_Tmp2.get(51).toString().trim()) + "\",");
						stringBuffer.append("\"ex18\" : \"" + doSpecial(al_Tmp2.get(52) == null ? "":al_Tmp2.get(52).toString().trim()) + "\",");
						stringBuffer.append("\"ex19\" : \"" + doSpecial(al_Tmp2.get(53) == null ? "":al_Tmp2.get(53).toString().trim()) + "\",");
						stringBuffer.append("\"ex20\" : \"" + doSpecial(al_Tmp2.get(54) == null ? "":al_Tmp2.get(54).toString().trim()) + "\",");
						stringBuffer.append("\"ex21\" : \"" + doSpecial(al_Tmp2.get(55) == null ? "":al_Tmp2.get(55).toString().trim()) + "\",");
						stringBuffer.append("\"ex22\" : \"" + doSpecial(al_Tmp2.get(56) == null ? "":al_Tmp2.get(56).toString().trim()) + "\",");
						stringBuffer.append("\"ex23\" : \"" + doSpecial(al_Tmp2.get(57) == null ? "":al_Tmp2.get(57).toString().trim()) + "\",");
						stringBuffer.append("\"ex24\" : \"" + doSpecial(al_Tmp2.get(58) == null ? "":al_Tmp2.get(58).toString().trim()) + "\",");
						stringBuffer.append("\"ex25\" : \"" + doSpecial(al_Tmp2.get(59) == null ? "":al_Tmp2.get(59).toString().trim()) + "\",");
						stringBuffer.append("\"ex26\" : \"" + doSpecial(al_Tmp2.get(60) == null ? "":al_Tmp2.get(60).toString().trim()) + "\",");
						stringBuffer.append("\"ex27\" : \"" + doSpecial(al_Tmp2.get(61) == null ? "":al_Tmp2.get(61).toString().trim()) + "\",");
						stringBuffer.append("\"ex28\" : \"" + doSpecial(al_Tmp2.get(62) == null ? "":al_Tmp2.get(62).toString().trim()) + "\",");
						stringBuffer.append("\"ex29\" : \"" + doSpecial(al_Tmp2.get(63) == null ? "":al_Tmp2.get(63).toString().trim()) + "\",");
						stringBuffer.append("\"ex30\" : \"" + doSpecial(al_Tmp2.get(64) == null ? "":al_Tmp2.get(64).toString().trim()) + "\",");
						stringBuffer.append("\"ex31\" : \"" + doSpecial(al_Tmp2.get(65) == null ? "":al_Tmp2.get(65).toString().trim()) + "\",");
						stringBuffer.append("\"ex32\" : \"" + doSpecial(al_Tmp2.get(66) == null ? "":al_Tmp2.get(66).toString().trim()) + "\"");
					} 
					// A continuation row with a contact adds another element to the Cons array the
					// customer's first row opened.
					if(gesnumTrue && !"".equals((al_Tmp2.get(36) == null ? "":al_Tmp2.get(36)).toString().trim())){
						stringBuffer.append(",{\"deftflg\" : \"" + doSpecial(al_Tmp2.get(27) == null ? "":al_Tmp2.get(27).toString().trim()) + "\",");
						stringBuffer.append("\"connam\" : \"" + doSpecial(al_Tmp2.get(28) == null ? "":al_Tmp2.get(28).toString().trim()) + "\",");
						// Sex codes "0", "1" and "2" become 男 (male), 女 (female) and 未定
						// (undetermined), and any other value is written as is. equals matches
						// only when the column value is returned as a String.
						if("0".equals(al_Tmp2.get(29) == null ? "" : al_Tmp2.get(29))) {
							stringBuffer.append("\"consex\" : \"男\",");
						} else if("1".equals(al_Tmp2.get(29) == null ? "" : al_Tmp2.get(29))) {
							stringBuffer.append("\"consex\" : \"女\",");
						} else if("2".equals(al_Tmp2.get(29) == null ? "" : al_Tmp2.get(29))) {
							stringBuffer.append("\"consex\" : \"未定\",");
						} else {
							stringBuffer.append("\"consex\" : \"" + doSpecial(al_Tmp2.get(29) == null ? "":al_Tmp2.get(29).toString().trim()) + "\",");
						}
						stringBuffer.append("\"condep\" : \"" + doSpecial(al_Tmp2.get(30) == null ? "":al_Tmp2.get(30).toString().trim()) + "\",");
						stringBuffer.append("\"condut\" : \"" + doSpecial(al_Tmp2.get(31) == null ? "":al_Tmp2.get(31).toString().trim()) + "\",");
						stringBuffer.append("\"offtel\" : \"" + doSpecial(al_Tmp2.get(32) == null ? "":al_Tmp2.get(32).toString().trim()) + "\",");
						stringBuffer.append("\"confax\" : \"" + doSpecial(al_Tmp2.get(33) == null ? "":al_Tmp2.get(33).toString().trim()) + "\",");
						stringBuffer.append("\"coneml\" : \"" + doSpecial(al_Tmp2.get(34) == null ? "":al_Tmp2.get(34).toString().trim()) + "\",");
						stringBuffer.append("\"conmbl\" : \"" + doSpecial(al_Tmp2.get(35) == null ? "":al_Tmp2.get(35).toString().trim()) + "\"}");
					
						// Closes Cons and the customer object, with "]}," when the next row
						// belongs to another customer and "]}" on the last row. Otherwise the
						// array stays open for the next contact. For rows A, A, B, customer A gets
						// two contacts and then "]},".
						if(i < al_Tmp.size()-1 && !gesnum.equals(((ArrayList)al_Tmp.get(i+1)).get(0).toString().trim())){
							stringBuffer.append("]},");
						}else if(i == al_Tmp.size()-1){
							stringBuffer.append("]}");
						}
					}else if(!gesnumTrue && !"".equals((al_Tmp2.get(36) == null ? "":al_Tmp2.get(36)).toString().trim())){
						stringBuffer.append(",\"Cons\" : [");
						stringBuffer.append("{\"deftflg\" : \"" + doSpecial(al_Tmp2.get(27) == null ? "":al_Tmp2.get(27).toString().trim()) + "\",");
						stringBuffer.append("\"connam\" : \"" + doSpecial(al_Tmp2.get(28) == null ? "":al_Tmp2.get(28).toString().trim()) + "\",");
						if("0".equals(al_Tmp2.get(29) == null ? "" : al_Tmp2.get(29))) {
							stringBuffer.append("\"consex\" : \"男\",");
						} else if("1".equals(al_Tmp2.get(29) == null ? "" : al_Tmp2.get(29))) {
							stringBuffer.append("\"consex\" : \"女\",");
						} else if("2".equals(al_Tmp2.get(29) == null ? "" : al_Tmp2.get(29))) {
							stringBuffer.append("\"consex\" : \"未定\",");
						} else {
							stringBuffer.append("\"consex\" : \"" + doSpecial(al_Tmp2.get(29) == null ? "":al_Tmp2.get(29).toString().trim()) + "\",");
						}
						stringBuffer.append("\"condep\" : \"" + doSpecial(al_Tmp2.get(30) == null ? "":al_Tmp2.get(30).toString().trim()) + "\",");
						stringBuffer.append("\"condut\" : \"" + doSpecial(al_Tmp2.get(31) == null ? "":al_Tmp2.get(31).toString().trim()) + "\",");
						stringBuffer.append("\"offtel\" : \"" + doSpecial(al_Tmp2.get(32) == null ? "":al_Tmp2.get(32).toString().trim()) + "\",");
						stringBuffer.append("\"confax\" : \"" + doSpecial(al_Tmp2.get(33) == null ? "":al_Tmp2.get(33).toString().trim()) + "\",");
						stringBuffer.append("\"coneml\" : \"" + doSpecial(al_Tmp2.get(34) == null ? "":al_Tmp2.get(34).toString().trim()) + "\",");
						stringBuffer.append("\"conmbl\" : \"" + doSpecial(al_Tmp2.get(35) == null ? "":al_Tmp2.get(35).toString().trim()) + "\"}");
						if(i < al_Tmp.size()-1 && !gesnum.equals(((ArrayList)al_Tmp.get(i+1)).get(0).toString().trim())){
							stringBuffer.append("]},");
						}else if(i == al_Tmp.size()-1){
							stringBuffer.append("]}");
						}
					}else{
						if(i == al_Tmp.size()-1){
							stringBuffer.append("}");
						} else {
							stringBuffer.append("},");
						}						
					}
				}
				// Closes the data array after the last customer object.
				stringBuffer.append("]");
			}else{
				stringBuffer.append("\"count\":\"" + count_show + "\"");
			}
			stringBuffer.append("}");
			strJson = stringBuffer.toString();
		} catch (Exception e) {
			// The error body replaces any partial output. Returning here still runs the finally
			// block first.
			strJson = "{\"errcode\":-1,\"errmsg\":\"出现异常\"}";
			e.printStackTrace();
			return strJson;
		} finally {
			// If the DBManipulation1 constructor threw, dbManipulation is still null, so this call
			// throws NullPointerException and the inner catch prints it.
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return strJson;
	}
	
	/**
	 * Reads and trims the contact fields and returns result, which is still the empty string.
	 * Every listed key must be present with a non-null value, or toString throws
	 * NullPointerException.
	 */
	public String checkContactData(HashMap<String, Object> map) {
		String result = "";
		String tenantID = map.get("tenantID").toString().trim();
		String email = map.get("email").toString().trim();
		String c_othereml = map.get("c_othereml").toString().trim();
		String connam = map.get("connam").toString().trim();
		String oldconnam = map.get("oldconnam").toString().trim();
		String gesnum = map.get("gesnum").toString().trim();
		String offtel = map.get("offtel").toString().trim();
		String movtel = map.get("movtel").toString().trim();
		String homtel = map.get("homtel").toString().trim();
		String tratel = map.get("tratel").toString().trim();
		return result;
	}
	
	/**
	 * Escapes a value for use inside a JSON string literal. Double quote, backslash, slash and the
	 * control characters \b, \f, \n, \r and \t get backslash forms, and every other character
	 * passes unchanged. For example, a"b/c becomes a\"b\/c. The input must not be null, so callers
	 * replace null with "" first.
	 */
	private String doSpecial(String input) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
            case '\"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '/':
                sb.append("\\/");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
