// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services): a call's result; here it is ready at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	/**
	 * Returns at once; the timeout is ignored.
	 */
	public R await(long time, TimeUnit unit) {
		return mResult;
	}
}
