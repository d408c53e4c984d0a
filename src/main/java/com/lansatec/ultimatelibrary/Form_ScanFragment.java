/*
 * Registers a scan callback that stores the decoded barcode text in static fields on
 * TabsFragmentActivity, flags that a result exists, and finishes the hosting activity so the
 * caller can read them.
 */
package com.lansatec.ultimatelibrary;

import android.os.Bundle;

import com.google.zxing.Result;

public class Form_ScanFragment extends ScannerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setmCallBack(new IResultCallback() {
            @Override
            public void result(Result lastResult) {
                // hand the scanned barcode back and close the scanner
                TabsFragmentActivity.bBarCodeResult = true;
                TabsFragmentActivity.mBarCodeString = lastResult.toString();
                getActivity().finish();
            }
        });
    }
}
