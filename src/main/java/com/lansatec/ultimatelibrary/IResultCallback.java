package com.lansatec.ultimatelibrary;

import com.google.zxing.Result;

/**
 * Receives each barcode that ScannerFragment reads.
 */
public interface IResultCallback {
	/**
	 * This is called once for each read that ScannerFragment passes on.
	 */
	void result(Result lastResult);
}
