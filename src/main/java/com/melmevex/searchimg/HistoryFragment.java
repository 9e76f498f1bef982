/*
 * Shows the search history in a list whose header holds a clear button, and lets the user open,
 * multi-select and remove items. Items added before the fragment is attached wait in mTempItemList
 * and are written to HistoryDB in onAttach; after that, add goes to the adapter. After each change
 * the adapter reports the item count, which hides the clear button when the list is empty. From
 * Honeycomb on, selection runs in a contextual action mode whose subtitle shows how many items are
 * checked.
 */
package com.melmevex.searchimg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class HistoryFragment extends SherlockFragment{
	private Context mContext;
	private HistoryListAdapter mAdapter;
	private ListView listView;
	private View listHeaderView;
	private Button clearBtn;
	private ArrayList<SearchItem> mTempItemList = new ArrayList<SearchItem>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Queued items are written to the database before the adapter below is created.
		if (!mTempItemList.isEmpty()) {
			HistoryDB db = HistoryDB.getInstance(activity);
			db.open();
			for (SearchItem item : mTempItemList) {
				db.add(item);
			}
			db.close();
			mTempItemList.clear();
		}
		mAdapter = new HistoryListAdapter(mContext, new HistoryListAdapter.HistoryCallback() {
			
			@Override
			public void finishDataChanged(int currentItemCount) {
				// Called after each data change with the new item count.
				setClearBtnVisible(currentItemCount);
			}
		});
	}
	
	public void add(SearchItem item) {
		// A null adapter means onAttach has not run yet, so the item is queued.
		if (mAdapter==null) {
			mTempItemList.add(item);
		} else {
			mAdapter.add(item);
		}
	}
	
	public void clear() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("全部清除")
				.setMessage("是否清除所有搜索记录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button clears the list; the cancel handler does
						// nothing, so the dialog simply closes.
						mAdapter.clear();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		dialog.show();
	} 
	
	private void setClearBtnVisible(int count) {
		// clearBtn is null until onCreateView, so counts reported earlier are ignored.
		if (clearBtn != null) {
			if (count<=0) {
				// INVISIBLE rather than GONE, so the header keeps its space when the list is
				// empty.
				clearBtn.setVisibility(View.INVISIBLE);
			} else {
				clearBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState) {
		View v = inf.inflate(R.layout.fragment_history, parent, false);
		listView = (ListView)v.findViewById(R.id.list_history);
		// add list header
		listHeaderView = inf.inflate(R.layout.header_list_history, listView, false);
		// The header takes list position 0, so item positions are shifted by one.
		listView.addHeaderView(listHeaderView);
		clearBtn = (Button)listHeaderView.findViewById(R.id.btn_clear_history);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Modal multiple choice starts the action mode on a long press.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(new ChoiceCallBack());
		} 
		
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adView, View view, int position,
					long id) {
				try {
					// The adapter from adView wraps the header, so position already allows for it;
					// clicking the header yields no SearchItem, and the resulting exception is
					// dropped.
					SearchItem searchItem = (SearchItem)adView.getAdapter().getItem(position);
					MelmevexApplocation.visitResultPage(HistoryFragment.this.mContext, searchItem.result);
				} catch (Exception e) {}
			}
		});
		
		// Sets the starting visibility now that the button exists.
		setClearBtnVisible(mAdapter.getCount());
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clear();
			}
		});
		return v;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	class ChoiceCallBack implements AbsListView.MultiChoiceModeListener {

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
				boolean checked) {
			// The adapter tracks checks by the row id cast to int, not by list position.
			mAdapter.setCheckedState((int) id, checked);
			setSubtitle(mode);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.delete_select:
					// Acts on the items the adapter has marked as checked, then ends the mode.
					mAdapter.clearChecked();
					mode.finish();
					break;
			}
			// Returns true for any menu item, so every click counts as handled.
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// mContext is the Activity stored in onAttach, so the cast holds.
			MenuInflater inflater = ((Activity) mContext).getMenuInflater();
			inflater.inflate(R.menu.list_select_menu, menu);
			setSubtitle(mode);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}
		
		private void setSubtitle(ActionMode mode) {
			// For example, three checked rows give a subtitle containing 3, and zero removes the
			// subtitle.
			int count = listView.getCheckedItemCount();
			switch (count) {
				case 0:
					mode.setSubtitle(null);
					break;
				default:
					mode.setSubtitle("选中" + count + "项");
					break;
			}
		}
	}
	
}
