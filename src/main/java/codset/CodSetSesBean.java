/*
 * Checks customer and contact data for duplicates, rejected mail addresses and an existing number.
 * It also imports one customer with its contacts from parallel lists, and deletes customers. Every
 * check returns "" when nothing clashes, or the prompt for the first clash it finds, so callers
 * must treat any non-empty result as a refusal. All SQL goes through the private row and exec
 * helpers. The tenant-based checks take and release a usr connection for each query, while import
 * and delete hold one connection with auto-commit off and commit at the end.
 */
package codset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import common.db.DBConnectionManager;

/**
 * 客户资料：查重、联系人检查、导入、删除（客户 tba_gescod，联系人 tba_gesconman）
 */
public class CodSetSesBean {

	// 客户资料查重：oper 为 upd 时不与客户 gesnum 自身比较；不重复时返回 ""，否则返回指明重复项的提示
	public String gescodCheck(String tenantID, String gesnum, String conman, String coneml, String conmobile, String conofftel, String gesnam, String usr_id, GesCodDTO dto, String oper) throws Exception {
		// The existence test runs only for a new record that has a number. For oper "upd" the
		// record is excluded from the later comparisons instead.
		if ("new".equals(oper) && !"".equals(gesnum) && row(tenantID, "select c_gesnum from tba_gescod where c_gesnum = ?", gesnum) != null)
			return "客户编号[" + gesnum + "]已经存在,请修改!";
		// For a new record self is "", so the c_gesnum <> ? tests still let every existing
		// customer match. For "upd" the customer's own row is excluded, so saving it unchanged
		// reports no clash.
		String self = "upd".equals(oper) ? gesnum : "";
		for (String e : (dto.getC_eml() + ";" + dto.getC_gesothereml()).split(";")) {
			String[] r = "".equals(e.trim()) ? null : row(tenantID, "select c_gesnum from tba_gescod where (c_eml = ? or c_gesothereml like ?) and c_gesnum <> ?", e.trim(), "%" + e.trim() + "%", self);
			if (r != null)
				return "客户邮箱[" + e.trim() + "]与客户[" + r[0] + "]重复,请修改!";
		}
		// Each entry is {label, table, column, value}, and checks run in this order, so the first
		// clashing field decides the prompt. Contact fields are compared against the contacts of
		// any other customer.
		String[][] chk = { { "客户名称", "tba_gescod", "c_gesnam", gesnam }, { "客户电话", "tba_gescod", "c_conmbl", dto.getC_conmbl() },
				{ "客户传真", "tba_gescod", "c_tratel", dto.getC_tratel() }, { "税号", "tba_gescod", "c_taxnum", dto.getC_taxnum() },
				{ "网址", "tba_gescod", "c_web", dto.getC_web() }, { "联系人邮箱", "tba_gesconman", "c_eml", coneml },
				{ "联系人手机", "tba_gesconman", "c_conmbl", conmobile }, { "联系人办公电话", "tba_gesconman", "c_offtel", conofftel } };
		for (String[] c : chk) {
			// Null or blank values are skipped. Table and column come from the fixed array above;
			// only the value and self are bound.
			String[] r = c[3] == null || "".equals(c[3].trim()) ? null : row(tenantID, "select c_gesnum from " + c[1] + " where " + c[2] + " = ? and c_gesnum <> ?", c[3].trim(), self);
			if (r != null)
				return c[0] + "[" + c[3].trim() + "]与客户[" + r[0] + "]重复,请修改!";
		}
		return "";
	}

	// 客户 gesnum 已有名为 connam 的联系人
	public boolean conmanDupConChk(String tenantID, String gesnum, String connam) throws Exception {
		// True as soon as one matching row exists; only the first row is fetched.
		return row(tenantID, "select c_connam from tba_gesconman where c_gesnum = ? and c_connam = ?", gesnum, connam) != null;
	}

	// 联系人邮箱与其他联系人（客户 gesnum 的 oldconnam 本人除外）的邮箱重复检查
	public String conmanDupEmlChk(String tenantID, String email, String gesnum, String othereml, String oldconnam) throws Exception {
		// Uses the same splitting and like matching as the customer e-mail check, but against
		// contacts. Only the row whose customer is gesnum and whose name is oldconnam is excluded.
		for (String e : (email + ";" + othereml).split(";")) {
			String[] r = "".equals(e.trim()) ? null : row(tenantID, "select c_gesnum, c_connam from tba_gesconman where (c_eml = ? or c_othereml like ?) and not (c_gesnum = ? and c_connam = ?)", e.trim(), "%" + e.trim() + "%", gesnum, oldconnam);
			if (r != null)
				return "邮箱[" + e.trim() + "]与客户[" + r[0] + "]的联系人[" + r[1] + "]重复,请修改!";
		}
		return "";
	}

