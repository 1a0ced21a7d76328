/*
 * Builds a SELECT statement from a comma-separated column list, a table name and a where clause
 * supplied by the caller, runs it through DBManipulation1, and turns each returned row into a JSON
 * object whose keys are the column names and whose values are all strings. getJsonArrData wraps
 * the row objects in square brackets. getJsonData emits the row objects joined by commas with no
 * enclosing brackets, or "{}" when there are no rows. Each call opens its own connection into the
 * shared field and releases it in finally.
 */
package weldavel.CRM;

import common.db.DBManipulation1;
import common.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class CommonBean {
	/**
	 * Shared by both methods and reassigned on every call, so one instance used by concurrent
	 * callers would have them overwrite each other's connection.
	 */
	DBManipulation1 dbManipulation = null;
	
	@SuppressWarnings("unchecked")
	public String getJsonArrData(String colnums,String tableName,String whereStr) {
		StringBuffer result = new StringBuffer();
		// The same list is used as the SQL select list and as the JSON keys, so position i in each
		// row pairs with arrColnums[i]; for example "c_id,c_name" yields keys c_id and c_name.
		String[] arrColnums = colnums.split(",");
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT ");
		sbSql.append(colnums);
		sbSql.append(" FROM ");
		sbSql.append(tableName);
		sbSql.append(" WHERE ");
		sbSql.append(whereStr);
		String strSql = sbSql.toString();
		
		result.append("[");
		try {
			dbManipulation = new DBManipulation1("usr", "DBA");
			// The column count is passed along with the SQL, and each element of the returned list
			// is one row, itself a list cast below.
			ArrayList al_Tmp = dbManipulation.execSQL(strSql, arrColnums.length);
			Iterator it = al_Tmp.iterator();
			while(it.hasNext()) {
				ArrayList al_Tmp2 = (ArrayList)it.next();
				String colnum = "";
				String value = "";
				result.append("{");
				for (int i=0;i<al_Tmp2.size();i++) {
					colnum = arrColnums[i];
					
					// date columns keep only yyyy-MM-dd
					if ("c_subdate".equals(colnum)||"c_shipdate".equals(colnum)) {
						// Timestamp text such as one shaped like yyyy-MM-dd HH:mm:ss is cut to its
						// first ten characters, which leaves only the date part.
						value = (al_Tmp2.get(i) == null) ? "" : al_Tmp2.get(i).toString().trim().substring(0, 10);
					} else {
						value = (al_Tmp2.get(i) == null) ? "" : al_Tmp2.get(i).toString().trim();
					}
					result.append("\"" + colnum + "\":\"" + Utils.replaceStrForJSON(value) + "\"" + ",");
				}
				// Removes the comma after the row's last pair before the object is closed.
				result.deleteCharAt(result.length()-1);
				result.append("},");
			}
			// Length 1 means only "[" was written because there were no rows, so nothing is
			// trimmed and the result is "[]".
			if (result.length() > 1) result.deleteCharAt(result.length()-1);
			result.append("]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				// Runs in finally so the connection is released after both success and failure;
				// errors raised while disconnecting are ignored.
				dbManipulation.disConnect();
			} catch (Exception e) {
			}
		}
		
		return result.toString();
	}
	
	@SuppressWarnings("unchecked")
	public String getJsonData(String colnums,String tableName,String whereStr) {
		StringBuffer result = new StringBuffer();
		String[] arrColnums = colnums.split(",");
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT ");
		sbSql.append(colnums);
		sbSql.append(" FROM ");
		sbSql.append(tableName);
		sbSql.append(" WHERE ");
		sbSql.append(whereStr);
		String strSql = sbSql.toString();
		
		try {
			dbManipulation = new DBManipulation1("usr", "DBA");
			ArrayList al_Tmp = dbManipulation.execSQL(strSql, arrColnums.length);
			Iterator it = al_Tmp.iterator();
			while(it.hasNext()) {
				ArrayList al_Tmp2 = (ArrayList)it.next();
				String colnum = "";
				String value = "";
				result.append("{");
				for (int i=0;i<al_Tmp2.size();i++) {
					colnum = arrColnums[i];
					
					// date columns keep only yyyy-MM-dd
					if ("c_subdate".equals(colnum)||"c_shipdate".equals(colnum)) {
						value = (al_Tmp2.get(i) == null) ? "" : al_Tmp2.get(i).toString().trim().substring(0, 10);
					} else {
						value = (al_Tmp2.get(i) == null) ? "" : al_Tmp2.get(i).toString().trim();
					}
					result.append("\"" + colnum + "\":\"" + Utils.replaceStrForJSON(value) + "\"" + ",");
				}
				result.deleteCharAt(result.length()-1);
				result.append("},");
			}
			// The buffer starts empty here, so no rows gives "{}"; several rows come out as
			// objects joined by commas with no enclosing brackets.
			if (result.length() > 1) result.deleteCharAt(result.length()-1); else result.append("{}");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				dbManipulation.disConnect();
			} catch (Exception e) {
			}
		}
		
		return result.toString();
	}
}
