/*
 * Stand-in for the SAP SQL Anywhere server and the Kingdee middle-layer SQL Server (tests and jetty:run only).
 * URL jdbc:asastub:PATH[;schema=NAME] opens the H2 database at PATH (MSSQLServer mode), default schema NAME (DBA).
 * A schema without tables is first filled from the classpath: /schema.sql and /data.sql for DBA, /stub-NAME.sql else.
 * SQL is passed through, rewritten only where H2 cannot parse the dialect: "top N start at M", list(),
 * convert(char(n),x,120), the *= / =* outer joins, "insert T" without into and "update T set .. from T where".
 */
package stubs.db;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class AsaStubDriver implements Driver {
	private static final String PREFIX = "jdbc:asastub:";
	private static final List<String> SQL_METHODS = Arrays.asList("execute", "executeQuery", "executeUpdate",
			"executeLargeUpdate", "addBatch", "prepareStatement", "prepareCall");

	static {
		try {
			DriverManager.registerDriver(new AsaStubDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] parts = url.substring(PREFIX.length()).split(";");
		String schema = "DBA";
		for (int i = 1; i < parts.length; i++)
			if (parts[i].toLowerCase().startsWith("schema="))
				schema = parts[i].substring(7).trim();
		String path = new File(parts[0]).getAbsolutePath();
		// The stand-in checks no password: every pool user gets the one H2 user.
		Properties p = new Properties();
		p.setProperty("user", "sa");
		p.setProperty("password", "");
		// Nothing in info is ever read, and the URL names a local file path rather than a server.
		// SAP SQL Anywhere's own driver connects to a database server and logs in with the user
		// and password it is given, whereas here every caller reaches the same H2 file.
		Connection c = new org.h2.Driver().connect("jdbc:h2:" + path
				+ ";MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1", p);
		Statement s = c.createStatement();
		s.execute("create schema if not exists " + schema);
		s.execute("set schema " + schema);
		synchronized (AsaStubDriver.class) {
			ResultSet rs = s.executeQuery("select count(*) from information_schema.tables where table_schema = schema()");
			rs.next();
			if (rs.getInt(1) == 0)
				for (String res : "DBA".equalsIgnoreCase(schema) ? new String[] {"/schema.sql", "/data.sql"}
						: new String[] {"/stub-" + schema.toLowerCase() + ".sql"}) {
					InputStream in = AsaStubDriver.class.getResourceAsStream(res);
					if (in != null)
						RunScript.execute(c, new InputStreamReader(in, StandardCharsets.UTF_8));
				}
		}
		s.close();
		return (Connection) wrap(c, Connection.class);
	}

	// Connection and Statement pass every call on; SQL text handed in is rewritten first.
	private static Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(AsaStubDriver.class.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(m.getName()))
					args[0] = rewrite((String) args[0]);
				try {
					Object r = m.invoke(target, args);
					return m.getName().equals("createStatement") ? wrap(r, Statement.class) : r;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	static String rewrite(String sql) {
		// Quoted literals are set aside as '0', '1', ... so that nothing inside them is rewritten.
		List<String> lits = new ArrayList<String>();
		Matcher m = Pattern.compile("'(?:[^']|'')*'").matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			lits.add(m.group());
			m.appendReplacement(sb, "'" + (lits.size() - 1) + "'");
		}
		String s = m.appendTail(sb).toString();

		// select top N start at M ... -> select ... offset M-1 rows fetch next N rows only (always the outermost select)
		m = Pattern.compile("(?i)^(\\s*select\\s+)top\\s+(\\d+)\\s+start\\s+at\\s+(\\d+)\\s").matcher(s);
		if (m.find())
			s = m.group(1) + s.substring(m.end()).replaceFirst("[\\s;]*$", "") + " offset "
					+ Math.max(0, Long.parseLong(m.group(3)) - 1) + " rows fetch next " + m.group(2) + " rows only";

		// convert(char(n), x, 120) -> x as yyyy-MM-dd HH:mm:ss, cut to n characters
		s = calls(s, "convert", a -> {
			Matcher t = Pattern.compile("(?i)char\\s*\\(\\s*(\\d+)\\s*\\)").matcher(a.get(0));
			return a.size() == 3 && a.get(2).equals("120") && t.matches()
					? "left(formatdatetime(" + a.get(1) + ", 'yyyy-MM-dd HH:mm:ss'), " + t.group(1) + ")" : null;
		});
		// list(x [, sep]) and list(distinct x) -> listagg, default separator ','
		s = calls(s, "list", a -> "listagg(" + a.get(0) + ", " + (a.size() > 1 ? a.get(1) : "','") + ")");

		// a.x *= b.y (every row of a) / a.x =* b.y (every row of b) in a "from t1 a, t2 b, .. where" list:
		// the list becomes cross joins, the optional table is left joined on the condition, which leaves the where.
		m = Pattern.compile("([\\w.]+)\\s*(\\*=|=\\*)\\s*([\\w.]+)").matcher(s);
		if (m.find()) {
			String opt = m.group(2).equals("*=") ? m.group(3) : m.group(1);
			String alias = opt.substring(0, Math.max(0, opt.lastIndexOf('.')));
			Matcher f = Pattern.compile("(?i)\\bfrom\\s+((?:[\\w.]+(?:\\s+as)?\\s+\\w+\\s*,\\s*)+[\\w.]+(?:\\s+as)?\\s+\\w+)(?=\\s+where\\b)").matcher(s);
			String done = null;
			while (done == null && f.find() && f.end() < m.start()) {
				List<String> items = new ArrayList<String>(Arrays.asList(f.group(1).split("\\s*,\\s*")));
				for (String item : items)
					if (item.replaceAll("^.*\\s", "").equalsIgnoreCase(alias)) {
						items.remove(item);
						done = s.substring(0, f.start(1)) + String.join(" cross join ", items) + " left join " + item + " on "
								+ m.group(1) + " = " + m.group(3) + s.substring(f.end(1), m.start()) + "1=1" + s.substring(m.end());
						break;
					}
			}
			if (done != null)
				s = done;
		}

		// insert T (...) -> insert into T (...)
		s = s.replaceFirst("(?i)^(\\s*insert)\\s++(?!into\\b)", "$1 into ");

		// update T set ... from T where ... -> update T set ... where ...
		m = Pattern.compile("(?is)^(\\s*update\\s+(?:\\w+\\.)?(\\w+)\\s+set\\s.*?)\\s+from\\s+(?:\\w+\\.)?(\\w+)(?=\\s+where\\b)").matcher(s);
		if (m.find() && m.group(2).equalsIgnoreCase(m.group(3)))
			s = m.group(1) + s.substring(m.end());

		m = Pattern.compile("'(\\d+)'").matcher(s);
		sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(lits.get(Integer.parseInt(m.group(1)))));
		return m.appendTail(sb).toString();
	}

	// Replaces every call name(arg, ...) by what f makes of its arguments (f gives null to keep the call).
	private static String calls(String s, String name, Function<List<String>, String> f) {
		Pattern p = Pattern.compile("(?i)\\b" + name + "\\s*\\(");
		Matcher m;
		int from = 0;
		while ((m = p.matcher(s)).find(from)) {
			List<String> args = new ArrayList<String>();
			int depth = 1, i = m.end(), start = i;
			for (; i < s.length() && depth > 0; i++) {
				char ch = s.charAt(i);
				depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
				if (depth == 0 || ch == ',' && depth == 1) {
					args.add(s.substring(start, i).trim());
					start = i + 1;
				}
			}
			String r = depth == 0 ? f.apply(args) : null;
			if (r != null)
				s = s.substring(0, m.start()) + r + s.substring(i);
			from = m.start() + 1;
		}
		return s;
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
