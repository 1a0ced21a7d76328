/*
 * Checks DBManipulation1 directly against tables made by each test. execSQL returns rows as lists
 * of strings in select order, keeps SQL null as Java null and honours paging clauses. execUpdate
 * on a list of statements keeps either all of them or none.
 */
package common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import weldavel.AppTestBase;

public class DBManipulation1Test extends AppTestBase {
	@Test
	public void rowsComeInSelectOrderAsTextWithNullAsNullAndPage() throws Exception {
		sql("create table t_dbm (c_num int, c_nam varchar(10))",
				"insert into t_dbm values (1, 'a'), (2, null), (3, 'c'), (4, 'd')");
		DBManipulation1 db = new DBManipulation1("usr");
		try {
			// The second argument is how many columns are taken from each row, so c_nam comes
			// first here because the select lists it first, even though rows are ordered by c_num.
			ArrayList rows = db.execSQL("select c_nam, c_num from t_dbm order by c_num", 2);
			assertEquals(4, rows.size());
			assertEquals(Arrays.asList("a", "1"), rows.get(0));
			assertNull(((ArrayList) rows.get(1)).get(0));
			// start at 2 skips the first row and top 2 stops after two, so the page holds rows 2
			// and 3.
			ArrayList page = db.execSQL("select top 2 start at 2 c_num from t_dbm order by c_num", 1);
			assertEquals(Arrays.asList(Arrays.asList("2"), Arrays.asList("3")), page);
		} finally {
			db.disConnect();
		}
	}

	@Test
	public void batchReportsAFailingStatementAndKeepsNothing() throws Exception {
		sql("create table t_batch (c_num int)");
		DBManipulation1 db = new DBManipulation1("usr", "");
		try {
			// The second insert names a table that does not exist, so the list reports false and
			// the first insert is not kept either.
			assertFalse(db.execUpdate(new ArrayList<String>(Arrays.asList("insert into t_batch values (1)", "insert into t_nothere values (2)"))));
			assertEquals(0, db.execSQL("select * from t_batch", 1).size());
			assertTrue(db.execUpdate(new ArrayList<String>(Arrays.asList("insert into t_batch values (1)"))));
		} finally {
			db.disConnect();
		}
	}
}
