// Stand-in for com.google.android.gms.fitness.data.DataPoint (Google Fit): values over a time interval.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
	private final DataType mDataType;
	private final long mStartMillis;
	private final long mEndMillis;
	private final Map<Field, Value> mValues = new HashMap<Field, Value>();

	/**
	 * Holds one int field that is set at construction; Google Fit builds data points through
	 * DataPoint.create and then sets their values.
	 */
	public DataPoint(DataType dataType, long startMillis, long endMillis, Field field, int value) {
		mDataType = dataType;
		mStartMillis = startMillis;
		mEndMillis = endMillis;
		mValues.put(field, new Value(value));
	}

	public DataType getDataType() {
		return mDataType;
	}

	public long getStartTime(TimeUnit unit) {
		return unit.convert(mStartMillis, TimeUnit.MILLISECONDS);
	}

	public long getEndTime(TimeUnit unit) {
		return unit.convert(mEndMillis, TimeUnit.MILLISECONDS);
	}

	public Value getValue(Field field) {
		return mValues.get(field);
	}
}
