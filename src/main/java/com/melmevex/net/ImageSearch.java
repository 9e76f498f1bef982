/*
 * Runs one image upload on an AsyncTask and passes its progress and result link to the
 * SearchCallback on the UI thread. search only starts when the path names an existing regular
 * file. abort cancels both the task and the shared SearchEngine's request.
 */
package com.melmevex.net;

import android.os.AsyncTask;

import java.io.File;

public class ImageSearch {
	private Searcher mSearcher;
	private SearchCallback mCallback;
	
	public ImageSearch(SearchCallback callback) {
		mCallback = callback;
	}
	
	public boolean search(String imgPath, boolean baidu){
		if (imgPath != null) {
			File f = new File(imgPath);
			if (f.exists() && f.isFile()) {
				mSearcher = new Searcher(baidu);
				mSearcher.execute(f);
				return true;
			}
		}
		return false;
	}
	
	public void abort(){
		try {
			mSearcher.cancel(true);
			SearchEngine.getInstance().cancelSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class Searcher extends AsyncTask<File, Integer, String> implements CustomMultipartEntity.ProgressListener {
		private boolean mIsBaidu;
		private SearchEngine mSearchEngine;
		private long mFileSize;
				
		public Searcher(boolean isBaidu) {
			mIsBaidu = isBaidu;
			mSearchEngine = SearchEngine.getInstance();
			// The engine is shared, so creating a Searcher moves progress reporting from any
			// earlier Searcher to this one.
			mSearchEngine.setProgressListener(this);
		}
		
		@Override
		protected String doInBackground(File... args) {
			mFileSize = args[0].length();
			return mSearchEngine.search(args[0], mIsBaidu);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A cancelled task reports no result, so the callback never hears about an aborted
			// upload.
			if (!isCancelled()) {
				mCallback.uploadFinished(result, mIsBaidu);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			mCallback.uploading(progress[0]);
		}

		@Override
		public void transferred(long num) {
			if (mFileSize>0) {
				// This is the percent of the file's bytes sent, e.g. 51200 of 204800 gives 25; the
				// multipart headers and boundaries add bytes, so the last values can go above 100.
				int progress = (int) ((num * 100) / mFileSize);
				publishProgress(progress);
			}
		}
		
	}
	
	public static interface SearchCallback {
		public void uploading(int progress);
		public void uploadFinished(String resultLink, boolean isBaidu);
	}
}
