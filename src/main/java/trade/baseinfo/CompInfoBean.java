/*
 * Reads every export company, then pages through that list in memory.
 */
package trade.baseinfo;

import java.util.ArrayList;
import java.util.HashMap;

import common.db.DBManipulation1;

/**
 * 出口公司资料
 */
public class CompInfoBean {
	// 全部出口公司，每行 [0] 公司编号，[1] 公司名称
	public ArrayList getAllCompNum() throws Exception {
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr", "");
			return dbManipulation.execSQL("select c_compnum,c_compnam from tbt_exportincinfo order by c_compnum", 2);
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	// 第 pageIndex 页（每页 pageCount 行）的出口公司，放在 partRecord 中
	public HashMap getAllCompCod(int pageCount, int pageIndex) throws Exception {
		ArrayList all = getAllCompNum();
		// pageIndex is 1-based. With pageCount 10 and pageIndex 3, from is 20 and the page holds
		// rows 20 to 29. An index past the end gives an empty page, while pageIndex 0 makes from
		// negative and subList throws.
		int from = Math.min(all.size(), pageCount * (pageIndex - 1));
		HashMap hm = new HashMap();
		// Copying the subList detaches the page from the full list.
		hm.put("partRecord", new ArrayList(all.subList(from, Math.min(all.size(), from + pageCount))));
		return hm;
	}
}
