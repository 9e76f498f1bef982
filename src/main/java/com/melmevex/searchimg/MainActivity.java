/*
 * Builds the three action-bar tabs in onCreate. Each tab has a TabListener that attaches its
 * fragment when the tab is selected and detaches it when another tab is chosen. The two
 * UploadFragment tabs differ only in the KEY_SEARCH argument, which is true for Baidu. Finished
 * uploads arrive through uploadFinished and go to the history fragment held in mHistoryFragment.
 * The selected tab index is saved in the state bundle and selected again after the tabs are
 * rebuilt.
 */
package com.melmevex.searchimg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Three tabs: search on Google, search on Baidu, and the history, which receives each finished search.
 */
public class MainActivity extends SherlockFragmentActivity implements UploadFragment.Callback {
	private static final String KEY_TAB = "tab";
	private HistoryFragment mHistoryFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// In tab mode the first tab added is selected, so its listener attaches the Google
		// fragment here.
		addTab(bar, R.string.tab_google, uploadFragment(false));
		addTab(bar, R.string.tab_baidu, uploadFragment(true));
		// The cast holds because the returned fragment is either this new HistoryFragment or the
		// one restored under the same tag.
		mHistoryFragment = (HistoryFragment) addTab(bar, R.string.tab_history, new HistoryFragment());
		if (savedInstanceState != null) {
			// This runs after all three tabs exist, so the saved index 0 to 2 is in range.
			bar.setSelectedNavigationItem(savedInstanceState.getInt(KEY_TAB));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TAB, getSupportActionBar().getSelectedNavigationIndex());
	}

	private static Fragment uploadFragment(boolean baidu) {
		Fragment fragment = new UploadFragment();
		Bundle args = new Bundle();
		args.putBoolean(UploadFragment.KEY_SEARCH, baidu);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A fragment restored under the tab's tag takes the place of the new one. Returns the tab's fragment.
	 */
	private Fragment addTab(ActionBar bar, int label, Fragment fragment) {
		// The label string is also the fragment tag, so findFragmentByTag with a tab's label finds
		// that tab's fragment.
		String tag = getString(label);
		// After the activity is recreated, the fragment manager already holds the old fragment
		// under this tag. Reusing it keeps a second copy from being added.
		Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
		TabListener listener = new TabListener(restored != null ? restored : fragment, tag);
		bar.addTab(bar.newTab().setText(label).setTabListener(listener));
		return listener.mFragment;
	}

	@Override
	public void uploadFinished(SearchItem item) {
		mHistoryFragment.add(item);
	}

	private static class TabListener implements ActionBar.TabListener {
		private final Fragment mFragment;
		private final String mTag;

		TabListener(Fragment fragment, String tag) {
			mFragment = fragment;
			mTag = tag;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// A fragment the manager already holds only needs attach. The first time, add places
			// it in the activity's content view under its tag.
			if (mFragment.isAdded() || mFragment.isDetached()) {
				ft.attach(mFragment);
			} else {
				ft.add(android.R.id.content, mFragment, mTag);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Detach removes the fragment's views but keeps the instance in the manager, so
			// selecting the tab again reattaches the same fragment.
			ft.detach(mFragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
