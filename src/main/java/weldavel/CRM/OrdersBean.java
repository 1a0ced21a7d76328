/*
 * Reads and writes sales contract header rows (tbt_salecontracth) and their line rows
 * (tbt_salecontractd) through DBManipulation1, building SQL text from column metadata rows
 * supplied by the caller or by ModSesBean. The two select methods map metadata display names to
 * column names, add WHERE filters from a name-to-value map, run the query and return each row as
 * an ordered column-to-value map. The two insert methods validate numeric and date fields, fill in
 * derived amounts and return "1", "1001" or "1002"; updateContracthAmt then re-totals a header
 * from its lines. getcontract assembles one JSON object for a contract from getContractContent
 * plus several CommonBean queries. Each method opens its own connection, disconnects in finally
 * and rethrows failures as EJBException.
 */
package weldavel.CRM;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import enterepknl.ModSesBean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;

import trade.baseinfo.CompInfoBean;

public class OrdersBean {
	
	/**
	 * Shared by all instances; the insert and total methods use it to record an error before
	 * rethrowing.
	 */
	static Logger log = new Logger();
	
	/**
	 * Supplies the column metadata rows (index 12 holds the column name) that getcontract and
	 * getContractContent turn into select lists.
	 */
	ModSesBean modSes = new ModSesBean();
	/**
	 * Only getContractContent assigns this field; the other methods declare a local of the same
	 * name that shadows it.
	 */
	DBManipulation1 dbManipulation = null;
	/**
	 * Builds the JSON array and object text for the secondary sections that getcontract appends.
	 */
	CommonBean commonBean = new CommonBean();
	
