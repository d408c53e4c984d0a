// Stand-in for com.google.android.gms.fitness.data.Value (Google Fit): one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {
	private final int mValue;

	public Value(int value) {
		mValue = value;
	}

	public int asInt() {
		return mValue;
	}

	@Override
	public String toString() {
		return String.valueOf(mValue);
	}
}