	// 联系人的电话与本客户其他联系人（oldconnam 本人除外）的电话重复检查
	public String checkContactData(String tenantID, String gesnum, String oldconnam, String connam, String a5, String offtel, String movtel, String homtel) throws Exception {
		// Each of the three numbers is compared with all three phone columns of the customer's
		// other contacts. So an office number equal to another contact's mobile also counts.
		for (String t : new String[] { offtel, movtel, homtel }) {
			// coalesce lets a contact with a null name take part. Without it, null <> ? is unknown
			// in SQL and that contact would never be matched.
			String[] r = t == null || "".equals(t.trim()) ? null : row(tenantID, "select c_connam from tba_gesconman where c_gesnum = ? and coalesce(c_connam,'') <> ? and (c_offtel = ? or c_conmbl = ? or c_homtel = ?)", gesnum, oldconnam, t.trim(), t.trim(), t.trim());
			if (r != null)
				return "电话[" + t.trim() + "]与本客户联系人[" + r[0] + "]的电话重复,请修改!";
		}
		return "";
	}

	// telType：movtel 手机，hometel 宅电，offtel 办公电话；与其他客户联系人的重复检查
	public String conmanDupTelChk(String tenantID, String tel, String gesnum, String telType) throws Exception {
		// Any other telType, including null, falls through to the office-phone column.
		if ("movtel".equals(telType))
			return dupTel(tenantID, tel, gesnum, "c_conmbl", "手机");
		return "hometel".equals(telType) ? dupTel(tenantID, tel, gesnum, "c_homtel", "宅电") : dupTel(tenantID, tel, gesnum, "c_offtel", "办公电话");
	}

	/**
	 * Fax uses the same cross-customer check against c_confax.
	 */
	public String conmanDupFaxChk(String tenantID, String fax, String gesnum) throws Exception {
		return dupTel(tenantID, fax, gesnum, "c_confax", "传真");
	}

	/**
	 * Looks for the number in column col among contacts of customers other than gesnum; nam only
	 * names the column in the prompt. Contacts of the same customer are compared by
	 * checkContactData instead.
	 */
	private String dupTel(String tenantID, String tel, String gesnum, String col, String nam) throws Exception {
		String[] r = tel == null || "".equals(tel.trim()) ? null : row(tenantID, "select c_gesnum, c_connam from tba_gesconman where " + col + " = ? and c_gesnum <> ?", tel.trim(), gesnum);
		return r == null ? "" : "电话[" + tel.trim() + "]与客户[" + r[0] + "]联系人[" + r[1] + "]的" + nam + "重复,请修改!";
	}

	// 分号分隔的邮件地址中有拒收地址（tba_refusemail）时返回提示，否则返回 ""
	public String checkRefuseMail(String tenantID, String a2, String emails) throws Exception {
		for (String e : emails.split(";")) {
			if (!"".equals(e.trim()) && row(tenantID, "select c_eml from tba_refusemail where lower(c_eml) = lower(?)", e.trim()) != null)
				return "邮件地址[" + e.trim() + "]为拒收邮件地址,请修改!";
		}
		return "";
	}

	/**
	 * Returns only the flag of doImport's [flag, number] result. With lxrSize -1, an overwrite
	 * replaces contacts only when contact columns were imported.
	 */
	public String doinportOnges(List queryList, List dataList, String a3, String a4, String overwrite) {
		return doImport(queryList, dataList, overwrite, -1).get(0).toString();
	}

	/**
	 * Same call and result as doinportOnges.
	 */
	public String doinportOnges2(List queryList, List dataList, String a3, String a4, String overwrite) {
		return doImport(queryList, dataList, overwrite, -1).get(0).toString();
	}

	/**
	 * Returns the whole [flag, number] list. A non-negative lxrSize makes an overwrite delete the
	 * existing contacts even when no contact columns were given.
	 */
	public ArrayList doinportOnges3(List queryList, List dataList, String a3, String a4, String overwrite, int lxrSize) {
		return doImport(queryList, dataList, overwrite, lxrSize);
	}

