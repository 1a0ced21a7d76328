/*
 * Serves an external customer-record interface over HTTP: listing customers page by page, checking
 * customer and contact fields for duplicates, importing customers with their contacts from JSON,
 * and deleting customers by number. Most handlers first compare the appid and apppwd parameters
 * with the EntSys credentials and require cgiopen to be "Y", answering with errcode 101 otherwise.
 * The import handlers build two parallel lists, queryList of [table, column] pairs and dataList of
 * values, append the owner account last, and pass both to a CodSetSesBean import method. Code-list
 * fields are translated through CdsSesEJBBean, and owner accounts come from ta_stfcod through
 * getActByUserId or getActByUserName. The modSes, cdsSesEJB and dbManipulation fields are
 * reassigned on every call, so concurrent requests on one instance share those references.
 */
package weldavel.CRM;

import codset.CodSetSesBean;
import codset.GesCodDTO;

import common.db.DBManipulation1;
import common.utils.Utils;

import enterbean.EntSys;
import enterbean.SystemConfig;

import enterepknl.CdsSesEJBBean;
import enterepknl.ModSesBean;

import gesman.GesManSesBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import maillib.MailAddCheckBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerAction {

	/**
	 * Read once when the action is built; a missing setting becomes "", so the interface stays
	 * closed unless the value is exactly "Y" (case-sensitive).
	 */
	private String cgiopen = (SystemConfig.getValue("cgiopen") == null) ? "" : SystemConfig.getValue("cgiopen");

	/**
	 * The import handlers and the account lookups assign these per call; they hold no state that
	 * carries from one request to the next.
	 */
	ModSesBean modSes = null;
	CdsSesEJBBean cdsSesEJB = null;
	DBManipulation1 dbManipulation = null;
	/**
	 * 客户查询
	 * <p>
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void getlist(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Reads the query filters from the json request parameter, maps them onto the keys
		// CustomerBean.getCustomerList expects, and prints the string it returns unchanged.
		String strJson = "";
		JSONObject json =new JSONObject();
		HashMap hm = new HashMap();
		try {
			response.setContentType("text/html; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			HttpSession session = request.getSession();
			// The tenant comes from the CST_ID session attribute, normalised by Utils.getTenantID,
			// and not from a request parameter.
			String tenantID = (String) session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);
			
			String appid = request.getParameter("appid");if(appid==null) appid="";
			String apppwd = request.getParameter("apppwd");if(apppwd==null) apppwd="";
			
			// Any wrong credential or a closed interface yields the fixed 101 body, and no query
			// is run.
			if (!appid.equals(EntSys.getAppid()) || !apppwd.equals(EntSys.getApppwd()) || !cgiopen.equals("Y")) {
				strJson = "{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}";
			} else {
				// If the json parameter cannot be parsed, the exception goes to the catch below
				// and the -1 body is written in place of a result.
				json =new JSONObject(request.getParameter("json"));
				String begintime = json.optString("begintime");
				begintime = Utils.nullToSpace(begintime);
				String endtime = json.optString("endtime");
				endtime = Utils.nullToSpace(endtime);

				// Empty page settings fall back to 10 rows and page 1; other values are only
				// trimmed, not checked as numbers, so " 20 " is passed on as "20".
				String pagesize = (json.optString("pagesize") == null || "".equals(json.optString("pagesize"))) ? "10" : json.optString("pagesize").trim();//一页的条数
				String pageindex = (json.optString("pageindex") == null || "".equals(json.optString("pageindex"))) ? "1" : json.optString("pageindex").trim();//页码
				
				String begin_gesnum = json.optString("begin_gesnum");
				begin_gesnum = Utils.nullToSpace(begin_gesnum);

				// These six keys are the contract with getCustomerList; renaming one here changes
				// what that method receives.
				hm.put("tenantID", tenantID);
				hm.put("begintime", begintime);
				hm.put("endtime", endtime);
				hm.put("pagesize", pagesize);
				hm.put("pageindex", pageindex);
				hm.put("begin_gesnum", begin_gesnum);
				//查询数据
				CustomerBean customerBean = new CustomerBean();
				strJson = customerBean.getCustomerList(hm);
			}
			out.print(strJson);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The error body is written on any failure; an IOException while writing it is
				// dropped, leaving the response as it stands.
				response.getWriter().print("{\"errcode\":-1,\"errmsg\":\"出现异常\"}");
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * 验证客户信息是否重复
	 * <p>
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void gescodCheck(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		String str = "";
		try {
			response.setContentType("text/html; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			request.getSession();
			PrintWriter out = response.getWriter();
			
			// Every parameter defaults to "", so the duplicate check below receives empty strings
			// for absent fields and never null.
			String tenantID = Utils.nullToDefault(request.getParameter("tenantID"),"");
			String gesnum = Utils.nullToDefault(request.getParameter("gesnum"),"");
			
			String conman = Utils.nullToDefault(request.getParameter("conman"),"");
			String coneml = Utils.nullToDefault(request.getParameter("coneml"),"");
			String conmobile = Utils.nullToDefault(request.getParameter("conmobile"),"");
			String conofftel = Utils.nullToDefault(request.getParameter("conofftel"),"");
			String gesnam = Utils.nullToDefault(request.getParameter("gesnam"),"");
			String usr_id = Utils.nullToDefault(request.getParameter("usr_id"),"");
			String eml = Utils.nullToDefault(request.getParameter("eml"),"");
			String gesothereml = Utils.nullToDefault(request.getParameter("gesothereml"),"");
			String regnum = Utils.nullToDefault(request.getParameter("regnum"),"");
			String add = Utils.nullToDefault(request.getParameter("add"),"");
			String pos = Utils.nullToDefault(request.getParameter("pos"),"");
			String tratel = Utils.nullToDefault(request.getParameter("tratel"),"");
			String fgstfnum = Utils.nullToDefault(request.getParameter("fgstfnum"),"");
			String conmbl = Utils.nullToDefault(request.getParameter("conmbl"),"");
			String taxnum = Utils.nullToDefault(request.getParameter("taxnum"),"");
			String web = Utils.nullToDefault(request.getParameter("web"),"");
			String c_ex5 = Utils.nullToDefault(request.getParameter("c_ex5"),"");
			// new 或 upd
			String oper = Utils.nullToDefault(request.getParameter("oper"),"");
			
			// Fields not passed to gescodCheck as separate arguments travel in this DTO; the
			// tenant is set on it as well as passed directly.
			GesCodDTO gescodBean = new GesCodDTO();
			gescodBean.setTenantID(tenantID);
			gescodBean.setC_eml(eml);
			gescodBean.setC_gesothereml(gesothereml);
			gescodBean.setC_reg(regnum);
			gescodBean.setC_add(add);
			gescodBean.setC_pos(pos);
			gescodBean.setC_tratel(tratel);
			gescodBean.setFgstfnum(fgstfnum);
			gescodBean.setC_conmbl(conmbl);
			gescodBean.setC_taxnum(taxnum);
			gescodBean.setC_web(web);
			gescodBean.setC_ex5(c_ex5);
			
			CodSetSesBean codSetSes = new CodSetSesBean();
			// The message from CodSetSesBean.gescodCheck is printed as-is; the oper value ("new"
			// or "upd") is forwarded unchanged.
			str = codSetSes.gescodCheck(tenantID, gesnum, conman, coneml, conmobile, conofftel, gesnam, usr_id, gescodBean, oper);
			
			out.print(str);
		} catch (Exception e) {
			// On an exception nothing is written, so the caller gets an empty body.
			e.printStackTrace();
		}
	}
	
	/**
	 * 验证联系人信息
	 * <p>
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void checkContactData(HttpServletRequest request,HttpServletResponse response) throws ServletException {
		String str = "";
		try {
			response.setContentType("text/html; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			request.getSession();
			PrintWriter out = response.getWriter();
			
			String tenantID = Utils.nullToDefault(request.getParameter("tenantID"),"");
			String email = Utils.nullToDefault(request.getParameter("email"),"");
			String c_othereml = Utils.nullToDefault(request.getParameter("c_othereml"),"");
			// 当前联系人
			String connam = Utils.nullToDefault(request.getParameter("connam"),"");
			// 原联系人或空
			String oldconnam = Utils.nullToDefault(request.getParameter("oldconnam"),"");
		    String gesnum  = Utils.nullToDefault(request.getParameter("gesnum"),"");
		    // 办电
		    String offtel = Utils.nullToDefault(request.getParameter("offtel"),"");
		    // 手机
		    String movtel = Utils.nullToDefault(request.getParameter("movtel"),"");
		    // 家电
		    String homtel = Utils.nullToDefault(request.getParameter("homtel"),"");
		    // 传真
		    String tratel = Utils.nullToDefault(request.getParameter("tratel"),"");

		    // dup marks that a problem has been found and dupges holds its message; each later
		    // check runs only while dup is not "Y", so the first message found is kept.
		    String dup = "N";
		    String dupges = "";
		    
		    CodSetSesBean codSetSes = new CodSetSesBean();
		    GesManSesBean gesManSes = new GesManSesBean();

		    String strEml = "";
		    // 电子邮箱
		    if (!email.equals("")) {
		    	// A bad format sets the message, but the contact-name check below is not guarded
		    	// by dup, so a duplicate name replaces this message.
		    	if(!Utils.checkEmail(email)) {
		    		dup = "Y";
                    dupges = "邮箱格式不正确，请修改...";
		    	}
		    	if(email != null && !email.trim().equals("")) {
		    		strEml = email.trim();
		    	}
		    }
		    
		    // 电子邮箱1:2:3:4
		    if(c_othereml != null && !c_othereml.trim().equals("")) {
		    	
		    	String[] emls = c_othereml.split(";");
		    	for(int i = 0; i < emls.length; i++) {
		    		if(!Utils.checkEmail(emls[i])) {
		    			dup = "Y";
	                    dupges = "邮箱: " + emls[i] + " 的格式不正确，请修改...";
		    		}
		    	}
		    	if(!strEml.equals("")) {
			    	strEml = strEml + ";" + c_othereml.trim();
			    } else {
			    	strEml = c_othereml.trim();
			    }
		    }
		    
		    // 联系人名称有变化时检查是否重复
		    if(!oldconnam.trim().equals(connam.trim())) {
		    	boolean dupnam = codSetSes.conmanDupConChk(tenantID, gesnum, connam);
		    	if(dupnam) {
		    		dup = "Y";
                    dupges = "联系人（"+ connam +"）已经存在，请修改...";
                }
		    }
		    
		    // 邮件不能是限制建档地址
		    if(!dup.equals("Y")) {
		    	
		    	// Each address is looked up in the restricted set; a non-empty "Record" list marks
		    	// it restricted, and the loop stops at the first one.
		    	StringTokenizer st = new StringTokenizer(strEml, ";");
		    	while (st.hasMoreTokens()) {
		    		String strCur = st.nextToken();
		    		HashMap hm001 = gesManSes.getLmtGesEmlSet(tenantID, strCur.trim());
		    		ArrayList alRecord = (ArrayList) hm001.get("Record");
		    		if (alRecord.size() > 0) {
		    			dup = "Y";
		    			dupges = "此邮件地址[" + strCur.trim() + "]为限制建档地址,不允许作为联系人的邮件地址,请修改..!";
		    			break;
		    		}
		    	}
		    }
		    
		    // 与部门邮箱地址的重复检查
		    if(!dup.equals("Y")) {
		    	MailAddCheckBean mAddChBean;
		    	StringTokenizer st = new StringTokenizer(strEml,";");
		    	while(st.hasMoreTokens()) {
		    		String strCur = st.nextToken();
		    		// A fresh checker is built for every address; a reply containing "DPT<:>"
		    		// signals a clash with a department mailbox.
		    		mAddChBean = new MailAddCheckBean(tenantID);
		    		mAddChBean.setMailAddress(strCur);
		    		mAddChBean.setMailPosition("GES");
		    		mAddChBean.setParameter1(gesnum);
		    		mAddChBean.setParameter2("");
		    		mAddChBean.setGescodOper("upd");
		    		String msg = mAddChBean.getDptAddrMsg();
		    		if (!"".equals(msg) && msg != null && msg.contains("DPT<:>")) {
		    			// The marker is removed, the first record before "<;>" is kept and split
		    			// on "<,>", e.g. "DPT<:>D1<,>Sales<;>..." gives rel = ["D1", "Sales"] for
		    			// the message.
		    			String[] rel = msg.replace("DPT<:>", "").split("<;>")[0].split("<,>");
		    			dup = "Y";
		    			dupges = "此邮件地址[" + strCur.trim() + "]与部门号为[" + rel[0] + "],部门名称为[" + rel[1] + "]的邮箱重复,请修改!";
		    			break;
		    		}
		    	}
		    }
		    
		 	// 电子邮箱都不重复
		    if(!dup.equals("Y")) {
		    	if(!email.trim().equals("") || !c_othereml.trim().equals("")) {
		    		// conmanDupEmlChk returns "" when no address clashes, so any text it returns
		    		// is the message and marks a duplicate.
		    		dupges = codSetSes.conmanDupEmlChk(tenantID, email, gesnum, c_othereml, oldconnam);
		    		if(!dupges.equals("")) {
		    			dup = "Y";
			    	}
		    	}
		    }
		    
		    // 联系电话 办手 家移
		    if(!dup.equals("Y")) {
		    	// The three numbers on the form are first compared with each other, only when both
		    	// of a pair are non-empty, in the order office/mobile, office/home, mobile/home.
		    	if("".equals(offtel) == false && "".equals(movtel) == false && offtel.equals(movtel)) {
		    		dupges = "联系人手机与办公电话重复,请修改!";
		    	} else if("".equals(offtel) == false && "".equals(homtel) == false && offtel.equals(homtel)) {
		    		dupges = "联系人办公电话与宅电重复,请修改!";
		    	} else if("".equals(homtel) == false && "".equals(movtel) == false && movtel.equals(homtel)) {
		    		dupges = "联系人手机与宅电重复,请修改!";
		    	} else {
					// Only when the form's numbers differ from each other is the stored contact
					// data consulted.
					dupges = codSetSes.checkContactData(tenantID, gesnum, oldconnam, connam, "", offtel, movtel, homtel);
		    	}
				if(!dupges.equals("")) {
					dup = "Y";
				}
		    }
		    
		    // 联系人手机重复性检查
		    if(!dup.equals("Y")) {
		    	// dupges is "" on entry here; the hometel and offtel lookups run whenever the
		    	// previous one found nothing, even when movtel is empty.
		    	if(!movtel.trim().equals("")) dupges = codSetSes.conmanDupTelChk(tenantID, movtel, gesnum, "movtel");
		    	if("".equals(dupges)) dupges = codSetSes.conmanDupTelChk(tenantID, movtel, gesnum, "hometel");
		    	if("".equals(dupges)) dupges = codSetSes.conmanDupTelChk(tenantID, movtel, gesnum, "offtel");
		    	if(!dupges.equals("")) {
		    		dup = "Y";
		    	}
		    }
		    
		    // 联系人家电重复性检查
		    if(!dup.equals("Y") && !homtel.trim().equals("")) {
		    	// Each number is checked against all three stored phone columns in turn, stopping
		    	// at the first clash reported.
		    	dupges = codSetSes.conmanDupTelChk(tenantID, homtel, gesnum, "hometel");
		    	if("".equals(dupges)) dupges = codSetSes.conmanDupTelChk(tenantID, homtel, gesnum, "movtel");
		    	if("".equals(dupges)) dupges = codSetSes.conmanDupTelChk(tenantID, homtel, gesnum, "offtel");
		    	if(!dupges.equals("")) {
		    		dup = "Y";
		    	}
		    }
		    
		 	// 联系传真重复性检查
			if(!dup.equals("Y") && !tratel.trim().equals("")) {
				// The fax is checked only against stored fax numbers, unlike the phones, which are
				// cross-checked against every phone column.
				dupges = codSetSes.conmanDupFaxChk(tenantID, tratel, gesnum);
				if(!dupges.equals("")) {
					dup = "Y";
				}
			}
		
			// 联系人办公电话重复性检查 || 与手机家电重复检查
			if(!dup.equals("Y") && !offtel.trim().equals("")) {
				dupges = codSetSes.conmanDupTelChk(tenantID, offtel, gesnum, "offtel");
				if("".equals(dupges)) dupges = codSetSes.conmanDupTelChk(tenantID, offtel, gesnum, "movtel");
				if("".equals(dupges)) dupges = codSetSes.conmanDupTelChk(tenantID, offtel, gesnum, "hometel");
				if(!dupges.equals("")) {
					dup = "Y";
				}
			}
			
			
			// str is the last message found; with no duplicate it is replaced by the refused-mail
			// check result.
			str = dupges;
			// 联系人邮箱在基础资料有冲突
			if(!dup.equals("Y")) {
				str = codSetSes.checkRefuseMail(tenantID, "", email + ";" + c_othereml);
			}
			out.print(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * json  插入客户以及联系人
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	public void insertOneContact(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		// Reads one customer with its contacts from the raw request body, turns each key into a
		// column/value pair and imports them through doinportOnges2.
		String strJson = "";
		JSONObject json = new JSONObject();
		
		StringBuffer hint=new StringBuffer();
		try {
			// The writer is fetched outside the inner try so the finally block can print strJson
			// on every path, including the early return with the 101 body.
			PrintWriter out = response.getWriter();
		try {
			response.setContentType("application/json; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
			HttpSession session = request.getSession();
			String tenantID = (String) session.getAttribute("CST_ID");
			tenantID = Utils.getTenantID(tenantID);
			String appid = request.getParameter("appid");if(appid==null) appid="";
			String apppwd = request.getParameter("apppwd");if(apppwd==null) apppwd="";
			if (!appid.equals(EntSys.getAppid()) || !apppwd.equals(EntSys.getApppwd()) || !cgiopen.equals("Y")) {
				strJson = "{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}";
				return;
			}
			// Body lines are joined without separators, which keeps the JSON text intact apart
			// from line breaks inside string values.
			BufferedReader bufferReader= new BufferedReader(request.getReader());
			
			StringBuilder sb=new StringBuilder();
			String line=null;
			while((line=bufferReader.readLine())!=null){
				sb.append(line);
			 }
		json =new JSONObject(sb.toString());
		Iterator iterator=json.keys();
		String key="";
		List dataList=new ArrayList();
		List queryList=new ArrayList();
		List tabList=null;
		String fgr="";
		modSes = new ModSesBean();
		cdsSesEJB = new CdsSesEJBBean();
		// Each returned row gives a column name at element 12 and its code-list id at element 22;
		// both lists are filled at the same index so indexOf on one finds the matching entry in
		// the other.
		ArrayList arraylist = modSes.getColPrpViaModNum("DBA", "A0312_Set", "c_ord", "Desk", "and isnull(c_clsnum,'')=''"+ "and c_inputtyp = 'S'", "");
		ArrayList<String> colnumList=new ArrayList<String>();
		ArrayList<String> cdslstidList=new ArrayList<String>();
		if (arraylist != null && arraylist.size() > 0) {
			for (int i = 0; i < arraylist.size(); i++) {
				colnumList.add(((ArrayList) arraylist.get(i)).get(12) == null ? ""
								: ((ArrayList) arraylist.get(i)).get(12).toString().trim());
				cdslstidList.add(((ArrayList) arraylist.get(i)).get(22) == null ? ""
								: ((ArrayList) arraylist.get(i)).get(22).toString().trim());
			}
		}
		// For every key, one [table, column] pair is added to queryList and one value to dataList
		// together, so positions stay aligned whatever the key order.
		while(iterator.hasNext()) {
			tabList=new ArrayList();
			key=(String) iterator.next();
			// Every key of every contact object becomes a tba_gesconman column; two contacts with
			// the same keys add those columns twice, in contact order.
			if("Cons".equals(key)) {
				JSONArray jsonArray=json.getJSONArray(key);
				for(int i=0;i<jsonArray.length();i++) {
					JSONObject conJson=jsonArray.getJSONObject(i);
					Iterator iterator1=conJson.keys();
					while(iterator1.hasNext()) {
						tabList=new ArrayList();
						String key1=(String) iterator1.next();
						String string1=conJson.getString(key1);
						dataList.add(string1);
						tabList.add("tba_gesconman");
						tabList.add(key1);
						queryList.add(tabList);
					}
				}
			}else if("c_stfnam1".equals(key)) {
				// The owner is not added as a column; its account is kept in fgr and appended
				// after all other values.
				fgr=getActByUserId(json.getString(key));
			}else {
				if(colnumList.contains(key)) {
					int index=colnumList.indexOf(key);
					Vector vcds = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,cdslstidList.get(index)));
					String cdslstidNum=json.getString(key);
					String value="";
					// Entries come in groups of four: the first of each group is matched against
					// the submitted code and the second is taken as the value, e.g. a group ["02",
					// "Beta", …] turns "02" into "Beta".
					for (int j = 0; j < vcds.size(); j += 4) {
						if (((String) vcds.get(j)).trim().equals(cdslstidNum)) {
							value = (String) vcds.get(j + 1);
							break;
						}
					}
					tabList.add("tba_gescod");
					tabList.add(key);
					queryList.add(tabList);
					// An unknown code is stored as sent and a note is added to hint, which is
					// appended to the reply; the import still goes ahead.
					if("".equals(value)) {
						dataList.add(cdslstidNum);
						hint.append(key+"字段，列值"+cdslstidNum+"不存在!");
					}else {
						dataList.add(value);
					}
				}else {
					// c_goo is translated like the configured code-list columns, but through the
					// fixed list id shown here.
					if("c_goo".equals(key)) {
						Vector vcds = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,"0057"));
						String cdslstidNum=json.getString(key);
						String value="";
						for (int j = 0; j < vcds.size(); j += 4) {
							if (((String) vcds.get(j)).trim().equals(cdslstidNum)) {
								value = (String) vcds.get(j + 1);
								break;
							}
						}
						tabList.add("tba_gescod");
						tabList.add(key);
						queryList.add(tabList);
						if("".equals(value)) {
							dataList.add(cdslstidNum);
							hint.append(key+"字段，列值"+cdslstidNum+"不存在!");
						}else {
							dataList.add(value);
						}
					}else {
						tabList.add("tba_gescod");
						tabList.add(key);
						queryList.add(tabList);
						String string=json.getString(key);
						dataList.add(string);
					}
				}
			}
		}
		// dataList ends one element longer than queryList, the last element being the owner
		// account or "".
		dataList.add(fgr);
		CodSetSesBean codSetSes=new CodSetSesBean();
		 // A flag of "0" is reported as an internal error and "1" as success; any other text is
		 // the importer's own message.
		 String flag=codSetSes.doinportOnges2(queryList,dataList,"","","1");
		 if(flag.equals("0")) {
			 strJson+="{\"code\":500,\"errmsg\":\"内部错误!"+Utils.replaceStrForJSON(hint.toString())+"\"}";
		 }else if(flag.equals("1")) {
			 strJson+="{\"code\":200,\"errmsg\":\"导入成功!"+Utils.replaceStrForJSON(hint.toString())+"\"}";
		 }else {
			 strJson+="{\"code\":500,\"errmsg\":\""+Utils.replaceStrForJSON(flag+"!"+hint)+"\"}";
		 }
		 
		} catch (Exception e) {
			// After an exception strJson keeps whatever was built so far, usually "", and that is
			// what the finally block prints.
			e.printStackTrace();
		}finally {
			out.print(strJson);
			out.close();
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	 /**
	  * 批量更新或插入
	  * @param request
	  * @param response
	  * @throws ServletException
	  */
	 public void insertOneContacts(HttpServletRequest request,
				HttpServletResponse response) throws ServletException {
			// Imports every object of the "data" array as a separate customer through
			// doinportOnges and reports one combined result.
			String strJson = "";
			JSONObject json = new JSONObject();
			StringBuffer hint=new StringBuffer();
			try {
				PrintWriter out = response.getWriter();
			try {
				response.setContentType("application/json; charset=UTF-8");
				request.setCharacterEncoding("UTF-8");
				HttpSession session = request.getSession();
				String tenantID = (String) session.getAttribute("CST_ID");
				tenantID = Utils.getTenantID(tenantID);
				String appid = request.getParameter("appid");
				if(appid==null) appid="";
				String apppwd = request.getParameter("apppwd");
				if(apppwd==null) apppwd="";
				if (!appid.equals(EntSys.getAppid()) || !apppwd.equals(EntSys.getApppwd()) || !cgiopen.equals("Y")) {
					strJson = "{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}";
					return;
				}
				json =new JSONObject(request.getParameter("json"));
			    JSONArray allJsonArray=json.getJSONArray("data");
			    modSes = new ModSesBean();
			    cdsSesEJB = new CdsSesEJBBean();
			    // The column properties are fetched once and reused for every record in the batch.
			    ArrayList arraylist = modSes.getColPrpViaModNum("DBA", "A0312_Set", "c_ord", "Desk", "and isnull(c_clsnum,'')=''and c_inputtyp = 'S'", "");
			    ArrayList<String> colnumList=new ArrayList<String>();
				ArrayList<String> cdslstidList=new ArrayList<String>();
				if (arraylist != null && arraylist.size() > 0) {
					for (int i = 0; i < arraylist.size(); i++) {
						colnumList.add(((ArrayList) arraylist.get(i)).get(12) == null ? ""
										: ((ArrayList) arraylist.get(i)).get(12).toString().trim());
						cdslstidList.add(((ArrayList) arraylist.get(i)).get(22) == null ? ""
										: ((ArrayList) arraylist.get(i)).get(22).toString().trim());
					}
				}
				String flag="";
				// Each record starts with fresh lists and a fresh owner, so nothing leaks from one
				// record into the next; only hint is shared.
				for(int m=0;m<allJsonArray.length();m++) {
					JSONObject jsonData=(JSONObject) allJsonArray.get(m);
					Iterator iterator=jsonData.keys();
					String key="";
					List dataList=new ArrayList();
					List queryList=new ArrayList();
					List tabList=null;
					String fgr="";
					while(iterator.hasNext()) {
						tabList=new ArrayList();
						key=(String) iterator.next();
						if("Cons".equals(key)) {
							JSONArray jsonArray=jsonData.getJSONArray(key);
							for(int i=0;i<jsonArray.length();i++) {
								JSONObject conJson=jsonArray.getJSONObject(i);
								Iterator iterator1=conJson.keys();
								while(iterator1.hasNext()) {
									tabList=new ArrayList();
									String key1=(String) iterator1.next();
									String string1=conJson.getString(key1);
									dataList.add(string1);
									tabList.add("tba_gesconman");
									tabList.add(key1);
									queryList.add(tabList);
								}
							}
						}else if("c_stfnam1".equals(key)) {
							fgr=getActByUserId(jsonData.getString(key));
						}else {
							if(colnumList.contains(key)) {
								int index=colnumList.indexOf(key);
								Vector vcds = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,cdslstidList.get(index)));
								String cdslstidNum=jsonData.getString(key);
								String value="";
								for (int j = 0; j < vcds.size(); j += 4) {
									if (((String) vcds.get(j)).trim().equals(cdslstidNum)) {
										value = (String) vcds.get(j + 1);
										break;
									}
								}
								tabList.add("tba_gescod");
								tabList.add(key);
								queryList.add(tabList);
								if("".equals(value)) {
									dataList.add(cdslstidNum);
									hint.append(key+"字段，列值"+cdslstidNum+"不存在!");
								}else {
									dataList.add(value);
								}
							}else {
								if("c_goo".equals(key)) {
									Vector vcds = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,"0057"));
									String cdslstidNum=jsonData.getString(key);
									String value="";
									for (int j = 0; j < vcds.size(); j += 4) {
										if (((String) vcds.get(j)).trim().equals(cdslstidNum)) {
											value = (String) vcds.get(j + 1);
											break;
										}
									}
									tabList.add("tba_gescod");
									tabList.add(key);
									queryList.add(tabList);
									if("".equals(value)) {
										dataList.add(cdslstidNum);
										hint.append(key+"字段，列值"+cdslstidNum+"不存在!");
									}else {
										dataList.add(value);
									}
								}else {
									tabList.add("tba_gescod");
									tabList.add(key);
									queryList.add(tabList);
									String string=jsonData.getString(key);
									dataList.add(string);
								}
							}
						}
					}
					dataList.add(fgr);
					CodSetSesBean codSetSes=new CodSetSesBean();
					String flagm = codSetSes.doinportOnges(queryList,dataList,"","","1");
					// 以第一条失败的记录为准
					if(m==0 || flag.equals("1")) flag = flagm;
				}
				 // An empty data array leaves flag as "", which falls into the next branch and
				 // gives a 500 reply with an empty message.
				 if(flag.equals("0")) {
					 strJson+="{\"code\":500,\"errmsg\":\"内部错误\"}";
				 }else if(!flag.equals("1")) {
					 strJson+="{\"code\":500,\"errmsg\":\""+Utils.replaceStrForJSON(flag)+"\"}";
				 }
				 
				   // strJson is still empty only when flag is "1"; the success message then
				   // carries the hints gathered across every record.
				   if(strJson.equals("")) {
					   strJson=flag.equals("1") ? "{\"code\":200,\"errmsg\":\"导入成功!"+Utils.replaceStrForJSON(hint.toString())+"\"}" : "{\"code\":500,\"errmsg\":\"导入失败\"}";
				   }
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				out.print(strJson);
				out.close();
			}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	 
	
	 
		/**
		 * json删除联系人
		 * @param request
		 * @param response
		 * @throws ServletException
		 */
		public void delContact(HttpServletRequest request,HttpServletResponse response) throws ServletException {
			// Credentials are checked before anything is read; on failure the 101 body is written
			// and nothing is deleted.
			try {
				String appid = request.getParameter("appid");if(appid==null) appid="";
				String apppwd = request.getParameter("apppwd");if(apppwd==null) apppwd="";
				if(appid.equals(EntSys.getAppid()) && apppwd.equals(EntSys.getApppwd()) && cgiopen.equals("Y")) {
					PrintWriter out = response.getWriter();
					
					// Only the c_gesnum key is used, and it must hold an array; its entries are
					// collected as customer numbers in array order.
					JSONObject json=new JSONObject(request.getParameter("json"));
					Iterator iterator=json.keys();
					String key="";
					ArrayList<String> arr=new ArrayList<String>();
					while(iterator.hasNext()) {
						key=(String)iterator.next();
						if("c_gesnum".equals(key)) {
							JSONArray jsonArray=json.getJSONArray(key);
							for(int i=0;i<jsonArray.length();i++) {
								arr.add(jsonArray.getString(i));
							}
						}
					}
					String[] str_gesnum=new String[arr.size()];
					for(int i=0;i<arr.size();i++) {
						str_gesnum[i]=arr.get(i);
					}
					CodSetSesBean codSetSes = new CodSetSesBean();
					// All collected numbers are passed in one call; an empty array still reaches
					// delSomGesCod.
					codSetSes.delSomGesCod("", str_gesnum);
					// The success reply is plain text, not JSON, unlike the other replies of this
					// action.
					out.print("删除成功");
				} else {
					response.getWriter().print("{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}");
				}
			} catch (Exception e) {
				// Any exception is only logged, so the caller receives no body.
				e.printStackTrace();
			}
		}
		
		//根据用户ID（c_ex20）查询 c_act
		public String getActByUserId(String userId) {
			 // Single quotes are doubled to keep the value inside its literal; a null userId
			 // becomes the text "null" through String.valueOf.
			 String sql = "select c_act from ta_stfcod where c_ex20 = '"+String.valueOf(userId).replace("'", "''")+"'";
			 try{
			  // The connection is held in the shared field and closed in finally on every path;
			  // errors while closing are dropped.
			  dbManipulation = new DBManipulation1("usr","DBA");
				ArrayList al_Tmp = dbManipulation.execSQL(sql,1);
				 // The first column of the first row is returned at once; no row or any error
				 // gives "".
				 for (Iterator it = al_Tmp.iterator(); it.hasNext();) {
				    ArrayList al_user = (ArrayList) it.next();
				    return (String) al_user.get(0);
				   
			   }
			 }catch(Exception e){
				 e.printStackTrace();
			 }finally{
				 if(dbManipulation != null){
					 try {
						dbManipulation.disConnect();
					} catch (Exception e) {
					}
				 }
			 }
			 return "";
		}
		//根据用户名（分号分隔）查询 c_act 列表
		public String getActByUserName(String userName) {
			// Quotes are doubled before ";" is turned into "','", so the added quotes stay
			// literal; "Ann;Bob" gives in ('Ann','Bob').
			String sql = "select list(c_act) from ta_stfcod where c_stfnam in ('"+userName.replace("'", "''").replace(";", "','")+"')";
			try{
				dbManipulation = new DBManipulation1("usr","DBA");
				// The aggregate yields one row whose single value is returned; no row or an error
				// gives "".
				ArrayList al_Tmp = dbManipulation.execSQL(sql,1);
				for(Iterator it = al_Tmp.iterator();it.hasNext();){
					ArrayList al_user = (ArrayList) it.next();
					return (String) al_user.get(0);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(dbManipulation != null){
					try {
						dbManipulation.disConnect();
					} catch (Exception e) {
					}
				}
			}
			return "";
		}
		
	/**
	  * json 插入或更新客户以及联系人
	  * @param request
	  * @param response
	  * @throws ServletException
	  */
	 public void insertOneContact1(HttpServletRequest request,
				HttpServletResponse response) throws ServletException {
			// Reads one customer with its contacts from the body, imports or updates it through
			// doinportOnges3, and returns the customer number with the result.
			String strJson = "";
			JSONObject json = new JSONObject();
			StringBuffer hint=new StringBuffer();
			try {
				PrintWriter out = response.getWriter();
			try {
				response.setContentType("application/json; charset=UTF-8");
				request.setCharacterEncoding("UTF-8");
				HttpSession session = request.getSession();
				String tenantID = (String) session.getAttribute("CST_ID");
				tenantID = Utils.getTenantID(tenantID);
				String appid = request.getParameter("appid");if(appid==null) appid="";
				String apppwd = request.getParameter("apppwd");if(apppwd==null) apppwd="";
				// cflg is forwarded to doinportOnges3 as given; absent or empty it becomes "0".
				String cflg = request.getParameter("cflg");if(cflg==null || cflg.equals("")) cflg="0";
				if (!appid.equals(EntSys.getAppid()) || !apppwd.equals(EntSys.getApppwd()) || !cgiopen.equals("Y")) {
					strJson = "{\"errcode\":101,\"errmsg\":\"接口未开或账号不存在或密码错误\"}";
					return;
				}
				BufferedReader bufferReader= new BufferedReader(request.getReader());
				
				StringBuilder sb=new StringBuilder();
				String line=null;
				while((line=bufferReader.readLine())!=null){
					sb.append(line);
				 }
			json =new JSONObject(sb.toString());
			Iterator iterator=json.keys();
			String key="";
			List dataList=new ArrayList();
			List queryList=new ArrayList();
			List tabList=null;
			String fgr="";
			String c_gesnum = "";
			modSes = new ModSesBean();
			cdsSesEJB = new CdsSesEJBBean();
			ArrayList arraylist = modSes.getColPrpViaModNum("DBA", "A0312_Set", "c_ord", "Desk", "and isnull(c_clsnum,'')=''"+ "and c_inputtyp = 'S'", "");
			ArrayList<String> colnumList=new ArrayList<String>();
			ArrayList<String> cdslstidList=new ArrayList<String>();
			if (arraylist != null && arraylist.size() > 0) {
				for (int i = 0; i < arraylist.size(); i++) {
					colnumList.add(((ArrayList) arraylist.get(i)).get(12) == null ? ""
									: ((ArrayList) arraylist.get(i)).get(12).toString().trim());
					cdslstidList.add(((ArrayList) arraylist.get(i)).get(22) == null ? ""
									: ((ArrayList) arraylist.get(i)).get(22).toString().trim());
				}
			}
			// fl records whether the request already carried a c_gesnum key with a non-null value.
			boolean fl = json.has("c_gesnum");
			if(fl) {
				fl = json.get("c_gesnum") != null;
			}
			CodSetSesBean codSetSes=new CodSetSesBean();
		
			// lxrSize stays -1 when there is no Cons key, otherwise it is the number of contact
			// objects sent.
			int lxrSize = -1;
			while(iterator.hasNext()) {
				tabList=new ArrayList();
				key=(String) iterator.next();
				// Configured code-list columns are tested before Cons and c_stfnam, so such a
				// column name takes this branch even if it matches another case.
				if(colnumList.contains(key)) {
					int index=colnumList.indexOf(key);
					Vector vcds = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,cdslstidList.get(index)));
					String cdslstidNum=json.getString(key);
					String value="";
					for (int j = 0; j < vcds.size(); j += 4) {
						// The second entry of each group of four is both matched and stored, so a
						// found value equals the trimmed input, and an unmatched one is stored as
						// sent with a note in hint.
						if (((String) vcds.get(j+1)).trim().equals(cdslstidNum)) {
							value = (String) vcds.get(j + 1);
							break;
						}
					}
					tabList.add("tba_gescod");
					tabList.add(key);
					queryList.add(tabList);
					if("".equals(value)) {
						dataList.add(cdslstidNum);
						hint.append(key+"字段，列值"+cdslstidNum+"不存在!");
					}else {
						dataList.add(value);
					}
				}else if("Cons".equals(key)) {
					JSONArray jsonArray=json.getJSONArray(key);
					lxrSize = jsonArray.length();
					for(int i=0;i<jsonArray.length();i++) {
						JSONObject conJson=jsonArray.getJSONObject(i);
						Iterator iterator1=conJson.keys();
						while(iterator1.hasNext()) {
							tabList=new ArrayList();
							String key1=(String) iterator1.next();
							String string1=conJson.getString(key1);
							dataList.add(string1);
							tabList.add("tba_gesconman");
							tabList.add(key1);
							queryList.add(tabList);
						}
					}
				}else {
					// 通过客户负责人姓名确定 c_act
					if("c_stfnam".equals(key)) {
						// c_stfnam may hold several semicolon-separated names; the commas between
						// the aggregated accounts are turned into semicolons, e.g. "A1,B2" becomes
						// "A1;B2".
						fgr=getActByUserName(json.getString(key));
						fgr = fgr.replace(",", ";");
					}else {
						tabList.add("tba_gescod");
						tabList.add(key);
						queryList.add(tabList);
						String string=json.getString(key);
						dataList.add(string);
					}
				}
			}
			dataList.add(fgr);
			 // Element 0 of the result is the status flag and element 1 the customer number, which
			 // is "" when null.
			 ArrayList alt = codSetSes.doinportOnges3(queryList,dataList,"","", cflg, lxrSize);
			 String flag= alt.get(0).toString().trim();
			 c_gesnum = (alt.get(1) == null ? "" : alt.get(1).toString().trim());
			 if(!fl) {
				 json.put("c_gesnum",c_gesnum);
			 } else {
				 json.remove("c_gesnum");
				 json.put("c_gesnum",c_gesnum);
			 }
			 // Every reply carries the customer number as gesnum alongside the code, whatever the
			 // flag.
			 if(flag.equals("0")) {
				 strJson+="{\"code\":500,\"errmsg\":\"内部错误!"+Utils.replaceStrForJSON(hint.toString())+"\",\"gesnum\":\""+Utils.replaceStrForJSON(c_gesnum)+"\"}";
			 }else if(flag.equals("1")) {
				 strJson+="{\"code\":200,\"errmsg\":\"导入成功!"+Utils.replaceStrForJSON(hint.toString())+"\",\"gesnum\":\""+Utils.replaceStrForJSON(c_gesnum)+"\"}";
			 }else {
				 strJson+="{\"code\":500,\"errmsg\":\""+Utils.replaceStrForJSON(flag+"!"+hint)+"\",\"gesnum\":\""+Utils.replaceStrForJSON(c_gesnum)+"\"}";
			 }
			 
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				out.print(strJson);
				out.close();
			}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
}
