/*
 * Loads the history once from HistoryDB in the constructor and serves it to a list view from
 * memory. add, clear and clearChecked each open HistoryDB, write the change and close it, then
 * apply the same change to mItemList and call dataChanged. setCheckedState only records ids in
 * mCheckedIds; nothing is deleted until clearChecked uses them.
 */
package com.melmevex.searchimg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmevex.net.SearchEngine;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The history rows, newest first. Each change goes to HistoryDB at once and is then reported through
 * HistoryCallback.
 */
public class HistoryListAdapter extends BaseAdapter {
	private Context mContext;
	private HistoryCallback mCallback;
	private ArrayList<SearchItem> mItemList;
	/**
	 * Ids of checked rows, in the order they were checked; checking an id again stores it again,
	 * and unchecking removes one occurrence.
	 */
	private ArrayList<Integer> mCheckedIds = new ArrayList<Integer>();

	public HistoryListAdapter(Context context, HistoryCallback callback) {
		mContext = context;
		mCallback = callback;
		HistoryDB db = openDB();
		mItemList = db.get();
		db.close();
	}

	private HistoryDB openDB() {
		HistoryDB db = HistoryDB.getInstance(mContext);
		db.open();
		return db;
	}

	private void dataChanged() {
		// The view is refreshed before the callback runs, and the callback gets the count after
		// the change, for example 0 after clear.
		notifyDataSetChanged();
		mCallback.finishDataChanged(mItemList.size());
	}

	public void add(SearchItem item) {
		HistoryDB db = openDB();
		// The database's id is kept on the item so getItemId and clearChecked can match this row
		// later.
		item.id = db.add(item);
		db.close();
		mItemList.add(0, item);
		dataChanged();
	}

	public void clear() {
		HistoryDB db = openDB();
		db.deleteAll();
		db.close();
		mItemList.clear();
		mCheckedIds.clear();
		dataChanged();
	}

	public void setCheckedState(int id, boolean checked) {
		if (checked) {
			mCheckedIds.add(id);
		} else {
			// Integer.valueOf selects remove(Object), which removes the id itself; a plain int
			// would select remove(int) and remove by position.
			mCheckedIds.remove(Integer.valueOf(id));
		}
	}

	/**
	 * Deletes the checked rows from the database and the list.
	 */
	public void clearChecked() {
		HistoryDB db = openDB();
		for (Integer id : mCheckedIds) {
			db.delete(String.valueOf(id));
		}
		db.close();
		// The iterator's own remove lets the list shrink while it is walked; removing through the
		// list inside this loop would throw ConcurrentModificationException.
		for (Iterator<SearchItem> it = mItemList.iterator(); it.hasNext();) {
			// The int id is boxed, and contains compares it by equals with the stored Integers.
			if (mCheckedIds.contains(it.next().id)) {
				it.remove();
			}
		}
		// Emptied so that ids already deleted are not carried into a later clearChecked.
		mCheckedIds.clear();
		dataChanged();
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public SearchItem getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mItemList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the inflated layout's root must be a TextView or the
		// cast throws.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_list_history, parent, false);
		}
		SearchItem item = getItem(position);
		// Any engine value other than SearchEngine.ENGINE_BAIDU gets the Google tab's label.
		int engine = SearchEngine.ENGINE_BAIDU.equals(item.engine) ? R.string.tab_baidu : R.string.tab_google;
		view.setText(mContext.getString(engine) + "：" + item.result);
		return view;
	}

	public static interface HistoryCallback {
		void finishDataChanged(int currentItemCount);
	}
}
