/*
 * Answers "Y" or "N" for whether a sales contract number exists, from one exact-match query. It
 * always passes an empty tenant ID to DBManipulation1 and disconnects in finally.
 */
package salecontract;

import common.db.DBManipulation1;

/**
 * 销售合同
 */
public class SaleConSesBean {
	// 合同号已存在（tbt_salecontracth）时为 Y，否则为 N
	public String isExistContractnum(String contractnum) throws Exception {
		DBManipulation1 db = new DBManipulation1("usr", "");
		try {
			return db.execSQL("select c_contractnum from tbt_salecontracth where c_contractnum = ?", 1, contractnum).isEmpty() ? "N" : "Y";
		} finally {
			db.disConnect();
		}
	}
}
