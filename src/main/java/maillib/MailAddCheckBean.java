/*
 * Tells whether an address is a department mailbox of the tenant given to the constructor.
 * setMailAddress must run before getDptAddrMsg, which borrows an "enter" connection and frees it
 * in finally.
 */
package maillib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import common.db.DBConnectionManager;

/**
 * 邮件地址检查：是否为部门邮箱（ts_dptmail）
 */
public class MailAddCheckBean {
	private String tenantID;
	private String mailAddress;

	public MailAddCheckBean(String tenantID) {
		this.tenantID = tenantID;
	}

	public void setMailAddress(String s) {
		mailAddress = s;
	}

	// 位置、参数与操作不影响部门邮箱的检查
	public void setMailPosition(String s) { }
	public void setParameter1(String s) { }
	public void setParameter2(String s) { }
	public void setGescodOper(String s) { }

	// 地址为部门邮箱时返回 "DPT<:>部门号<,>部门名称[<;>部门号<,>部门名称...]"，否则返回 ""
	public String getDptAddrMsg() throws Exception {
		StringBuffer msg = new StringBuffer();
		Connection conn = null;
		try {
			conn = DBConnectionManager.getInstance().getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("select c_dptnum, c_dptnam from ts_dptmail where lower(c_eml) = lower(?)");
			// A null address binds as "", and surrounding spaces are trimmed. lower() on both
			// sides makes the match ignore case.
			ps.setString(1, mailAddress == null ? "" : mailAddress.trim());
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				msg.append(msg.length() == 0 ? "DPT<:>" : "<;>").append(rs.getString(1)).append("<,>").append(rs.getString(2));
			ps.close();
		} finally {
			DBConnectionManager.getInstance().freeConnection("enter", conn);
		}
		return msg.toString();
	}
}
