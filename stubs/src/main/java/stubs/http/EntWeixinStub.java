/*
 * Serves three endpoints on a loopback HttpServer whose handlers keep what callers send in the
 * public static set and maps, so a test can read them afterwards. Unbind and message requests
 * store the openid or the body, which is Base64-decoded for paths ending in /audit. A notice
 * request replaces that tenant's read counts with the noticeData sent, rereads the notice file,
 * and returns the tenant's notices whose ids were not reported. Replies it sends are JSON with
 * status 200.
 */
package stubs.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN, not the real service: one small HTTP server on 127.0.0.1 that stands in for the
 * enterprise WeChat service (/entweixin/entwx-cgi/...) and the vendor's notice portal
 * (/notice/getNoticeToTenant). It keeps what it is sent and answers from that.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.http.EntWeixinStub -Dexec.args="8090 stubs/notices.json"
 */
public class EntWeixinStub {
	/** openids the service was asked to unbind */
	public static final Set<String> unbound = ConcurrentHashMap.newKeySet();
	/** messages pushed (audit, newmail), decoded, by the openid they name */
	public static final Map<String, List<String>> messages = new ConcurrentHashMap<String, List<String>>();
	/** read counts sent by each installation: tenantid -> noticeid -> readqty */
	public static final Map<String, Map<String, String>> readCounts = new ConcurrentHashMap<String, Map<String, String>>();

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, new File(args.length > 1 ? args[1] : "stubs/notices.json"));
	}

	/** noticeFile: {"<installation id>":[{"c_noticeid":1,"c_type":"..","c_right":"A","c_expirationdate":null},...]} */
	public static HttpServer start(int port, final File noticeFile) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/entweixin/entwx-cgi/user/remove", ex -> {
			String openid = query(ex.getRequestURI().getRawQuery()).get("openid");
			if (openid == null || openid.trim().isEmpty()) {
				answer(ex, "{\"errcode\":40003,\"errmsg\":\"invalid openid\"}");
				return;
			}
			unbound.add(openid);
			answer(ex, "{\"errcode\":0,\"errmsg\":\"ok\"}");
		});
		server.createContext("/entweixin/entwx-cgi/message/", ex -> {
			String body = body(ex);
			if (ex.getRequestURI().getPath().endsWith("/audit"))
				body = new String(Base64.getDecoder().decode(body.trim()), "UTF-8");
			String openid = JSON.parseObject(body).getString("openid");
			messages.computeIfAbsent(openid, k -> new ArrayList<String>()).add(body);
			answer(ex, "{\"errcode\":0,\"errmsg\":\"ok\"}");
		});
		server.createContext("/notice/getNoticeToTenant", ex -> {
			Map<String, String> form = query(body(ex));
			form.putAll(query(ex.getRequestURI().getRawQuery())); // GET sends the same fields in the query
			String tenantid = form.get("tenantid");
			Map<String, String> held = new HashMap<String, String>();
			JSONArray sent = JSON.parseArray(form.get("noticeData") == null || form.get("noticeData").isEmpty() ? "[]" : form.get("noticeData"));
			for (int i = 0; i < sent.size(); i++)
				held.put(sent.getJSONObject(i).getString("noticeid"), sent.getJSONObject(i).getString("readqty"));
			readCounts.put(tenantid, held);
			JSONObject published = noticeFile.exists() ? JSON.parseObject(new String(Files.readAllBytes(noticeFile.toPath()), "UTF-8")) : new JSONObject();
			JSONArray result = new JSONArray();
			JSONArray mine = published.getJSONArray(tenantid);
			for (int i = 0; mine != null && i < mine.size(); i++)
				if (!held.containsKey(mine.getJSONObject(i).getString("c_noticeid")))
					result.add(mine.getJSONObject(i));
			answer(ex, result.toJSONString());
		});
		server.start();
		System.out.println("EntWeixinStub listening on 127.0.0.1:" + port);
		return server;
	}

	private static String body(HttpExchange ex) throws java.io.IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return new String(out.toByteArray(), "UTF-8");
	}

	private static Map<String, String> query(String q) throws java.io.IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (q != null)
			for (String kv : q.split("&"))
				if (!kv.isEmpty())
					m.put(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"), kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");
		return m;
	}

	private static void answer(HttpExchange ex, String s) throws java.io.IOException {
		byte[] b = s.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
