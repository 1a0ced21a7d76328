package trade.baseinfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import common.db.DBConnectionManager;

/**
 * 出口公司资料
 */
public class CompInfoBean {
	// 全部出口公司，每行 [0] 公司编号，[1] 公司名称
	public ArrayList getAllCompNum() throws Exception {
		ArrayList list = new ArrayList();
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("usr", "");
			ResultSet rs = conn.createStatement().executeQuery("select c_compnum,c_compnam from tbt_exportincinfo order by c_compnum");
			while (rs.next()) {
				ArrayList row = new ArrayList();
				row.add(rs.getString(1));
				row.add(rs.getString(2));
				list.add(row);
			}
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
		return list;
	}

	// 第 pageIndex 页（每页 pageCount 行）的出口公司，放在 partRecord 中
	public HashMap getAllCompCod(int pageCount, int pageIndex) throws Exception {
		ArrayList all = getAllCompNum();
		int from = Math.min(all.size(), pageCount * (pageIndex - 1));
		HashMap hm = new HashMap();
		hm.put("partRecord", new ArrayList(all.subList(from, Math.min(all.size(), from + pageCount))));
		return hm;
	}
}
