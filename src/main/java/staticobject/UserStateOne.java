/*
 * Per-user state. chaxun starts out holding an empty queryCriteria map, and getChaxun returns that
 * live map, not a copy.
 */
package staticobject;

import java.util.HashMap;

/**
 * 一个登录用户的状态；chaxun 中 queryCriteria 按模块编号保存用户的查询条件
 */
public class UserStateOne {
	private HashMap chaxun = new HashMap();

	public UserStateOne() {
		chaxun.put("queryCriteria", new HashMap());
	}

	public HashMap getChaxun() {
		return chaxun;
	}
}
