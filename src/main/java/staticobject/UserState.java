/*
 * Keeps each logged-in user's UserStateOne in one static map shared by every UserState instance.
 */
package staticobject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 在线用户状态：按用户编号保存每个登录用户的 UserStateOne
 */
public class UserState {
	private static ConcurrentHashMap<String, UserStateOne> users = new ConcurrentHashMap<String, UserStateOne>();

	public UserStateOne getUserStateOne(String usrId) {
		// ConcurrentHashMap rejects null keys, so a null id is answered here with null.
		// setUserStateOne with a null id or state throws NullPointerException.
		return usrId == null ? null : users.get(usrId);
	}

	public void setUserStateOne(String usrId, UserStateOne one) {
		users.put(usrId, one);
	}
}
