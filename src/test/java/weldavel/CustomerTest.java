/*
 * Drives the customer endpoints over HTTP and checks both the JSON replies and the rows left in
 * the tenant database; CommonBean's JSON builders are called directly. Each test seeds its own
 * rows with sql and uses customer numbers of its own, because every class shares one database for
 * the run. The getlist tests cover paging, merging of contacts and the app account check. The
 * others cover name and contact validation messages, single, batch and insert-or-update imports,
 * and deletion.
 */
package weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import weldavel.CRM.CommonBean;

/** /weldavel/customer/* and CommonBean; customer numbers CT..., phones 5550..., dates in 2001 */
public class CustomerTest extends AppTestBase {
	private static final String C = "/weldavel/customer/";
	/**
	 * These are the query-string credentials that the import, list and delete endpoints accept;
	 * the same calls with a wrong apppwd get errcode 101.
	 */
	private static final String APP = "appid=crmapi&apppwd=crmapi123";

	/**
	 * Returns the first column of the first row, or null when nothing matches; the cast to String
	 * relies on execSQL returning text, as DBManipulation1Test shows.
	 */
	private static String one(String sql) throws Exception {
		ArrayList r = rows(sql, 1);
		return r.isEmpty() ? null : (String) ((ArrayList) r.get(0)).get(0);
	}

	/**
	 * Lists customers within a year-long window, two per page, with an empty begin_gesnum; page is
	 * the pageindex counted from 1.
	 */
	private static String list(String page) throws Exception {
		return get(C + "getlist?appid=crmapi&apppwd=crmapi123&json=" + enc("{\"begintime\":\"2001-01-01\",\"endtime\":\"2001-12-31\",\"pagesize\":\"2\",\"pageindex\":\""
				+ page + "\",\"begin_gesnum\":\"\"}"));
	}

	@Test
	public void getlistPagesCustomersAndMergesContacts() throws Exception {
		// Three customers fall in the window: CTL1 has a region, creator 0001, two contacts and
		// one liked product, while CTL2 and CTL3 have none of these.
		sql("insert into ta_regset (c_regnum, c_regnam) values ('CTR', '华东')",
				"insert into tba_gescod (c_gesnum, c_gesnam, c_reg, c_setgesdat, c_setgesusr) values ('CTL1', '列表一', 'CTR', '2001-03-01', '0001')",
				"insert into tba_gescod (c_gesnum, c_gesnam, c_setgesdat) values ('CTL2', '列表二', '2001-02-01')",
				"insert into tba_gescod (c_gesnum, c_gesnam, c_setgesdat) values ('CTL3', '列表三', '2001-01-02')",
				"insert into tba_gesconman (c_gesnum, c_primrk, c_connam, c_sex) values ('CTL1', '1', '甲', '0'), ('CTL1', '0', '乙', '1')",
				"insert into tbr_geslikgoo (c_gesnum, c_goo) values ('CTL1', '服装')");
		JSONObject p1 = new JSONObject(list("1"));
		// total counts every match and count only this page, so 3 customers at pagesize 2 give
		// count 2 on page 1 and 1 on page 2.
		assertEquals("3", p1.getString("total"));
		assertEquals("2", p1.getString("count"));
		// Customers come newest c_setgesdat first, so CTL1 leads page 1 and CTL3, the oldest, is
		// alone on page 2.
		JSONObject c1 = p1.getJSONArray("data").getJSONObject(0);
		assertEquals("CTL1", c1.getString("gesnum"));
		// Codes come back as texts: the region number as its ta_regset name and the creator number
		// as the expected name. The contact with c_primrk 1 is listed first, and c_sex 1 is shown
		// as text.
		assertEquals("华东", c1.getString("reg"));
		assertEquals("管理员", c1.getString("setgesusr"));
		assertEquals("服装", c1.getString("goo"));
		JSONArray cons = c1.getJSONArray("Cons");
		assertEquals(2, cons.length());
		assertEquals("甲", cons.getJSONObject(0).getString("connam"));
		assertEquals("女", cons.getJSONObject(1).getString("consex"));
		// A customer without contacts has no Cons key at all rather than an empty array.
		assertTrue(!p1.getJSONArray("data").getJSONObject(1).has("Cons"));
		JSONObject p2 = new JSONObject(list("2"));
		assertEquals("CTL3", p2.getJSONArray("data").getJSONObject(0).getString("gesnum"));
		assertEquals(1, p2.getJSONArray("data").length());
		// A wrong apppwd is answered with errcode 101 even when the json is an empty object.
		assertEquals(101, new JSONObject(get(C + "getlist?appid=crmapi&apppwd=x&json={}")).getInt("errcode"));
	}

