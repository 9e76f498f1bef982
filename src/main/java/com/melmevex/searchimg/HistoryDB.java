/*
 * Keeps the search history in a SQLite table through a BaseOpenHelper built from the
 * R.string.create_history statement. Callers wrap use in open and close, because the helper needs
 * an open handle. get returns the twenty rows with the highest ids, newest first; rows for which
 * SearchItem.cursor2Item returns null are dropped.
 */
package com.melmevex.searchimg;

import android.content.Context;
import android.database.Cursor;

import com.melmevex.dbhelper.BaseOpenHelper;

import java.util.ArrayList;

public class HistoryDB {
	public static final String DBNAME = "history";
	public static final String TABLENAME = "searchistory";
	private Context mContext;
	
	private static HistoryDB instance;
	private BaseOpenHelper mOpenHelper;
	
	/**
	 * The context from the first call is kept for the life of the instance; contexts passed later
	 * are ignored.
	 */
	public static HistoryDB getInstance(Context context) {
		if (instance==null) {
			instance=new HistoryDB(context);
		}
		return instance;
	}
	
	public HistoryDB(Context context) {
		mContext = context;
		String createSQL = mContext.getResources().getString(R.string.create_history);
		mOpenHelper = new BaseOpenHelper(context, DBNAME, TABLENAME, createSQL);
	}
	
	
	/**
	 * 清空搜索历史
	 * @return
	 */
	public boolean deleteAll() {
		return mOpenHelper.deleteAll();
	}
	
	/**
	 * delete selected history based on given key and value
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean delete(String key, String value) {
		return mOpenHelper.delete(key, value);
	}
	
	/**
	 * 删除当前history
	 * @param id
	 * @return
	 */
	public boolean delete(String id) {
		// Deletes by the id column, with the id bound as text.
		return mOpenHelper.delete("id", id);
	}

	
	public int add(SearchItem item) {
		// Returns the new row id, or -1 if the insert failed.
		return mOpenHelper.insert(item);
	}
	
	public ArrayList<SearchItem> get() {
		ArrayList<SearchItem> itemList = new ArrayList<SearchItem>();
		String querySQL="select * "+" from " +TABLENAME+" order by id desc limit 20";
		Cursor cursor = mOpenHelper.query(querySQL);
		while (cursor.moveToNext()) {
			SearchItem item = SearchItem.cursor2Item(cursor);
			if (item!=null) {
				itemList.add(item);
			}
		}
		cursor.close();
		return itemList;
	}

	public void open() {
		mOpenHelper.openDataBase();
	}

	public void close() {
		mOpenHelper.close();
	}
}
