/*
 * Builds JSON text for goods records and goods classes, and inserts or updates a goods record from
 * spreadsheet-style input. getGoodsList and getClsList open a DBManipulation1 connection, run a
 * count query and then a data query, and turn each returned row into a hand-built JSON object.
 * Every text value goes through doSpecial, and numeric columns also go through checkOE.
 * ImportGooCod takes a list of column names and a matching list of values, writes one tba_goocod
 * row, and on insert also writes a supplier goods row. Each public method closes its connection in
 * a finally block.
 */
package weldavel.CRM;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import enterepknl.UsrPrmSesEJBBean;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.EJBException;

import salmng.ExceptionHandle;

/**
 * Has no constructor logic, and its only instance state is usrPrmSesEJB. Each public method builds
 * its own SQL and connection, so calls do not depend on one another.
 */
public class GoodsBean {

	/**
	 * Shared by all instances. Only ImportGooCod writes to it; the list methods print errors to
	 * standard output instead.
	 */
	static Logger log = new Logger();
	/**
	 * getGoodsList and getClsList replace this with a new instance on every call, so no value
	 * carries over between calls.
	 */
	UsrPrmSesEJBBean usrPrmSesEJB = null;
	
	/**
	 * 获取品名 Json格式
	 * tenantID : 租用编号
	 * begintime : 开始时间
	 * endtime : 结束时间
	 * pagesize : 每页行数
	 * pageindex : 页码
	 * clsnum : 品类编号
	 * goonum : 品名编号
	 * keyword : 关键字搜索 (品名、规格等)
	 * without : 排除的品类编号 (分号分隔)
	 * return : 
	 * 正常返回格式 ： {"total":"2238","count":"2224","data":[{},{}...]}
	 * 异常返回格式 ： {"errcode":-1,"errmsg":"出现异常"}
	 */
	public String getGoodsList(HashMap hm){
		// Stays empty until the whole response is built, so a failure part way through returns
		// only the error JSON and never a partial object.
		String strJson = "";
		StringBuffer stringBuffer = new StringBuffer();

		// 开始时间
		String begintime = hm.get("begintime") == null ? "" : (String) hm.get("begintime");
		// 结束时间
		String endtime = hm.get("endtime") == null ? "" : (String) hm.get("endtime");
		// 每页行数
		String pagesize = hm.get("pagesize") == null ? "10" : (String) hm.get("pagesize");
		// 页码
		String pageindex = hm.get("pageindex") == null ? "1" : (String) hm.get("pageindex");
		// 分类编号
		String clsnum = hm.get("clsnum") == null ? "" : (String) hm.get("clsnum");
		// 品名编号
		String goonum = hm.get("goonum") == null ? "" : (String) hm.get("goonum");
		// 品名关键字
		String keyword = hm.get("keyword") == null ? "" : (String) hm.get("keyword");
		// 要排除的品类编号，分号分隔
		String without = hm.get("without") == null ? "" : (String) hm.get("without");

		// Declared outside the try block so the finally block can call disConnect on it.
		DBManipulation1 dbManipulation = null;
		String strSql = "", strwhere = "", total = "";
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();

		// Every call to append before this point is avoided, so the buffer always starts with "{"
		// and ends with "}" once the try block completes normally.
		try {
			stringBuffer.append("{");
			dbManipulation = new DBManipulation1("usr");

			// A non-numeric pagesize or pageindex throws NumberFormatException here, which the
			// catch block turns into the errcode -1 JSON.
			int pageCount = Integer.parseInt(pagesize);
			int pageIndex = Integer.parseInt(pageindex);
			// An empty begintime or endtime is widened to a far-off bound, so the creation-date
			// filter always has both ends and never needs a separate branch.
			if ("".equals(begintime)||begintime==null) {
				begintime = "1900-01-01";
			}

			if ("".equals(endtime)||endtime==null) {
				endtime = "3000-01-01";
			}
			// BETWEEN is inclusive at both ends. Both bounds are passed through
			// Utils.specCharInSQL before being placed in the quoted literals.
			strwhere += " and gd.c_credat between '" + Utils.specCharInSQL(begintime) + "' and '" + Utils.specCharInSQL(endtime) + "' ";
			if (!"".equals(clsnum)) {
				// Matches the requested class and every class below it, because child inner codes
				// start with the parent's inner code. For example, a class whose c_clsinnnum is
				// "0001" also matches rows classed "00010002". If clsnum has no row, isnull swaps
				// in the fixed literal so the LIKE pattern is not NULL.
				strwhere += " and gd.c_clsnum in (SELECT c_clsnum from tba_goocls where c_clsinnnum" + 
				" like isnull((SELECT c_clsinnnum FROM tba_goocls where c_clsnum =  '"+Utils.specCharInSQL(clsnum)+"'),'@#$&')+'%')";
			}
			if (!"".equals(goonum)) {
				strwhere += " and gd.c_goonum='" + Utils.specCharInSQL(goonum) + "' ";
			}
			// The keyword is applied case-insensitively as a substring match on four columns
			// joined by OR. isnull turns NULL columns into '' so they do not make the whole OR
			// unknown.
			if (!"".equals(keyword)) {
				String safeKeyword = Utils.specCharInSQL(keyword);
				strwhere += " and ((lower(isnull(gd.c_goonam,'')) like lower('%"+safeKeyword+"%'))" +
						" or (lower(isnull(gd.c_ex2,'')) like lower('%"+safeKeyword+"%'))" +
						" or (lower(isnull(gd.c_ex3,'')) like lower('%"+safeKeyword+"%'))" +
						" or (lower(isnull(gd.c_estandard,'')) like lower('%"+safeKeyword+"%'))) ";
			}
			
			String whereOut = "" ;
			String outClassWhere = "";
			// Each semicolon-separated class becomes one prefix LIKE, so the listed classes and
			// all their sub-classes are excluded. String.split drops trailing empty pieces, so
			// "A;B;" gives two entries.
			if(!"".equals(without)){
				String[] withouts = without.split(";");
				for(int i = 0 ;i<withouts.length;i++){
					outClassWhere += " c_clsinnnum like isnull(" +
							"(" +
							" SELECT c_clsinnnum FROM tba_goocls where c_clsnum = " +
							" '"+Utils.specCharInSQL(withouts[i])+"'),'@#$&')+'%' or";
				}
				
				// Every loop pass adds a trailing "or", so the last one is cut off to keep the SQL
				// valid. For example, " ... '%' or" becomes " ... '%' ".
				if(outClassWhere.endsWith("or")){
					outClassWhere = outClassWhere.substring(0,outClassWhere.length()-2);
				}
				whereOut = " and gd.c_clsnum not in " +
						"(SELECT c_clsnum from tba_goocls where "+outClassWhere+")";
			}
			// The count query and the page query share this exact filter, so total is the number
			// of matching rows before paging.
			strwhere += whereOut;
			strSql = "select count(*) from tba_goocod as gd where 1=1 " + strwhere;
			al_Tmp = dbManipulation.execSQL(strSql, 1);
			Iterator it = al_Tmp.iterator();
			// total is only written when the count query returns a row, and it is followed by a
			// comma because count always comes next.
			if (it.hasNext()) {
				total = ((ArrayList) it.next()).get(0).toString();
				stringBuffer.append("\"total\":\"" + total + "\",");
			}

			// Converts the 1-based page number to the 1-based first row for START AT. For example,
			// pagesize 10 and pageindex 3 give 10*(3-1)+1 = 21, so rows 21 to 30 are returned.
			int page = pageCount * (pageIndex - 1) + 1;
			// The position of each entry is the index read back from the row list below: entry 0
			// is al_Tmp2.get(0) and the last entry is get(105). A new column must be added here
			// and in the matching append at the same index.
			String sqlcount[] = new String[]{"gd.c_goonum","gd.c_ex1",
					"gd.c_goonam","gd.c_ex2",
					"gd.c_clsnam","gd.c_ex3",
					"gd.c_estandard","gd.c_packmode",
					"gd.c_epackmode","gd.c_ex4",
					"gd.c_othunt","gd.c_20qty",
					"gd.c_40qty","gd.c_40hqty",
					"gd.c_sampleprice","gd.c_moq",
					
					"gd.c_moqprice","gd.c_refsalpri",
					"gd.c_salpri1cursys","gd.c_ex6",
					"gd.c_salpri2cursys","gd.c_refsalpri3",
					"gd.c_salpri3cursys","gd.c_ex5",
					"gd.c_ex7","gd.c_ex8",
					"gd.c_ex9","gd.c_pervol",
					"gd.c_perwgh","gd.c_ex10",
					"gd.c_ex11","gd.c_ex12",

					"gd.c_ex13","gd.c_ex20",
					"gd.c_credat","gd.c_creman",
					"gd.c_upddat","gd.c_updman",
					"gd.c_basunt","gd.c_gooweight",
					"gd.c_refpurpri","gd.c_splquotedate",
					"gd.c_inventory","gd.c_ex31",
					"gd.c_ex32","gd.c_ex33",
					"gd.c_ex34","gd.c_ex35",
					"gd.c_ex36","gd.c_ex37",
					"gd.c_ex38","gd.c_ex39",
					"gd.c_ex40" ,"gd.c_ex41" ,
					"gd.c_ex42" ,"gd.c_ex43" ,
					"gd.c_ex44" ,"gd.c_ex45" ,
					"gd.c_ex46" ,"gd.c_ex47" ,
					"gd.c_ex48" ,"gd.c_ex49" ,
					"gd.c_ex50" ,"gd.c_ex51" ,
					"gd.c_ex52" ,"gd.c_ex53" ,
					"gd.c_ex54" ,"gd.c_ex55" ,
					"gd.c_ex56" ,"gd.c_ex57" ,
					"gd.c_ex58" ,"gd.c_ex59" ,
					"gd.c_ex60" ,"gd.c_ex61" ,
					"gd.c_ex62" ,"gd.c_ex63" ,
					"gd.c_ex64" ,"gd.c_ex65" ,
					"gd.c_ex66" ,"gd.c_ex67" ,
					"gd.c_ex68" ,"gd.c_ex69" ,
					"gd.c_ex70" ,"gd.c_ex71" ,
					"gd.c_ex72" ,"gd.c_ex73" ,
					"gd.c_ex74" ,"gd.c_ex75" ,
					"gd.c_ex76" ,"gd.c_ex77" ,
					"gd.c_ex78" ,"gd.c_ex79" ,
					"gd.c_ex80" ,"gd.c_ex81" ,
					"gd.c_ex82" ,"gd.c_ex83" ,
					"gd.c_ex84" ,"gd.c_ex85" ,
					"gd.c_ex86" ,"gd.c_ex87" ,
					"gd.c_ex88" ,"gd.c_ex89" ,
					"gd.c_ex90" ,"gd.c_gooimg",
					"c_songoonum","gd.c_clsnum",
					};
			String str_count = "";
			for (int i = 0; i < sqlcount.length; i++) {
				// Two entries are not real gd columns. c_clsnam is looked up from tba_goocls by
				// the row's class number, and c_songoonum becomes all linked c_songoonum values
				// from tbs_matmarset joined with ';'. The entry names stay unchanged so the count
				// and order still match the array.
				if("gd.c_clsnam".equals(sqlcount[i])){
					str_count += "(select c_clsnam from tba_goocls where c_clsnum=gd.c_clsnum),";
				}else if("c_songoonum".equals(sqlcount[i])){
					str_count += "(select list(c_songoonum,';') from tbs_matmarset where c_fagoonum =gd.c_goonum) as c_songoonum,";
				}else{
					str_count += sqlcount[i]+",";
				}
			}
			// Drops the comma left after the last select item.
			str_count = str_count.substring(0, str_count.length() - 1);

			strSql = "select top " + pageCount + " start at " + page + " " + str_count
					+ " from tba_goocod as gd where 1=1 " + strwhere + " order by gd.c_credat desc";
			// The second argument tells execSQL how many columns each returned row holds. It comes
			// from the array length so it always matches the select list.
			al_Tmp = dbManipulation.execSQL(strSql, sqlcount.length);
			it = al_Tmp.iterator();
			usrPrmSesEJB = new UsrPrmSesEJBBean();
			if (al_Tmp != null && al_Tmp.size() > 0) {
				// count is the number of rows on this page, while total is the number across all
				// pages.
				stringBuffer.append("\"count\":\"" + al_Tmp.size() + "\",");
				stringBuffer.append("\"data\":[");
				for (int i = 0; i < al_Tmp.size(); i++) {
					al_Tmp2 = (ArrayList) it.next();

					// Each field turns null into "", trims it, and escapes it with doSpecial
					// before wrapping it in quotes. As a result every value in the JSON is a
					// string, even numbers and dates.
					stringBuffer.append("{\"Goonum\" : \"" + doSpecial(al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim()) + "\",");
					stringBuffer.append("\"ciqgoonum\" : \"" + doSpecial(al_Tmp2.get(1) == null ? "" : al_Tmp2.get(1).toString().trim()) + "\",");
					stringBuffer.append("\"goonam\" : \"" + doSpecial(al_Tmp2.get(2) == null ? "" : al_Tmp2.get(2).toString().trim()) + "\",");
					stringBuffer.append("\"gooengnam\" : \"" + doSpecial(al_Tmp2.get(3) == null ? "" : al_Tmp2.get(3).toString().trim()) + "\",");
					stringBuffer.append("\"clsnam\" : \"" + doSpecial(al_Tmp2.get(4) == null ? "" : al_Tmp2.get(4).toString().trim()) + "\",");
					stringBuffer.append("\"standard\" : \"" + doSpecial(al_Tmp2.get(5) == null ? "" : al_Tmp2.get(5).toString().trim()) + "\",");
					stringBuffer.append("\"engstandard\" : \"" + doSpecial(al_Tmp2.get(6) == null ? "" : al_Tmp2.get(6).toString().trim())+ "\",");
					stringBuffer.append("\"packmode\" : \"" + doSpecial(al_Tmp2.get(7) == null ? "" : al_Tmp2.get(7).toString().trim()) + "\",");
					stringBuffer.append("\"engpackmode\" : \"" + doSpecial(al_Tmp2.get(8) == null ? "" : al_Tmp2.get(8).toString().trim()) + "\",");
					stringBuffer.append("\"packunit\" : \"" + doSpecial(al_Tmp2.get(9) == null ? "" : al_Tmp2.get(9).toString().trim()) + "\",");
					stringBuffer.append("\"unit\" : \"" + doSpecial(al_Tmp2.get(10) == null ? "" : al_Tmp2.get(10).toString().trim())+ "\",");
					// Numeric columns also pass through checkOE, so a zero that comes back as
					// "0E-8" is sent as "0".
					stringBuffer.append("\"twentyqty\" : \"" +doSpecial(checkOE( al_Tmp2.get(11) == null ? "" : al_Tmp2.get(11).toString().trim())) +"\",");
					stringBuffer.append("\"fortyqty\" : \"" +doSpecial(checkOE( al_Tmp2.get(12) == null ? "" : al_Tmp2.get(12).toString().trim())) +"\",");
					stringBuffer.append("\"fortyhqty\" : \"" +doSpecial(checkOE( al_Tmp2.get(13) == null ? "" : al_Tmp2.get(13).toString().trim())) +"\",");
					stringBuffer.append("\"sampleprice\" : \"" +doSpecial(checkOE( al_Tmp2.get(14) == null ? "" : al_Tmp2.get(14).toString().trim())) +"\",");
					stringBuffer.append("\"moq\" : \"" +doSpecial(checkOE( al_Tmp2.get(15) == null ? "" : al_Tmp2.get(15).toString().trim())) +"\",");
					stringBuffer.append("\"moqprice\" : \"" +doSpecial(checkOE( al_Tmp2.get(16) == null ? "" : al_Tmp2.get(16).toString().trim())) +"\",");
					stringBuffer.append("\"salpri1\" : \"" +doSpecial(checkOE( al_Tmp2.get(17) == null ? "" : al_Tmp2.get(17).toString().trim())) +"\",");
					stringBuffer.append("\"salpri1cursys\" : \"" + doSpecial(al_Tmp2.get(18) == null ? "" : al_Tmp2.get(18).toString().trim()) + "\",");
					stringBuffer.append("\"salpri2\" : \"" +doSpecial(checkOE( al_Tmp2.get(19) == null ? "" : al_Tmp2.get(19).toString().trim())) +"\",");
					
					stringBuffer.append("\"salpri2cursys\" : \"" + doSpecial(al_Tmp2.get(20) == null ? "" : al_Tmp2.get(20).toString().trim()) + "\",");
					stringBuffer.append("\"salpri3\" : \"" +doSpecial(checkOE( al_Tmp2.get(21) == null ? "" : al_Tmp2.get(21).toString().trim())) +"\",");
					stringBuffer.append("\"salpri3cursys\" : \"" + doSpecial(al_Tmp2.get(22) == null ? "" : al_Tmp2.get(22).toString().trim())+ "\",");
					stringBuffer.append("\"packsize\" : \"" +doSpecial(checkOE( al_Tmp2.get(23) == null ? "" : al_Tmp2.get(23).toString().trim())) +"\",");
					stringBuffer.append("\"long\" : \"" +doSpecial(checkOE( al_Tmp2.get(24) == null ? "" : al_Tmp2.get(24).toString().trim())) +"\",");
					stringBuffer.append("\"width\" : \"" +doSpecial(checkOE( al_Tmp2.get(25) == null ? "" : al_Tmp2.get(25).toString().trim())) +"\",");
					stringBuffer.append("\"high\" : \"" +doSpecial(checkOE( al_Tmp2.get(26) == null ? "" : al_Tmp2.get(26).toString().trim())) +"\",");
					

					stringBuffer.append("\"vol\" : \"" +doSpecial(checkOE( al_Tmp2.get(27) == null ? "" : al_Tmp2.get(27).toString().trim())) +"\",");
					stringBuffer.append("\"boxnw\" : \"" +doSpecial(checkOE( al_Tmp2.get(28) == null ? "" : al_Tmp2.get(28).toString().trim())) +"\",");
					stringBuffer.append("\"boxgw\" : \"" +doSpecial(checkOE( al_Tmp2.get(29) == null ? "" : al_Tmp2.get(29).toString().trim())) +"\",");
					stringBuffer.append("\"wunit\" : \"" + doSpecial(al_Tmp2.get(30) == null ? "" : al_Tmp2.get(30).toString().trim())+ "\",");
					stringBuffer.append("\"vatrat\" : \"" +doSpecial(checkOE( al_Tmp2.get(31) == null ? "" : al_Tmp2.get(31).toString().trim())) +"\",");
					stringBuffer.append("\"taxrebaterat\" : \"" +doSpecial(checkOE( al_Tmp2.get(32) == null ? "" : al_Tmp2.get(32).toString().trim())) +"\",");
					stringBuffer.append("\"remark\" : \"" + doSpecial(al_Tmp2.get(33) == null ? "" : al_Tmp2.get(33).toString().trim())+ "\",");
					stringBuffer.append("\"credat\" : \"" + doSpecial(al_Tmp2.get(34) == null ? "" : al_Tmp2.get(34).toString().trim())+ "\",");
					stringBuffer.append("\"creman\" : \"" + doSpecial(al_Tmp2.get(35) == null ? "" : al_Tmp2.get(35).toString().trim())+ "\",");
					stringBuffer.append("\"upddat\" : \"" + doSpecial(al_Tmp2.get(36) == null ? "" : al_Tmp2.get(36).toString().trim())+ "\",");
					stringBuffer.append("\"updman\" : \"" + doSpecial(al_Tmp2.get(37) == null ? "" : al_Tmp2.get(37).toString().trim())+ "\",");
					stringBuffer.append("\"basunt\" : \"" + doSpecial(al_Tmp2.get(38) == null ? "" : al_Tmp2.get(38).toString().trim())+ "\",");
					stringBuffer.append("\"gooweight\" : \"" +doSpecial(checkOE( al_Tmp2.get(39) == null ? "" : al_Tmp2.get(39).toString().trim())) +"\",");
					
					stringBuffer.append("\"refpurpri\" : \"" +doSpecial(checkOE( al_Tmp2.get(40) == null ? "" : al_Tmp2.get(40).toString().trim())) +"\",");
					stringBuffer.append("\"splquotedate\" : \"" + doSpecial(al_Tmp2.get(41) == null ? "" : al_Tmp2.get(41).toString().trim())+ "\",");
					stringBuffer.append("\"inventory\" : \"" +doSpecial(checkOE( al_Tmp2.get(42) == null ? "" : al_Tmp2.get(42).toString().trim())) +"\",");
					stringBuffer.append("\"ex31\" : \"" + doSpecial(al_Tmp2.get(43) == null ? "" : al_Tmp2.get(43).toString().trim()) + "\",");
					stringBuffer.append("\"ex32\" : \"" + doSpecial(al_Tmp2.get(44) == null ? "" : al_Tmp2.get(44).toString().trim()) + "\",");
					stringBuffer.append("\"ex33\" : \"" + doSpecial(al_Tmp2.get(45) == null ? "" : al_Tmp2.get(45).toString().trim()) + "\",");
					stringBuffer.append("\"ex34\" : \"" + doSpecial(al_Tmp2.get(46) == null ? "" : al_Tmp2.get(46).toString().trim()) + "\",");
					stringBuffer.append("\"ex35\" : \"" + doSpecial(al_Tmp2.get(47) == null ? "" : al_Tmp2.get(47).toString().trim())+ "\",");
					stringBuffer.append("\"ex36\" : \"" + doSpecial(al_Tmp2.get(48) == null ? "" : al_Tmp2.get(48).toString().trim())+ "\",");
					stringBuffer.append("\"ex37\" : \"" + doSpecial(al_Tmp2.get(49) == null ? "" : al_Tmp2.get(49).toString().trim())+ "\",");
					stringBuffer.append("\"ex38\" : \"" + doSpecial(al_Tmp2.get(50) == null ? "" : al_Tmp2.get(50).toString().trim())+ "\",");
					stringBuffer.append("\"ex39\" : \"" + doSpecial(al_Tmp2.get(51) == null ? "" : al_Tmp2.get(51).toString().trim())+ "\",");
					stringBuffer.append("\"ex40\" : \"" + doSpecial(al_Tmp2.get(52) == null ? "" : al_Tmp2.get(52).toString().trim())+ "\",");
					stringBuffer.append("\"ex41\" : \"" + doSpecial(al_Tmp2.get(53) == null ? "" : al_Tmp2.get(53).toString().trim())+ "\",");
					stringBuffer.append("\"ex42\" : \"" + doSpecial(al_Tmp2.get(54) == null ? "" : al_Tmp2.get(54).toString().trim())+ "\",");
					stringBuffer.append("\"ex43\" : \"" + doSpecial(al_Tmp2.get(55) == null ? "" : al_Tmp2.get(55).toString().trim())+ "\",");
					stringBuffer.append("\"ex44\" : \"" + doSpecial(al_Tmp2.get(56) == null ? "" : al_Tmp2.get(56).toString().trim())+ "\",");
					stringBuffer.append("\"ex45\" : \"" + doSpecial(al_Tmp2.get(57) == null ? "" : al_Tmp2.get(57).toString().trim())+ "\",");
					stringBuffer.append("\"ex46\" : \"" + doSpecial(al_Tmp2.get(58) == null ? "" : al_Tmp2.get(58).toString().trim())+ "\",");
					stringBuffer.append("\"ex47\" : \"" + doSpecial(al_Tmp2.get(59) == null ? "" : al_Tmp2.get(59).toString().trim())+ "\",");
					stringBuffer.append("\"ex48\" : \"" + doSpecial(al_Tmp2.get(60) == null ? "" : al_Tmp2.get(60).toString().trim())+ "\",");
					stringBuffer.append("\"ex49\" : \"" + doSpecial(al_Tmp2.get(61) == null ? "" : al_Tmp2.get(61).toString().trim())+ "\",");
					stringBuffer.append("\"ex50\" : \"" + doSpecial(al_Tmp2.get(62) == null ? "" : al_Tmp2.get(62).toString().trim())+ "\",");
					stringBuffer.append("\"ex51\" : \"" + doSpecial(al_Tmp2.get(63) == null ? "" : al_Tmp2.get(63).toString().trim())+ "\",");
					stringBuffer.append("\"ex52\" : \"" + doSpecial(al_Tmp2.get(64) == null ? "" : al_Tmp2.get(64).toString().trim())+ "\",");
					stringBuffer.append("\"ex53\" : \"" + doSpecial(al_Tmp2.get(65) == null ? "" : al_Tmp2.get(65).toString().trim())+ "\",");
					stringBuffer.append("\"ex54\" : \"" + doSpecial(al_Tmp2.get(66) == null ? "" : al_Tmp2.get(66).toString().trim())+ "\",");
					stringBuffer.append("\"ex55\" : \"" + doSpecial(al_Tmp2.get(67) == null ? "" : al_Tmp2.get(67).toString().trim())+ "\",");
					stringBuffer.append("\"ex56\" : \"" + doSpecial(al_Tmp2.get(68) == null ? "" : al_Tmp2.get(68).toString().trim())+ "\",");
					stringBuffer.append("\"ex57\" : \"" + doSpecial(al_Tmp2.get(69) == null ? "" : al_Tmp2.get(69).toString().trim())+ "\",");
					stringBuffer.append("\"ex58\" : \"" + doSpecial(al_Tmp2.get(70) == null ? "" : al_Tmp2.get(70).toString().trim())+ "\",");
					stringBuffer.append("\"ex59\" : \"" + doSpecial(al_Tmp2.get(71) == null ? "" : al_Tmp2.get(71).toString().trim())+ "\",");
					stringBuffer.append("\"ex60\" : \"" + doSpecial(al_Tmp2.get(72) == null ? "" : al_Tmp2.get(72).toString().trim())+ "\",");
					stringBuffer.append("\"ex61\" : \"" + doSpecial(al_Tmp2.get(73) == null ? "" : al_Tmp2.get(73).toString().trim())+ "\",");
					stringBuffer.append("\"ex62\" : \"" + doSpecial(al_Tmp2.get(74) == null ? "" : al_Tmp2.get(74).toString().trim())+ "\",");
					stringBuffer.append("\"ex63\" : \"" + doSpecial(al_Tmp2.get(75) == null ? "" : al_Tmp2.get(75).toString().trim())+ "\",");
					stringBuffer.append("\"ex64\" : \"" + doSpecial(al_Tmp2.get(76) == null ? "" : al_Tmp2.get(76).toString().trim())+ "\",");
					stringBuffer.append("\"ex65\" : \"" + doSpecial(al_Tmp2.get(77) == null ? "" : al_Tmp2.get(77).toString().trim())+ "\",");
					stringBuffer.append("\"ex66\" : \"" + doSpecial(al_Tmp2.get(78) == null ? "" : al_Tmp2.get(78).toString().trim())+ "\",");
					stringBuffer.append("\"ex67\" : \"" + doSpecial(al_Tmp2.get(79) == null ? "" : al_Tmp2.get(79).toString().trim())+ "\",");
					stringBuffer.append("\"ex68\" : \"" + doSpecial(al_Tmp2.get(80) == null ? "" : al_Tmp2.get(80).toString().trim())+ "\",");
					stringBuffer.append("\"ex69\" : \"" + doSpecial(al_Tmp2.get(81) == null ? "" : al_Tmp2.get(81).toString().trim())+ "\",");
					stringBuffer.append("\"ex70\" : \"" + doSpecial(al_Tmp2.get(82) == null ? "" : al_Tmp2.get(82).toString().trim())+ "\",");
					stringBuffer.append("\"ex71\" : \"" + doSpecial(al_Tmp2.get(83) == null ? "" : al_Tmp2.get(83).toString().trim())+ "\",");
					stringBuffer.append("\"ex72\" : \"" + doSpecial(al_Tmp2.get(84) == null ? "" : al_Tmp2.get(84).toString().trim())+ "\",");
					stringBuffer.append("\"ex73\" : \"" + doSpecial(al_Tmp2.get(85) == null ? "" : al_Tmp2.get(85).toString().trim())+ "\",");
					stringBuffer.append("\"ex74\" : \"" + doSpecial(al_Tmp2.get(86) == null ? "" : al_Tmp2.get(86).toString().trim())+ "\",");
					stringBuffer.append("\"ex75\" : \"" + doSpecial(al_Tmp2.get(87) == null ? "" : al_Tmp2.get(87).toString().trim())+ "\",");
					stringBuffer.append("\"ex76\" : \"" + doSpecial(al_Tmp2.get(88) == null ? "" : al_Tmp2.get(88).toString().trim())+ "\",");
					stringBuffer.append("\"ex77\" : \"" + doSpecial(al_Tmp2.get(89) == null ? "" : al_Tmp2.get(89).toString().trim())+ "\",");
					stringBuffer.append("\"ex78\" : \"" + doSpecial(al_Tmp2.get(90) == null ? "" : al_Tmp2.get(90).toString().trim())+ "\",");
					stringBuffer.append("\"ex79\" : \"" + doSpecial(al_Tmp2.get(91) == null ? "" : al_Tmp2.get(91).toString().trim())+ "\",");
					stringBuffer.append("\"ex80\" : \"" + doSpecial(al_Tmp2.get(92) == null ? "" : al_Tmp2.get(92).toString().trim())+ "\",");
					stringBuffer.append("\"ex81\" : \"" + doSpecial(al_Tmp2.get(93) == null ? "" : al_Tmp2.get(93).toString().trim())+ "\",");
					stringBuffer.append("\"ex82\" : \"" + doSpecial(al_Tmp2.get(94) == null ? "" : al_Tmp2.get(94).toString().trim())+ "\",");
					stringBuffer.append("\"ex83\" : \"" + doSpecial(al_Tmp2.get(95) == null ? "" : al_Tmp2.get(95).toString().trim())+ "\",");
					stringBuffer.append("\"ex84\" : \"" + doSpecial(al_Tmp2.get(96) == null ? "" : al_Tmp2.get(96).toString().trim())+ "\",");
					stringBuffer.append("\"ex85\" : \"" + doSpecial(al_Tmp2.get(97) == null ? "" : al_Tmp2.get(97).toString().trim())+ "\",");
					stringBuffer.append("\"ex86\" : \"" + doSpecial(al_Tmp2.get(98) == null ? "" : al_Tmp2.get(98).toString().trim())+ "\",");
					stringBuffer.append("\"ex87\" : \"" + doSpecial(al_Tmp2.get(99) == null ? "" : al_Tmp2.get(99).toString().trim())+ "\",");
					stringBuffer.append("\"ex88\" : \"" + doSpecial(al_Tmp2.get(100) == null ? "" : al_Tmp2.get(100).toString().trim())+ "\",");
					stringBuffer.append("\"ex89\" : \"" + doSpecial(al_Tmp2.get(101) == null ? "" : al_Tmp2.get(101).toString().trim())+ "\",");
					stringBuffer.append("\"ex90\" : \"" + doSpecial(al_Tmp2.get(102) == null ? "" : al_Tmp2.get(102).toString().trim())+ "\",");
					stringBuffer.append("\"gooimg\" : \"" + doSpecial(al_Tmp2.get(103) == null ? "" : al_Tmp2.get(103).toString().trim())+ "\",");
					stringBuffer.append("\"songoonum\" : \"" + doSpecial(al_Tmp2.get(104) == null ? "" : al_Tmp2.get(104).toString().trim())+ "\",");
					// The last field closes the object with "}" and not a comma.
					stringBuffer.append("\"clsnum\" : \"" + doSpecial(al_Tmp2.get(105) == null ? "" : al_Tmp2.get(105).toString().trim()) + "\"}");
					// Puts a comma between objects but not after the last one, so the array stays
					// valid JSON.
					if (i < al_Tmp.size() - 1)
						stringBuffer.append(",");
				}
				stringBuffer.append("]");
			}else{
				// With no rows, the response holds total and count "0" but no data key.
				stringBuffer.append("\"count\":\"" + al_Tmp.size() + "\"");
			}
			stringBuffer.append("}");
			strJson = stringBuffer.toString();
		} catch (Exception e) {
			strJson = "{\"errcode\":-1,\"errmsg\":\"出现异常\"}";
			// Prints the last SQL assigned, which is the count query or the page query depending
			// on where the failure happened.
			System.out.println("ERROR-->GoodsBean-->getGoodsList-->sql:" + strSql);
			e.printStackTrace();
		} finally {
			try {
				// Runs on both success and failure, so the connection opened above is always
				// released.
				dbManipulation.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strJson;
	}
	
	/**
	 * Only the exact text "0E-8" is replaced. That is how a BigDecimal zero with scale 8 prints,
	 * for example new BigDecimal("0.00000000").toString(). Other values, including other zero
	 * scales such as "0E-4", pass through unchanged.
	 */
	private String checkOE(String num){
		if("0E-8".equals(num)){
			num = "0";
		}
		return num;
	}
	
	/** 
     * 处理特殊结构 
     *  
     * @param str 
     * @return 转换后的JSON字符串 
     */  
    private   String doSpecial(String str) {  
        // Expects a non-null string. Every caller in this class swaps null for "" before calling.
        StringBuffer sb = new StringBuffer();  
        for (int index = 0; index < str.length(); index++) {  
            char tmp = str.charAt(index);  
            // Quote, slash and backslash get a backslash in front. Newline, carriage return, tab,
            // backspace and form feed become their two-character JSON escapes. Every other
            // character, including other control characters and non-ASCII text, is copied as is.
            switch (tmp) {  
                  
            case '"':
            case '/': {  
                sb.append("\\" + tmp);  
                break;  
            }  
            case '\n': {  
                sb.append("\\n");  
                break;  
            }  
            case '\r': {  
                sb.append("\\r");  
                break;  
            }  
            case '\\': {  
                sb.append("\\\\");  
                break;  
            }  
            case '\t': {  
                sb.append("\\t");  
                break;  
            }  
            case '\b': {  
                sb.append("\\b");  
                break;  
            }  
            case '\f': {  
                sb.append("\\f");  
                break;  
            }  
            default: {  
                sb.append(tmp);  
            }  
            }  
        }  
        return sb.toString();  
    }
    
    
    /**
     * 获取品类数据 Json格式
     * tenantID : 租用编号
     * return : 
     * 正常返回格式 ： {"total":"2238","data":[{},{}...]}
     * 异常返回格式 ： {"errcode":-1,"errmsg":"出现异常"}
     */
    public String getClsList(HashMap hm){
		// Returns every goods class with no filter, ordered by inner code.
		String strJson = "";
		StringBuffer stringBuffer = new StringBuffer();

		DBManipulation1 dbManipulation = null;
		String strSql = "", strwhere = "", total = "";
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();

		try {
			stringBuffer.append("{");
			dbManipulation = new DBManipulation1("usr");
			// strwhere is never filled in this method, so total is the number of all rows in
			// tba_goocls.
			strSql = "select count(*) from tba_goocls as gd where 1=1 " + strwhere;
			al_Tmp = dbManipulation.execSQL(strSql, 1);
			Iterator it = al_Tmp.iterator();
			if (it.hasNext()) {
				total = ((ArrayList) it.next()).get(0).toString();
				stringBuffer.append("\"total\":\"" + total + "\",");
			}
			// The data query reads by position: index 0 is c_clsnum, 1 is c_clsnam, 2 is
			// c_clsmotnum and 3 is c_clsinnnum.
			String sqlcount[] = new String[]{"gc.c_clsnum","gc.c_clsnam","gc.c_clsmotnum","gc.c_clsinnnum",};
			String str_count = "";
			for (int i = 0; i < sqlcount.length; i++) {
				str_count += sqlcount[i]+",";
			}
			str_count = str_count.substring(0, str_count.length() - 1);

			// Sorting by inner code puts each parent before its children, because a shorter prefix
			// sorts before its extensions.
			strSql = "select "+str_count+"  from tba_goocls as gc where 1=1 " + strwhere + " order by c_clsinnnum";
			al_Tmp = dbManipulation.execSQL(strSql, sqlcount.length);
			it = al_Tmp.iterator();
			usrPrmSesEJB = new UsrPrmSesEJBBean();
			if (al_Tmp != null && al_Tmp.size() > 0) {
				stringBuffer.append("\"data\":[");
				for (int i = 0; i < al_Tmp.size(); i++) {
					al_Tmp2 = (ArrayList) it.next();
					stringBuffer.append("{\"clsnum\" : \"" + doSpecial(al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim()) + "\",");
					stringBuffer.append("\"clsnam\" : \"" + doSpecial(al_Tmp2.get(1) == null ? "" : al_Tmp2.get(1).toString().trim()) + "\",");
					// Each level of the inner code takes four characters. clsfanum is the inner
					// code with its last four removed, for example "00010002" gives "0001". A code
					// of four characters or fewer is top level and gets "".
					String clsinnnum = doSpecial(al_Tmp2.get(3) == null ? "" : al_Tmp2.get(3).toString().trim());
					stringBuffer.append("\"clsinnnum\" : \"" + clsinnnum + "\",");
					// 上级内码为去掉末4位的内码
					if(clsinnnum.length()>4)
						stringBuffer.append("\"clsfanum\" : \"" + clsinnnum.substring(0,clsinnnum.length()-4) + "\"}");
					else
						stringBuffer.append("\"clsfanum\" : \"\"}");
					if (i < al_Tmp.size() - 1)
						stringBuffer.append(",");
				}
				stringBuffer.append("]");
			}else{
				// Unlike getGoodsList, count is only written when there are no rows. A non-empty
				// result has total and data but no count.
				stringBuffer.append("\"count\":\"" + al_Tmp.size() + "\"");
			}
			stringBuffer.append("}");
			strJson = stringBuffer.toString();
		} catch (Exception e) {
			strJson = "{\"errcode\":-1,\"errmsg\":\"出现异常\"}";
			e.printStackTrace();
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strJson;
	}
    
    
    /**
     * 品名插入修改
     * ChangeFlg 修改 ： Y
     * **/
    public String ImportGooCod(HashMap<String, Object> params){
		// params holds two lists that must line up by index: queryList holds tba_goocod column
		// names and alist holds the values for those columns. changeFlg "Y" selects update and
		// anything else selects insert. tenantID picks the database connection.
		String tenantID = params.get("tenantID") == null ? "" : params.get("tenantID").toString();
		String usrnam = params.get("usrnam") == null ? "" : params.get("usrnam").toString();
		ArrayList alist = (ArrayList) (params.get("alist") == null ? "" : params.get("alist"));
		ArrayList queryList = (ArrayList) (params.get("queryList") == null ? "" : params.get("queryList"));
		String changeFlg = params.get("changeFlg") == null ? "" : params.get("changeFlg").toString();
		String picname = params.get("picname") == null ? "" : params.get("picname").toString();
		String returnflag = "0";
		// The insert always starts with these five columns, and their values are written in the
		// same order in the INSERT statement further down.
		String colnum = "c_mrk,c_credat,c_creman,c_upddat,c_updman,";
		String strSql = "";
		ArrayList updVal = new ArrayList();
		String updcolnum = "";
		String goonum = "";
		String values = "";
		String splnum = "";
		String splnam = "";
		String goonam = "";
		String spl = "";
		// Stay at -1 unless queryList contains c_splnum or c_splnam. The later steps check these
		// to know which supplier columns are present.
		int splnum_index = -1;
		int splnam_index = -1;
		DBManipulation1 dbManipulation = null;
		if(alist!=null){
	    	for(int i=0;i<alist.size();i++){
	    		// updVal is a normalised copy of alist, so the original values stay available for
	    		// the supplier and goods name reads further down.
	    		String cellStr = alist.get(i) == null ? "" : (String)alist.get(i);
	    		// 科学计数法转为普通数字
	    		if(cellStr.matches("^((-?\\d+\\.?\\d*)[Ee]{1}(-?\\d+))$")){
	    			// Spreadsheet cells can hold numbers in exponent form, and those are rewritten
	    			// as plain decimals. For example "1.5E3" becomes "1500" and "1E-2" becomes
	    			// "0.01". Text that does not fully match the pattern is left alone.
	    			cellStr = new BigDecimal(cellStr).toPlainString();
	    		}
	    		updVal.add(cellStr);
	    	}
	    }
		try {
			dbManipulation = new DBManipulation1("usr" , tenantID);
			

			//按供应商编号查询供应商名称
			for(int i=0;i<queryList.size();i++){
				String c_colnum = queryList.get(i).toString();
				if("c_splnum".equals(c_colnum)){
					splnum = ((String)updVal.get(i)).trim();
					strSql = "select c_splnam from tba_splcod where c_splnum='"+Utils.specCharInSQL(splnum)+"'";
					ArrayList li = dbManipulation.execSQL(strSql, 1);
					if(li!=null && li.size()>0){
						spl = ((ArrayList)li.get(0)).get(0).toString().trim();
					}
					splnum_index = i;
				}else if("c_splnam".equals(c_colnum)){
					splnam = ((String)updVal.get(i)).trim();
					splnam_index = i;
				}
			}
			//处理供应商的名字为空的情况。
			if(!"".equals(splnum) && "".equals(splnam) && !"".equals(spl)){
				splnam = spl;
			}
			
			// Writes the filled-in name back into its value slot, which only works when the sheet
			// has a c_splnam column.
			if(splnum_index != -1&&splnam_index != -1){
				updVal.set(splnam_index, splnam);
			}

			// 拼接插入的列名或更新的赋值语句
			for (int i = 0;i < queryList.size();i++){
				String c_colnum = queryList.get(i).toString();
				// In update mode, a blank cell leaves its column unchanged because it is left out
				// of the SET list. Only non-blank values become col='value' pairs.
				if(changeFlg.equals("Y")){
					if(!"".equals((String)updVal.get(i))){
						updcolnum +=c_colnum+"='"+Utils.specCharInSQL((String)updVal.get(i))+"',";
					}
					if(c_colnum.equals("c_goonum")){
						goonum = ((String)updVal.get(i)).trim();
						// The value was trimmed first, so only spaces inside the goods number are
						// rejected. For example " AB12 " passes as "AB12", but "AB 12" returns "0"
						// with no SQL run. The finally block still releases the connection.
						if(goonum.lastIndexOf(" ")!=-1){ //不允许品名有空格
							returnflag = "0";
							return returnflag;
						}
					}
				}else{
					// In insert mode, every listed column is inserted, including blank ones, which
					// are inserted as ''. This keeps the column list the same length as the values
					// list.
					colnum +=c_colnum+",";
					if(!"".equals((String)updVal.get(i))){
						if(c_colnum.equals("c_goonum")){
							goonum = ((String)updVal.get(i)).trim();
							if(goonum.lastIndexOf(" ")!=-1){ //不允许品名有空格
								returnflag = "0";
								return returnflag;
							}
							// Stores the trimmed goods number back, so the inserted value has no
							// leading or trailing spaces.
							updVal.set(i, goonum);
						}
					}
				}
				// These read the raw alist values, not the normalised updVal copy, and are used
				// only for the supplier goods row.
				if("c_splnum".equals(c_colnum))
					splnum = alist.get(i) == null ? "" : alist.get(i).toString().trim();
				if("c_goonam".equals(c_colnum))
					goonam = alist.get(i) == null ? "" : alist.get(i).toString().trim();
			}
			// When the sheet has a supplier number but no supplier name column, the found or blank
			// name is still set. updcolnum is only used by the UPDATE statement, so this affects
			// update mode only.
			if(splnum_index != -1&&splnam_index == -1){
				updcolnum +=  "c_splnam='"+Utils.specCharInSQL(splnam)+"',";
			}
			// 拼接插入的各列值
			if(alist!=null){
		    	// Builds a quoted, comma-separated list with no leading comma. The number of
		    	// values is the length of alist, which must equal the number of column names added
		    	// after the five fixed ones.
		    	for(int i = 0;i < alist.size();i++){
			  		if(i == 0){
			  			values = "'"+Utils.specCharInSQL((String)updVal.get(i)) + "'";
			  		}else{
	    				values += ",'"+Utils.specCharInSQL((String)updVal.get(i)) +"'" ;
			    	}

		    	}
			}
		  	
			// The update audit columns are added only when at least one real column changed. The
			// cut at the last comma then removes the trailing separator.
			if(!"".equals(updcolnum)){
				updcolnum +=  "c_upddat=now(),c_updman='"+Utils.specCharInSQL(usrnam)+"',";
				updcolnum = updcolnum.substring(0,updcolnum.lastIndexOf(","));
			}
			// colnum always starts with the five fixed columns, so it is never empty here and the
			// trailing comma is always removed.
			if(!"".equals(colnum)){
				colnum = colnum.substring(0,colnum.lastIndexOf(","));
			}
			// The picture is saved only on insert. It adds two columns and two values together, so
			// the column and value counts still match.
			if(!"".equals(picname)&&!"Y".equals(changeFlg)){
				colnum +=",c_gooimg,c_imgpathsign ";
				values +=",'"+Utils.specCharInSQL(picname)+"','D'";
			}
			// Used for both c_credat and c_upddat on insert. Placed in quotes, it uses
			// Timestamp.toString's yyyy-mm-dd hh:mm:ss.fffffffff form.
			Timestamp datetime = new Timestamp(System.currentTimeMillis());
			// An update targets the row whose c_goonum equals the goods number read from the
			// sheet. The insert's five fixed values line up with c_mrk, c_credat, c_creman,
			// c_upddat and c_updman.
			if (changeFlg.equals("Y")) {
				strSql = "update tba_goocod set "+updcolnum+" where c_goonum='"+Utils.specCharInSQL(goonum)+"'";
			}else{
				strSql = "insert into tba_goocod("+colnum+")values('Y','"+datetime+"','"+Utils.specCharInSQL(usrnam)+"','"+datetime+"','"+Utils.specCharInSQL(usrnam)+"',"+values+")";
			}
			// 执行品名 增加或更新
			dbManipulation.execUpdate(strSql);
 		  	// 有供应商，才有供应商品名
			if(!"".equals(splnum)&&!changeFlg.equals("Y")){
				// 如果是增加品名的话，需要添加一条供应商品名
				// 先删除已有的同名临时供应商品名
				strSql = "delete tba_splgoocod where c_splcod='"+Utils.specCharInSQL(splnum)+"' and c_goonum='"+Utils.specCharInSQL(goonum)+"' and c_splgoonum='sql_"+Utils.specCharInSQL(goonum)+"'";
				// Deleting any earlier row with the same supplier, goods number and "sql_" key
				// first means importing the same goods again leaves one supplier goods row, not a
				// duplicate.
				dbManipulation.execUpdate(strSql);

				strSql = "insert into tba_splgoocod(c_splcod,c_goonum,c_splnam,c_goonam,c_splgoonum) " +
						"values('"+Utils.specCharInSQL(splnum)+"','"+Utils.specCharInSQL(goonum)+"','"+Utils.specCharInSQL(splnam)+"','"+Utils.specCharInSQL(goonam)+"','sql_"+Utils.specCharInSQL(goonum)+"')";
				dbManipulation.execUpdate(strSql);

			}
			// Reached only after all statements have run. The result is "1" for success and "0"
			// for a rejected goods number. Errors do not return a value; they throw.
			returnflag = "1";
		} catch (Exception ex) {
			// The failure is logged and then rethrown as an EJBException carrying the message
			// built by ExceptionHandle, so the caller never receives the "0" set here.
			returnflag = "0";
			System.out.println("strSql:"+strSql);
			log.writeLog("ERROR", "", "", "GoodsBean", "ImportGooCod", ex.getMessage());
			String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
			throw new EJBException(error);
		} finally {
			try {
				// Also runs after the early "0" returns and after the rethrow, so the connection
				// is released on every path once it has been opened.
				dbManipulation.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnflag;
	}
    
}
