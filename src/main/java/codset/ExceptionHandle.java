/*
 * Formats a database error code and optional message as one prompt.
 */
package codset;

/**
 * 异常信息处理：把数据库错误转为提示文字
 */
public class ExceptionHandle {
	public static String exceptionHandle(int code, String msg) {
		return "数据库操作失败(" + code + ")" + (msg == null ? "" : "：" + msg);
	}
}
