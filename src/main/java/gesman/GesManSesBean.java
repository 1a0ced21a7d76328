/*
 * Looks up customer data per tenant: a code found by exact name, and the restricted-email rows
 * that match an address ignoring case. Each call opens its own DBManipulation1 on "usr" and
 * disconnects it in finally, so nothing is kept between calls.
 */
package gesman;

import java.util.ArrayList;
import java.util.HashMap;

import common.db.DBManipulation1;

/**
 * 客户管理
 */
public class GesManSesBean {
	// 按客户名称取客户编号（tba_gescod），没有时为 null
	public String getGesnumByGesnam(String tenantID, String gesnam) throws Exception {
		DBManipulation1 db = new DBManipulation1("usr", tenantID);
		try {
			ArrayList rows = db.execSQL("select c_gesnum from tba_gescod where c_gesnam = ?", 1, gesnam);
			// With several rows of the same name, the first returned row wins, since no order by
			// is given.
			return rows.isEmpty() ? null : (String) ((ArrayList) rows.get(0)).get(0);
		} finally {
			db.disConnect();
		}
	}

	// 限制建档的邮件地址（tba_lmtgeseml）：Record 为与 eml 相同（不分大小写）的地址行 [c_eml]，没有时为空
	public HashMap getLmtGesEmlSet(String tenantID, String eml) throws Exception {
		HashMap hm = new HashMap();
		DBManipulation1 db = new DBManipulation1("usr", tenantID);
		try {
			hm.put("Record", db.execSQL("select c_eml from tba_lmtgeseml where lower(c_eml) = lower(?)", 1, eml));
		} finally {
			db.disConnect();
		}
		return hm;
	}
}
