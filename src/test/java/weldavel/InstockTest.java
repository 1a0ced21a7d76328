/*
 * Tests the stock-in endpoints and InstockBean. Headers are listed with their lines by creation
 * date and bill date. A bill is synced from the middle-layer database into tbt_instockh and
 * tbt_instockd and marked back at the source. The received quantity of a manufacture order is
 * recalculated. mid reaches the middle layer through plain JDBC at the URL that AppTestBase sets,
 * and the tenant side goes through rows and sql; bill ids 8001 to 8004 and numbers starting with
 * IT8 keep each test's rows apart.
 */
package weldavel;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import weldavel.CRM.InstockBean;

public class InstockTest extends AppTestBase {
	/** runs statements on the Kingdee middle layer; a query's first column of its first row */
	static String mid(String... sqls) throws Exception {
		Connection c = DriverManager.getConnection(System.getProperty("kingdee.url"), "sa", "sa");
		try {
			Statement s = c.createStatement();
			String r = null;
			for (String q : sqls)
				if (q.startsWith("select")) {
					ResultSet rs = s.executeQuery(q);
					r = rs.next() ? rs.getString(1) : null;
				} else
					s.executeUpdate(q);
			return r;
		} finally {
			c.close();
		}
	}

	private static String sync(int id) throws Exception {
		// Syncs the one middle-layer bill with the given FInterID and returns the reply text.
		return get("/weldavel/instock/greceiptDocByInstocknum?finterID=" + id);
	}

	/** the first row of a query on the default tenant, its n columns joined by | */
	private static String one(String sql, int n) throws Exception {
		// Joins the first row's values with |, printing a null value as null; with no rows, get(0)
		// throws IndexOutOfBoundsException.
		String r = "";
		for (Object v : (ArrayList) rows(sql, n).get(0))
			r += (r.isEmpty() ? "" : "|") + v;
		return r;
	}

	private static JSONObject list(String cb, String ce, String bb, String be) throws Exception {
		// Empty strings are sent as keys with empty values, unlike a key that is left out
		// entirely.
		String json = new JSONObject().put("cbegintime", cb).put("cendtime", ce).put("bbegintime", bb).put("bendtime", be).toString();
		return new JSONObject(get("/weldavel/instock/getlist?appid=crmapi&apppwd=crmapi123&json=" + enc(json)));
	}

	@Test
	public void getlist() throws Exception {
		// IT8-L1 has status 2 and falls inside the creation window; its bill date is far from any
		// window and the bill range given is empty.
		sql("insert into tbt_instockh (c_instocknum,c_status,c_creatdate,c_billdate,c_amt) values ('IT8-L1','2','2031-01-05','1900-01-01',12)",
			"insert into tbt_instockd (c_instocknum,c_seqno,c_goonum,c_otherqty) values ('IT8-L1',801,'G801',3)");
		JSONArray data = list("2031-01-01", "2031-01-31", "", "").getJSONArray("data");
		JSONObject h = null;
		// Headers from other tests may match too, so the row is found by its number rather than
		// its position.
		for (int i = 0; i < data.length(); i++)
			if ("IT8-L1".equals(data.getJSONObject(i).getString("instocknum")))
				h = data.getJSONObject(i);
		// c_amt 12 comes back as 12.00000000.
		assertEquals("12.00000000", h.getString("amt"));
		assertEquals("G801", h.getJSONArray("instock_td").getJSONObject(0).getString("goonum"));
		assertEquals("{\"errcode\":101,\"errmsg\":\"账号不存在或密码错误\"}", get("/weldavel/instock/getlist?appid=crmapi&apppwd=x&json={}"));
	}

	@Test
	public void getlistRangesAndStatuses() throws Exception {
		// R1 with status 2, R2 with status 5 and R3 with status 1 share one creation date and one
		// bill date, while R4 differs in both.
		sql("insert into tbt_instockh (c_instocknum,c_status,c_creatdate,c_billdate) values ('IT8-R1','2','2032-01-05','2032-06-05')",
			"insert into tbt_instockh (c_instocknum,c_status,c_creatdate,c_billdate) values ('IT8-R2','5','2032-01-05','2032-06-05')",
			"insert into tbt_instockh (c_instocknum,c_status,c_creatdate,c_billdate) values ('IT8-R3','1','2032-01-05','2032-06-05')",
			"insert into tbt_instockh (c_instocknum,c_status,c_creatdate,c_billdate) values ('IT8-R4','2','2032-03-05','2032-03-05')");
		// created in January with status 2: R1 only; billed in June with status 5: R2 only
		assertEquals("1|IT8-R1", first(list("2032-01-01", "2032-01-31", "2000-01-01", "2000-01-02")));
		// In each call the other range is a short span that matches nothing, so only one header
		// qualifies, and R3 appears in neither result.
		assertEquals("1|IT8-R2", first(list("2000-01-01", "2000-01-02", "2032-06-01", "2032-06-30")));
		// a time key left out is no limit
		String json = new JSONObject().put("cbegintime", "2032-01-01").put("cendtime", "2032-01-31").toString();
		JSONObject r = new JSONObject(get("/weldavel/instock/getlist?appid=crmapi&apppwd=crmapi123&json=" + enc(json)));
		// Without the bill keys, R2 is listed alongside R1 even though only a creation range is
		// given.
		assertTrue(r.toString(), r.getJSONArray("data").toString().contains("IT8-R1") && r.getJSONArray("data").toString().contains("IT8-R2"));
	}

