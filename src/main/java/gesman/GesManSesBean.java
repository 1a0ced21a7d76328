package gesman;

import java.util.HashMap;

/**
 * 客户管理
 */
public class GesManSesBean {
	public String getGesnumByGesnam(String tenantID, String gesnam) { throw new UnsupportedOperationException("issue 6"); }
	public HashMap getLmtGesEmlSet(String tenantID, String eml) { throw new UnsupportedOperationException("issue 4"); }
}
