package com.lansatec.ultimatelibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

/**
 * The app's standard message dialog; callers add the buttons and show it.
 */
public class MyDialog {

	/**
	 * The builder comes back unshown, so callers can add buttons before calling show().
	 */
	public static AlertDialog.Builder create(Context context, LayoutInflater inflater, String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		return builder;
	}
}