	private static String first(JSONObject r) {
		// Returns the reply's total and the number of its first header, joined by |.
		return r.getString("total") + "|" + r.getJSONArray("data").getJSONObject(0).getString("instocknum");
	}

	@Test
	public void greceiptDocByInstocknum() throws Exception {
		// The company name in the bill's FExplanation is looked up in tbt_exportincinfo to fill
		// c_compnum with IT8C.
		sql("insert into tbt_exportincinfo (c_compnum,c_compnam) values ('IT8C','IT8进出口公司')");
		// The two lines give 2 × 1.5 = 3 and 3 × 2 = 6, so the header totals 9 and the smallest
		// line amount is 3.
		mid("insert into ICStockBill_2 (FInterID,FDate,FBillNo,BeiZhu,FExplanation) values (8001,'2031-03-04','IT8-S1','备注8','IT8进出口公司')",
			"insert into ICStockBillEntry_2 values (8001,1,'G81',2,'行1',1.5),(8001,2,'G82',3,'行2',2)");
		assertEquals("同步成功", sync(8001));
		// The header gets c_billtype S, c_status 1, the remark from BeiZhu, the bill date from
		// FDate, and a c_rmbamt equal to c_amt.
		assertEquals("IT8C|9.00000000|9.00000000|S|1|备注8|2031-03-04 00:00:00.0", one(
			"select c_compnum,c_amt,c_rmbamt,c_billtype,c_status,c_remark,c_billdate from tbt_instockh where c_instocknum='IT8-S1'", 7));
		assertEquals("2|9.00000000|3.00000000", one("select count(*),sum(c_amt),min(c_amt) from tbt_instockd where c_instocknum='IT8-S1'", 3));
		// Success is written back to the bill as ShiFoTongBu 1, with the reply text in
		// TongBuBeiZhu.
		assertEquals("1同步成功", mid("select ShiFoTongBu+TongBuBeiZhu from ICStockBill_2 where FInterID=8001"));
	}

	@Test
	public void billWithoutNumberFails() throws Exception {
		// An empty FBillNo fails the sync: the bill is marked 0 with the reason, and none of its
		// lines is stored.
		mid("insert into ICStockBill_2 (FInterID,FDate,FBillNo) values (8002,'2031-03-04','')",
			"insert into ICStockBillEntry_2 values (8002,1,'G83',1,'',1)");
		sync(8002);
		assertEquals("0同步失败：入库单号为空", mid("select ShiFoTongBu+TongBuBeiZhu from ICStockBill_2 where FInterID=8002"));
		assertEquals("0", one("select count(*) from tbt_instockd where c_goonum='G83'", 1));
	}

	@Test
	public void failedSyncAnswersAnError() throws Exception {
		mid("insert into ICStockBill_2 (FInterID,FDate,FBillNo) values (8004,'2031-03-04','IT8-S4')",
			"insert into ICStockBillEntry_2 (FInterID,FEntryID,FItemID,FAuxQty) values (8004,1,'G85',1)");
		// The line leaves its last two columns null, so the sync answers errcode -1 and the bill
		// is marked 0.
		assertEquals("{\"errcode\":-1,\"errmsg\":\"出现异常\"}", sync(8004));
		assertEquals("0", mid("select ShiFoTongBu from ICStockBill_2 where FInterID=8004"));
	}

	@Test
	public void syncedTwiceKeepsOneHeader() throws Exception {
		mid("insert into ICStockBill_2 (FInterID,FDate,FBillNo) values (8003,'2031-03-04','IT8-S3')",
			"insert into ICStockBillEntry_2 values (8003,1,'G84',1,'',1)");
		// Syncing the same bill again replaces rather than adds: one header and one line remain,
		// with amount 1, and the bill stays marked 1.
		sync(8003);
		sync(8003);
		assertEquals("1|1.00000000", one("select count(*),max(c_amt) from tbt_instockh where c_instocknum='IT8-S3'", 2));
		assertEquals("1", one("select count(*) from tbt_instockd where c_instocknum='IT8-S3'", 1));
		assertEquals("1", mid("select ShiFoTongBu from ICStockBill_2 where FInterID=8003"));
	}

	@Test
	public void purchaseOrderQty() throws Exception {
		sql("insert into tbt_manufactured (c_mununum,c_seqno,c_instockqty) values ('IT8-M','881',0)",
			"insert into tbt_instockh (c_instocknum,c_billtype,c_status) values ('IT8-P1','S','1'),('IT8-P0','S','0')",
			"insert into tbt_instockd (c_instocknum,c_manunum,c_orseqno,c_otherqty) values ('IT8-P1','IT8-M','881',4),('IT8-P1','IT8-M','881',1),('IT8-P0','IT8-M','881',7)");
		// Recomputes c_instockqty on tenant DBA for the order lines that IT8-P1 refers to, giving
		// 4 + 1 = 5.
		new InstockBean().updOneManufactureSendqty("DBA", "IT8-P1");
		// the lines of a cancelled (status 0) stock-in do not count
		assertEquals("5.00000000", one("select c_instockqty from tbt_manufactured where c_mununum='IT8-M'", 1));
	}
}
