/*
 * Checks tenant isolation end to end: a fresh cookie store carries an admin login on TEN9 through
 * the test, rows with different numbers are seeded in TEN9 and in the default database, and the
 * list endpoints must return only the TEN9 numbers. Then a middle-layer stock bill is synced
 * twice. It must appear once in TEN9, get its sync flag in the middle layer, and stay out of the
 * default database. The original cookie handler is always restored.
 */
package weldavel;

import static org.junit.Assert.assertEquals;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** a session logged in on tenant TEN9 lists and syncs into TEN9's database, not DBA's */
public class TenantTest extends AppTestBase {
	/**
	 * Calls a list endpoint with the crmapi app credentials and the json filter passed through
	 * enc. It flattens the reply's data array into space-separated "key:count" pairs, where count
	 * is the length of each row's inner array. For example, one shipment TEN9-SH with an empty
	 * shipment_td gives "TEN9-SH:0".
	 */
	private static String nums(String path, String json, String key, String inner) throws Exception {
		JSONArray data = new JSONObject(get(path + "?appid=crmapi&apppwd=crmapi123&json=" + enc(json))).getJSONArray("data");
		String r = "";
		for (int i = 0; i < data.length(); i++)
			r += data.getJSONObject(i).getString(key) + ":" + data.getJSONObject(i).getJSONArray(inner).length() + " ";
		return r.trim();
	}

	@Test
	public void tenantSessionListsAndSyncsItsOwnRows() throws Exception {
		CookieHandler old = CookieHandler.getDefault();
		// The new CookieManager keeps the session cookie that the login sets for the requests that
		// follow. The finally block puts the old handler back so that other tests do not inherit
		// the TEN9 session.
		CookieHandler.setDefault(new CookieManager());
		try {
			assertEquals("{'errcode':0,'errmsg':'ok'}", get("/weldavel/user/login?crmusr=admin&crmpwd=admin&tenantID=TEN9"));
			// Matching rows go into both databases under different numbers, so the number a list
			// returns shows which database answered.
			sqlOn("TEN9", ShipmentTest.H + "('TEN9-SH', '2', '2033-05-10', 1, '', '', '', '', '')",
					"insert into tbt_instockh (c_instocknum,c_status,c_creatdate,c_billdate) values ('TEN9-IN','2','2033-01-05','1900-01-01')");
			sql(ShipmentTest.H + "('DBA-SH', '2', '2033-05-10', 1, '', '', '', '', '')",
					"insert into tbt_instockh (c_instocknum,c_status,c_creatdate,c_billdate) values ('DBA-IN','2','2033-01-05','1900-01-01')");
			// DBA-SH has the same date and status, so it would be listed too if the session read
			// the default database.
			assertEquals("TEN9-SH:0", nums("/weldavel/shipment/getlist", "{\"begintime\":\"2033-05-01\",\"endtime\":\"2033-05-31\"}", "shipmentnum", "shipment_td"));
			assertEquals("TEN9-IN:0", nums("/weldavel/instock/getlist", new JSONObject().put("cbegintime", "2033-01-01")
					.put("cendtime", "2033-01-31").put("bbegintime", "").put("bendtime", "").toString(), "instocknum", "instock_td"));

			// The expected amount of 9 equals 2×1.5 + 3×2 from the two entries of bill 9001, and
			// the detail count of 2 matches those entries.
			InstockTest.mid("insert into ICStockBill_2 (FInterID,FDate,FBillNo) values (9001,'2033-03-04','TEN9-S1')",
					"insert into ICStockBillEntry_2 values (9001,1,'G91',2,'',1.5),(9001,2,'G92',3,'',2)");
			get("/weldavel/instock/greceiptDocByInstocknum?finterID=9001");
			assertEquals("[[1, 9.00000000, 2]]", rowsOn("TEN9", "select count(*),max(h.c_amt),(select count(*) from tbt_instockd d where d.c_instocknum='TEN9-S1') "
					+ "from tbt_instockh h where h.c_instocknum='TEN9-S1'", 3).toString());
			get("/weldavel/instock/greceiptDocByInstocknum?finterID=9001");
			assertEquals("[[1]]", rowsOn("TEN9", "select count(*) from tbt_instockh where c_instocknum='TEN9-S1'", 1).toString());
			// The concatenation gives the sync flag followed by its note, so "1同步成功" means the
			// bill was marked as synced.
			assertEquals("1同步成功", InstockTest.mid("select ShiFoTongBu+TongBuBeiZhu from ICStockBill_2 where FInterID=9001"));
			// rows, unlike rowsOn, names no tenant, so this reads the default database, which must
			// not have received the bill.
			assertEquals(0, rows("select 1 from tbt_instockh where c_instocknum='TEN9-S1'", 1).size());
		} finally {
			CookieHandler.setDefault(old);
		}
	}
}
