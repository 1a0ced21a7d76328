/*
 * Exercises the goods endpoints over HTTP and checks the results in tba_goocod and related tables.
 * The endpoints cover listing with keyword and class filters, the class list, single and batch
 * imports with insert-or-update and automatic numbering, loading into temp_goods, and deletion.
 * Two classes, G5B under G5A, and one good in each are seeded once for this class and shared by
 * its tests. Goods numbers start with G5 so these rows stay apart from other classes' rows.
 */
package weldavel;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class GoodsTest extends AppTestBase {
	private static final String APP = "appid=crmapi&apppwd=crmapi123";

	@BeforeClass
	public static void classes() throws Exception {
		// G5B names G5A as its c_clsmotnum and its c_clsinnnum begins with G5A's, so getClslist
		// reports G5A's inner number as G5B's clsfanum.
		sql("insert into tba_goocls (c_clsnum, c_clsnam, c_clsmotnum, c_clsinnnum) values ('G5A', '五金', '', 'Q5G1')",
				"insert into tba_goocls (c_clsnum, c_clsnam, c_clsmotnum, c_clsinnnum) values ('G5B', '螺丝', 'G5A', 'Q5G1Q5G2')",
				"insert into tba_goocod (c_goonum, c_goonam, c_clsnum, c_credat) values ('G5-01', 'Five Hammer', 'G5A', now())",
				"insert into tba_goocod (c_goonum, c_goonam, c_clsnum, c_credat) values ('G5-02', 'Five Screw', 'G5B', now())");
	}

	private static String list(String filter) throws Exception {
		// Sends empty begin and end times, page size 10 and page 1; filter adds more keys such as
		// keyword, clsnum or without.
		return get("/weldavel/goods/getlist?" + APP + "&json=" + enc("{\"begintime\":\"\",\"endtime\":\"\",\"pagesize\":\"10\",\"pageindex\":\"1\"," + filter + "}"));
	}

	private static String insert(String good, String flag) throws Exception {
		// flag and json travel as form fields: flag N always inserts, and an empty flag inserts or
		// updates.
		return post("/weldavel/goods/insertOneGood?" + APP, "flag=" + flag + "&json=" + enc(good));
	}

	private static String col(String col, String goonum) throws Exception {
		// String.valueOf turns a null column into the text null, so this returns Java null only
		// when no good matches.
		ArrayList r = rows("select " + col + " from tba_goocod where c_goonum = '" + goonum + "'", 1);
		return r.isEmpty() ? null : String.valueOf(((ArrayList) r.get(0)).get(0));
	}

	@Test
	public void getlist() throws Exception {
		// The keyword is given in lower case and still matches Five Hammer, and it matches only
		// that good.
		JSONObject o = new JSONObject(list("\"keyword\":\"five ham\""));
		assertEquals(1, o.getJSONArray("data").length());
		assertEquals("G5-01", o.getJSONArray("data").getJSONObject(0).getString("Goonum"));
		assertEquals("五金", o.getJSONArray("data").getJSONObject(0).getString("clsnam"));
		assertTrue(get("/weldavel/goods/getlist?appid=crmapi&apppwd=bad&json={}").contains("\"errcode\":101"));
	}

	@Test
	public void getClslist() throws Exception {
		String s = get("/weldavel/goods/getClslist?" + APP);
		// Parsing the reply proves it is valid JSON, and the contains checks then match the app's
		// exact spacing.
		new JSONObject(s);
		assertTrue(s, s.contains("{\"clsnum\" : \"G5B\",\"clsnam\" : \"螺丝\",\"clsinnnum\" : \"Q5G1Q5G2\",\"clsfanum\" : \"Q5G1\"}"));
		assertTrue(s, s.contains("{\"clsnum\" : \"G5A\",\"clsnam\" : \"五金\",\"clsinnnum\" : \"Q5G1\",\"clsfanum\" : \"\"}"));
	}

	@Test
	public void getClslistWithoutClasses() throws Exception {
		// All classes are moved aside and restored in finally, so the other tests still find G5A
		// and G5B even if the assertion fails.
		sql("create table goocls_keep as select * from tba_goocls", "delete from tba_goocls");
		try {
			// With no classes the reply has total and count 0 and no data key.
			assertEquals("{\"total\":\"0\",\"count\":\"0\"}", get("/weldavel/goods/getClslist?" + APP));
		} finally {
			sql("insert into tba_goocls select * from goocls_keep", "drop table goocls_keep");
		}
	}

	@Test
	public void classFilterTakesSubClassesAndWithoutDropsThem() throws Exception {
		// Filtering by G5A also returns G5B's good, for a total of 2, and adding without G5B drops
		// that subclass, leaving only G5-01.
		assertTrue(list("\"clsnum\":\"G5A\"").startsWith("{\"total\":\"2\""));
		String s = list("\"clsnum\":\"G5A\",\"without\":\"G5B\"");
		assertTrue(s, s.startsWith("{\"total\":\"1\",\"count\":\"1\",\"data\":[{\"Goonum\" : \"G5-01\""));
	}

	@Test
	public void insertOneGood() throws Exception {
		sql("insert into tba_splcod (c_splnum, c_splnam) values ('G5S', '五号供应商')");
		// c_othunt 02 is stored as its text, and the blank c_splnam and c_splquotedate are filled
		// from tba_splcod and from the current time.
		String s = insert("{\"c_goonum\":\"G5-10\",\"c_goonam\":\"Five Nut\",\"c_othunt\":\"02\",\"c_splnum\":\"G5S\",\"c_splnam\":\"\",\"c_splquotedate\":\"\"}", "");
		assertEquals("{\"code\":200,\"errmsg\":\"导入成功\"}", s);
		assertEquals("SETS", col("c_othunt", "G5-10"));
		assertEquals("五号供应商", col("c_splnam", "G5-10"));
		long quoted = Timestamp.valueOf(col("c_splquotedate", "G5-10")).getTime();
		// A stored quote date within a minute of now shows it was set during the import.
		assertTrue(Math.abs(quoted - System.currentTimeMillis()) < 60000);
		// The import also links the good to its supplier in tba_splgoocod, with c_splgoonum set to
		// sql_ followed by the goods number.
		assertEquals(1, rows("select 1 from tba_splgoocod where c_splcod = 'G5S' and c_goonum = 'G5-10' and c_splnam = '五号供应商' and c_splgoonum = 'sql_G5-10'", 1).size());
	}

	@Test
	public void insertThenUpdate() throws Exception {
		insert("{\"c_goonum\":\"G5-20\",\"c_goonam\":\"Old\",\"c_ex2\":\"spec\"}", "");
		// A second import with the same number updates the name, while the blank c_ex2 leaves the
		// stored spec as it was.
		assertTrue(insert("{\"c_goonum\":\"G5-20\",\"c_goonam\":\"New\",\"c_ex2\":\"\"}", "").contains("\"code\":200"));
		assertEquals("New", col("c_goonam", "G5-20"));
		assertEquals("spec", col("c_ex2", "G5-20"));
		// flag N: always insert, so an existing code fails
		assertEquals("{\"code\":500,\"errmsg\":\"导入失败\"}", insert("{\"c_goonum\":\"G5-20\",\"c_goonam\":\"Again\"}", "N"));
	}

	@Test
	public void automaticNumbering() throws Exception {
		// G5C0001 is already taken and CODSETGOOCODAUTMAK is Y, so a blank or missing number in
		// class G5C becomes G5C0002 and then G5C0003.
		sql("insert into tba_goocod (c_goonum, c_goonam, c_clsnum, c_credat) values ('G5C0001', 'taken', 'G5C', now())",
				"insert into ts_opt (c_optkey, c_optval) values ('CODSETGOOCODAUTMAK', 'Y')");
		try {
			assertTrue(insert("{\"c_goonum\":\"\",\"c_goonam\":\"Auto A\",\"c_clsnum\":\"G5C\"}", "").contains("\"code\":200"));
			assertTrue(insert("{\"c_goonam\":\"Auto B\",\"c_clsnum\":\"G5C\"}", "").contains("\"code\":200"));
		} finally {
			// The option is removed in finally, so later imports again need a number.
			sql("delete from ts_opt where c_optkey = 'CODSETGOOCODAUTMAK'");
		}
		assertEquals("Auto A", col("c_goonam", "G5C0002"));
		assertEquals("Auto B", col("c_goonam", "G5C0003"));
		// without automatic numbering a blank code stores nothing
		insert("{\"c_goonum\":\"\",\"c_goonam\":\"Auto C\",\"c_clsnum\":\"G5C\"}", "");
		assertEquals(0, rows("select 1 from tba_goocod where c_goonam = 'Auto C'", 1).size());
	}

	@Test
	public void dropdownValueNotInList() throws Exception {
		// KG is not among the c_ex11 values, so it is stored as given and named in the reply; the
		// message ends in a newline that survives because send trims only the ends of the whole
		// reply.
		String s = insert("{\"c_goonum\":\"G5-30\",\"c_ex11\":\"KG\"}", "");
		assertEquals("导入成功c_ex11字段，列值KG不存在!\n", new JSONObject(s).getString("errmsg"));
		assertEquals("KG", col("c_ex11", "G5-30"));
	}

	@Test
	public void insertOneGoods() throws Exception {
		// In a batch, c_ex11 02 becomes LBS, and an apostrophe in a name is stored intact.
		String s = post("/weldavel/goods/insertOneGoods?" + APP, "json=" + enc("{\"data\":[{\"c_goonum\":\"G5-40\",\"c_ex11\":\"02\"},{\"c_goonum\":\"G5-41\",\"c_goonam\":\"Forty-one's\"}]}"));
		assertEquals("{\"code\":200,\"errmsg\":\"导入成功\"}", s);
		assertEquals("LBS", col("c_ex11", "G5-40"));
		assertEquals("Forty-one's", col("c_goonam", "G5-41"));
		// a record that is not imported (a code with a space) before one that is still fails the call
		s = post("/weldavel/goods/insertOneGoods?" + APP, "json=" + enc("{\"data\":[{\"c_goonum\":\"G5 42\"},{\"c_goonum\":\"G5-43\"}]}"));
		// G5 42 is refused because of its space, which makes the reply code 500, but G5-43 after
		// it is still stored.
		assertEquals("{\"code\":500,\"errmsg\":\"导入失败\"}", s);
		assertEquals("G5-43", col("c_goonum", "G5-43"));
	}

	@Test
	public void getGoods() throws Exception {
		// c_ex62 to c_ex70 are all sent, most of them blank, and the body is raw JSON rather than
		// a form.
		String g = "{\"c_goonum\":\"G5-50\",\"c_goonam\":\"临时\",\"c_ex62\":\"a\",\"c_ex63\":\"\",\"c_ex64\":\"\",\"c_ex65\":\"\",\"c_ex66\":\"\","
				+ "\"c_ex67\":\"\",\"c_ex68\":\"\",\"c_ex69\":\"蓝\",\"c_ex70\":\"\",\"c_clsnum\":\"G5A\"}";
		// The good is then found in temp_goods with the values that were sent.
		assertEquals("success", post("/weldavel/goods/getGoods?" + APP, "{\"data\":[" + g + "]}"));
		assertEquals(1, rows("select 1 from temp_goods where c_goonum = 'G5-50' and c_goonam = '临时' and c_ex62 = 'a' and c_ex69 = '蓝' and c_clsnum = 'G5A'", 1).size());
	}

	@Test
	public void delGood() throws Exception {
		sql("insert into tba_goocod (c_goonum, c_credat) values ('G5-60', now())", "insert into tba_goocod (c_goonum, c_credat) values ('G5-61', now())");
		// Deletion reads a goonums array from the json query parameter and answers in plain text.
		assertEquals("删除成功", get("/weldavel/goods/delGood?" + APP + "&json=" + enc("{\"goonums\":[\"G5-60\",\"G5-61\"]}")));
		assertEquals(0, rows("select 1 from tba_goocod where c_goonum in ('G5-60', 'G5-61')", 1).size());
	}

	@Test
	public void importsAndDeletesNeedTheAppAccount() throws Exception {
		sql("insert into tba_goocod (c_goonum, c_credat) values ('G5-70', now())");
		String bad = "appid=crmapi&apppwd=x";
		assertTrue(post("/weldavel/goods/insertOneGood?" + bad, "json=" + enc("{\"c_goonum\":\"G5-71\"}")).contains("\"errcode\":101"));
		assertTrue(post("/weldavel/goods/insertOneGoods?" + bad, "json=" + enc("{\"data\":[{\"c_goonum\":\"G5-72\"}]}")).contains("\"errcode\":101"));
		assertTrue(post("/weldavel/goods/getGoods?" + bad, "{\"data\":[]}").contains("\"errcode\":101"));
		assertTrue(get("/weldavel/goods/delGood?" + bad + "&json=" + enc("{\"goonums\":[\"G5-70\"]}")).contains("\"errcode\":101"));
		// Only G5-70 matches G5-7% afterwards: the rejected imports stored neither G5-71 nor
		// G5-72, and the rejected delete left G5-70 in place.
		assertEquals(1, rows("select 1 from tba_goocod where c_goonum like 'G5-7%'", 1).size());
	}
}