	// 删除客户及其联系人、经营产品
	public void delSomGesCod(String tenantID, String[] gesnums) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
			// All numbers are deleted in one transaction, with contacts and product links removed
			// before each customer row. An exception reaches the caller before commit, so nothing
			// is kept.
			conn.setAutoCommit(false);
			for (String g : gesnums)
				for (String t : new String[] { "tba_gesconman", "tbr_geslikgoo", "tba_gescod" })
					exec(conn, "delete from " + t + " where c_gesnum = ?", g);
			conn.commit();
		} finally {
			// 未提交时关闭连接即回滚
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
	}

	/*
	 * 导入一个客户及其联系人（默认租户）。queryList 为 [表名, 列名]，dataList 与之对应，另加最后一个值：负责人账号（存入 c_laststfnums）。
	 * 联系人的列依次排列，列名重复时为下一个联系人；表中没有的列不导入。没有客户编号时按当天日期加 4 位流水号新建；
	 * 客户编号已存在时，overwrite 为 "1" 则更新所给的列，并在给了联系人（lxrSize>=0）时替换其全部联系人，否则返回提示。
	 * 返回 [标志, 客户编号]：标志 "1" 成功，"0" 内部错误，其他为提示。
	 */
	private ArrayList doImport(List queryList, List dataList, String overwrite, int lxrSize) {
		ArrayList result = new ArrayList();
		String gesnum = null;
		Connection conn = null;
		try {
			// One connection serves the column lookup, the existence check, numbering and all
			// writes, so the writes share the transaction started below.
			conn = DBConnectionManager.getInstance().getConnection("usr", "");
			// The column sets let queryList entries for unknown columns be dropped instead of
			// failing the insert.
			HashSet gesCols = columns(conn, "tba_gescod"), conCols = columns(conn, "tba_gesconman");
			Map<String, Object> ges = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> cons = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < queryList.size(); i++) {
				String tab = (String) ((List) queryList.get(i)).get(0), col = ((String) ((List) queryList.get(i)).get(1)).toLowerCase();
				// An empty string is stored as SQL null, so a blank cell clears that column on
				// overwrite.
				Object val = "".equals(dataList.get(i)) ? null : dataList.get(i);
				if ("tba_gescod".equals(tab) && gesCols.contains(col)) {
					ges.put(col, val);
				} else if ("tba_gesconman".equals(tab) && conCols.contains(col) && !"c_gesnum".equals(col)) {
					// A new contact starts when the column already appears in the current one. For
					// example, columns c_connam, c_eml, c_connam give two contacts: {c_connam,
					// c_eml} and {c_connam}.
					if (cons.isEmpty() || cons.get(cons.size() - 1).containsKey(col))
						cons.add(new LinkedHashMap<String, Object>());
					cons.get(cons.size() - 1).put(col, val);
				}
			}
			// The last dataList value lies past queryList's range, so the loop above never read
			// it. It is used only when the customer columns did not already set c_laststfnums.
			Object fgr = dataList.get(dataList.size() - 1);
			if (fgr != null && !"".equals(fgr) && !ges.containsKey("c_laststfnums"))
				ges.put("c_laststfnums", fgr);
			gesnum = ges.get("c_gesnum") == null ? "" : ges.get("c_gesnum").toString().trim();
			// upd holds only for a given number that already exists; a given but unknown number is
			// inserted as it is.
			boolean upd = !"".equals(gesnum) && row(conn, "select c_gesnum from tba_gescod where c_gesnum = ?", gesnum) != null;
			if (upd && !"1".equals(overwrite)) {
				result.add("客户编号[" + gesnum + "]已经存在");
				result.add(gesnum);
				return result;
			}
			if ("".equals(gesnum)) {
				String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
				// Each underscore matches one character, so max sees only today's 12-character
				// numbers. With day text D and highest D0007 the new number is D0008; with none it
				// is D0001.
				String max = row(conn, "select max(c_gesnum) from tba_gescod where c_gesnum like ?", day + "____")[0];
				gesnum = max == null ? day + "0001" : String.valueOf(Long.parseLong(max) + 1);
			}
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// Auto-commit goes off only after the early return, so the reads above autocommit and
			// all writes below commit or roll back together.
			conn.setAutoCommit(false);
			if (upd) {
				// c_gesnum is removed before the SET list is built and put back afterwards, so its
				// value comes last to match the trailing where. LinkedHashMap keeps values in the
				// same order as the columns.
				ges.remove("c_gesnum");
				ges.put("c_modifydate", now);
				StringBuffer sql = new StringBuffer();
				for (String c : ges.keySet())
					sql.append(sql.length() == 0 ? "" : ", ").append(c).append(" = ?");
				ges.put("c_gesnum", gesnum);
				exec(conn, "update tba_gescod set " + sql + " where c_gesnum = ?", ges.values().toArray());
				// Existing contacts are removed only when contacts were supplied or lxrSize asks
				// for it, so an overwrite without contact data keeps them.
				if (lxrSize >= 0 || !cons.isEmpty())
					exec(conn, "delete from tba_gesconman where c_gesnum = ?", gesnum);
			} else {
				ges.put("c_gesnum", gesnum);
				// An import date given in the data is kept; otherwise the insert time is used.
				if (ges.get("c_setgesdat") == null)
					ges.put("c_setgesdat", now);
				insert(conn, "tba_gescod", ges);
			}
			// Contacts are written after the customer row, each with the final number, including a
			// generated one.
			for (Map<String, Object> con : cons) {
				con.put("c_gesnum", gesnum);
				insert(conn, "tba_gesconman", con);
			}
			// 经营产品写入客户与产品的关联
			if (ges.containsKey("c_goo")) {
				// A present but blank c_goo, stored as null, clears the link without adding a new
				// one.
				exec(conn, "delete from tbr_geslikgoo where c_gesnum = ?", gesnum);
				if (ges.get("c_goo") != null)
					exec(conn, "insert into tbr_geslikgoo (c_gesnum, c_goo) values (?, ?)", gesnum, ges.get("c_goo"));
			}
			conn.commit();
			result.add("1");
		} catch (Exception e) {
			// Any failure, such as a non-numeric max number, rolls back every write and reports
			// flag "0".
			e.printStackTrace();
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e1) {
			}
			result.add("0");
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
		// The number is appended on every path that reaches here, so the result always has two
		// entries. It is null when the failure came before it was read.
		result.add(gesnum);
		return result;
	}

	// 表的列名（小写）
	private HashSet columns(Connection conn, String table) throws Exception {
		// A where 1 = 0 query returns no rows but full metadata, giving column names without
		// reading data. They are lowercased to match the lowercased queryList columns.
		HashSet cols = new HashSet();
		PreparedStatement ps = conn.prepareStatement("select * from " + table + " where 1 = 0");
		ResultSetMetaData md = ps.executeQuery().getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
			cols.add(md.getColumnName(i).toLowerCase());
		ps.close();
		return cols;
	}

	private void insert(Connection conn, String table, Map<String, Object> row) throws Exception {
		StringBuffer cols = new StringBuffer(), marks = new StringBuffer();
		// The column list and the ? marks are built from the same key order, and values are then
		// bound in that order.
		for (String c : row.keySet()) {
			cols.append(cols.length() == 0 ? "" : ", ").append(c);
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		exec(conn, "insert into " + table + " (" + cols + ") values (" + marks + ")", row.values().toArray());
	}

	private void exec(Connection conn, String sql, Object... vals) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		// Values bind by position from 1.
		for (int i = 0; i < vals.length; i++)
			ps.setObject(i + 1, vals[i]);
		ps.executeUpdate();
		ps.close();
	}

	// 查询的第一行（各列为字符串），没有时为 null
	private String[] row(Connection conn, String sql, Object... vals) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < vals.length; i++)
			ps.setObject(i + 1, vals[i]);
		ResultSet rs = ps.executeQuery();
		String[] r = null;
		if (rs.next()) {
			// Every column is read with getString, so numbers come back as text, such as
			// max(c_gesnum) as the digit string parsed by doImport.
			r = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < r.length; i++)
				r[i] = rs.getString(i + 1);
		}
		ps.close();
		return r;
	}

	/**
	 * Opens a connection for this one query and releases it even when the query throws. Code that
	 * needs several statements in one transaction uses the Connection overload.
	 */
	private String[] row(String tenantID, String sql, Object... vals) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
			return row(conn, sql, vals);
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
	}
}
