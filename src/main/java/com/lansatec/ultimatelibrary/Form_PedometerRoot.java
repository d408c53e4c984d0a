/*
 * Shows a pedometer screen with today's and this week's step totals above a scrolling list of
 * daily records, each drawn with a colour-coded progress ring and tappable for edit or delete. On
 * each resume it reopens the shared database entry, reloads config and records in readDataBase,
 * redraws the summary in updateDisplay, then may pull new data from Google Fit or Fitbit in
 * performSyncing, depending on the stored pedometer type. Google Fit syncing needs a connected
 * GoogleApiClient. When the client is not connected, the sync sets bRecallPerformSyncing and the
 * onConnected callback runs it again. A local broadcast named pedometer-event-name and a row
 * deletion both trigger the same reload-then-redraw pair. The database is closed in onPause and
 * onDestroy, and readDataBase reopens it before its queries.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * String.format is called without a Locale throughout the class; this annotation silences the lint
 * warning for that.
 */
@SuppressLint("DefaultLocale")
public class Form_PedometerRoot extends BaseActivity {

	/**
	 * Both this field and myContext refer to this activity; onResume assigns them again.
	 */
	private FragmentActivity myActivity;
	private static Context myContext; 
	
	private ListView l1;
	private EfficientAdapter myAdapter;
	/**
	 * displayData holds the list rows, loaded with a limit of numRecordsToRead. weeksInfo holds
	 * the current week's records, which updateDisplay sums. Both are replaced on every
	 * readDataBase.
	 */
	public ArrayList<DBase_DailyValues.PedometerRecord> displayData = null;
	public ArrayList<DBase_DailyValues.PedometerRecord> weeksInfo = null;
	
	/**
	 * Summary views for today and the week, looked up once in initActivityScreen and filled by
	 * updateDisplay.
	 */
	private TextView txt_today_numsteps, txt_today_distance_travel, txt_today_exercise_earned, txt_today_till_next_reward, txt_week_numsteps, txt_week_distance_travel, txt_week_exercise_earned;
	private DonutProgress donut_progress_daily, donut_progress_weekly;
	private ImageButton pedometer_btn_manual_sync, pedometer_btn_manual_add;
	
	private QuickAction quickAction = null;
	/**
	 * Position of the last tapped list row. editItem and deleteItem run later from the popup and
	 * use it to find their record.
	 */
	private Integer selectedItem;
	
	/**
	 * Pedometer targets from the database. numberOfSteps is the daily goal, numberStepsTillEarn is
	 * the threshold for the until-earning message, and numberStepsPerExercise is the step spacing
	 * between earned exercises. When this is null, updateDisplay draws nothing.
	 */
	private DBase_DailyValues.PedometerConfig pedConfig;
	
	private DBase_DailyValues.PedometerRecord todaysRecord;
	
	private ProgressDialog pd;
	
	/**
	 * Row limit passed to getPedometerRecords. It starts at 15 and grows by 25 on each Load More
	 * tap, giving 15, 40, 65 and so on. The adapter compares the list size with it to decide
	 * whether to add the Load More row.
	 */
	private int numRecordsToRead = 15;
	
	/**
	 * Action ids for the popup items, matched in the popup's click listener.
	 */
	private final int ID_ITEM_EDIT = 10;
	private final int ID_ITEM_DELETE = 11;
	
	private MyApplication appState;
	
	/**
	 * Read from the pedometer preferences in readDataBase, both defaulting to true. autoSync
	 * allows the unforced sync from onResume, and autoAdd is passed on to the sync tasks.
	 */
	private boolean autoSync, autoAdd;
	/**
	 * The sync window, recomputed on every performSyncing call. The end is the current time; the
	 * start depends on the twelve-month flag, the force flag and the last stored sync time.
	 */
	private Calendar syncStartDate, syncEndDate;  
	/**
	 * Fitbit OAuth service. It is built on the first Fitbit sync, reused afterwards, and reset to
	 * null in onCreate.
	 */
	private OAuth20Service oAuth;
	private String accessTokenString;
	private String refreshTokenString;
	
	@Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its font settings to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myActivity = this;
		myContext = this;

		// The application object owns DBaseManager and the open and close calls for database entry
		// 27, used throughout this class.
		appState = ((MyApplication) getApplication());

		// The database must be open and the screen built before anything reads. initActivityScreen
		// also creates myAdapter, which readDataBase notifies.
		initOpenDataBases();
        initActivityScreen();
        
        // The type is read here so the Google Fit client can be built before onStart connects it.
        // readDataBase reads it again on each resume.
        SharedPreferences settings = getSharedPreferences("pedometer", 0);
        typeOfPedometer = settings.getInt("pedometerType", -1);
		
        // Cleared at creation. It is set only when a sync has to wait for the Google Fit
        // connection.
        bRecallPerformSyncing = false;
        if (typeOfPedometer == Utils.PEDOMETER_TYPE_GOOGLEFIT)
        {
    		if (savedInstanceState != null) 
    		{
    		    // Restores the flag saved in onSaveInstanceState, so a resolution dialog already
    		    // on screen is not started a second time after the activity is recreated.
    		    authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
    		}	        
    		
    		buildFitnessClient();
        }
        
		hideKeyboard();
		
