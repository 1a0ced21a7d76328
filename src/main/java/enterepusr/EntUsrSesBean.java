package enterepusr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import common.db.DBConnectionManager;

/**
 * 用户（ts_usr）
 */
public class EntUsrSesBean {
	// 根据业务员编码取登录名（ts_usr.c_id），没有时为 null
	public String getUserIDByStfnum(String tenantID, String stfnum) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("select c_id from ts_usr where c_stf_id = ?");
			ps.setString(1, stfnum);
			ResultSet rs = ps.executeQuery();
			String id = rs.next() ? rs.getString(1) : null;
			ps.close();
			return id;
		} finally {
			DBConnectionManager.getInstance().freeConnection("enter", conn);
		}
	}
}
