/*
 * Starts the web app once for the whole test run and gives the tests small helpers: GET and POST
 * against it, URL encoding, and SQL statements or queries run on a tenant's database through
 * DBManipulation1. startApp sets the database, service and notice URLs as system properties before
 * Jetty starts. They point at a temporary folder and at the EntWeixinStub server, so they are in
 * place when the app first runs. base, notices and server are static state shared by every test
 * class.
 */
package weldavel;

import common.db.DBManipulation1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

import stubs.http.EntWeixinStub;

/**
 * Runs the web app (src/main/webapp and its web.xml) in an embedded Jetty on loopback, over the H2 stand-in
 * in a temporary folder, with the HTTP stand-in for the WeChat service and the notice portal.
 * One app serves every test class of the run.
 */
public abstract class AppTestBase {
	protected static String base;
	protected static File notices;
	private static Server server;

	@BeforeClass
	public static void startApp() throws Exception {
		// A later test class in the same JVM finds the server running and reuses it, together with
		// its temporary folder and notices file.
		if (server != null)
			return;
		File dir = Files.createTempDirectory("weldavel").toFile();
		String db = "jdbc:asastub:" + dir.getAbsolutePath() + "/";
		System.setProperty("db.usr.url", db + "{tenant}");
		System.setProperty("db.enter.url", db + "{tenant}");
		System.setProperty("kingdee.url", db + "MidLayer;schema=dbo");
		notices = new File(dir, "notices.json");
		// The port is read back from the started EntWeixinStub server's address, so it need not be
		// fixed, and that one server answers both the service URL and the notice URL.
		String stub = "http://127.0.0.1:" + EntWeixinStub.start(0, notices).getAddress().getPort();
		System.setProperty("entweixinURL", stub);
		System.setProperty("noticeURL", stub + "/notice/getNoticeToTenant");
		// The default cookie manager keeps session cookies across HttpURLConnection calls, so a
		// login made by one request holds for later ones, as NoticeTest needs.
		CookieHandler.setDefault(new CookieManager());

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set, so base is built from getLocalPort only after start, once the connector
		// has bound.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// With parent loader priority, classes on the test classpath are loaded once and shared by
		// the tests and the web app.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	/** GET base+path; path carries its own query string */
	protected static String get(String path) throws Exception {
		return send(path, null);
	}

	/** POST base+path with a body (a JSON text or a form) */
	protected static String post(String path, String body) throws Exception {
		return send(path, body);
	}

	private static String send(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			// A body that starts with { is sent as JSON and anything else as a form, so a caller
			// picks the content type by the body's first character.
			c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Statuses of 400 and above are read from the error stream, so tests can assert on error
		// bodies, and a null stream gives an empty string.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		// The reply is decoded as UTF-8 and trimmed at both ends only, so line breaks inside the
		// body survive.
		return new String(b.toByteArray(), "UTF-8").trim();
	}

	/** URL-encodes a parameter value */
	protected static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	/** runs statements on the default tenant's database */
	protected static void sql(String... sqls) throws Exception {
		sqlOn("DBA", sqls);
	}

	/** runs statements on a tenant's database */
	protected static void sqlOn(String tenant, String... sqls) throws Exception {
		// Each call opens its own DBManipulation1 and disconnects it in finally, even when a
		// statement throws.
		DBManipulation1 db = new DBManipulation1("usr", tenant);
		try {
			for (String s : sqls)
				db.execUpdate(s);
		} finally {
			db.disConnect();
		}
	}

	/** the first n columns of each row of a query on the default tenant's database */
	protected static ArrayList rows(String sql, int n) throws Exception {
		return rowsOn("DBA", sql, n);
	}

	/** the first n columns of each row of a query on a tenant's database */
	protected static ArrayList rowsOn(String tenant, String sql, int n) throws Exception {
		DBManipulation1 db = new DBManipulation1("usr", tenant);
		try {
			return db.execSQL(sql, n);
		} finally {
			db.disConnect();
		}
	}
}
