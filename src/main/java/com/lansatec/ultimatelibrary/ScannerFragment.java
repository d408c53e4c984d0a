package com.lansatec.ultimatelibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Shows the camera scanner view and hands each read barcode to the callback. The camera runs only
 * while the fragment is resumed. An ARG_CAMERA_ID argument picks the camera; without it the
 * library's default (the first back-facing camera) is used.
 */
public class ScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {
	public static final String ARG_CAMERA_ID = "cameraId";
	private ZXingScannerView mScannerView;
	private IResultCallback mCallBack;

	/**
	 * Set this before the fragment resumes. Reads made without a callback are dropped.
	 */
	public void setmCallBack(IResultCallback callBack) {
		mCallBack = callBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mScannerView = new ZXingScannerView(getActivity());
		return mScannerView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler is set again on each resume before the camera starts. The camera starts here
		// and stops in onPause, so it is released whenever the fragment leaves the foreground.
		mScannerView.setResultHandler(this);
		Bundle args = getArguments();
		// The key is checked first, so a missing argument falls back to the default camera rather
		// than camera 0.
		if ((args != null) && args.containsKey(ARG_CAMERA_ID))
			mScannerView.startCamera(args.getInt(ARG_CAMERA_ID));
		else
			mScannerView.startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();
	}

	// The view stops its preview before calling this, so each resume reads at most one barcode.
	@Override
	public void handleResult(Result rawResult) {
		// Without a callback the result is discarded.
		if (mCallBack != null)
			mCallBack.result(rawResult);
	}
}
