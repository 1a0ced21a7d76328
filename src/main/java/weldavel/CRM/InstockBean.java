/*
 * Reads and writes stock-in documents kept as headers in tbt_instockh and detail lines in
 * tbt_instockd of a tenant database. getInstockList selects headers by status and date range,
 * loads each header's lines, and returns both as JSON text. greceiptDocByInstocknum copies one
 * bill and its entries from a separate SQL Server source database, using addOneInstockh for the
 * header. It then calls updOneManufactureSendqty to recompute received quantities and writes a
 * success or failure flag back to the source row. Each method opens and closes its own
 * DBManipulation1 connection; only the logger and the fields set at construction are shared.
 */
package weldavel.CRM;

import codset.ExceptionHandle;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import enterbean.EntAsp;

import enterepknl.ModSesBean;
import enterepknl.OptSesEJBBean;

import instock.InstockhBean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBException;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import trade.baseinfo.CompInfoBean;

public class InstockBean {
	
	OptSesEJBBean optSesEJB=null;    /** 生成操作聘任对象 */
	ModSesBean   modSes=null;            
	static Logger log=new Logger();  /** 应用程序日志 */
	DBConnectionManager manager = DBConnectionManager.getInstance();
	String EntsoftPath = EntAsp.getEntsoftPath("DBA");

  
	/**
	 * If building either session object throws, the error is only logged and the field stays null,
	 * so the instance is still created.
	 */
	public InstockBean() {
		try{			
	    	optSesEJB=new OptSesEJBBean();
	    	modSes=new ModSesBean();		
		 }catch(Exception ex){	
			 log.writeLog("ERROR", "", "", "InstockBean", "InstockBean()", ex.getMessage());
		  }
	}
	
