/*
 * Static accessors for four settings. Each reads SystemConfig on every call, so a system property
 * set at run time applies at once, and a missing key gives null.
 */
package enterbean;

/**
 * 系统参数：接口账号、企业微信服务地址、安装编号（取自 SystemConfig）
 */
public class EntSys {
	public static String getAppid() {
		return SystemConfig.getValue("appid");
	}

	public static String getApppwd() {
		return SystemConfig.getValue("apppwd");
	}

	public static String getEdmid() {
		return SystemConfig.getValue("edmid");
	}

	public static String getEntweixinURL() {
		return SystemConfig.getValue("entweixinURL");
	}
}
