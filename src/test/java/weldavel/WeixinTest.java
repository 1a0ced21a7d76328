/*
 * Drives the WeChat binding features of the app for the seeded user wx3, with EntWeixinStub
 * answering the service calls. The tests cover login, binding an openid, unbinding it through two
 * entry points, the message list that records a binding, and pushes sent by Audit and WeixinUtil.
 * Each test binds its own openid, so the tests share the wx3 account but never one binding. The
 * stub's static maps and the entweixinURL system property are shared by all tests. A push may
 * arrive after the call returns, so pushed polls for it.
 */
package weldavel;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import staticobject.UserState;
import stubs.http.EntWeixinStub;
import weldavel.entweixin.WeixinUtil;
import weldavel.entweixin.crm.Audit;

public class WeixinTest extends AppTestBase {
	/**
	 * The reply that login, binding and remove give on success.
	 */
	static final String OK = "{'errcode':0,'errmsg':'ok'}";

	/**
	 * Runs once for the class. It creates user wx3 with password pw3, linked to staff 0303, so
	 * that login and binding have an account and messageList can expect the name 微信三.
	 */
	@BeforeClass
	public static void seed() throws Exception {
		sql("insert into ts_usr (c_id, c_pwd, c_nam, c_stf_id) values ('wx3', 'pw3', '微信三', '0303')",
				"insert into ta_stfcod (c_stfnum, c_stfnam) values ('0303', '微信三')");
	}

	/** logs in as wx3 and binds him to openid */
	static String bind(String openid, String pwd) throws Exception {
		assertEquals(OK, get("/weldavel/user/login?crmusr=wx3&crmpwd=pw3"));
		// The login above always uses pw3, but pwd is the password sent with the binding itself,
		// so a wrong one tests binding's own check. The nickname is 昵 plus the openid, which
		// messageList looks for in the binding notice.
		return post("/weldavel/user/binding", "{\"openid\":\"" + openid + "\",\"nickname\":\"昵" + openid
				+ "\",\"website\":\"w\",\"crmusr\":\"wx3\",\"crmpwd\":\"" + pwd + "\"}");
	}

	static int bound(String openid) throws Exception {
		// Counts the ts_usrweixin rows for the openid: 1 after a binding, 0 after an unbinding or
		// a refused binding.
		return rows("select c_id from ts_usrweixin where c_openid='" + openid + "'", 1).size();
	}

	static List<String> pushed(String openid) throws Exception {
		// Waits up to 50 × 100 ms = 5 s for a push to the openid. If none arrives it returns null,
		// so a caller's get(0) then fails with a NullPointerException.
		for (int i = 0; i < 50 && !EntWeixinStub.messages.containsKey(openid); i++)
			Thread.sleep(100);
		return EntWeixinStub.messages.get(openid);
	}

	@Test
	public void login() throws Exception {
		// A wrong password gives errcode -1 with an empty errmsg.
		assertEquals("{'errcode':-1,'errmsg':''}", get("/weldavel/user/login?crmusr=wx3&crmpwd=bad"));
		// An empty tenantID is still accepted, and the login leaves a UserState entry for wx3.
		assertEquals(OK, get("/weldavel/user/login?crmusr=wx3&crmpwd=pw3&tenantID="));
		assertNotNull(new UserState().getUserStateOne("wx3"));
	}

	@Test
	public void binding() throws Exception {
		assertEquals(OK, bind("oW3b", "pw3"));
		assertEquals(1, bound("oW3b"));
		// The login inside bind succeeds, so this failure comes from the wrong binding password,
		// and no row may be written.
		assertEquals("{'errcode':-1,'errmsg':''}", bind("oW3x", "bad"));
		assertEquals(0, bound("oW3x"));
	}

	@Test
	public void remove() throws Exception {
		bind("oW3r", "pw3");
		assertEquals(OK, get("/weldavel/user/remove?openid=oW3r"));
		assertEquals(0, bound("oW3r"));
	}

