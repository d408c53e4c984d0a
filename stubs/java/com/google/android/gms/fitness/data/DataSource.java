// Stand-in for com.google.android.gms.fitness.data.DataSource (Google Fit): a named stream of one data type.
package com.google.android.gms.fitness.data;

public final class DataSource {
	public static final int TYPE_RAW = 0;
	public static final int TYPE_DERIVED = 1;
	private final DataType mDataType;
	private final String mStreamName;

	private DataSource(DataType dataType, String streamName) {
		mDataType = dataType;
		mStreamName = streamName;
	}

	public DataType getDataType() {
		return mDataType;
	}

	public String getStreamName() {
		return mStreamName;
	}

	public static final class Builder {
		private DataType mDataType;
		private String mStreamName = "";

		public Builder setDataType(DataType dataType) {
			mDataType = dataType;
			return this;
		}

		/**
		 * The type and the package name are ignored, and build() accepts a builder with no data
		 * type, which Google Fit rejects.
		 */
		public Builder setType(int type) {
			return this;
		}

		public Builder setStreamName(String streamName) {
			mStreamName = streamName;
			return this;
		}

		public Builder setAppPackageName(String packageName) {
			return this;
		}

		public DataSource build() {
			return new DataSource(mDataType, mStreamName);
		}
	}
}