	@Test
	public void getlistWithoutOptionalFieldsKeepsEachCustomerWhole() throws Exception {
		// Two customers share one date and each has two contacts, and no pagesize or pageindex is
		// given. Both customers come back with both of their own contacts, so one customer's
		// contacts are neither split nor mixed into the other's.
		sql("insert into tba_gescod (c_gesnum, c_gesnam, c_setgesdat) values ('CTS1', '同日一', '2002-05-05'), ('CTS2', '同日二', '2002-05-05')",
				"insert into tba_gesconman (c_gesnum, c_primrk, c_connam) values ('CTS1', '1', '一甲'), ('CTS1', '0', '一乙'), ('CTS2', '1', '二甲'), ('CTS2', '0', '二乙')");
		JSONArray data = new JSONObject(get(C + "getlist?" + APP + "&json=" + enc("{\"begintime\":\"2002-01-01\",\"endtime\":\"2002-12-31\"}"))).getJSONArray("data");
		assertEquals(2, data.length());
		for (int i = 0; i < 2; i++)
			assertEquals(2, data.getJSONObject(i).getJSONArray("Cons").length());
	}

	@Test
	public void gescodCheckNamesTheClash() throws Exception {
		sql("insert into tba_gescod (c_gesnum, c_gesnam) values ('CTG1', '重名客户')");
		// oper=new compares the name with every customer. oper=upd with the customer's own gesnum
		// leaves that customer out, so an unchanged name gives an empty reply.
		String q = C + "gescodCheck?oper=new&gesnam=" + enc("重名客户");
		assertEquals("客户名称[重名客户]与客户[CTG1]重复,请修改!", get(q));
		assertEquals("", get(q.replace("new", "upd") + "&gesnum=CTG1"));
	}

	@Test
	public void checkContactData() throws Exception {
		// CTD1's contact holds mobile 5550001, and the checks below are for a contact of another
		// customer, CTD2.
		sql("insert into tba_gesconman (c_gesnum, c_connam, c_conmbl) values ('CTD1', '王五', '5550001')");
		String q = C + "checkContactData?gesnum=CTD2&connam=" + enc("赵六");
		assertEquals("", get(q + "&movtel=5550002&email=zl@ct.test"));
		// An office phone equal to another customer's contact mobile is refused, and the message
		// names that customer and contact.
		assertEquals("电话[5550001]与客户[CTD1]联系人[王五]的手机重复,请修改!", get(q + "&offtel=5550001"));
		assertEquals("邮箱格式不正确，请修改...", get(q + "&email=bad-mail"));
	}

	@Test
	public void checkContactDataAddressLists() throws Exception {
		// One address is seeded into each of tba_lmtgeseml, ts_dptmail and tba_refusemail, and
		// each gets its own refusal message.
		sql("insert into tba_lmtgeseml (c_eml) values ('lmt@ct.test')", "insert into ts_dptmail (c_dptnum, c_dptnam, c_eml) values ('D1', '销售部', 'dpt@ct.test')",
				"insert into tba_refusemail (c_eml) values ('ref@ct.test')");
		String q = C + "checkContactData?gesnum=CTD3&connam=x&email=";
		// The address sent differs from the stored one only in letter case and still matches
		// tba_lmtgeseml.
		assertTrue(get(q + "LMT@ct.test").contains("限制建档地址"));
		assertEquals("此邮件地址[dpt@ct.test]与部门号为[D1],部门名称为[销售部]的邮箱重复,请修改!", get(q + "dpt@ct.test"));
		assertEquals("邮件地址[ref@ct.test]为拒收邮件地址,请修改!", get(q + "ref@ct.test"));
	}

