/*
 * Drives the history tab of a started MainActivity. Rows come in through uploadFinished or are
 * written straight into HistoryDB, and each test checks both the ListView and what HistoryDB then
 * holds. The list counts one extra view at position 0, so history rows start at position 1. The
 * main looper is idled after clicks, so posted work and dialog handling finish before the
 * assertions.
 */
package com.melmevex.searchimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Screens.start();
	}

	private static SearchItem item(int n) {
		// Engine "1" is the value Google uploads store, as UploadTest shows; n keeps each path and
		// link distinct.
		return SearchItem.newItem("/sdcard/" + n + ".png", "1", "http://127.0.0.1/result/google/" + n);
	}

	private ListView openHistory() {
		Screens.selectTab(activity, 2);
		return (ListView) activity.findViewById(R.id.list_history);
	}

	private View clearButton() {
		return activity.findViewById(R.id.btn_clear_history);
	}

	private ArrayList<SearchItem> stored() {
		// Reads the table itself, so assertions see what was stored and not only what the adapter
		// shows.
		HistoryDB db = HistoryDB.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		ArrayList<SearchItem> items = db.get();
		db.close();
		return items;
	}

	private String resultAt(ListView list, int position) {
		// Positions include the view at 0, so position 1 is the newest history row.
		return ((SearchItem) list.getItemAtPosition(position)).result;
	}

	/** A list with rows 1 to 3, row 3 first. */
	private ListView listOfThree() {
		for (int n = 1; n <= 3; n++) {
			// This takes the same path as a finished upload, from MainActivity into the history
			// fragment.
			activity.uploadFinished(item(n));
		}
		return openHistory();
	}

	@Test
	public void listShowsNewest20ThenEachNewSearchAndOpensTappedRow() {
		HistoryDB db = HistoryDB.getInstance(activity);
		db.open();
		// 21 rows go straight into the table and a 22nd through the activity; the list then shows
		// 20 of them, newest first, after the view at position 0.
		for (int n = 1; n <= 21; n++) {
			db.add(item(n));
		}
		db.close();
		activity.uploadFinished(item(22));
		ListView list = openHistory();
		assertEquals(21, list.getCount());
		assertEquals(item(22).result, resultAt(list, 1));
		// Positions 1 to 20 hold items 22 down to 3, so items 1 and 2 are not shown.
		assertEquals(item(3).result, resultAt(list, 20));
		assertEquals(View.VISIBLE, clearButton().getVisibility());

		activity.uploadFinished(item(23));
		assertEquals(item(23).result, resultAt(list, 1));

		// Position 0 is not a history row, so tapping it starts nothing.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Once item 23 is on top, position 2 holds item 22, and tapping it opens that item's
		// result link.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(item(22).result), view.getData());
	}

	@Test
	public void clearAllAsksFirstAndEmptiesListAndTable() {
		ListView list = listOfThree();
		clearButton().performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancel keeps all three rows, both in the list and in the table.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list.getCount());
		assertEquals(3, stored().size());

		clearButton().performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertEquals(0, stored().size());
		// With no rows left the clear button is hidden but keeps its space, since INVISIBLE
		// differs from GONE.
		assertEquals(View.INVISIBLE, clearButton().getVisibility());
	}

	@Test
	public void deleteSelectedRemovesOnlyCheckedRows() {
		ListView list = listOfThree();
		// With the newest on top, positions 1 and 3 are items 3 and 1.
		list.setItemChecked(1, true);
		list.setItemChecked(3, true);
		shadowOf(Looper.getMainLooper()).idle();
		// The multi-choice action mode is private to ListView and is read by reflection.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		assertEquals("选中2项", mode.getSubtitle());
		// Runs the delete menu item as if it were tapped.
		mode.getMenu().performIdentifierAction(R.id.delete_select, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		// Only item 2 remains, at the first row position.
		assertEquals(item(2).result, resultAt(list, 1));
		ArrayList<SearchItem> rows = stored();
		assertEquals(1, rows.size());
		assertEquals(item(2).result, rows.get(0).result);
	}
}
