package salecontract;

import java.sql.Connection;
import java.sql.PreparedStatement;

import common.db.DBConnectionManager;

/**
 * 销售合同
 */
public class SaleConSesBean {
	// 合同号已存在（tbt_salecontracth）时为 Y，否则为 N
	public String isExistContractnum(String contractnum) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("usr", "");
			PreparedStatement ps = conn.prepareStatement("select c_contractnum from tbt_salecontracth where c_contractnum = ?");
			ps.setString(1, contractnum);
			return ps.executeQuery().next() ? "Y" : "N";
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
	}
}
