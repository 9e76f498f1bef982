/*
 * Builds one history row either from three values or from a row of a HistoryDB cursor.
 */
package com.melmevex.searchimg;

import android.database.Cursor;

import com.melmevex.dbhelper.Model;

/**
 * One search of the history. Its public fields are the columns of HistoryDB.TABLENAME; the row id is
 * not public, so model2Values leaves it out and SQLite assigns it.
 */
public class SearchItem extends Model {
	public String path;
	public String engine;
	public String result;
	int id;

	public static SearchItem newItem(String path, String engine, String result) {
		SearchItem item = new SearchItem();
		item.path = path;
		item.engine = engine;
		item.result = result;
		return item;
	}

	/**
	 * Returns null for a row that lacks one of the columns.
	 */
	public static SearchItem cursor2Item(Cursor cursor) {
		try {
			// getColumnIndexOrThrow throws for a missing column, and the catch below turns that
			// into null, so callers of cursor2Item must allow for a null item.
			SearchItem item = newItem(cursor.getString(cursor.getColumnIndexOrThrow("path")),
					cursor.getString(cursor.getColumnIndexOrThrow("engine")),
					cursor.getString(cursor.getColumnIndexOrThrow("result")));
			item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			return item;
		} catch (Exception e) {
			return null;
		}
	}
}
