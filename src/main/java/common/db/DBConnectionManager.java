/*
 * Opens a new JDBC connection on each call from the settings and closes it on release. The pool
 * argument only selects the settings group.
 */
package common.db;

import enterbean.SystemConfig;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * 数据库连接管理：每个连接池（usr 业务表、enter 系统表）按租户取连接，租户即数据库名。
 * 连接地址、用户、密码取自设置 db.<池>.url（{tenant} 换成租户）、db.<池>.user、db.<池>.password。
 */
public class DBConnectionManager {
	private static DBConnectionManager instance = new DBConnectionManager();

	private DBConnectionManager() {
		try {
			// The db.driver class loads once when the singleton is built. A failure is only
			// printed, so getConnection fails later.
			Class.forName(SystemConfig.getValue("db.driver"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DBConnectionManager getInstance() {
		return instance;
	}

	public Connection getConnection(String pool, String tenantID) throws Exception {
		// A pool with no url setting of its own, such as an unknown name, falls back to usr.
		if (SystemConfig.getValue("db." + pool + ".url") == null)
			pool = "usr";
		// With this default, getConnection("usr", "") reaches the DBA database.
		if (tenantID == null || "".equals(tenantID.trim()))
			tenantID = "DBA";
		String url = SystemConfig.getValue("db." + pool + ".url").replace("{tenant}", tenantID.trim());
		return DriverManager.getConnection(url, SystemConfig.getValue("db." + pool + ".user"),
				SystemConfig.getValue("db." + pool + ".password"));
	}

	public void freeConnection(String pool, Connection conn) {
		try {
			// Null is accepted, so callers can release in finally even when getConnection threw.
			if (conn != null)
				conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
