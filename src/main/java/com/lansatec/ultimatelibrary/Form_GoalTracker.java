package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("DefaultLocale")
public class Form_GoalTracker extends BaseActivity  implements ToolTipView.OnToolTipViewClickedListener, View.OnClickListener {

	// *******************************************************
	// General variables
	private FragmentActivity myActivity;	// Main activity class
	private Context myContext;				// Main context
	private QuickAction quickAction;		// Menu for manage AddEdit/Delete
	private int selectedItem;				// Which item did user select from list
	private MyApplication appState;


	// Changing this sets the view
	private static int TYPE_OF_GOAL = Utils.GOAL_TYPE_CALVES;


	public static final int GRAPH_TYPE_LBS = 0;
	public static final int GRAPH_TYPE_KGS = 1;
	public static final int GRAPH_TYPE_CMS = 2;
	public static final int GRAPH_TYPE_INCHES = 3;
	public static int GRAPH_30DAYS = 30;
	public static int GRAPH_60DAYS = 60;
	public static int GRAPH_90DAYS = 90;
	public static int GRAPH_180DAYS = 180;
	public static int GRAPH_365DAYS = 365;
	public static int GRAPH_720DAYS = 720;
	public static int GRAPH_1095DAYS = 1095;
	public static int GRAPH_1460DAYS = 1460;
	public static int GRAPH_1825DAYS = 1825;
	public static int GRAPH_3650DAYS = 3650;
	public static int GraphDaysToShow = GRAPH_60DAYS;
	public static int TypeOfGraph = GRAPH_TYPE_LBS;

	public static ArrayList<Integer> categoryIds;
	public static ArrayList<String> categoryNames;

	// *******************************************************
	// Variables for the user items (weight /body measures
	public static ArrayList<Integer> GoalRowId;			// Array row ID of item form database
	public ArrayList<Integer> GoalPrimary;					// Array primary (e.g. stones or cms)
	public ArrayList<Integer> GoalSecondary;				// Array secondary (e.g. lbs or inches)
	public static ArrayList<Float> GoalValue;				// Array whole value  (e.g. 12st 2lbs = 170lbs)
	public static ArrayList<String> GoalDate; 				// Array of dates
	public static ArrayList<Integer> GoalUpOrDown;			// Array = 0 value -1(down)  value +1(up)
	public static ArrayList<String> GoalAdditional;		// Array additional item (additional data such as BMI)
	public static boolean bGoalSet = false;					// Has the goal been set for displaying
	public static float mGoalValue;							// What the goal is actually setup to  (e.g. 10st 0lbs = 140lbs )
	private float mTotalLostValuePrimary = 0;				// How much weight / or measure has been lost since start (e.g. stone)
	private float mTotalLostValueSecondary = 0;				// How much weight / or measure has been lost since start (e.g. lbs or inches)
	private float mLastLostValuePrimary = 0;				// How much weight / or measure has been lost since last  (e.g. stone)
	private float mLastLostValueSecondary = 0;				// How much weight / or measure has been lost since last  (e.g. lbs or inches)
	private float mDistanceFromGoalPrimary = 0;				// How far has user got to until goal (e.g. stones)
	private float mDistanceFromGoalSecondary = 0;			// How far has user got to until goal (e.g. lbs or inches)
	private float mDistanceFromGoalTotal = 0;				// How far has user got to until goal (total lbs or total inches)
	
	private String mTotalLostString;						// What string to display for total lost
	private String mAmountFromGoalString;					// What string to display for amount from goal
	private String mLastLostString;							// What string to display for last loss
	
	private int cTotalLostColor;							// Color for total lost on stats view
	private int cAmountGoalColor;							// Color for amount from goal on stats view
	private int cLastLostColor;								// Color for last lost on stats view
	
	private String differenceString;						// String for difference between current weight and goal weight backup
	
	private static int mTypeOfWeight;						// Users weight type setting (can be Kgs/Lbs/Stones )
	private static int mMeasurementType;					// Users measurement type setting (cms or inches)

	private Date iFirstDate;								// The earliest date
	private Date iEndDate;									// The latest date
	
	private static float heightInCms = 0;

	// *******************************************************
	// Variables for ListView
	private static final int GOAL_ENTRY_TYPE_NOENTRIES = 9999;		// This is for a case where no entries were found
	private static final int VALUE_SAME = 0;							// Value for item staying the same width previous
	private static final int VALUE_UP = 1;								// Value for item was higher than previous
	private static final int VALUE_DOWN = -1;							// Value for item was lower than previous
	private static final int ID_EDITITEM = 3;							// Id of the edit menu button (quick action menu)
	private static final int ID_DELETEITEM = 4;							// Id of delete menu button (quick action menu)


	// *******************************************************
	// Stats grid
	private static StatsAdapter statsAdapter;								// Adapter for grid
	private GridView stats_gridView;										// The grid for displaying weight stats

	// ********************************************************
	// List for user items
	private ListView l1;												// Listview for user entries
	private static GoalAdapter myAdapter;								// Adapter for the listview

	private final boolean UPDATEDISPLAY = true;					// Boolean value for refreshing the display
	private final boolean DONOTUPDATEDISPLAY = false;			// Boolean value for NOT refreshing the display

	//******************************************************
	// Mini help text values
	private ToolTipView helpText1 = null;		// Mini help text
	private ToolTipView helpText2 = null;		// Mini help text
	private ToolTipView helpText3 = null;		// Mini help text
	private ToolTipView helpText4 = null;		// Mini help text
	private ToolTipView helpText5 = null;		// Mini help text
	private ToolTipRelativeLayout toolTipRelativeLayout;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myContext = this;
		myActivity = this;

		// Common setup
		appState = (MyApplication) getApplication();

		// Receive data
		if (getIntent().getExtras()!=null) {
			Bundle bundle = getIntent().getExtras();
			// If the intent has extras but no "goalType" key, the goal type falls back to weight.
			// With no extras, the static value from a previous open is kept.
			TYPE_OF_GOAL = bundle.getInt("goalType", Utils.GOAL_TYPE_WEIGHT.intValue());
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Setup Arraylists
		GoalRowId = new ArrayList<Integer>();
		GoalPrimary = new ArrayList<Integer>();
		GoalSecondary = new ArrayList<Integer>();
		GoalValue = new ArrayList<Float>();
		GoalDate = new ArrayList<String>();
		GoalUpOrDown = new ArrayList<Integer>();
		GoalAdditional = new ArrayList<String>();

		openDataBases();
		initDisplay();

		quickAction = null;
		howtogoback.show(this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}









	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView) {
		hideToolTips();
	}



	private void hideToolTips() {
		if(helpText1 != null) helpText1.remove();
		if(helpText2 != null) helpText2.remove();
		if(helpText3 != null) helpText3.remove();
		if(helpText4 != null) helpText4.remove();
		if(helpText5 != null) helpText5.remove();
		if(toolTipRelativeLayout!=null) {
			toolTipRelativeLayout.setOnClickListener(null);
			toolTipRelativeLayout.setClickable(false);
			toolTipRelativeLayout.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View view) { 
		if(view==toolTipRelativeLayout) {
			hideToolTips();
		}   
	}

	private void showHelp() {

		// The help tooltips are shown once. The flag is saved before they are displayed, so they
		// do not appear again on the next resume.
		SharedPreferences settings = getSharedPreferences("eula", 0); 
		boolean bDisplayedHelp = settings.getBoolean("eula.goalpagehelp", false); 

		if(bDisplayedHelp==false) {
			// First hide any displays showing
			hideToolTips();

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("eula.goalpagehelp", true);
			editor.commit();


			toolTipRelativeLayout = (ToolTipRelativeLayout)myActivity.findViewById(R.id.activity_goal_tooltipRelativeLayout);
			toolTipRelativeLayout.setOnClickListener(this);
			toolTipRelativeLayout.setClickable(true);
			toolTipRelativeLayout.setVisibility(View.VISIBLE);
			toolTipRelativeLayout.setBackgroundColor(0xAAC0C0C0);

			helpText1 = toolTipRelativeLayout.showToolTipForView(new ToolTip()
			.withText("Add\nEntry")
			.withColor(getResources().getColor(R.color.holo_blue)),myActivity.findViewById(R.id.goal_btn_plusbutton));
			helpText1.setOnToolTipViewClickedListener(this);


			helpText2 = toolTipRelativeLayout.showToolTipForView(new ToolTip()
			.withText("Set\nGoal")
			.withColor(getResources().getColor(R.color.holo_blue)),myActivity.findViewById(R.id.goal_btn_goalbutton));
			helpText2.setOnToolTipViewClickedListener(this);

			helpText3 = toolTipRelativeLayout.showToolTipForView(new ToolTip()
			.withText("View\nStats")
			.withColor(getResources().getColor(R.color.holo_blue)),myActivity.findViewById(R.id.goal_btn_statsbutton));
			helpText3.setOnToolTipViewClickedListener(this);

			helpText4 = toolTipRelativeLayout.showToolTipForView(new ToolTip()
			.withText("View\nChart")
			.withColor(getResources().getColor(R.color.holo_blue)),myActivity.findViewById(R.id.goal_btn_graphlbutton));
			helpText4.setOnToolTipViewClickedListener(this);

			helpText5 = toolTipRelativeLayout.showToolTipForView(new ToolTip()
			.withText("Press anywhere to dismiss")
			.withColor(getResources().getColor(R.color.holo_orange)),myActivity.findViewById(R.id.bottom_middle_message));
			helpText5.setOnToolTipViewClickedListener(this);
		}
	}





	@Override
	protected void onResume () {
		super.onResume();
		// Common setup
		myActivity = this;
		myContext = this;
		appState = (MyApplication) getApplication();

		// Setup the database Manager
		appState.createAndResumeDbase(12,myActivity,myContext);

		// Load all variables etc
		initDisplay();
		// Set values and initialise display
		configureDisplayItems();
		refreshDataAndDisplay(UPDATEDISPLAY);
		showHelp();
	}


	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to hide the keyboard
	 * 
     */
	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		// This assumes a view has focus. getCurrentFocus() can return null when nothing is
		// focused.
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Common setup

		appState = (MyApplication) myActivity.getApplication();
		appState.pauseAndDestroyDbase(12);
	}	

