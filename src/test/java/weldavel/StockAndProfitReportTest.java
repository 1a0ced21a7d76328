/*
 * Tests the report jobs for stock-in, notices, inquiries, customers, products, profit, monthly
 * sales and QR codes. The data is inserted once and each job is called under /weldavel/report/.
 * job() returns the first element of a job's JSON array, and each test digs out a labelled header
 * or list. The rows are chosen so each filter visibly keeps or drops something: a status-0
 * contract named hidden, a notice number with a leading space, lines inserted out of order, and a
 * second source of purchase lines. The rights test adds ts_prmgrpdtl rows and removes the one it
 * grants to admin.
 */
package weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Report jobs for stock-in, notices, customers, products, profit and monthly sales (/weldavel/report/...), on rows inserted here (prefix RP2).
 */
public class StockAndProfitReportTest extends AppTestBase {
	/**
	 * The admin login runs first and its reply is not checked, so a failed login only shows up
	 * later as failing jobs.
	 */
	@BeforeClass
	public static void data() throws Exception {
		get("/weldavel/user/login?crmusr=admin&crmpwd=admin");
		// Monthly sales work out as January 100 + 50 = 150 (RP2C1, RP2C2) and February 7 (RP2C3);
		// RP2C4 has status 0 and its 1000 must not count.
		sql("insert into tbt_instockh (c_instocknum, c_manunum, c_splnum, c_operator, c_billdate, c_billtype, c_status, c_wahnum) values ('RP2IN1', 'RP2M1', 'RP2SP', 'RP2OP', '2030-05-02', 'S', '2', 'W1')",
				"insert into tbt_instockd (c_instocknum, c_seqno, c_goonum, c_goonam, c_otherqty, c_onqty) values ('RP2IN1', 2, 'RP2P2', 'b', 4, 0), ('RP2IN1', 1, 'RP2P1', 'a', 5, 0)",
				"insert into tba_splcod values ('RP2SP', 'RP2 Supplier')",
				"insert into tbs_machindepoth (c_machindnum, c_contractnum, c_splnum, c_operator, c_status, c_recdat, c_wahnum) values ('RP2MD1', 'RP2C1', 'RP2SP', 'RP2OP', '5', '2030-05-03', 'W2')",
				"insert into tbs_machindepotd (c_machindnum, c_goonum, c_goonam, c_qty, c_onqty) values ('RP2MD1', 'RP2P3', 'c', 3, 0)",
				"insert into tbt_shipmentinfh (c_shipmentinfnum, c_gesnam) values (' RP2N1', 'notice customer')",
				"insert into tbt_shipmentinfd (c_shipmentinfnum, c_orderid, c_goonum) values (' RP2N1', 1, 'RP2P1')",
				"insert into tbt_quotgesaskh (c_quotgesasknum, c_gesnam) values ('RP2Q1', 'ask customer')",
				"insert into tbt_quotgesaskd (c_quotgesasknum, c_orderid, c_goonum) values ('RP2Q1', 2, 'RP2P2'), ('RP2Q1', 1, 'RP2P1')",
				"insert into tba_gescod (c_gesnum, c_gesnam, c_gessrc, c_setgesdat) values ('RP2G1', 'RP2 Alpha', 'fair', '2030-01-01'), ('RP2G2', 'RP2 Beta', 'fair', '2030-01-02'), ('RP2G3', 'RP2 Gamma', 'web', '2030-01-03')",
				"insert into tba_goocod (c_goonum, c_goonam, c_gooimg, c_credat, c_periods) values ('RP2P1', 'a', 'a.jpg;b.jpg', '2099-12-31', 7)",
				"insert into tbt_salecontracth (c_contractnum, c_subdate, c_shipdate, c_status, c_stfnum, c_gesnam, c_cursys, c_ex101) values"
						+ " ('RP2C1', '2030-01-10', '2030-02-01', '2', 'RP2S', 'RP2 Alpha', 'USD', '2030-01'), ('RP2C2', '2030-01-20', '2030-03-01', '2', 'RP2S', 'RP2 Beta', 'USD', ''),"
						+ " ('RP2C3', '2030-02-05', '2030-03-01', '2', 'RP2S', 'RP2 Beta', 'USD', ''), ('RP2C4', '2030-02-06', '2030-03-01', '0', 'RP2S', 'hidden', 'USD', '')",
				"insert into tbt_salecontractd (c_contractnum, c_orderid, c_goonum, c_qty, c_amt, c_costamt, c_clsnum) values ('RP2C1', 1, 'RP2P1', 10, 100, 60, 'K1'),"
						+ " ('RP2C2', 1, 'RP2P2', 5, 50, 20, 'K2'), ('RP2C3', 1, 'RP2P1', 1, 7, 1, 'K1'), ('RP2C4', 1, 'RP2P1', 1, 1000, 1, 'K1')",
				"insert into tbt_shipmenth (c_shipmentnum, c_inovicedate, c_exportdate, c_gesnam, c_status) values ('RP2SH1', '2030-04-01', '2030-04-02', 'RP2 Alpha', '2')",
				"insert into tbt_shipmentd (c_shipmentnum, c_orderid, c_goonum, c_amt, c_costamt) values ('RP2SH1', 1, 'RP2P9', 80, 30)",
				"insert into tbt_costcalculator (c_billno, c_allsellamt, c_allcostamt) values ('RP2C1', 100, 60), ('RP2SH1', 80, 30)",
				"insert into tbt_manufactured (c_mununum, c_seqno, c_goonum, c_pic) values ('RP2M1', 11, 'RP2P1', '1'), ('RP2M1', 12, 'RP2P2', 'x.jpg;y.jpg')");
	}

