/*
 * Tests the sales-contract endpoints against a database seeded once for the whole class. seed()
 * builds contracts through the helper chain contract → add → send → post, so the data is stored by
 * addNewContracts itself. The tests then read it back through getContractList, getContract and the
 * status filters, and change it through updOrderState. The tests share these rows, and two of them
 * write to them: updOrderState sets OT6-B's SAP number, and the code-list test sets OT6-A's.
 * Contracts that the refusal tests may store are dated 2033, so they fall outside the 2031 and
 * 2032 ranges that the read tests query.
 */
package weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** /weldavel/orders/*: sales contracts (tbt_salecontracth / tbt_salecontractd); numbers OT6-*, signed in 2031 */
public class OrdersTest extends AppTestBase {
	/**
	 * The two detail lines are built so the header total needs both ways of pricing a line: the
	 * first carries amt 100, and the second has no amt, so its 7.5 can only come from otherqty 3 ×
	 * otherprice 2.5.
	 */
	private static final String LINES = "[{\"goonum\":\"G1\",\"splgoonum\":\"S1\",\"qty\":\"2\",\"amt\":\"100\"},"
			+ "{\"goonum\":\"G2\",\"otherqty\":\"3\",\"otherprice\":\"2.5\"}]";

	@BeforeClass
	public static void seed() throws Exception {
		// The contract below names its customer, company and currency by name or code only;
		// addNewContractsStoresHeaderAndLines expects the service to resolve them to OT6G, OT6C
		// and the rate 6.5 seeded here.
		sql("insert into tba_gescod (c_gesnum, c_gesnam) values ('OT6G', 'OT6客户')",
				"insert into tbt_exportincinfo (c_compnum, c_compnam) values ('OT6C', 'OT6公司')",
				"insert into tba_cursys (c_cursys, c_cname, c_exrate) values ('OT6', 'OT6币', 6.5)");
		// OT6-A has status 2 and shipfee 10 and carries both LINES, so it is the contract behind
		// the amount checks and the approved-status filter.
		assertTrue(add(contract("OT6-A", "2031-03-05", "2", "\"gesnam\":\"OT6客户\",\"compnam\":\"OT6公司\",\"cursys\":\"OT6\",\"shipfee\":\"10\""), LINES)
				.contains("新增成功"));
		// OT6-B has status 3 and stfnum 0001, which is the prefix that the updOrderState test
		// expects on its code-list entry.
		assertTrue(add(contract("OT6-B", "2031-03-20", "3", "\"stfnum\":\"0001\""), "[{\"goonum\":\"G3\",\"amt\":\"7\"}]")
				.contains("新增成功"));
		// updOrderStateWritesSapNumberAndRefreshesCodeList finds this line by c_ex73 = '10',
		// matching the posnr 10 in its body, to check the c_ex79 remark.
		sql("update tbt_salecontractd set c_ex73='10' where c_contractnum='OT6-B'"); // SAP 行号不经新增写入
		// 2032 年签约：合同号与备注带引号
		assertTrue(add(contract("OT6-'Q", "2032-02-02", "2", "\"remark\":\"\\\"急\\\" \\\\ 件\""), "[{\"goonum\":\"G9\",\"amt\":\"9\"}]")
				.contains("新增成功"));
	}

	/**
	 * The num and subdate values are pasted into the JSON text without escaping, and more is
	 * appended after a comma. So more must hold at least one key:value pair, or the header ends in
	 * a trailing comma.
	 */
	private static String contract(String num, String subdate, String status, String more) {
		return "{\"contractnum\":\"" + num + "\",\"subdate\":\"" + subdate + "\",\"status\":\"" + status + "\"," + more + "}";
	}

	/**
	 * A null details omits the details key entirely, which the refusal tests use to send a header
	 * alone.
	 */
	private static String add(String contract, String details) throws Exception {
		return send("crmapi", "{\"contracts\":[{\"contract\":" + contract + (details == null ? "" : ",\"details\":" + details) + "}]}");
	}

	/**
	 * Only appid varies; the password is fixed, and the whole contracts JSON passes through enc
	 * before it is placed in the form body.
	 */
	private static String send(String appid, String contracts) throws Exception {
		return post("/weldavel/orders/addNewContracts", "appid=" + appid + "&apppwd=crmapi123&contracts=" + enc(contracts));
	}

	/**
	 * Every call filters on signing dates in 2031, which keeps the 2032 contract out. params is
	 * appended as-is, so it must start with "&".
	 */
	private static JSONArray list(String params) throws Exception {
		return new JSONArray(get("/weldavel/orders/getContractList?queryHeardJson="
				+ enc("{\"签约日期\":\"2031-01-01=2031-12-31\"}") + params));
	}

	/**
	 * Returns the first column of the first row, or null when there is no row; a null cell comes
	 * back as the string "null" through String.valueOf.
	 */
	private static String one(String sql) throws Exception {
		ArrayList r = rows(sql, 1);
		return r.isEmpty() ? null : String.valueOf(((ArrayList) r.get(0)).get(0));
	}

