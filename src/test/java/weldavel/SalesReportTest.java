/*
 * Tests the /weldavel/report/ jobs, which answer a JSON array whose first element holds a labelled
 * result. The shared rows are seeded once, and seeding ends by logging in as admin and checking
 * the reply. job() fetches a job and takes the value under one label. col() and sums() flatten a
 * list into "value;" strings, so each assertion checks both the contents and the order of rows in
 * one comparison. Most expected values trace back to particular rows in the seed, such as voided
 * or out-of-range receipts and line numbers inserted out of order.
 */
package weldavel;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** /weldavel/report/ jobs for settlement, samples, declarations, purchasing, contracts and shipments, on rows numbered RP1… */
public class SalesReportTest extends AppTestBase {

	@BeforeClass
	public static void seed() throws Exception {
		// Receipts in January 2031: RP1S1 gives 100 − 10 − 5 = 85, RP1S2 gives 50 and RP1S3 (type
		// D) gives 30. RP1S3's 999 has status '1' and the 7 for RP1S1 falls in February, so
		// neither is counted. Detail rows are inserted out of line order on purpose.
		sql("insert into ts_usr (c_id, c_pwd, c_nam, c_stf_id) values ('rp1usr', 'x', '报表一', 'RP1STF')",
				"insert into tbt_shipmenth (c_shipmentnum, c_dptnum, c_gescod, c_gesnam, c_stfnum, c_stfnam, c_dzynum, c_appcustoms) values"
						+ " ('RP1S1', 'RP1P', 'RP1G1', '客户一', 'RP1F1', '张', 'RP1D', '2031-03-01'),"
						+ " ('RP1S2', 'RP1P', 'RP1G1', '客户一', 'RP1F2', '李', 'RP1D', '2031-03-02'),"
						+ " ('RP1S3', 'RP1P', 'RP1G2', '客户二', 'RP1F2', '李', 'RP1E', '2031-03-03')",
				"insert into tbt_shipmentd (c_shipmentnum, c_orderid, c_goonum) values ('RP1S1', 2, 'B'), ('RP1S1', 1, 'A')",
				"insert into tbt_shipmentd_aptoc (c_shipmentnum, c_orderid, c_contractnum) values ('RP1S1', 1, 'RP1C1'), ('RP1S2', 1, ''), ('RP1S3', 1, '')",
				"insert into tbt_gathering (c_billno, c_type, c_status, c_gadate, c_amt, c_otheramt, c_intnalbankfee) values"
						+ " ('RP1S1', 'G', '', '2031-01-10', 100, 10, 5), ('RP1S2', 'G', null, '2031-01-20', 50, 0, 0),"
						+ " ('RP1S3', 'D', '', '2031-01-25', 30, 0, 0), ('RP1S3', 'G', '1', '2031-01-25', 999, 0, 0),"
						+ " ('RP1S1', 'G', '', '2031-02-15', 7, 0, 0)",
				"insert into tbt_salecontracth (c_contractnum, c_dptnum, c_subdate, c_gesnam, c_stfnum, c_cursys, c_status) values"
						+ " ('RP1C1', 'RP1P', '2029-01-05', '客户一', 'rp1usr', 'USD', '2'), ('RP1C2', 'RP1P', '2029-02-05', '客户一', 'other', 'USD', '2')",
				"insert into tbt_salecontractd (c_contractnum, c_orderid, c_goonum, c_otherprice) values"
						+ " ('RP1C1', 2, 'RP1GB', 15), ('RP1C1', 1, 'RP1GA', 5), ('RP1C2', 1, 'RP1GA', 5)",
				"insert into tbt_manufactureh (c_manunum, c_contractnum, c_splnum, c_leavedate) values ('RP1M1', 'RP1C1', 'RP1SP', '2031-01-08')",
				"insert into tbt_manufactured (c_mununum, c_seqno, c_goonum, c_otherqty, c_instockqty) values ('RP1M1', 1, 'RP1GA', 10, 10), ('RP1M1', 2, 'RP1GB', 10, 3)",
				"insert into tbt_sampleorderh (c_sampleordernum, c_gesnam) values ('RP1SO1', '客户一')",
				"insert into tbt_postsampleh (c_postsamplenum, c_expressnum) values ('RP1PS1', 'EX1')",
				"insert into tbt_postsampled (c_postsamplenum, c_orderid, c_goonum) values ('RP1PS1', 2, 'B'), ('RP1PS1', 1, 'A')",
				"insert into tbt_sampleregh (c_listno, c_gesnam) values (91001, '客户一')",
				"insert into tbt_quotationh (c_quotationnum, c_gesnam) values ('RP1Q1', '客户一')",
				"insert into tbt_quotationd (c_quotationnum, c_orderid, c_goonum) values ('RP1Q1', 1, 'A'), ('RP1Q1', 2, 'B')");
		// The admin login must succeed before any job is called.
		assertEquals("{'errcode':0,'errmsg':'ok'}", get("/weldavel/user/login?crmusr=admin&crmpwd=admin"));
	}

