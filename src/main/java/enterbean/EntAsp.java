/*
 * Builds a tenant's document root from the entsoftPath setting. For example, /data with tenant T1
 * gives /data/T1, and a blank tenant gives DBA.
 */
package enterbean;

/**
 * 租户参数
 */
public class EntAsp {
	// 租户的文档根目录：entsoftPath/租户
	public static String getEntsoftPath(String tenantID) {
		String path = SystemConfig.getValue("entsoftPath");
		return (path == null ? "" : path) + "/" + (tenantID == null || "".equals(tenantID) ? "DBA" : tenantID);
	}
}
