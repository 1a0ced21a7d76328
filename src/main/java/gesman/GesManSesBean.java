package gesman;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import common.db.DBConnectionManager;

/**
 * 客户管理
 */
public class GesManSesBean {
	// 按客户名称取客户编号（tba_gescod），没有时为 null
	public String getGesnumByGesnam(String tenantID, String gesnam) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
			PreparedStatement ps = conn.prepareStatement("select c_gesnum from tba_gescod where c_gesnam = ?");
			ps.setString(1, gesnam);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
	}

	// 限制建档的邮件地址（tba_lmtgeseml）：Record 为与 eml 相同（不分大小写）的地址行 [c_eml]，没有时为空
	public HashMap getLmtGesEmlSet(String tenantID, String eml) throws Exception {
		HashMap hm = new HashMap();
		ArrayList rec = new ArrayList();
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
			PreparedStatement ps = conn.prepareStatement("select c_eml from tba_lmtgeseml where lower(c_eml) = lower(?)");
			ps.setString(1, eml);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ArrayList row = new ArrayList();
				row.add(rs.getString(1));
				rec.add(row);
			}
			ps.close();
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
		hm.put("Record", rec);
		return hm;
	}
}
