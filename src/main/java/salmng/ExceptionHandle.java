/*
 * Forwards the code and message unchanged to codset.ExceptionHandle and returns its result.
 */
package salmng;

/**
 * 异常信息处理，与 codset.ExceptionHandle 相同
 */
public class ExceptionHandle {
	public static String exceptionHandle(int code, String msg) {
		return codset.ExceptionHandle.exceptionHandle(code, msg);
	}
}