	/** the value under label of the first element of the JSON array a job answers */
	static Object job(String path, String label) throws Exception {
		// Each job answers a JSON array; only its first element is read, and the value under label
		// may itself be an object or an array.
		return JSON.parseArray(get("/weldavel/report/" + path)).getJSONObject(0).get(label);
	}

	static String col(Object list, String key) {
		// The string for ["x","y"] is "x;y;"; a missing key appends "null".
		StringBuilder b = new StringBuilder();
		for (Object o : (JSONArray) list)
			b.append(((JSONObject) o).getString(key)).append(";");
		return b.toString();
	}

	static String sums(Object list, String key) {
		// amt is truncated to an int, so the fund totals compare as whole numbers.
		StringBuilder b = new StringBuilder();
		for (Object o : (JSONArray) list)
			b.append(((JSONObject) o).getString(key)).append("=").append(((JSONObject) o).getBigDecimal("amt").intValue()).append(";");
		return b.toString();
	}

	@Test
	public void fundStatByCustomerAndBySalesman() throws Exception {
		String q = "queryclientFundStatByGS?deptnum=RP1P&bdate=2031-01-01&edate=2031-01-31";
		// 货款减其他费用和银行费用；作废的与日期外的不算
		assertEquals("RP1G2=30;RP1G1=135;", sums(job(q, "结汇统计明细按客户汇总"), "gesnum"));
		// By salesman: RP1F1 has only RP1S1's 85, and RP1F2 has 50 + 30 = 80.
		assertEquals("RP1F1=85;RP1F2=80;", sums(job(q + "&strtype=S&strkey=stfnum", "结汇统计明细按业务员汇总"), "stfnum"));
		// Restricting to salesman RP1F2 leaves RP1G1 with 50 and RP1G2 with 30.
		assertEquals("RP1G1=50;RP1G2=30;", sums(job(q + "&stfnum=RP1F2&strkey=gesnum", "结汇统计明细按客户汇总"), "gesnum"));
	}

	@Test
	public void samples() throws Exception {
		// The order's customer is returned directly under the order's label.
		assertEquals("客户一", ((JSONObject) job("queryOnePostSampleOrders?sampleordernum=RP1SO1", "样品订单明细")).getString("c_gesnam"));
		JSONObject post = (JSONObject) job("queryOnePostSample?postsamplenum=RP1PS1", "快件寄样明细");
		assertEquals("EX1", post.getString("c_expressnum"));
		// The sample lines were inserted as B then A, so the A;B order shows that they are sorted
		// by c_orderid.
		assertEquals("A;B;", col(post.get("寄样清单"), "c_goonum"));
		post = (JSONObject) job("queryOnePostSampleForTitle?postsamplenum=RP1PS1", "快件寄样明细");
		assertEquals("EX1", post.getString("c_expressnum"));
		// The ForTitle variant returns the header without its list of lines.
		assertFalse(post.containsKey("寄样清单"));
		assertEquals("客户一", ((JSONObject) job("querySampleRegistration?listno=91001", "样品登记明细")).getString("c_gesnam"));
	}

	@Test
	public void shipmentAptocFiltersAndPages() throws Exception {
		// Filtered on c_appcustoms in March, all three shipments are expected, latest first.
		assertEquals("RP1S3;RP1S2;RP1S1;", col(job("queryShipmentAptoc?bdate=2031-03-01&edate=2031-03-31", "报关查询明细"), "c_shipmentnum"));
		// The contract number is matched through the tbt_shipmentd_aptoc rows, where only RP1S1
		// names RP1C1.
		assertEquals("RP1S1;", col(job("queryShipmentAptoc?contractnum=RP1C1", "报关查询明细"), "c_shipmentnum"));
		// RP1D has RP1S1 (salesman RP1F1) and RP1S2 (salesman RP1F2), so both filters together
		// leave RP1S2.
		assertEquals("RP1S2;", col(job("queryShipmentAptoc?dzynum=RP1D&stfnum=RP1F2", "报关查询明细"), "c_shipmentnum"));
		// pageIndex 0 与 1 都是第一页
		String p = "queryShipmentAptoc?shipmentnum=RP1S&pagec=2&pageIndex=";
		// shipmentnum=RP1S matches all three, and pagec=2 sets two rows per page.
		assertEquals("RP1S3;RP1S2;", col(job(p + "0", "报关查询明细"), "c_shipmentnum"));
		assertEquals("RP1S3;RP1S2;", col(job(p + "1", "报关查询明细"), "c_shipmentnum"));
		// Page 2 holds the one remaining shipment.
		assertEquals("RP1S1;", col(job(p + "2", "报关查询明细"), "c_shipmentnum"));
	}

