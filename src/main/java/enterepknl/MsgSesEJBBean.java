/*
 * Stores messages in the tenant's ts_msg, keyed by a sequence number generated in memory.
 */
package enterepknl;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.db.DBManipulation1;

/**
 * 站内消息（ts_msg）
 */
public class MsgSesEJBBean {
	/**
	 * Shared by every instance in this JVM; it runs 1 to 9999, then wraps to 0.
	 */
	private static int seq = 0;

	// 序号：毫秒时间加 4 位计数，按字符串比较即发送顺序
	private static synchronized String nextSernum() {
		// Up to 10000 calls within one millisecond get distinct keys; the third call after start
		// ends in 0003.
		seq = (seq + 1) % 10000;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%04d", seq);
	}

	// 发送一条消息：typ/mod 为消息类型和方式，a7-a10 不用，flg 为标志；接收时间为空即未读
	public void msgSnd(String tenantID, String typ, String mod, String usrId, String rcvUsrId, String msg,
			String a7, String a8, String a9, String a10, String flg) throws Exception {
		DBManipulation1 db = new DBManipulation1("enter", tenantID);
		try {
			// Values bind in column order; on failure the exception propagates after disConnect
			// runs.
			db.execUpdate("insert into ts_msg (c_sernum,c_usr_id,c_rcvusr_id,c_sentim,c_msg,c_typ,c_mod,c_flg) values (?,?,?,?,?,?,?,?)",
					nextSernum(), usrId, rcvUsrId, new Timestamp(System.currentTimeMillis()), msg, typ, mod, flg);
		} finally {
			db.disConnect();
		}
	}
}