	@Test
	public void insertOneContactTurnsCodesToTexts() throws Exception {
		// c_gestyp 02 and c_goo 01 are stored as their texts. c_geslev 09 has no entry, so it is
		// stored as given, and the reply still reports success while naming that value.
		String r = post(C + "insertOneContact?" + APP, "{\"c_gesnum\":\"CTI1\",\"c_gesnam\":\"导入一\",\"c_gestyp\":\"02\",\"c_geslev\":\"09\",\"c_goo\":\"01\","
				+ "\"Cons\":[{\"c_connam\":\"甲\",\"c_offtel\":\"5550101\"},{\"c_connam\":\"乙\",\"c_offtel\":\"5550102\"}]}");
		assertEquals("{\"code\":200,\"errmsg\":\"导入成功!c_geslev字段，列值09不存在!\"}", r);
		ArrayList row = (ArrayList) rows("select c_gestyp, c_geslev, c_goo from tba_gescod where c_gesnum='CTI1'", 3).get(0);
		assertEquals("[贸易商, 09, 服装]", row.toString());
		// c_goo is also written to tbr_geslikgoo, and each item of Cons becomes its own
		// tba_gesconman row.
		assertEquals("服装", one("select c_goo from tbr_geslikgoo where c_gesnum='CTI1'"));
		assertEquals("2", one("select cast(count(*) as varchar) from tba_gesconman where c_gesnum='CTI1'"));
		// a value with a quote comes back inside valid JSON
		r = post(C + "insertOneContact?" + APP, "{\"c_gesnum\":\"CTI2\",\"c_geslev\":\"5\\\"级\"}");
		// The reply parses as JSON only if the quote that is echoed into errmsg was escaped.
		assertEquals("导入成功!c_geslev字段，列值5\"级不存在!", new JSONObject(r).getString("errmsg"));
	}

	@Test
	public void importsAndDeletesNeedTheAppAccount() throws Exception {
		sql("insert into tba_gescod (c_gesnum) values ('CTA1')");
		String bad = "appid=crmapi&apppwd=x";
		assertEquals(101, new JSONObject(post(C + "insertOneContact?" + bad, "{\"c_gesnum\":\"CTA2\"}")).getInt("errcode"));
		// insertOneContacts and delContact take their JSON in a form field named json, while
		// insertOneContact and insertOneContact1 take it as the raw body.
		assertEquals(101, new JSONObject(post(C + "insertOneContacts?" + bad, "json=" + enc("{\"data\":[{\"c_gesnum\":\"CTA3\"}]}"))).getInt("errcode"));
		assertEquals(101, new JSONObject(post(C + "insertOneContact1?" + bad, "{\"c_gesnum\":\"CTA4\",\"c_gesnam\":\"x\"}")).getInt("errcode"));
		assertEquals(101, new JSONObject(post(C + "delContact?" + bad, "json=" + enc("{\"c_gesnum\":[\"CTA1\"]}"))).getInt("errcode"));
		// listagg over the CTA rows giving only CTA1 shows that no rejected import added a row and
		// the rejected delete removed nothing.
		assertEquals("CTA1", one("select listagg(c_gesnum) from tba_gescod where c_gesnum like 'CTA%'"));
	}

	@Test
	public void insertOneContactsImportsEach() throws Exception {
		// Two records, the first with one contact and the second with none, both import, and the
		// reply is plain success.
		String data = "{\"data\":[{\"c_gesnum\":\"CTM1\",\"c_gesnam\":\"批量一\",\"Cons\":[{\"c_connam\":\"甲\"}]},{\"c_gesnum\":\"CTM2\",\"c_gesnam\":\"批量二\"}]}";
		assertEquals("{\"code\":200,\"errmsg\":\"导入成功!\"}", post(C + "insertOneContacts?" + APP, "json=" + enc(data)));
		assertEquals("批量二", one("select c_gesnam from tba_gescod where c_gesnum='CTM2'"));
		assertEquals("甲", one("select c_connam from tba_gesconman where c_gesnum='CTM1'"));
		// a code not in the list is named in the JSON reply
		data = "{\"data\":[{\"c_gesnum\":\"CTM3\",\"c_geslev\":\"09\"}]}";
		assertEquals("{\"code\":200,\"errmsg\":\"导入成功!c_geslev字段，列值09不存在!\"}", post(C + "insertOneContacts?" + APP, "json=" + enc(data)));
		// a record that fails before one that imports still fails the call
		data = "{\"data\":[{\"c_gesnum\":\"CTM4\",\"c_setgesdat\":\"明天\"},{\"c_gesnum\":\"CTM5\"}]}";
		// CTM4's c_setgesdat cannot be read as a date, which makes the reply code 500, yet CTM5
		// after it is still stored, so the batch is not all-or-nothing.
		assertEquals(500, new JSONObject(post(C + "insertOneContacts?" + APP, "json=" + enc(data))).getInt("code"));
		assertEquals("CTM5", one("select listagg(c_gesnum) from tba_gescod where c_gesnum in ('CTM4', 'CTM5')"));
	}

