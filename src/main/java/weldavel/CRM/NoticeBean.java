/*
 * Keeps the local ts_notice table in step with a remote notice service and records which staff
 * have seen or dismissed each notice. addNotice reports the current local notices and their read
 * counts (built by sendNotice) to the configured noticeURL through sendPost, then inserts every
 * notice the reply contains. getNotice decides whether a user sees only 'A' notices or also 'S'
 * ones from membership in several permission groups, hides notices the staff member dismissed
 * through cancelNotice, and calls updateNotice for each notice shown to log the view. Every
 * database method opens its own DBManipulation1 on "enter" and disconnects it in finally.
 */
package weldavel.CRM;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import common.db.DBManipulation1;
import common.log.Logger;

import enterbean.EntSys;

import enterepknl.UsrPrmSesEJBBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.servlet.ServletException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class NoticeBean
{
	Logger				log				= new Logger();
	UsrPrmSesEJBBean	usrPrmSes		= null;	// 用户权限相关操作bean

	public NoticeBean()
	{
		usrPrmSes = new UsrPrmSesEJBBean();
	}

	/**
	 * Report first, then insert: the reply to the posted report is the list of new notices, and
	 * each becomes one ts_notice row.
	 */
	public void addNotice() throws EJBException
	{
		DBManipulation1 dbManipulation = null;
		Integer noticeid = null;
		String type = null;
		String right = null;
		String expirationdate = null;
		String strSql = "";
		Map<String, Object> sendMap = new HashMap<String, Object>();
		String sendNotice = "";
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// One timestamp serves as the receive time of every row inserted in this run and as
			// the expiry cutoff handed to sendNotice.
			String now = df.format(new Date());
			String tenantID = EntSys.getEdmid();
			tenantID = tenantID == null ? "" : tenantID.trim();
			
			dbManipulation = new DBManipulation1("enter");
			sendNotice = sendNotice(now);
			sendMap.put("noticeData", sendNotice);
			sendMap.put("tenantid", tenantID);
			// sendPost returns "" when the request fails or the status is not 200, so in that case
			// nothing is inserted and no error is raised.
			String notice = sendPost(enterbean.SystemConfig.getValue("noticeURL"), sendMap , "utf-8");
			
			if (!"".equals(notice))
			{
				// The reply must be a JSON array of objects carrying c_noticeid, c_type, c_right
				// and optionally c_expirationdate.
				List<HashMap<String, Object>> noticeList = JSON.parseObject(notice, List.class);
				for (int i = 0; i < noticeList.size(); i++)
				{
					Map<String, Object> map = noticeList.get(i);
					noticeid = (Integer) (map.get("c_noticeid") == null ? "" : map.get("c_noticeid"));
					// A missing type or right is stored as an empty string.
					type = (map.get("c_type") == null ? "" : map.get("c_type")).toString().trim();
					right = (map.get("c_right") == null ? "" : map.get("c_right")).toString().trim();
					// SimpleDateFormat.format accepts a Date or a millisecond Number, so either
					// form becomes yyyy-MM-dd HH:mm:ss; an absent value yields "" and selects the
					// insert that leaves the column out.
					expirationdate = map.get("c_expirationdate") == null ? "" : df.format(map.get("c_expirationdate"));
					
					// 远程返回的值作为参数绑定
					Object[] params;
					if ("".equals(expirationdate))
					{
						// New rows start with empty viewer lists and a read count of 0; only the
						// remote values go through bound parameters.
						strSql = "INSERT INTO ts_notice(c_noticeid,c_type,c_noticeuserids,c_notnoticeuserids,c_readqty,c_receivetime,c_right) values(?,?,'','',0,?,?)";
						params = new Object[] { noticeid, type, now, right };
					}
					else
					{
						strSql = "INSERT INTO ts_notice(c_noticeid,c_type,c_noticeuserids,c_notnoticeuserids,c_readqty,c_receivetime,c_right,c_expirationdate) values(?,?,'','',0,?,?,?)";
						params = new Object[] { noticeid, type, now, right, expirationdate };
					}
					dbManipulation.execUpdate(strSql, params);
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure prints the statement in progress, logs the message and rethrows it as
			// EJBException.
			System.out.println(new StringBuilder("NoticeBean-->addNotice-->strSql=").append(strSql).toString());
			log.writeLog("ERROR", "", "", "NoticeBean", "addNotice", ex.getMessage());
			throw new EJBException(ex.getMessage());
		}
		finally
		{
			try
			{
				dbManipulation.disConnect();
			}
			catch (Exception e)
			{}
		}
	}
	
	/**
	 * Lists notices with no expiry or whose c_expirationdate+30 compares greater than time, as a
	 * JSON array of {noticeid, readqty}.
	 */
	public String sendNotice(String time)
	{
		DBManipulation1 dbManipulation = null;
		String strSql = "";
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String resultstr = "";
		try
		{
			dbManipulation = new DBManipulation1("enter");
			strSql = new StringBuilder("SELECT c_noticeid,c_readqty from ts_notice where c_expirationdate is null or c_expirationdate+30>'").append(time).append("'").toString();

			ResultSet rs = dbManipulation.execSQL(strSql);
			Map<String, Object> map = null;
			while (rs.next())
			{
				map = new HashMap<String, Object>();
				// Both columns are read with getString, so ids and counts travel as JSON strings,
				// e.g. [{"noticeid":"5","readqty":"3"}].
				map.put("noticeid", rs.getString("c_noticeid"));
				map.put("readqty", rs.getString("c_readqty"));
				list.add(map);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new EJBException(e.getMessage());
		}
		finally
		{
			try
			{
				dbManipulation.disConnect();
			}
			catch (Exception e)
			{}
		}
		// WriteMapNullValue keeps keys whose value is null, so a null count is sent as
		// "readqty":null; no rows gives "[]".
		resultstr = JSON.toJSONString(list, new SerializerFeature[] { SerializerFeature.WriteMapNullValue });
		
		return resultstr;
	}

	/**
	 * Returns {"noticeList":[{"noticeid":..,"type":..}]} for the notices this user may see now,
	 * and records each one as viewed.
	 */
	public String getNotice(String tenantID,String usr_id) throws EJBException
	{
		String resultstr = "";
		DBManipulation1 dbManipulation = null;
		String right = "";
		String strSql = "";
		Map<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> noticeList = new ArrayList<Map<String, Object>>();
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String now=df.format(new Date());
			
			tenantID = tenantID == null ? "" : tenantID.trim();
			usr_id = usr_id == null ? "" : usr_id.trim();
			// Becomes "Y" if usr_id appears among the users of any of the seven groups checked
			// below; each loop stops at its first match, but the later groups are still queried.
			String sysflag="N";
			Vector v = usrPrmSes.getSubPrmGrpOrUsrDtl(tenantID, "systemadmin", new Character('U'));

			for (int h = 0; h < v.size(); h++)
			{
				if ((v.get(h).toString().trim()).equals(usr_id))
				{
					sysflag = "Y";
					break;
				}
			}
			v = usrPrmSes.getSubPrmGrpOrUsrDtl(tenantID, "copydel", new Character('U'));

			for (int h = 0; h < v.size(); h++)
			{
				if ((v.get(h).toString().trim()).equals(usr_id))
				{
					sysflag = "Y";
					break;
				}
			}
			v = usrPrmSes.getSubPrmGrpOrUsrDtl(tenantID, "docinf", new Character('U'));

			for (int h = 0; h < v.size(); h++)
			{
				if ((v.get(h).toString().trim()).equals(usr_id))
				{
					sysflag = "Y";
					break;
				}
			}
			v = usrPrmSes.getSubPrmGrpOrUsrDtl(tenantID, "mailadmin", new Character('U'));

			for (int h = 0; h < v.size(); h++)
			{
				if ((v.get(h).toString().trim()).equals(usr_id))
				{
					sysflag = "Y";
					break;
				}
			}
			v = usrPrmSes.getSubPrmGrpOrUsrDtl(tenantID, "watalltrk", new Character('U'));

			for (int h = 0; h < v.size(); h++)
			{
				if ((v.get(h).toString().trim()).equals(usr_id))
				{
					sysflag = "Y";
					break;
				}
			}
			v = usrPrmSes.getSubPrmGrpOrUsrDtl(tenantID, "splcontroller", new Character('U'));

			for (int h = 0; h < v.size(); h++)
			{
				if ((v.get(h).toString().trim()).equals(usr_id))
				{
					sysflag = "Y";
					break;
				}
			}
			v = usrPrmSes.getSubPrmGrpOrUsrDtl(tenantID, "productadmin", new Character('U'));

			for (int h = 0; h < v.size(); h++)
			{
				if ((v.get(h).toString().trim()).equals(usr_id))
				{
					sysflag = "Y";
					break;
				}
			}
			
			// The chosen text is spliced into the query as an IN list: members of any group see
			// 'A' and 'S' notices, everyone else only 'A'.
			right = "Y".equals(sysflag) ? "('A','S')" : "('A')";
			
			ArrayList stf = (ArrayList) usrPrmSes.getUsrNamStf(tenantID, usr_id);
			// The staff id is element 1 of the list returned by getUsrNamStf; views and dismissals
			// are keyed by it rather than by usr_id.
			String stfid = stf.get(1).toString().trim();
			
			dbManipulation = new DBManipulation1("enter");
			// cancelNotice stores dismissals as a JSON object keyed by staff id, so for staff 57
			// the pattern %"57":% matches that key and drops notices that staff member dismissed.
			strSql = new StringBuilder("SELECT c_noticeid,c_type,c_noticeuserids,c_expirationdate FROM ts_notice WHERE c_right in ").append(right).append(" and (c_notnoticeuserids is null or c_notnoticeuserids not like '%\"").append(stfid).append("\":%' )").toString();

			ResultSet rs = dbManipulation.execSQL(strSql);
			String noticeid = "";
			String type="";
			String noticeuserids = "";
			String expirationdate = "";
			while (rs.next())
			{
				noticeid = rs.getString("c_noticeid");
				type = rs.getString("c_type");
				noticeuserids = rs.getString("c_noticeuserids");
				expirationdate = rs.getString("c_expirationdate");
				// Expiry is compared as text, which agrees with time order only when the column
				// reads back in the same yyyy-MM-dd HH:mm:ss form as now; a null expiry never
				// hides the notice.
				if (expirationdate == null || now.compareTo(expirationdate) < 0)
				{
					Map<String, Object> noticeMap = new HashMap<String, Object>();
					noticeMap.put("noticeid", noticeid);
					noticeMap.put("type", type);
					noticeList.add(noticeMap);
					
					// Each notice shown is recorded at once, one UPDATE on its own connection per
					// notice, while this result set is still open.
					updateNotice(tenantID, noticeid,stfid,noticeuserids);
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(new StringBuilder("NoticeBean-->getNotice-->strSql=").append(strSql).toString());
			log.writeLog("ERROR", "", "", "NoticeBean", "getNotice", ex.getMessage());
			throw new EJBException(ex.getMessage());
		}
		finally
		{
			try
			{
				dbManipulation.disConnect();
			}
			catch (Exception e)
			{}
		}
		// With no visible notices the result is {"noticeList":[]}.
		map.put("noticeList", noticeList);
		resultstr = JSON.toJSONString(map, new SerializerFeature[] { SerializerFeature.WriteMapNullValue });
		
		
		return resultstr;
	}

	/**
	 * c_noticeuserids holds a JSON array of {stfid, receivetime, readqty}; this updates or appends
	 * the entry for stfid and writes the array back with the notice's total count raised by one.
	 */
	public void updateNotice(String tenantID, String noticeid, String stfid,String noticeuserids)
	{
		DBManipulation1 dbManipulation = null;
		List<Map<String, Object>> noticeuseridsList = new ArrayList<Map<String, Object>>();
		String strSql = "";
		String flag = "N";
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String now = df.format(new Date());
			tenantID = tenantID == null ? "" : tenantID.trim();
			stfid = stfid == null ? "" : stfid.trim();
			noticeid = noticeid == null ? "" : noticeid.trim();
			// Parsing as long makes a non-numeric id fail before it reaches the statement, and
			// normalises the text, e.g. "007" becomes "7".
			noticeid = String.valueOf(Long.parseLong(noticeid));
			noticeuserids = noticeuserids == null ? "" : noticeuserids.trim();
			
			if (!"".equals(noticeuserids))
			{
				noticeuseridsList = JSON.parseObject(noticeuserids, List.class);
				for (int i = 0; i < noticeuseridsList.size(); i++)
				{
					Map<String, Object> map = noticeuseridsList.get(i);
					// Every entry for this staff id gets the new time and one more read, e.g.
					// readqty 2 becomes 3.
					if (stfid.equals(map.get("stfid")))
					{
						map.put("receivetime", now);
						map.put("readqty", (int)map.get("readqty") + 1);
						flag = "Y";
					}
				}
			}
			// A first view by this staff member adds an entry with readqty 1; an empty or absent
			// stored list ends up holding only this entry.
			if ("N".equals(flag))
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("stfid", stfid);
				map.put("receivetime", now);
				map.put("readqty", 1);
				noticeuseridsList.add(map);
			}
			
			noticeuserids = JSON.toJSONString(noticeuseridsList, new SerializerFeature[] { SerializerFeature.WriteMapNullValue });

			dbManipulation = new DBManipulation1("enter");
			// The row-level c_readqty counts views by all staff, so it rises on every call, while
			// c_receivetime keeps only the latest view.
			strSql = new StringBuilder("UPDATE ts_notice SET c_receivetime='").append(now).append("',c_noticeuserids='").append(noticeuserids).append("',c_readqty=c_readqty+1 WHERE c_noticeid=").append(noticeid).toString();

			dbManipulation.execUpdate(strSql);
		}
		catch (Exception ex)
		{
			System.out.println(new StringBuilder("NoticeBean-->updateNotice-->strSql=").append(strSql).toString());
			log.writeLog("ERROR", "", "", "NoticeBean", "updateNotice", ex.getMessage());
			throw new EJBException(ex.getMessage());
		}
		finally
		{
			try
			{
				dbManipulation.disConnect();
			}
			catch (Exception e)
			{}
		}
	}

	/**
	 * Adds the staff id of usr_id to the notice's c_notnoticeuserids JSON object with the current
	 * time, which getNotice then uses to hide the notice from that staff member.
	 */
	public void cancelNotice(String tenantID, String noticeid, String usr_id) throws ServletException
	{
		DBManipulation1 dbManipulation = null;
		String notnoticeuserids = "";
		Map<String, Object> notnoticeuseridsMap = new HashMap<String, Object>();
		String strSql = "";
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String now = df.format(new Date());
			tenantID = tenantID == null ? "" : tenantID.trim();
			usr_id = usr_id == null ? "" : usr_id.trim();
			noticeid = noticeid == null ? "" : noticeid.trim();
			// The same numeric check as in updateNotice guards the id spliced into both
			// statements.
			noticeid = String.valueOf(Long.parseLong(noticeid));

			ArrayList stf = (ArrayList) usrPrmSes.getUsrNamStf(tenantID, usr_id);
			String stfid = stf.get(1).toString().trim();

			dbManipulation = new DBManipulation1("enter");
			strSql = new StringBuilder("SELECT c_notnoticeuserids FROM ts_notice WHERE c_noticeid=").append(noticeid).toString();

			ResultSet rs = dbManipulation.execSQL(strSql);
			// If no row has this id the loop never runs, and the UPDATE below matches no row.
			while (rs.next())
			{
				notnoticeuserids = rs.getString("c_notnoticeuserids") == null ? "" : rs.getString("c_notnoticeuserids").trim();
				if (!"".equals(notnoticeuserids))
				{
					notnoticeuseridsMap = (Map<String, Object>) JSONObject.parseObject(notnoticeuserids, Map.class);
				}

				// Dismissing again only overwrites the time; e.g. {"42":t1} with staff 57 becomes
				// {"42":t1,"57":now}.
				notnoticeuseridsMap.put(stfid, now);
				notnoticeuserids = JSON.toJSONString(notnoticeuseridsMap, new SerializerFeature[] { SerializerFeature.WriteMapNullValue });
			}
			strSql = new StringBuilder("UPDATE ts_notice SET c_notnoticeuserids='").append(notnoticeuserids).append("' WHERE c_noticeid=").append(noticeid).toString();

			dbManipulation.execUpdate(strSql);
		}
		catch (Exception ex)
		{
			System.out.println(new StringBuilder("NoticeBean-->updateNotice-->strSql=").append(strSql).toString());
			log.writeLog("ERROR", "", "", "NoticeBean", "updateNotice", ex.getMessage());
			throw new EJBException(ex.getMessage());
		}
		finally
		{
			try
			{
				dbManipulation.disConnect();
			}
			catch (Exception e)
			{}
		}
	}

	/**
	 * Sends a GET to url + "?" + param, so param must already be URL-encoded, and returns the body
	 * with its lines joined without separators.
	 */
	public String sendGet(String url, String param)
	{
		String result = "";
		BufferedReader in = null;
		try
		{
			String urlNameString = url + "?" + param;
			URL realUrl = new URL(urlNameString);
			URLConnection connection = realUrl.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			connection.connect();
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null)
			{
				result += line;
			}
		}
		catch (Exception e)
		{
			// Errors are printed and not rethrown; the caller gets whatever text was read so far,
			// possibly "".
			System.out.println("发送GET请求出现异常！" + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Posts params as form fields and returns the body decoded with charset, lines joined without
	 * separators; a non-200 status or an IOException yields "".
	 */
	public String sendPost(String url, Map<String,Object> params, String charset)
	{
		StringBuffer response = new StringBuffer();
		HttpClient client = new HttpClient();
		PostMethod method = new PostMethod(url);
		method.setRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
		// 设置Http Post数据
		if (params != null)
		{
			Set<String> keySet = params.keySet();
			NameValuePair[] param = new NameValuePair[keySet.size()];
			int i = 0;
			for ( String key : keySet )
			{
				// Every value must be a String; any other type fails this cast with
				// ClassCastException, which is not caught here.
				param[i] = new NameValuePair(key, (String) params.get(key));
				i++;
			}
			method.setRequestBody(param);
		}
		InputStream responseBodyStream = null;
		InputStreamReader streamReader = null;
		BufferedReader reader = null;
		try
		{
			client.executeMethod(method);
			// The body is read only for 200; any other status leaves the response empty without an
			// error.
			if (method.getStatusCode() == HttpStatus.SC_OK)
			{
				responseBodyStream = method.getResponseBodyAsStream();
				streamReader = new InputStreamReader(responseBodyStream, charset);
				reader = new BufferedReader(streamReader);
				String line;
				while ((line = reader.readLine()) != null)
				{
					response.append(line);
				}
			}
		}
		catch (IOException e)
		{
			System.out.println("执行HTTP Post请求" + url + "时，发生异常！" + e);
			e.printStackTrace();
		}
		 finally
		 {
			try
			{
				// streams stay null when the request failed or the status was not OK
				if (responseBodyStream != null)
				{
					responseBodyStream.close();
				}
				if (streamReader != null)
				{
					streamReader.close();
				}
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
				System.out.println("执行HTTP Post请求" + url + "时，发生异常，关闭流异常！" + e);
				e.printStackTrace();
			}
			// Runs whatever the outcome, so the connection is released even after a failed or
			// non-200 request.
			method.releaseConnection();
		}
		return response.toString();
	}
}
