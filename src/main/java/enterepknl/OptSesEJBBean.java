/*
 * Reads single option values from ts_opt in the tenant's enter database.
 */
package enterepknl;

import java.util.ArrayList;

import common.db.DBManipulation1;

/**
 * 系统选项（ts_opt）
 */
public class OptSesEJBBean {
	// 选项值，没有该选项时为 null
	public String getOptVal(String tenantID, String key) throws Exception {
		DBManipulation1 db = new DBManipulation1("enter", tenantID);
		try {
			ArrayList rows = db.execSQL("select c_optval from ts_opt where c_optkey = ?", 1, key);
			// Only the first matching row counts; a stored SQL NULL also gives null, the same as a
			// missing option.
			return rows.isEmpty() ? null : (String) ((ArrayList) rows.get(0)).get(0);
		} finally {
			db.disConnect();
		}
	}
}