	//首列表信息 
	public ArrayList<Map<String, Object>> selectHeard(ArrayList arraylist,HashMap<String, String> hm,
			String queryCriteria, StringBuffer returnColnums,Boolean pd,int pageCount,int pageIndex,String stat){
		// Each metadata row in arraylist is read at index 2 (display name), 11 (table) and 12
		// (column); only rows for tbt_salecontracth count. hm filters by display name,
		// returnColnums with pd picks the select list, and one page of rows is returned.
		String colnums = "";
		String strLine = "";
		String tabnam="";
		int size = 3;
		ArrayList allHeard = new ArrayList();
		ArrayList<Map<String,Object>> returnHeard = new ArrayList<>();
		DBManipulation1 dbManipulation = null;
		StringBuffer colnums1 = new StringBuffer();
		// An empty stat excludes only status '0'; any non-empty text not matched above falls to
		// the last branch and selects status '1' only.
		if(!"".equals(stat)){
			if("已审批".equals(stat)){
				strLine=strLine+" and c_status in ('2','6','8')";
			}else if("待审核".equals(stat)){
				strLine=strLine+" and c_status in ('3','A')";
			}else if("退回".equals(stat)){
				strLine=strLine+" and c_status in ('4','B')";
			}else{
				strLine=strLine+" and c_status='1' ";
			}
		}else{
			strLine=strLine+" and c_status <>'0'";
		}
		for(int i = 0; i < arraylist.size(); i ++){
			tabnam=(((ArrayList)arraylist.get(i)).get(11) == null ? "" : ((ArrayList)arraylist.get(i)).get(11).toString().trim());
			if("tbt_salecontracth".equals(tabnam)){
				colnums=(((ArrayList)arraylist.get(i)).get(12) == null ? "" : ((ArrayList)arraylist.get(i)).get(12).toString().trim());
				String colcurnam = (((ArrayList)arraylist.get(i)).get(2) == null ? "" : ((ArrayList)arraylist.get(i)).get(2).toString().trim());
				if(hm!=null){
				// A filter applies only when its trimmed key equals this row's display name and
				// its value is non-null, so keys naming no metadata row are ignored.
				for (Map.Entry<String, String> entry : hm.entrySet()) {
					if(colcurnam.equals(entry.getKey().trim())&&entry.getValue() != null){
						if("签约日期".equals(entry.getKey().trim())&&entry.getValue() != null){
							// The 签约日期 value is split on "=": one part gives an exact c_subdate
							// match, two parts give an inclusive BETWEEN range, and
							// Utils.nullToDefault is given today's date, formatted yyyy-MM-dd, as
							// the default for each bound.
							String[] arr= entry.getValue().split("=");
							if(arr.length==1){
								strLine = strLine + " and c_subdate ='" + sqlValue(arr[0].trim()) + "'";
							}else{
								Date date = new Date();
								long nowDate = date.getTime();
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
								String now = format.format(nowDate);
								String startTime= Utils.nullToDefault(arr[0],now);
								String endTime= Utils.nullToDefault(arr[1],now);
								strLine = strLine + " and (c_subdate between '" + sqlValue(startTime) + "' and '" + sqlValue(endTime) + "')";
							}
						}else{
							strLine = strLine + " and " + colnums +"="+ "'"+sqlValue(entry.getValue().trim())+"'";
						}
					}
				}
				}
				if(returnColnums!=null){
					// With pd true, only columns whose display name appears in the comma-separated
					// returnColnums are selected, in metadata order, each followed by
					// c_contractnum unless it is the 合同号 column itself; with pd false the whole
					// returnColnums string replaces the select list.
					if(pd ){
						String[] column=returnColnums.toString().split(",");
						for (int p=0;p<column.length;p++) {
							if(column[p].equals(colcurnam)){
								colnums1.append(colnums).append(",");
								if(!"合同号".equals(column[p])){
									colnums1.append("c_contractnum").append(",");
								}
							}
						}
					}else{
						colnums=returnColnums.toString();
					}
				}
				
			}
		}
		// Drops the trailing comma and sets size to the number of chosen columns, the row width
		// passed to execSQL; when nothing was collected, the last matched column or the pd-false
		// list stands and size stays 3.
		if((!colnums1.toString().equals("")) && colnums1.length()>0){
			colnums1.deleteCharAt(colnums1.length()-1);
			size =  colnums1.toString().split(",").length;
			colnums =colnums1.toString();
		}
		// Paging example: pageCount 20 and pageIndex 3 give "top 20 start at 41", rows 41 to 60.
		// The second sort key c_contractnum gives rows with equal queryCriteria values a fixed
		// order across pages.
		String strSql = 
				"select top " +pageCount+" start at " +(pageCount*(pageIndex-1)+1)+" "
						+ colnums+
						" FROM tbt_salecontracth" +
						" where 1=1 " +strLine+" order by "+queryCriteria+" desc,c_contractnum desc";
		try {
			dbManipulation = new DBManipulation1("usr","DBA");
			allHeard = dbManipulation.execSQL(strSql, size);
			// Map keys are taken by position from colnums, so the select list and the row width
			// must line up.
			String[] colnumsHeard = colnums.split(",");
			for (int i = 0; i < allHeard.size(); i ++) {
				ArrayList row = (ArrayList)allHeard.get(i);
				LinkedHashMap map = new LinkedHashMap();
				for (int j = 0; j < row.size(); j ++) {
					// A c_compnum code is replaced by the company name from the "partRecord" rows
					// of getAllCompCod(10000, 1) (code at 0, name at 1); the list is fetched for
					// every such cell, and a code with no match leaves that key out of the row
					// map.
					if("c_compnum".equals(colnumsHeard[j])  ){
						HashMap hms = null;
						ArrayList ckgs = null;
						CompInfoBean company = new CompInfoBean();
						hms = company.getAllCompCod(10000, 1);
						if(hms != null){
							ckgs = (ArrayList)hms.get("partRecord");
						}
						if(ckgs.size()>0){
							for(int k =0;k<ckgs.size();k++){
								String compnum=((ArrayList)ckgs.get(k)).get(0).toString().trim();
								String compnam=((ArrayList)ckgs.get(k)).get(1).toString().trim();
								if(compnum.trim().equals(row.get(j))){
									map.put(colnumsHeard[j],compnam.trim());
									break;
								}
							}
						}
					}else{
						map.put(colnumsHeard[j], row.get(j));
					}
				}
				returnHeard.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("OrdersBean==>selectDetail:"+e.getMessage());
			System.out.println("OrdersBean==>selectDetail:strSql="+strSql);
			throw new EJBException(e.getMessage());
		}finally{
			// Disconnect errors are only printed, so they neither replace the original exception
			// nor block the return.
			try{
				dbManipulation.disConnect();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		
		return returnHeard;
	}
	
	//订单明细
	public ArrayList<Map<String, Object>> selectDetail(ArrayList arraylist,
			HashMap<String, String> hm, String hetonghao,int pageCount,int pageIndex,StringBuffer returnColnums,Boolean pd){
		// Same metadata scheme as selectHeard but restricted to tbt_salecontractd rows; filters
		// and chosen columns are qualified with the "detail" alias because the header table is
		// joined in.
		String colnums = "";
		String strLine = "";
		String tabnam="";
		int size = 5;
		ArrayList allDetail = new ArrayList();
		ArrayList<Map<String,Object>> returnDetail = new ArrayList<>();
		DBManipulation1 dbManipulation = null;
		StringBuffer colnums1 = new StringBuffer();
		for(int i = 0; i < arraylist.size(); i ++){
			tabnam=(((ArrayList)arraylist.get(i)).get(11) == null ? "" : ((ArrayList)arraylist.get(i)).get(11).toString().trim());
			if("tbt_salecontractd".equals(tabnam)){
				colnums=(((ArrayList)arraylist.get(i)).get(12) == null ? "" : ((ArrayList)arraylist.get(i)).get(12).toString().trim());
				String colcurnam = (((ArrayList)arraylist.get(i)).get(2) == null ? "" : ((ArrayList)arraylist.get(i)).get(2).toString().trim());
				if(hm!=null){
				for (Map.Entry<String, String> entry : hm.entrySet()) {
					if(colcurnam.equals(entry.getKey().trim())&&entry.getValue() != null){
						strLine = strLine + " and detail." + colnums +"="+ "'"+sqlValue(entry.getValue().trim())+"'";
					}
				}
				}
				if(returnColnums!=null){
					if(pd ){
						String[] column=returnColnums.toString().split(",");
						for (int p=0;p<column.length;p++) {
							if(column[p].equals(colcurnam)){
								// With pd true the returned map keys keep the "detail." prefix,
								// since they are split from this list.
								colnums1.append("detail."+colnums).append(",");
							}
						}
					}else{
						colnums=returnColnums.toString();
					}
				}
			}
		}
		if((! colnums1.toString().equals("")) && colnums1.length()>0){
			colnums1.deleteCharAt(colnums1.length()-1);
			size =  colnums1.toString().split(",").length;
			colnums =colnums1.toString();
		}
		// The left join adds no selected columns itself; it lets a pd-false returnColnums list
		// name header columns alongside detail ones.
		String strSql = 
				"select " + colnums+" FROM tbt_salecontractd as detail "+
						"left join tbt_salecontracth on tbt_salecontracth.c_contractnum=detail.c_contractnum "+
						" where detail.c_contractnum in (?) " +strLine;
		try{
			dbManipulation = new DBManipulation1("usr","DBA");
			// hetonghao is passed as the value for the single placeholder, so IN (?) matches that
			// one contract number.
			allDetail = dbManipulation.execSQL(strSql, size, hetonghao);
			String[] colnumsDetail = colnums.split(",");
			for (int i = 0; i < allDetail.size(); i ++) {
				LinkedHashMap map = new LinkedHashMap();
				ArrayList row = (ArrayList)allDetail.get(i);
				for (int j = 0; j < row.size(); j ++) {
					map.put(colnumsDetail[j], row.get(j));
				}
				returnDetail.add(map);
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("OrdersBean==>selectDetail:"+e.getMessage());
			System.out.println("OrdersBean==>selectDetail:strSql="+strSql);
			throw new EJBException(e.getMessage());
		}finally{
			try{
				dbManipulation.disConnect();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return returnDetail;
	}
	
	//合同主表添加一行
	public String addOneSaleContracth(HashMap hm) throws EJBException{
		// hm carries "colnums" (field names without the c_ prefix), "colnums3" (numeric field
		// names) and the values, and is changed in place. Returns "1" after the insert, "1002" for
		// a non-numeric value or "1001" for a bad date, both before any database work.
		DBManipulation1 dbManipulation = null;
		String strSql = "";
		try{
			String[] colnums = (String[]) hm.get("colnums");
			StringBuffer clonums = new StringBuffer();
			StringBuffer clonums_val = new StringBuffer();
			String[] colnums3 = (String[]) hm.get("colnums3");
			//校验数字字段：空值给默认值“0”，不是数字则返回1002
			for(int i = 0 ;i<colnums3.length;i++){
				String val = (hm.get(colnums3[i]) == null ? "" : hm.get(colnums3[i]).toString().trim());
				if( ! val.equals("")){
					// Accepts values such as "12", "-3.5" and "+0.25"; rejects "1e3", ".5" and
					// "1,000".
					String regex = "^[+-]?\\d+(\\.\\d+)?$";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(val);
					if(!matcher.matches()) {
						return "1002";
					}
				}else{
					// An empty numeric field becomes "0", so it is inserted as 0 and, for rmbamt,
					// triggers the calculation below.
					hm.put(colnums3[i], "0");
				}
			}
			//校验合计人民币是否为0，如果为0，则需要程序进行运算得出合计人民币的值；
			if("0".equals(hm.get("rmbamt"))){
				BigDecimal amt = new BigDecimal(hm.get("amt").toString().trim());
				BigDecimal exrate = new BigDecimal(hm.get("exrate").toString().trim());
				hm.put("rmbamt", amt.multiply(exrate));
			}
			for(int i = 0 ;i<colnums.length;i++){
				String val = (hm.get(colnums[i]) == null ? "" : hm.get(colnums[i]).toString().trim());
				// Fields left empty are omitted from the column list, so the table supplies their
				// values.
				if( ! val.equals("")){
					if("subdate".equals(colnums[i])||"shipdate".equals(colnums[i])||"createdate".equals(colnums[i])){
						// Only the digit pattern is checked; month and day ranges are not.
						String dateRegex = "\\d{4}-\\d{2}-\\d{2}";
						Pattern pattern = Pattern.compile(dateRegex);
						Matcher matcher = pattern.matcher(val);
						if(!matcher.matches()) {
							return "1001";
						}
						clonums.append("c_"+colnums[i]).append(",");
						clonums_val.append("'"+val+"',");
					}else{
						clonums.append("c_"+colnums[i]).append(",");
						clonums_val.append("'"+sqlValue(val)+"',");
					}
				}
			}
			// The substrings drop the trailing commas; if no field had a value both buffers are
			// empty, substring(0,-1) throws and the caller receives an EJBException.
			strSql = "insert into DBA.tbt_salecontracth (" +
					clonums.substring(0,clonums.length()-1)+ ") values(" +
					clonums_val.substring(0,clonums_val.length()-1) + ")";
			dbManipulation = new DBManipulation1("usr");
			dbManipulation.execUpdate(strSql);
		}catch(Exception ex){
			System.out.println("OrdersBean-->addOneSaleContracth-->strSql="+strSql);
			log.writeLog("ERROR","","","OrdersBean","addOneSaleContracth",ex.getMessage());
			throw new EJBException(ex.getMessage());
		}finally {
			try{
				dbManipulation.disConnect();
			}catch (Exception ex){}
		}
		return "1";
	}
	
	//订单结构表添加一行
	public String addOneSaleContractd(HashMap hm) throws EJBException{
		// Same rules as addOneSaleContracth using "colnums2" and "colnums4"; hm must also hold
		// "seqno" as a String and "orderid" as an Integer, otherwise the casts below throw and
		// surface as an EJBException.
		DBManipulation1 dbManipulation = null;
		String strSql = "";
		try{
			String[] colnums = (String[]) hm.get("colnums2");
			StringBuffer clonums = new StringBuffer();
			StringBuffer clonums_val = new StringBuffer();
			String[] colnums4 = (String[]) hm.get("colnums4");
			//校验数字字段：空值给默认值“0”，不是数字则返回1002
			for(int i = 0 ;i<colnums4.length;i++){
				String val = (hm.get(colnums4[i]) == null ? "" : hm.get(colnums4[i]).toString().trim());
				if( ! val.equals("")){
					String regex = "^[+-]?\\d+(\\.\\d+)?$";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(val);
					if(!matcher.matches()) {
						return "1002";
					}
				}else{
					hm.put(colnums4[i], "0");
				}
			}
			//校验金额是否为0，如果为0，则需要程序进行运算得出金额的值；
			if("0".equals(hm.get("amt"))){
				BigDecimal otherqty = new BigDecimal(hm.get("otherqty").toString().trim());
				BigDecimal otherprice = new BigDecimal(hm.get("otherprice").toString().trim());
				hm.put("amt", otherqty.multiply(otherprice));
			}
			for(int i = 0 ;i<colnums.length;i++){
				String val = (hm.get(colnums[i]) == null ? "" : hm.get(colnums[i]).toString().trim());
				if( ! val.equals("")){
					// Only shipdate is checked as a date in line rows.
					if("shipdate".equals(colnums[i])){
						String dateRegex = "\\d{4}-\\d{2}-\\d{2}";
						Pattern pattern = Pattern.compile(dateRegex);
						Matcher matcher = pattern.matcher(val);
						if(!matcher.matches()) {
							return "1001";
						}
						clonums.append("c_"+colnums[i]).append(",");
						clonums_val.append("'"+val+"',");
					}else{
						clonums.append("c_"+colnums[i]).append(",");
						clonums_val.append("'"+sqlValue(val)+"',");
					}
				}
			}
			// The trailing commas kept on both buffers separate them from c_seqno and c_orderid,
			// whose values are written without quotes.
			String c_seqno = (String) hm.get("seqno");
			Integer c_orderid = (Integer) hm.get("orderid");
			strSql = "insert into DBA.tbt_salecontractd (" +
					clonums + "c_seqno,c_orderid"+ ") values(" +
					clonums_val + c_seqno +","+ c_orderid + ")";
			dbManipulation = new DBManipulation1("usr");
			dbManipulation.execUpdate(strSql);
		}catch(Exception ex){
			System.out.println("OrdersBean-->addOneSaleContractd-->strSql="+strSql);
			log.writeLog("ERROR","","","OrdersBean","addOneSaleContractd",ex.getMessage());
			throw new EJBException(ex.getMessage());
		}finally {
			try{
				dbManipulation.disConnect();
			}catch (Exception ex){}
		}
		return "1";
	}
	
	//随货合同段表信息总金额的核算
	public void updateContracthAmt(String contractnum) throws EJBException{
		// Sets a header's c_amt to its fee columns plus the total c_amt of its lines, then
		// c_rmbamt to c_amt times c_exrate; call it after lines change.
		DBManipulation1 dbManipulation = null;
		String strSql = "";
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String c_amt = "";
		try{
			dbManipulation = new DBManipulation1("usr");
			// isnull makes a contract with no lines sum to 0; lines of 100 and 50.5 sum to 150.5.
			strSql = "select isnull(sum(c_amt),0) from tbt_salecontractd where c_contractnum='"+
					sqlValue(contractnum) + "'";
			al_Tmp = dbManipulation.execSQL(strSql, 1);
			Iterator it = al_Tmp.iterator();
			if (it.hasNext()){
				al_Tmp2 = (ArrayList)it.next();
				if(al_Tmp2.get(0) == null){
					c_amt = "";
				}else{
					c_amt = al_Tmp2.get(0).toString().trim();
				}
			}
			// A null or empty sum falls back to "0" so BigDecimal parsing does not fail.
			BigDecimal bdc_amt = new BigDecimal(c_amt.equals("") ? "0" : c_amt);
			strSql = "update DBA.tbt_salecontracth set c_amt=isnull(c_shipfee,0)+isnull(c_insurefee,0)+"+
					"isnull(c_otherfee,0)+isnull(c_customfees1,0)+isnull(c_customfees2,0)+isnull(c_customfees3,0)+"+
					"isnull(c_customfees4,0)+isnull(c_customfees5,0)+'"+bdc_amt + "',c_rmbamt=isnull(c_amt,0)*isnull(c_exrate,0)"+
					" where c_contractnum='"+sqlValue(contractnum) + "'";
			dbManipulation.execUpdate(strSql);
			strSql = "update DBA.tbt_salecontracth set c_rmbamt=isnull(c_amt,0)*isnull(c_exrate,0)"+
			" where c_contractnum='"+sqlValue(contractnum) + "'";
			dbManipulation.execUpdate(strSql);
		}catch(Exception ex){
			System.out.println("OrdersBean-->updateContracthAmt-->strSql="+strSql);
			log.writeLog("ERROR","","","OrdersBean","updateContracthAmt",ex.getMessage());
			throw new EJBException(ex.getMessage());
		}finally {
			try{
				dbManipulation.disConnect();
			}catch (Exception ex){}
		}
	}
	
	//获得出口合同信息
	public String getcontract(String c_contractnum) {
		// Builds one JSON object: header fields from getContractContent at the top level, then
		// goodsDetail, parts, tradealert, contractorPlan and paymentPlan arrays and the budGeting
		// object.
		StringBuffer result = new StringBuffer();
		result.append("{");
		String contractContent = getContractContent(c_contractnum);
		result.append(contractContent);
		// If getContractContent returns nothing the buffer holds only "{", so a missing contract
		// yields this error object with code 200.
		if(result.length() <= 1){
			return "{\"code\":200,\"errmsg\":\"不存在对应的出口合同数据！\"}";
		}
		// Escaped once here and reused in every where clause below.
		String contractnum = sqlValue(c_contractnum);
		// 货物信息
		ArrayList arraylist = modSes.getColPrpViaModNum("DBA", "T0105_edit", "c_qryord", "", 
				" and (isnull(c_openflg,'')='Y' or isnull(c_openflg,'')='1') and isnull(c_dsplbl,'') = 'Y' ", "");
		StringBuffer colnums = new StringBuffer();
		for (int i = 0;i < arraylist.size();i ++) {
			colnums.append(((ArrayList)arraylist.get(i)).get(12) == null ? "" : ((ArrayList)arraylist.get(i)).get(12).toString().trim());
			colnums.append(",");
		}
		// Removes the last comma; if the metadata query returns no rows the buffer is empty and
		// deleteCharAt(-1) throws.
		colnums = colnums.deleteCharAt(colnums.length()-1); // 去掉，
		String goodsDetail = commonBean.getJsonArrData(colnums.toString(), "tbt_salecontractd", "c_contractnum = '" + contractnum + "' order by c_orderid");
		result.append(",\"goodsDetail\":" + goodsDetail);
		//配件货物列表
		ArrayList arraylist1 = modSes.getColPrpViaModNum("DBA", "T0105_edit_songoo", "c_qryord", "", " and (isnull(c_openflg,'')='Y' or isnull(c_openflg,'')='1') and isnull(c_dsplbl,'') = 'Y' ", "");
		StringBuffer colnums1 = new StringBuffer();
		for (int i = 0;i < arraylist1.size();i ++) {
			colnums1.append(((ArrayList)arraylist1.get(i)).get(12) == null ? "" : ((ArrayList)arraylist1.get(i)).get(12).toString().trim());
			colnums1.append(",");
		}
		colnums1 = colnums1.deleteCharAt(colnums1.length()-1); // 去掉，
		String partsList = commonBean.getJsonArrData(colnums1.toString(), "tbt_salecontractd_songoo", "c_contractnum = '" + contractnum + "' order by c_orderid ");
		result.append(",\"parts\":" + partsList);
		// 提醒事项
		String tradealertColnums = "c_listno,c_subject,c_execdate,c_contents,c_promptdate,c_remark,c_flowflg";
		// c_billtype 'C' limits alerts to this bill type, as the plan query does below.
		String tradealertData = commonBean.getJsonArrData(tradealertColnums, "tbt_tradealert", "c_billno = '" + contractnum + "'  and c_billtype='C' order by c_listno");
		result.append(",\"tradealert\":" + tradealertData);
		// 合同责任人
		String contractorPlanColnums = "pl.c_seqno,pl.c_sernum,pl.c_title,pl.c_body,pl.c_bday,pl.c_eday,st.c_stfnam,pl.c_stfnum";
		// The join to ta_stfcod adds the staff name c_stfnam; a plan whose c_stfnum has no staff
		// row is left out.
		String contractorPlanData = commonBean.getJsonArrData(contractorPlanColnums, "tbt_tradedocuments_plan as pl,ta_stfcod as st", "pl.c_stfnum = st.c_stfnum and pl.c_billno = '" + contractnum + "' "
						+ "and pl.c_billtype = 'C' order by pl.c_seqno asc");
		result.append(",\"contractorPlan\":" + contractorPlanData);
		//收汇计划
		String paymentPlanColnums = "c_seqno,c_contractnum,c_gathertype,c_plandate,c_planamt,c_remark,c_remindstatus";
		String paymentPlanData = commonBean.getJsonArrData(paymentPlanColnums, "tbt_gatherplan", "c_contractnum='"+ contractnum +"'");
		result.append(",\"paymentPlan\":" + paymentPlanData);
		//预算核算
		String budGeting = "c_vataxrate,c_vataxamt,c_untreadtaxrate,c_untreadtaxamt,c_fee1rate,c_fee1amt,c_fee2rate,c_fee2amt,"
				+ "c_fee3rate,c_fee3amt,c_fee4rate,c_fee4amt,c_otherfeeFrate,c_otherfeeFamt,c_allfeeFrate,c_allfeeFamt,c_remarkF,"
				+ "c_allcostamt,c_shipfeerate,c_shipfeeamt,c_bankfeerate,c_bankfeeamt,c_insurefeerate,c_insurefeeamt,c_commisionrate,c_commisionamt,"
				+ "c_agiorate,c_agioamt,c_otherfeeSrate,c_otherfeeSamt,c_allfeeSrate,c_allfeeSamt,c_remarkS,c_allsellamt,c_exchangerate,"
				+ "c_gainrate,c_gainUSDamt,c_gainRMBamt,c_managefeeamt,c_sinosurefeeamt";
		// getJsonData yields a single object, unlike the arrays above.
		String budGetingData = commonBean.getJsonData(budGeting, "tbt_costcalculator", "c_billno='" + contractnum + "'");
		result.append(",\"budGeting\":" + budGetingData);
		
		result.append("}");
		return result.toString();
	}
	
	//获得出口合同内容信息
		public String getContractContent(String c_contractnum) {
			// Returns the header as a JSON fragment without outer braces, one fragment per
			// returned row, slicing each row by column position. Example: 10 base and 5 fee
			// columns put indexes 0 to 9 at the top level, 10 to 14 in increasecost, 15 to 28 in
			// contractterms, 29 to 34 in other, and 35 in documents.
			StringBuffer result = new StringBuffer();
			StringBuffer colnums = new StringBuffer();
			//出口合同基本信息
			ArrayList arraylist = modSes.getColPrpViaModNum("DBA", "T0105_Set", "c_ord", "total", 
					" and (isnull(c_openflg,'') = 'Y' or isnull(c_openflg,'') = '1') and isnull(c_dsplbl,'') = 'Y' ", "");
			for (int i = 0;i < arraylist.size();i ++) {
				colnums.append(((ArrayList)arraylist.get(i)).get(12) == null ? "" : ((ArrayList)arraylist.get(i)).get(12).toString().trim());
				colnums.append(",");
			}
			//附加费用信息
			ArrayList arraylist2 = modSes.getColPrpViaModNum("DBA", "T0105_fees", "c_ord", "total", 
					" and (isnull(c_openflg,'') = 'Y' or isnull(c_openflg,'') = '1') and isnull(c_dsplbl,'') = 'Y' ", "");
			for (int i = 0;i < arraylist2.size();i ++) {
				colnums.append(((ArrayList)arraylist2.get(i)).get(12) == null ? "" : ((ArrayList)arraylist2.get(i)).get(12).toString().trim());
				colnums.append(",");
			}
			// 合同条款（14个）、其他信息（6个）及单据字段
			colnums.append("c_qualityterms,c_checkterms,c_packterms,c_consiterms,c_inseterms,c_tranterms,c_payterms,"
					+ "c_claimterms,c_exprterms,c_customterms1,c_customterms2,c_customterms3,c_customterms4,c_customterms5,");
			colnums.append("c_createdate,c_subadd,c_mark,c_sidemark,c_ex1,c_remark,c_filename");
			
			String nums=colnums.toString();
			String[] arrColnums =nums.split(",");
			
			// Runs on the instance field dbManipulation rather than a local.
			String strSql = "SELECT "+colnums+" FROM tbt_salecontracth WHERE c_contractnum = '" + sqlValue(c_contractnum) + "'";
			
				try {
					dbManipulation=new DBManipulation1("usr","DBA");
					// An empty result yields an empty string, which getcontract treats as a
					// missing contract.
					ArrayList al_Tmp = dbManipulation.execSQL(strSql, arrColnums.length);
					for (Iterator it = al_Tmp.iterator();it.hasNext();){
						ArrayList al_Tmp2 = (ArrayList)it.next();
						String colnum="";
						String value="";
						for (int i=0;i<arraylist.size();i++) {
							colnum=arrColnums[i];
							value=al_Tmp2.get(i) == null ? "" : al_Tmp2.get(i).toString().trim();
							// Each top-level pair ends with a comma, which the increasecost key
							// then follows.
							result.append("\""+colnum+"\":"+"\""+Utils.replaceStrForJSON(value)+"\""+",");
						}
						result.append("\"increasecost\":{");
						for (int i=arraylist.size();i<arraylist2.size()+arraylist.size();i++) {
							colnum=arrColnums[i];
							value=al_Tmp2.get(i) == null ? "" : al_Tmp2.get(i).toString().trim();
							result.append("\""+colnum+"\":"+"\""+Utils.replaceStrForJSON(value)+"\""+",");
						}
						// Removes the comma after the last fee pair before closing the object.
						result=result.deleteCharAt(result.length()-1);
						result.append("}");
						result.append(",\"contractterms\":{");
						for (int i=arraylist2.size()+arraylist.size();i<arraylist2.size()+arraylist.size()+14;i++) {
							colnum=arrColnums[i];
							value=al_Tmp2.get(i) == null ? "" : al_Tmp2.get(i).toString().trim();
							result.append("\""+colnum+"\":"+"\""+Utils.replaceStrForJSON(value)+"\""+",");
						}
						result=result.deleteCharAt(result.length()-1);
						result.append("}");
						result.append(",\"other\":{");
						for (int i=arraylist2.size()+arraylist.size()+14;i<arraylist2.size()+arraylist.size()+20;i++) {
							colnum=arrColnums[i];
							value=al_Tmp2.get(i) == null ? "" : al_Tmp2.get(i).toString().trim();
							result.append("\""+colnum+"\":"+"\""+Utils.replaceStrForJSON(value)+"\""+",");
						}
						result= result.deleteCharAt(result.length()-1);
						result.append("}");
						result.append(",\"documents\":{");
						// The last column, c_filename, is the only documents entry.
						colnum=arrColnums[arrColnums.length-1];
						value=al_Tmp2.get(arrColnums.length-1) == null ? "" : al_Tmp2.get(arrColnums.length-1).toString().trim();
						result.append("\""+colnum+"\":"+"\""+Utils.replaceStrForJSON(value)+"\"");
						result.append("}");
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new EJBException(e.getMessage());
				}finally{
					try{
						dbManipulation.disConnect();
					}catch (Exception e){}
				}
			return result.toString();
		}
	
	//SQL字符串值中的单引号转义
	private static String sqlValue(String value){
		// Doubles single quotes so the value stays inside a quoted SQL literal: O'Neil becomes
		// O''Neil. Null returns null, which string concatenation writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
