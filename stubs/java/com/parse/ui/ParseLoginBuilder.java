// Stand-in for com.parse.ui.ParseLoginBuilder (ParseUI): gives the Intent that opens the Parse login screen.
package com.parse.ui;

import android.content.Context;
import android.content.Intent;

public class ParseLoginBuilder {
	private final Context mContext;

	public ParseLoginBuilder(Context context) {
		mContext = context;
	}

	/**
	 * Carries no login options as extras, unlike the real builder.
	 */
	public Intent build() {
		return new Intent(mContext, ParseLoginActivity.class);
	}
}