	@Test
	public void addNewContractsStoresHeaderAndLines() throws Exception {
		// The database hands the values back as strings, so the numeric columns are parsed into
		// BigDecimal before they are compared.
		ArrayList h = (ArrayList) rows("select c_gesnum, c_compnum, c_exrate, c_amt, c_rmbamt from tbt_salecontracth where c_contractnum='OT6-A'", 5).get(0);
		assertEquals("OT6G", h.get(0));
		assertEquals("OT6C", h.get(1));
		// compareTo ignores scale, so a stored 6.50000000 still equals 6.5.
		assertEquals(0, new BigDecimal("6.5").compareTo(new BigDecimal((String) h.get(2))));
		// 表头金额 = 费用 10 + 明细 100 + 3*2.5
		assertEquals(0, new BigDecimal("117.5").compareTo(new BigDecimal((String) h.get(3))));
		// The header amount converted at the seeded rate: 117.5 × 6.5 = 763.75.
		assertEquals(0, new BigDecimal("763.75").compareTo(new BigDecimal((String) h.get(4))));
		assertEquals("2", one("select count(*) from tbt_salecontractd where c_contractnum='OT6-A'"));
	}

	@Test
	public void getContractListWithAndWithoutLines() throws Exception {
		// queryMode=H returns header rows only, so no element carries the cons array of lines.
		JSONArray heads = list("&queryMode=H");
		// There are two rows because only OT6-A and OT6-B were signed in 2031.
		assertEquals(2, heads.length());
		assertFalse(heads.getJSONObject(0).has("cons"));
		// resultHeard and resultDetail pick the returned columns by their display labels, and the
		// company column comes back as the name OT6公司 rather than the code.
		JSONArray all = list("&resultHeard=" + enc("合同号,出口公司,合同金额") + "&resultDetail=" + enc("商品编号,金额"));
		// Index 1 is OT6-A, so the test expects OT6-B, signed 2031-03-20, to come before OT6-A,
		// signed 2031-03-05. Line fields are keyed with a detail. prefix.
		JSONObject a = all.getJSONObject(1);
		assertEquals("OT6-A", a.getString("c_contractnum"));
		assertEquals("OT6公司", a.getString("c_compnum"));
		assertEquals(2, a.getJSONArray("cons").length());
		assertEquals("G1", a.getJSONArray("cons").getJSONObject(0).getString("detail.c_goonum"));
		// The 2032 range matches only the contract OT6-'Q, whose number contains a single quote.
		JSONArray q = new JSONArray(get("/weldavel/orders/getContractList?queryHeardJson=" + enc("{\"签约日期\":\"2032-01-01=2032-12-31\"}")));
		assertEquals(1, q.getJSONObject(0).getJSONArray("cons").length()); // 合同号带引号
	}

	@Test
	public void getContractInFull() throws Exception {
		// getContract splits one contract into groups: increasecost, goodsDetail, parts, budGeting
		// and other. parts and budGeting are empty because no rows were seeded for them.
		JSONObject c = new JSONObject(get("/weldavel/orders/getContract?json=" + enc("{\"c_contractnum\":\"OT6-A\"}")));
		assertEquals("OT6客户", c.getString("c_gesnam"));
		assertEquals(10, c.getJSONObject("increasecost").getDouble("c_shipfee"), 0);
		assertEquals(2, c.getJSONArray("goodsDetail").length());
		assertEquals(0, c.getJSONArray("parts").length());
		assertEquals(0, c.getJSONObject("budGeting").length());
		// An unknown number yields a message containing 不存在 instead of a contract object.
		assertTrue(get("/weldavel/orders/getContract?json=" + enc("{\"c_contractnum\":\"OT6-none\"}")).contains("不存在"));
		// The seeded remark was written in JSON as "\"急\" \\ 件", so it must come back decoded as
		// "急" \ 件.
		c = new JSONObject(get("/weldavel/orders/getContract?json=" + enc("{\"c_contractnum\":\"OT6-'Q\"}")));
		assertEquals("\"急\" \\ 件", c.getJSONObject("other").getString("c_remark"));
	}

	@Test
	public void updOrderStateWritesSapNumberAndRefreshesCodeList() throws Exception {
		// c_ex31 is expected to become the header's c_ordernum. Each c_ex40 entry is matched by
		// posnr against a line's c_ex73, and its beizhu lands in that line's c_ex79.
		String body = "{\"data\":[{\"c_contractnum\":\"OT6-B\",\"c_ex31\":\"SAP-OT6\",\"c_ex37\":\"a\",\"c_ex38\":\"b\",\"c_ex39\":\"c\","
				+ "\"c_ex40\":[{\"posnr\":\"10\",\"beizhu\":\"加急\"}]}]}";
		assertEquals("success", post("/weldavel/orders/updOrderState", body));
		assertEquals("SAP-OT6", one("select c_ordernum from tbt_salecontracth where c_contractnum='OT6-B'"));
		assertEquals("加急", one("select c_ex79 from tbt_salecontractd where c_contractnum='OT6-B' and c_ex73='10'"));
		// The SAP order number is expected to appear as a name in code list 1021.
		String cod = one("select c_cod from ts_cdsdtl where c_cdslst_id='1021' and c_nam='SAP-OT6'");
		assertTrue(cod, cod.startsWith("0001_"));
		// 再次发送同一 SAP 订单号：代码表中仍只有一条
		assertEquals("success", post("/weldavel/orders/updOrderState", body));
		// The second post repeats the same SAP number, so the count must stay at 1.
		assertEquals("1", one("select count(*) from ts_cdsdtl where c_cdslst_id='1021' and c_nam='SAP-OT6'"));
	}

