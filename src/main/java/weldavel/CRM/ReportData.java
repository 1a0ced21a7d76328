/*
 * Builds report queries over contracts, shipments, purchases, stock, samples, customers and
 * profit, and returns rows as ordered maps from column label to text. Each public method joins
 * fixed SQL with optional conditions, collecting bind values in placeholder order, and then hands
 * both to query. query borrows a pooled connection for the tenant, or for an empty tenant ID in
 * the header and detail lookups. Paged reports start with top; single-record lookups go through
 * first, so callers always receive a map.
 */
package weldavel.CRM;

import common.db.DBConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;

/**
 * 报表数据
 */
public class ReportData {
	// 执行查询（值作为参数），每行为 列标签→文本（null 为 ""），按列的顺序
	private List<Map<String, Object>> query(String tenantID, String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The connection comes from the "usr" pool for this tenant and goes back in finally, even
		// when prepare, bind or execute throws.
		Connection conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			// JDBC positions start at 1, so params[0] fills the first ?. Every caller must add
			// values in the same order as it appends placeholders.
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				// LinkedHashMap keeps the select's column order. With select * over a join, a
				// repeated label keeps its first position but takes the later column's value.
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++)
					row.put(md.getColumnLabel(i), rs.getObject(i) == null ? "" : rs.getObject(i).toString());
				rows.add(row);
			}
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
		return rows;
	}

	// 首行，没有时为空
	private Map<String, Object> first(String tenantID, String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = query(tenantID, sql, params);
		// Never returns null. A missing row yields a new, empty, modifiable map, which lets
		// queryOnePostSample still attach its list.
		return rows.isEmpty() ? new LinkedHashMap<String, Object>() : rows.get(0);
	}

	// 分页查询的开头：第 pageIndex 页（0 同第一页），每页 pageCount 条
	private static String top(int pageCount, int pageIndex) {
		// pageCount 20 and pageIndex 3 give "select top 20 start at 41 ", which means rows 41 to
		// 60. A pageIndex of 0 or below is raised to 1. The trailing space lets the column list
		// follow directly.
		return "select top " + pageCount + " start at " + ((Math.max(pageIndex, 1) - 1) * pageCount + 1) + " ";
	}

	// 自定义查询条件 列:值,列:值，取表 alias 的列
	private static String searchCust(String searchCust, String alias, List<Object> params) {
		String sql = "";
		// An empty string adds nothing. Null is not accepted, because split would be called on it.
		if (!"".equals(searchCust))
			for (String s : searchCust.split(",")) {
				// "c_goonam:bolt" with alias md adds " and isnull(md.c_goonam,'') like ?" and
				// binds "%bolt%". Only the single-word column name enters the SQL text. An item
				// with nothing after ':' throws ArrayIndexOutOfBoundsException, and any text after
				// a second ':' is dropped.
				String[] c = s.split(":");
				if (!c[0].matches("\\w+"))
					throw new IllegalArgumentException("invalid column name: " + c[0]);
				sql += " and isnull(" + alias + "." + c[0] + ",'') like ?";
				params.add("%" + c[1] + "%");
			}
		return sql;
	}

	// 结汇统计：未作废的货款、预收款分解（按发票）在日期内按客户（G）或业务员汇总
	public List<Map<String, Object>> queryclientFundStatByGS(Map<String, Object> parameter) throws Exception {
		// Only "G" groups by customer code. Any other strtype, null included, groups by staff
		// number.
		boolean byGes = "G".equals(parameter.get("strtype"));
		List<Object> params = new ArrayList<Object>();
		// Names are wrapped in max() because only the code is grouped. Each payment counts c_amt
		// minus c_otheramt minus c_intnalbankfee, with nulls as 0, so 1000 - 20 - 15 = 965. Rows
		// with c_status '1', and types other than G and D, are left out.
		String sql = "select " + (byGes ? "sh.c_gescod as gesnum, max(sh.c_gesnam) as gesnam" : "sh.c_stfnum as stfnum, max(sh.c_stfnam) as stfnam")
				+ ", sum(isnull(gath.c_amt,0)-isnull(gath.c_otheramt,0)-isnull(gath.c_intnalbankfee,0)) as amt"
				+ " from tbt_gathering gath left join tbt_shipmenth sh on gath.c_billno = sh.c_shipmentnum"
				+ " where isnull(gath.c_status,'') <> '1' and gath.c_type in ('G','D')";
		// A filter is skipped only for an empty string. A missing key reads as null, which still
		// adds the condition and binds null. Because sh is left-joined, the deptnum and stfnum
		// filters also drop payments that have no matching shipment.
		if (!"".equals(parameter.get("bdate"))) { sql += " and gath.c_gadate >= ?"; params.add(parameter.get("bdate")); }
		if (!"".equals(parameter.get("edate"))) { sql += " and gath.c_gadate <= ?"; params.add(parameter.get("edate")); }
		if (!"".equals(parameter.get("deptnum"))) { sql += " and sh.c_dptnum = ?"; params.add(parameter.get("deptnum")); }
		if (!"".equals(parameter.get("stfnum"))) { sql += " and sh.c_stfnum = ?"; params.add(parameter.get("stfnum")); }
		// strkey is the sort column only if it is one word; otherwise the sort uses amt. strord is
		// appended only when it is asc or desc, in any case. Both keys must be present, because
		// toString is called on them.
		sql += " group by " + (byGes ? "sh.c_gescod" : "sh.c_stfnum") + " order by " + (parameter.get("strkey").toString().matches("\\w+") ? parameter.get("strkey") : "amt")
				+ (parameter.get("strord").toString().matches("(?i)asc|desc") ? " " + parameter.get("strord") : "");
		return query((String) parameter.get("tenantID"), sql, params.toArray());
	}

	// 样品订单
	public Map<String, Object> queryOnePostSampleOrders(Map<String, Object> parameter) throws Exception {
		return first((String) parameter.get("tenantID"), "select * from tbt_sampleorderh where c_sampleordernum = ?", parameter.get("sampleordernum"));
	}

	// 快件寄样及其寄样清单
	public Map<String, Object> queryOnePostSample(Map<String, Object> parameter) throws Exception {
		String tenantID = (String) parameter.get("tenantID");
		Map<String, Object> h = first(tenantID, "select * from tbt_postsampleh where c_postsamplenum = ?", parameter.get("postsamplenum"));
		h.put("寄样清单", query(tenantID, "select * from tbt_postsampled where c_postsamplenum = ? order by c_orderid", parameter.get("postsamplenum")));
		return h;
	}

	// 样品登记
	public Map<String, Object> querySampleRegistration(Map<String, Object> parameter) throws Exception {
		return first((String) parameter.get("tenantID"), "select * from tbt_sampleregh where c_listno = ?", parameter.get("strListNo"));
	}

	// 报关查询：有报关明细的出货，分页（pageIndex 0 为第一页）
	public List<Map<String, Object>> queryShipmentAptoc(Map<String, Object> parameter) throws Exception {
		// pageCount and pageIndex are cast, so they must be stored as Integer objects; a String
		// value throws ClassCastException.
		int pageCount = (Integer) parameter.get("pageCount"), pageIndex = (Integer) parameter.get("pageIndex");
		List<Object> params = new ArrayList<Object>();
		String sql = top(pageCount, pageIndex)
				+ "th.c_shipmentnum, th.c_contractnum, th.c_appcustoms, th.c_gescod, th.c_gesnam, th.c_stfnum, th.c_stfnam, th.c_conStfnum, th.c_dzynum, th.c_cursys"
				+ " from tbt_shipmenth th where th.c_shipmentnum in (select td.c_shipmentnum from tbt_shipmentd_aptoc td where 1=1";
		// This filter sits inside the subquery on tbt_shipmentd_aptoc, so a shipment qualifies
		// when any of its lines matches. The ")" must follow this filter and come before the
		// header filters, to keep the placeholders in order.
		if (!"".equals(parameter.get("contractnum"))) { sql += " and td.c_contractnum like ?"; params.add("%" + parameter.get("contractnum") + "%"); }
		sql += ")";
		if (!"".equals(parameter.get("bdate"))) { sql += " and th.c_appcustoms >= ?"; params.add(parameter.get("bdate")); }
		if (!"".equals(parameter.get("edate"))) { sql += " and th.c_appcustoms <= ?"; params.add(parameter.get("edate")); }
		// The staff number matches either c_stfnum or c_conStfnum, so it is bound twice, once for
		// each ?.
		if (!"".equals(parameter.get("stfnum"))) { sql += " and (th.c_stfnum = ? or th.c_conStfnum = ?)"; params.add(parameter.get("stfnum")); params.add(parameter.get("stfnum")); }
		if (!"".equals(parameter.get("dzynum"))) { sql += " and th.c_dzynum = ?"; params.add(parameter.get("dzynum")); }
		if (!"".equals(parameter.get("gesnum"))) { sql += " and th.c_gescod = ?"; params.add(parameter.get("gesnum")); }
		if (!"".equals(parameter.get("shipmentnum"))) { sql += " and th.c_shipmentnum like ?"; params.add("%" + parameter.get("shipmentnum") + "%"); }
		// The newest customs date comes first, and the shipment number breaks ties.
		sql += " order by th.c_appcustoms desc, th.c_shipmentnum";
		return query((String) parameter.get("tenantID"), sql, params.toArray());
	}

	// 采购查询：采购明细及其题头，分页；入库状态 1 为已入库（入库数量不少于采购数量），其他为未入库完
	public List<Map<String, Object>> getManufacturedtd(Map<String, Object> parameter) throws Exception {
		int pageCount = (Integer) parameter.get("pageCount"), pageIndex = (Integer) parameter.get("pageIndex");
		List<Object> params = new ArrayList<Object>();
		// "where 1=1" lets every optional filter below begin with " and".
		String sql = top(pageCount, pageIndex)
				+ "h.c_manunum, h.c_contractnum, h.c_splnum, h.c_splnam, h.c_cursys, h.c_followman, h.c_leavedate,"
				+ " md.c_seqno, md.c_goonum, md.c_goonam, md.c_standard, md.c_otherqty, md.c_otherprice, md.c_amt, md.c_instockqty"
				+ " from tbt_manufactured md join tbt_manufactureh h on md.c_mununum = h.c_manunum where 1=1";
		if (!"".equals(parameter.get("manunum"))) { sql += " and h.c_manunum like ?"; params.add("%" + parameter.get("manunum") + "%"); }
		// "1" keeps lines whose c_instockqty (null as 0) is at least c_otherqty; any other
		// non-empty value keeps the rest. With c_otherqty 100, an instock quantity of 100 counts
		// as "1" and 60 does not. No value is bound here.
		if (!"".equals(parameter.get("storageState")))
			sql += "1".equals(parameter.get("storageState")) ? " and isnull(md.c_instockqty,0) >= isnull(md.c_otherqty,0)" : " and isnull(md.c_instockqty,0) < isnull(md.c_otherqty,0)";
		if (!"".equals(parameter.get("bdate"))) { sql += " and h.c_leavedate >= ?"; params.add(parameter.get("bdate")); }
		if (!"".equals(parameter.get("edate"))) { sql += " and h.c_leavedate <= ?"; params.add(parameter.get("edate")); }
		if (!"".equals(parameter.get("followman"))) { sql += " and h.c_followman like ?"; params.add("%" + parameter.get("followman") + "%"); }
		if (!"".equals(parameter.get("splnam"))) { sql += " and h.c_splnam like ?"; params.add("%" + parameter.get("splnam") + "%"); }
		if (!"".equals(parameter.get("splnum"))) { sql += " and h.c_splnum = ?"; params.add(parameter.get("splnum")); }
		if (!"".equals(parameter.get("contractnum"))) { sql += " and h.c_contractnum like ?"; params.add("%" + parameter.get("contractnum") + "%"); }
		if (!"".equals(parameter.get("cursys"))) { sql += " and h.c_cursys = ?"; params.add(parameter.get("cursys")); }
		if (!"".equals(parameter.get("standard"))) { sql += " and md.c_standard like ?"; params.add("%" + parameter.get("standard") + "%"); }
		if (!"".equals(parameter.get("goonam"))) { sql += " and md.c_goonam like ?"; params.add("%" + parameter.get("goonam") + "%"); }
		if (!"".equals(parameter.get("goonum"))) { sql += " and md.c_goonum like ?"; params.add("%" + parameter.get("goonum") + "%"); }
		// Custom conditions apply to the detail alias md and are appended after all fixed filters,
		// so their values come last in params.
		sql += searchCust((String) parameter.get("searchCust"), "md", params);
		// Both values must be present. colnameKey "h.c_leavedate" with ordSql "DESC" sorts by
		// "h.c_leavedate DESC". An empty colnameKey with ordSql "h.c_splnam asc, md.c_seqno" uses
		// ordSql as the whole list. Anything else falls back to h.c_manunum, md.c_seqno.
		String col = (String) parameter.get("colnameKey"), ord = (String) parameter.get("ordSql");
		// 排序列与方向只取列名与 asc/desc，不拼接其他文字
		sql += " order by " + (col.matches("[\\w.]+") ? col + (ord.matches("(?i)asc|desc") ? " " + ord : "")
				: ord.matches("(?i)[\\w.]+( (asc|desc))?(\\s*,\\s*[\\w.]+( (asc|desc))?)*") ? ord : "h.c_manunum, md.c_seqno");
		return query((String) parameter.get("tenantID"), sql, params.toArray());
	}

	// 合同明细查询：合同明细及其题头，分页
	public List<Map<String, Object>> getSalecontractd(Map<String, Object> parameter) throws Exception {
		int pageCount = (Integer) parameter.get("pageCount"), pageIndex = (Integer) parameter.get("pageIndex");
		List<Object> params = new ArrayList<Object>();
		String sql = top(pageCount, pageIndex)
				+ "h.c_contractnum, h.c_subdate, h.c_gesnum, h.c_gesnam, h.c_stfnum, h.c_stfnam, h.c_dptnum, h.c_cursys, h.c_compnum, h.c_status,"
				+ " d.c_orderid, d.c_goonum, d.c_gooname, d.c_standard, d.c_clsnum, d.c_clsnam, d.c_otherqty, d.c_otherprice, d.c_amt"
				+ " from tbt_salecontractd d join tbt_salecontracth h on d.c_contractnum = h.c_contractnum where 1=1";
		if (!"".equals(parameter.get("gesnum"))) { sql += " and h.c_gesnum = ?"; params.add(parameter.get("gesnum")); }
		if (!"".equals(parameter.get("gesnam"))) { sql += " and h.c_gesnam like ?"; params.add("%" + parameter.get("gesnam") + "%"); }
		if (!"".equals(parameter.get("deptnum"))) { sql += " and h.c_dptnum = ?"; params.add(parameter.get("deptnum")); }
		if (!"".equals(parameter.get("bdate"))) { sql += " and h.c_subdate >= ?"; params.add(parameter.get("bdate")); }
		if (!"".equals(parameter.get("edate"))) { sql += " and h.c_subdate <= ?"; params.add(parameter.get("edate")); }
		if (!"".equals(parameter.get("contractnum"))) { sql += " and h.c_contractnum like ?"; params.add("%" + parameter.get("contractnum") + "%"); }
		// stfnum here is a partial like match, while deptnum, clsnum, cursys and compnum must
		// match exactly.
		if (!"".equals(parameter.get("stfnum"))) { sql += " and h.c_stfnum like ?"; params.add("%" + parameter.get("stfnum") + "%"); }
		if (!"".equals(parameter.get("clsnum"))) { sql += " and d.c_clsnum = ?"; params.add(parameter.get("clsnum")); }
		if (!"".equals(parameter.get("clsnam"))) { sql += " and d.c_clsnam like ?"; params.add("%" + parameter.get("clsnam") + "%"); }
		if (!"".equals(parameter.get("cursys"))) { sql += " and h.c_cursys = ?"; params.add(parameter.get("cursys")); }
		if (!"".equals(parameter.get("goonam"))) { sql += " and d.c_gooname like ?"; params.add("%" + parameter.get("goonam") + "%"); }
		if (!"".equals(parameter.get("goonum"))) { sql += " and d.c_goonum like ?"; params.add("%" + parameter.get("goonum") + "%"); }
		if (!"".equals(parameter.get("compnum"))) { sql += " and h.c_compnum = ?"; params.add(parameter.get("compnum")); }
		if (!"".equals(parameter.get("priceRangeStart"))) { sql += " and d.c_otherprice >= ?"; params.add(parameter.get("priceRangeStart")); }
		if (!"".equals(parameter.get("priceRangeEnd"))) { sql += " and d.c_otherprice <= ?"; params.add(parameter.get("priceRangeEnd")); }
		// Custom conditions apply to the detail alias d.
		sql += searchCust((String) parameter.get("searchCust"), "d", params);
		String col = (String) parameter.get("colid");
		// colid is used only when it is a column name, with strorder added only for asc or desc.
		// Otherwise lines sort by newest signing date, then by contract and line order.
		sql += " order by " + (col.matches("[\\w.]+") ? col + (parameter.get("strorder").toString().matches("(?i)asc|desc") ? " " + parameter.get("strorder") : "")
				: "h.c_subdate desc, h.c_contractnum, d.c_orderid");
		return query((String) parameter.get("tenantID"), sql, params.toArray());
	}

	// 合同查询：合同题头，分页；c_stfnum 为业务员的登录名
	public List<Map<String, Object>> getSalecontracth(Map<String, Object> parameter) throws Exception {
		int pageCount = (Integer) parameter.get("pageCount"), pageIndex = (Integer) parameter.get("pageIndex");
		List<Object> params = new ArrayList<Object>();
		String sql = top(pageCount, pageIndex)
				+ "c_contractnum, c_subdate, c_gesnum, c_gesnam, c_stfnum, c_stfnam, c_cursys, c_amt, c_status from tbt_salecontracth where 1=1";
		// salenum matches exactly and c_contractnum partially. Both can be set at once, and then
		// both must hold.
		if (!"".equals(parameter.get("salenum"))) { sql += " and c_contractnum = ?"; params.add(parameter.get("salenum")); }
		if (!"".equals(parameter.get("c_gesnam"))) { sql += " and c_gesnam like ?"; params.add("%" + parameter.get("c_gesnam") + "%"); }
		if (!"".equals(parameter.get("c_status"))) { sql += " and c_status = ?"; params.add(parameter.get("c_status")); }
		if (!"".equals(parameter.get("bdate"))) { sql += " and c_subdate >= ?"; params.add(parameter.get("bdate")); }
		if (!"".equals(parameter.get("edate"))) { sql += " and c_subdate <= ?"; params.add(parameter.get("edate")); }
		if (!"".equals(parameter.get("c_contractnum"))) { sql += " and c_contractnum like ?"; params.add("%" + parameter.get("c_contractnum") + "%"); }
		if (!"".equals(parameter.get("c_stfnum"))) { sql += " and c_stfnum like ?"; params.add("%" + parameter.get("c_stfnum") + "%"); }
		if (!"".equals(parameter.get("c_cursys"))) { sql += " and c_cursys = ?"; params.add(parameter.get("c_cursys")); }
		sql += " order by c_subdate desc, c_contractnum";
		return query((String) parameter.get("tenantID"), sql, params.toArray());
	}

	// 合同题头（默认库）
	public Map<String, Object> getSaleconh(Map<String, Object> parameter) throws Exception {
		// The lookups from here on pass an empty tenant ID instead of reading tenantID from the
		// parameter map. first returns an empty map when the number is not found.
		return first("", "select * from tbt_salecontracth where c_contractnum = ?", parameter.get("salenum"));
	}

	// 合同明细
	public List<Map<String, Object>> getSalecond(Map<String, Object> parameter) throws Exception {
		// Detail rows come back in c_orderid order, and an unknown number gives an empty list.
		return query("", "select * from tbt_salecontractd where c_contractnum = ? order by c_orderid", parameter.get("salenum"));
	}

	// 出货（报关）题头
	public Map<String, Object> getShipmenth(Map<String, Object> parameter) throws Exception {
		return first("", "select * from tbt_shipmenth where c_shipmentnum = ?", parameter.get("shipmentnum"));
	}

	// 出货明细
	public List<Map<String, Object>> getShipmentd(Map<String, Object> parameter) throws Exception {
		return query("", "select * from tbt_shipmentd where c_shipmentnum = ? order by c_orderid, c_seqno", parameter.get("shipmentnum"));
	}

	// 报关明细
	public List<Map<String, Object>> declarationd(Map<String, Object> parameter) throws Exception {
		return query("", "select * from tbt_shipmentd_aptoc where c_shipmentnum = ? order by c_orderid", parameter.get("shipmentnum"));
	}

	// 采购题头
	public Map<String, Object> getManufactureh(Map<String, Object> parameter) throws Exception {
		return first("", "select * from tbt_manufactureh where c_manunum = ?", parameter.get("manunum"));
	}

	// 采购明细
	public List<Map<String, Object>> getManufactured(Map<String, Object> parameter) throws Exception {
		// The detail table links to its header through c_mununum, the same column
		// getManufacturedtd joins on.
		return query("", "select * from tbt_manufactured where c_mununum = ? order by c_seqno", parameter.get("manunum"));
	}

	// 报价题头
	public Map<String, Object> getQuotationh(Map<String, Object> parameter) throws Exception {
		return first("", "select * from tbt_quotationh where c_quotationnum = ?", parameter.get("quotationnum"));
	}

	// 报价明细
	public List<Map<String, Object>> getQuotationd(Map<String, Object> parameter) throws Exception {
		return query("", "select * from tbt_quotationd where c_quotationnum = ? order by c_orderid", parameter.get("quotationnum"));
	}

	// 入库单题头
	public Map<String, Object> getInstockh(Map<String, Object> parameter) throws Exception {
		return first("", "select * from tbt_instockh where c_instocknum = ?", parameter.get("instocknum"));
	}

	// 入库单明细
	public List<Map<String, Object>> getInstockd(Map<String, Object> parameter) throws Exception {
		return query("", "select * from tbt_instockd where c_instocknum = ? order by c_seqno", parameter.get("instocknum"));
	}

	// 出货通知单题头
	public Map<String, Object> getShipmentFormh(Map<String, Object> parameter) throws Exception {
		return first("", "select * from tbt_shipmentinfh where c_shipmentinfnum = ?", parameter.get("shipmentinfnum"));
	}

	// 出货通知单明细
	public List<Map<String, Object>> getShipmentFormd(Map<String, Object> parameter) throws Exception {
		return query("", "select * from tbt_shipmentinfd where c_shipmentinfnum = ? order by c_orderid", parameter.get("shipmentinfnum"));
	}

	// A05CA 客户（tba_gescod），其他为供应商（tba_splcod，只按编号、名称查）：按条件、排序分页
	public List<Map<String, Object>> getCustomer(Map parameter) throws Exception {
		// Only "A05CA" selects customers. Any other modNum, null included, queries suppliers.
		boolean ges = "A05CA".equals(parameter.get("modNum"));
		// pre yields c_gesnum/c_gesnam or c_splnum/c_splnam for the first two conditions and for
		// the default sort column.
		String pre = ges ? "c_ges" : "c_spl";
		// 参数名、条件（like 的值前后加 %）
		String[][] conds = { { "gesnum", " and " + pre + "num like ?" }, { "gesnam", " and " + pre + "nam like ?" },
				{ "begingesdat", " and c_setgesdat >= ?" }, { "endgesdat", " and c_setgesdat <= ?" }, { "c_reg", " and c_reg = ?" },
				{ "ly", " and c_gessrc = ?" }, { "khlx", " and c_gestyp = ?" },
				{ "quyu", " and c_reg in (select c_regnum from ta_regset where c_regnam like ?)" }, { "Principal", " and c_laststfnums like ?" },
				{ "gesjycp", " and c_gesnum in (select c_gesnum from tbr_geslikgoo where c_goo like ?)" } };
		List<Object> params = new ArrayList<Object>();
		String sql = "";
		// Suppliers use only the first two entries of conds, so gesnum and gesnam must stay first;
		// the remaining entries name customer-only columns.
		for (int i = 0; i < (ges ? conds.length : 2); i++) {
			// Unlike the other reports, a missing key counts as empty here, and values are trimmed
			// before use.
			String v = parameter.get(conds[i][0]) == null ? "" : parameter.get(conds[i][0]).toString().trim();
			if (!"".equals(v)) {
				sql += conds[i][1];
				// Any condition containing " like ", including the quyu and gesjycp subqueries,
				// gets its value wrapped in %, so "east" becomes "%east%".
				params.add(conds[i][1].indexOf(" like ") > 0 ? "%" + v + "%" : v);
			}
		}
		// Paging values are parsed from their text, so both Integer and String work; non-numeric
		// text throws NumberFormatException.
		int pageCount = Integer.parseInt(parameter.get("pageCount").toString()), pageIndex = Integer.parseInt(parameter.get("pageIndex").toString());
		// colid must be one word, or the sort falls back to c_gesnum or c_splnum. strorder counts
		// only when it is asc or desc.
		String colid = parameter.get("colid").toString(), strorder = parameter.get("strorder").toString();
		return query((String) parameter.get("tenantID"), top(pageCount, pageIndex)
				+ "* from " + (ges ? "tba_gescod" : "tba_splcod") + " where 1=1" + sql + " order by " + (colid.matches("\\w+") ? colid : pre + "num")
				+ (strorder.matches("(?i)asc|desc") ? " " + strorder : ""), params.toArray());
	}

	// 产品查询：每页 20 条，新建的在前；picurl 为第一张图片的地址
	public List<Map<String, Object>> queryProducttd(String tenantID, Document oDoc, String usr_id, String usrnam, String basePath, String pageIndex) throws Exception {
		// Page size is fixed at 20 and pageIndex is parsed from text; top treats 0 as the first
		// page.
		List<Map<String, Object>> rows = query(tenantID, top(20, Integer.parseInt(pageIndex))
				+ "* from tba_goocod order by c_credat desc, c_goonum");
		for (Map<String, Object> row : rows) {
			// Only the first ';'-separated name is used: "a.jpg; b.jpg" for goods G01 gives
			// basePath + "enterdoc/goocodimg/G01/a.jpg". A null c_gooimg reads as "" from query,
			// so picurl is "". basePath is joined without a separator, so it must end with '/'.
			String pic = row.get("c_gooimg").toString().split(";")[0].trim();
			row.put("picurl", pic.equals("") ? "" : basePath + "enterdoc/goocodimg/" + row.get("c_goonum") + "/" + pic);
		}
		return rows;
	}

	// 利润统计题头：单据（合同或出货）的成本核算
	public Map<String, Object> queryProfith(Map parameter) throws Exception {
		// first returns an empty map when billno has no cost record.
		return first((String) parameter.get("tenantID"), "select * from tbt_costcalculator where c_billno = ?", parameter.get("billno"));
	}

	// 利润统计明细：按合同（S）为合同明细，否则为出货明细；毛利 = 金额 - 成本金额
	public List<Map<String, Object>> queryProfitd(Map parameter) throws Exception {
		// tab carries both the table and its key column, so the following " = ?" completes the
		// where clause. "S" picks contract lines; anything else picks shipment lines.
		String tab = "S".equals(parameter.get("vtopRadio")) ? "tbt_salecontractd where c_contractnum" : "tbt_shipmentd where c_shipmentnum";
		// c_gainamt treats nulls as 0. c_amt 1000 with c_costamt 750 gives 250, and a line with no
		// cost gives its full amount.
		return query((String) parameter.get("tenantID"), "select c_goonum, c_gooname, c_standard, c_qty, c_amt, c_costprice, c_costamt, isnull(c_amt,0) - isnull(c_costamt,0) as c_gainamt from "
				+ tab + " = ? order by c_orderid", parameter.get("billno"));
	}

	// 利润统计按发票：出货及其成本核算，条件和排序为 strwhere，分页
	public List<Map<String, Object>> queryProfitByF(Map parameter) throws Exception {
		int pageCount = (Integer) parameter.get("pageCount"), pageIndex = (Integer) parameter.get("pageIndex");
		// strwhere follows "where 1=1" as it stands, so it must begin with " and" or " order by",
		// and it also carries any sort; no values are bound. The left join keeps shipments without
		// a cost record, and their cost columns read as "".
		return query((String) parameter.get("tenantID"), top(pageCount, pageIndex)
				+ "sh.c_shipmentnum, sh.c_contractnum, sh.c_inovicedate, sh.c_exportdate, sh.c_gesnam, sh.c_stfnum, sh.c_stfnam, sh.c_status, sh.c_compnum, sh.c_cursys,"
				+ " cc.c_allsellamt, cc.c_allcostamt, cc.c_gainrate, cc.c_gainUSDamt, cc.c_gainRMBamt"
				+ " from tbt_shipmenth sh left join tbt_costcalculator cc on cc.c_billno = sh.c_shipmentnum where 1=1" + parameter.get("strwhere"));
	}

	// 利润统计按合同：合同及其成本核算，条件和排序为 strwhere，分页
	public List<Map<String, Object>> queryProfitByS(Map parameter) throws Exception {
		int pageCount = (Integer) parameter.get("pageCount"), pageIndex = (Integer) parameter.get("pageIndex");
		// Same shape as queryProfitByF, with contract headers in place of shipments, joined on
		// c_contractnum.
		return query((String) parameter.get("tenantID"), top(pageCount, pageIndex)
				+ "sh.c_contractnum, sh.c_subdate, sh.c_ex101, sh.c_gesnam, sh.c_stfnum, sh.c_stfnam, sh.c_status, sh.c_compnum, sh.c_cursys,"
				+ " cc.c_allsellamt, cc.c_allcostamt, cc.c_gainrate, cc.c_gainUSDamt, cc.c_gainRMBamt"
				+ " from tbt_salecontracth sh left join tbt_costcalculator cc on cc.c_billno = sh.c_contractnum where 1=1" + parameter.get("strwhere"));
	}

	// 月销售情况：未隐藏合同的明细按签约年月、币种汇总；签约日期 bdate..edate，出运日期 sbdate..sedate，空的条件不限
	public List<Map<String, Object>> queryMonthlySales(String bdate, String edate, String stfnum, String dptnum, String clsnum, String sbdate, String sedate) throws Exception {
		// Each entry pairs an argument with its condition, and this order fixes the order of bound
		// values.
		String[][] conds = { { bdate, " and h.c_subdate >= ?" }, { edate, " and h.c_subdate <= ?" }, { stfnum, " and h.c_stfnum = ?" },
				{ dptnum, " and h.c_dptnum = ?" }, { clsnum, " and d.c_clsnum = ?" }, { sbdate, " and h.c_shipdate >= ?" }, { sedate, " and h.c_shipdate <= ?" } };
		List<Object> params = new ArrayList<Object>();
		String sql = "";
		// Arguments are trimmed and skipped when empty. Null is not accepted, because trim is
		// called on it.
		for (String[] c : conds)
			if (!"".equals(c[0].trim())) {
				sql += c[1];
				params.add(c[0].trim());
			}
		// Contracts with c_status '0' are left out. Rows are grouped by signing year, month and
		// currency, so amounts in different currencies are never summed together. "order by 1, 2,
		// 3" sorts by those selected positions.
		return query("", "select year(h.c_subdate) as c_year, month(h.c_subdate) as c_month, h.c_cursys, sum(d.c_qty) as c_qty, sum(d.c_amt) as c_amt"
				+ " from tbt_salecontracth h join tbt_salecontractd d on d.c_contractnum = h.c_contractnum where h.c_status <> '0'" + sql
				+ " group by year(h.c_subdate), month(h.c_subdate), h.c_cursys order by 1, 2, 3", params.toArray());
	}

	// 采购入库明细：入库单明细（条件 strwhere）与加工收货明细（条件 strwhere2）合并，排序分页；wahnam 为题头的仓库
	public List<Map<String, Object>> getOrderDetailsList(String tenantID, String strwhere, String strwhere2, int pageCount, int pageIndex, String colid, String strorder, String qrbnam) throws Exception {
		// Both union all branches must keep twelve columns in the same order. The second branch
		// names none, so c_machindnum fills c_billnum, c_recdat fills c_billdate and sd.c_qty
		// fills c_qty. strwhere filters the stock bill branch and strwhere2 the processing receipt
		// branch, each through its own sh, sd and sp aliases. Sorting and paging run over the
		// combined rows, so colid must name a union column, with c_billdate as the default.
		return query(tenantID, top(pageCount, pageIndex) + "* from ("
				+ "select sh.c_instocknum as c_billnum, sh.c_manunum, '' as c_contractnum, sh.c_billdate, sp.c_splnum, sp.c_splnam,"
				+ " sd.c_goonum, sd.c_goonam, sd.c_standard, sd.c_otherqty as c_qty, sd.c_onqty, wahnam"
				+ " from (select h.*, h.c_wahnum as wahnam from tbt_instockh h) sh join tbt_instockd sd on sd.c_instocknum = sh.c_instocknum"
				+ " left join tba_splcod sp on sp.c_splnum = sh.c_splnum where 1=1" + strwhere
				+ " union all select sh.c_machindnum, '', sh.c_contractnum, sh.c_recdat, sp.c_splnum, sp.c_splnam,"
				+ " sd.c_goonum, sd.c_goonam, sd.c_standard, sd.c_qty, sd.c_onqty, wahnam"
				+ " from (select h.*, h.c_wahnum as wahnam from tbs_machindepoth h) sh join tbs_machindepotd sd on sd.c_machindnum = sh.c_machindnum"
				+ " left join tba_splcod sp on sp.c_splnum = sh.c_splnum where 1=1" + strwhere2 + ") t order by "
				+ (colid.matches("\\w+") ? colid : "c_billdate") + (strorder.matches("(?i)asc|desc") ? " " + strorder : ""));
	}

	// 客户询价单题头
	public Map<String, Object> getQuoteGesAskh(Map<String, Object> parameter) throws Exception {
		return first("", "select * from tbt_quotgesaskh where c_quotgesasknum = ?", parameter.get("quotgesasknum"));
	}

	// 客户询价单明细
	public List<Map<String, Object>> getQuoteGesAskd(Map<String, Object> parameter) throws Exception {
		return query("", "select * from tbt_quotgesaskd where c_quotgesasknum = ? order by c_orderid", parameter.get("quotgesasknum"));
	}

}