	/**
	 * Every job answers a JSON array, and only its first element is used.
	 */
	private static JSONObject job(String path) throws Exception {
		return JSON.parseArray(get("/weldavel/report/" + path)).getJSONObject(0);
	}

	@Test
	public void instockReGivesHeaderAndLinesInOrder() throws Exception {
		// The lines were inserted as seqno 2 then 1, so RP2P1 coming first shows that they are
		// ordered by seqno.
		JSONObject h = job("instockRe?instocknum=RP2IN1").getJSONObject("入库题头");
		assertEquals("RP2M1", h.getString("c_manunum"));
		assertEquals("RP2P1", h.getJSONArray("入库明细").getJSONObject(0).getString("c_goonum"));
		assertEquals(2, h.getJSONArray("入库明细").size());
	}

	@Test
	public void aHeaderNotFoundGivesOnlyEmptyLines() throws Exception {
		// An unknown number yields a header that holds only the empty line list.
		assertEquals("[{\"入库题头\":{\"入库明细\":[]}}]", get("/weldavel/report/instockRe?instocknum=RP2NONE"));
	}

	@Test
	public void shipmentFormReTakesTheNumberUntrimmed() throws Exception {
		// The stored number has a leading space, and the job must find it when given " RP2N1"
		// exactly.
		JSONObject h = job("shipmentFormRe?shipmentinfnum=" + enc(" RP2N1")).getJSONObject("通知单题头");
		assertEquals("notice customer", h.getString("c_gesnam"));
		assertEquals(1, h.getJSONArray("通知单明细").size());
	}

	@Test
	public void quotgesaskReGivesHeaderAndLines() throws Exception {
		// The header's customer is returned with the lines nested inside it, ordered by c_orderid
		// although they were inserted 2 then 1.
		JSONObject h = job("quotgesaskRe?quotgesasknum=RP2Q1").getJSONObject("客户询价单题头");
		assertEquals("ask customer", h.getString("c_gesnam"));
		assertEquals("RP2P1", h.getJSONArray("客户询价单明细").getJSONObject(0).getString("c_goonum"));
	}

