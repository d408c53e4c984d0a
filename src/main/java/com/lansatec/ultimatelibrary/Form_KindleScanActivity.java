package com.lansatec.ultimatelibrary;

/**
 * The alternative camera mode of the built-in scanner: it opens camera 0 whichever way it faces, so
 * devices with only a front camera (Kindle Fire) can scan too.
 */
public class Form_KindleScanActivity extends Form_ScanActivity {

	@Override
	protected int getCameraId() {
		return 0;
	}
}
