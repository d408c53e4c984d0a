// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): why a connect failed; it carries no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Always false in this stub. In Play services it is true when the result carries a pending
	 * intent to resolve the error.
	 */
	public boolean hasResolution() {
		return false;
	}

	/**
	 * Always throws in this stub. In Play services it does nothing when there is no resolution.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + mErrorCode + "}";
	}
}
