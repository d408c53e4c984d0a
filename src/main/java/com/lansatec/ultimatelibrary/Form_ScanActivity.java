package com.lansatec.ultimatelibrary;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts Form_ScanFragment to read one barcode for the food search. A read is handed back through
 * TabsFragmentActivity.bBarCodeResult/mBarCodeString by the fragment, which also finishes this
 * screen; leaving with back sets TabsFragmentActivity.bBarCodeCancelled.
 */
public class Form_ScanActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_scan);
		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			Form_ScanFragment fragment = new Form_ScanFragment();
			// Subclasses override getCameraId(). The argument is set only for a value of 0 or
			// more, so -1 leaves the default camera.
			if (getCameraId() >= 0) {
				Bundle args = new Bundle();
				args.putInt(ScannerFragment.ARG_CAMERA_ID, getCameraId());
				fragment.setArguments(args);
			}
			getSupportFragmentManager().beginTransaction()
					.add(R.id.scan_fragment_container, fragment).commit();
		}
	}

	/** The camera to scan with; -1 leaves the choice to the scanner view (a back-facing one). */
	protected int getCameraId() {
		return -1;
	}

	@Override
	public void onBackPressed() {
		// The flag is set before the back press finishes the screen, so the cancel is recorded
		// even though no barcode came back.
		TabsFragmentActivity.bBarCodeCancelled = true;
		super.onBackPressed();
		// This runs after super so the transition applies to the finishing screen.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
}
