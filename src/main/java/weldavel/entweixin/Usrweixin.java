/*
 * Maintains the ts_usrweixin rows that link a user ID (c_id) to an openid and nickname in a tenant
 * database. Each method opens its own DBManipulation1 connection, runs its statements and
 * disconnects in finally. Binding replaces any row for the user by deleting first and then
 * inserting. Errors are only logged: the String methods then return "N", the list methods return
 * whatever list they hold.
 */
package weldavel.entweixin;

import common.db.DBManipulation1;

import java.util.ArrayList;

public class Usrweixin {
	public String addBindingData(String openid,String crmusr, String nickname, String tenantID){
		DBManipulation1 dbManipulation=null;
		String strSql="";
		
		String returnFlg="N";
		try{
			dbManipulation =new DBManipulation1("enter",tenantID);
			//删除数据
			strSql = "delete ts_usrweixin where c_id='"+escapeSql(crmusr)+"'";
	        dbManipulation.execUpdate(strSql);
	        
	        // The insert lists no columns, so values are taken in table column order: user ID,
	        // openid, nickname.
	        strSql = "insert into ts_usrweixin values('"+escapeSql(crmusr)+"','"+escapeSql(openid)+"','"+escapeSql(nickname)+"')";
	        dbManipulation.execUpdate(strSql);
	        // "Y" means both statements ran without throwing; the values returned by execUpdate
	        // are not examined.
	        returnFlg="Y";
		}catch(Exception e){
                    System.out.println("Usrweixin--->addBindingData:"+e.getMessage());      
        }finally{
                    try{
                    dbManipulation.disConnect();
                    }catch(Exception e){
                        System.out.println("数据库连接关闭出错");
                    }
        }
		return (returnFlg);
		
	}
	
	
	public static ArrayList getWeiXinMessage(String crmusr, String tenantID){
		DBManipulation1 dbManipulation=null;
		ArrayList list = new ArrayList();
		String sql = "select c_nickname,c_openid from ts_usrweixin where c_id = '" + escapeSql(crmusr) +"' ";
		try{
			dbManipulation=new DBManipulation1("enter", tenantID);
			// The second argument of execSQL matches the number of selected columns here (2), as
			// it does in the other queries (1).
			list = dbManipulation.execSQL(sql, 2);
		}catch(Exception e){
            System.out.println("UsrWeiXin-->getWeiXinMessage--> " + e.getMessage());      
		}finally{
			try{
				dbManipulation.disConnect();
            }catch(Exception e){
            	e.printStackTrace();
            }
		}
		return list;
	}
	
	
	public static ArrayList deleteWeiXinMessage(String crmusr, String tenantID){
		DBManipulation1 dbManipulation=null;
		ArrayList list = new ArrayList();
		String sql = "delete from ts_usrweixin where c_id = '" + escapeSql(crmusr) +"'";
		String sql2 = "select c_openid from ts_usrweixin where c_id = '" + escapeSql(crmusr) +"'";
		try{
			dbManipulation=new DBManipulation1("enter", tenantID);
			// The select runs after the delete on the same user ID, so the returned list holds
			// only rows that survived the delete.
			dbManipulation.execUpdate(sql);
			list = dbManipulation.execSQL(sql2, 1);
		}catch(Exception e){
            System.out.println("UsrWeiXin-->deleteWeiXinMessage--> " + e.getMessage());      
		}finally{
			try{
				dbManipulation.disConnect();
            }catch(Exception e){
            	e.printStackTrace();
            }
		}
		return list;
	}
	
	
    public String removeBinding(String openid,String tenantID){
        String returnFlg="N";
        DBManipulation1 dbManipulation=null;
        String strSql="";
        try{
            dbManipulation =new DBManipulation1("enter",tenantID);
            //删除数据
            strSql = "delete ts_usrweixin where c_openid='"+escapeSql(openid)+"'";
            dbManipulation.execUpdate(strSql);
            returnFlg="Y";
        }catch(Exception e){
            System.out.println("Usrweixin--->removeBinding:"+e.getMessage());      
        }finally{
            try{
                dbManipulation.disConnect();
            }catch(Exception e){
                System.out.println("数据库连接关闭出错");
            }
        }
        return (returnFlg);
    }	

    /*SQL字符串字面量中的单引号转义*/
    private static String escapeSql(String value){
        return value == null ? null : value.replace("'", "''");
    }
}