	@Test
	public void queryCustomerFiltersSortsAndPages() throws Exception {
		// The name filter RP2 and the source fair keep RP2G1 and RP2G2, and sorting c_gesnum
		// descending puts RP2G2 first.
		JSONArray all = job("queryCustomer?usr_id=admin&gesnam=RP2&ly=fair&colid=c_gesnum&strorder=desc").getJSONArray("客户查询");
		assertEquals(2, all.size());
		assertEquals("RP2G2", all.getJSONObject(0).getString("c_gesnum"));
		// With two customers per page, page 2 holds only the third match, RP2G3.
		JSONArray page2 = job("queryCustomer?gesnam=RP2&myPageCount=2&myPageIndex=2").getJSONArray("客户查询");
		assertEquals(1, page2.size());
		assertEquals("RP2G3", page2.getJSONObject(0).getString("c_gesnum"));
	}

	@Test
	public void queryCustomerOfAnotherModuleListsSuppliers() throws Exception {
		// Module A0501 answers from the supplier table instead, and the filter RP2 matches
		// supplier RP2SP.
		JSONArray spl = job("queryCustomer?modNum=A0501&gesnum=RP2").getJSONArray("供应商查询");
		assertEquals(1, spl.size());
		assertEquals("RP2 Supplier", spl.getJSONObject(0).getString("c_splnam"));
	}

	@Test
	public void queryProductGivesTheFirstPictureUrl() throws Exception {
		// picurl is built from base, the product number and the first name in c_gooimg:
		// "a.jpg;b.jpg" gives RP2P1/a.jpg.
		JSONObject p = job("queryProduct?usr_id=admin").getJSONArray("产品查询明细").getJSONObject(0);
		assertEquals("RP2P1", p.getString("c_goonum"));
		assertEquals(base + "/enterdoc/goocodimg/RP2P1/a.jpg", p.getString("picurl"));
	}

	@Test
	public void queryProfitOfOneBillTakesLinesByVtopRadio() throws Exception {
		// TprofitqueA with vtopRadio S takes its lines from the contract: RP2C1's line earns 100 −
		// 60 = 40.
		JSONObject h = job("queryProfit?datasource=TprofitqueA&vtopRadio=S&shipmentnum=RP2C1&bdate=2030-01-01&edate=2030-12-31").getJSONObject("利润统计题头");
		assertEquals("100.00000000", h.getString("c_allsellamt"));
		assertEquals("40.00000000", h.getJSONArray("利润统计明细").getJSONObject(0).getString("c_gainamt"));
		// vtopRadio F takes its lines from the shipment instead, so RP2SH1 yields its line RP2P9.
		h = job("queryProfit?datasource=TprofitqueA&vtopRadio=F&shipmentnum=RP2SH1&bdate=2030-01-01&edate=2030-12-31").getJSONObject("利润统计题头");
		assertEquals("RP2P9", h.getJSONArray("利润统计明细").getJSONObject(0).getString("c_goonum"));
	}

	@Test
	public void queryProfitByInvoiceAndByContract() throws Exception {
		// Per invoice, only RP2SH1 has a cost calculation, with a cost of 30.
		JSONArray f = job("queryProfit?datasource=Tprofitque&vtopRadio=F&billnum=RP2&bdate=2030-01-01&edate=2030-12-31").getJSONArray("利润统计按发票");
		assertEquals(1, f.size());
		assertEquals("30.00000000", f.getJSONObject(0).getString("c_allcostamt"));
		// assessmentstat=1 narrows the contracts to RP2C1 alone.
		JSONArray s = job("queryProfit?vtopRadio=S&billnum=RP2&assessmentstat=1&bdate=2030-01-01&edate=2030-12-31").getJSONArray("利润统计按合同");
		assertEquals(1, s.size());
		assertEquals("RP2C1", s.getJSONObject(0).getString("c_contractnum"));
		// pCount sets the page size and pageNow the page; page 2 of size 2 is expected to start
		// with RP2C2.
		s = job("queryProfit?vtopRadio=S&billnum=RP2&bdate=2030-01-01&edate=2030-12-31&pCount=2&pageNow=2").getJSONArray("利润统计按合同");
		assertEquals(2, s.size());
		assertEquals("RP2C2", s.getJSONObject(0).getString("c_contractnum"));
	}

