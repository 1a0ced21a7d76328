/*
 * Reads one currency row from the default tenant's usr database into a one-element Vector that
 * holds a five-slot list.
 */
package foreignbean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Vector;

import common.db.DBConnectionManager;

/**
 * 币种
 */
public class Cursys {
	// 币种 cursys 的一行：[0] 币种，[1] 名称，[4] 汇率（[2]、[3] 本表没有，为空）；没有该币种时为空
	public Vector getOneCursys(String cursys) throws Exception {
		Vector v = new Vector();
		Connection conn = null;
		try {
			// Tenant "" always selects the DBA database.
			conn = DBConnectionManager.getInstance().getConnection("usr", "");
			PreparedStatement ps = conn.prepareStatement("select c_cursys,c_cname,c_exrate from tba_cursys where c_cursys = ?");
			ps.setString(1, cursys);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				ArrayList row = new ArrayList();
				row.add(rs.getString(1));
				row.add(rs.getString(2));
				// Slots 2 and 3 are padded with null so the rate stays at index 4.
				row.add(null);
				row.add(null);
				// The rate is read as BigDecimal, keeping its exact decimal scale.
				row.add(rs.getBigDecimal(3));
				v.add(row);
			}
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
		return v;
	}
}
