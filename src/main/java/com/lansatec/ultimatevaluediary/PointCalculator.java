/*
 * Launch screen that shows a progress spinner, marks the build as the Google release and sets the
 * package name used for app rating. On each resume it reads the "eula" preferences to choose a
 * route: the first-time setup form, told whether this is a new build or an upgrade, or the tabbed
 * main screen. Both routes finish this activity, so it never stays on the back stack.
 */
package com.lansatec.ultimatevaluediary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.lansatec.ultimatelibrary.AppRater;
import com.lansatec.ultimatelibrary.BaseActivity;
import com.lansatec.ultimatelibrary.Form_FirstTimeSetup;
import com.lansatec.ultimatelibrary.MyApplication;
import com.lansatec.ultimatelibrary.TabsFragmentActivity;
import com.lansatec.ultimatelibrary.Utils;

public class PointCalculator extends BaseActivity
{
	private Context m_Context;
	private MyApplication myApp;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_Context = this;

		// This must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);

		setProgressBarIndeterminateVisibility(true);

		myApp = (MyApplication)getApplicationContext(); // Singleton application class

		getSupportActionBar().setTitle(R.string.app_name);
		
		// Exactly one channel flag is set to 1, marking this build's store.
		Utils.GOOGLE_RELEASE = 1;
		Utils.SLIDEME_RELEASE = 0;
		Utils.NOOK_RELEASE = 0;
		
		AppRater.APP_PNAME = "com.lansatec.ultimatevaluediary";
    }

	@Override
	public void onResume()
	{		
		super.onResume();

		// configChecks reads preferences through this field, so it is set again here.
		m_Context = this;
		
        configChecks();
	}
	
	/**
	 * @param curs
	 */
    @Override
    public void startManagingCursor(Cursor curs)
    {    	
    	if (Build.VERSION.SDK_INT <= 10) // Only handed to the base class on API 10 and lower
    	{
    		super.startManagingCursor(curs);
    	}
    }

    @Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	private void configChecks()
	{
		SharedPreferences settings = m_Context.getSharedPreferences("eula", 0);
		
		boolean bNewBuild = true;
		
		// Setup runs until "eula.confignewconfig" is true. If only "eula.configII" is true, the
		// bundle gets bNewBuild false and bUpgrade true; with neither key set, it gets true and
		// false.
		if (!settings.getBoolean("eula.confignewconfig", false))
		{
			boolean bUpgrade = false;
			
			if (settings.getBoolean("eula.configII", false))
			{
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
			// Passing zero for both animations hides the switch between activities.
			overridePendingTransition(0, 0);
			this.finish();
		}
		else
		{
			startApplication();
		}
	}
	
	private void startApplication()
	{
		Intent TabbedActivity = new Intent();
		TabbedActivity.setClass(this, TabsFragmentActivity.class);
		// SINGLE_TOP reuses a TabsFragmentActivity already on top instead of stacking a second
		// one.
		TabbedActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(TabbedActivity);
		overridePendingTransition(0, 0);		
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		return super.onKeyDown(keyCode, event);
	}
	
}
