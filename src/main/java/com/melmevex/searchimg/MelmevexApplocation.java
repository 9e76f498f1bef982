/*
 * Holds static helpers that keep no state and act only through the Context they are given. The
 * Application subclass overrides nothing of the Application lifecycle.
 */
package com.melmevex.searchimg;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.widget.Toast;

public class MelmevexApplocation extends Application {

	public static void visitResultPage(Context context, String link) {
		// ACTION_VIEW on the parsed link lets the system pick the app, such as a browser for an
		// http link. If no app can handle it, startActivity throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A file: URI gives its path, a content: URI the DATA column of its row, or null when it has none.
	 */
	public static String imgUri2Path(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Only the DATA column is requested, so it is column 0 of the cursor.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// query can return null, for example when no provider handles the Uri; the path then stays
		// null.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// This is the older text-only clipboard API; setText replaces whatever clip was there.
		clipboard.setText(text);
	}
}
