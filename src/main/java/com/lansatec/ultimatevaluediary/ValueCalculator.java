/*
 * Acts as a routing entry screen. onCreate shows an indeterminate progress bar, sets the shared
 * Utils flags and the AppRater package name from the installed package name, and onResume then
 * reads the "eula" preferences to open either the first-time setup form or the tabbed home screen,
 * finishing itself either way.
 */
package com.lansatec.ultimatevaluediary;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.lansatec.ultimatelibrary.AppRater;
import com.lansatec.ultimatelibrary.Form_FirstTimeSetup;
import com.lansatec.ultimatelibrary.MyApplication;
import com.lansatec.ultimatelibrary.TabsFragmentActivity;
import com.lansatec.ultimatelibrary.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ValueCalculator extends FragmentActivity {
	/** App Globals */
	private Context m_Context;
	private MyApplication myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_Context = this;
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true); 

		myApp = ((MyApplication) this.getApplicationContext());

		ActionBar actionBar = getActionBar();
		
		if (actionBar != null) {
			actionBar.setTitle(R.string.app_name);
		}
		
		Utils.FREE_VERSION = 0;
		Utils.GOOGLE_RELEASE = 1;
		
		// A package name of "com.lansatec.pointcalculatorplus" gives GOOGLE_RELEASE 0; any other
		// name, including the "na" fallback, gives 1.
		if(getSoftwareVersion().equals("com.lansatec.pointcalculatorplus")){
			Utils.GOOGLE_RELEASE = 0;
			AppRater.APP_PNAME = "com.lansatec.pointcalculatorplus";
			
		}else{
			Utils.GOOGLE_RELEASE = 1;
			AppRater.APP_PNAME = "com.lansatec.ultimatevaluediary";
			
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context here, before any view is inflated, lets Calligraphy apply its
		// fonts to this activity's views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	
	/**
	 * Returns the installed package name, or "na" if the package manager cannot find this package.
	 */
	private String getSoftwareVersion() {
		String sNameVersion;
		sNameVersion = "na";

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			sNameVersion = pInfo.packageName;

		} catch (PackageManager.NameNotFoundException e) {
			// -- ignore
		}

		return sNameVersion;
	}
	
	

	public void onResume() {
		super.onResume();
		m_Context = this;
		// The check runs on every resume, not only on first launch.
		configChecks();
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();

	}

	private void configChecks() {

		SharedPreferences settings = m_Context.getSharedPreferences("eula", 0);

		// Until "eula.confignewconfig" is true, every launch goes to setup; a stored
		// "eula.configII" of true marks the run as an upgrade rather than a new build.
		if (!settings.getBoolean("eula.confignewconfig", false)) {
			/**
			 * App Setup
			 */

			boolean bNewBuild = true;
			boolean bUpgrade = false;

			if (settings.getBoolean("eula.configII", false)) {
				bNewBuild = false;
				bUpgrade = true;
			}

			Bundle bundle = new Bundle();
			bundle.putBoolean("bNewBuild", bNewBuild);
			bundle.putBoolean("bUpgrade", bUpgrade);

			Intent setupActivity = new Intent();
			setupActivity.setClass(getBaseContext(), Form_FirstTimeSetup.class);
			setupActivity.putExtras(bundle);
			startActivity(setupActivity);
			// Zero transitions plus finish() make the hand-off invisible and keep this screen out
			// of the back stack.
			overridePendingTransition(0, 0);
			finish();

		} else {
			startApplication();

		}
	}

	private void startApplication() {

		Intent homeIntent = new Intent();
		
		homeIntent.setClass((Context) this, TabsFragmentActivity.class);
		
		// SINGLE_TOP reuses an existing TabsFragmentActivity instance when it is already at the
		// top of the stack.
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(homeIntent);
		overridePendingTransition(0, 0);
		finish();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}


}
