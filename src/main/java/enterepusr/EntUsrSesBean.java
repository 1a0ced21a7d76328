/*
 * Maps a staff number to the first matching login id in the tenant's ts_usr. It opens and releases
 * a connection on each call.
 */
package enterepusr;

import java.util.ArrayList;

import common.db.DBManipulation1;

/**
 * 用户（ts_usr）
 */
public class EntUsrSesBean {
	// 根据业务员编码取登录名（ts_usr.c_id），没有时为 null
	public String getUserIDByStfnum(String tenantID, String stfnum) throws Exception {
		DBManipulation1 db = new DBManipulation1("enter", tenantID);
		try {
			ArrayList rows = db.execSQL("select c_id from ts_usr where c_stf_id = ?", 1, stfnum);
			return rows.isEmpty() ? null : (String) ((ArrayList) rows.get(0)).get(0);
		} finally {
			db.disConnect();
		}
	}
}