    /**
	 * ---------------------------------------------------------------------------------------
	 * Method to start managing the given cursor for automatic management of its lifecycle within
	 * this activity.
     */
	@SuppressWarnings("deprecation")
	@Override
	public void startManagingCursor(Cursor c) {
		int sdkVersion = Build.VERSION.SDK_INT;
		// Cursor management by the activity is only handed to the framework on API 10 and below.
		// On later versions this call does nothing.
		if (sdkVersion <= 10) {
			super.startManagingCursor(c);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Common setup
		appState = (MyApplication) myActivity.getApplication();
		appState.pauseAndDestroyDbase(12);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any open quick-action menu is dismissed first, because initDisplay replaces the content
		// view and its anchor.
		if(quickAction!=null) quickAction.dismiss();
		myActivity = this;
		myContext = this;
		// Common setup
		appState = (MyApplication) getApplication();
		appState.createAndResumeDbase(12,myActivity,myContext);
		initDisplay();
	}

	@Override
	public boolean onSearchRequested() {
		if (this.getParent() instanceof TabActivity) {
		    TabActivity parent = (TabActivity)this.getParent();
		    return parent.onSearchRequested();
		}
		else {return super.onSearchRequested();}
	}














	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to open the database for first time
     */
	private void openDataBases() {
		appState.createAndResumeDbase(12,myActivity,myContext);
	}




	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to initialise the display
     */
	private void initDisplay() {
		initGoalDisplay();
	}



	// ******************************************************************************************************
	// Functions for displaying the goal screens
	private FragmentActivity getActivity() {
		return myActivity;
	}


	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to initialise the goal display
     */
	private void initGoalDisplay() {
		// 1. All Views to be used setup here
		LayoutInflater inflater;				

		// 2. Setup and load the XML layout
		inflater = LayoutInflater.from(getActivity());
		// Each call inflates a new layout and creates new adapters, so views and listeners from
		// before are replaced.
		View viewToLoad = inflater.inflate(R.layout.activity_display_goal_weight, null);
		getActivity().setContentView(viewToLoad);

		// Setup View for Listview Display
		// Stats Grid
		stats_gridView = (GridView) getActivity().findViewById(R.id.stats_bar_gridView1);
		statsAdapter = new StatsAdapter(getActivity());
		stats_gridView.setAdapter(statsAdapter);

		// Configure buttons
		ImageButton mAddButton = (ImageButton)getActivity().findViewById(R.id.goal_btn_plusbutton);
		mAddButton.setOnClickListener(new mAddItemListener());

		// Change display to Goal
		ImageButton mGoalButton = (ImageButton)getActivity().findViewById(R.id.goal_btn_goalbutton);
		mGoalButton.setOnClickListener(new  mSetGoalListener());

		// Show the Goal stats
		ImageButton mStatsButton = (ImageButton)getActivity().findViewById(R.id.goal_btn_statsbutton);
		mStatsButton.setOnClickListener(new mShowStatsListener());

		// Graph Data
		ImageButton mGraphButton = (ImageButton)getActivity().findViewById(R.id.goal_btn_graphlbutton);
		mGraphButton.setOnClickListener(new mDrawChartListener());

		// Set values and initialise display
		configureDisplayItems();

		// Setup View for Listview
		l1 = (ListView) getActivity().findViewById(R.id.goal_weight_mainListView);
		myAdapter = new GoalAdapter(myContext);
		l1.setAdapter(myAdapter);
		l1.setOnItemClickListener(mMessageClickedHandler);

		refreshDataAndDisplay(UPDATEDISPLAY);
	}


	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to configure the display items such as text,title and icons of all the components
     */
	private void configureDisplayItems() {
		if (TYPE_OF_GOAL == Utils.GOAL_TYPE_WEIGHT.intValue()) {configureWeight();}
		else {configureMeasure();}
	}


	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to configure the display components for measurement display
     */
	private void configureMeasure() {
		// Get the type of measurement value
		mMeasurementType = (int)appState.DBaseManager[12].DBShared.getGeneralData(6);
		// Set Title
		String titleString = "NA";
		// *** Main text showing at bottom
		if (TYPE_OF_GOAL == Utils.GOAL_TYPE_WAIST.intValue()) { titleString = myContext.getString(R.string.goal_type_waist_measure); }
		else if (TYPE_OF_GOAL == Utils.GOAL_TYPE_CHEST.intValue()) { titleString = myContext.getString(R.string.goal_type_chest_measure); }
		else if (TYPE_OF_GOAL == Utils.GOAL_TYPE_CALVES.intValue()) { titleString = myContext.getString(R.string.goal_type_calves_measure); }
		else if (TYPE_OF_GOAL == Utils.GOAL_TYPE_NECK.intValue()) { titleString = myContext.getString(R.string.goal_type_neck_measure); }
		else if (TYPE_OF_GOAL == Utils.GOAL_TYPE_UPPERARMS.intValue()) { titleString = myContext.getString(R.string.goal_type_upperarm_measure); }
		else if (TYPE_OF_GOAL == Utils.GOAL_TYPE_THIGHS.intValue()) { titleString = myContext.getString(R.string.goal_type_thigh_measure); }
		else if (TYPE_OF_GOAL == Utils.GOAL_TYPE_HIPS.intValue()) { titleString = myContext.getString(R.string.goal_type_hips_measure); }
		ActionBar bar = getActionBar();	
		bar.setTitle(titleString);
	}



	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to configure the display components for weight
     */
	private void configureWeight() {
		// Get whether heigh is in feet or cms
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		String prefString = prefs.getString("heightMeasure", "0");
		int smHeightSetting = Utils.convertStringToInt(prefString);
		float smHeightPrimary = Utils.convertStringToFloat(prefs.getString("heightPrimary", "0"));
		float smHeightSecondary = Utils.convertStringToFloat(prefs.getString("heightSecondary", "0"));
		if(smHeightSetting == Utils.HEIGHT_TYPE_CM.intValue()) {		
			heightInCms = smHeightPrimary;
		}else{
			// Height stored in feet and inches is converted to cm. For example, 5 ft 10 in gives
			// 70 in × 2.54 = 177.8 cm.
			heightInCms = (smHeightPrimary*12);
			heightInCms = heightInCms + smHeightSecondary;
			heightInCms = heightInCms * 2.54f;
		}
		// Get the type of weight value
		mTypeOfWeight= appState.DBaseManager[12].DBGeneral.returnWeightSettingForce();	
		// Set Title
		ActionBar bar = getActionBar();	
		bar.setTitle(myContext.getString(R.string.goal_type_weightloss));
	}



	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to refresh the data in the listview
	 * This reruns the entire search and populates the entire arrays again
	 *
 	 * @param bUpdateDisplay boolean - whether to update display and listview a requery
     */
	private void refreshDataAndDisplay(boolean bUpdateDisplay) {
		if(TYPE_OF_GOAL==Utils.GOAL_TYPE_WEIGHT.intValue()) {refreshWeightDataAndDisplay(bUpdateDisplay);}
		else {refreshMeasureDataAndDisplay(bUpdateDisplay);}
		
		// The stats grid is redrawn only on a full update, because the stats strings are only
		// rebuilt in that mode for measurements.
		if(bUpdateDisplay==true) {statsAdapter.notifyDataSetChanged();}
	}

	
	

	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to refresh the display for display WEIGHT view
	 * This finds all the required weight items from the database listing
	 * compares them with previous values and sets up an array which contains if weight has gone
	 * up/down or whether has stayed the same
	 * This also calculates the Total Weight Lost, Last loss plus distance from goal
	 * @param bUpdateDisplay boolean - whether to update the display or not
     ************************************************************************************************* 
     */
	private void refreshWeightDataAndDisplay(boolean bUpdateDisplay) {
		mTypeOfWeight= appState.DBaseManager[12].DBGeneral.returnWeightSettingForce();

		int totalNum;

		// ************************************************************************
		// 1. Run the database to search for results
		if(bUpdateDisplay==true) {
			totalNum = appState.DBaseManager[12].DBDailyValues.searchGoalDatabase(TYPE_OF_GOAL, true);
		}else{
			totalNum = appState.DBaseManager[12].DBDailyValues.searchGoalDatabase(TYPE_OF_GOAL, false);
		}

		int iRowIDRead;		// The row ID read in
		int iPrimaryRead;	// The primary weight read in (i.e. stones)
		int iSecondaryRead;	// The secondary weightread in (i.e. lbs)
		float iValueRead=0;	// The total weight read in
		String iDateRead;	// The date read in
		String tDifferenceString;

		Date iDateReadForStats = new Date(System.currentTimeMillis()); 
		float iStartingWeight = 0;
		float iEndingWeight = 0;
		String totalLostString = "";
		float weightDifference = 0;


		GoalRowId.clear();
		GoalPrimary.clear();
		GoalSecondary.clear();
		GoalValue.clear();
		GoalDate.clear();
		GoalUpOrDown.clear();
		GoalAdditional.clear();

		// IF. There are items returned, do the calulations
		if(totalNum>0) {
			// For each item returned
			for (int i=0; i<totalNum; i++) {
				// Read it in
				iRowIDRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayInteger(i, 0);
				iPrimaryRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayInteger(i, 2);
				iSecondaryRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayInteger(i, 3);
				iValueRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayFloat(i, 4);
				iDateRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayString(i, 1);
				iDateReadForStats = appState.DBaseManager[12].DBDailyValues.getGoalArrayDate(i, 1);

				// this forces the backup weight value to the selected type
				float iWeightInKgs = iValueRead;
				// Each entry is stored with its own unit in column 3. It is converted to the
				// current display unit with a fixed factor and rounded to one decimal place. For
				// example, 80 kg shows as 176.3 lbs.
				if((mTypeOfWeight == Utils.WEIGHT_TYPE_STONES.intValue()) || (mTypeOfWeight == Utils.WEIGHT_TYPE_LBS.intValue())){
					if(iSecondaryRead==Utils.WEIGHT_TYPE_KGS.intValue()) {
						iValueRead = iValueRead * 2.204f;
						iValueRead = Utils.floatToOneDecPlace(iValueRead);
					}
				}
				if(mTypeOfWeight == Utils.WEIGHT_TYPE_KGS.intValue()){
					if((iSecondaryRead==Utils.WEIGHT_TYPE_STONES.intValue())||(iSecondaryRead==Utils.WEIGHT_TYPE_LBS.intValue())) {
						iValueRead = iValueRead * 0.453f;
						iValueRead = Utils.floatToOneDecPlace(iValueRead);
					}
				}		


				// Remember the date and value of the first entry
				if(i==0) {iFirstDate = iDateReadForStats;iStartingWeight = iValueRead;}
				// Entries stored in stones or lbs are converted here to kg for BMI using 0.453.
				// Entries already stored in kg are used as they are.
				if((iSecondaryRead == Utils.WEIGHT_TYPE_STONES.intValue())||(iSecondaryRead == Utils.WEIGHT_TYPE_LBS.intValue())) {iWeightInKgs = iWeightInKgs * 0.453f;}
				// Add all items to the GOAL ArrayList
				GoalRowId.add(iRowIDRead);
				GoalPrimary.add(iPrimaryRead);
				GoalSecondary.add(iSecondaryRead);
				GoalValue.add(iValueRead);
				GoalDate.add(iDateRead);
				GoalAdditional.add(calculateBMI(iWeightInKgs));

			}
			iEndingWeight = iValueRead;
			iEndDate = iDateReadForStats;
		}else{
			// Set some default / empty data if none have been returned
			GoalRowId.add(GOAL_ENTRY_TYPE_NOENTRIES);
			GoalPrimary.add(0);
			GoalSecondary.add(0);
			GoalValue.add(0.0f);
			GoalDate.add("");
			GoalUpOrDown.add(VALUE_SAME);
			GoalAdditional.add("");

			mTotalLostValuePrimary = 0;
			mTotalLostValueSecondary = 0;
			mLastLostValuePrimary = 0;
			mLastLostValueSecondary = 0;
		}

		// Set the up or down arraylist values
		if(totalNum==1) {GoalUpOrDown.add(VALUE_SAME);}
		else{

			// Entries arrive newest first, so index i is compared with the older entry i+1. A
			// value higher than the one before it is marked VALUE_UP. With no entries, totalNum-1
			// is -1, the loop body never runs, and the trailing VALUE_SAME gives the placeholder
			// row a second flag; only index 0 is ever read.
			for(int i=0;i<totalNum-1;i++) {
				float value1 = GoalValue.get(i);
				float value2 = GoalValue.get(i+1);

				if(value1>value2) {GoalUpOrDown.add(VALUE_UP);}
				else if(value1<value2) {GoalUpOrDown.add(VALUE_DOWN);}
				else {GoalUpOrDown.add(VALUE_SAME);}
			}

			// The oldest entry has nothing earlier to compare against, so it is always marked
			// VALUE_SAME. This keeps GoalUpOrDown the same size as GoalValue.
			GoalUpOrDown.add(VALUE_SAME);
		}		

		// Now calculate the last loss
		if(totalNum> 1) {
			float thisWeekValue = GoalValue.get(0);
			float lastWeekValue = GoalValue.get(1);
			// This is the newest entry minus the one before it. A positive value means the latest
			// entry is higher, which is shown in red with a "+".
			weightDifference = thisWeekValue - lastWeekValue;
			if(mTypeOfWeight == Utils.WEIGHT_TYPE_STONES.intValue()) {
				float Stones = 0;
				float Lbs = weightDifference;
				// The split into stones only happens for differences of at least 14 lbs either
				// way. Smaller changes stay as pounds with zero stones.
				if((Lbs>=14.0f)||(Lbs<=-14.0f)) {
					Stones = (int) Lbs/14;
					Lbs = (float)Lbs-((float)((float)Stones*(float)14));
				}
				Lbs = Utils.floatToOneDecPlace(Lbs);
				
				mLastLostValuePrimary = Stones;
				mLastLostValueSecondary = Lbs;
			}else {
				mLastLostValuePrimary = Utils.floatToOneDecPlace(weightDifference);
				mLastLostValueSecondary = 0f;
			}
			if(weightDifference>0) { 
				tDifferenceString = "+";
				cLastLostColor = Color.RED;
			} else {
				tDifferenceString = "";
				cLastLostColor = Color.rgb(0, 100, 0);
			}
		}else{
			mLastLostValuePrimary = 0;
			mLastLostValueSecondary = 0;
			tDifferenceString = "=";
			cLastLostColor = Color.WHITE;
		}

		// Calculate the total lost
		weightDifference = iStartingWeight - iEndingWeight;
		if(weightDifference!=0) { 
			if(mTypeOfWeight == Utils.WEIGHT_TYPE_STONES.intValue()) {
				float Stones = 0;
				float Lbs = weightDifference;
				// In stones mode the values are whole pounds, so the difference is split into
				// stones and remaining pounds. For example, -31 lbs gives (int)(-31)/14 = -2
				// stones and -31 - (-28) = -3 lbs. Truncation toward zero keeps both parts
				// carrying the same sign.
				Stones = (int) Lbs/14;		
				Lbs = (float)Lbs-((float)((float)Stones*(float)14));		
				Lbs = Utils.floatToOneDecPlace(Lbs);
				mTotalLostValuePrimary = Stones;
				mTotalLostValueSecondary = Lbs;
			}else{
				mTotalLostValuePrimary = Utils.floatToOneDecPlace(weightDifference);
				mTotalLostValueSecondary = 0f;
			}
			if(weightDifference>0)
			{ totalLostString = "+"; cTotalLostColor = Color.RED;	}
			else{ cTotalLostColor = Color.rgb(0, 100, 0);	}
		}else{
			mTotalLostValuePrimary = 0;
			mTotalLostValueSecondary = 0;
			totalLostString = "=";
			cTotalLostColor = Color.WHITE;
		}

		// Now get the users current goal
		String goalString = "N/A";
		String tempString;
		int num = appState.DBaseManager[12].DBDailyValues.getUsersGoal(Utils.GOAL_TYPE_WEIGHT);
		if(num==1) {
			float iValueRead2 = appState.DBaseManager[12].DBDailyValues.getCursorFloat(0, 3,appState.DBaseManager[12].DBDailyValues.mUserStatsCursor);
			float iValueRead2Secondary = appState.DBaseManager[12].DBDailyValues.getCursorFloat(0, 4,appState.DBaseManager[12].DBDailyValues.mUserStatsCursor);
			int subtype = appState.DBaseManager[12].DBDailyValues.getCursorInteger(0, 5,appState.DBaseManager[12].DBDailyValues.mUserStatsCursor);
			int goalset = appState.DBaseManager[12].DBDailyValues.getCursorInteger(0, 2,appState.DBaseManager[12].DBDailyValues.mUserStatsCursor);
			// If weight setting matches what user currently has then this value is valid
			if((goalset==Utils.GOAL_SET.intValue())&&(subtype==mTypeOfWeight)) {
				// If entries return the DB load then calculate values
				if(totalNum<1) {
					bGoalSet = false;
				}else {
					if((mTypeOfWeight==Utils.WEIGHT_TYPE_KGS.intValue())||(mTypeOfWeight==Utils.WEIGHT_TYPE_LBS.intValue())){
						// in lbs or kgs just do a simple difference
						mGoalValue = iValueRead2;
						// The goal minus the latest weight. A positive result, meaning the goal is
						// above the latest entry, is shown in green.
						mDistanceFromGoalPrimary = iValueRead2 - iStartingWeight;
						mDistanceFromGoalPrimary = Utils.floatToOneDecPlace(mDistanceFromGoalPrimary);
						if(mDistanceFromGoalPrimary>0) {
							cAmountGoalColor = Color.rgb(0, 100, 0);
						} else {
							cAmountGoalColor = Color.RED;
						}
						differenceString = Float.toString(mDistanceFromGoalPrimary) + " ";
						if(mTypeOfWeight==Utils.WEIGHT_TYPE_KGS.intValue()) {differenceString=differenceString+myContext.getString(R.string.activity_weight_kgs);
						}else {differenceString=differenceString+myContext.getString(R.string.activity_weight_lbs);}
						goalString = differenceString;
					}else{
						float startinginlbs = iStartingWeight; 
						// Stones goals are stored as whole stones plus pounds and are converted to
						// total pounds here. For example, 10 st 4 lbs gives 144 lbs. This matches
						// GoalValue, which holds total pounds in stones mode.
						float goalinlbs = (float)(iValueRead2*14)+iValueRead2Secondary;
						mGoalValue = goalinlbs;

						mDistanceFromGoalTotal = (goalinlbs - startinginlbs);
						mDistanceFromGoalTotal = Utils.floatToOneDecPlace(mDistanceFromGoalTotal);

						if(mDistanceFromGoalTotal>0) {
							cAmountGoalColor = Color.rgb(0, 100, 0);
						} else {
							cAmountGoalColor = Color.RED;
						}

						float Stones = 0;
						float lbs = mDistanceFromGoalTotal;

						// The total is split into stones and remaining pounds for display. For
						// example, -20 lbs gives -1 st and -6 lbs. mDistanceFromGoalTotal keeps
						// the unsplit pounds for the stats dialog.
						Stones = (int) lbs/14;
						lbs = (float)lbs-((float)((float)Stones*(float)14));
						lbs = Utils.floatToOneDecPlace(lbs);

						mDistanceFromGoalPrimary = Stones;
						mDistanceFromGoalSecondary = lbs;

						differenceString = Float.toString(Stones) + " " + myContext.getString(R.string.activity_weight_st) + " " + Float.toString(lbs) + " "+myContext.getString(R.string.activity_weight_lbs);
						goalString = String.format ( "%1.0f%s %1.0f%s", Stones, myContext.getString(R.string.activity_weight_st), lbs, myContext.getString(R.string.activity_weight_lbs)); 
					}
					bGoalSet = true;
				}
			}else{
				bGoalSet = false;
				cAmountGoalColor = Color.WHITE;
			}
		}else{
			bGoalSet = false;
			cAmountGoalColor = Color.WHITE;
		}
		mAmountFromGoalString = goalString;
		if(mTypeOfWeight==Utils.WEIGHT_TYPE_STONES.intValue()) {
			tempString = String.format ( "%s%1.0f%s %1.0f%s", totalLostString, mTotalLostValuePrimary, myContext.getString(R.string.activity_weight_st), mTotalLostValueSecondary, myContext.getString(R.string.activity_weight_lbs));
			totalLostString = tempString;
			mTotalLostString = tempString;
			tempString = String.format ( "%s%1.0f%s %1.0f%s", tDifferenceString, mLastLostValuePrimary, myContext.getString(R.string.activity_weight_st), mLastLostValueSecondary, myContext.getString(R.string.activity_weight_lbs));
			tDifferenceString = tempString;
			mLastLostString = tempString;
		}else if(mTypeOfWeight==Utils.WEIGHT_TYPE_KGS.intValue()) {
			totalLostString = totalLostString + Float.toString(mTotalLostValuePrimary) + myContext.getString(R.string.activity_weight_kgs);
			tDifferenceString = tDifferenceString + Float.toString(mLastLostValuePrimary) + myContext.getString(R.string.activity_weight_kgs);	
			mLastLostString = tDifferenceString;
			mTotalLostString = totalLostString;
		}else {
			totalLostString = totalLostString + Float.toString(mTotalLostValuePrimary) + myContext.getString(R.string.activity_weight_lbs);
			tDifferenceString = tDifferenceString + Float.toString(mLastLostValuePrimary) + myContext.getString(R.string.activity_weight_lbs);
			mLastLostString = tDifferenceString;
			mTotalLostString = totalLostString;
		}

		// Update generalII to the value of stats for widget (i.e. latest weight)
		if((totalNum>0)&&(bUpdateDisplay==true)) {
			// Index 0 is the newest entry, so the widget shows the latest weight together with its
			// stored unit.
			appState.DBaseManager[12].DBShared.setGeneralData("generalII",GoalValue.get(0));
			appState.DBaseManager[12].DBShared.setGeneralData("generalIII",GoalSecondary.get(0));
			// Value for total lost on widget
			appState.DBaseManager[12].DBShared.setGeneralData("generalXI",1.0f);
			appState.DBaseManager[12].DBShared.setGeneralString("generalIX",totalLostString);
			appState.DBaseManager[12].DBShared.setGeneralString("generalX",tDifferenceString);
			appState.DBaseManager[12].DBShared.setGeneralString("generalXII",goalString);
		}

		// Update any widgets
		Utils.updateMyWidgets(myContext);


		// ***************************************************************
		// Update the display
		myAdapter.notifyDataSetChanged();

	}







	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to refresh the display for display MEASUREMENT view
	 * This finds all the required measurement items from the database listing
	 * compares them with previous values and sets up an array which contains if measurement has gone
	 * up/down or whether has stayed the same
	 * This also calculates the Total Lost, Last loss plus distance from goal
	 * @param bUpdateDisplay boolean - whether to update the display or not
     ************************************************************************************************* 
     */
	private void refreshMeasureDataAndDisplay(boolean bUpdateDisplay) {
		int totalNum;

		// ************************************************************************
		// 1. Run the database to search for results
		if(bUpdateDisplay==true) {
			totalNum = appState.DBaseManager[12].DBDailyValues.searchGoalDatabase(TYPE_OF_GOAL, true);
		}else{
			totalNum = appState.DBaseManager[12].DBDailyValues.searchGoalDatabase(TYPE_OF_GOAL, false);
		}

		int iRowIDRead;		// The row ID read in
		int iPrimaryRead;	// The primary measurement read in
		int iSecondaryRead;	// The measurement type read in (cms or inches)
		float iValueRead=0;	// The total measurement read in
		String iDateRead;	// The date read in
		String tDifferenceString;

		Date iDateReadForStats = new Date(System.currentTimeMillis()); 
		float iStartingMeasure = 0;
		float iEndingMeasure = 0;
		float weightDifference = 0;


		GoalRowId.clear();
		GoalPrimary.clear();
		GoalSecondary.clear();
		GoalValue.clear();
		GoalDate.clear();
		GoalUpOrDown.clear();
		GoalAdditional.clear();

		// IF. There are items returned, do the calulations
		if(totalNum>0) {
			// For each item returned
			for (int i=0; i<totalNum; i++) {
				// Read it in
				iRowIDRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayInteger(i, 0);
				iPrimaryRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayInteger(i, 2);
				iSecondaryRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayInteger(i, 3);
				iValueRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayFloat(i, 4);
				iDateRead = appState.DBaseManager[12].DBDailyValues.getGoalArrayString(i, 1);
				iDateReadForStats = appState.DBaseManager[12].DBDailyValues.getGoalArrayDate(i, 1);

				// this forces the backup measurement value to the selected type
				if((mMeasurementType == Utils.GOAL_MEASURE_CM.intValue())){
					// Measurements are converted to the user's current unit with a fixed factor.
					// For example, 30 inches becomes 76.2 cm, and 100 cm becomes 39.4 inches.
					if(iSecondaryRead==Utils.GOAL_MEASURE_INCHES.intValue()) {
						iValueRead = iValueRead * 2.54f;
						iValueRead = Utils.floatToOneDecPlace(iValueRead);
					}
				}
				if(mMeasurementType == Utils.GOAL_MEASURE_INCHES.intValue()){
					if(iSecondaryRead==Utils.GOAL_MEASURE_CM.intValue()) {
						iValueRead = iValueRead * 0.3937f;
						iValueRead = Utils.floatToOneDecPlace(iValueRead);
					}
				}		


				// Remember the date and value of the first entry
				if(i==0) {iFirstDate = iDateReadForStats;iStartingMeasure = iValueRead;}
				// Add all items to the GOAL ArrayList
				GoalRowId.add(iRowIDRead);
				GoalPrimary.add(iPrimaryRead);
				GoalSecondary.add(iSecondaryRead);
				GoalValue.add(iValueRead);
				GoalDate.add(iDateRead);
				GoalAdditional.add("None");
			}
			iEndingMeasure = iValueRead;
			iEndDate = iDateReadForStats;
		}else{
			// Set some default / empty data if none have been returned
			GoalRowId.add(GOAL_ENTRY_TYPE_NOENTRIES);
			GoalPrimary.add(0);
			GoalSecondary.add(0);
			GoalValue.add(0.0f);
			GoalDate.add("");
			GoalUpOrDown.add(VALUE_SAME);
			GoalAdditional.add("None");
			mTotalLostValuePrimary = 0;
			mTotalLostValueSecondary = 0;
			mLastLostValuePrimary = 0;
			mLastLostValueSecondary = 0;
		}

		// Set the up or down arraylist values
		if(totalNum==1) {GoalUpOrDown.add(VALUE_SAME);}
		else{
			for(int i=0;i<totalNum-1;i++) {
				float value1 = GoalValue.get(i);
				float value2 = GoalValue.get(i+1);

				if(value1>value2) {GoalUpOrDown.add(VALUE_UP);}
				else if(value1<value2) {GoalUpOrDown.add(VALUE_DOWN);}
				else{GoalUpOrDown.add(VALUE_SAME);}
			}

			GoalUpOrDown.add(VALUE_SAME);
		}

		String differenceString;

		tDifferenceString = myContext.getString(R.string.general_na);
		int num = appState.DBaseManager[12].DBDailyValues.getUsersGoal(TYPE_OF_GOAL);
		if(num==1) {
			float iValueRead2 = appState.DBaseManager[12].DBDailyValues.getCursorFloat(0, 3,appState.DBaseManager[12].DBDailyValues.mUserStatsCursor);
			int subtype = appState.DBaseManager[12].DBDailyValues.getCursorInteger(0, 5,appState.DBaseManager[12].DBDailyValues.mUserStatsCursor);
			int goalset = appState.DBaseManager[12].DBDailyValues.getCursorInteger(0, 2,appState.DBaseManager[12].DBDailyValues.mUserStatsCursor);
			// A measurement goal counts only when it is set and was saved in the current unit.
			if((goalset==Utils.GOAL_SET.intValue())&&(subtype==mMeasurementType)) {
				// If entries return the DB load then calculate values
				if(totalNum<1) {
					tDifferenceString = myContext.getString(R.string.general_na);
					bGoalSet = false;
				}else {
					mGoalValue = iValueRead2;
					mDistanceFromGoalPrimary = iValueRead2 - iStartingMeasure;
					mDistanceFromGoalPrimary = Utils.floatToOneDecPlace(mDistanceFromGoalPrimary);
					if(mDistanceFromGoalPrimary>0) {
						cAmountGoalColor = Color.rgb(0, 100, 0);
					} else {
						cAmountGoalColor = Color.RED;
					}
					differenceString = Float.toString(mDistanceFromGoalPrimary) + " ";
					if(mMeasurementType==Utils.GOAL_MEASURE_CM.intValue()) {differenceString=differenceString+myContext.getString(R.string.activity_cms);}
					else {differenceString=differenceString+myContext.getString(R.string.activity_inches);}
					tDifferenceString = differenceString;
					bGoalSet = true;
				}
			}else{
				tDifferenceString = myContext.getString(R.string.general_na);
				bGoalSet = false;
				cAmountGoalColor = Color.WHITE;
			}
		}else{
			tDifferenceString = myContext.getString(R.string.general_na);
			bGoalSet = false;
			cAmountGoalColor = Color.WHITE;
		}
		mAmountFromGoalString = tDifferenceString;

		// When bUpdateDisplay is false, the arrays are refilled but the loss figures and strings
		// stay as they were. This is used before charting so the arrays can be read without
		// redrawing the view.
		if(bUpdateDisplay==true) {
			// Now calculate the last loss
			if(totalNum> 1) {
				float thisWeekValue = GoalValue.get(0);
				float lastWeekValue = GoalValue.get(1);
				weightDifference = thisWeekValue - lastWeekValue;
				mLastLostValuePrimary = Utils.floatToOneDecPlace(weightDifference);
				mLastLostValueSecondary = 0f;
				if(weightDifference>0) {
					cLastLostColor = Color.RED;
				} else {
					cLastLostColor = Color.rgb(0, 100, 0);
				}
			}else{
				mLastLostValuePrimary = 0;
				mLastLostValueSecondary = 0;
				cLastLostColor = Color.WHITE;
			}

			weightDifference = iStartingMeasure - iEndingMeasure;
			if(weightDifference!=0) { 
				mTotalLostValuePrimary = Utils.floatToOneDecPlace(weightDifference);
				mTotalLostValueSecondary = 0f;
				if(weightDifference>0)
				{cTotalLostColor = Color.RED;}
				else{cTotalLostColor =  Color.rgb(0, 100, 0);}
			}else{
				mTotalLostValuePrimary = 0;
				mTotalLostValueSecondary = 0;
				cTotalLostColor = Color.WHITE;
			}

			if(mMeasurementType==Utils.GOAL_MEASURE_CM.intValue()) {
				mTotalLostString = Float.toString(mTotalLostValuePrimary) + " " + myContext.getString(R.string.activity_cms);
				mLastLostString = Float.toString(mLastLostValuePrimary) + " " + myContext.getString(R.string.activity_cms);
			} else {
				mTotalLostString = Float.toString(mTotalLostValuePrimary) + " " + myContext.getString(R.string.activity_inches);
				mLastLostString = Float.toString(mLastLostValuePrimary) + " " + myContext.getString(R.string.activity_inches);
			}
			// ***************************************************************
			// Update the display
			myAdapter.notifyDataSetChanged();

		}
	}
















	/**
	 * ---------------------------------------------------------------------------------------
	 * Method to return BMI stats as a string based on weight and the stored height
	 *
	 * @param weightInKgs float -the value for the weight in kgs
     */
	private String calculateBMI(float weightInKgs){
		float calcVal;

		String bmiString = "";
		// A height of zero means no height has been entered, so a "no BMI" string is returned
		// instead of dividing by zero.
		if(heightInCms==0) {
			bmiString = myContext.getString(R.string.goal_weight_nobmi);	
		}else {
			bmiString = myContext.getString(R.string.goal_weight_bmi_pre);
			// Carry out calculation
			calcVal = heightInCms/100;
			calcVal = weightInKgs/(calcVal*calcVal);
			calcVal = Utils.floatToTwoDecPlace(calcVal);
			bmiString = bmiString + Float.toString(calcVal);
			if(calcVal<16.5) {
				bmiString = bmiString + myContext.getString(R.string.goal_weight_bmi_severlyunder);
			}else if(calcVal<18.5) {
				bmiString = bmiString + myContext.getString(R.string.goal_weight_bmi_under);
			}else if(calcVal<25) {
				bmiString = bmiString + myContext.getString(R.string.goal_weight_bmi_normal);
			}else if(calcVal<30) {
				bmiString = bmiString + myContext.getString(R.string.goal_weight_bmi_overweight);
			}else if(calcVal<35) {
				bmiString = bmiString + myContext.getString(R.string.goal_weight_bmi_obeseI);
			}else if(calcVal<40) {
				bmiString = bmiString + myContext.getString(R.string.goal_weight_bmi_obeseII);
			}else{
				bmiString = bmiString + myContext.getString(R.string.goal_weight_bmi_obeseIII);
			}
		}

		return bmiString;
	}

















	/**
	 * ---------------------------------------------------------------------------------------
	 * This class is for the Stats GridView 
     */	
	public class StatsAdapter extends BaseAdapter {

		private Context context;

		public StatsAdapter(Context context) {
			this.context = context;

		}

		public boolean areAllItemsEnabled()
		{
			return false;
		}

		public boolean isEnabled(int position)
		{
			return false;
		}

		/**
		 * The grid always has six cells. Positions 0 to 2 hold the labels and positions 3 to 5
		 * hold the matching values directly below them.
		 */
		public int getCount() {
			return 6;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String mainValue = "";
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView = new View(context);
			TextView textView;
			// **************************************
			// 1. Find the correct view for the text label
			if(position<3) {gridView = inflater.inflate(R.layout.grid_just_text, null);}
			else{gridView = inflater.inflate(R.layout.grid_just_text_smaller, null);}

			// **************************************
			// 2. Find the view for the text item
			textView = (TextView) gridView.findViewById(R.id.grid_text_item);
			// **************************************
			// 3. Set the correct text

			if (position==0) {
				mainValue = context.getString(R.string.goal_weight_total_lost);
				textView.setTextColor(0xFF000000);
			}else if (position==1) {
				mainValue = context.getString(R.string.goal_weight_last_loss_fudge);
				textView.setTextColor(0xFF000000);
			}else if (position==2) {
				mainValue = context.getString(R.string.goal_weight_togoal);
				textView.setTextColor(0xFF000000);
			}else if (position==3) {
				mainValue = mTotalLostString;
				textView.setTextColor(cTotalLostColor);	
			}else if (position==4) {
				mainValue = mLastLostString;
				textView.setTextColor(cLastLostColor);
			}else{					
				// Set the amount from goal value on the view
				mainValue = mAmountFromGoalString;
				textView.setTextColor(cAmountGoalColor);
			}			

			// Finally set the textview
			textView.setText(mainValue);
			// This overrides every color set above, so all cells end up drawn in black.
			textView.setTextColor(0xFF000000);
			textView.setShadowLayer(0, 0, 0, 0xFF000000);

			return gridView;
		}
	}


























	/**
	 * ---------------------------------------------------------------------------------------
	 * This class is for the Goal ListView
     */	
	private static class GoalAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context adapterContext;

		// Constructor
		public GoalAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			adapterContext = context;
		}
		@Override
		public int getCount() {
			return (GoalRowId == null) ? 0 : GoalRowId.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Make a view for the next row
		 * @param position  Position of the row to display.
		 * @param convertView A View containing the previously used layout, if available.
		 * @param parent Parent group.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;

			// Positions past the end of the list return null rather than reading past the arrays.
			if ( position >= GoalRowId.size() ) {
				return view;
			}

			// Check to see if there is no entries message displayed
			if(GoalRowId.get(position)==GOAL_ENTRY_TYPE_NOENTRIES) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.row_diary_noentries, null);
				holder.text = (TextView) view.findViewById(R.id.row_diary_no_entries);
				holder.text.setText( adapterContext.getString(R.string.pdiary_noentriesII) );
			}else {
				String vString;
				if(TYPE_OF_GOAL==Utils.GOAL_TYPE_WEIGHT.intValue()) {
					holder = new ViewHolder();
					view = mInflater.inflate(R.layout.row_goal_weight_entry, null);
					holder.text = (TextView) view.findViewById(R.id.row_weight_item1);
					holder.text2 = (TextView) view.findViewById(R.id.row_weight_item2);
					holder.text3 = (TextView) view.findViewById(R.id.row_weight_item4);
					holder.image = (ImageView) view.findViewById(R.id.row_weight_item3);

					// Set the weight value
					float iWeightValue = GoalValue.get(position);

					String summaryString;
					// 2. Set Weight
					// If Stones are selected set data for stones / lbs
					if(mTypeOfWeight==Utils.WEIGHT_TYPE_KGS.intValue()) {
						vString = Float.toString(iWeightValue);
						vString = vString + " " + adapterContext.getString(R.string.activity_weight_kgs);
					}else if(mTypeOfWeight==Utils.WEIGHT_TYPE_LBS.intValue()) {
						vString = Float.toString(iWeightValue);
						vString = vString + " " + adapterContext.getString(R.string.activity_weight_lbs);	
					}else {
						float Stones = 0;
						float Lbs = iWeightValue;
						// Only values of 14 lbs or more are split into stones. For example, 170
						// lbs shows as 12 st 2 lbs, and 10 lbs shows as 0 st 10 lbs.
						if(Lbs>=14.0f) {
							Stones = (int) Lbs/14;		
							Lbs = (float)Lbs-((float)((float)Stones*(float)14));		
						}
						Lbs = Utils.floatToOneDecPlace(Lbs);
						vString = Float.toString(Stones) + " " + adapterContext.getString(R.string.activity_weight_st) + " ";
						vString = vString + Float.toString(Lbs) + " " + adapterContext.getString(R.string.activity_weight_lbs);					
					}
					holder.text.setText(vString);
					holder.text2.setText(GoalAdditional.get(position));


					// 3. Set summary
					// If this is the last entry then set summary to 'starting weight'
					if(position==GoalRowId.size()-1) {
						summaryString = "Starting Weight : "+GoalDate.get(position);
					}else {
						DecimalFormat df = new DecimalFormat();
						df.setMaximumFractionDigits(2);

						// Calculate change
						float iWeightDifference;
						float Stones;
						float Lbs;
						String weightDifference;
						float weightThis;
						float weightLast;
						if(mTypeOfWeight==Utils.WEIGHT_TYPE_KGS.intValue()) {
							weightThis = GoalValue.get(position);
							if((position+1)>=GoalRowId.size()) {weightLast = weightThis;}
							else {weightLast = GoalValue.get(position+1);}
							iWeightDifference = weightThis-weightLast;
							weightDifference = df.format(iWeightDifference);
							weightDifference = weightDifference + " " + adapterContext.getString(R.string.activity_weight_kgs);
						}else if(mTypeOfWeight==Utils.WEIGHT_TYPE_LBS.intValue()) {
							weightThis = GoalValue.get(position);
							if((position+1)>=GoalRowId.size()) {weightLast = weightThis;}
							else {weightLast = GoalValue.get(position+1);}
							iWeightDifference = weightThis-weightLast;
							weightDifference = df.format(iWeightDifference);
							weightDifference = weightDifference + " " + adapterContext.getString(R.string.activity_weight_lbs);	
						}else {
							weightThis = GoalValue.get(position);
							if((position+1)>=GoalRowId.size()) {weightLast = weightThis;}
							else {weightLast = GoalValue.get(position+1);}
							iWeightDifference = weightThis-weightLast;
							Stones = 0;
							Lbs = iWeightDifference;
							// Negative changes are split separately, so that only a drop of 14 lbs
							// or more produces a stone part.
							if(Lbs>=0.0f) {
								if(Lbs>=14.0f) {
									Stones = (int) Lbs/14;		
									Lbs = (float)Lbs-((float)((float)Stones*(float)14));		
								}
								Lbs = Utils.floatToOneDecPlace(Lbs);
							}else {
								if(Lbs<=-14.0f) {
									Stones = (int) Lbs/14;		
									Lbs = (float)Lbs-((float)((float)Stones*(float)14));		
								}
								Lbs = Utils.floatToOneDecPlace(Lbs);
							}
							weightDifference = Float.toString(Stones) + " " + adapterContext.getString(R.string.activity_weight_st) + " ";
							weightDifference = weightDifference + Float.toString(Lbs) + " " + adapterContext.getString(R.string.activity_weight_lbs);					
						}

						// Calculation of change finished now set the string
						summaryString = weightDifference+" : "+GoalDate.get(position);
					}

					holder.text3.setText(summaryString);

				}else {
					holder = new ViewHolder();
					view = mInflater.inflate(R.layout.row_goal_measure_entry, null);
					holder.text = (TextView) view.findViewById(R.id.row_measure_item1);
					holder.text2 = (TextView) view.findViewById(R.id.row_measure_item2);
					holder.image = (ImageView) view.findViewById(R.id.row_measure_item3);

					// Set the measurement value
					float iMeasureValue = GoalValue.get(position);
					// 2. Set Measurement in cms or inches
					if(mMeasurementType==Utils.GOAL_MEASURE_CM.intValue()) {
						vString = Float.toString(iMeasureValue) + " " + adapterContext.getString(R.string.firstime_calc_cms);
					}else {
						vString = Float.toString(iMeasureValue) + " " + adapterContext.getString(R.string.firstime_calc_inch);
					}
					holder.text.setText(vString);
					holder.text2.setText(GoalDate.get(position));


				}

				// For all item types set the image
				int iUpOrDown = GoalUpOrDown.get(position);
				if(iUpOrDown==VALUE_SAME) {holder.image.setImageResource(R.drawable.tracker_same);
				}else if(iUpOrDown==VALUE_UP) {holder.image.setImageResource(R.drawable.tracker_up);
				}else{holder.image.setImageResource(R.drawable.tracker_down);}

			}
			view.setTag(holder);
			return view;
		}

		/**
		 * Holds references to the child views of a row, attached to the row as its tag.
		 */
		static class ViewHolder {
			TextView text;
			TextView text2;
			TextView text3;
			ImageView image;
		}

	}
	// END GOAL ENTRIES CLASS

	/*
	 * ---------------------------------------------------------------------------------------
	 * Implementation of callback for message clicked
	 */
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			selectedItem = position;
			// If this is for no entries just add new weight
			if(GoalRowId.get(selectedItem)==GOAL_ENTRY_TYPE_NOENTRIES) {
				showAddPopup();
			}else{

				Resources res = getResources();
				String [] items = res.getStringArray(R.array.manageGoalOptions);
				ActionItem submitEdit 		= new ActionItem(ID_EDITITEM, items[0], getResources().getDrawable(R.drawable.icn_edititem_white));
				ActionItem submitDelete 	= new ActionItem(ID_DELETEITEM, items[1], getResources().getDrawable(R.drawable.icn_deleteitem_white));

				// selectedItem is set again after showing the menu, so the edit and delete actions
				// act on the tapped row.
				quickAction = new QuickAction(myActivity, 1);
				quickAction.addActionItem(submitEdit);
				quickAction.addActionItem(submitDelete);

				//show on btn
				quickAction.show(v);
				quickAction.setAnimStyle(4);
				selectedItem = position;
				//setup the action item click listener
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {           
					public void onItemClick(QuickAction source, int pos, int actionId) {           
						ActionItem actionItem = quickAction.getActionItem(pos);
						if(actionItem.getActionId() == ID_EDITITEM) {
							editItem();        
						} else if (actionItem.getActionId() == ID_DELETEITEM) {      		
							deleteItem();
						}   
					}
				});         
				quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {         
					public void onDismiss() {
						// Clearing the reference lets onConfigurationChanged skip dismissing a
						// menu that is already closed.
						quickAction = null;
					}
				});
			}
		}
	};


	private class setGoalCallback implements Dialog_GoalTracker_SetGoalWeight.ReadyListener  {
		public void ready(String name) { 
			appState = (MyApplication) myActivity.getApplication();
			CustomToast myCustomToast = new CustomToast(myActivity, name);
			myCustomToast.show();
			refreshDataAndDisplay(UPDATEDISPLAY);
		}
	}

	private class setGoalMeasureCallback implements Dialog_GoalTracker_SetGoalMeasurement.ReadyListener  {
		public void ready(String name) { 
			appState = (MyApplication) myActivity.getApplication();
			CustomToast myCustomToast = new CustomToast(myActivity, name);
			myCustomToast.show();
			refreshDataAndDisplay(UPDATEDISPLAY);
		}
	}



	private class mSetGoalListener implements android.widget.Button.OnClickListener {
		public void onClick(View v) {
			if(TabsFragmentActivity.bFreeLocked()==true) {paidFeature.show(myActivity,myContext.getString(R.string.paid_weight_goal),true);
			}else{
				if(TYPE_OF_GOAL==Utils.GOAL_TYPE_WEIGHT.intValue()) {

					Dialog_GoalTracker_SetGoalWeight myDialog = new Dialog_GoalTracker_SetGoalWeight(myContext,myActivity,"",new setGoalCallback(),appState.DBaseManager[12],mTypeOfWeight);
					myDialog.show();

				}else{
					Dialog_GoalTracker_SetGoalMeasurement myDialog = new Dialog_GoalTracker_SetGoalMeasurement(myContext,myActivity,"",new setGoalMeasureCallback(),appState.DBaseManager[12],mMeasurementType,TYPE_OF_GOAL);
					myDialog.show();
				}	
			}
		}
	}

	private class addEditMeasureCallback implements Dialog_GoalTracker_AddEditMeasurement.ReadyListener  {
		public void ready(String name) { 
			appState = (MyApplication) myActivity.getApplication();
			CustomToast myCustomToast = new CustomToast(myActivity, name);
			myCustomToast.show();
			refreshDataAndDisplay(UPDATEDISPLAY);
		}
	}

	private class mAddItemListener implements android.widget.Button.OnClickListener {
		public void onClick(View v) {
			showAddPopup();
		}
	}





	private void showAddPopup() {
		if(TYPE_OF_GOAL==Utils.GOAL_TYPE_WEIGHT.intValue()) {	


			int numEntries;
			if(GoalRowId==null) {numEntries=0;}
			else {numEntries = GoalRowId.size();}
			
			// When the free lock is on, the number of weight entries is capped at
			// MAX_WEIGHT_ENTRIES. The placeholder row counts as one entry toward this number.
			if((TabsFragmentActivity.bFreeLocked()==true)&&(numEntries>=Utils.MAX_WEIGHT_ENTRIES)) {
				paidFeature.show(myActivity,myContext.getString(R.string.paid_weight_number),true);
			} else {

				Dialog_GoalTracker_AddEditManualWeight myDialog = new Dialog_GoalTracker_AddEditManualWeight(myContext,"",mTypeOfWeight,new addEditManualCallback(),appState.DBaseManager[12],myActivity,false);
				myDialog.show();
			}
		}else{


			Dialog_GoalTracker_AddEditMeasurement myDialog = new Dialog_GoalTracker_AddEditMeasurement(myActivity,myContext,"",mMeasurementType,TYPE_OF_GOAL,new addEditMeasureCallback(),appState.DBaseManager[12]);
			myDialog.show();			
		}
	}

	private void editItem() {
		if(TYPE_OF_GOAL==Utils.GOAL_TYPE_WEIGHT.intValue()) {	

			// selectedItem is a list position, not a database row id. The dialog is given the
			// position.
			Dialog_GoalTracker_AddEditManualWeight myDialog = new Dialog_GoalTracker_AddEditManualWeight(myContext,"",new addEditManualCallback(),selectedItem,mTypeOfWeight,appState.DBaseManager[12],myActivity);
			myDialog.show();
		}else{
			Dialog_GoalTracker_AddEditMeasurement myDialog = new Dialog_GoalTracker_AddEditMeasurement(myActivity,myContext,"",new addEditMeasureCallback(),selectedItem,mMeasurementType,TYPE_OF_GOAL,appState.DBaseManager[12]);
			myDialog.show();		
		}
	}

	private void deleteItem() {
		// selectedItem is the list position, and this maps it to the row id and date that are
		// passed to the delete dialog.
		int rowId = GoalRowId.get(selectedItem);
		String dateAsString = GoalDate.get(selectedItem);
		new Dialog_Delete_GoalEntry(myActivity,myContext,"",new deleteItemListener(),rowId,dateAsString,TYPE_OF_GOAL,appState.DBaseManager[12]);

	}




	private class addEditManualCallback implements Dialog_GoalTracker_AddEditManualWeight.ReadyListener  {
		public void ready(String name) { 
			appState = (MyApplication) myActivity.getApplication();
			CustomToast myCustomToast = new CustomToast(myActivity, name);
			myCustomToast.show();
			refreshDataAndDisplay(UPDATEDISPLAY);
		}
	}




	private class deleteItemListener implements Dialog_Delete_GoalEntry.ReadyListener  {
		public void ready(String name) { 
			appState = (MyApplication) myActivity.getApplication();
			CustomToast myCustomToast = new CustomToast(myActivity, name);
			myCustomToast.show();
			refreshDataAndDisplay(UPDATEDISPLAY);
		}
	}







	private class mShowStatsListener implements android.widget.Button.OnClickListener {
		public void onClick(View v) {
			int numWeeks;
			int numDays;
			float numweeks;
			float tempnumWeeks;
			String message;

			if(TYPE_OF_GOAL==Utils.GOAL_TYPE_WEIGHT.intValue()) {
				if((mTypeOfWeight==Utils.WEIGHT_TYPE_KGS.intValue())||(mTypeOfWeight==Utils.WEIGHT_TYPE_LBS.intValue())) {	
					String symbolval = "";

					if (mTypeOfWeight==Utils.WEIGHT_TYPE_KGS.intValue()) {symbolval = myContext.getString(R.string.activity_weight_kgs);
					}else {symbolval = myContext.getString(R.string.activity_weight_lbs);	}
					// Total Weight Changed : 12 Kgs
					message = myContext.getString(R.string.goal_weight_total_lost) + " : " + Float.toString(mTotalLostValuePrimary)+" " + symbolval +"\n\n";

					// Change from last week
					message = message + myContext.getString(R.string.goal_weight_last_loss) + " : " + Float.toString(mLastLostValuePrimary)+" " + symbolval +"\n\n";

					// Average amount lost or gained per week
					float averagelost;

					if((GoalRowId.size()<2)) {
						message = message + myContext.getString(R.string.goal_avg_lost_per_week) + "\n";
						message = message + myContext.getString(R.string.goal_avg_per_week) + " : " + myContext.getString(R.string.general_na) + "\n\n";	
					}else{

						// Weeks are whole weeks between the oldest and newest entries, with a
						// minimum of 1 to avoid dividing by zero. For example, 20 days gives 2
						// weeks.
						numDays = Utils.daysBetween(iEndDate, iFirstDate);
						numWeeks = numDays/7;
						if(numWeeks<1) numWeeks =1;
						averagelost = (((float)mTotalLostValuePrimary)/((float)numWeeks));
						averagelost = Utils.floatToOneDecPlace(averagelost);
						message = message + myContext.getString(R.string.goal_avg_lost_per_week) + "\n";
						message = message + myContext.getString(R.string.goal_avg_per_week) + " : " + Float.toString(averagelost)+" " + symbolval +"\n\n";
					}

					// Distance from you Goal
					if(bGoalSet==true) {
						message = message + myContext.getString(R.string.goal_weight_togoal) + " : " + Float.toString(mDistanceFromGoalPrimary)+" " + symbolval +"\n\n";

						// Calculate the Average number of weeks to goal
						numDays = Utils.daysBetween(iEndDate, iFirstDate);
						numWeeks = numDays/7;
						if(numWeeks<1) numWeeks =1;
						averagelost = (((float)mTotalLostValuePrimary)/((float)numWeeks));
						averagelost = Utils.floatToOneDecPlace(averagelost);
						// This is the distance to goal divided by the average change per week.
						// When the average rounds to 0, float division gives Infinity or NaN. Only
						// a positive result is shown; otherwise the last loss is tried.
						numweeks = (((float)mDistanceFromGoalPrimary)/((float)averagelost));
						numweeks = Utils.floatToOneDecPlace(numweeks);
						message = message + myContext.getString(R.string.goal_num_weeks_rate_part1)+"\n";
						if((GoalRowId.size()<2)) {
							message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
						}else if(((numweeks>0)))
						{message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : " + Float.toString(numweeks) + "\n\n";
						}else if(mLastLostValuePrimary<0) {
							// If the average no weeks is not set then attempt to set it to 
							// from last loss
							numweeks = (((float)mDistanceFromGoalPrimary)/((float)mLastLostValuePrimary));
							numweeks = Utils.floatToOneDecPlace(numweeks);
							if(numweeks>0) {
								message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : " + Float.toString(numweeks) + "\n\n";
							}else{
								message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
							}
						}else{
							// If you have gained or stayed the same report n/a
							message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
						}

						// Have you set a goal date
						int goaldatenum =appState.DBaseManager[12].DBDailyValues.getUsersGoalDate(Utils.GOAL_TYPE_WEIGHT);
						int dateSet = appState.DBaseManager[12].DBDailyValues.getCursorInteger(0, 2,appState.DBaseManager[12].DBDailyValues.mUserGoalDateCursor);
						if((goaldatenum>0)&&(dateSet>0)) {
							// Display the actual date of when you would complete
							Calendar mActualGoalDate = appState.DBaseManager[12].DBDailyValues.getCursorDate(0, 3,appState.DBaseManager[12].DBDailyValues.mUserGoalDateCursor);
							CharSequence tDateString = DateFormat.format("MMMM dd, yyyy", mActualGoalDate);
							message = message + myContext.getString(R.string.goal_goal_date) + " : " + tDateString+"\n\n";

							// From current day how long is it between now and the day you set

							Calendar tCalendar = Calendar.getInstance();
							tCalendar.setFirstDayOfWeek(Calendar.SUNDAY); 
							// Days from today to the goal date. A past goal date is limited to 0
							// weeks.
							numDays = Utils.daysBetween(tCalendar.getTime(), mActualGoalDate.getTime());
							tempnumWeeks = ((float)((float)numDays/7.0f));
							if(tempnumWeeks<0){tempnumWeeks = 0;}
							tempnumWeeks = Utils.floatToOneDecPlace(tempnumWeeks);
							// This gives the change needed per week to reach the goal by the set
							// date. For example, -10 lbs over 5.0 weeks gives -2.0 per week.
							numweeks = (((float)mDistanceFromGoalPrimary)/((float)tempnumWeeks));
							numweeks = Utils.floatToOneDecPlace(numweeks);
							message = message + myContext.getString(R.string.goal_goal_num_week_part1) + " : " + Float.toString(tempnumWeeks)+"\n\n";
							message = message + myContext.getString(R.string.goal_goal_est_week_part1) + "\n";
							message = message + myContext.getString(R.string.goal_goal_est_week_part2) + " : " + Float.toString(numweeks) + " " + symbolval +"\n\n";
						}else {						
							message = message + myContext.getString(R.string.goal_goal_date) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
							message = message + myContext.getString(R.string.goal_goal_num_week_part1) + " : "+ myContext.getString(R.string.general_na) +"\n\n";
							message = message + myContext.getString(R.string.goal_goal_est_week_part1) + "\n";
							message = message + myContext.getString(R.string.goal_goal_est_week_part2) + " : "+ myContext.getString(R.string.general_na) +"\n\n";
						}
					}else{
						message = message + myContext.getString(R.string.goal_weight_togoal) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
						message = message + myContext.getString(R.string.goal_num_weeks_rate_part1)+"\n";
						message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
						message = message + myContext.getString(R.string.goal_goal_date) + " : " + myContext.getString(R.string.general_na)+"\n\n";
						message = message + myContext.getString(R.string.goal_goal_num_week_part1) + " : " + myContext.getString(R.string.general_na)+"\n\n";
						message = message + myContext.getString(R.string.goal_goal_est_week_part1) + "\n";
						message = message + myContext.getString(R.string.goal_goal_est_week_part2) + " : "+ myContext.getString(R.string.general_na) +"\n\n";
					}
				}else {
					String firstNote = myContext.getString(R.string.activity_weight_st);
					String secondNote = myContext.getString(R.string.activity_weight_lbs);

					// Total Weight Changed : 1 st 2 lbs
					message = myContext.getString(R.string.goal_weight_total_lost);
					message = message + "\n ";
					message = message + Float.toString(mTotalLostValuePrimary)+" " + firstNote +" "
							+Float.toString(mTotalLostValueSecondary)+" " + secondNote+"\n\n";

					// Change from last week
					message = message + myContext.getString(R.string.goal_weight_last_loss);
					message = message + "\n ";
					message = message + Float.toString(mLastLostValuePrimary)+" " + firstNote +" "
							+Float.toString(mLastLostValueSecondary)+" " + secondNote +"\n\n";

					// Average amount lost or gained per week
					float averagelost;

					if((GoalRowId.size()<2)) {
						message = message + myContext.getString(R.string.goal_avg_lost_per_week) + "\n";
						message = message + myContext.getString(R.string.goal_avg_per_week) + " : " + myContext.getString(R.string.general_na)+ "\n\n";	
					}else{
						float lbsAveragelost;

						numDays = Utils.daysBetween(iEndDate, iFirstDate);
						numWeeks = numDays/7;
						if(numWeeks<1) numWeeks =1;

						// Average lbs lost is amount lost divided by number of weeks it took
						lbsAveragelost = mTotalLostValuePrimary * 14f;
						lbsAveragelost = lbsAveragelost + mTotalLostValueSecondary;	
						averagelost = (float)(lbsAveragelost)/(float)(numWeeks);
						averagelost = Utils.floatToOneDecPlace(averagelost);
						message = message + myContext.getString(R.string.goal_avg_lost_per_week) + "\n";
						message = message + myContext.getString(R.string.goal_avg_per_week) + " : " + Float.toString(averagelost)+" " + myContext.getString(R.string.activity_weight_lbs) +"\n\n";
					}

					// Distance from you Goal
					if(bGoalSet==true) {
						message = message + myContext.getString(R.string.goal_weight_togoal);
						message = message + "\n ";
						message = message + Float.toString(mDistanceFromGoalPrimary)
								+" " + firstNote +" " +Float.toString(mDistanceFromGoalSecondary)+" " + secondNote+"\n\n";

						// Calculate the Average number of weeks to goal
						numDays = Utils.daysBetween(iEndDate, iFirstDate);
						numWeeks = numDays/7;
						if(numWeeks<1) numWeeks =1;
						float totalLbsLost = (mTotalLostValuePrimary * 14f);
						totalLbsLost = totalLbsLost + mTotalLostValueSecondary;	
						averagelost = (((float)totalLbsLost)/((float)numWeeks));
						averagelost = Utils.floatToOneDecPlace(averagelost);

						numweeks = (((float)mDistanceFromGoalTotal)/((float)averagelost));
						numweeks = Utils.floatToOneDecPlace(numweeks);

						message = message + myContext.getString(R.string.goal_num_weeks_rate_part1)+"\n";

						if((GoalRowId.size()<2)) {
							message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
						}else if(((numweeks>0)))
						{message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : " + Float.toString(numweeks)+"\n\n";
						}else if(totalLbsLost<0) {
							numweeks = (((float)mDistanceFromGoalTotal)/((float)averagelost));
							numweeks = Utils.floatToOneDecPlace(numweeks);
							if(numweeks>0) {
								message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : " + Float.toString(numweeks)+"\n\n";
							}else{
								message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
							}
						}else{
							// If you have gained or stayed the same report n/a
							message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
						}

						// Have you set a goal date
						int goaldatenum =appState.DBaseManager[12].DBDailyValues.getUsersGoalDate(Utils.GOAL_TYPE_WEIGHT);
						int dateSet = appState.DBaseManager[12].DBDailyValues.getCursorInteger(0, 2,appState.DBaseManager[12].DBDailyValues.mUserGoalDateCursor);
						if((goaldatenum>0)&&(dateSet>0)) {
							// Display the actual date of when you would complete
							Calendar mActualGoalDate = appState.DBaseManager[12].DBDailyValues.getCursorDate(0, 3,appState.DBaseManager[12].DBDailyValues.mUserGoalDateCursor);
							CharSequence tDateString = DateFormat.format("MMMM dd, yyyy", mActualGoalDate);
							message = message + myContext.getString(R.string.goal_goal_date) + " : " + tDateString+"\n\n";
							// From current day how long is it between now and the day you set
							Calendar tCalendar = Calendar.getInstance();
							tCalendar.setFirstDayOfWeek(Calendar.SUNDAY); 
							numDays = Utils.daysBetween(tCalendar.getTime(), mActualGoalDate.getTime());
							tempnumWeeks = ((float)((float)numDays/7.0f));
							if(tempnumWeeks<0){tempnumWeeks = 0;}
							tempnumWeeks = Utils.floatToOneDecPlace(tempnumWeeks);

							// The distance to goal is rebuilt in total pounds, so the per-week
							// rate is in pounds.
							float lbsDistanceFromGoal = (mDistanceFromGoalPrimary * 14f);
							lbsDistanceFromGoal = lbsDistanceFromGoal + mDistanceFromGoalSecondary;	
							numweeks = (((float)lbsDistanceFromGoal)/((float)tempnumWeeks));
							numweeks = Utils.floatToOneDecPlace(numweeks);
							message = message + myContext.getString(R.string.goal_goal_num_week_part1) + " : " + Float.toString(tempnumWeeks)+"\n\n";
							message = message + myContext.getString(R.string.goal_goal_est_week_part1) + "\n";
							message = message + myContext.getString(R.string.goal_goal_est_week_part2) + " : " + Float.toString(numweeks) + " " + secondNote +"\n\n";
						}else {						
							message = message + myContext.getString(R.string.goal_goal_date);
							message = message + " : ";
							message = message + myContext.getString(R.string.general_na)+"\n\n";
							message = message + myContext.getString(R.string.goal_goal_num_week_part1);
							message = message + " : ";
							message = message + myContext.getString(R.string.general_na)+"\n\n";
							message = message + myContext.getString(R.string.goal_goal_est_week_part1) + "\n";
							message = message + myContext.getString(R.string.goal_goal_est_week_part2);
							message = message + " : ";

							message = message + myContext.getString(R.string.general_na) +"\n\n";
						}
					}else{
						message = message + myContext.getString(R.string.goal_weight_togoal);
						message = message + " : ";
						message = message + myContext.getString(R.string.general_na)+"\n\n";
						message = message + myContext.getString(R.string.goal_num_weeks_rate_part1)+"\n";
						message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n\n";
						message = message + myContext.getString(R.string.goal_goal_date) + " : " + myContext.getString(R.string.general_na)+"\n\n";
						message = message + myContext.getString(R.string.goal_goal_num_week_part1) + " : " + myContext.getString(R.string.general_na)+"\n\n";
						message = message + myContext.getString(R.string.goal_goal_est_week_part1) + "\n";
						message = message + myContext.getString(R.string.goal_goal_est_week_part2) + " : "+ myContext.getString(R.string.general_na) +"\n\n";
					}
				}
			}
			else{
				String symbolval = "";
				if (mMeasurementType==Utils.GOAL_MEASURE_CM.intValue()) {symbolval = myContext.getString(R.string.activity_cms);
				}else {symbolval = myContext.getString(R.string.activity_inches);}
				// Total Changed : 12 cms
				message = myContext.getString(R.string.goal_weight_total_lost) + " : " + Float.toString(mTotalLostValuePrimary)+" " + symbolval +"\n";

				// Change from last week
				message = message + myContext.getString(R.string.goal_weight_last_loss) + " : " + Float.toString(mLastLostValuePrimary)+" " + symbolval +"\n";

				// Distance from you Goal
				if(bGoalSet==true) {
					message = message + myContext.getString(R.string.goal_weight_togoal) + " : " + Float.toString(mDistanceFromGoalPrimary)+" " + symbolval +"\n";

					// Calculate the Average number of weeks to goal
					if(GoalRowId.size()>1) {
						numDays = Utils.daysBetween(iEndDate, iFirstDate);
						numWeeks = numDays/7;
						if(numWeeks<1) numWeeks =1;
						float averagelost = (((float)mTotalLostValuePrimary)/((float)numWeeks));
						averagelost = Utils.floatToOneDecPlace(averagelost);
						numweeks = (((float)mDistanceFromGoalPrimary)/((float)averagelost));
						numweeks = Utils.floatToOneDecPlace(numweeks);

						message = message + myContext.getString(R.string.goal_avg_lost_per_week) + "\n";
						message = message + myContext.getString(R.string.goal_avg_per_week) + " : " + Float.toString(averagelost)+" " + symbolval +"\n";

						message = message + myContext.getString(R.string.goal_num_weeks_rate_part1)+"\n";
						if(((numweeks>0))) {
							message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : " + Float.toString(numweeks)+"\n";
						}else if(mLastLostValuePrimary<0) {
							// If the average no weeks is not set then attempt to set it to 
							// from last loss
							numweeks = (((float)mDistanceFromGoalPrimary)/((float)mLastLostValuePrimary));
							numweeks = Utils.floatToOneDecPlace(numweeks);

							if(numweeks>0) {
								message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : " + Float.toString(numweeks)+"\n";
							}else{
								message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n";
							}
						}else{
							// If you have gained or stayed the same report n/a
							message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n";
						}

					}else {
						message = message + myContext.getString(R.string.goal_avg_lost_per_week) + "\n";
						message = message + myContext.getString(R.string.goal_avg_per_week) + " : " + myContext.getString(R.string.general_na)+"\n";
						message = message + myContext.getString(R.string.goal_num_weeks_rate_part1)+"\n";
						message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n";
					}
				}else{
					message = message + myContext.getString(R.string.goal_weight_togoal) + " : "+ myContext.getString(R.string.general_na)+"\n";
					message = message + myContext.getString(R.string.goal_avg_lost_per_week) + "\n";
					message = message + myContext.getString(R.string.goal_avg_per_week) + " : "+ myContext.getString(R.string.general_na)+"\n";
					message = message + myContext.getString(R.string.goal_num_weeks_rate_part1)+"\n";
					message = message + myContext.getString(R.string.goal_num_weeks_rate_part2) + " : "+ myContext.getString(R.string.general_na)+"\n";
				}
			}
			AlertDialog.Builder builder = MyDialog.create(myActivity,myActivity.getLayoutInflater(),myActivity.getString(R.string.title_stats),message);
			builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {


				}
			});
			AlertDialog alert = builder.create();
			alert.show();	
		}
	}

	private class mDrawChartListener implements android.widget.Button.OnClickListener {
		public void onClick(View v) {
			// This refreshes the arrays without touching the loss figures, so the chart reads
			// current values.
			refreshDataAndDisplay(DONOTUPDATEDISPLAY);

			// At least two entries are needed to draw a chart. The placeholder row counts as one,
			// so an empty list is also turned away.
			if (GoalRowId.size()<2) {
				CustomToast myCustomToast = new CustomToast(myActivity,myContext.getString(R.string.goal_min_for_graph));
				myCustomToast.show();
				// The display is refreshed in full again, because the earlier refresh skipped the
				// stats update.
				refreshDataAndDisplay(UPDATEDISPLAY);
			}else{
				if(TYPE_OF_GOAL==Utils.GOAL_TYPE_WEIGHT.intValue()) {
					if (mTypeOfWeight ==Utils.WEIGHT_TYPE_KGS.intValue()) {
						TypeOfGraph = GRAPH_TYPE_KGS;
					}else{TypeOfGraph = GRAPH_TYPE_LBS;}
				}else{
					if (mMeasurementType ==Utils.GOAL_MEASURE_CM.intValue()) {
						TypeOfGraph = GRAPH_TYPE_CMS;
					}else{TypeOfGraph=	GRAPH_TYPE_INCHES;}
				}


				// The order of these items must match the case indices in the switch below. Item i
				// selects the i-th GRAPH_*DAYS value.
				CharSequence[] items = {"30 days",
						"60 days",
						"90 days",
						"180 days",
						"365 days",
						"2 years",
						"3 Years",
						"4 Years",
						"5 years",
						"10 years"};
				AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
				builder.setTitle(Html.fromHtml("<font color='black'>Duration to view</font>"));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0: GraphDaysToShow = GRAPH_30DAYS; break;
						case 1: GraphDaysToShow = GRAPH_60DAYS; break;
						case 2: GraphDaysToShow = GRAPH_90DAYS; break;
						case 3: GraphDaysToShow = GRAPH_180DAYS; break;
						case 4: GraphDaysToShow = GRAPH_365DAYS; break;
						case 5: GraphDaysToShow = GRAPH_720DAYS; break;
						case 6: GraphDaysToShow = GRAPH_1095DAYS; break;
						case 7: GraphDaysToShow = GRAPH_1460DAYS; break;
						case 8: GraphDaysToShow = GRAPH_1825DAYS; break;
						case 9: GraphDaysToShow = GRAPH_3650DAYS; break;
						default: GraphDaysToShow =GRAPH_30DAYS ; break;
						}
						final Intent intent = new Intent(getActivity(), Form_Chart_Display.class);
						startActivity(intent);
						myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);		

					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

						// Cancelling the duration dialog restores the full display refresh that
						// the earlier partial refresh skipped.
						refreshDataAndDisplay(UPDATEDISPLAY);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();


			}
		}
	}




}