	@Test
	public void insertOneContact1InsertsThenUpdates() throws Exception {
		// Without c_gesnum a new customer is created and the reply carries its generated number of
		// twelve digits; c_gestyp is given here as text.
		JSONObject r = new JSONObject(post(C + "insertOneContact1?" + APP, "{\"c_gesnam\":\"新增一\",\"c_gestyp\":\"贸易商\",\"Cons\":[{\"c_connam\":\"甲\"}]}"));
		assertEquals(200, r.getInt("code"));
		String g = r.getString("gesnum");
		assertTrue(g.matches("\\d{12}"));
		String upd = "{\"c_gesnum\":\"" + g + "\",\"c_gesnam\":\"改名一\",\"Cons\":[{\"c_connam\":\"乙\"}]}";
		// Posting a number that already exists without cflg=1 fails with 500 and leaves the stored
		// name unchanged.
		assertEquals(500, new JSONObject(post(C + "insertOneContact1?" + APP, upd)).getInt("code"));
		assertEquals("新增一", one("select c_gesnam from tba_gescod where c_gesnum='" + g + "'"));
		// With cflg=1 the same body updates the customer. The name changes, c_gestyp keeps its
		// value from the insert because the update omits it, c_modifydate is set, and the contacts
		// are replaced so that only the new one remains.
		r = new JSONObject(post(C + "insertOneContact1?cflg=1&" + APP, upd));
		assertEquals(g, r.getString("gesnum"));
		assertEquals("改名一|贸易商", one("select c_gesnam || '|' || c_gestyp from tba_gescod where c_gesnum='" + g + "' and c_modifydate is not null"));
		assertEquals("乙", one("select listagg(c_connam) from tba_gesconman where c_gesnum='" + g + "'"));
	}

	@Test
	public void delContactDeletesCustomersAndContacts() throws Exception {
		// CTX1 has a contact and CTX2 does not take part; the delete removes CTX1 and its contacts
		// but leaves CTX2.
		sql("insert into tba_gescod (c_gesnum) values ('CTX1'), ('CTX2')", "insert into tba_gesconman (c_gesnum, c_connam) values ('CTX1', 'a')");
		assertEquals("删除成功", post(C + "delContact?" + APP, "json=" + enc("{\"c_gesnum\":[\"CTX1\"]}")));
		assertEquals(null, one("select c_gesnum from tba_gescod where c_gesnum='CTX1'"));
		assertEquals(null, one("select c_gesnum from tba_gesconman where c_gesnum='CTX1'"));
		assertEquals("CTX2", one("select c_gesnum from tba_gescod where c_gesnum='CTX2'"));
	}

	@Test
	public void commonBeanJson() throws Exception {
		// CTJ2's name contains a double quote, so the test can check that the builders escape it.
		sql("insert into tba_gescod (c_gesnum, c_gesnam, c_ex1) values ('CTJ1', 'j1', null), ('CTJ2', '12\" pipe', null)");
		CommonBean b = new CommonBean();
		// getJsonArrData takes a comma list of columns, a table and a where clause, keeps the
		// column names as keys and turns a null column into an empty string.
		assertEquals("[{\"c_gesnum\":\"CTJ1\",\"c_ex1\":\"\"}]", b.getJsonArrData("c_gesnum,c_ex1", "tba_gescod", "c_gesnum='CTJ1'"));
		// getJsonData returns a bare object rather than an array.
		assertEquals("{\"c_gesnam\":\"j1\"}", b.getJsonData("c_gesnam", "tba_gescod", "c_gesnum='CTJ1'"));
		assertEquals("[{\"c_gesnam\":\"12\\\" pipe\"}]", b.getJsonArrData("c_gesnam", "tba_gescod", "c_gesnum='CTJ2'"));
		// When no row matches, the result is an empty array, not null.
		assertEquals("[]", b.getJsonArrData("c_gesnum", "tba_gescod", "c_gesnum='CTJ0'"));
	}
}
