/*
 * Builds the JSON for one page of ts_msg rows. getMessageList turns the map's filters into one
 * where clause and uses it for a count query and a paged query over the "enter" connection. For
 * each row it looks up the sender's and receiver's c_nam through UsrPrmSesEJBBean. Every field
 * goes through doSpecial before being written into the hand-built string. The tenant is used only
 * for those name lookups, not in the SQL.
 */
package weldavel.CRM;

import common.db.DBManipulation1;

import enterepknl.UsrPrmSesEJBBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MessageBean
{
	/**
	 * Replaced by a new instance on every getMessageList call.
	 */
	UsrPrmSesEJBBean usrPrmSesEJB = null;
	
	public String getMessageList(HashMap hm)
	{
		String strJson = "";
		
		StringBuffer stringBuffer = new StringBuffer();
		String tenantID = hm.get("tenantID")==null?"":(String)hm.get("tenantID");
		String begintime=hm.get("begintime")==null?"":(String)hm.get("begintime");
		String endtime=hm.get("endtime")==null?"":(String)hm.get("endtime");
		String news_type=hm.get("news_type")==null?"":(String)hm.get("news_type");
		String pagesize=hm.get("pagesize")==null?"10":(String)hm.get("pagesize");//每页显示记录数
		String pageindex=hm.get("pageindex")==null?"1":(String)hm.get("pageindex");//当前页数
		String begin_serialnum=hm.get("begin_serialnum")==null?"":(String)hm.get("begin_serialnum");

		DBManipulation1 dbManipulation = null;
		String strSql = "";
		String strwhere="";
		String total="";
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		try 
		{
			stringBuffer.append("{");
			
			dbManipulation = new DBManipulation1("enter");
			
			int pageCount = Integer.parseInt(pagesize);//每页显示记录数 
			int pageIndex = Integer.parseInt(pageindex);//当前页数  
			// Empty bounds are widened to far dates, so the between clause is always present.
			if("".equals(begintime)||begintime==null)
				begintime="1900-01-01";
			if("".equals(endtime)||endtime==null)
				endtime="3000-01-01";
			
			// quotes are doubled so the values stay inside the SQL string literals
			strwhere+=" and c_sentim between '"+begintime.replace("'", "''")+"' and '"+endtime.replace("'", "''")+"' ";
			// "N" keeps rows whose c_rcvtim is null or 1900-01-01, and "O" keeps later ones. Any
			// other value adds no read filter.
			if("N".equals(news_type))//未读消息
				strwhere+=" and isnull(c_rcvtim,'1900-01-01')='1900-01-01' ";
			else if("O".equals(news_type))//已读消息
				strwhere+=" and isnull(c_rcvtim,'1900-01-01')>'1900-01-01' ";
			if(!"".equals(begin_serialnum)&&begin_serialnum!=null)
				strwhere+=" and c_sernum>'"+begin_serialnum.replace("'", "''")+"' ";

			strSql="select count(*) from ts_msg where 1=1 "+strwhere;
			al_Tmp = dbManipulation.execSQL(strSql, 1);
			
			Iterator it = al_Tmp.iterator();
			if(it.hasNext())
			{
				total=((ArrayList)it.next()).get(0).toString();
				stringBuffer.append("\"total\":\""+total+"\",");
			}
			// This is the 1-based first row of the page. With pagesize 10 and pageindex 3 it is
			// 10*2+1=21, so rows 21 to 30 in c_sernum order are returned.
			int page = (pageCount*(pageIndex-1))+1;
			strSql = "select top "+pageCount+" start at "+page+" isnull(c_sernum,''),isnull(c_usr_id,''),isnull(c_rcvusr_id,''),isnull(c_sentim,'1900-01-01'),isnull(c_msg,'')"+
					" from ts_msg where 1=1 "+strwhere+" order by c_sernum";//序号^0 发送用户id^1 接收用户id^2 发送时间^3 消息内容^4
			
			// The second argument is 5 here and 1 for the count, matching each query's column
			// count.
			al_Tmp = dbManipulation.execSQL(strSql, 5);
			
			it = al_Tmp.iterator();
			usrPrmSesEJB=new UsrPrmSesEJBBean();
			HashMap usrinf = new HashMap();
			if(al_Tmp != null && al_Tmp.size()>0) 
			{
				// count is the number of rows on this page, while total is all rows that match.
				stringBuffer.append("\"count\":\""+al_Tmp.size()+"\",");
				stringBuffer.append("\"data\":[");
				for(int i=0;i<al_Tmp.size();i++) 
				{
					al_Tmp2 = (ArrayList)it.next();
					
					stringBuffer.append("{\"serialnum\" : \""+doSpecial(al_Tmp2.get(0).toString().trim())+"\",");
					stringBuffer.append("\"usrid_send\" : \""+doSpecial(al_Tmp2.get(1).toString().trim())+"\",");
					usrinf = usrPrmSesEJB.getUsrinfByusrid(tenantID, al_Tmp2.get(1).toString().trim());
					stringBuffer.append("\"usrid_send_name\" : \""+doSpecial(usrinf.get("c_nam")==null?"":usrinf.get("c_nam").toString().trim())+"\",");
					stringBuffer.append("\"usrid_receive\" : \""+doSpecial(al_Tmp2.get(2).toString().trim())+"\",");
					usrinf = usrPrmSesEJB.getUsrinfByusrid(tenantID, al_Tmp2.get(2).toString().trim());
					stringBuffer.append("\"usrid_receive_name\" : \""+doSpecial(usrinf.get("c_nam")==null?"":usrinf.get("c_nam").toString().trim())+"\",");
					stringBuffer.append("\"sendtime\" : \""+doSpecial(al_Tmp2.get(3).toString().trim())+"\",");
					stringBuffer.append("\"message\" : \""+doSpecial(al_Tmp2.get(4).toString().trim())+"\"}");
					
					// The comma goes between objects only, so none follows the last one.
					if(i<al_Tmp.size()-1)
						stringBuffer.append(",");
				}
				stringBuffer.append("]");
			}
			else
			{
				// On an empty page the reply has total and "count":"0" but no data array.
				stringBuffer.append("\"count\":\""+al_Tmp.size()+"\"");
			}
			stringBuffer.append("}");
			strJson = stringBuffer.toString();
		}
		catch (Exception e) 
		{
			// Any failure, such as bad paging text or a SQL error, drops the partly built output
			// and returns only this error.
			strJson="{\"errcode\":-1,\"errmsg\":\"出现异常\"}";	
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// If the DBManipulation1 constructor failed, dbManipulation is null and this
				// throws, which is only logged.
				dbManipulation.disConnect();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return strJson;
	}
	
	/**
	 * Escapes a value for use inside a JSON string: quote, backslash, slash and the \b \f \n \r \t
	 * controls get a backslash form. For example, a"b/c becomes a\"b\/c, and other characters pass
	 * through unchanged.
	 */
	private String doSpecial(String str)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<str.length();i++)
		{
			char c=str.charAt(i);
			switch (c)
			{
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
