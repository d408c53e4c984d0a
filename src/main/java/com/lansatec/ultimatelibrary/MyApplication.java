package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.parse.Parse;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application singleton. Each screen uses its own slot of DBaseManager, so opening and closing
 * one screen's databases leaves the others alone.
 */
public class MyApplication extends Application {

	private static final int NUM_DBASE_SLOTS = 30;

	/**
	 * Valid slots are 0 to 29. Any other slot throws ArrayIndexOutOfBoundsException in the methods
	 * below.
	 */
	public DataBase_Manager[] DBaseManager = new DataBase_Manager[NUM_DBASE_SLOTS];

	public MyApplication()
	{
		// Every slot is filled here, so no slot is null when a screen first calls in.
		for (int i = 0; i < NUM_DBASE_SLOTS; i++)
		{
			DBaseManager[i] = new DataBase_Manager();
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// This runs once per process, before any screen is created. Screens that wrap their
		// context with Calligraphy depend on the default set below.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());

		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setFontAttrId(R.attr.fontPath)
				.build());
	}

	/**
	 * Opens the slot's databases; those already open are kept.
	 */
	public void createAndResumeDbase(int slot, Activity iActivity, Context iContext)
	{
		DBaseManager[slot].initalOpenDataBases(iActivity, iContext);
	}

	public void pauseAndDestroyDbase(int slot)
	{
		DBaseManager[slot].closeDataBases();
	}

	/**
	 * Closes every slot, for example before the database files are replaced.
	 */
	public void totalCloseDown()
	{
		for (int i = 0; i < NUM_DBASE_SLOTS; i++)
		{
			DBaseManager[i].closeDataBases();
		}
	}
}
