/*
 * Tests NoticeBean against tenant DBA and the EntWeixinStub portal. It covers notices pulled from
 * the portal, which notices a user sees, read counts, cancelling by the session's user, and
 * posting counts back. seed adds user nt9 and writes the portal's notices file, keyed by id,
 * before any test runs. The bean is shared, and each test uses notice ids of its own.
 */
package weldavel;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.http.EntWeixinStub;
import weldavel.CRM.NoticeBean;

public class NoticeTest extends AppTestBase {
	static NoticeBean bean = new NoticeBean();

	@BeforeClass
	public static void seed() throws Exception {
		// In the notices file written next, 9102 expires a day after now, 9103's type contains an
		// apostrophe, and EDMG is read only by sendGet.
		sql("insert into ts_usr (c_id, c_pwd, c_nam, c_stf_id) values ('nt9', 'pw9', '公告九', '0909')");
		// published at the portal stand-in: for this installation, and for another id read by sendGet
		Files.write(notices.toPath(), ("{\"EDM0001\":[{\"c_noticeid\":9101,\"c_type\":\"升级\",\"c_right\":\"A\",\"c_expirationdate\":null},"
				+ "{\"c_noticeid\":9102,\"c_type\":\"维护\",\"c_right\":\"S\",\"c_expirationdate\":" + (System.currentTimeMillis() + 86400000L) + "},"
				+ "{\"c_noticeid\":9103,\"c_type\":\"O'Neil升级\",\"c_right\":\"A\",\"c_expirationdate\":null}],"
				+ "\"EDMG\":[{\"c_noticeid\":9501,\"c_type\":\"g\",\"c_right\":\"A\",\"c_expirationdate\":null}]}").getBytes("UTF-8"));
	}

	static void notice(int id, String right, String expiry) throws Exception {
		// expiry is spliced into the SQL as written, so callers pass null or a quoted timestamp.
		sql("insert into ts_notice (c_noticeid,c_type,c_noticeuserids,c_notnoticeuserids,c_readqty,c_right,c_expirationdate) values ("
				+ id + ",'t','','',0,'" + right + "'," + expiry + ")");
	}

	static boolean sees(String usr, int id) throws Exception {
		// Calls getNotice for tenant DBA and looks for the id as a quoted string in the reply;
		// each call also counts as a read, as readCount shows.
		return bean.getNotice("DBA", usr).contains("\"noticeid\":\"" + id + "\"");
	}

	@Test
	public void cancelNotice() throws Exception {
		notice(9001, "A", "null");
		// admin sees the notice before cancelling, and the login that follows keeps its session
		// through the default cookie manager.
		assertTrue(sees("admin", 9001));
		get("/weldavel/user/login?crmusr=admin&crmpwd=admin");
		// the session's user cancels; a user named in the request is not taken
		get("/weldavel/notice/cancelNotice?tenantID=DBA&noticeid=9001&usr_id=nt9");
		assertFalse(sees("admin", 9001));
		assertTrue(sees("nt9", 9001));
	}

	@Test
	public void addNotice() throws Exception {
		// Copies the EDM0001 notices into ts_notice with their right and expiry, and a null expiry
		// stays null.
		bean.addNotice();
		String sql = "select c_noticeid, c_right, c_expirationdate is null from ts_notice where c_noticeid in (9101,9102) order by 1";
		assertEquals("[[9101, A, true], [9102, S, false]]", rows(sql, 3).toString());
		assertEquals("[[O'Neil升级]]", rows("select c_type from ts_notice where c_noticeid=9103", 1).toString());
		// A second run adds no duplicates, so 9101 and 9102 still have two rows between them.
		bean.addNotice();
		assertEquals(2, rows(sql, 1).size());
		// The portal has received a read count of 0 for 9102.
		assertEquals("0", EntWeixinStub.readCounts.get("EDM0001").get("9102"));
	}

	@Test
	public void getNoticeRights() throws Exception {
		// 9201 has right S and 9202 an expiry in the past: admin sees 9201 but nt9 does not, and
		// admin does not see 9202.
		notice(9201, "S", "null");
		notice(9202, "A", "'2000-01-01 00:00:00'");
		assertTrue(sees("admin", 9201));
		assertFalse(sees("nt9", 9201));
		assertFalse(sees("admin", 9202));
	}

	@Test
	public void readCount() throws Exception {
		notice(9301, "A", "null");
		// Two reads by nt9 make c_readqty 2 and record nt9's staff number 0909 with readqty 2 in
		// c_noticeuserids.
		sees("nt9", 9301);
		sees("nt9", 9301);
		String row = rows("select c_readqty, c_noticeuserids from ts_notice where c_noticeid=9301", 2).toString();
		assertTrue(row, row.startsWith("[[2, [{") && row.contains("\"stfid\":\"0909\"") && row.contains("\"readqty\":2"));
	}

	@Test
	public void sendNotice() throws Exception {
		sql("insert into ts_notice (c_noticeid,c_readqty,c_right) values (9401,5,'A')");
		// the job gives back its connection
		String sessions = "select count(*) from information_schema.sessions";
		// Sessions are counted before and after the job, so any connection it left open would
		// change the count.
		ArrayList open = rows(sessions, 1);
		// The pattern accepts 9401 with readqty 5 in either key order, because the order of keys
		// in a JSON object is not fixed.
		assertTrue(bean.sendNotice("2026-01-01 00:00:00").matches(".*\\{\"(noticeid\":\"9401\",\"readqty\":\"5|readqty\":\"5\",\"noticeid\":\"9401)\"}.*"));
		assertEquals(open, rows(sessions, 1));
	}

	@Test
	public void sendPost() throws Exception {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("tenantid", "EDMP");
		form.put("noticeData", "[{\"noticeid\":\"7\",\"readqty\":\"3\"}]");
		// Posting tenantid and noticeData as a form stores readqty 3 for notice 7 under EDMP at
		// the portal, which answers [].
		assertEquals("[]", bean.sendPost(System.getProperty("noticeURL"), form, "utf-8"));
		assertEquals("3", EntWeixinStub.readCounts.get("EDMP").get("7"));
	}

	@Test
	public void sendGet() throws Exception {
		// sendGet takes the query string separately and returns the portal's reply, here the
		// notices for EDMG.
		assertTrue(bean.sendGet(System.getProperty("noticeURL"), "tenantid=EDMG").contains("\"c_noticeid\":9501"));
	}
}
