/*
 * Runs on a background thread in two passes. The first pass decodes only the bounds, and the
 * second decodes the pixels at the sample size picked from those bounds. onPostExecute then
 * reports the result on the main thread. mHasPath carries from doInBackground to onPostExecute
 * whether a path was given.
 */
package com.melmevex.searchimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

/**
 * Decodes a picture file in the background, scaled down by a power of two while it stays larger than
 * the screen. A null path decodes nothing and calls nothing back.
 */
public class ImageLoader extends AsyncTask<String, Void, Bitmap> {
	private Context mContext;
	private ImageLoaderCallback mCallback;
	private boolean mHasPath;

	public ImageLoader(Context context, ImageLoaderCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... paths) {
		mHasPath = paths[0] != null;
		if (!mHasPath) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(paths[0], options);
		DisplayMetrics screen = mContext.getResources().getDisplayMetrics();
		options.inSampleSize = 1;
		// Both halved sides must still reach the screen size. Example for a 4320x7680 picture on a
		// 1080x1920 screen: at 1, 2160 and 3840 pass, so the size becomes 2; at 2, 1080 and 1920
		// pass, so it becomes 4; at 4, 540 is below 1080, so it stops. The bitmap is decoded at
		// 1080x1920.
		while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
				&& options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(paths[0], options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (mHasPath) {
			// successOrNot is false when the second decode returned null, as it does for a file
			// that is not a picture.
			mCallback.finishImageDecode(bitmap != null, bitmap);
		}
	}

	public static interface ImageLoaderCallback {
		void finishImageDecode(boolean successOrNot, Bitmap bitmap);
	}
}