	@Test
	public void queryMonthlySalesSumsVisibleContractsPerMonth() throws Exception {
		JSONArray m = job("queryMonthlySales?stfnum=RP2S&bdate=2030-01-01&edate=2030-12-31").getJSONArray("月销售情况一览表");
		assertEquals(2, m.size());
		assertEquals("150.00000000", m.getJSONObject(0).getString("c_amt"));
		assertEquals("7.00000000", m.getJSONObject(1).getString("c_amt"));
		// Class K2 appears only on RP2C2, so a single month remains.
		assertEquals(1, job("queryMonthlySales?stfnum=RP2S&clsnum=K2").getJSONArray("月销售情况一览表").size());
	}

	@Test
	public void queryOrderDetailsListJoinsBothSourcesAndSearchCustDropsTheSecond() throws Exception {
		// Three rows come from two sources: RP2IN1's two stock-in lines and RP2MD1's depot line.
		// Sorted by c_goonum, the depot's RP2P3 is last.
		String q = "queryOrderDetailsList?usr_id=admin&opernum=RP2OP&bdate=2030-01-01&edate=2030-12-31&colid=c_goonum";
		JSONArray all = job(q).getJSONArray("采购入库明细查询");
		assertEquals(3, all.size());
		assertEquals("RP2 Supplier", all.getJSONObject(2).getString("c_splnam"));
		assertEquals("RP2MD1", all.getJSONObject(2).getString("c_billnum"));
		// The warehouse filter W2 keeps only the depot row.
		assertEquals(1, job(q + "&wahnam=W2").getJSONArray("采购入库明细查询").size());
		// The test expects searchCust to leave out the depot source, so only the two stock-in
		// lines remain.
		assertEquals(2, job(q + "&searchCust=c_goonum:RP2").getJSONArray("采购入库明细查询").size());
	}

	@Test
	public void queryOrderDetailsListTakesTheRightsOfTheSessionUser() throws Exception {
		String q = "queryOrderDetailsList?opernum=RP2NONE&bdate=2030-01-01&edate=2030-12-31&usr_id=";
		// Granting splcontroller to RP2BOSS shows that a user id passed as a request parameter
		// does not pick up that right.
		sql("insert into ts_prmgrpdtl (c_grp_id, c_typ, c_usr_id) values ('splcontroller', 'U', 'RP2BOSS')");
		// a user id in the request grants nothing: the session's admin sees only the records of the operator asked for
		assertEquals(0, job(q + "RP2BOSS").getJSONArray("采购入库明细查询").size());
		// Once admin itself is in splcontroller, operator RP2NONE still returns all three rows.
		sql("insert into ts_prmgrpdtl (c_grp_id, c_typ, c_usr_id) values ('splcontroller', 'U', 'admin')");
		try {
			assertEquals(3, job(q).getJSONArray("采购入库明细查询").size());
		} finally {
			// The admin grant is removed again so other tests keep the operator filter; the
			// RP2BOSS row stays.
			sql("delete from ts_prmgrpdtl where c_grp_id = 'splcontroller' and c_usr_id = 'admin'");
		}
	}

	@Test
	public void goodQrcodeReGivesGoodsInGroupsOfFour() throws Exception {
		// The test expects RP2P1 in slot 1 with its QR code path and a supply period of 7, and the
		// unused slot 0 to be an empty string.
		JSONObject g = job("goodQrcodeRe?goodNums=RP2P1").getJSONArray("产品二维码").getJSONObject(0);
		assertEquals(base + "/enterdoc/goocodimg/RP2P1/qrcode/qrcode1.png", g.getString("二维码_1"));
		assertEquals("7.00000000", g.getString("供货周期_1"));
		assertEquals("", g.getString("产品代码_0"));
	}

	@Test
	public void scanCodeStorageGivesQrCodesAndPictures() throws Exception {
		JSONObject g = job("scanCodeStorage?manunum=RP2M1").getJSONArray("采购订单中产品二维码").getJSONObject(0);
		assertEquals(base + "/enterdoc/Stock/qrcode/RP2M1/11.png", g.getString("二维码1"));
		assertEquals(base + "/enterdoc/goocodimg/RP2P1/a.jpg", g.getString("产品图片1"));
		assertEquals(base + "/enterdoc/Stock/RP2M1/RP2P2/x.jpg", g.getString("产品图片2"));
	}
}