	@Test
	public void manufactured() throws Exception {
		// The purchase order's lines come back in seqno order.
		assertEquals("1;2;", col(job("queryManufactured?manunum=RP1M1", "采购查询明细"), "c_seqno"));
		assertEquals("1;", col(job("queryManufactured?manunum=RP1M1&StorageState=1", "采购查询明细"), "c_seqno"));
		// The supplier filter and the leave-date range apply to the header, which left on
		// 2031-01-08.
		assertEquals("2;", col(job("queryManufactured?splnum=RP1SP&StorageState=0&leavedate=2031-01-01&endleavedate=2031-01-31", "采购查询明细"), "c_seqno"));
		// colnameKey and ordSql set the sort column and its direction.
		assertEquals("2;1;", col(job("queryManufactured?manunum=RP1M1&colnameKey=c_seqno&ordSql=desc", "采购查询明细"), "c_seqno"));
	}

	@Test
	public void salecontractLinesAndHeaders() throws Exception {
		// goonum=RP1G matches both RP1GA and RP1GB, so all three contract lines are returned.
		String q = "querySalecontracth?deptnum=RP1P&goonum=RP1G";
		assertEquals("RP1C2;RP1C1;RP1C1;", col(((JSONObject) job(q, "合同明细查询")).get("合同明细查询"), "c_contractnum"));
		// January 2029 covers only RP1C1, whose lines were inserted as 2 then 1 and come back as
		// 1;2.
		assertEquals("1;2;", col(((JSONObject) job(q + "&bdate=2029-01-01&edate=2029-01-31", "合同明细查询")).get("合同明细查询"), "c_orderid"));
		// userid=rp1usr leaves RP1C1, whose c_stfnum is rp1usr. With one row per page, page 2 is
		// its second line, RP1GB.
		assertEquals("RP1GB;", col(((JSONObject) job(q + "&userid=rp1usr&pagec=1&pageIndex=2", "合同明细查询")).get("合同明细查询"), "c_goonum"));
		// searchCust has the form column:text, and here it keeps the lines whose c_goonum contains
		// GB.
		assertEquals("RP1GB;", col(((JSONObject) job(q + "&searchCust=c_goonum:GB", "合同明细查询")).get("合同明细查询"), "c_goonum"));
		// 业务员编号转为登录名后过滤
		assertEquals("RP1C1;", col(job("querySalecontractRe?contractnum=RP1C&stfnam=RP1STF", "合同查询"), "c_contractnum"));
		// Both contracts have status 2.
		assertEquals("RP1C2;RP1C1;", col(job("querySalecontractRe?contractnum=RP1C&stat=2", "合同查询"), "c_contractnum"));
	}

	@Test
	public void documentsForPrinting() throws Exception {
		// Each printing job nests its lines under a second label inside the header, ordered by
		// line number even when they were inserted in reverse.
		JSONObject h = (JSONObject) job("salecontractRe?salecontractnum=RP1C1", "合同题头");
		assertEquals("客户一", h.getString("c_gesnam"));
		assertEquals("RP1GA;RP1GB;", col(h.get("合同明细"), "c_goonum"));
		h = (JSONObject) job("shipmentRe?shipmentnum=RP1S1", "出货题头");
		assertEquals("RP1G1", h.getString("c_gescod"));
		assertEquals("A;B;", col(h.get("出货明细"), "c_goonum"));
		h = (JSONObject) job("declarationRe?shipmentnum=RP1S1", "报关题头");
		// The declaration lines come from tbt_shipmentd_aptoc, where RP1S1 names contract RP1C1.
		assertEquals("RP1C1;", col(h.get("报关明细"), "c_contractnum"));
		h = (JSONObject) job("manufactureRe?manunum=RP1M1", "采购题头");
		assertEquals("RP1SP", h.getString("c_splnum"));
		assertEquals("RP1GA;RP1GB;", col(h.get("采购明细"), "c_goonum"));
		h = (JSONObject) job("quotationRe?quotationnum=RP1Q1", "报价题头");
		assertEquals("客户一", h.getString("c_gesnam"));
		assertEquals("A;B;", col(h.get("报价明细"), "c_goonum"));
	}

	@Test
	public void headerNotFoundIsEmpty() throws Exception {
		// A number with no header still yields an object that holds only an empty line list.
		assertEquals("{\"出货明细\":[]}", ((JSONObject) job("shipmentRe?shipmentnum=RP1NONE", "出货题头")).toJSONString());
		assertEquals("{\"寄样清单\":[]}", ((JSONObject) job("queryOnePostSample?postsamplenum=RP1NONE", "快件寄样明细")).toJSONString());
	}
}
