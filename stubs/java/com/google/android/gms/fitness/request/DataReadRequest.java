// Stand-in for com.google.android.gms.fitness.request.DataReadRequest (Google Fit): a time range, bucketed, of one aggregate.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
	private final long mStartMillis;
	private final long mEndMillis;
	private final long mBucketMillis;
	private final DataType mOutputType;

	private DataReadRequest(Builder builder) {
		mStartMillis = builder.mStartMillis;
		mEndMillis = builder.mEndMillis;
		mBucketMillis = builder.mBucketMillis;
		mOutputType = builder.mOutputType;
	}

	public long getStartTime(TimeUnit unit) {
		return unit.convert(mStartMillis, TimeUnit.MILLISECONDS);
	}

	public long getEndTime(TimeUnit unit) {
		return unit.convert(mEndMillis, TimeUnit.MILLISECONDS);
	}

	/** 0 when the request is not bucketed by time. */
	public long getBucketDuration(TimeUnit unit) {
		return unit.convert(mBucketMillis, TimeUnit.MILLISECONDS);
	}

	public DataType getAggregatedOutputType() {
		return mOutputType;
	}

	public static final class Builder {
		private long mStartMillis;
		private long mEndMillis;
		private long mBucketMillis;
		private DataType mOutputType;

		public Builder setTimeRange(long start, long end, TimeUnit unit) {
			mStartMillis = unit.toMillis(start);
			mEndMillis = unit.toMillis(end);
			return this;
		}

		public Builder bucketByTime(int duration, TimeUnit unit) {
			mBucketMillis = unit.toMillis(duration);
			return this;
		}

		/**
		 * The input type or source is ignored; the read answers only with the output type.
		 */
		public Builder aggregate(DataType inputType, DataType outputType) {
			mOutputType = outputType;
			return this;
		}

		public Builder aggregate(DataSource source, DataType outputType) {
			mOutputType = outputType;
			return this;
		}

		public DataReadRequest build() {
			// Google Fit's build() also rejects an aggregate that is not bucketed; that passes
			// here.
			if (mEndMillis < mStartMillis)
				throw new IllegalStateException("Invalid time range");
			if (mOutputType == null)
				throw new IllegalStateException("Nothing to read");
			return new DataReadRequest(this);
		}
	}
}
