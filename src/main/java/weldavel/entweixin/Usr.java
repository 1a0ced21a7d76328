/*
 * Checks a user ID and password by querying the tenant's DBA.ts_usr table, returning "Y" when any
 * row matches and "N" otherwise or on any error.
 */
package weldavel.entweixin;

import common.db.DBManipulation1;

import java.util.ArrayList;

public class Usr {
	public String checkUsr(String crmusr, String crmpwd, String tenantID){
		String returnflag="N";
		DBManipulation1 dbManipulation=null;
		ArrayList al = new ArrayList();
		try{
			dbManipulation =new DBManipulation1("enter", tenantID);
			String strSql = "select c_nam from DBA.ts_usr where c_id='"+escapeSql(crmusr)+"' and c_pwd='"+escapeSql(crmpwd)+"'";
			// Any connection or query error is only logged, so the caller sees "N" just as for bad
			// credentials.
			al = dbManipulation.execSQL(strSql,1);
	        if (al.size()>0){
	        	returnflag="Y";
	        }
		}catch(Exception e){
	    	System.out.println("Usr--->checkUsr:"+e.getMessage());      
	    }finally{
	    	try{
	    		dbManipulation.disConnect();
	    	}catch(Exception e){
	    		System.out.println("数据库连接关闭出错");
	    	}
	    }
		return (returnflag);
		
	}
	
	/*SQL字符串字面量中的单引号转义*/
	private static String escapeSql(String value){
		// Doubles each single quote so a value such as O'Neil is written as O''Neil inside the
		// quoted literal; null is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
