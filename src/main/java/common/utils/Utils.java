/*
 * Static helpers for tenant defaults, null handling, quote doubling, entity escaping, e-mail
 * format and JSON string escaping.
 */
package common.utils;

/**
 * 公用工具方法
 */
public class Utils {
	/**
	 * & comes first, so the & of entities added later is not escaped again; "<" becomes "&lt;",
	 * not "&amp;lt;".
	 */
	private static final String[][] SPECIAL = { { "&", "&amp;" }, { "<", "&lt;" }, { ">", "&gt;" }, { "\"", "&quot;" }, { "'", "&#39;" } };

	// 会话中的租户编号，空时为默认租户 DBA
	public static String getTenantID(String cstId) {
		return cstId == null || "".equals(cstId.trim()) ? "DBA" : cstId.trim();
	}

	public static String nullToSpace(String s) {
		return s == null ? "" : s;
	}

	public static String nullToDefault(String s, String def) {
		// Unlike nullToSpace, an empty string is replaced too.
		return s == null || "".equals(s) ? def : s;
	}

	// 用于SQL单引号内的值：单引号成对
	public static String pasteStr(String s) {
		// O'Neil becomes O''Neil.
		return s == null ? "" : s.replace("'", "''");
	}

	public static String specCharInSQL(String s) {
		return pasteStr(s);
	}

	// 特殊字符转为实体
	public static String specialChar(String s) {
		if (s == null)
			return "";
		for (String[] c : SPECIAL)
			s = s.replace(c[0], c[1]);
		return s;
	}

	// specialChar 的逆转换
	public static String specialReal(String s) {
		if (s == null)
			return "";
		// The table is walked backwards, so &amp; is undone last; "&amp;lt;" becomes "&lt;" and
		// stays that way.
		for (int i = SPECIAL.length - 1; i >= 0; i--)
			s = s.replace(SPECIAL[i][1], SPECIAL[i][0]);
		return s;
	}

	public static boolean checkEmail(String s) {
		return s != null && s.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static Integer emptyStrToInteger(String s) {
		// Blank gives 0; non-numeric text throws NumberFormatException.
		return s == null || "".equals(s.trim()) ? 0 : Integer.valueOf(s.trim());
	}

	public static String regStr(String s, String def) {
		// Null gives def, but an empty string stays empty.
		return s == null ? def : s.trim();
	}

	// 手工拼接JSON时转义字符串值
	public static String replaceStrForJSON(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
