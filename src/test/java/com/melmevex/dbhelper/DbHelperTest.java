/*
 * Runs BaseOpenHelper and ExistDBHelper under Robolectric against real SQLite files in the test
 * application. The first test runs every statement helper on one city table whose rows come from
 * City's public fields. The second supplies a prepared file through an overridden copyDataBase. It
 * then checks that the file is copied only once and that the copy refuses writes.
 */
package com.melmevex.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
	/**
	 * In a new table an autoincrement id starts at 1, which is why the inserts below return 1, 2
	 * and 3.
	 */
	private static final String CREATE = "create table city (id integer primary key autoincrement, name text, country text)";
	private final Context context = RuntimeEnvironment.getApplication();

	public static class City extends Model {
		public String name;
		public String country;
		/**
		 * 99 is never stored: the inserts still return ids 1 to 3, because Model leaves out fields
		 * that are not public.
		 */
		int id = 99;

		City(String name, String country) {
			this.name = name;
			this.country = country;
		}
	}

	/**
	 * Closes the cursor after reading its count, so no assertion leaves a cursor open.
	 */
	private static int count(Cursor cursor) {
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void statementsWorkOnOneTableThroughModel() {
		BaseOpenHelper helper = new BaseOpenHelper(context, "cities", "city", CREATE);
		helper.openDataBase();
		assertEquals(1, helper.insert(new City("Paris", "FR")));
		assertEquals(2, helper.insert(new City("Lyon", "FR")));
		assertEquals(3, helper.insert(new City("Berlin", "DE")));
		assertTrue(helper.update("name", "Lyon", new City("Lille", "FR")));
		// The first update renamed Lyon to Lille, so no row matches name Lyon any more and this
		// update returns false.
		assertFalse(helper.update("name", "Lyon", new City("Nice", "FR")));
		Cursor one = helper.queryOne("id", "2");
		assertTrue(one.moveToFirst());
		assertEquals("Lille", one.getString(one.getColumnIndex("name")));
		one.close();
		assertEquals(2, count(helper.query(new String[] { "country" }, new String[] { "FR" })));
		// Both pairs must match, so of the two French rows only Paris is counted.
		assertEquals(1, count(helper.query(new String[] { "country", "name" }, new String[] { "FR", "Paris" })));
		// The count of 2 is Berlin and Lille, so the match ignores case: Lille holds "Li", not
		// "li".
		assertEquals(2, count(helper.queryFuzzy("name", "li")));
		assertEquals(3, count(helper.query()));
		assertTrue(helper.delete("id", "3"));
		// delete reports whether a row was removed; id 3 is already gone the second time.
		assertFalse(helper.delete("id", "3"));
		// The bind arguments fill the ? marks in order, setting country XX on the row named Paris.
		helper.execSQL("update city set country = ? where name = ?", new Object[] { "XX", "Paris" });
		assertEquals(1, count(helper.query("select * from city where country = 'XX'")));
		helper.execSQL("delete from city where country = 'XX'");
		// Only Lille is left after the deletes above, so the first deleteAll returns true and the
		// second, on an empty table, returns false.
		assertTrue(helper.deleteAll());
		assertFalse(helper.deleteAll());
		helper.close();
	}

	static class Shipped extends ExistDBHelper {
		final File source;
		int copies;

		Shipped(Context context, File source) {
			super(context, "shipped", "city", null);
			this.source = source;
		}

		@Override
		protected void copyDataBase() {
			copies++;
			// renameTo moves the source away, so a second copy would fail this assertion as well
			// as raise the count.
			assertTrue(source.renameTo(mContext.getDatabasePath(mDbName)));
		}
	}

	@Test
	public void existingDatabaseIsCopiedOnceAndOpenedReadOnly() {
		File source = new File(context.getCacheDir(), "source.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(source, null);
		db.execSQL(CREATE);
		db.execSQL("insert into city (name, country) values ('Rome', 'IT')");
		db.close();
		Shipped helper = new Shipped(context, source);
		helper.createDataBase();
		// The second call must find the database already in place and not copy it again.
		helper.createDataBase();
		assertEquals(1, helper.copies);
		// No connection stays open on the file that the copy replaced.
		SQLiteDatabase copied = helper.getReadableDatabase();
		assertEquals(1, count(copied.query("city", null, null, null, null, null, null)));
		copied.close();
		helper.openDataBase();
		assertEquals(1, count(helper.queryOne("name", "Rome")));
		// insert gives -1 because the write is refused, and the count below stays at the one
		// shipped row.
		assertEquals(-1, helper.insert(new City("Milan", "IT")));
		assertEquals(1, count(helper.query()));
		helper.close();
	}
}
