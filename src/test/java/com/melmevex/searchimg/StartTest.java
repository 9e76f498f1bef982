/*
 * Checks the start screen. There must be three tabs in tab mode, with only the picture picker of
 * the Google tab shown. Each tab's fragment, found by its label used as tag, must be visible once
 * that tab is selected. The labels are compared as literal strings in addTab's order: Google,
 * Baidu, history.
 */
package com.melmevex.searchimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void showsThreeTabsGoogleFirst() throws Exception {
		MainActivity activity = Screens.start();
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(3, bar.getTabCount());
		assertTrue(activity.findViewById(R.id.btn_select_img).isShown());
		assertTrue(activity.findViewById(R.id.img_selected).isShown());
		// The upload controls and the copy button stay hidden until a picture is picked and
		// uploaded.
		assertFalse(activity.findViewById(R.id.container_upload).isShown());
		assertFalse(activity.findViewById(R.id.btn_copy_link).isShown());
		String[] labels = { "谷歌", "百度", "历史" };
		for (int i = 0; i < 3; i++) {
			Screens.selectTab(activity, i);
			assertEquals(labels[i], bar.getTabAt(i).getText());
			// Each tag is the tab's label, because addTab uses getString(label) as the tag.
			assertTrue(activity.getSupportFragmentManager().findFragmentByTag(labels[i]).isVisible());
		}
		UploadFragment google = (UploadFragment) activity.getSupportFragmentManager().findFragmentByTag(labels[0]);
		UploadFragment baidu = (UploadFragment) activity.getSupportFragmentManager().findFragmentByTag(labels[1]);
		// KEY_SEARCH is false for Google and true for Baidu, as uploadFragment sets it.
		assertFalse(google.getArguments().getBoolean(UploadFragment.KEY_SEARCH));
		assertTrue(baidu.getArguments().getBoolean(UploadFragment.KEY_SEARCH));
		// After the loop the history tab is selected, so the Google fragment is detached and not
		// visible.
		assertFalse(google.isVisible());
		assertTrue(activity.findViewById(R.id.list_history).isShown());
		Screens.selectTab(activity, 0);
		assertTrue(google.isVisible());
		assertTrue(activity.findViewById(R.id.btn_select_img).isShown());
		// Back on the Google tab, the history fragment is detached and its views are removed, so
		// its list id is no longer found.
		assertEquals(null, activity.findViewById(R.id.list_history));
	}
}
