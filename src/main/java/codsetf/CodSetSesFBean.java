/*
 * Serves product records. It generates the next product number for a class, tests whether a number
 * exists, deletes products with their supplier rows, and reads the image column. Numbering and
 * deletion use the tenant passed in, while the single-product lookups use the tenant fixed at
 * construction.
 */
package codsetf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import common.db.DBConnectionManager;
import common.utils.Utils;

/**
 * 商品资料：自动编号、查重、删除、图片
 */
public class CodSetSesFBean {
	/**
	 * Read only by getOneGoo; the no-argument constructor keeps DBA.
	 */
	private String tenantID = "DBA";

	public CodSetSesFBean() {
	}

	public CodSetSesFBean(String tenantID) {
		// Null or blank becomes DBA; other values are trimmed.
		this.tenantID = Utils.getTenantID(tenantID);
	}

	// 品类的下一个自动商品编号：品类编号 + 4 位流水号；流水号按品类计数（tba_goocodsn），跳过已有的编号
	public String getCurGooCod(String tenantID, String clsnum) throws Exception {
		clsnum = clsnum == null ? "" : clsnum.trim();
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
			conn.setAutoCommit(false);
			String goonum;
			do {
				// Incrementing first and inserting 1 when no row changed creates the counter on
				// first use. Both statements run in the open transaction with the final number
				// check.
				if (update(conn, "update tba_goocodsn set c_curnum = c_curnum + 1 where c_clsnum = ?", clsnum) == 0)
					update(conn, "insert into tba_goocodsn (c_clsnum, c_curnum) values (?, 1)", clsnum);
				// Class A1 with counter 7 gives A10007. Past 9999, %04d yields five digits, so
				// 10000 gives A110000.
				goonum = clsnum + String.format("%04d", Integer.parseInt(getOne(conn, "select c_curnum from tba_goocodsn where c_clsnum = ?", clsnum)));
			} while (getOne(conn, "select c_goonum from tba_goocod where c_goonum = ?", goonum) != null);
			conn.commit();
			return goonum;
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
	}

	// 商品编号已存在时为 Y，否则为 N
	public String isExistGoonum(String goonum) throws Exception {
		return getOneGoo("c_goonum", goonum) == null ? "N" : "Y";
	}

	// 删除商品及其供应商品名，成功时为 true
	public boolean delForProducts(String tenantID, String[] goonums) {
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
			conn.setAutoCommit(false);
			for (int i = 0; i < goonums.length; i++) {
				// Supplier rows go first, and all products share one transaction. Any error
				// returns false without committing.
				update(conn, "delete from tba_splgoocod where c_goonum = ?", goonums[i]);
				update(conn, "delete from tba_goocod where c_goonum = ?", goonums[i]);
			}
			conn.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
	}

	// 商品图片文件名，多个以 ; 分隔；没有时为 null
	public String getOneGooImg(String goonum) throws Exception {
		return getOneGoo("c_gooimg", goonum);
	}

	private String getOneGoo(String col, String goonum) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
			return getOne(conn, "select " + col + " from tba_goocod where c_goonum = ?", goonum);
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
	}

	/**
	 * Returns the first column of the first row as text, or null when no row exists. A SQL NULL
	 * also gives null, so the two cases look alike.
	 */
	private String getOne(Connection conn, String sql, String param) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, param);
		ResultSet rs = ps.executeQuery();
		String val = rs.next() ? rs.getString(1) : null;
		ps.close();
		return val;
	}

	/**
	 * Returns the affected row count; getCurGooCod treats 0 as no counter row yet.
	 */
	private int update(Connection conn, String sql, String param) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, param);
		int n = ps.executeUpdate();
		ps.close();
		return n;
	}
}
