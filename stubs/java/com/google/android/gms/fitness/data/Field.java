// Stand-in for com.google.android.gms.fitness.data.Field (Google Fit): a named field of a data type.
package com.google.android.gms.fitness.data;

public final class Field {
	public static final Field FIELD_STEPS = new Field("steps");
	private final String mName;

	private Field(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
