/*
 * Loads a module's column properties from the enter database, each row as a list of 23 raw column
 * objects in the order of the select.
 */
package enterepknl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.ejb.EJBException;

import common.db.DBConnectionManager;

/**
 * 模块列属性（ts_modcolprp）
 */
public class ModSesBean {
	// 模块 modNum 的列属性，每行 23 个值（[2] 标签，[11] 表名，[12] 列名，[22] 代码表号）；extraWhere 原样附加，按 orderCol 排序
	public ArrayList getColPrpViaModNum(String tenantID, String modNum, String orderCol, String a4, String extraWhere, String a6) {
		ArrayList list = new ArrayList();
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("select c_modnum,c_colid,c_lbl,c_ord,c_qryord,c_openflg,c_dsplbl,c_mainflg,c_clsnum,"
					+ "c_inputtyp,c_width,c_tabnam,c_colnam,c_datatyp,c_len,c_dec,c_defval,c_reqflg,c_editflg,c_align,c_format,c_remark,c_cdslst_id"
					+ " from ts_modcolprp where c_modnum = ? " + (extraWhere == null ? "" : extraWhere) + " order by " + orderCol);
			ps.setString(1, modNum);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ArrayList row = new ArrayList();
				// getObject keeps database types, so numbers stay numeric rather than text.
				for (int i = 1; i <= 23; i++)
					row.add(rs.getObject(i));
				list.add(row);
			}
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and rethrown as EJBException carrying only the message; the
			// connection is still released.
			throw new EJBException(e.getMessage());
		} finally {
			DBConnectionManager.getInstance().freeConnection("enter", conn);
		}
		return list;
	}
}
