/*
 * Lets the user pick a start date and exports each diary day from that date through today into a
 * plain-text file and a CSV file, then offers both for sending through a share chooser. The
 * activity keeps the chosen date in mDateYear, mDateMonth and mDateDay. The submit listener starts
 * an exportData task only when that date is not in the future and external storage is mounted. The
 * task opens the tracker database and writes the headers. Then, for each day, it writes stats,
 * food and exercise, healthy choices, notes and measurements, then a separator, advancing the
 * shared iCal one day per pass. Both files are written to private storage, copied into a folder on
 * external storage, deleted privately and handed to the chooser; any failure sets
 * errorInFileCreation and ends in an error toast instead.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_GenerateReport extends BaseActivity 
{
	
	/**
	 * Suffixes appended to the date prefix held in sdFileLoc, so each export produces one text and
	 * one CSV file named after the day it ran; a second export on the same day reuses and writes
	 * over the same names.
	 */
	private static final String TEXT_EXPORT = "tracker.txt";
	private static final String CSV_EXPORT = "tracker.csv";

	/**
	 * Index into appState.DBaseManager for the tracker database; the same index opens the
	 * database, reads every record and closes it again, so all uses in this class must agree on
	 * it.
	 */
	private static final int DIARY_TRACKER_DATABASE = 21;

	private Button btnSubmit;
	private DatePicker mStartDate;
	/**
	 * Today's date, read once in onCreate; it is the end of the exported range, the limit for the
	 * future-date check in the picker listener and the source of the file name prefix.
	 */
	private Calendar iTodayCal;
	/**
	 * Working date shared between the picker setup and the export task: it seeds the picker, is
	 * reset to the chosen start date at the start of each export and is then advanced one day per
	 * loop pass, so every daily writer reads the day being exported from it.
	 */
	private Calendar iCal;
	private Context myContext;
	private FragmentActivity myActivity;
	/**
	 * True from onPreExecute until onPostExecute or onCancelled; onKeyDown reads it to swallow the
	 * back key while an export is running.
	 */
	private boolean bRunningReport;
	/**
	 * Set by dateChangeListener when the picked date is after today; the submit listener refuses
	 * to start an export while it is true.
	 */
	private boolean bDateInTheFuture;
	/**
	 * Date prefix of both export file names; set in doInBackground and read again in onPostExecute
	 * to build the attachment paths.
	 */
	private String sdFileLoc;
	
	/**
	 * Start date chosen in the picker, in Calendar fields with the month counted from 0; it only
	 * changes when a date on or before today is picked.
	 */
	private int mDateYear;
	private int mDateMonth;
	private int mDateDay;
	

    @Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so the Calligraphy library can apply its fonts to the views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}	
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		// Save context
		myContext = this;
		myActivity = this;
		bRunningReport = false;
		
		// Both calendars start at the current moment with Sunday as the first day of the week;
		// iCal is then moved back seven days, so the picker and the stored start date default to
		// one week before today.
		iCal = Calendar.getInstance();
		iCal.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
		iTodayCal = Calendar.getInstance();
		iTodayCal.setFirstDayOfWeek(java.util.Calendar.SUNDAY);

		iCal.add(Calendar.DATE, -7);
		mDateYear = iCal.get(Calendar.YEAR);
		mDateMonth = iCal.get(Calendar.MONTH);
		mDateDay = iCal.get(Calendar.DAY_OF_MONTH);
		bDateInTheFuture = false;
		
		// initDisplay reads iCal to initialise the picker, so the seven-day shift above must
		// happen first.
		initDisplay();
		
		howtogoback.show(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
    // Handle the search key
	@Override
	public boolean onSearchRequested() 
	{
		final boolean result;
		// When the activity is hosted as a tab, the search request is passed to the enclosing
		// TabActivity; otherwise the default handling applies.
		if (getParent() instanceof TabActivity) result = getParent().onSearchRequested();
        else result = super.onSearchRequested();
		return result;
	}

	private void initDisplay()
	{
		// Inflates the layout, turns on the action bar up arrow handled in onOptionsItemSelected,
		// and binds the submit button and the date picker.
		setContentView(R.layout.activity_generatereport);
		final ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		
		btnSubmit = (Button) findViewById(R.id.generate_okbtn);
		mStartDate = (DatePicker)findViewById(R.id.generate_datepicker);

		btnSubmit.setOnClickListener(new SubmitListener());		
		// Initialising the picker with iCal's fields shows the default date one week back and
		// registers dateChangeListener, which then receives every later change.
		mStartDate.init(iCal.get(Calendar.YEAR), iCal.get(Calendar.MONTH), iCal.get(Calendar.DAY_OF_MONTH), dateChangeListener);		
	}	

    // the listener for changing the date
    // a date in the future is only flagged, the stored date is left unchanged
    private DatePicker.OnDateChangedListener dateChangeListener = new DatePicker.OnDateChangedListener()
    {
        // Compares year, then month, then day against today, so a later year counts as future
        // regardless of month: the first of January of next year sets the flag even though its
        // month number is smaller than today's.
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
        	// Check the date is in the future, if so do not allow submission
        	if (year > iTodayCal.get(Calendar.YEAR))
        	{
        		bDateInTheFuture = true;
        	}
        	else if ( (year == iTodayCal.get(Calendar.YEAR)) && (monthOfYear > iTodayCal.get(Calendar.MONTH)) )
        	{
        		bDateInTheFuture = true;
        	}
        	else if ( (year == iTodayCal.get(Calendar.YEAR)) && (monthOfYear == iTodayCal.get(Calendar.MONTH)) && (dayOfMonth > iTodayCal.get(Calendar.DAY_OF_MONTH)) )
        	{
        		bDateInTheFuture = true;
        	}
        	else
        	{
	            // Only a date on or before today reaches this branch and replaces the stored start
	            // date; picking today itself is allowed and gives a single-day export.
	            mDateYear = year;
	            mDateMonth = monthOfYear;
	            mDateDay = dayOfMonth;
	            bDateInTheFuture = false;
        	}
        }
    };       	
    
	/**
	 * Gate in front of the export: the future-date flag is checked first, then whether external
	 * storage is mounted, because the export ends by copying both files into external storage.
	 */
	private class SubmitListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			if (bDateInTheFuture == true )
			{
				new CustomToast(myActivity, myContext.getString(R.string.generate_generate_future_date)).show();
			}
			else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				new CustomToast(myActivity, myContext.getString(R.string.generate_nosdcard)).show();
			}
			else 
			{
				// A fresh task instance is created on each click, since an AsyncTask can be
				// executed only once.
				new exportData().execute();
			}									
	    }
	}
	
    // only let the base class manage cursors on API 10 and below
	@Override
	public void startManagingCursor(final Cursor c) 
	{
		// On newer versions the call does nothing, so a cursor passed here is neither managed nor
		// closed by the activity.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			super.startManagingCursor(c);
		}
	}	
    
	@Override	
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean result;
		// The action bar up arrow calls the activity's back handling directly and reports the item
		// as handled; every other item returns false so other handlers can act on it.
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				super.onBackPressed();
				result = true;
			}
			break;

			default:
			{			
				result = false;
			}
			break;
		}
		
		return result;
	}

	// check to see if the back key has been pressed
    // if it has only allow it to be pressed if we are not running a report
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{			
			if (bRunningReport == false)
			{
	            return super.onKeyDown(keyCode, event);				
			}
			else
			{
				// Returning true consumes the back key, so the activity stays open until the
				// report finishes or is cancelled.
				return true;
			}
		}		
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}	
    
	/**
	 * Background task that builds both export files. Its fields carry state from the UI-thread
	 * callbacks into doInBackground and from there into the private write helpers, which report
	 * failure by setting errorInFileCreation rather than throwing.
	 */
	private class exportData extends AsyncTask<String, Void, Void>
	{
		private MyApplication appState;
		private File exportDir;

		/**
		 * Built when the task is constructed, which the submit listener does on the UI thread, and
		 * dismissed in onPostExecute.
		 */
		private final ProgressDialog dialog = new ProgressDialog(Form_GenerateReport.this);
		/**
		 * Cleared by the day loop once today's date has been written, and by onCancelled.
		 */
		private boolean running;
		/**
		 * Single failure flag for opening, writing, closing and copying; once set, the remaining
		 * writes are skipped and onPostExecute shows an error toast instead of the chooser.
		 */
		private boolean errorInFileCreation;
		private FileOutputStream textFileOS;
		private FileOutputStream csvFileOS;
		/**
		 * Calendar day constant for the first day of the tracking week; filled in doInBackground
		 * before the headers and the daily stats read it.
		 */
		private int mFirstDayOfWeek;
		/**
		 * Exercise-earned preference read in onPreExecute; compared with the Utils EARN_ACTIVITY
		 * constants in the header and stats, and with 1 when choosing per-day weekly exercise
		 * figures.
		 */
		private int mActivityWeekly;
		/**
		 * Swapping preference read in onPreExecute; only whether it equals Utils.USE_WEEKLY_FIRST
		 * is used.
		 */
		private int mWeeklyFirst;

		@Override
		protected void onPreExecute() 
		{
			// Shows a spinner and sets bRunningReport before the background work begins, so the
			// back key stays blocked for the whole export.
			this.dialog.setMessage("Building export file, please wait");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.dialog.show();

			appState = ((MyApplication) getApplication());
	
			running = true;
			errorInFileCreation = false;
			bRunningReport = true;
			
			// Get the preferences if using weekly activity
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
			final String mPrefVal = prefs.getString("trackingActivity", "0");
			mActivityWeekly = Utils.convertStringToInt(mPrefVal);	
			
			final String mWeeklyPrefVal = prefs.getString("swappingPreference", "0");
			mWeeklyFirst = Utils.convertStringToInt(mWeeklyPrefVal);							
		}

		@Override
		protected void onCancelled()
		{
			// onPostExecute is not called after cancellation, so this is the only place the
			// back-key lock is released in that case.
			running = false;
			bRunningReport = false;
		}

		@Override
		protected Void doInBackground(String... args) 
		{
			// The tracker database must be opened here before any DBaseManager lookup below; it is
			// closed later in this method once both files are closed.
			appState.createAndResumeDbase(DIARY_TRACKER_DATABASE, myActivity, myContext);
			
			// The stored Calendar day less one counts from 0, and the switch maps it onto Calendar days.
			// For example, 0 becomes Calendar.SUNDAY (1) and 6 becomes Calendar.SATURDAY (7). Any
			// value outside 0 to 6 passes through unchanged, so the header writes "NA" for the
			// tracking day.
			mFirstDayOfWeek = (int) appState.DBaseManager[DIARY_TRACKER_DATABASE].DBGeneral.returnFirstDayOfWeek() - 1; 
			// Convert the day (0 = Sunday) to the Calendar day constants (SUNDAY = 1)
			switch (mFirstDayOfWeek)
			{
				case 0:
				{
					mFirstDayOfWeek = 1;
				}
				break;
					
				case 1:
				{
					mFirstDayOfWeek = 2;
				}
				break;
				
				case 2:
				{
					mFirstDayOfWeek = 3;
				}
				break;
									
				case 3:
				{
					mFirstDayOfWeek = 4;
				}
				break;
								
				case 4:
				{
					mFirstDayOfWeek = 5;
				}
				break;
								
				case 5:
				{
					mFirstDayOfWeek = 6;
				}
				break;
								
				case 6:
				{
					mFirstDayOfWeek = 7;
				}
				break;										
			}
		
			// Resets iCal to the stored start date. A previous export leaves iCal one day past
			// today, so without this a second export from the same screen would start on the wrong
			// day. Only year, month and day change; the time of day is kept.
			iCal.set(mDateYear, mDateMonth, mDateDay);

			// Open the text file
			// Open the CSV file
			try
			{
				// The prefix is today's day, full month name and year followed by a hyphen, so
				// both files share one prefix and differ only in suffix. openFileOutput writes
				// into the app's private files folder, replacing any file of the same name.
				sdFileLoc = (String) DateFormat.format("dd-MMMM-yyyy-", iTodayCal);
				
				textFileOS = openFileOutput(sdFileLoc + TEXT_EXPORT, Context.MODE_PRIVATE);
				// If this call fails after the text file opened, textFileOS is still non-null, so
				// the close step below releases it.
				csvFileOS = openFileOutput(sdFileLoc + CSV_EXPORT, Context.MODE_PRIVATE);
			}
			catch (final FileNotFoundException e) 
			{
				// The export files could not be opened
				errorInFileCreation = true;
			}
					
			// Write all headers into the folder
			if (!errorInFileCreation)
			{
				// Headers read iCal as the start of the range, so they must be written after the
				// reset above and before the loop moves iCal forward.
				writeHeaders();
			}
			
			// Keep track of the days
			while (running && !this.isCancelled() && !errorInFileCreation)
			{
				// Write day's stats
				if (!errorInFileCreation)
				{
					writeDailyStats();
				}
					
				// Write day's food
				if (!errorInFileCreation)
				{
					writeDailyFood();
				}
						
				// Write day's health choices
				if (!errorInFileCreation)
				{
					writeDailyHealthChecks();
				}
						
				// Write day's notes
				if (!errorInFileCreation)
				{
					writeDailyNotes();
				}
						
				// Write day's measurments
				if (!errorInFileCreation)
				{
					writeDailyMeasurments();
				}
														
	            // Write seperator between days
				if (!errorInFileCreation)
				{
					writeDailyFooter();
				}

				// The match is checked field by field against today's date; after it stops the
				// loop, the add below still runs, which is why the reset at the top of this method
				// matters for the next export.
				if (iCal.get(Calendar.YEAR) == iTodayCal.get(Calendar.YEAR))
				{
					if (iCal.get(Calendar.MONTH) == iTodayCal.get(Calendar.MONTH))
					{
						if (iCal.get(Calendar.DAY_OF_MONTH) == iTodayCal.get(Calendar.DAY_OF_MONTH))
						{
							// It is equal, the next iCal that will be created in
							// the loop will be in the future so we need to stop
							running = false;
						}
					}
				}
				
				// Calendar.add rolls the month and year over, so a range that crosses a month or
				// year end advances correctly.
				iCal.add(Calendar.DATE, 1);
			}

			// Close the files here
			try 
			{
				// This runs even when errorInFileCreation is already set, so a stream that failed
				// to open is skipped here.
				if (textFileOS != null)
				{
					textFileOS.close();
				}
				if (csvFileOS != null)
				{
					csvFileOS.close();
				}
			} 
			catch (IOException e) 
			{
				errorInFileCreation = true;
			}

			if (appState != null)
			{
				// The database is released after the files are closed and before the copies,
				// whether or not writing failed.
				appState.pauseAndDestroyDbase(DIARY_TRACKER_DATABASE);
			}	    		

			// copy the text version to the sd card
			if (!errorInFileCreation)
			{				
				// Copy file to sd card
				boolean bRetVal;
	
				// Destination folder on external storage; copyFileToSD creates it when it does not
				// exist yet.
				exportDir = new File(Environment.getExternalStorageDirectory(), "com.lansatec.upcp");
		        
				// Path of the private text file, built from the data directory and
				// AppRater.APP_PNAME; it must name the same files folder that openFileOutput wrote
				// to, or opening the source throws and the copy returns false.
				File dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/files/" + sdFileLoc + TEXT_EXPORT);
					
		        bRetVal = copyFileToSD(dbFile, exportDir);
		        
		        // A failed text copy ends the task at once, so the CSV copy is never attempted and
		        // onPostExecute reports the error.
		        if (!bRetVal)
		        {
					errorInFileCreation = true;
					return null;
		        }
		        else
		        {
		        	// The private file is deleted only after a successful copy, leaving the
		        	// external file as the one that is shared.
		        	dbFile.delete();
		        }
			}		

			// copy the CSV version to the sd card
			if (!errorInFileCreation)
			{			
				// Copy file to sd card
				boolean bRetVal;
	
				exportDir = new File(Environment.getExternalStorageDirectory(), "com.lansatec.upcp");			
		        File dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/files/" + sdFileLoc + CSV_EXPORT);					
		        // Same copy-and-delete step for the CSV file; a failure here leaves the copied
		        // text file in place but still reports an error.
		        bRetVal = copyFileToSD(dbFile, exportDir);
		        
		        if (!bRetVal)
		        {
					errorInFileCreation = true;
		        }
		        else
		        {
		        	dbFile.delete();
		        }
			}
			return null;
		}
		
    /**
     * Creates the export folder when missing, creates a target with the source file's name and
     * copies the bytes into it. Any IOException from creating or copying is logged and turned into
     * a false result; an existing target is written over.
     */
    private boolean copyFileToSD(File dbFile, File exportDir)
    {
		// If the folder does not exist in the SD card, then create folder
        boolean bRetVal;
        
        if(!exportDir.exists()) 
        {
            // If the folder still cannot be made, createNewFile below throws an IOException, so
            // the failure surfaces as a false result.
            exportDir.mkdirs();
        }
		
        File file = new File(exportDir, dbFile.getName());
        
		try
		{
            file.createNewFile();
            copyFile(dbFile, file);
            bRetVal = true;
		} 
		catch (IOException e) 
		{
	        Log.e("PointCalc", e.getMessage(), e);
	        bRetVal = false;
		}

		return bRetVal;
    }
	
	/**
	 * Copies the whole source through file channels: transferTo starts at position 0 and asks for
	 * inChannel.size() bytes. Both channels are closed in the finally block whether or not the
	 * transfer throws, and any exception passes on to copyFileToSD.
	 */
	void copyFile(File src, File dst) throws IOException 
    {
    	FileChannel inChannel = new FileInputStream(src).getChannel();
    	FileChannel outChannel = new FileOutputStream(dst).getChannel();
       
    	try
    	{
    		inChannel.transferTo(0, inChannel.size(), outChannel);
       	} 
    	finally 
    	{
    		if (inChannel != null)
    		{
    			inChannel.close();
    		}
    		
    		if (outChannel != null)
    		{
    			outChannel.close();
    		}
    	}
	}	
    	
	/**
	 * Writes the string's bytes in the platform default charset; an IOException goes to the
	 * caller, which sets errorInFileCreation.
	 */
	private void writeTextString(String stringToWrite)throws IOException
	{
		textFileOS.write(stringToWrite.getBytes());
	}

	private void writeCSVString(String stringToWrite)throws IOException
	{
		csvFileOS.write(stringToWrite.getBytes());
	}
	
	/**
	 * Ends each day with a dashed rule between blank lines in the text file and the matching blank
	 * and dashed rows in the CSV, padded with commas to the same column count as the other rows.
	 */
	private void writeDailyFooter()
	{
		String csvString;
		String textstring;
		
		try
		{
			csvString = String.format(",,,,,,,,,,,,\n,,,,,,,,,,,,\n------------------,,,,,,,,,,,,\n,,,,,,,,,,,,\n");
			textstring = String.format("\n\n-----------------\n\n");
			
			writeTextString(textstring);
			writeCSVString(csvString);
		}
		catch (IOException e)
		{
			errorInFileCreation = true;
		}
	}      	
    	
	/**
	 * Writes the title, the date range, the tracking day and the two preference lines to both
	 * files. The range runs from iCal, which must still hold the start date, to iTodayCal. A
	 * failure in any write abandons the remaining header lines.
	 */
	private void writeHeaders()
	{
		String textstring;
		String startDateAsString;
		String endDateAsString;
		String csvString;

		try
		{
			textstring = "Ultimate Value Diary\n(c)2010-2018 Northwind Apps\n";
			csvString = "Ultimate Value Diary Tracker Export,,,,,,,,,,,,\n(c) 2010-2018 Northwind Apps,,,,,,,,,,,,\n,,,,,,,,,,,,\n";
			writeTextString(textstring);
			writeCSVString(csvString);
			
			startDateAsString = Utils.makeDateString(iCal);
			endDateAsString = Utils.makeDateString(iTodayCal);

			textstring = String.format("Export Between %s and %s\n", startDateAsString, endDateAsString);
			csvString = String.format("Export between,%s,&,%s,,,,,,,,,\n", startDateAsString, endDateAsString);
			writeTextString(textstring);
			writeCSVString(csvString);

			// Switches on the Calendar constant that doInBackground produced from the stored value.
			switch (mFirstDayOfWeek)
			{
				case Calendar.SUNDAY:  
				{
					textstring = "Weight Tracking Day : Sunday\n";
                    csvString = "Weight Tracking Day,Sunday,,,,,,,,,,,\n";
				}
				break;

				case Calendar.MONDAY:  
				{
					textstring = "Weight Tracking Day : Monday\n";
                    csvString = "Weight Tracking Day,Monday,,,,,,,,,,,\n";
				}
				break;

				case Calendar.TUESDAY:  
				{
					textstring = "Weight Tracking Day : Tuesday\n";
                    csvString = "Weight Tracking Day,Tuesday,,,,,,,,,,,\n";
				}
				break;

				case Calendar.WEDNESDAY:  
				{
					textstring = "Weight Tracking Day : Wednesday\n";
                    csvString = "Weight Tracking Day,Wednesday,,,,,,,,,,,\n";
				}
				break;

				case Calendar.THURSDAY:  
				{
					textstring = "Weight Tracking Day : Thursday\n";
                    csvString = "Weight Tracking Day,Thursday,,,,,,,,,,,\n";
				}
				break;

				case Calendar.FRIDAY:  
				{
					textstring = "Weight Tracking Day : Friday\n";
                    csvString = "Weight Tracking Day,Friday,,,,,,,,,,,\n";
				}
				break;

				case Calendar.SATURDAY:  
				{
					textstring = "Weight Tracking Day : Saturday\n";
                    csvString = "Weight Tracking Day,Saturday,,,,,,,,,,,\n";
				}
				break;
				
				default:
				{
					textstring = "Weight Tracking Day : NA\n";
                    csvString = "Weight Tracking Day,NA,,,,,,,,,,,\n";
				}
				break;
			}
			
			writeTextString(textstring);
			writeCSVString(csvString);
			
			// Every value other than Utils.USE_WEEKLY_FIRST is reported as exercise first.
			if (mWeeklyFirst == Utils.USE_WEEKLY_FIRST)
			{
				textstring = "Swapping Preference : Use Weekly First\n";
                csvString = "Swapping Preference,Use Weekly First,,,,,,,,,,,\n";
			}
			else
			{
				textstring = "Swapping Preference : Use Exercise First\n";
                csvString = "Swapping Preference,Use Exercise First,,,,,,,,,,,\n";
			}
			
			writeTextString(textstring);		
			writeCSVString(csvString);
			
			// Check the weekly activity setting
			if (mActivityWeekly == Utils.EARN_ACTIVITY_DAILY)
			{
				textstring = "Exercise Earned Preference : Day I Earn\n";
                csvString = "Exercise Earned Preference,Day I Earn,,,,,,,,,,,\n";			
			}
			else if (mActivityWeekly == Utils.EARN_ACTIVITY_WEEKLY)
			{
				textstring = "Exercise Earned Preference : Weekly Usage\n";
                csvString = "Exercise Earned Preference,Weekly Usage,,,,,,,,,,,\n";						
			}
			else
			{
				// Values matching neither EARN constant are reported as not used.
				textstring = "Exercise Earned Preference : Not Used\n";
                csvString = "Exercise Earned Preference,Not Used,,,,,,,,,,,\n";										
			}

			writeTextString(textstring);
			writeCSVString(csvString);
			
			textstring = "\n\nDairy Export\n\n";
            csvString = ",,,,,,,,,,,,\n,,,,,,,,,,,,\nDiary Export,,,,,,,,,,,,\n,,,,,,,,,,,,\n,,,,,,,,,,,,\n";
            
			writeTextString(textstring);
			writeCSVString(csvString);
		}
		catch (IOException e)
		{
			errorInFileCreation = true;
		}
	}
    	
	/**
	 * Writes the day's summary. The tracking week's year and number come from iCal and
	 * mFirstDayOfWeek, and the day's position in the week selects per-day exercise figures.
	 * DBDailyValues holds the loaded day and week in its own arrays, so getDay and getWeek must
	 * run before the array reads that follow.
	 */
	private void writeDailyStats()
	{
		int mYear = Utils.getYearNum(iCal, mFirstDayOfWeek);
		int weekNumber = Utils.getWeekNum(iCal, mFirstDayOfWeek);					
    	int nDBaseDayWeek = Utils.getDayNum(iCal);
 
		String textstring;		
		
		String csvString;
		float nWeeklyActivityEarned;
		float nWeeklyActivityUsed;
		float weeklyremaining;
		int todaysDaily;						
		float dailyUsed;	
		float dailyRemaining;	
		float dailyallowance;
		float activityEarned; 
		float activityUsed;
		int weeklyAllowance;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		
		// Both allowances are looked up for the exported date and passed into the day and week
		// loads below.
		todaysDaily = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBGeneral.getUsersDailyAllowance(iCal.getTime(), prefs);
		weeklyAllowance = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBGeneral.getUsersWeeklyAllowance(iCal.getTime(), prefs);					

		appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getDay(iCal, todaysDaily);
		appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getWeek(weekNumber, mYear, weeklyAllowance);
		
		// Row 0 of the loaded day holds the day's figures: column 2 is used, column 3 remaining
		// and column 4 exercise earned.
		dailyUsed = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getDayArrayFloat(0, 2);									
		dailyRemaining = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getDayArrayFloat(0, 3);		
		activityEarned = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getDayArrayFloat(0, 4);
		weeklyremaining = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getWeeklyValueArrayUsedTotal(weeklyAllowance);
		// The allowance is rebuilt as used plus remaining, for example 12.5 used and 7.5 remaining
		// give 20.0.
		dailyallowance = dailyUsed + dailyRemaining; 
		
		// With mActivityWeekly equal to 1 the exercise figures are the earned and used values for
		// this day of the week; any other value takes the totals for the whole loaded week.
		if (mActivityWeekly == 1)
		{
			nWeeklyActivityEarned = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getWeekArrayEarnedDay(nDBaseDayWeek);
			nWeeklyActivityUsed = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getWeekArrayUsedDay(nDBaseDayWeek);
		}
		else
		{
			nWeeklyActivityEarned = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getWeekArrayEarnedTotal();
			nWeeklyActivityUsed = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getWeekArrayUsedTotal();									
		}
		
		// Holds earned minus used, printed below as Exercise Remaining; for example 10.0 earned
		// and 4.0 used give 6.0.
		activityUsed = nWeeklyActivityEarned - nWeeklyActivityUsed;		
		
		try
		{
			// Two leading spaces precede the formatted weekday and date, which itself ends in a
			// space; both spaces end up inside the CSV date cell.
			String currentDate = "  ";
			currentDate += DateFormat.format("EEEE - dd MMMM yyyy ", iCal);
			textstring = String.format("Date: %s\n", currentDate); 
			csvString = String.format("Date,%s,,,,,,,,,,,\n", currentDate);
			writeTextString(textstring);
			writeCSVString(csvString);
			
			textstring = String.format("Tracking Type: Counting\n");
			csvString = String.format("Tracking Type,Counting,,,,,,,,,,,\n");
			writeTextString(textstring);		
			writeCSVString(csvString);
			
			textstring = String.format("Daily Allowance: %s\n", Float.toString(dailyallowance));
			csvString = String.format("Daily Allowance,%s,,,,,,,,,,,\n", Float.toString(dailyallowance));
			writeTextString(textstring);	
			writeCSVString(csvString);	
			
			textstring = String.format("Summary\n");
			csvString = String.format("Summary,,,,,,,,,,,,\n");
			writeTextString(textstring);		
			writeCSVString(csvString);
			
			String textstring1;
			String csvString1;
			
			// The CSV gets one header row and one value row for the five summary columns, while
			// the text file gets one line per figure.
			csvString = String.format("Daily Used,Daily Remaining,Weekly Remaining,Exercise Earned,Exercise Remaining,,,,,,,,\n");	
			writeCSVString(csvString);	
			
			textstring = String.format("Daily Used : %s\n", Float.toString(dailyUsed));
			writeTextString(textstring);
			
			textstring = String.format("Daily Remaining : %s\n", Float.toString(dailyRemaining));
			writeTextString(textstring);
			
			textstring = String.format("Weekly Remaining : %s\n", Float.toString(weeklyremaining));
			writeTextString(textstring);
			
			textstring = String.format("Exercise Earned : %s\n", Float.toString(activityEarned));
			writeTextString(textstring);
						
			// When exercise earning is not used, the remaining figure appears as dashes in both
			// files instead of the computed value.
			if (mActivityWeekly == Utils.EARN_ACTIVITY_NOTUSING)
			{
				textstring = String.format("Exercise Remaining : ---\n");
				writeTextString(textstring);	
				
				csvString = String.format("%s,%s,%s,%s,--,,,,,,,,\n", Float.toString(dailyUsed), Float.toString(dailyRemaining), Float.toString(weeklyremaining), Float.toString(activityEarned));
				writeCSVString(csvString);					
			}
			else
			{
				textstring1 = String.format("Exercise Remaining : %s\n", Float.toString(activityUsed));
				writeTextString(textstring1);					
				
				csvString1 = String.format("%s,%s,%s,%s,%s,,,,,,,,\n", Float.toString(dailyUsed), Float.toString(dailyRemaining), Float.toString(weeklyremaining), Float.toString(activityEarned), Float.toString(activityUsed));
				writeCSVString(csvString1);					
			}				
		}
		catch (IOException e)
		{
			errorInFileCreation = true;
		}
	}
		
	private void writeDailyNotes()
	{
		String textstring;
		String csvString;
    	// Loads the note stored for the exported date; the result is then written under a Daily
    	// Notes heading in both files.
    	String todaysNote = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getNoteForDay(iCal, 2); 

		// An empty or one-character note is replaced with the generate_nonote resource text.
		if (todaysNote.length() < 2)
		{
			todaysNote = myContext.getString(R.string.generate_nonote);
		}		
		
		try
		{
			textstring = String.format("\n\nDaily Notes\n%s\n", todaysNote);
			writeTextString(textstring);		

            csvString = String.format(",,,,,,,,,,,,\nDaily Notes,,,,,,,,,,,,\n%s,,,,,,,,,,,,,\n", todaysNote);
			writeCSVString(csvString);            
		}
		catch (IOException e)
		{
			errorInFileCreation = true;
		}							
	}
    	
	/**
	 * Writes the Progress Tracker section: the weight and seven body measurements recorded for the
	 * exported date, each shown as No Entries when none is found. The heading goes first, and a
	 * failure there returns before any database reads.
	 */
	private void writeDailyMeasurments()
	{
		String textstring;
		String csvString;

		String weightString;
		String waistString;
		String chestString;
		String calvesString;
		String neckString;
		String upperArmsString;
		String hipsString;
		String thighString;		
		
		try
		{
			textstring = String.format("\nProgress Tracker\n");
			writeTextString(textstring);
			
			csvString = String.format("\nProgress Tracker,,,,,,,,,,,,,\n");
			writeCSVString(csvString);
		}
		catch (IOException e)
		{
			errorInFileCreation = true;
			return;
		}
		
		// getGoalForDate loads the matching goal rows into DBDailyValues; getTodaysWeightAsString
		// reads row 0 of that load, so it must run before the next getGoalForDate replaces it.
		appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getGoalForDate(Utils.GOAL_TYPE_WEIGHT, iCal);

		if (appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getGoalCount() > 0)
		{
			weightString = getTodaysWeightAsString();
		}
		else
		{
			weightString = "No Entries";
		}

		// Each call reloads DBDailyValues for one measurement type and formats it at once, so
		// nothing may read the goal arrays between a load and its format.
		waistString = getMeasurementValue(Utils.GOAL_TYPE_WAIST);
		chestString = getMeasurementValue(Utils.GOAL_TYPE_CHEST);
		calvesString = getMeasurementValue(Utils.GOAL_TYPE_CALVES);
		neckString = getMeasurementValue(Utils.GOAL_TYPE_NECK);
		upperArmsString = getMeasurementValue(Utils.GOAL_TYPE_UPPERARMS);
		thighString = getMeasurementValue(Utils.GOAL_TYPE_THIGHS);
		hipsString = getMeasurementValue(Utils.GOAL_TYPE_HIPS);
		
		try
		{
			textstring = String.format("Weight: %s\nWaist: %s\nChest: %s\nCalves: %s\nNeck: %s\nUpper Arm: %s\nThigh: %s\nHips: %s\n",
										weightString, waistString, chestString, calvesString, neckString, upperArmsString, thighString, hipsString);
			writeTextString(textstring);	
			
			// The CSV puts each measurement on its own label-and-value row, padded with commas.
			csvString = String.format("Weight,%s,,,,,,,,,,,,\nWaist,%s,,,,,,,,,,,,\nChest,%s,,,,,,,,,,,,\nCalves,%s,,,,,,,,,,,,\nNecks,%s,,,,,,,,,,,,\nUpper Arm,%s,,,,,,,,,,,,\nThigh,%s,,,,,,,,,,,,\nHips,%s,,,,,,,,,,,,\n",
					 weightString, waistString, chestString, calvesString, neckString, upperArmsString, thighString, hipsString);
			writeCSVString(csvString);					
		}
		catch (IOException e)
		{
			errorInFileCreation = true;
		}
	}

	/**
	 * Formats the loaded weight in the user's chosen unit. Column 4 of row 0 is the stored value
	 * and column 3 the unit it was entered in; a value entered in the other system is converted
	 * and reduced to one decimal place before formatting.
	 */
	private String getTodaysWeightAsString()
    {
    	int mTypeOfWeight;
    	float iValueRead;
    	int iSecondaryRead;
    	float iWeightValue;
    	String vString;

    	mTypeOfWeight = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBGeneral.returnWeightSettingForce();
    	iValueRead = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getGoalArrayFloat(0, 4);
		iSecondaryRead = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getGoalArrayInteger(0, 3);

		if ((mTypeOfWeight == Utils.WEIGHT_TYPE_STONES) || (mTypeOfWeight == Utils.WEIGHT_TYPE_LBS))
		{
		    if (iSecondaryRead == Utils.WEIGHT_TYPE_KGS)
			{
		    	// Kilograms to pounds: for example 80 kg becomes 176.32 and then 176.3 after the
		    	// one-place step.
		    	iValueRead *= 2.204f; 
		    	iValueRead = Utils.floatToOneDecPlace(iValueRead);
			}
		}

		if (mTypeOfWeight == Utils.WEIGHT_TYPE_KGS)
		{
			 if ((iSecondaryRead == Utils.WEIGHT_TYPE_STONES) || (iSecondaryRead == Utils.WEIGHT_TYPE_LBS))
			 {
				// Pounds to kilograms: for example 176.0 becomes 79.728 and then 79.7.
				iValueRead *= 0.453f; 
				iValueRead = Utils.floatToOneDecPlace(iValueRead);
			 }
		}
		
		iWeightValue = iValueRead;

		if (mTypeOfWeight == Utils.WEIGHT_TYPE_KGS)
		{
			vString = Float.toString(iWeightValue);			
			vString = vString + " " + myContext.getString(R.string.activity_weight_kgs);
		}
		else if (mTypeOfWeight == Utils.WEIGHT_TYPE_LBS)
		{
			vString = Float.toString(iWeightValue);			
			vString = vString + " " + myContext.getString(R.string.activity_weight_lbs);
		}
		else
		{
			// Any unit other than kilograms or pounds is shown as stones and pounds.
			float curWeight = iWeightValue;
			float tStones = 0;
			float tLbs = 0;
			
			// The int cast applies to curWeight before dividing, so the stones are a whole-number
			// division: 176.3 gives 176 / 14 = 12 stones and 176.3 - 168 = 8.3 pounds. Weights
			// under 14 keep 0 stones and show the whole value as pounds.
			if (curWeight >= 14)
			{
				// There are 14 lbs to a stone
				tStones = (int) curWeight / 14;
				tLbs = curWeight - (tStones * 14);
			}
			else
			{
				tLbs = curWeight;
			}

			tLbs = Utils.floatToOneDecPlace(tLbs);

			vString = Float.toString(tStones) + " " + myContext.getString(R.string.activity_weight_st) + " ";
			vString = vString + Float.toString(tLbs) + " " + myContext.getString(R.string.activity_weight_lbs);
		}				

		return vString;
    }

	/**
	 * Loads the goal rows for one measurement type on the exported date and returns the formatted
	 * value, or No Entries when the load found none.
	 */
	private String getMeasurementValue(int typeOfMeasure)
    {
        String retString;
		String vString;

        appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getGoalForDate(typeOfMeasure, iCal);

        if (appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getGoalCount() > 0)
        {
            vString = getTodaysMeasurementAsString();
            retString = vString;
        }
        else
        {
            retString = "No Entries";
        }

        return retString;
    }    	

	/**
	 * Formats the loaded measurement in the unit from DBShared general data item 6: centimetres,
	 * or inches for any other value. Row 0 gives the stored value in column 4 and its entry unit
	 * in column 3.
	 */
	private String getTodaysMeasurementAsString()
    {
        String vString;
        int iSecondaryRead;

        float iMeasureValue;

        float iValueRead;
        int mMeasurementType;

        mMeasurementType = (int) appState.DBaseManager[DIARY_TRACKER_DATABASE].DBShared.getGeneralData(6);

        iSecondaryRead = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getGoalArrayInteger(0, 3);
        iValueRead = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getGoalArrayFloat(0, 4);

        // Do the conversion numbers
        if (mMeasurementType == Utils.GOAL_MEASURE_CM)
        {
            if (iSecondaryRead == Utils.GOAL_MEASURE_INCHES)
            {
                // Inches to centimetres: 30 inches becomes 76.2.
                iValueRead *= 2.54f;
                iValueRead = Utils.floatToOneDecPlace(iValueRead);
            }
        }

        if (mMeasurementType == Utils.GOAL_MEASURE_INCHES)
        {
            if (iSecondaryRead == Utils.GOAL_MEASURE_CM)
            {
                // Centimetres to inches: 10 cm becomes 3.937 and then 3.9 after the one-place
                // step.
                iValueRead *= 0.3937f;
                iValueRead = Utils.floatToOneDecPlace(iValueRead);
            }
        }

        // Ok, the real read value has now adjusted to the proper type
        iMeasureValue = iValueRead;

        // Finally format the string
        if (mMeasurementType == Utils.GOAL_MEASURE_CM)
        {
            vString = Float.toString(iMeasureValue);
            vString = vString + " " + myContext.getString(R.string.firstime_calc_cms);
        }
        else
        {
            vString = Float.toString(iMeasureValue);
            vString = vString + " " + myContext.getString(R.string.firstime_calc_inch);
        }


        return vString;
    }    
	
	/**
	 * Computes a food row's value from the points diary arrays, scaled by the number of portions.
	 * Types 3, 7 and 8 use a Utils formula on nutrient columns when overRide is OVERRIDE_NONE;
	 * with any other overRide the manual value in column 5 is multiplied and rounded, and other
	 * types go through Utils.calcManualPoints.
	 */
	private float calcPointsValue(final int position, final int pointType, final float iNumPortions, final int overRide)
	{			
		float iNumPointsVal = 0;
		
	    float mProtein;
        float mCarbs; 
        float mFat;
        float mFiber; 
        float mSugar;
        float mCals;
        float mSatFat; 
        float mPerSize; 
        float mPortionSize;	
        
		switch (pointType)
		{
			case 3:
			{	
				if (overRide == Utils.OVERRIDE_NONE)
				{				
					// ProPoints
					mProtein = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 6);
					mCarbs = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 7);
					mFat = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 8);
					mFiber = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 9);
					mPerSize = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 15);
					mPortionSize = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 16);
					// Nutrient amounts are multiplied by the portions while the per-size and
					// portion-size columns are passed unchanged.
					iNumPointsVal = Utils.calculateProPoints(mProtein * iNumPortions, mCarbs * iNumPortions, mFat * iNumPortions, mFiber * iNumPortions, mPerSize, mPortionSize);
				}
				else
				{
					// USE MANUAL POINTS VALUE
					iNumPointsVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 5);
					// Manual value times portions, rounded to a whole number: 2.5 with 1.5
					// portions gives 3.75, which rounds to 4.
					iNumPointsVal = Math.round(iNumPointsVal * iNumPortions);
				}
			}
			break;

			case 7:
			{
				if (overRide == Utils.OVERRIDE_NONE)
				{				
					// SmartPoints from calories
					mProtein = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 6);
					mCals = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 10);

					mSatFat = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 11);
					mSugar = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 21);

					mPerSize = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 15);
					mPortionSize = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 16);
					// Uses calories from column 10 together with saturated fat, sugar and protein,
					// each scaled by the portions.
					iNumPointsVal = Utils.calculateSmartPointsCalories(mCals * iNumPortions, mSatFat * iNumPortions, mSugar * iNumPortions, mProtein * iNumPortions, mPerSize, mPortionSize);
				}
				else
				{
					// USE MANUAL POINTS VALUE
					iNumPointsVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 5);
					iNumPointsVal = Math.round(iNumPointsVal * iNumPortions);
				}
			}
			break;
			
			case 8:
			{		
				if (overRide == Utils.OVERRIDE_NONE)
				{					
					// SmartPoints from kilojoules
					mProtein = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 6);
					// Same shape as type 7 but with column 14 in place of column 10, passed to the
					// kilojoule calculation.
					mCals = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 14);

					mSatFat = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 11);
					mSugar = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 21);

					mPerSize = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 15);
					mPortionSize = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 16);
					iNumPointsVal = Utils.calculateSmartPointsKilojoules(mCals * iNumPortions, mSatFat * iNumPortions, mSugar * iNumPortions, mProtein * iNumPortions, mPerSize, mPortionSize);
				}
				else
				{
					// USE MANUAL POINTS VALUE
					iNumPointsVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 5);
					iNumPointsVal = Math.round(iNumPointsVal * iNumPortions);
				}
			}
			break;
			
			default:
			{				
				// USE MANUAL POINTS VALUE
				iNumPointsVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(position, 5);
				// For all other types the manual value and portions go to Utils.calcManualPoints
				// with the global Utils.mValueType instead of the plain rounding used above.
				iNumPointsVal = Utils.calcManualPoints(Utils.mValueType, iNumPointsVal, iNumPortions);
			}
			break;						
		}
		
		return iNumPointsVal;
	}	

	
    	
    	
	/**
	 * Writes the day's food under breakfast, lunch, dinner and anytime, then the day's exercise.
	 * Each pass k = 0 to 4 picks a section label and a time-of-day filter. Food passes reload the
	 * day's points diary and keep only rows whose column 2 matches, while the exercise pass lists
	 * every activity row. The CSV keeps one food table with the time of day in its first column.
	 */
	private void writeDailyFood()
	{
		String textstring;
		String fillingStr;
		String validate;
		String timeOfDayString;
		String PointsDiaryDesc;
		String strNumItems;
		String strNumPoints;
		String csvString;

	    float iNumPointsVal;
	    float iNumPortions; 
	    float iNumItems;
	    float kiloJoules;
	    float mProtein;
        float mCarbs; 
        float mFat;
        float mFiber; 
        float mPerSize; 
        float mPortionSize;	
        float activityPoints;

        float pointsValue;
        
        int totalNumFound = 0;
        
	    int numFound; 
	    int rowCount;
	    int timeOfDay; 
	    int overRide; 
	    int filling; 
	    int pointType; 
	    int intensityActivity;
	    int durationActivity;	
	    
	    String caloriesString;
	    String satFatString;
	    String sugarString;
	    String proteinStr;
	    String carbsStr;
	    String fatString;
	    String fiberString;		
	    String perString;
	    String portionString;
	    String foodTypeString;
	    
        String exerciseName;
        String exerciseDuration;
        String exerciseValue;
        String exerciseIntensity;	   
        
        int timeOfDayFilter;
	    	    	    
		for (int k = 0; k < 5; k++)
		{
			try
			{
				if (k == 0)
				{
				    textstring = "\nBreakfast\n";
				    
				    // The energy column header follows the database value type: Kilojoules for the
				    // SmartPoints kilojoule type, Calories otherwise, matching the column chosen
				    // for each row below.
				    if (Utils.getValuesTypeForDataBase() != Utils.SMARTKILOJOULES_VALUES_SELECTED)
				    {
						csvString = ",,,,,,,,,,,,\nFood,,,,,,,,,,,,\nTime Of Day,Name,Number Of Portions,Calories,Protein,Carbs,Fat,SatFat,Sugar,Fibre,Per,Portion,Food Type,Filling Food,Total Value\n";
				    }
				    else
				    {
						csvString = ",,,,,,,,,,,,\nFood,,,,,,,,,,,,\nTime Of Day,Name,Number Of Portions,Kilojoules,Protein,Carbs,Fat,SatFat,Sugar,Fibre,Per,Portion,Food Type,Filling Food,Total Value\n";				    	
				    }
				    
				    writeCSVString(csvString);			    
					timeOfDayString = "Breakfast";
					timeOfDayFilter = Utils.TIME_OF_DAY_BREAKFAST;
				}
				else if (k == 1)
				{
				    textstring = "\n\nLunch\n";
					timeOfDayString = "Lunch";
					timeOfDayFilter = Utils.TIME_OF_DAY_LUNCH;
				}
				else if (k == 2)
				{
				    textstring = "\n\nDinner\n";
					timeOfDayString = "Dinner";
					timeOfDayFilter = Utils.TIME_OF_DAY_DINNER;
				}
				else if (k == 3)
				{
				    textstring = "\n\nAnytime\n";
					timeOfDayString = "Anytime";
					timeOfDayFilter = Utils.TIME_OF_DAY_ANYTIME;
				}
				else
				{
				    textstring = "\n\nExercise\n";
					timeOfDayString = "Exercise";
					timeOfDayFilter = Utils.TIME_OF_DAY_ACTIVITY;
					// Exercise gets its own four-column CSV table after the food rows.
					csvString = "\n,,,,,,,,,,,,\nExercise,,,,,,,,,,,,\nName,Intensity,Duration,Total Value,,,,,,,,\n";
					writeCSVString(csvString);
				}
    				    
				writeTextString(textstring);
				numFound = 0;

				if (k < 4)
				{
					// The same day query runs on each of the four food passes; the time-of-day
					// filter below splits the rows between sections.
					rowCount = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.searchDatabaseGrabForExport(iCal);
				}
				else
				{
					rowCount = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBActivityDiary.searchDatabaseTimeOfDay(iCal);
				}
				
				if (rowCount > 0)
				{					
					for (int t = 0; t < rowCount; t++)
					{
						if (k < 4)
						{
							timeOfDay = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayInteger(t, 2); 
						}
						else
						{
							// Activity rows are not split by time of day, so each one passes the
							// filter.
							timeOfDay = timeOfDayFilter; 
						}						

						// Check if this row belongs to the current time of day
						if (timeOfDay == timeOfDayFilter)
						{      		            			
							// numFound counts rows in this section for its No Entries line;
							// totalNumFound counts across sections for the single CSV No Entries
							// row.
							numFound++;
							totalNumFound++;
		            
							if (k < 4)
							{
								PointsDiaryDesc = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayString(t, 4); 
			        	        			                        				   
			        	        // Get the Number of Portions
								iNumItems = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 19);
					            
					            // Use 1 dec place here for this number and not to many decimal places
			            		iNumItems = Utils.floatToOneDecPlace(iNumItems);
					            
					            strNumItems = Float.toString(iNumItems);
					            
					            // Determine the number of points to display for this food item  
		            			kiloJoules = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayInteger(t, 14);
		            			// Column 14 is read as an integer and compared with 40000 below;
		            			// column 18 holds the override kind and column 3 the point type.
		            			overRide = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayInteger(t, 18);
		            			pointType = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayInteger(t, 3);
		            			
		            			// True unless the row is OVERRIDE_FIXED and column 14 equals
		            			// 40000; only that combination takes the branch that multiplies
		            			// column 5 by the portions and rounds.
		            			if (((overRide == Utils.OVERRIDE_FIXED) && (kiloJoules != 40000.0F)) || (overRide != Utils.OVERRIDE_FIXED))
		            			{
									iNumPortions = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 19);
									iNumPointsVal = calcPointsValue(t, pointType, iNumPortions, overRide); 
		            			}
		            			else
		            			{
									// Fixed value
									pointsValue = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 5);
									iNumPortions = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 19);
									iNumPointsVal = Math.round(pointsValue * iNumPortions);
		            			}

					            filling = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayInteger(t, 20);

					            // Set the strings to display the points
					            strNumPoints = Float.toString(iNumPointsVal);
					            
			                	// Only a filling value of exactly 1 is shown as yes; every other
			                	// value shows no.
			                	if (filling == 1)
			                	{
			                		fillingStr = myContext.getString(R.string.general_yes);
			                	}
			                	else
			                	{
			            			fillingStr = myContext.getString(R.string.general_no);
			                	}			
				                
				                // The text line uses the original description; commas are removed
				                // only later, for the CSV row.
				                validate = String.format("\n%s x %s  , Value : %s , Filling : %s", strNumItems, PointsDiaryDesc, strNumPoints, fillingStr);
				                
				                writeTextString(validate);
				                
				    			// Same condition as above, this time choosing how the CSV nutrient
				    			// columns are filled.
				    			if (((overRide == Utils.OVERRIDE_FIXED) && (kiloJoules != 40000.0F)) || (overRide != Utils.OVERRIDE_FIXED))
								{
			    					// Entered nutrients are shown for OVERRIDE_NONE and
			    					// OVERRIDE_ZERO; any other non-fixed override shows N/A with
			    					// the fixed-portion label.
			    					if ((overRide == Utils.OVERRIDE_NONE) || (overRide == Utils.OVERRIDE_ZERO))
			    					{
								    	// Insert typed value
			    						if (Utils.getValuesTypeForDataBase() != Utils.SMARTKILOJOULES_VALUES_SELECTED)
					                    {
					                        caloriesString = Float.toString(appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 10));
					                    }
					                    else
					                    {
					                        caloriesString = Float.toString(appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 14));
					                    }			                    	
			    						
					                    satFatString = Float.toString(appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 11));
					                    sugarString = Float.toString(appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 21));
					            			
					                    mProtein = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 6);
					                    mCarbs = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 7);
					                    mFat = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 8);
					                    mFiber = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 9);
					                    mPerSize = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 15);
					                    mPortionSize = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBPointsDiary.getArrayFloat(t, 16);

					                    // Set these values to strings
					                    proteinStr = Float.toString(mProtein);
					                    carbsStr = Float.toString(mCarbs);
					                    fatString = Float.toString(mFat);
					                    fiberString = Float.toString(mFiber);							                    
					                    perString = Float.toString(mPerSize);
					                    portionString = Float.toString(mPortionSize);
				                        
					                    // Set this to be different text
					                    foodTypeString = myContext.getString(R.string.database_enter_calculatedpoints);
			    					}
			    					else
			    					{
			    						caloriesString = myContext.getString(R.string.general_na);
			    						satFatString = myContext.getString(R.string.general_na);
			    						sugarString = myContext.getString(R.string.general_na);
			    						
			    						proteinStr = myContext.getString(R.string.general_na);
			    						carbsStr = myContext.getString(R.string.general_na);
			    						fatString = myContext.getString(R.string.general_na);
			    						fiberString = myContext.getString(R.string.general_na);							                    
			    						perString = myContext.getString(R.string.general_na);
			    						portionString = myContext.getString(R.string.general_na);
				                        
					                    // Set this to be different text
					                    foodTypeString = myContext.getString(R.string.database_enter_fixedportion);
			    					}
		    	                    
		    	                    // A zero override keeps its nutrient values but replaces the
		    	                    // food type label.
		    	                    if (overRide == Utils.OVERRIDE_ZERO)
		                            {
		                            	foodTypeString = myContext.getString(R.string.database_enter_zeropoints);
		                            }		    	                    
		                            
								}
			                	else
			                	{
			                		// This must be a fixed value, set everything to N/A
			                		
			                		caloriesString = myContext.getString(R.string.general_na);
		    						satFatString = myContext.getString(R.string.general_na);
		    						sugarString = myContext.getString(R.string.general_na);
		    						
		    						proteinStr = myContext.getString(R.string.general_na);
		    						carbsStr = myContext.getString(R.string.general_na);
		    						fatString = myContext.getString(R.string.general_na);
		    						fiberString = myContext.getString(R.string.general_na);							                    
		    						perString = myContext.getString(R.string.general_na);
		    						portionString = myContext.getString(R.string.general_na);
			                        
				                    // Set this to be different text
				                    foodTypeString = myContext.getString(R.string.database_enter_fixedportion);	    		                    
			                	}
							    
							    // Commas in the description become spaces so the row keeps its
							    // fifteen columns.
							    PointsDiaryDesc = PointsDiaryDesc.replace(",", " ");
				                
			                    // Fifteen values in the same order as the food header row written
			                    // on the breakfast pass.
			                    csvString = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\n", timeOfDayString, PointsDiaryDesc, strNumItems, caloriesString, proteinStr, carbsStr, fatString, satFatString, sugarString, fiberString, perString,  portionString, foodTypeString, fillingStr, strNumPoints);
			                    writeCSVString(csvString);					                
								
							}
							else
							{
								exerciseName = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBActivityDiary.getArrayString(t, 1);							
								activityPoints = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBActivityDiary.getArrayFloat(t, 6);
								durationActivity = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBActivityDiary.getArrayInteger(t, 3);
								exerciseDuration = Integer.toString(durationActivity);
								exerciseValue = Float.toString(activityPoints);
								intensityActivity = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBActivityDiary.getArrayInteger(t, 4);
								
								// Intensity 0 is low, 1 moderate, and every other value high.
								switch (intensityActivity)
								{
									case 0:
									{
										exerciseIntensity = myContext.getString(R.string.activity_low);
									}
									break;
									
									case 1:
									{
										exerciseIntensity = myContext.getString(R.string.activity_moderate);
									}
									break;
									
									default:
									{
										exerciseIntensity = myContext.getString(R.string.activity_high);
									}
									break;
								}
							    
							    // The text line is built after this replacement, so it shows the
							    // comma-free name as well.
							    exerciseName = exerciseName.replace(",", " ");
								validate = String.format("%s , %s Intensity for %s mins, Value : %s\n", exerciseName, exerciseIntensity, exerciseDuration, exerciseValue);
								csvString = String.format("%s,%s,%s,%s\n", exerciseName, exerciseIntensity, exerciseDuration, exerciseValue);
								
								writeTextString(validate);
								writeCSVString(csvString);
							}
						}
					}
				}
				
				// Every empty section gets a No Entries line in the text file; an empty exercise
				// section writes nothing to the CSV.
				if (numFound == 0)
				{
		            textstring = "\nNo Entries";
		            csvString = "No Entries,,,,,,,,,,,,\n";
					writeTextString(textstring);					
					
					// Only one CSV row is written, when no food was found for the whole day
					if ((k == 3) && (totalNumFound == 0))
					{
						writeCSVString(csvString);					
					}
				}			
			}
			catch (IOException e)
			{
				// A failed write skips the remaining sections; the day loop sees the flag and
				// ends.
				errorInFileCreation = true;
				break;
			}				
		}
	}  	  
    	
	/**
	 * Reads six healthy-choice counters for the exported date, fields 2 to 7 of the day's health
	 * record, and writes each as a count against a fixed target: eight for liquids and fruit,
	 * three for milk and oils, one for multivitamin and exercise.
	 */
	private void writeDailyHealthChecks()
	{	    	
		int liquids;
		int milk;
		int fruit;
		int multi;
		int oil;
		int activity;
		int readVal;
		String textstring;
		String csvString;

		readVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getHealthDayField(iCal, 2);
		liquids = readVal;
		readVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getHealthDayField(iCal, 3);
		milk = readVal;
		readVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getHealthDayField(iCal, 4);
		fruit = readVal;
		readVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getHealthDayField(iCal, 5);
		multi = readVal;
		readVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getHealthDayField(iCal, 6);
		oil = readVal;
		readVal = appState.DBaseManager[DIARY_TRACKER_DATABASE].DBDailyValues.getHealthDayField(iCal, 7);
		activity = readVal;
		
		try
		{
			textstring = String.format("\n\nHealthy Choices\n");
			writeTextString(textstring);
			
			textstring = String.format("Liquids : %d/8\n", liquids);
			writeTextString(textstring);
			
			textstring = String.format("Milk & Diary Products : %d/3\n", milk);
			writeTextString(textstring);
			
			textstring = String.format("Fruits & Vegetables : %d/8\n", fruit);
			writeTextString(textstring);
			
			textstring = String.format("Multivitamin : %d/1\n", multi);
			writeTextString(textstring);
			
			textstring = String.format("Healthy Oils : %d/3\n", oil);
			writeTextString(textstring);
			
			textstring = String.format("Exercise : %d/1\n", activity);
			writeTextString(textstring);
			
			// The CSV uses a header row of six names and a matching row of counts written as n of
			// target.
			csvString = String.format(",,,,,,,,,,,,\n,,,,,,,,,,,,\nHealthy Choices,,,,,,,,,,,,\nLiquids,Milk & Diary Products,Fruit & Vegetables,Multivitamin,Healthy Oils,Exercise,,,,,,,\n");
			writeCSVString(csvString);
			
			csvString = String.format("%d of 8,%d of 3,%d of 8,%d of 1,%d of 3,%d of 1,,,,,,,\n", liquids, milk, fruit, multi, oil, activity);
			writeCSVString(csvString);
		}
		catch (IOException e)
		{
			errorInFileCreation = true;
		}
	}

    /**
     * Runs on the UI thread after doInBackground returns: dismisses the spinner, releases the
     * back-key lock and either opens a share chooser with both files or shows the error toast.
     */
    @Override
    protected void onPostExecute(final Void unused) 
    {
    	if (dialog != null && dialog.isShowing()) 
    	{
        	dialog.dismiss();
        }
    	
    	bRunningReport =  false;

		if (!errorInFileCreation)
		{
			// ACTION_SEND_MULTIPLE with EXTRA_STREAM carries both files as attachments in one
			// message.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Tracker Export - Ultimate Food Value Diary");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Export of Tracker From Ultimate Food Value Diary (c) 2011-2013 Northwind Apps");
			ArrayList<Uri> uris = new ArrayList<Uri>();			
			// These paths are fixed under /sdcard and must name the same folder and file names
			// that the copy step built from getExternalStorageDirectory and sdFileLoc.
			uris.add(Uri.parse("file:///sdcard/com.lansatec.upcp/" + sdFileLoc + TEXT_EXPORT)); // the text file
			uris.add(Uri.parse("file:///sdcard/com.lansatec.upcp/" + sdFileLoc + CSV_EXPORT)); // the CSV file			
			emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);

			// Send email here
			myActivity.startActivity(Intent.createChooser(emailIntent, "Send export..."));
		}
		else
		{
			new CustomToast(myActivity, myContext.getString(R.string.generate_error_generate)).show();						
		}			
    }		    
    
	}
    
}
