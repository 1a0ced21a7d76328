package enterepknl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import common.db.DBConnectionManager;

/**
 * 系统选项（ts_opt）
 */
public class OptSesEJBBean {
	// 选项值，没有该选项时为 null
	public String getOptVal(String tenantID, String key) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("select c_optval from ts_opt where c_optkey = ?");
			ps.setString(1, key);
			ResultSet rs = ps.executeQuery();
			String val = rs.next() ? rs.getString(1) : null;
			ps.close();
			return val;
		} finally {
			DBConnectionManager.getInstance().freeConnection("enter", conn);
		}
	}
}
