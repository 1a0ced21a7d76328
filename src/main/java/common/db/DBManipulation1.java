/*
 * Wraps one connection, opened at construction and kept until disConnect, so callers create one
 * per operation and call disConnect in finally. Parameterized methods bind values by position,
 * while the single-string ones run the SQL as given. The list form of execUpdate runs several
 * statements as one transaction.
 */
package common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * 数据库操作：构造时按连接池和租户取得连接，disConnect 时释放
 */
public class DBManipulation1 {
	private String pool;
	private Connection conn;

	// "usr"/"enter" 为默认租户 DBA 的连接池，其后接租户（如 "usrT1"）为该租户的连接池，其他值（租户，如 "T1"）为该租户的 usr 连接池
	public DBManipulation1(String pool) throws Exception {
		// The prefix is stripped only at the start, so "usrT1" gives pool usr and tenant T1.
		// "enter" alone gives tenant "", which DBConnectionManager maps to DBA.
		this(pool.startsWith("enter") ? "enter" : "usr", pool.replaceFirst("^(usr|enter)", ""));
	}

	public DBManipulation1(String pool, String tenantID) throws Exception {
		this.pool = pool;
		conn = DBConnectionManager.getInstance().getConnection(pool, tenantID);
	}

	// 查询，每行取前 n 列的文本，SQL NULL 为 null；params 依次绑定到 sql 中的 ?
	public ArrayList execSQL(String sql, int n, Object... params) throws SQLException {
		ArrayList rows = new ArrayList();
		PreparedStatement stmt = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList row = new ArrayList(n);
				// n must not exceed the column count. Values are turned to text with toString, so
				// a decimal 1.50 gives "1.50".
				for (int i = 1; i <= n; i++) {
					Object v = rs.getObject(i);
					row.add(v == null ? null : v.toString());
				}
				rows.add(row);
			}
		} finally {
			stmt.close();
		}
		return rows;
	}

	// 结果集在 disConnect 时随连接关闭
	public ResultSet execSQL(String sql) throws SQLException {
		return conn.createStatement().executeQuery(sql);
	}

	// 作为一个事务依次执行，失败时回滚并返回 false
	public boolean execUpdate(ArrayList<String> sqls) {
		try {
			// Auto-commit is switched back on in finally, so later single-statement calls commit
			// at once again.
			conn.setAutoCommit(false);
			Statement stmt = conn.createStatement();
			for (String sql : sqls)
				stmt.executeUpdate(sql);
			stmt.close();
			conn.commit();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			return false;
		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Returns the affected row count; the statement is closed even when execution throws.
	 */
	public int execUpdate(String sql) throws SQLException {
		Statement stmt = conn.createStatement();
		try {
			return stmt.executeUpdate(sql);
		} finally {
			stmt.close();
		}
	}

	// 带参数的更新：params 依次绑定到 sql 中的 ?
	public int execUpdate(String sql, Object... params) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			return stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	public void disConnect() {
		DBConnectionManager.getInstance().freeConnection(pool, conn);
		// Later calls on this object then fail rather than reaching a closed connection.
		conn = null;
	}
}
