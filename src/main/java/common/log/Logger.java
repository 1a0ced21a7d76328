/*
 * Writes one timestamped line per call to standard error. It is synchronized so concurrent lines
 * stay whole, and a2 and a3 are not printed.
 */
package common.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用日志：每次一行写到标准错误
 */
public class Logger {
	public synchronized void writeLog(String level, String a2, String a3, String className, String method, String message) {
		System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + level + " "
				+ className + "." + method + ": " + message);
	}
}