	//与金蝶云接口相关
	

	
	public StringBuffer getInstockList(Map<String,Object> hm){
		// The buffer returned is never null: it holds either the object {"total":..,"data":[..]}
		// or a fixed error object with errcode -1.
		StringBuffer jsonStr=new StringBuffer("");	
		
		// Missing keys become empty strings; tenantID selects the tenant database that
		// DBManipulation1 connects to.
		String tenantID = (hm.get("tenantID")==null)?"":(String)hm.get("tenantID");
		String cbegintime=(hm.get("cbegintime")==null)?"":(String)hm.get("cbegintime");
		String cendtime=(hm.get("cendtime")==null)?"":(String)hm.get("cendtime");
		String bbegintime=(hm.get("bbegintime")==null)?"":(String)hm.get("bbegintime");
		String bendtime=(hm.get("bendtime")==null)?"":(String)hm.get("bendtime");
		
		String strSql="";
		DBManipulation1 dbManipulation=null;
		String sqlcolnum="";
		String total="";
	    ArrayList al_Tmp = new ArrayList();
	    ArrayList al_Tmp2 = new ArrayList();
	    ArrayList td_Tmp = new ArrayList();
	    ArrayList td_Tmp2 = new ArrayList();
	    
	    String instocknum="";
		try{			
			dbManipulation=new DBManipulation1(tenantID);	
			
		
			
			// An unset bound is widened to 1900-01-01 or 3000-01-01, so with all four parameters
			// empty both ranges cover every stored date and only the status test filters headers.
			if("".equals(cbegintime) || cbegintime==null){
				cbegintime="1900-01-01";
			}
			if("".equals(cendtime) || cendtime==null){
				cendtime="3000-01-01";
			}
			if("".equals(bbegintime) || bbegintime==null){
				bbegintime="1900-01-01";
			}
			if("".equals(bendtime) || bendtime==null){
				bendtime="3000-01-01";
			}
			//单引号转义，防止SQL注入
			cbegintime=cbegintime.replace("'","''");
			cendtime=cendtime.replace("'","''");
			bbegintime=bbegintime.replace("'","''");
			bendtime=bendtime.replace("'","''");
	  		
			Iterator it,ittd=null;
	  		// Each JSON key is the column name without its "c_" prefix, e.g. c_instocknum becomes
	  		// instocknum; c_instocknum must stay first because the row loop reads the bill number
	  		// from index 0.
	  		String thcolnum[]={"c_instocknum","c_manunum","c_splnum","c_operator","c_billdate","c_shipmentnum","c_shipmentdate",
	  				"c_baladate","c_amt","c_billtype","c_status","c_remark","c_balastatus","c_bamt","c_subscription","c_compnum",
	  				"c_cursys","c_exrate","c_rmbamt","c_wahnum","c_filename","c_clsnum","c_shipflg","c_creatdate","c_realbilldates"}; 
	  	  	String []thcolnam=new String[thcolnum.length];
	  	  	for (int i=0;i<thcolnum.length;i++) {
	  	  		thcolnam[i]=thcolnum[i].substring(2,thcolnum[i].length());
	  	  		sqlcolnum+=thcolnum[i]+",";
	  		}
	  	  	// Drops the trailing comma left by the loop, e.g. "a,b," becomes "a,b".
	  	  	if(sqlcolnum.length()>0){
	  	  		sqlcolnum=sqlcolnum.substring(0,sqlcolnum.length()-1);
	  	  	}   
	    	// A header matches when it has status '2' and a creation date in the c range, or
	    	// status '5' and a bill date in the b range; the count and the row query share this
	    	// condition, so total equals the number of entries in data.
	    	strSql = "select count(1) from tbt_Instockh where (c_creatdate between '"+cbegintime+"' and '"+cendtime+"' and c_status ='2')"+
	    	" or (c_billdate between '"+bbegintime+"' and '"+bendtime+"' and c_status ='5')";
	  	  	al_Tmp = dbManipulation.execSQL(strSql,1); 
	  		it = al_Tmp.iterator();
	  		if (it.hasNext()){
	  			ArrayList al_Tmp1 = (ArrayList) it.next();
	  			// total stays "" when the count query returns no row.
	  			total = al_Tmp1.get(0).toString();	  			
	  		}
	  		strSql = "select "+sqlcolnum+" from tbt_Instockh where (c_creatdate between '"+cbegintime+"' and '"+cendtime+"' and c_status ='2')"+
	  		" or (c_billdate between '"+bbegintime+"' and '"+bendtime+"' and c_status ='5')";
	    	
		  	// Rows come back as lists of values in select order, which is why position j maps to
		  	// thcolnam[j].
		  	al_Tmp = dbManipulation.execSQL(strSql,thcolnum.length);
			it = al_Tmp.iterator();	
			
			// sqlcolnum is reused to build the column list for the detail query.
			sqlcolnum="";
			String tdcolnum[]={"c_instocknum","c_seqno","c_goonum","c_unit","c_standard",	
		  			"c_price","c_packsize","c_packunit","c_pcs","c_qty","c_otherunit","c_otherqty","c_otherprice",
		  			"c_amt","c_remark","c_orseqno","c_goonam","c_ex31","c_ex32","c_ex33","c_ex34","c_ex35","c_ex36",
		  			"c_ex37","c_ex38","c_ex39","c_ex40","c_ex41","c_ex42","c_ex43","c_ex44","c_ex45","c_ex46",
		  			"c_ex47","c_ex48","c_ex49","c_ex50","c_ex51","c_ex52","c_ex53","c_ex54","c_ex55","c_ex56",
		  			"c_ex57","c_ex58","c_ex59","c_ex60","c_invoiceqty","c_grossweight","c_netweight","c_pervol",
		  			"c_clsnum","c_clsnam","c_leavedate","c_shipdate","c_onqty","c_filename","c_pic",
		  			"c_ex61","c_ex62","c_ex63","c_ex64","c_ex65","c_ex66","c_ex67","c_ex68","c_ex69","c_ex70",
		  			"c_ex71","c_ex72","c_ex73","c_ex74","c_ex75","c_ex76","c_ex77","c_ex78","c_ex79","c_ex80",
		  			"c_ex81","c_ex82","c_ex83","c_ex84","c_ex85","c_ex86","c_ex87","c_ex88","c_ex89","c_ex90",
		  			 "c_manunum","c_splgoonum"};	    


		  	String tdcolnam[]=new String[tdcolnum.length];
		  	for (int tdi=0;tdi<tdcolnum.length;tdi++) {
		  		tdcolnam[tdi]=tdcolnum[tdi].substring(2,tdcolnum[tdi].length());
		  		sqlcolnum+=tdcolnum[tdi]+",";
			}
		  	if(sqlcolnum.length()>0){
		  		sqlcolnum=sqlcolnum.substring(0,sqlcolnum.length()-1);
		  	}
	
			ArrayList thlist=new ArrayList();
			if (al_Tmp != null && al_Tmp.size() > 0){
				// The loop runs size() times and advances the iterator once per pass, so both walk
				// the same rows in step.
				for (int i = 0; i < al_Tmp.size(); i++) {	
					Map th=new HashMap();
					al_Tmp2 = (ArrayList) it.next();
					instocknum=al_Tmp2.get(0).toString() ;	
					for (int j=0;j<al_Tmp2.size();j++) {
						// Null columns become "" and the rest are trimmed, so the JSON never
						// carries nulls.
						th.put(thcolnam[j],(al_Tmp2.get(j)==null)?"":al_Tmp2.get(j).toString().trim());
					}

					  	// One extra query runs per header to fetch its lines; a header without
					  	// lines still gets an empty instock_td list.
					  	strSql = "select "+sqlcolnum+" from tbt_Instockd where c_instocknum = '"+instocknum.replace("'","''")+"'";	  
			
					    td_Tmp = dbManipulation.execSQL(strSql,tdcolnum.length); 
					  	ittd = td_Tmp.iterator();	
					  	
					  	ArrayList tdlist=new ArrayList();
					  	if (td_Tmp != null && td_Tmp.size() > 0){
							for (int tdi = 0; tdi < td_Tmp.size(); tdi++) {
								Map td=new HashMap();
								td_Tmp2 = (ArrayList) ittd.next();
								for (int tdj=0;tdj<td_Tmp2.size();tdj++) {
									td.put(tdcolnam[tdj],(td_Tmp2.get(tdj)==null)?"":td_Tmp2.get(tdj).toString().trim());
								}
								tdlist.add(td);
							}
					  	}
					th.put("instock_td",tdlist);
					thlist.add(th);
				}
			}
			
			// Result shape: {"total":"2","data":[{"instocknum":..,..,"instock_td":[{..},..]},..]}.
			Map jsonmap=new HashMap();
			jsonmap.put("total",total);
			jsonmap.put("data",thlist);

			JSONObject jhs= new JSONObject(jsonmap);
			jsonStr.append(jhs.toString());
		 }catch(Exception e){
			 jsonStr.append("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
			 System.out.println("ERROR-->InstockBean-->getInstockList-->sql:"+strSql);
		     e.printStackTrace();
		 }finally{
			 // The connection is closed on every path; a failure to close is printed and not
			 // thrown.
			 if (dbManipulation != null) {
				try {
					dbManipulation.disConnect();
				} catch (Exception e) {
					System.out.println("ERROR-->InstockBean-->getInstockList-->关闭数据库链接失败！");
				}
			}
		 }
		
		 return jsonStr;		 
	 }
	
	/**
	 * 将金蝶中间库的入库单同步到tbt_instockh/tbt_instockd，并回写同步状态
	 * @param finterID
	 * @param tenantID
	 */
	public void greceiptDocByInstocknum(String finterID,String tenantID) throws Exception {
		String strSql="";
		DBManipulation1 dbManipulation = null;
		// The driver is loaded by class name, and the URL, user and password are read from
		// SystemConfig keys.
		String jdbcDriver="com.microsoft.sqlserver.jdbc.SQLServerDriver";
		
		String connectDB=enterbean.SystemConfig.getValue("kingdee.url");
		Connection connection = null;
		Statement stat = null;
		//金蝶数据库操作语句
		String sql="";
		ResultSet rs;
		//单引号转义，防止SQL注入
		String safeFinterID=String.valueOf(finterID).replace("'","''");
		
		ArrayList al_Tmp = null;
		ArrayList al_Tmp2 = null;
		try {
			Class.forName(jdbcDriver);
			String user=enterbean.SystemConfig.getValue("kingdee.user");
			String password=enterbean.SystemConfig.getValue("kingdee.password");
			connection = DriverManager.getConnection(connectDB, user, password);
			System.out.println("连接数据库成功");
			stat=connection.createStatement();
			
			// Only the first returned header row is used.
			sql="select FInterID,FDate,FBillNo,ShiFoTongBu,BeiZhu,FExplanation,FSuppler,TongBuBeiZhu from dbo.ICStockBill_2 where FInterID='"+safeFinterID+"'";
			rs = stat.executeQuery(sql);
			InstockhBean instockhBean=new InstockhBean();
			String fbillNo="";
			CompInfoBean company = new CompInfoBean();
			// The company list is read once before the lookup; each "partRecord" row holds the
			// company code at index 0 and the name at index 1.
			HashMap hms = company.getAllCompCod(10000,1);
			ArrayList ckgs = null;
			//记录是否插入
			boolean returnflag=false;
			if(rs.next()){
				fbillNo=rs.getString("FBillNo");
				// A blank bill number marks the source row '0' with a reason and returns early;
				// the finally block still closes the statement and connection.
				if(StringUtils.isBlank(fbillNo)){
					sql="update ICStockBill_2 set ShiFoTongBu='0',TongBuBeiZhu='同步失败：入库单号为空' "+
						"from dbo.ICStockBill_2 where FInterID='"+safeFinterID+"'";
					stat.executeUpdate(sql);
					return;
				}
				dbManipulation=new DBManipulation1("usr",tenantID);
					strSql="select c_instocknum  from tbt_instockh where c_instocknum='"+fbillNo.replace("'","''")+"'";
				ArrayList al=dbManipulation.execSQL(strSql,1);
				//说明tbt_instockh中没包含
				if(al.size()<=0){
					returnflag=true;
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String time=(df.format(new Date()));
					instockhBean.setInstocknum(fbillNo);
					// Fixed values are written: supplier 0002, bill type S, status 1, subscription
					// 0.00, currency RMB at rate 1.000000.
					instockhBean.setSplnum("0002");//	传0002			
					instockhBean.setBilldate(rs.getString("FDate"));
					instockhBean.setBilltype("S");//传一个	S
					instockhBean.setStatus("1");//传一个	1		
					instockhBean.setRemark(rs.getString("BeiZhu"));
					instockhBean.setSubscription("0.00");		//传0.00		
					// FExplanation is compared with each company name after trimming and
					// Utils.specialChar; the first equal name supplies the company code, otherwise
					// compnum stays "".
					String fexplanation = rs.getString("FExplanation");	//传FExplanation，由CompNam拿c_compnum	
					String compnum = "";
					if(StringUtils.isNotBlank(fexplanation)){
						if (hms!=null)
							ckgs = (ArrayList)hms.get("partRecord");
						if (ckgs!=null && ckgs.size()>0) {
							for (int j=0;j<ckgs.size();j++) {
								String compnam1=((ArrayList)ckgs.get(j)).get(1).toString().trim();
								compnam1 =(compnam1==null)?"":compnam1.trim();
								compnam1= Utils.specialChar(compnam1);
								if(fexplanation.equals(compnam1)){
									compnum=((ArrayList)ckgs.get(j)).get(0).toString().trim();
									compnum=(compnum==null)?"":compnum.trim();
									compnum =Utils.specialChar(compnum);
									break;
								}
							}
						}
					}
					instockhBean.setCompnum(compnum);
					instockhBean.setStrcursys("RMB");			
					instockhBean.setStrexrate("1.000000");//		传1.000000
					// The creation time has 19 characters (yyyy-MM-dd HH:mm:ss), so addOneInstockh
					// parses it as a full timestamp instead of adding midnight.
					instockhBean.setCreatdate(time);				
				}
			}
			// The header is stored with bill type S, which later sends updOneManufactureSendqty
			// into its sales branch.
			if(returnflag)
				addOneInstockh(tenantID, "S", instockhBean);
			//金蝶页面的单据号是 fbillno
			String instocknum = fbillNo;
			
			sql="select FInterID,FEntryID,FItemID,FAuxQty,BeiZhu,FAuxTaxPrice from dbo.ICStockBillEntry_2 where FInterID='"+safeFinterID+"'";
			// Running a new query on the same Statement closes the previous ResultSet, which is
			// why every header field was read before this line.
			rs = stat.executeQuery(sql);
			String fitemID;//物料
			BigDecimal fauxQty ;//实收
			String bz ;//备注
			BigDecimal otherprice;//含税单价
			String danjia;
			BigDecimal amt;//金额
			int entryNo =0;
			//表头已存在（再次同步）时不再插入明细
			while(returnflag && rs.next()){
				entryNo++;
				fitemID=rs.getString("FItemID");
				fauxQty=rs.getBigDecimal("FAuxQty");
				bz=rs.getString("BeiZhu");
				otherprice=rs.getBigDecimal("fauxTaxPrice");
				danjia="0.00";
				if(!otherprice.equals(BigDecimal.ZERO)){
					danjia=otherprice.toString();
				}
				// Amount is quantity times tax-inclusive price, e.g. 2.5 × 4.00 = 10.000;
				// BigDecimal.equals also compares scale, so a zero read as 0.00 does not count as
				// ZERO, but the product is then still zero.
				amt= new BigDecimal("0.00");
				if(!fauxQty.equals(BigDecimal.ZERO)&&!otherprice.equals(BigDecimal.ZERO)){
					amt=fauxQty.multiply(otherprice);
				}
				Date date = new Date();  
				// The current milliseconds plus the entry counter gives the line number, e.g. 1000
				// for the third entry becomes 1003, so lines written within the same millisecond
				// still differ.
				long timeNow = date.getTime()+entryNo;
				String c_seqno=String.valueOf(timeNow);
						
				//存入tbt_instockd入库子表
				instocknum=Utils.nullToSpace(instocknum);
				//c_shipdate/c_leavedate采用默认值19000101
				strSql="insert into tbt_instockd (c_instocknum,c_goonum,c_otherprice,c_otherqty,c_amt,c_shipdate,c_leavedate,c_remark,c_seqno,c_orseqno,c_manunum) values("+
					"'"+instocknum.replace("'","''")+"',"+
					"'"+String.valueOf(fitemID).replace("'","''")+"',"+
					"'"+otherprice+"',"+
					"'"+fauxQty+"',"+
					"'"+amt+"',"+
					"'1900-01-01 00:00:00.0',"+
					"'1900-01-01 00:00:00.0',"+
					"'"+String.valueOf(bz).replace("'","''")+"',"+
					"'"+c_seqno+"',"+
					"'','')"
					;
				// The line is written with empty c_orseqno and c_manunum and with the 1900-01-01
				// placeholder dates.
				dbManipulation.execUpdate(strSql);
				
				//修改入库主表总金额
				String c_amt="";
				// The header total is recomputed from all its lines after every insert, so after
				// lines of 10.000 and 5.00 both c_amt and c_rmbamt hold 15.000; isnull counts null
				// amounts as 0, and an empty result becomes 0.
				strSql="select sum(isnull(c_amt,0)) from tbt_instockd where c_instocknum='"+instocknum.replace("'","''")+"'";
				al_Tmp = dbManipulation.execSQL(strSql,1);
				  Iterator it=al_Tmp.iterator();
				  if (it.hasNext()){
					  al_Tmp2=(ArrayList)it.next() ;
					  c_amt=(al_Tmp2.get(0)==null)?"":al_Tmp2.get(0).toString().trim(); 
				  }
				BigDecimal bdc_amt=new BigDecimal(c_amt.equals("")?"0":c_amt);
				strSql="update tbt_instockh set c_amt='"+bdc_amt+"',c_rmbamt='"+bdc_amt+"' where c_instocknum='"+instocknum.replace("'","''")+"'";
				dbManipulation.execUpdate(strSql);
		
			}
		// This runs even when the header already existed; the recomputation rebuilds quantities
		// from every document, so repeating it gives the same result.
		updOneManufactureSendqty(tenantID, instocknum.trim());
			 // The success flag is written only after every earlier step has finished without
			 // throwing.
			 sql="update ICStockBill_2 set ShiFoTongBu='1',TongBuBeiZhu='同步成功' "+
			 	"from dbo.ICStockBill_2 where FInterID='"+safeFinterID+"'";
			 stat.executeUpdate(sql);
		}catch(Exception e){
		     // On any failure the source row is flagged '0' with the exception message, quotes
		     // doubled, and the exception is rethrown to the caller.
		     sql="update ICStockBill_2 set ShiFoTongBu='0',TongBuBeiZhu='同步失败："+String.valueOf(e.getMessage()).replace("'","''")+"' "+
		     	"from dbo.ICStockBill_2 where FInterID='"+safeFinterID+"'";
		     if(stat!=null)
		     	stat.executeUpdate(sql);
		  System.out.println("ERROR-->InstockBean-->getInstockList-->sql:"+strSql);
		e.printStackTrace();
		throw e;
		}finally{
		 // Closes the source statement and connection, then the tenant connection, on every path
		 // including the early return.
		 if(stat!=null){
		 stat.close();
		 }
		 if(connection!=null){
		 connection.close();
		 }
			
			if (dbManipulation != null){				
				dbManipulation.disConnect();
			}					 
		 }
	}

	/*
	 * 保存一条仓库的主信息
	 */
	private void addOneInstockh(String dbURL,String c_billtype,InstockhBean instockhBean)throws EJBException {
		DBManipulation1 dbManipulation=null;
		
		String strinstocknum=null;	
		String strmanunum=null;
		String strsplnum=null;
		String stroperator=null;
		String strbilldate=null;
		Timestamp date_billdate=null;
		String strshipmentnum=null;
		String strshipmentdate=null;
		Timestamp date_shipmentdate=null;
		String strbaladate=null;
		Timestamp date_baladate=null;
		String stramt=null;
		String strbilltype=null;
		String strstatus=null;
		String strremark=null;
		String strbalastatus=null;
		String strsubscription=null;
		String strcompnum=null;
		String cursys=null;
		String exrate=null;
		String rmbamt=null;
		String wahnum=null;
		String fileName = "";
		String clsnum=null;			
		String creatdate=null;
		String strrealbilldates=null;	
		Timestamp date_realbilldates=null;
		Timestamp date_creatdate=null;
		
		
		String strSql="";
		try{			
			dbManipulation=new DBManipulation1("usr" + dbURL);
			// Date rule used for every date field: more than 10 characters is parsed as a full
			// timestamp, exactly 10 (yyyy-mm-dd) gets midnight appended, and fewer, including
			// empty, becomes 1900-01-01 00:00:00.0; a badly formed value makes Timestamp.valueOf
			// throw.
			strrealbilldates=instockhBean.getRealbilldates();
			strrealbilldates=(strrealbilldates==null)?"":strrealbilldates.trim();
	        if (strrealbilldates.length()>10){
	        	date_realbilldates=java.sql.Timestamp.valueOf(strrealbilldates);	
			} else if (strrealbilldates.length()<10){
				date_realbilldates=java.sql.Timestamp.valueOf("1900-01-01 00:00:00.0");		
			} else {
				date_realbilldates=java.sql.Timestamp.valueOf(strrealbilldates+" 00:00:00.0");
			}
			strinstocknum = instockhBean.getInstocknum();				  
			strinstocknum=(strinstocknum==null)?"":strinstocknum.trim();		  
			// Text fields are trimmed, null becomes "", and each passes through Utils.specialReal
			// and Utils.pasteStr before being pasted into the insert.
			strinstocknum=Utils.specialReal(strinstocknum);
			strinstocknum=Utils.pasteStr(strinstocknum);	  
			strmanunum = instockhBean.getManunum();				  
			strmanunum=(strmanunum==null)?"":strmanunum.trim();			  
			strmanunum=Utils.specialReal(strmanunum);
			strmanunum=Utils.pasteStr(strmanunum);	
			strsplnum = instockhBean.getSplnum();				  
			strsplnum=(strsplnum==null)?"":strsplnum.trim();		  
			strsplnum=Utils.specialReal(strsplnum);
			strsplnum=Utils.pasteStr(strsplnum);	
			stroperator  = instockhBean.getOperator();		 
			stroperator =(stroperator ==null)?"":stroperator.trim();	 
			stroperator =Utils.specialReal(stroperator);
			stroperator =Utils.pasteStr(stroperator);
			strbilldate  =instockhBean.getBilldate();		  
			strbilldate =(strbilldate ==null)?"":strbilldate.trim();
			if (strbilldate.length()>10){
				date_billdate=java.sql.Timestamp.valueOf(strbilldate);	
			} else if (strbilldate.length()<10){
				date_billdate=java.sql.Timestamp.valueOf("1900-01-01 00:00:00.0");		
			} else {
				date_billdate=java.sql.Timestamp.valueOf(strbilldate+" 00:00:00.0");
			}
			strshipmentnum = instockhBean.getShipmentnum();				  
			strshipmentnum=(strshipmentnum==null)?"":strshipmentnum.trim();		  
			strshipmentnum=Utils.specialReal(strshipmentnum);
			strshipmentnum=Utils.pasteStr(strshipmentnum);	
			strshipmentdate = instockhBean.getShipmentdate();				  
			strshipmentdate=(strshipmentdate==null)?"":strshipmentdate.trim();	
			if (strshipmentdate.length()>10){
				date_shipmentdate=java.sql.Timestamp.valueOf(strshipmentdate);	
			} else if (strshipmentdate.length()<10){
				date_shipmentdate=java.sql.Timestamp.valueOf("1900-01-01 00:00:00.0");		
			} else {
				date_shipmentdate=java.sql.Timestamp.valueOf(strshipmentdate+" 00:00:00.0");
			}
			strbaladate = instockhBean.getBaladate();				  
			strbaladate=(strbaladate==null)?"":strbaladate.trim();	
			if (strbaladate.length()>10){
				date_baladate=java.sql.Timestamp.valueOf(strbaladate);	
			} else if (strbaladate.length()<10){
				date_baladate=java.sql.Timestamp.valueOf("1900-01-01 00:00:00.0");		
			} else {
				date_baladate=java.sql.Timestamp.valueOf(strbaladate+" 00:00:00.0");
			}
			stramt = instockhBean.getAmt();				  
			// Amount and subscription default to "0" when null, while the other text fields
			// default to "".
			stramt=(stramt==null)?"0":stramt.trim();	
			strbilltype  = c_billtype;		 
			strbilltype =(strbilltype ==null)?"":strbilltype.trim();	 
			strbilltype =Utils.specialReal(strbilltype);
			strbilltype =Utils.pasteStr(strbilltype);	
			strstatus = instockhBean.getStatus();	  
			strstatus=(strstatus==null)?"":strstatus.trim();			  
			strremark = instockhBean.getRemark();				  
			strremark=(strremark==null)?"":strremark.trim();			  
			strremark=Utils.specialReal(strremark);
			strremark=Utils.pasteStr(strremark);	  
			strbalastatus = instockhBean.getBalastatus();				  
			strbalastatus=(strbalastatus==null)?"":strbalastatus.trim();		  
			strsubscription = instockhBean.getSubscription();			  
			strsubscription=(strsubscription==null)?"0":strsubscription.trim();			  
			strcompnum = instockhBean.getCompnum();				  
			strcompnum=(strcompnum==null)?"":strcompnum.trim();		  
			strcompnum=Utils.specialReal(strcompnum);
			strcompnum=Utils.pasteStr(strcompnum);
			cursys = instockhBean.getStrcursys();			  
			cursys=(cursys==null)?"":cursys.trim();	 
			exrate = instockhBean.getStrexrate();				  
			exrate=(exrate==null)?"":exrate.trim();		  
			rmbamt= instockhBean.getStrrmbamt();			  
			rmbamt=(rmbamt==null)?"":rmbamt.trim();		
			// An empty RMB amount is stored as 0.
			BigDecimal bdc_rmbamt=new BigDecimal(rmbamt.equals("")?"0":rmbamt);
			wahnum= instockhBean.getStrwahnum();			  
			wahnum=(wahnum==null)?"":wahnum.trim();		  
			wahnum=Utils.specialReal(wahnum);
			wahnum=Utils.pasteStr(wahnum);
			fileName =  instockhBean.getFilename();				  
			fileName=(fileName==null)?"":fileName.trim();		  
			fileName=Utils.pasteStr(fileName);			
			clsnum = instockhBean.getClsnum();
			clsnum=(clsnum==null)?"":clsnum.trim();		
			clsnum=Utils.pasteStr(clsnum);			
			creatdate = instockhBean.getCreatdate();				
			creatdate=(creatdate==null)?"":creatdate.trim();
			if (creatdate.length()>10){
				date_creatdate=java.sql.Timestamp.valueOf(creatdate);	
			} else if (creatdate.length()<10){
				date_creatdate=java.sql.Timestamp.valueOf("1900-01-01 00:00:00.0");		
			} else {
				date_creatdate=java.sql.Timestamp.valueOf(creatdate+" 00:00:00.0");
			}
			// c_status is written as the literal '1' whatever the bean holds, and c_manunum
			// receives whatever the bean carries.
			strSql="insert tbt_instockh (c_instocknum,c_manunum,c_splnum,c_operator,c_billdate,c_shipmentnum,c_shipmentdate," +
					"c_baladate,c_amt,c_billtype,c_status,c_remark,c_subscription,c_compnum,c_cursys,c_exrate,c_rmbamt,c_wahnum," +
					"c_filename,c_clsnum,c_creatdate,c_realbilldates) values('"+strinstocknum+"','"+strmanunum+"','"+strsplnum+
					"','"+stroperator+"','"+date_billdate+"','"+strshipmentnum+"','"+date_shipmentdate+"','"+date_baladate+"','"+stramt+"','"+strbilltype+"'," +
					"'1"+"','"+strremark+"','"+strsubscription+"','"+strcompnum+"','"+cursys+"','"+exrate+"','"+bdc_rmbamt+"','"+wahnum+"'," +
					"'"+fileName+"','"+clsnum+"','"+date_creatdate+"','"+date_realbilldates+"')";	
			dbManipulation.execUpdate(strSql);			
		} catch (Exception ex) {
			System.out.println("strSql:"+strSql);
			String error = ExceptionHandle.exceptionHandle(3,ex.getMessage());
			log.writeLog("ERROR", "", "", "InstockBean", "addOneInstockh", ex.getMessage());
			throw new EJBException(error);
		} finally {
			// Close errors are ignored so they cannot hide the result of the insert.
			try {
				if (dbManipulation != null){				
					dbManipulation.disConnect();
				}					
			} catch (Exception e) {
			}
		}
	}
	

	
	/*
	 * 修改生产单已发数量
	 */
	public void updOneManufactureSendqty(String dbURL,String instocknum)
	{
		DBManipulation1 dbManipulation=null;
		
		String strSql="";//sql语句
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		
		String strflag="";
	
		
		try{ 
			// dbURL is passed through Utils.getTenantID before it selects the tenant database.
			dbURL=Utils.getTenantID(dbURL);
			dbManipulation=new DBManipulation1("usr", dbURL);
			// The header's bill type decides which quantity table is recomputed; when the header
			// is missing, strflag stays "" and nothing is updated.
			strSql="select c_billtype from tbt_instockh where c_instocknum='"+Utils.pasteStr(instocknum)+"'";
			
			al_Tmp = dbManipulation.execSQL(strSql,1);
			Iterator it=al_Tmp.iterator();
			if (it.hasNext()) {
				al_Tmp2=(ArrayList)it.next();
				strflag=(al_Tmp2.get(0)==null)?"":al_Tmp2.get(0).toString().trim(); 	
			}
			
			// Sets each matching manufacturing row's c_instockqty to the sum of c_otherqty over
			// all lines that point to its c_seqno through c_orseqno in headers whose status is not
			// '0', limited to lines whose c_manunum occurs in this bill; two lines of 3 and 4 give
			// 7, and no lines give 0.
			if("S".equals(strflag)){//销售出库
				strSql="update tbt_manufactured as md set md.c_instockqty=isnull((select sum(isnull(id.c_otherqty,0))"+
					" from tbt_instockh as ih,tbt_instockd as id where ih.c_instocknum=id.c_instocknum "+
					" and id.c_orseqno=md.c_seqno and ih.c_status<>'0' "+
					" and id.c_manunum in (select c_manunum from tbt_instockd where c_instocknum='"+Utils.pasteStr(instocknum)+"')),0) "+
					" where md.c_mununum in (select c_manunum from tbt_instockd where c_instocknum='"+Utils.pasteStr(instocknum)+"')";
				dbManipulation.execUpdate(strSql);				
			}else if("M".equals(strflag)){//日常加工出库
				
			}else if("I".equals(strflag)){//采购进口入库
				// Same recomputation for c_iminqty in tbt_importd, except lines and rows are
				// matched through the c_manunum of this bill's header.
				strSql="update tbt_importd as md set md.c_iminqty=isnull((select sum(isnull(id.c_otherqty,0))"+
					" from tbt_instockh as ih,tbt_instockd as id where ih.c_instocknum=id.c_instocknum "+
					" and id.c_orseqno=md.c_seqno and ih.c_status<>'0' "+
					" and ih.c_manunum=(select c_manunum from tbt_instockh where c_instocknum='"+Utils.pasteStr(instocknum)+"')),0) "+
					" where md.c_mununum=(select c_manunum from tbt_instockh where c_instocknum='"+Utils.pasteStr(instocknum)+"')";
				dbManipulation.execUpdate(strSql);				
			}			
		}catch(Exception ex){
			System.out.println("InstockBean-->updOneManufactureSendqty-->strSql:"+strSql);
			log.writeLog("ERROR", "", "", "InstockBean", "updOneManufactureSendqty", ex.getMessage());
			String error = salmng.ExceptionHandle.exceptionHandle(3,ex.getMessage());
			throw new EJBException(error);
		}finally{
			// Close errors are swallowed, including the case where the connection was never
			// opened.
			try{
				dbManipulation.disConnect();	
			}catch(Exception e){				
			}			
		}
	}  
	
	
}
