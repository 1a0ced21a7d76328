/*
 * Loads the properties file once, as UTF-8, in the static initializer. A missing or unreadable
 * file leaves only system properties.
 */
package enterbean;

import java.io.InputStream;
import java.util.Properties;

/**
 * 系统设置：读取 src/main/resources/weldavel.properties，同名的 JVM 系统属性优先
 */
public class SystemConfig {
	private static final Properties props = new Properties();

	static {
		try {
			InputStream in = SystemConfig.class.getResourceAsStream("/weldavel.properties");
			if (in != null) {
				props.load(new java.io.InputStreamReader(in, "UTF-8"));
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getValue(String key) {
		// A JVM system property wins over the file; with neither set, the result is null.
		return System.getProperty(key, props.getProperty(key));
	}
}