        // Any local broadcast with this action makes the receiver reload and redraw. It is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(myActivity).registerReceiver(mMessageReceiver, new IntentFilter("pedometer-event-name"));
        oAuth = null;
	}
	
    protected static final String TAG = "PEDROOT";
	
    private int typeOfPedometer = -1;
	 @Override
	 protected void onStart() {
	     super.onStart();
	     // Connect to the Fitness API
	     if (typeOfPedometer == Utils.PEDOMETER_TYPE_GOOGLEFIT && mClient != null)
	     {
	         // The outcome arrives in the callbacks set up in buildFitnessClient, where
	         // onConnected may run a pending sync.
	         Log.i(TAG, "Connecting...");
	         mClient.connect();
	     }
	     
	 }	
	
	
 	@Override
 	protected void onStop() {
 		super.onStop();
 		
 	    // The client is dropped on each stop. onStart reconnects it for Google Fit, and a sync
 	    // flagged in bRecallPerformSyncing then runs from onConnected.
 	    if (mClient != null && mClient.isConnected()) {
 	        mClient.disconnect();
 	    }
 	}	
 	
 	
	
	/**
	 *  Custom ListItem adapter.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The count covers three cases. A full page, where size equals numRecordsToRead, gets one
		 * extra Load More row, so 15 records give 16 rows. A partial non-empty page shows exactly
		 * its records. Null or empty data still returns 1, so the empty-list message row is drawn.
		 */
		public int getCount() {
            int val = 1;
            if (displayData != null) {
                if (displayData.size() == numRecordsToRead)
                {
                    val = displayData.size() + 1;
                }
                else if (displayData.size() > 0)
                {
                    val = displayData.size();
                }
            }
            return val;
		}

		/**
		 * Returns the position, not the record; the click handlers index displayData themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Rows are recycled. The holder stored in the view's tag caches the child lookups, so
			// reused rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_pedometer, null);

				holder = new ViewHolder();

				convertView.setTag(holder);

				holder.txtDate = (TextView) convertView.findViewById(R.id.row_pedometer_txtDate);
				holder.txtExerciseEarned = (TextView) convertView.findViewById(R.id.row_pedometer_txtExerciseEarned);
				holder.txtStepsUntil = (TextView) convertView.findViewById(R.id.row_pedometer_txtStepsUntil);
				holder.txtNumSteps = (TextView) convertView.findViewById(R.id.row_pedometer_txtNumSteps);
				holder.txtDistance = (TextView) convertView.findViewById(R.id.row_pedometer_txtDistance);
				holder.donut_progress = (DonutProgress) convertView.findViewById(R.id.row_pedometer_donut_progress);
				holder.row_pedometer_layout = (RelativeLayout) convertView.findViewById(R.id.row_pedometer_layout);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled view may last have shown any of the three row kinds below. For that
			// reason every branch sets visibility, background and the exercise text colour again.
			if (displayData != null && position < displayData.size()) {
				holder.txtDate.setVisibility(View.VISIBLE);
				holder.txtExerciseEarned.setVisibility(View.VISIBLE);
				holder.txtStepsUntil.setVisibility(View.VISIBLE);
				holder.txtNumSteps.setVisibility(View.VISIBLE);
				holder.txtDistance.setVisibility(View.VISIBLE);
				holder.donut_progress.setVisibility(View.VISIBLE);
				holder.row_pedometer_layout.setBackgroundColor(getResources().getColor(android.R.color.background_light));
				
				DBase_DailyValues.PedometerRecord item = displayData.get(position);

				String currentDate = "";
				
				// The pattern gives abbreviated month, two-digit day, year and short weekday; two
				// spaces are then appended.
				currentDate += DateFormat.format("MMM dd, yyyy EE", item.entrydate);
				
				currentDate += "  ";
				
				int numberOfSteps = 0;
				int exerciseEarned = 0;
				
				String distance;
				
				numberOfSteps = item.numberofsteps.intValue();
				exerciseEarned = item.exerciseearned.intValue();
			
				// The unit follows each record's own stride type, not the config, so rows with
				// different stride types can show km and mi side by side.
				if (item.stridetype == Utils.PEDOMETER_STRIDE_CMS)
					distance = String.format("%1.2f km", item.distance);
				else
					distance = String.format("%1.2f mi", item.distance);
				
				String stepsTillReward = "";
				String exerciseEarnedString = "";
				
				// Below or at the threshold the row counts down to the first reward. For example,
				// with a threshold of 5000 and 3000 steps, it shows 2000 until earning.
				if (numberOfSteps <= pedConfig.numberStepsTillEarn) {
					int tempVal = pedConfig.numberStepsTillEarn - numberOfSteps;
					stepsTillReward = String.format("%d %s", tempVal, myContext.getString(R.string.pedometer_untilearning));
				}
				else {
					// Above the threshold, this subtracts the steps already used by earned
					// exercises and gives the remainder toward the next one. With a threshold of
					// 5000, 1000 per exercise, 7500 steps and 2 earned: (7500 - 5000) - 2000 =
					// 500, then 1000 - 500 = 500 until next.
					int tempVal = (numberOfSteps - pedConfig.numberStepsTillEarn) - (pedConfig.numberStepsPerExercise * exerciseEarned);
					tempVal = pedConfig.numberStepsPerExercise - tempVal;
					stepsTillReward = String.format("%d %s", tempVal, myContext.getString(R.string.pedometer_untilnext));
				} 
					
				exerciseEarnedString = String.format("%s %d", myContext.getString(R.string.pedometer_exerciseearned), exerciseEarned);	

				holder.txtDate.setText(currentDate);
				holder.txtExerciseEarned.setText(exerciseEarnedString);
				holder.txtStepsUntil.setText(stepsTillReward);
				holder.txtNumSteps.setText(String.valueOf(numberOfSteps));
				holder.txtDistance.setText(distance);
				
				int color;
				int gradientColor;
				
				// Colour bands for a goal of 10000: at least 10000 is green, at least 7500 is
				// olive, at least 5000 is orange, and anything below is red.
				int target = pedConfig.numberOfSteps;
				
				if (numberOfSteps >= target)
	    		 {
	    			 color = Color.rgb(77, 217, 64);
	    			 gradientColor = Color.rgb(77, 217, 64);
	    		 }
	    		 else if (numberOfSteps >= (target / 4) * 3)
	    		 {
	    			 color = Color.rgb(143, 171, 51);
	    			 gradientColor = Color.rgb(143, 171, 51);
	    		 }
	    		 else if (numberOfSteps >= (target / 2))
	    		 {
	    			 color = Color.rgb(245, 120, 38);
	    			 gradientColor = Color.rgb(245, 120, 38);
	    		 }
	    		 else
	    		 {
	    			 color = Color.rgb(248, 56, 61);
	    			 gradientColor = Color.rgb(248, 56, 61);
	    		 }
				
				int currentProgress;
				
				// Percentage of the daily goal, truncated toward zero. For example, 4321 of 10000
				// steps gives 43.
				currentProgress = (int)(((double)numberOfSteps / (double)target) * 100.0);				
				
				// Zero or negative progress is clamped to 0 and always drawn red, whatever band
				// was chosen above.
				if(currentProgress<=0)
	   		 	{
	   		 		color = Color.rgb(248, 56, 61);
	   		 		gradientColor = Color.rgb(248, 56, 61);
	   		 	    currentProgress = 0;
	   		 	}	
	   		 
	    		 // Beyond 100% the maximum is raised to the progress value so the ring is drawn
	    		 // full. For example, 12000 of 10000 steps gives progress 120 with max 120.
	    		 if(currentProgress<=100)
	    			 holder.donut_progress.setMax(100);
	    		 else
	    			 holder.donut_progress.setMax(currentProgress);				
				
				holder.donut_progress.setProgress(currentProgress);
	    		 holder.donut_progress.setFinishedStrokeColor(gradientColor);
	    		 holder.donut_progress.setTextColor(color);
				
				holder.txtExerciseEarned.setTextColor(Color.BLACK);
			} 
			else if (displayData != null && displayData.size() != 0) {
				
				// This is the Load More row. It is reached only when displayData is non-empty and
				// the position is past its last record, which getCount allows only for a full
				// page.
				holder.txtDate.setVisibility(View.INVISIBLE);
				holder.txtExerciseEarned.setVisibility(View.VISIBLE);
				holder.txtStepsUntil.setVisibility(View.INVISIBLE);
				holder.txtNumSteps.setVisibility(View.INVISIBLE);
				holder.txtDistance.setVisibility(View.INVISIBLE);
				holder.donut_progress.setVisibility(View.INVISIBLE);
				holder.txtExerciseEarned.setText("Load More");
				holder.txtExerciseEarned.setTextColor(Color.WHITE);
				holder.row_pedometer_layout.setBackgroundColor(getResources().getColor(R.color.holo_blue));
			} 
			else {
				// The empty-list message row, shown when displayData is null or empty.
				holder.txtDate.setVisibility(View.INVISIBLE);
				holder.txtExerciseEarned.setVisibility(View.VISIBLE);
				holder.txtStepsUntil.setVisibility(View.INVISIBLE);
				holder.txtNumSteps.setVisibility(View.INVISIBLE);
				holder.txtDistance.setVisibility(View.INVISIBLE);
				holder.donut_progress.setVisibility(View.INVISIBLE);
				holder.txtExerciseEarned.setText("No data, press sync to retrieve or the PLUS button to manually add a record");
				holder.txtExerciseEarned.setTextColor(Color.BLACK);
				holder.row_pedometer_layout.setBackgroundColor(getResources().getColor(android.R.color.background_light));
			}
			return convertView;
		}

		/**
		 * Child views cached per row by getView; the holder is stored in the row's tag.
		 */
		class ViewHolder {
			View row_pedometer_layout;
			TextView txtDate;
			TextView txtExerciseEarned;
			TextView txtStepsUntil;
			TextView txtNumSteps;
			TextView txtDistance;
			DonutProgress donut_progress;
		}
	}
	
	/**
	 * A tap on a record row opens an edit/delete popup. A tap on any later row, including the
	 * empty-list message row when displayData is empty, widens the query instead. If displayData
	 * is null, nothing happens.
	 */
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView parent, View v, int position, long id) 
		{
			selectedItem = position;
			
			if (displayData != null) 
			{
			    if (selectedItem.intValue() < displayData.size()) 
			    {
			    	Resources res = getResources();
		    		final String[] editing = res.getStringArray(
		    				R.array.manageDiaryOptionsActivity);			    	
			    	ActionItem submitEdit = new ActionItem(ID_ITEM_EDIT,
								editing[0],
								getResources().getDrawable(R.drawable.icn_edititem_white));
	
						ActionItem submitDelete = new ActionItem(ID_ITEM_DELETE,
								editing[1],
								getResources().getDrawable(R.drawable.icn_deleteitem_white));
	
						// Closes any popup still open from an earlier tap before building the new
						// one.
						if (quickAction != null)
							quickAction.dismiss();
	
						quickAction = new QuickAction(myActivity, 1);
	
						// Add Action Items
						quickAction.addActionItem(submitEdit);
						quickAction.addActionItem(submitDelete);
	
						quickAction.show(v);
						quickAction.setAnimStyle(4);
	
						quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							public void onItemClick(QuickAction source, int pos, int actionId) {
								ActionItem actionItem = quickAction
										.getActionItem(pos);
	
								if (actionItem.getActionId() == ID_ITEM_EDIT) {
									editItem();
								} else if (actionItem.getActionId() == ID_ITEM_DELETE) {
									deleteItem();
								}
							}
						});
	
						// Clearing the field on dismiss stops the next tap from dismissing a popup
						// that is already gone.
						quickAction
								.setOnDismissListener(new QuickAction.OnDismissListener() {
									public void onDismiss() {
										quickAction = null;
									}
								});
								
			     }
	
			else
			{
			    // Try loading more records.
			    new CustomToast(myActivity, myContext.getString(R.string.pedometer_load_more)).show();
			    // Each tap asks for 25 more rows; readDataBase runs the query again with the new
			    // limit and refreshes the list.
			    numRecordsToRead += 25;		    
			    readDataBase();
			}
			}
					
		}
	};	
	
	public class PedometerData
	{
		public int steps;
		public double distance;
		public boolean bEarning;
		public int percentageReached;
		public int stepsTillNextReward;
		public int stepsTillEarning;
		public Calendar date;
	}
	
	private void editItem() 
	{
	    // The index is checked again because readDataBase, for example from the broadcast
	    // receiver, may replace displayData between the tap and the popup action. A stale index
	    // gives an error toast.
	    if (selectedItem.intValue() < displayData.size()) 
	    {
	    	DBase_DailyValues.PedometerRecord data = displayData.get(selectedItem);
			
	    	 Intent i = new Intent(getActivity(), Form_Pedometer_AddEditEntry.class);
			 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			 								| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Only the entry id is passed. manualButton opens the same screen with no entryId
			// extra.
			Bundle b = new Bundle();
			b.putInt("entryId", data.entryId);
			i.putExtras(b);
			startActivity(i);
			
			myActivity.overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_left_out);
			
			}
	    else
	    {
	    	new CustomToast(myActivity, myContext.getString(R.string.database_internalerror)).show();
	    	return;
	    }
	}	
	
	private void deleteItem() 
	{
	    // This uses the same index check as editItem, against the current displayData.
	    if (selectedItem.intValue() < displayData.size()) 
	    {
	    	DBase_DailyValues.PedometerRecord entry = displayData.get(selectedItem);
	    	
	    	// Delete from Pedometer DB.
	    	appState.DBaseManager[27].DBDailyValues.deletePedometerEntry(entry.entryId);
	    	// And Delete from Diary DB.
	    	appState.DBaseManager[27].DBActivityDiary.deletePedometerRecord(entry.entrydate);
	    	
			new CustomToast(myActivity, myContext.getString(R.string.pedometer_entry_delete)).show();
			// Reloads the list, then redraws the summary from the new todaysRecord and weeksInfo.
			readDataBase();
			updateDisplay();
				
			}			
	    else
	    {
	    	new CustomToast(myActivity, myContext.getString(R.string.database_internalerror)).show();
	    	return;
	    }	
	}

	private FragmentActivity getActivity() {
		return myActivity;
	}
	
	/**
	 * Reloads config, pedometer type, sync flags and all three record sets, then refreshes the
	 * list. It is called on resume, on broadcast, on Load More and after a delete.
	 */
	private void readDataBase() 
	{
		SharedPreferences settings = getSharedPreferences("pedometer", 0);
		
		// The database is closed in onPause, so it is reopened here before any query.
		appState.createAndResumeDbase(27, myActivity, myContext);
		
		if (pedConfig != null)
		{
			pedConfig = null;
		}
		
		pedConfig = appState.DBaseManager[27].DBDailyValues.getPedometerConfig();
    	
		// Re-reading the type lets a change made on the choice screen take effect on the next
		// resume.
		typeOfPedometer = settings.getInt("pedometerType", -1);
		
		// Without a config or a stored type, this prompts for setup and returns before loading
		// records or the sync flags. displayData and weeksInfo then keep their previous values.
		if (pedConfig == null || (typeOfPedometer == -1))
		{
				    	   
	    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(myContext.getText(R.string.pedometer_need_config))
	               .setCancelable(false)
	               .setPositiveButton(myContext.getText(R.string.pedometer_lets_go), new DialogInterface.OnClickListener() {
	                   public void onClick(final DialogInterface dialog, final int id) {
	                	   Intent i = new Intent(getActivity(), Form_Pedometer_Choice.class);
	        			   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	        			                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        			   startActivity(i);
	        			   
	        			   myActivity.overridePendingTransition(R.anim.trans_left_in,
	        					R.anim.trans_left_out);
	                   }
	               })
	               .setNegativeButton(myContext.getText(R.string.pedometer_not_now), new DialogInterface.OnClickListener() {
	                   public void onClick(final DialogInterface dialog, final int id) {
	                        // Declining setup closes this screen.
	                        myActivity.finish();
	                   }
	               });
	        final AlertDialog alert = builder.create();
	        alert.show();	    	   
			return;
		}
		else
		{
			autoAdd = settings.getBoolean("pedometerAutoAdd", true);
			autoSync = settings.getBoolean("pedometerAutoSync", true);
		}
		
		// The first-day preference is stored as a string index, defaulting to "1".
		String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString("dayOfWeekStart", "1");
		Utils.convertStringToInt(mPrefVal);
	
		// For example, a stored "1" maps to 2, which is Calendar.MONDAY. Values outside 0 to 6
		// pass through the switch unchanged.
		int first_day_of_week = Utils.convertStringToInt(mPrefVal);
		// Map the preference index onto Calendar's day constants.
		switch (first_day_of_week)
		{
			case 0: first_day_of_week = 1; break;
			case 1: first_day_of_week = 2; break;
			case 2: first_day_of_week = 3; break;
			case 3: first_day_of_week = 4; break;
			case 4: first_day_of_week = 5; break;
			case 5: first_day_of_week = 6; break;
			case 6: first_day_of_week = 7; break;
	    }			
		
		todaysRecord = appState.DBaseManager[27].DBDailyValues.getTodaysPedometerRecord();
		displayData = appState.DBaseManager[27].DBDailyValues.getPedometerRecords(numRecordsToRead);
		weeksInfo = appState.DBaseManager[27].DBDailyValues.getThisWeeksPedometerRecords(first_day_of_week);

		// This only refreshes the list. The summary views need a separate updateDisplay call,
		// which every caller except the Load More tap makes.
		myAdapter.notifyDataSetChanged();					
	}
	
	private void hideKeyboard() 
	{
	    // Any exception while hiding the keyboard is logged and ignored.
	    try {
	        View view = getCurrentFocus();
	        if (view != null) {
	            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    } 
	    catch (Exception e) 
	    {
	        Log.e("Tab3Fragment", "hideKeyboard");
	        Log.e("Tab3Fragment", "Exception", e);
	    }
	}	
	
	private void initOpenDataBases()
	{
		appState.createAndResumeDbase(27, myActivity, myContext);
	}
	
	/**
	 * Sets the layout, wires the list, the adapter and both buttons, and caches the summary views
	 * that updateDisplay writes to.
	 */
	private void initActivityScreen()
	{
	    setContentView(R.layout.activity_pedometer);
	    
	    ActionBar actionBar = getActionBar();
        // The home arrow is handled in onOptionsItemSelected as a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);	    
	    
    	String title = myContext.getString(R.string.pedometer_title);
        setTitle(title);
        getWindow().setTitleColor(android.graphics.Color.BLACK);

        l1 = (ListView) findViewById(R.id.pedometer_mainListView);
	    myAdapter = new EfficientAdapter(this);
        /** Set the adapter for the list items */
        l1.setAdapter(myAdapter);
        l1.setOnItemClickListener(mMessageClickedHandler);
        l1.setFastScrollEnabled(true);
        l1.requestFocus();
        
        txt_today_numsteps = (TextView) findViewById(R.id.txt_today_numsteps);
		txt_today_distance_travel = (TextView) findViewById(R.id.txt_today_distance_travel);
		txt_today_exercise_earned = (TextView) findViewById(R.id.txt_today_exercise_earned);
		txt_today_till_next_reward = (TextView) findViewById(R.id.txt_today_till_next_reward);
		txt_week_numsteps = (TextView) findViewById(R.id.txt_week_numsteps);
		txt_week_distance_travel = (TextView) findViewById(R.id.txt_week_total_distance);
		txt_week_exercise_earned = (TextView) findViewById(R.id.txt_week_total_earned);	
		donut_progress_daily = (DonutProgress) findViewById(R.id.donut_progress_daily);
		donut_progress_weekly = (DonutProgress) findViewById(R.id.donut_progress_weekly);
		pedometer_btn_manual_sync = (ImageButton)findViewById(R.id.pedometer_btn_manual_sync);
		pedometer_btn_manual_sync.setOnClickListener(new manualSync());
		pedometer_btn_manual_add = (ImageButton)findViewById(R.id.pedometer_btn_manual_add);
		pedometer_btn_manual_add.setOnClickListener(new manualButton());
	}

	private class manualSync implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Manual and none types have nothing to pull from, so they get a toast. Every other
			// type runs a forced sync, which ignores the autoSync setting.
			if (typeOfPedometer != Utils.PEDOMETER_TYPE_MANUAL && typeOfPedometer != Utils.PEDOMETER_TYPE_NONE) // Sync
				performSyncing(true);
			else
			{
			    new CustomToast(myActivity, myContext.getString(R.string.pedometer_syncing_manual)).show();
			}
		}
	}

	private class manualButton implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Opens the add/edit screen with no entryId extra.
			Intent i = new Intent(getActivity(), Form_Pedometer_AddEditEntry.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			   startActivity(i);
						   
			myActivity.overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_left_out);			
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pedometer_menu, menu);
		
        return true;
    }	
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean bReturn = true;
    	
        int itemId = item.getItemId();
        if (itemId == R.id.menu_config_pedometer) {
        	   Intent i = new Intent(getActivity(), Form_Pedometer_Choice.class);
			   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			   startActivity(i);
			   myActivity.overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);        		
        } else if (itemId == android.R.id.home) {
                // The action bar home arrow behaves like the back button.
                super.onBackPressed();
        } else {
            	bReturn = super.onOptionsItemSelected(item);
        }
        
        return bReturn;
    }	   
    
	@Override
	public void startManagingCursor(Cursor c) 
    {
		// Delegates only on API level 10 and below; on newer releases the call does nothing.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
	        super.startManagingCursor(c);
    }

	@Override
	public void onPause() 
	{
		super.onPause();

		// Widgets are refreshed whenever this screen loses focus, then the database entry is
		// closed.
		Utils.updateMyWidgets(myContext);
		
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(27);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(27);
			
		LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(mMessageReceiver);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	Log.i(TAG, "onReceive...");
	    	// Same reload-then-redraw pair as onResume, run whenever a pedometer-event-name
	    	// broadcast arrives.
	    	readDataBase();
	    	updateDisplay();
	    }
	};	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		myActivity = this;
		myContext = this;
		appState = ((MyApplication) getApplication());
		// Reopens the database entry that onPause closed before readDataBase queries it.
		appState.createAndResumeDbase(27, myActivity, myContext);
		
		readDataBase();
		updateDisplay();
		
		// An unforced sync runs only when autoSync is on.
		performSyncing(false);
	}
	
	private void performSyncing(boolean bForce)
	{

		// Sync if requested by the user, or auto-sync is on.		
		if (typeOfPedometer != Utils.PEDOMETER_TYPE_MANUAL && typeOfPedometer != Utils.PEDOMETER_TYPE_NONE) 
		{
			// Only the unforced call from onResume depends on autoSync. The sync button and the
			// reconnect callback in onConnected both pass true.
			if (autoSync || bForce)
			{
				if (typeOfPedometer == Utils.PEDOMETER_TYPE_GOOGLEFIT)
				{
					if (mClient != null)
					{
						// Can continue.
					}
					else
					{
						// No client exists yet, so one is built and connected, and the sync is
						// deferred to onConnected. Because that callback passes true, the deferred
						// run uses the seven-day window.
						bRecallPerformSyncing = true;
						buildFitnessClient();
						
						if (!mClient.isConnecting() && !mClient.isConnected())
							mClient.connect();
				    	return;
					}
				}
				else if (typeOfPedometer == Utils.PEDOMETER_TYPE_FITBIT_NEW)
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(myContext);
					
					// Fitbit tokens live in the default preferences, not in the pedometer
					// preferences file.
					accessTokenString = settings.getString("accessToken", null);
					refreshTokenString = settings.getString("refreshToken", null);
					
					// Without both tokens, this returns before the window is chosen, so
					// pedometerSyncLastDate is not changed.
					if (accessTokenString == null || refreshTokenString == null)
					{
				        new CustomToast(myActivity, myContext.getString(R.string.pedometer_fitbit_disconnected_reconnect)).show();
						return;
					}
					
					if (oAuth == null)
					{
						settings.edit();
						
						oAuth = new ServiceBuilder()
							.apiKey("YOUR_FITBIT_CLIENT_ID")
							.apiSecret("YOUR_FITBIT_CLIENT_SECRET")
							.scope("activity")
							.callback("ufvdfitbit://handleoauthlogin")
							.state("123456")
							.debug()
							.build(FitBitApi20.instance());	
					}
				}
				
				// Setup sync date.
				TimeZone tz = TimeZone.getDefault();
				System.out.println("TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " +tz.getID());
				
				// The window always ends at the current time.
				syncEndDate = Calendar.getInstance(tz);
				boolean bFitBitOneYear = false;
				
				String message = "";
				
				SharedPreferences settings = getSharedPreferences("pedometer", 0);
				SharedPreferences.Editor editor = settings.edit();
				
				// The twelve-month request is one-shot: it is cleared and committed here, before
				// the sync task starts.
				if (settings.getBoolean("pedometerSyncTwelve", false))
				{
					bFitBitOneYear = true;
					syncStartDate = Calendar.getInstance(tz);
					syncStartDate = Utils.getStartOfDay(syncStartDate);
					// The window starts at the beginning of today minus 365 days.
					syncStartDate.add(Calendar.DATE, -365);
					
				    editor.putBoolean("pedometerSyncTwelve", false);
				    editor.commit();	
				 
				    if (typeOfPedometer == Utils.PEDOMETER_TYPE_GOOGLEFIT)
				    	message = myContext.getString(R.string.pedometer_syncing_twelve_googlefit);
				    else
				    	message = myContext.getString(R.string.pedometer_syncing_twelve_fitbit);
				}
				else
				{
					long time = settings.getLong("pedometerSyncLastDate", -1);
					// A first sync or a forced sync ignores the last stored time and goes back
					// seven days from the start of today.
					if(time == -1 || bForce)
					{
						// If first or forced sync, then just get the last 7 days.						
						syncStartDate = Calendar.getInstance(tz);
						syncStartDate = Utils.getStartOfDay(syncStartDate);
						syncStartDate.add(Calendar.DATE, -7);					
					}
					else
					{
						// An incremental sync restarts at the beginning of the day of the last
						// sync, so that day is read again in full.
						syncStartDate = Calendar.getInstance(tz);
						syncStartDate.setTimeInMillis(time);
						syncStartDate = Utils.getStartOfDay(syncStartDate);
					}

			    	if (typeOfPedometer == Utils.PEDOMETER_TYPE_GOOGLEFIT)
			    		message = myContext.getString(R.string.pedometer_syncing_googlefit);
			    	else
			    		message = myContext.getString(R.string.pedometer_syncing_fitbit);
				}
				
				// The last-sync time is stored as soon as the window is chosen, before the sync
				// task runs; a failed Fitbit sync puts it back to the window's start.
				editor.putLong("pedometerSyncLastDate", syncEndDate.getTimeInMillis());
			    editor.commit();
			    
					SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
					Log.i(TAG, "syncStartDate: " + sdf1.format(syncStartDate.getTimeInMillis()));
					Log.i(TAG, "syncEndDate: " + sdf1.format(syncEndDate.getTimeInMillis()));	
			    
			    if (typeOfPedometer == Utils.PEDOMETER_TYPE_GOOGLEFIT)
			    {
			    	if (mClient != null)
			    	{
			    		// The sync task starts only on a connected client. Otherwise bRecallPerformSyncing
			    		// is set and a connect is started unless one is already under way.
			    		bRecallPerformSyncing = !mClient.isConnected();
			    		if (mClient.isConnected())
			    		{
			    			// Runs only on a connected client. The read type defaults to the
			    			// estimate setting when none is stored.
			    			new SyncWithGoogleFit(syncStartDate, syncEndDate, new ProgressDialog(this), myContext, settings.getInt("pedometerGoogleRead", Utils.PEDOMETER_GOOGLE_READ_TYPE_ESTIMATE), appState.DBaseManager[27], mClient, pedConfig, autoAdd, message, myActivity).execute();
			    		}
						else if (!mClient.isConnecting() && !mClient.isConnected())
							mClient.connect();			    		
			    	}
			    	else
			    	{
			    		buildFitnessClient();
			    		
						if (!mClient.isConnecting() && !mClient.isConnected())
							mClient.connect();
			    	}
			    }
			    else if (typeOfPedometer == Utils.PEDOMETER_TYPE_FITBIT_NEW)
			    {
					// The Fitbit task receives the start date and the twelve-month flag, but not
					// syncEndDate.
					new SyncWithFitbit(bFitBitOneYear, syncStartDate, new ProgressDialog(this), myContext, appState.DBaseManager[27], pedConfig, autoAdd, message, oAuth, myActivity).execute();
			    }			    
			}
		}			
	}
	
	/**
	 * Fills the today and week summaries and both progress rings from pedConfig, todaysRecord and
	 * weeksInfo. It does nothing when no config is loaded.
	 */
	private void updateDisplay() 
	{
		if (pedConfig == null)
			return;

		String todaysDistance = "";
        String totalDistance = "";
        String weeksValStr = "";
        String stepsTillReward = "";
		String exerciseEarned = "";
		String exerciseEarnedWeek = "";
		int numSteps = 0;
		int earned = 0;
		int totalSteps = 0;
		double totalDist = 0.0;
		int weeklyTotalExercise = 0;
		
		if (todaysRecord == null) 
		{
			// With no record for today, the screen shows 0 steps and the full threshold until
			// earning, in the config's unit.
			if(pedConfig.strideType == Utils.PEDOMETER_STRIDE_CMS)	
	        	todaysDistance = "steps, 0.0 km";
			else
	        	todaysDistance = "steps, 0.0 mi";
			stepsTillReward = String.format("%d %s", pedConfig.numberStepsTillEarn, myContext.getString(R.string.pedometer_untilearning));
		} 
		else {
			numSteps = todaysRecord.numberofsteps;
			earned = todaysRecord.exerciseearned;
			
			// Today's unit comes from the record's stride type, while the weekly total below uses
			// the config's stride type.
			if(todaysRecord.stridetype == Utils.PEDOMETER_STRIDE_CMS)	
	        	todaysDistance = String.format("steps, %1.2f km", todaysRecord.distance);
			else
	        	todaysDistance = String.format("steps, %1.2f mi", todaysRecord.distance);
			
			// Uses the same countdown arithmetic as the list rows. With a threshold of 5000, 1000
			// per exercise, 6200 steps and 1 earned, it shows 1000 - 200 = 800 until next.
			if (numSteps <= pedConfig.numberStepsTillEarn) {
				int tempVal = pedConfig.numberStepsTillEarn - numSteps;
				stepsTillReward = String.format("%d %s", tempVal, myContext.getString(R.string.pedometer_untilearning));
			} 
			else {
				int tempVal = (numSteps - pedConfig.numberStepsTillEarn) - (pedConfig.numberStepsPerExercise * earned);
				tempVal = pedConfig.numberStepsPerExercise - tempVal;
				stepsTillReward = String.format("%d %s", tempVal, myContext.getString(R.string.pedometer_untilnext));
			}
		}

		exerciseEarned = String.format("%s %d", myContext.getString(R.string.pedometer_exerciseearned), earned);

		txt_today_numsteps.setText(String.valueOf(numSteps));
		txt_today_distance_travel.setText(todaysDistance);
		txt_today_exercise_earned.setText(exerciseEarned);
		
		txt_today_till_next_reward.setText(stepsTillReward);  

		if (weeksInfo == null || weeksInfo.size() == 0) {
			if(pedConfig.strideType == Utils.PEDOMETER_STRIDE_CMS)	
	        	weeksValStr = "0.0 km";
			else
				weeksValStr = "0.0 mi";
		}
		else
		{
			// Adds up steps, earned exercises and distance over every record in the current week.
			for (int i = 0 ; i < weeksInfo.size(); i++)
			{
				DBase_DailyValues.PedometerRecord p = weeksInfo.get(i);
				
				totalSteps += p.numberofsteps;
				weeklyTotalExercise += p.exerciseearned;
				totalDist += p.distance;
			}

			if(pedConfig.strideType == Utils.PEDOMETER_STRIDE_CMS)	
	        	weeksValStr = String.format("%1.2f km", totalDist);
			else
				weeksValStr = String.format("%1.2f mi", totalDist);
			
		}
		
		exerciseEarnedWeek = String.format("%s %d", myContext.getString(R.string.pedometer_exerciseearned), weeklyTotalExercise);
		
		totalDistance = String.format("%s %s", myContext.getString(R.string.pedometer_totaldistance), weeksValStr);
		
		txt_week_numsteps.setText(String.valueOf(totalSteps));
		txt_week_distance_travel.setText(totalDistance);
		
		txt_week_exercise_earned.setText(exerciseEarnedWeek);
		
		int color;
		int gradientColor;
		
		// Uses the same colour bands and percentage as the list rows, against the daily goal.
		int todaysTarget = pedConfig.numberOfSteps;
		
		if (numSteps >= todaysTarget)
		 {
		     color = Color.rgb(77, 217, 64);
		     gradientColor = Color.rgb(77, 217, 64);
		 }
		 else if (numSteps >= (todaysTarget / 4) * 3)
		 {
		     color = Color.rgb(143, 171, 51);
		     gradientColor = Color.rgb(143, 171, 51);
		 }
		 else if (numSteps >= (todaysTarget / 2))
		 {
		     color = Color.rgb(245, 120, 38);
		     gradientColor = Color.rgb(245, 120, 38);
		 }
		 else
		 {
		     color = Color.rgb(248, 56, 61);
		     gradientColor = Color.rgb(248, 56, 61);
		 }
			
		int currentDailyProgress;
		
		currentDailyProgress = (int)(((double)numSteps / (double)todaysTarget) * 100.0);				
		
		if(currentDailyProgress<=0)
		{
		 	color = Color.rgb(248, 56, 61);
		 	gradientColor = Color.rgb(248, 56, 61);
		    currentDailyProgress = 0;
		}	
		 
		 if(currentDailyProgress<=100)
			 donut_progress_daily.setMax(100);
		 else
			 donut_progress_daily.setMax(currentDailyProgress);				
			
		 donut_progress_daily.setProgress(currentDailyProgress);
		 donut_progress_daily.setFinishedStrokeColor(gradientColor);
		 donut_progress_daily.setTextColor(color);			
		
		// The weekly goal is seven times the daily goal. For a daily goal of 10000 that is 70000,
		// with band edges at 52500 and 35000.
		int target = pedConfig.numberOfSteps * 7;
		
		if (totalSteps >= target)
		 {
		     color = Color.rgb(77, 217, 64);
		     gradientColor = Color.rgb(77, 217, 64);
		 }
		 else if (totalSteps >= (target / 4) * 3)
		 {
		     color = Color.rgb(143, 171, 51);
		     gradientColor = Color.rgb(143, 171, 51);
		 }
		 else if (totalSteps >= (target / 2))
		 {
		     color = Color.rgb(245, 120, 38);
		     gradientColor = Color.rgb(245, 120, 38);
		 }
		 else
		 {
		     color = Color.rgb(248, 56, 61);
		     gradientColor = Color.rgb(248, 56, 61);
		 }
			
		int currentProgress;
		
		currentProgress = (int)(((double)totalSteps / (double)target) * 100.0);				
		
		if(currentProgress<=0)
		 {
		 	color = Color.rgb(248, 56, 61);
		 	gradientColor = Color.rgb(248, 56, 61);
		    currentProgress = 0;
		 }	
		 
		 if(currentProgress<=100)
			 donut_progress_weekly.setMax(100);
		 else
			 donut_progress_weekly.setMax(currentProgress);				
			
		
		 donut_progress_weekly.setProgress(currentProgress);
		 donut_progress_weekly.setFinishedStrokeColor(gradientColor);
		 donut_progress_weekly.setTextColor(color);	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		 super.onConfigurationChanged(newConfig);
	}	
	
	// Google Fit sync here.
	 // Client used to interact with Google APIs.
    private GoogleApiClient mClient = null; 
    /**
     * Bundle key under which authInProgress survives recreation.
     */
    private static final String AUTH_PENDING = "auth_state_pending";
    private boolean authInProgress = false;
    /**
     * Set when a Google Fit sync could not start because the client was not connected. onConnected
     * clears it and runs the sync again.
     */
    private boolean bRecallPerformSyncing;

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	outState.putBoolean(AUTH_PENDING, authInProgress);
    }
	
    /**
     * Request code for the Google Play services resolution, checked in onActivityResult.
     */
    private static final int REQUEST_OAUTH = 1;
    
    /**
     * Builds a client for the Fitness History API with the read-only activity scope, but does not
     * connect it. Callers and onStart do that.
     */
    private void buildFitnessClient() 
    {
        // Create the Google API Client
        mClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.HISTORY_API)
               .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {

                            @Override
                            public void onConnected(Bundle bundle) {
                                Log.i(TAG, "Connected!!!");
                            	// The flag is cleared before the forced rerun. If the rerun finds
                            	// the client still unconnected, it sets the flag again itself.
                            	if (bRecallPerformSyncing)
                            	{
                            		bRecallPerformSyncing = false;
                            		performSyncing(true);
                            	}
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // If your connection to the sensor gets lost at some point,
                                // you'll be able to determine the reason and react to it here.
                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    Log.i(TAG, "Connection lost.  Cause: Network Lost.");
                                } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                    Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
                                }
                            }
                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            // Called whenever the API client fails to connect.
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Log.i(TAG, "Connection failed. Cause: " + result.toString());
                                Log.i(TAG, "Connection failed. Code: " + result.getErrorCode());
                                
                                // Without a resolution, only the Google Play services error dialog
                                // is shown, and no retry is made.
                                if (!result.hasResolution()) {
                                    // Show the localized error dialog
                                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), myActivity, 0).show();
                                    return;
                                }
                                // The failure has a resolution. Resolve it.
                                // Called typically when the app is not yet authorized, and an
                                // authorization dialog is displayed to the user.
                                if (!authInProgress) 
                                {
                                    try {
                                        Log.i(TAG, "Attempting to resolve failed connection");
                                        authInProgress = true;
                                        result.startResolutionForResult(myActivity, REQUEST_OAUTH);
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.e(TAG, "Exception while starting resolution activity", e);
                                    }
                                }
                            }
                        }
                )
                .build();
    }	    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (requestCode == REQUEST_OAUTH) 
        {
            // The flag is cleared whatever the result, so a later failure can start a new
            // resolution.
            authInProgress = false;
            if (resultCode == RESULT_OK && mClient != null) 
            {
                // Make sure the app is not already connected or attempting to connect
                if (!mClient.isConnecting() && !mClient.isConnected()) {
                    mClient.connect();
                }
            }
        }
    }	
	
}