	@Test
	public void codeListNumbersGoOnPastNine() throws Exception {
		// Entries ordered 9 and 19 already exist, so a correct next order number is at least 20.
		sql("insert into ts_cdsdtl (c_cdslst_id, c_cod, c_nam, c_order) values ('1021', 'x_9', 'OT6-9', 9), ('1021', 'x_19', 'OT6-19', 19)");
		assertEquals("success", post("/weldavel/orders/updOrderState", "{\"data\":[{\"c_contractnum\":\"OT6-A\",\"c_ex31\":\"SAP-OT6-A\","
				+ "\"c_ex37\":\"\",\"c_ex38\":\"\",\"c_ex39\":\"\"}]}"));
		// The loop collects the largest c_order among the other entries and the order given to the
		// new SAP number; the new entry must get max + 1, for example 19 + 1 = 20.
		int max = 0, mine = 0;
		for (Object o : rows("select c_nam, c_order from ts_cdsdtl where c_cdslst_id='1021'", 2)) {
			int n = Integer.parseInt((String) ((ArrayList) o).get(1));
			if ("SAP-OT6-A".equals(((ArrayList) o).get(0)))
				mine = n;
			else
				max = Math.max(max, n);
		}
		assertEquals(max + 1, mine);
	}

	@Test
	public void statFiltersByStatus() throws Exception {
		// Under 已审批 the test expects only OT6-A (status 2); under 待审核 it expects OT6-B (status 3)
		// first.
		JSONArray approved = list("&queryMode=H&stat=" + enc("已审批"));
		assertEquals(1, approved.length());
		assertEquals("OT6-A", approved.getJSONObject(0).getString("c_contractnum"));
		assertEquals("OT6-B", list("&queryMode=H&stat=" + enc("待审核")).getJSONObject(0).getString("c_contractnum"));
	}

	@Test
	public void subdateRangeAndDay() throws Exception {
		// The range 2031-03-10 to 2031-03-31 covers OT6-B (2031-03-20) but not OT6-A (2031-03-05).
		JSONArray march = new JSONArray(get("/weldavel/orders/getContractList?queryMode=H&queryHeardJson="
				+ enc("{\"签约日期\":\"2031-03-10=2031-03-31\"}")));
		assertEquals(1, march.length());
		assertEquals("OT6-B", march.getJSONObject(0).getString("c_contractnum"));
		// A single date with no "=" must match exactly that day, so it finds only OT6-A.
		assertEquals(1, new JSONArray(get("/weldavel/orders/getContractList?queryMode=H&queryHeardJson="
				+ enc("{\"签约日期\":\"2031-03-05\"}"))).length());
	}

	@Test
	public void refusesExistingOrEmptyNumberAndWrongApp() throws Exception {
		// Code 2001 means the number already exists, since OT6-A was stored in seed().
		assertTrue(add(contract("OT6-A", "2031-04-01", "1", "\"amt\":\"1\""), null).contains("\"errcode\":2001"));
		// An empty contract number is refused with code 2002.
		assertTrue(add(contract("", "2031-04-01", "1", "\"amt\":\"1\""), null).contains("\"errcode\":2002"));
		// An unknown appid gets code 101 even when the contract list is empty.
		assertTrue(send("nobody", "{\"contracts\":[]}").contains("\"errcode\":101"));
		// 批中前一份合同失败、后一份成功：不报新增成功
		String r = send("crmapi", "{\"contracts\":[{\"contract\":" + contract("OT6-A", "2033-04-01", "1", "\"amt\":\"1\"") + "},{\"contract\":"
				+ contract("OT6-E", "2033-04-01", "1", "\"amt\":\"1\"") + "}]}");
		// The batch holds a failing contract and then a valid one; the reply must carry the 2001
		// error and must not report success.
		assertTrue(r, r.contains("\"errcode\":2001") && !r.contains("新增成功"));
		// A body with no contracts key yields exactly this generic error text, followed by <br/>.
		assertEquals("{\"errcode\":-1,\"errmsg\":\"出现异常\"}<br/>", send("crmapi", "{}"));
	}

	@Test
	public void refusesBadDateAndBadNumber() throws Exception {
		// A date written with slashes is refused with code 1001.
		assertTrue(add(contract("OT6-C", "2031/04/01", "1", "\"amt\":\"1\""), null).contains("\"errcode\":1001"));
		// A non-numeric amt is refused with code 1002.
		assertTrue(add(contract("OT6-D", "2031-04-01", "1", "\"amt\":\"x\""), null).contains("\"errcode\":1002"));
		// Neither refused contract may be stored.
		assertEquals("0", one("select count(*) from tbt_salecontracth where c_contractnum in ('OT6-C','OT6-D')"));
	}
}
