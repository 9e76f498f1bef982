/*
 * A fragment that picks an image through a content chooser, decodes it off the main thread with
 * ImageLoader, uploads it with ImageSearch and shows the returned link. onAttach builds the upload
 * and decode callbacks before any view exists. onViewCreated binds the views and rebuilds their
 * visibility from mState, so a recreated view shows the same stage again. A finished upload is
 * also passed to the host activity when that activity implements Callback.
 */
package com.melmevex.searchimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melmevex.net.ImageSearch;
import com.melmevex.net.SearchEngine;

import java.io.File;

/**
 * Lets the user pick an image, upload it for a search and then copy or open the result link. The
 * visible controls follow mState, which moves DEFAULT -> SELECTED -> UPLOAD -> FINISHED, and
 * cancelling goes from UPLOAD back to SELECTED. A new pick goes back to DEFAULT until it decodes.
 */
public class UploadFragment extends SherlockFragment {

	/**
	 * The chooser is launched with this code, and onActivityResult ignores results that carry any
	 * other code.
	 */
	public static final int REQUEST_CODE = 0xe9;

	public static final int STATE_DEFAULT = 0;

	public static final int STATE_SELECTED = 1;

	public static final int STATE_UPLOAD = 2;

	public static final int STATE_FINISHED = 3;

	/**
	 * The fragment's arguments must hold this boolean before upload is tapped, because the upload
	 * click reads it and passes it straight to ImageSearch.search.
	 */
	public static final String KEY_SEARCH = "current";

	private Activity mActivity;

	/**
	 * The state lives in a field rather than in the views, so changeUIVisible can restore the
	 * controls after the view is rebuilt.
	 */
	private int mState = STATE_DEFAULT;

	private ImageSearch mImageSearch;

	private Callback mActivityCallback;

	private ImageView mImageSelected;

	private Button mBtnSelectImg;

	private Button mBtnUploadSearch;

	private Button mBtnCancelUpload;

	private Button mBtnCopyLink;

	private Button mBtnVisitBrowser;

	private TextView mTextImgSize;

	private ProgressBar mProgressUpload;

	private View mContainerUpload;

	/**
	 * This path comes from imgUri2Path and stays null until an image is picked.
	 */
	private String mImagePath;

	private ImageLoader.ImageLoaderCallback mLoadCallback;

	private Bitmap mDefaultBitmap;

	/**
	 * The link is set only when a non-null result arrives. The copy and visit buttons show only in
	 * FINISHED, so they read a link that has been set.
	 */
	private String mResultLink;

	interface Callback {
		void uploadFinished(SearchItem item);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// If the activity does not implement Callback, this field stays null and a finished upload
		// only updates this fragment's own UI.
		if (activity instanceof Callback)
			this.mActivityCallback = (Callback) activity;

		mImageSearch = new ImageSearch(new ImageSearch.SearchCallback() {

			@Override
			public void uploading(int progress) {
				mProgressUpload.setProgress(progress);
			}

			@Override
			public void uploadFinished(String resultUrl, boolean isBaidu) {
				// A null result URL leaves mState at UPLOAD, so the progress bar and cancel button
				// stay on screen.
				if (resultUrl != null) {
					mResultLink = resultUrl;
					mState = STATE_FINISHED;
					changeUIVisible();
					if (mActivityCallback != null) {
						SearchItem item = SearchItem.newItem(mImagePath,
								isBaidu ? SearchEngine.ENGINE_BAIDU : SearchEngine.ENGINE_GOOGLE, mResultLink);
						mActivityCallback.uploadFinished(item);
					}
				}
			}
		});

		// This placeholder is decoded once per attach and is shown while a newly picked image
		// decodes.
		mDefaultBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
				R.drawable.item_photo_none);

