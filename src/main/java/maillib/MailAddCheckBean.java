package maillib;

/**
 * 邮件地址检查：是否为部门邮箱
 */
public class MailAddCheckBean {
	public MailAddCheckBean(String tenantID) { }
	public void setMailAddress(String s) { }
	public void setMailPosition(String s) { }
	public void setParameter1(String s) { }
	public void setParameter2(String s) { }
	public void setGescodOper(String s) { }
	public String getDptAddrMsg() { throw new UnsupportedOperationException("issue 4"); }
}
