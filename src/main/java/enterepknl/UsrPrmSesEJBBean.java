/*
 * Looks up users, permission group members and staff through one query helper that flattens every
 * result into a single list. A single-column query therefore gives one element per row, while
 * getUsrNamStf reads two columns per row. User and group data come from the enter database and
 * staff data from the same tenant's usr database.
 */
package enterepknl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import common.db.DBConnectionManager;

/**
 * 用户与权限组（ts_usr、ts_prmgrpdtl；人员在 ta_stfcod）
 */
public class UsrPrmSesEJBBean {
	// 查询结果的各值依次放入一个列表，vals 为参数值
	private ArrayList query(String pool, String tenantID, String sql, String... vals) throws Exception {
		ArrayList list = new ArrayList();
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection(pool, tenantID);
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < vals.length; i++)
				ps.setString(i + 1, vals[i]);
			ResultSet rs = ps.executeQuery();
			// Values are added row by row, so two rows of two columns give [r1c1, r1c2, r2c1,
			// r2c2].
			int n = rs.getMetaData().getColumnCount();
			while (rs.next())
				for (int i = 1; i <= n; i++)
					list.add(rs.getString(i));
			ps.close();
		} finally {
			DBConnectionManager.getInstance().freeConnection(pool, conn);
		}
		return list;
	}

	// 权限组 groupId 中类型为 kind（'U' 用户）的成员编号
	public Vector getSubPrmGrpOrUsrDtl(String tenantID, String groupId, Character kind) throws Exception {
		// kind is bound as a one-character string, so 'U' becomes "U".
		return new Vector(query("enter", tenantID, "select c_usr_id from ts_prmgrpdtl where c_grp_id = ? and c_typ = ?", groupId, String.valueOf(kind)));
	}

	// [用户名, 人员编号]，没有时为 ""
	public ArrayList getUsrNamStf(String tenantID, String usrId) throws Exception {
		// isnull turns null columns into "", so only a missing user needs the padding below.
		ArrayList al = query("enter", tenantID, "select isnull(c_nam,''),isnull(c_stf_id,'') from ts_usr where c_id = ?", usrId);
		if (al.size() == 0) {
			al.add("");
			al.add("");
		}
		return al;
	}

	// 按人员姓名：c_stf_id 人员编号（没有时为 ""），c_id 该人员的用户编号列表
	public HashMap getUsrinfBystfnam(String tenantID, String stfnam) throws Exception {
		HashMap hm = new HashMap();
		ArrayList stf = query("usr", tenantID, "select c_stfnum from ta_stfcod where c_stfnam = ?", stfnam);
		// Only the first matching staff member is used. A missing or null number becomes "", and
		// the next query then looks for users whose c_stf_id is "".
		String stfnum = stf.size() > 0 && stf.get(0) != null ? (String) stf.get(0) : "";
		hm.put("c_stf_id", stfnum);
		hm.put("c_id", query("enter", tenantID, "select c_id from ts_usr where c_stf_id = ?", stfnum));
		return hm;
	}

	// 按用户编号：c_nam 用户名（没有该用户时为 null）
	public HashMap getUsrinfByusrid(String tenantID, String usrId) throws Exception {
		HashMap hm = new HashMap();
		ArrayList nam = query("enter", tenantID, "select c_nam from ts_usr where c_id = ?", usrId);
		// Only the first row's name is kept.
		hm.put("c_nam", nam.size() > 0 ? nam.get(0) : null);
		return hm;
	}
}