		mLoadCallback = new ImageLoader.ImageLoaderCallback() {

			@Override
			public void finishImageDecode(boolean successOrNot, Bitmap bitmap) {
				// On a failed decode, the state and the image are left unchanged and a toast asks
				// for a valid image file.
				if (successOrNot) {
					// A new pick starts from DEFAULT. A rebuilt view keeps an upload or its result.
					if (mState == STATE_DEFAULT)
						mState = STATE_SELECTED;
					changeUIVisible();
					mImageSelected.setImageBitmap(bitmap);
				} else
					MelmevexApplocation.showToast(mActivity, "请选择正确的图片文件");
			}
		};
	}

	private void changeUIVisible() {
		// DEFAULT and FINISHED set only the container and the two link buttons. The upload, cancel
		// and progress controls are hidden inside the container, so their last visibility stays as
		// it was. SELECTED and UPLOAD reset the progress bar to 0.
		switch (mState) {
		case STATE_DEFAULT:
			mContainerUpload.setVisibility(View.GONE);
			mBtnVisitBrowser.setVisibility(View.GONE);
			mBtnCopyLink.setVisibility(View.GONE);
			break;

		case STATE_SELECTED:
			mContainerUpload.setVisibility(View.VISIBLE);
			mBtnUploadSearch.setVisibility(View.VISIBLE);
			mBtnCancelUpload.setVisibility(View.GONE);
			mProgressUpload.setVisibility(View.GONE);
			mBtnVisitBrowser.setVisibility(View.GONE);
			mBtnCopyLink.setVisibility(View.GONE);
			mProgressUpload.setProgress(0);
			break;

		case STATE_UPLOAD:
			mContainerUpload.setVisibility(View.VISIBLE);
			mBtnUploadSearch.setVisibility(View.GONE);
			mBtnCancelUpload.setVisibility(View.VISIBLE);
			mProgressUpload.setVisibility(View.VISIBLE);
			mBtnVisitBrowser.setVisibility(View.GONE);
			mBtnCopyLink.setVisibility(View.GONE);
			mProgressUpload.setProgress(0);
			break;

		case STATE_FINISHED:
			mContainerUpload.setVisibility(View.GONE);
			mBtnVisitBrowser.setVisibility(View.VISIBLE);
			mBtnCopyLink.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void setTextViewSize() {
		if (mImagePath != null) {
			File imgFile = new File(mImagePath);
			if (imgFile.exists() && imgFile.isFile()) {
				long byteCount = imgFile.length();
				// Integer division truncates the size. For example, 1500 bytes gives 1 and shows
				// "1Kb", while 800 bytes gives 0 and falls back to "800b". A missing file or a
				// path that is not a file leaves the earlier text in place.
				int kbCount = (int) (byteCount / 1024);
				String result = "";
				if (kbCount <= 0)
					result = byteCount + "b";
				else
					result = kbCount + "Kb";
				mTextImgSize.setText("图片大小：" + result);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so this branch depends on a cancelled chooser returning null
		// data.
		if (requestCode == REQUEST_CODE && data != null) {
			Uri selectImage = data.getData();
			// Showing the placeholder and resetting to DEFAULT hides the upload controls until the
			// decode callback moves the state to SELECTED.
			mImageSelected.setImageBitmap(mDefaultBitmap);
			mState = STATE_DEFAULT;
			mImagePath = MelmevexApplocation.imgUri2Path(mActivity, selectImage);
			setTextViewSize();
			new ImageLoader(mActivity, mLoadCallback).execute(mImagePath);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_upload, container, false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBtnCancelUpload = (Button) view.findViewById(R.id.btn_cancel_upload);
		mBtnSelectImg = (Button) view.findViewById(R.id.btn_select_img);
		mBtnCopyLink = (Button) view.findViewById(R.id.btn_copy_link);
		mBtnUploadSearch = (Button) view.findViewById(R.id.btn_upload_search);
		mBtnVisitBrowser = (Button) view.findViewById(R.id.btn_visit_browser);
		mImageSelected = (ImageView) view.findViewById(R.id.img_selected);
		mTextImgSize = (TextView) view.findViewById(R.id.text_img_size);
		mProgressUpload = (ProgressBar) view.findViewById(R.id.progress_upload);
		mContainerUpload = view.findViewById(R.id.container_upload);

		changeUIVisible();
		setTextViewSize();
		// The current path is decoded again so that a rebuilt view shows the image. The callback
		// keeps UPLOAD or FINISHED when the state is already past DEFAULT.
		new ImageLoader(mActivity, mLoadCallback).execute(mImagePath);

		mBtnSelectImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		mBtnCopyLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MelmevexApplocation.copyToClipboard(mActivity, mResultLink);

			}
		});
		mBtnVisitBrowser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MelmevexApplocation.visitResultPage(mActivity, mResultLink);
			}
		});

		mBtnCancelUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the upload is aborted, SELECTED brings back the upload button and resets
				// the progress bar to 0.
				mImageSearch.abort();
				mState = STATE_SELECTED;
				changeUIVisible();
			}
		});
		mBtnUploadSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The controls switch before the search starts, so the progress bar is visible and
				// at 0 before the first progress callback arrives.
				mState = STATE_UPLOAD;
				changeUIVisible();
				mImageSearch.search(mImagePath,
						getArguments().getBoolean(KEY_SEARCH));
			}
		});
	}
}
