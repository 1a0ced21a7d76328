/*
 * Tests the shipment endpoints: the getlist export guarded by app credentials, getShipment,
 * updShipmentState, and the getShipmentAccount ledger. seed() inserts four invoices and their
 * lines through the H and D statement prefixes, plus contract, company, currency, stock-in,
 * receipt and fee rows that the ledger joins in. The ledger tests all read invoices whose c_ex32
 * is SHT through ledger(). Their expectations (row order, balances and the fee columns) come from
 * the seeded numbers, and the comments before the assertions trace them. SHN-A uses its own
 * c_ex32, so its oddities stay out of the SHT ledger.
 */
package weldavel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShipmentTest extends AppTestBase {
	/**
	 * Insert prefixes for shipment headers and lines; each seed statement appends a single values
	 * tuple.
	 */
	static final String H = "insert into tbt_shipmenth (c_shipmentnum, c_status, c_exportdate, c_lcamt, c_cursys, c_compnum, c_ex32, c_shipport, c_remark) values ";
	static final String D = "insert into tbt_shipmentd (c_shipmentnum, c_seqno, c_orderid, c_contractnum, c_manuno, c_gooname, c_amt, c_shipdate) values ";

	@BeforeClass
	public static void seed() throws Exception {
		// SHT-A, SHT-B in range with status 2 and 8; SHT-C a draft (0); SHT-D exported after the range
		sql(H + "('SHT-A', '2', '2031-05-10', 1000, 'SHTUSD', 'SHTC', 'SHT', '宁波', '备注A')",
				H + "('SHT-B', '8', '2031-05-20', 500, 'SHTUSD', 'SHTC', 'SHT', '上海', '')",
				H + "('SHT-C', '0', '2031-05-15', 100, 'SHTUSD', 'SHTC', 'SHT', '', '')",
				H + "('SHT-D', '3', '2031-07-01', 100, 'SHTUSD', 'SHTC', 'SHTD', '', '')",
				D + "('SHT-A', 1, 1, 'SHT-SC1', 'SHT-PO1', '杯子', 600, '2031-05-09 08:00:00')",
				D + "('SHT-A', 2, 2, 'SHT-NOSC', null, '盘子', 400, null)",
				D + "('SHT-B', 1, 1, 'SHT-SC1', null, '碗', 500, null)",
				"insert into tbt_shipmentd_aptoc (c_shipmentnum, c_orderid, c_gooname, c_amt) values ('SHT-A', 1, '杯子', 600)",
				"insert into tbt_salecontracth (c_contractnum, c_subdate) values ('SHT-SC1', '2031-01-05')",
				"insert into tbt_exportincinfo (c_compnum, c_compnam) values ('SHTC', '出口一公司')",
				"insert into tba_cursys (c_cursys, c_cname) values ('SHTUSD', '美元')",
				"insert into tbt_instockh (c_instocknum, c_manunum, c_realbilldates) values ('SHT-IS1', 'SHT-PO1', '2031-04-01 10:00:00')",
				"insert into tbt_gathering (c_billno, c_type, c_gadate, c_amt, c_otheramt, c_intnalbankfee) values ('SHT-A', 'G', '2031-06-01', 310, 5, 5)",
				"insert into tbt_gathering (c_billno, c_type, c_gadate, c_amt, c_otheramt, c_intnalbankfee) values ('SHT-A', 'G', '2031-06-02', 200, 0, 0)",
				// SHN-A: a remark with quotes and a receipt whose net amount is null
				H + "('SHN-A', '2', '2031-05-11', 300, 'SHTUSD', 'SHTC', 'SHN', '宁波', '说\"明\\')",
				D + "('SHN-A', 1, 1, 'SHT-SC1', null, '杯子', 300, null)",
				"insert into tbt_gathering (c_billno, c_type, c_gadate, c_amt, c_otheramt, c_intnalbankfee) values ('SHN-A', 'G', '2031-06-01', 300, null, 0)");
		// Seven fees for SHT-A: row i costs i × 10 at rate 7, or i × 70 in RMB, so rows 1, 2, 3
		// and 7 give 10, 20, 30 and 70.
		for (int i = 1; i <= 7; i++)
			sql("insert into tbt_transfees (c_shipmentnum, c_seqno, c_feename, c_feeamt, c_exchangerate, c_rmbamt) values ('SHT-A', "
					+ i + ", 'fee" + i + "', " + i * 10 + ", 7, " + i * 70 + ")");
	}

	static JSONArray ledger(int pageIndex, int pageCount) throws Exception {
		// The ledger rows sit under Record, and each call asks for one page of the SHT invoices.
		return new JSONObject(get("/weldavel/shipment/getShipmentAccount?ex32=SHT&pageIndex=" + pageIndex + "&pageCount=" + pageCount))
				.getJSONArray("Record");
	}

	static String col(JSONArray a, String key) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i).getString(key));
		// List.toString renders the values as "[a, b]", which the assertions compare against.
		return l.toString();
	}

	@Test
	public void getlist() throws Exception {
		// Receipts and other shipments may fall in the same range, so only numbers starting with
		// SHT- are kept. They are sorted because the reply order is not asserted.
		JSONObject r = new JSONObject(get("/weldavel/shipment/getlist?appid=crmapi&apppwd=crmapi123&json="
				+ enc("{\"begintime\":\"2031-05-01\",\"endtime\":\"2031-06-30\"}")));
		JSONArray data = r.getJSONArray("data");
		List<String> nums = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject th = data.getJSONObject(i);
			if (th.getString("shipmentnum").startsWith("SHT-"))
				nums.add(th.getString("shipmentnum") + ":" + col(th.getJSONArray("shipment_td"), "gooname"));
		}
		java.util.Collections.sort(nums);
		// the draft (status 0) and the shipment exported after the range are left out
		assertEquals("[SHT-A:[杯子, 盘子], SHT-B:[碗]]", nums.toString());
	}

	@Test
	public void getlistWrongPassword() throws Exception {
		// A wrong apppwd is rejected with exactly this error before the json parameter is used.
		assertEquals("{\"errcode\":101,\"errmsg\":\"账号不存在或密码错误\"}",
				get("/weldavel/shipment/getlist?appid=crmapi&apppwd=bad&json=" + enc("{\"begintime\":\"\",\"endtime\":\"\"}")));
	}

	@Test
	public void getShipment() throws Exception {
		// getShipment groups the header into increasecost, transportinfo and other, and returns
		// lines in oGrid and customs lines in oGridbg.
		JSONObject r = new JSONObject(get("/weldavel/shipment/getShipment?json=" + enc("{\"c_shipmentnum\":\"SHT-A\"}")));
		assertEquals("SHTUSD", r.getString("c_cursys"));
		assertTrue(r.getJSONObject("increasecost").length() > 0);
		assertEquals("宁波", r.getJSONObject("transportinfo").getString("c_shipport"));
		assertEquals("备注A", r.getJSONObject("other").getString("c_remark"));
		JSONArray grid = r.getJSONArray("oGrid");
		assertEquals("[杯子, 盘子]", col(grid, "c_gooname"));
		// A line's shipdate datetime comes back as its date alone.
		assertEquals("2031-05-09", grid.getJSONObject(0).getString("c_shipdate"));
		JSONArray bg = r.getJSONArray("oGridbg");
		assertEquals("[杯子]", col(bg, "c_gooname"));
		// The customs lines come from tbt_shipmentd_aptoc, which has no shipdate.
		assertFalse(bg.getJSONObject(0).has("c_shipdate"));
		r = new JSONObject(get("/weldavel/shipment/getShipment?json=" + enc("{\"c_shipmentnum\":\"SHN-A\"}")));
		// A remark holding a double quote and a backslash must come back unchanged.
		assertEquals("说\"明\\", r.getJSONObject("other").getString("c_remark"));
	}

	@Test
	public void getShipmentNotFound() throws Exception {
		// An unknown number returns code 200 with this message, not an error code.
		assertEquals("{\"code\":200,\"errmsg\":\"不存在对应的出口合同数据！\"}",
				get("/weldavel/shipment/getShipment?json=" + enc("{\"c_shipmentnum\":\"SHT-NONE\"}")));
	}

	@Test
	public void updShipmentState() throws Exception {
		// The four fields are written to the header of SHT-D and read back in one row.
		assertEquals("success", post("/weldavel/shipment/updShipmentState",
				"{\"data\":[{\"c_shipmentnum\":\"SHT-D\",\"c_ex34\":\"1\",\"c_ex35\":\"2\",\"c_ex36\":\"3\",\"c_ex44\":\"已交单\"}]}"));
		assertEquals("[[1, 2, 3, 已交单]]", rows("select c_ex34, c_ex35, c_ex36, c_ex44 from tbt_shipmenth where c_shipmentnum='SHT-D'", 4).toString());
	}

	@Test
	public void getShipmentAccount() throws Exception {
		JSONArray rec = ledger(1, 30);
		// One ledger row per line: SHT-B's single line first, then both lines of SHT-A. The draft
		// SHT-C does not appear.
		assertEquals("[SHT-B, SHT-A, SHT-A]", col(rec, "shipmentnum"));
		JSONObject a = rec.getJSONObject(1);
		// Row 1 is SHT-A's first line. Its contract SHT-SC1 supplies subdate, and purchase order
		// SHT-PO1 leads to the stock-in whose bill datetime is cut to 2031-04-01.
		assertTrue(a.getString("subdate").startsWith("2031-01-05"));
		assertEquals("出口一公司", a.getString("compnam"));
		assertEquals("美元", a.getString("cname"));
		assertEquals("2031-04-01", a.getString("billdate"));
		// sea freight, customs fee, inland freight and other fees are rows 1, 2, 3 and 7 of the fees
		assertEquals("[10.00000000, 20.00000000, 30.00000000, 70.00000000]", "[" + a.getString("shipfee") + ", " + a.getString("clearancefee")
				+ ", " + a.getString("freightCollect") + ", " + a.getString("otherCharges") + "]");
	}

	@Test
	public void ledgerListsLineWithoutContract() throws Exception {
		// SHT-A's second line names contract SHT-NOSC, which has no header row, so the line stays
		// in the ledger with an empty subdate.
		JSONObject line = ledger(1, 30).getJSONObject(2);
		assertEquals("SHT-NOSC", line.getString("contractnum"));
		assertEquals("", line.getString("subdate"));
	}

	@Test
	public void ledgerKeepsInvoiceWholeAcrossPages() throws Exception {
		// a page of 2 would cut SHT-A: page 1 takes all its lines and page 2 leaves them out
		assertEquals("[SHT-B, SHT-A, SHT-A]", col(ledger(1, 2), "shipmentnum"));
		// Because page 1 already took all of SHT-A, page 2 is empty.
		assertEquals(0, ledger(2, 2).length());
	}

	@Test
	public void ledgerBalanceAfterTwoReceipts() throws Exception {
		// SHT-B has no receipts, so its balance is blank. SHT-A's 2031-06-01 receipt nets 310 − 5
		// − 5 = 300.
		JSONArray rec = ledger(1, 30);
		// receipts net of fees, latest first: 1000 - 200 = 800, then 800 - 300 = 500
		assertEquals("[, 800.00, 500.00]", col(rec, "balance"));
		// a receipt without its net amount counts as nothing received
		JSONObject n = new JSONObject(get("/weldavel/shipment/getShipmentAccount?ex32=SHN")).getJSONArray("Record").getJSONObject(0);
		// SHN-A's receipt has a null otheramt, so condut is 0.00 and the balance stays at its
		// lcamt of 300.
		assertEquals("0.00 300.00", n.getString("condut") + " " + n.getString("balance"));
	}
}
