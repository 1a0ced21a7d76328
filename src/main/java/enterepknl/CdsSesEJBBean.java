/*
 * Reads one code list from the tenant's enter database as a flat Vector of strings.
 */
package enterepknl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import common.db.DBConnectionManager;

/**
 * 代码表（ts_cdsdtl）
 */
public class CdsSesEJBBean {
	// 代码表 cdsLstId 的条目，按 c_order 排序；每条 4 个字符串：代码、名称、顺序、备用（""）
	public Vector cdsDtlGetLst(String tenantID, String cdsLstId) throws Exception {
		Vector v = new Vector();
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("select c_cod,c_nam,c_order from ts_cdsdtl where c_cdslst_id = ? order by c_order");
			ps.setString(1, cdsLstId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Each entry adds exactly four elements, so entry k sits at indexes 4k to 4k+3,
				// and two entries give eight elements. A null column becomes "".
				for (int i = 1; i <= 3; i++)
					v.add(rs.getString(i) == null ? "" : rs.getString(i));
				v.add("");
			}
			ps.close();
		} finally {
			DBConnectionManager.getInstance().freeConnection("enter", conn);
		}
		return v;
	}
}
