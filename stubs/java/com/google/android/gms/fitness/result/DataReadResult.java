// Stand-in for com.google.android.gms.fitness.result.DataReadResult (Google Fit): the buckets a read returns.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;

import java.util.List;

public final class DataReadResult {
	private final List<Bucket> mBuckets;

	public DataReadResult(List<Bucket> buckets) {
		mBuckets = buckets;
	}

	public List<Bucket> getBuckets() {
		return mBuckets;
	}
}
