package com.lansatec.ultimatelibrary;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch. "Later" starts the count again,
 * "rate" and "never" stop the prompt for good.
 */
public class AppRater {

	/** Package name of the running app, set by the launcher; also used to build file paths. */
	public static String APP_PNAME = "com.lansatec.ultimatevaluediary";

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	private static final String PREFS_NAME = "apprater";
	private static final String KEY_DONT_SHOW = "dontshowagain";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

	public static void app_launched(Context mContext)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, 0);
		if (prefs.getBoolean(KEY_DONT_SHOW, false))
		{
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		editor.putLong(KEY_LAUNCH_COUNT, launchCount);

		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		if (firstLaunch == 0)
		{
			firstLaunch = System.currentTimeMillis();
			editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
		{
			showRateDialog(mContext, prefs);
		}
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs)
	{
		String appName = mContext.getString(R.string.app_name);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.rate_title, appName));
		builder.setMessage(mContext.getString(R.string.rate_message, appName));

		builder.setPositiveButton(R.string.rate_rate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
				try
				{
					mContext.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					// No store app on this device
				}
			}
		});

		builder.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putLong(KEY_LAUNCH_COUNT, 0)
						.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).commit();
			}
		});

		builder.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
			}
		});

		builder.show();
	}
}
