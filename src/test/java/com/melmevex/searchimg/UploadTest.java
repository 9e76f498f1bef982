/*
 * Drives the whole pick-and-upload flow on a started MainActivity against the server that Screens
 * starts. A picture is picked by answering the select button's request, then decoded in the
 * background and uploaded. Its result link is then checked in the views, the history, the
 * clipboard and a view intent. Two picture files are written from one of the app's drawables, so
 * each upload carries real PNG bytes. Background work is awaited with Screens.waitFor, which polls
 * until a view shows.
 */
package com.melmevex.searchimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MainActivity activity;
	private File pictureA;
	private File pictureB;

	@Before
	public void setUp() throws Exception {
		activity = Screens.start();
		// The file is read from the source tree, so the test must run from the project root.
		byte[] png = Files.readAllBytes(Path.of("src/main/res/drawable/item_photo_none.png"));
		pictureA = Files.write(folder.getRoot().toPath().resolve("a.png"), png).toFile();
		// The same picture with one more byte after its end: another upload, still decodable.
		pictureB = Files.write(folder.getRoot().toPath().resolve("b.png"), Arrays.copyOf(png, png.length + 1)).toFile();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}

	/** Answers the select button's ACTION_GET_CONTENT request with uri. */
	private void pick(Uri uri) {
		activity.findViewById(R.id.btn_select_img).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		// receiveResult hands the pick back to the activity's result handling as a picker app
		// would, with the Uri as the result data.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private void pickAndUpload(File picture) throws Exception {
		pick(Uri.fromFile(picture));
		// The upload button showing is taken as the sign that the picture has decoded.
		Screens.waitFor(() -> shown(R.id.btn_upload_search));
		activity.findViewById(R.id.btn_upload_search).performClick();
		// The copy button showing is taken as the sign that the server has answered with a link.
		Screens.waitFor(() -> shown(R.id.btn_copy_link));
	}

	@Test
	public void pickShowsPictureFromGalleryAndRefusesOtherFiles() throws Exception {
		Uri gallery = Uri.parse("content://gallery/images/7");
		// Robolectric's content resolver answers queries on this Uri with this cursor. Its single
		// column gives pictureA's path, which imgUri2Path reads as column 0.
		shadowOf(activity.getContentResolver()).setCursor(gallery, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public String getString(int column) { return pictureA.getPath(); }
			@Override public void close() {}
		});
		pick(gallery);
		// The size text is checked right after the pick, before waiting for the decode.
		assertEquals("图片大小：338b", ((TextView) activity.findViewById(R.id.text_img_size)).getText().toString());
		Screens.waitFor(() -> shown(R.id.btn_upload_search));
		assertTrue(shown(R.id.container_upload));

		File text = folder.newFile("notes.txt");
		Files.write(text.toPath(), "no picture".getBytes());
		pick(Uri.fromFile(text));
		// A text file does not decode as a picture, so the app shows a toast instead of the upload
		// button.
		Screens.waitFor(() -> "请选择正确的图片文件".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uploadOnEachEngineGivesItsLinkAndAddsHistory() throws Exception {
		// The Google tab is selected at start, so this first upload goes to Google.
		pickAndUpload(pictureA);
		assertTrue(!shown(R.id.container_upload) && shown(R.id.btn_visit_browser));
		// Some progress was reported during the upload.
		assertTrue(((ProgressBar) activity.findViewById(R.id.progress_upload)).getProgress() > 0);
		Screens.selectTab(activity, 1);
		// Both pictures are uploaded on the Baidu tab; the extra byte in pictureB changes its
		// digest and so its link.
		pickAndUpload(pictureA);
		pickAndUpload(pictureB);
		Screens.selectTab(activity, 2);
		ListView list = (ListView) activity.findViewById(R.id.list_history);
		// Three uploads plus the view at position 0.
		assertEquals(4, list.getCount());
		// Newest first: Baidu with B, Baidu with A, then Google with A.
		SearchItem baiduB = (SearchItem) list.getItemAtPosition(1);
		SearchItem baiduA = (SearchItem) list.getItemAtPosition(2);
		SearchItem googleA = (SearchItem) list.getItemAtPosition(3);
		assertEquals(pictureA.getPath(), googleA.path);
		assertEquals("1", googleA.engine);
		// The engine stored is "0" for Baidu and "1" for Google.
		assertEquals("0", baiduA.engine);
		assertTrue(googleA.result, googleA.result.contains("/google/"));
		assertTrue(baiduA.result, baiduA.result.contains("/baidu/"));
		// The last path segment, slash included, is the picture's digest, so the same bytes give
		// the same ending on both engines.
		String digestA = baiduA.result.substring(baiduA.result.lastIndexOf('/'));
		assertTrue(googleA.result.endsWith(digestA));
		assertNotEquals(baiduA.result, baiduB.result);
	}

	@Test
	public void cancelGoesBackToSelected() throws Exception {
		pickAndUpload(pictureA);
		pick(Uri.fromFile(pictureB));
		Screens.waitFor(() -> shown(R.id.btn_upload_search));
		activity.findViewById(R.id.btn_upload_search).performClick();
		// Checked at once, before the upload can finish, so the cancel button and the progress bar
		// are still shown.
		assertTrue(shown(R.id.btn_cancel_upload) && shown(R.id.progress_upload));
		activity.findViewById(R.id.btn_cancel_upload).performClick();
		// The sleep gives the cancelled background task time to end before idling runs what it
		// posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.btn_upload_search));
		// The cancelled upload produces no link.
		assertTrue(!shown(R.id.btn_cancel_upload) && !shown(R.id.progress_upload) && !shown(R.id.btn_copy_link));
	}

	@Test
	public void copyPutsTheLinkOnTheClipboardAndOpenViewsIt() throws Exception {
		pickAndUpload(pictureA);
		// Coming back to the tab rebuilds the view and decodes the picture again: the link stays.
		Screens.selectTab(activity, 2);
		Screens.selectTab(activity, 0);
		// The sleep and the idle let the picture decode again into the rebuilt view.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.btn_copy_link) && !shown(R.id.container_upload));
		activity.findViewById(R.id.btn_copy_link).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Read through android.content.ClipboardManager: the text set by the app shows up as the
		// first item of the primary clip.
		String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(link, link.contains("/google/"));

		activity.findViewById(R.id.btn_visit_browser).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The browser intent carries the same link that was copied.
		assertEquals(Uri.parse(link), view.getData());
	}
}