	@Test
	public void wxGetInfo() throws Exception {
		bind("oW3i", "pw3");
		// getInfo reports the openid bound to the session's user (wx3, logged in by bind) together
		// with the configured service URL. After the remove it answers {}.
		assertEquals("{'openid':'oW3i','weixin_url':'" + System.getProperty("entweixinURL") + "'}",
				get("/crm/UsrWeixinAction.do?method=getInfo"));
		get("/weldavel/user/remove?openid=oW3i");
		assertEquals("{}", get("/crm/UsrWeixinAction.do?method=getInfo"));
	}

	@Test
	public void wxRemove() throws Exception {
		bind("oW3w", "pw3");
		// msg 1, together with the openid showing up in the stub's unbound set, means the app
		// asked the service to unbind and then dropped the row.
		assertEquals("{ msg : 1 }", get("/crm/UsrWeixinAction.do?method=remove"));
		assertTrue(EntWeixinStub.unbound.contains("oW3w"));
		assertEquals(0, bound("oW3w"));
		// the service answers, but not with a text errmsg: the binding stays and the reply says so
		bind("oW3e", "pw3");
		// A throwaway server on a free port (port 0) always answers errcode 0 with a null errmsg.
		// entweixinURL points at it only for this call and is restored in finally, so later tests
		// reach EntWeixinStub again.
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		odd.createContext("/", ex -> {
			byte[] b = "{\"errcode\":0,\"errmsg\":null}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		odd.start();
		String url = System.getProperty("entweixinURL");
		System.setProperty("entweixinURL", "http://127.0.0.1:" + odd.getAddress().getPort());
		try {
			assertEquals("{ msg : 0 }", get("/crm/UsrWeixinAction.do?method=remove"));
			assertEquals(1, bound("oW3e"));
		} finally {
			System.setProperty("entweixinURL", url);
			odd.stop(0);
		}
	}

	@Test
	public void messageList() throws Exception {
		bind("oW3m", "pw3");
		// Empty time bounds and serial number, with a page of up to 500 rows starting at page 1.
		String q = "&json=" + enc("{\"begintime\":\"\",\"endtime\":\"\",\"news_type\":\"N\",\"pagesize\":\"500\",\"pageindex\":\"1\",\"begin_serialnum\":\"\"}");
		String list = get("/weldavel/message/getlist?appid=crmapi&apppwd=crmapi123" + q);
		// The list is the assertion message, so a failure shows what came back. The binding notice
		// is built from the nickname that bind sent.
		assertTrue(list, list.contains("\"usrid_receive\" : \"wx3\",\"usrid_receive_name\" : \"微信三\"")
				&& list.contains("昵oW3m的微信账号绑定成功"));
		// the keys left out take their defaults
		assertTrue(get("/weldavel/message/getlist?appid=crmapi&apppwd=crmapi123&json=" + enc("{\"news_type\":\"N\",\"pagesize\":\"500\"}")).contains("昵oW3m的微信账号绑定成功"));
		// A wrong apppwd is refused with errcode 101.
		assertTrue(get("/weldavel/message/getlist?appid=crmapi&apppwd=bad" + q).contains("\"errcode\":101"));
	}

	@Test
	public void auditSendWXMsg() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// nobody3 has no binding, so the first call must push nothing. The last assertion checks
		// that no push went out under an empty openid.
		map.put("audMan", "nobody3");
		map.put("subject", "审批三");
		new Audit().sendWXMsg(map, "DBA");
		map.put("audMan", "wx3");
		bind("oW3a", "pw3");
		new Audit().sendWXMsg(map, "DBA");
		// Only after binding oW3a does wx3's audit message reach the stub, decoded and carrying
		// the subject.
		assertTrue(pushed("oW3a").get(0).contains("\"subject\":\"审批三\""));
		assertFalse(EntWeixinStub.messages.containsKey(""));
	}

	@Test
	public void weixinUtilMain() throws Exception {
		// main must push a newmail message addressed to OPENID_PLACEHOLDER to the configured
		// service.
		WeixinUtil.main(new String[0]);
		assertTrue(pushed("OPENID_PLACEHOLDER").get(0).contains("\"msgtype\":\"newmail\""));
	}
}
