/*
 * Shows one day of a food and exercise points diary as a list, with daily, weekly and activity
 * totals above it, and launches the screens that add, edit, delete or favourite entries. Each
 * refresh goes through statusBarRefresh: it reopens database slot 26, rebuilds every row in
 * refreshPointDiary, filters them through ExpandStates in filterDisplay, then reads day and week
 * totals into the header. Nine parallel Complete* lists hold all rows and nine View* lists hold
 * the visible subset, which DiaryAdapter and the tap handlers index by position. Resuming rebuilds
 * the views at once and posts the slower refresh, prompts and free-version backup 100 ms later.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Implements both click interfaces so the tooltip overlay and each tooltip can report taps back
 * here; both paths end in hideToolTips.
 */
public class Tab1Fragment extends Fragment implements ToolTipView.OnToolTipViewClickedListener, View.OnClickListener {

	/**
	 * Gates the Log.d calls; onCreate sets it to false whenever there is no saved state.
	 */
	private boolean bDebug = false;
    private FragmentActivity myActivity;
    private Context myContext;
    private MyApplication appState;
    /**
     * Created on the first resume and then reused; it carries the single pending
     * mDelayedHandlerRunnable, which onPause and onDestroy remove.
     */
    private Handler delayedResumeHhandler=null;
    /**
     * The diary day on display. The day buttons, the date picker and checkDates move it, and every
     * query for the list and the totals is keyed on it.
     */
    private Calendar mainCalendar;
    /**
     * Set to the current time in onCreate, checkDates and each statusBarRefresh; newDataRefresh
     * compares its day of year with mainCalendar's.
     */
    private Calendar todaysDate;
    private DiaryAdapter myAdapter;
    /**
     * Index into the View* lists of the last tapped row, set before any popup opens; addToFavs,
     * editItem and deleteItem read it later, so it must still match the lists when a popup item is
     * chosen.
     */
    private Integer selectedItem;
    /**
     * Set by the adapter to the dinner divider's expand icon each time that row is drawn.
     */
    private View viewForHelpText4;
    private boolean bCreateStaticMembers = true;
    /**
     * At most one of each popup kind is kept: each show method dismisses the previous one of its
     * kind first, and the dismiss listeners set the field back to null.
     */
    private QuickAction quickAction=null;
    private SideQuickAction sideQuickAction=null;
    private AlertDialog ad;

    /**
     * First visible list row and its top offset in pixels, saved by saveValues before initDisplay
     * replaces the adapter and put back by restoreValues.
     */
    private int mSelectedPosition;
    private int mSelectedTop;
    private ListView mListView = null;
    private TextView mDailyUsedText;
    private TextView mDailyLeftText;
    private TextView mWeeklyLeftText;
    private TextView mActivityGainedText;
    private TextView mActivityLeftText;
    private Button mCurDateButton;
    /**
     * Year, zero-based month and day of mainCalendar, cached for launch bundles and the date
     * picker; every method that moves mainCalendar updates these three with it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Meal section last passed to a launch method that got past its paid check; it is copied into
     * that launch bundle as timeofday.
     */
    private int mTimeofday;
    /**
     * Activity tracking mode from the trackingActivity preference: statusBarRefresh treats 2 as
     * not tracked and shows --, 1 as daily, and any other value as weekly. onCreate also stores it
     * in the shared database under generalI.
     */
    private int mActivityWeekly;
    /**
     * Running sums built by the row builders, reset at the start of each refreshPointDiary and
     * passed to TabsFragmentActivity.calculateAndUpdateDay at its end.
     */
    private float mPrivateTotalFoodPointsCounted;
    private float mPrivateTotalActivityPointsCounted;
    /**
     * A Calendar day constant mapped from the dayOfWeekStart preference; the week and year numbers
     * behind the weekly totals are computed with it.
     */
    private int mFirstDayOfWeek;
    /**
     * Healthy-check counts formatted as count/target by addHealthyToArrays; the adapter's healthy
     * row reads these fields, not the row lists.
     */
    private String todaysLiquidsString;
    private String todaysMilkString;
    private String todaysVegString;
    private String todaysMultiString;
    private String todaysOilString;
    private String todaysActivityString;

    /**
     * Absolute paths of the files for the automatic backup, filled by backupData just before the
     * task starts and read by its zip step.
     */
    public String[] mStrings;
    
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000), used to turn the time since the stored install
     * date into whole days.
     */
    private final long ONE_DAY = 86400000;
    /**
     * Date-only pattern for the stored InstallDate; the fixed US locale keeps the written text in
     * one form, so the same formatter can parse it back on a later run.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.US);

    //Main Arrays holding diary items
    private ArrayList<Integer> CompleteDiaryRowType;
    /**
     * Each Complete* list holds every row of the day in display order. Every builder appends
     * exactly one value to each of the nine lists, so index i describes the same row in all of
     * them; RowType holds DIARY_ENTRY_TYPE_* values and RowId a database id, a divider's
     * time-of-day id or -1.
     */
    private ArrayList<Integer> CompleteDiaryRowId;
    private ArrayList<Integer> CompleteDiaryPointType;
    private ArrayList<Integer> CompleteDiaryTimeOfDay;
    private ArrayList<String> CompleteDiaryFirstLine;
    private ArrayList<String> CompleteDiarySecondLine;
    private ArrayList<String> CompleteDiaryPoints;
    private ArrayList<Integer> CompleteDiaryOverride;
    private ArrayList<Integer> CompleteDiaryFilling;
    /**
     * The rows actually shown, copied from the Complete* lists by filterDisplay under the same
     * lockstep rule; the adapter and the tap handlers index these by list position.
     */
    private ArrayList<Integer> ViewDiaryRowType;
    private ArrayList<Integer> ViewDiaryRowId;
    private ArrayList<Integer> ViewDiaryPointType;
    private ArrayList<Integer> ViewDiaryTimeOfDay;
    private ArrayList<String> ViewDiaryFirstLine;
    private ArrayList<String> ViewDiarySecondLine;
    private ArrayList<String> ViewDiaryPoints;
    private ArrayList<Integer> ViewDiaryOverride;
    private ArrayList<Integer> ViewDiaryFilling;
    
    /**
     * One flag per divider in order after a dummy at index 0, where 0 collapses a section and
     * anything else expands it. It holds 8 entries, or 9 when carry-over is on because the
     * carry-over divider comes first; filterDisplay rebuilds it when the length does not fit the
     * mode.
     */
    public ArrayList<Integer> ExpandStates;
    
    /**
     * Carry-over setting, re-read from the database on each statusBarRefresh; when it equals
     * Utils.CARRYOVER_ENABLED the list gains a leading carry-over section and every meal expand
     * index moves up by one.
     */
    private int iCarryOver;

    /**
     * Tooltips created by showHelp; hideToolTips removes whichever are non-null.
     */
    private ToolTipView helpText1;
	private ToolTipView helpText2;
	private ToolTipView helpText3;
	private ToolTipView helpText4;
	private ToolTipView helpText5;
	private ToolTipRelativeLayout toolTipRelativeLayout;
    
	/**
	 * Row kinds stored in the RowType lists; the adapter chooses a layout per kind and the tap
	 * handler routes on them. The adapter also tests the literal 1 when picking the food button
	 * background.
	 */
	private final int DIARY_ENTRY_TYPE_DIVIDER =0;
	private final int DIARY_ENTRY_TYPE_POINTS =1;
	private final int DIARY_ENTRY_TYPE_ACTIVITY =2;
	private final int DIARY_ENTRY_TYPE_NOENTRIES =3;
	private final int DIARY_ENTRY_TYPE_DAILYNOTES =4;
	private final int DIARY_ENTRY_TYPE_ADD_DIVIDER =5;
	private final int DIARY_ENTRY_TYPE_HEALTHY =6;
	private final int DIARY_ENTRY_TYPE_PEDOMETER =7;
	private final int DIARY_ENTRY_TYPE_COMPLETE_DAY =8;
	private final int DIARY_ENTRY_TYPE_COMPLETE_DAY_ENTRY =9;
	
	private final int DIARY_BREAKFAST_DIVIDER_ID =1;
	private final int DIARY_LUNCH_DIVIDER_ID =2;
	private final int DIARY_DINNER_DIVIDER_ID =3;
	private final int DIARY_ANYTIME_DIVIDER_ID =4;
	private final int DIARY_ACTIVITY_DIVIDER_ID =5;
	
	/**
	 * Ids given to popup items; each popup's click listener compares the chosen item's id with
	 * these to decide what to open.
	 */
	private final int ID_SCAN_ITEM = 1;
	private final int ID_SEARCH_DATABASE = 2;
	private final int ID_ADD_FROM_FAVS = 3;
	private final int ID_ADD_FROM_MEALS = 4;
	private final int ID_CALC_AND_ADD = 5;
	private final int ID_ADD_MANUAL = 6;
	private final int ID_VALUE_ESTIMATE = 7;
	private final int ID_ITEM_ADDTOFAVS = 9;
	private final int ID_ITEM_EDIT = 10;
	private final int ID_ITEM_DELETE = 11;
	
	private final int ID_VALUE_PEDOMETER = 12;
	
	//Handles a tap on a diary row
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			if (bDebug) { Log.d("Tab1Fragment","mMessageClickedHandler"); }

			// Stored before routing because the edit popup's actions read it only after the user
			// picks an item.
			selectedItem = position;
			int iType = ViewDiaryRowType.get(selectedItem);

			//Dividers do nothing when the row itself is selected
			if (iType==DIARY_ENTRY_TYPE_DIVIDER || iType==DIARY_ENTRY_TYPE_ADD_DIVIDER) {
				return;
			}

			if (iType==DIARY_ENTRY_TYPE_DAILYNOTES) {
				Intent intent = new Intent(getActivity(),Form_DailyNotes.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putBoolean("startOption", true);
				bundle.putInt("dateValueYear", mYear);
				bundle.putInt("dateValueMonth", mMonth);
				bundle.putInt("dateValueDay", mDay);
				intent.putExtras(bundle);
				startActivity(intent);
				myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			} else if (iType==DIARY_ENTRY_TYPE_HEALTHY) {
				Intent intent = new Intent(getActivity(),Form_TrackHealthyChecks.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putBoolean("startOption", false);
				bundle.putInt("dateValueYear", mYear);
				bundle.putInt("dateValueMonth", mMonth);
				bundle.putInt("dateValueDay", mDay);
				intent.putExtras(bundle);
				startActivity(intent);
				myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			} else if (iType==DIARY_ENTRY_TYPE_NOENTRIES) {
				showAddPopup(ViewDiaryPointType.get(selectedItem), v);
			} else if (ViewDiaryTimeOfDay.get(selectedItem)==Utils.TIME_OF_DAY_CARRYOVER) {
				completeDayRoutines();
			} else {
				showEditPopUp(v);
			}
		}
	};
	
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	    Bundle savedInstanceState) {   

		if (container == null) {
	        // We have different layouts, and in one of them this
	        // fragment's containing frame doesn't exist.  The fragment
	        // may still be created from its saved state, but there is
	        // no reason to try to create its view hierarchy because it
	        // isn't displayed.
	        return null;
	    }
		
		if (bDebug) { Log.d("Tab1Fragment","onCreateView");}
        return inflater.inflate(R.layout.activity_display_diary, container, false);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Keeps this fragment instance, and with it the shown date and the expand states, when the
		// activity is re-created, for example on rotation.
		setRetainInstance(true);
		
		Log.d("Tab1Fragment","onActivityCreated");

	}
	
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		                  
		 super.onCreate(savedInstanceState);
		 
		 if (savedInstanceState==null) {
			 bDebug=false;
		 }

         if(bDebug) {
        	   Log.d("Tab1Fragment","onCreate");
         }

		 myActivity = getActivity();
		 
		 myContext = getActivity();

		 
         appState = ((MyApplication)myActivity.getApplication());
         
	    //Create main arrays to hold values for display at bottom of screen
		    
	    CompleteDiaryRowType = new ArrayList<Integer>(); //Divider, Item or Header or NO Entries
	    CompleteDiaryRowId = new ArrayList<Integer>(); //Row ID in database (points, exercise or timeofday)
	    CompleteDiaryPointType = new ArrayList<Integer>(); //Type of points e.g. smartpoints, smartcalories 
	    CompleteDiaryTimeOfDay = new ArrayList<Integer>();
	    CompleteDiaryFirstLine = new ArrayList<String>();
	    CompleteDiarySecondLine = new ArrayList<String>();	    
	    CompleteDiaryPoints = new ArrayList<String>();
	    CompleteDiaryOverride = new ArrayList<Integer>();
	    CompleteDiaryFilling = new ArrayList<Integer>();	   
	    

	    ViewDiaryRowType = new ArrayList<Integer>(); //Divider, Item or Header or NO Entries
	    ViewDiaryRowId = new ArrayList<Integer>(); //Row ID in database (points, exercise or timeofday)
	    ViewDiaryPointType = new ArrayList<Integer>(); //Type of points e.g. smartpoints, smartcalories 
	    ViewDiaryTimeOfDay = new ArrayList<Integer>();
	    ViewDiaryFirstLine = new ArrayList<String>();
	    ViewDiarySecondLine = new ArrayList<String>();
	    ViewDiaryOverride = new ArrayList<Integer>();
	    ViewDiaryFilling = new ArrayList<Integer>();
	    ViewDiaryPoints = new ArrayList<String>();

	    ExpandStates = new ArrayList<Integer>();
	    
	    ExpandStates.clear();
	    //Add to this and access to open expanded settings
	    ExpandStates.add(99); //'header' divider dummy 
	    
	    // ExpandStates is sized against iCarryOver as it stands here, before the database value is
	    // read below; filterDisplay rebuilds the list on the first refresh if the setting needs
	    // the other length.
	    if (iCarryOver==Utils.CARRYOVER_ENABLED) {
	    	ExpandStates.add(1); //Carried over remaining, default to expanded
	    }
	    
	    ExpandStates.add(0); //Breakfast
	    ExpandStates.add(0); //Lunch
	    ExpandStates.add(0); //Dinner
	    ExpandStates.add(0); //Anytime
	    ExpandStates.add(0); //Activity
	    ExpandStates.add(1); //Healthy checks
	    ExpandStates.add(1); //Daily notes
		
        appState = ((MyApplication)myActivity.getApplication());
        if (bCreateStaticMembers) {
        	if (bDebug) { Log.d("Tab1Fragment","createStaticMembers:true"); }
        	bCreateStaticMembers = false;
        }    

		// Opens or resumes database slot 26 before the carry-over read and the two stores below,
		// which all query it.
		appState.createAndResumeDbase(26, myActivity, myContext);
		
	    //Create a calendar and instantiate at todays date
	    mainCalendar = Calendar.getInstance();
	    mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
	    //Create a calendar to find today's date each run through to check for new day..
	    todaysDate = Calendar.getInstance();
	    todaysDate.setFirstDayOfWeek(Calendar.SUNDAY);
	    
	    mPrivateTotalFoodPointsCounted=0;
	    mPrivateTotalActivityPointsCounted=0;
	    
	    mSelectedPosition=0;
	    mSelectedTop=0;

	    // Calendar.MONTH is zero-based and DatePickerDialog uses the same convention, so these
	    // cached parts pass between the two unchanged.
	    mYear = mainCalendar.get(Calendar.YEAR);
	    mMonth = mainCalendar.get(Calendar.MONTH);
	    mDay = mainCalendar.get(Calendar.DAY_OF_MONTH);       
	    
		readPreferences();
		
	    iCarryOver = appState.DBaseManager[26].DBGeneral.returnCarryOver();
	    
		//Store first day of week and activity tracking type into database for daily calculations
    	appState.DBaseManager[26].DBGeneral.SetFirstDayOfWeek(mFirstDayOfWeek);
    	appState.DBaseManager[26].DBShared.setGeneralData("generalI",mActivityWeekly);
    	
    	// Register to receive messages.
    	LocalBroadcastManager.getInstance(myActivity).registerReceiver(
    			mMessageReceiver, new IntentFilter("custom-event-name"));
    	
    	LocalBroadcastManager.getInstance(myActivity).registerReceiver(
    			mPedometerMessageReceiver, new IntentFilter("pedometer-event-name"));

		     
	  }
	  

	  
	  /**
	   * Looks the header views up in the activity, wires the day, date and scan buttons, and gives
	   * the list a new DiaryAdapter holding one instance of each add, expand and complete-day
	   * listener. It runs on every resume and configuration change; a new adapter resets the
	   * scroll position, so callers save it before and restore it after.
	   */
	  private void initDisplay() {
		  
	      if(bDebug) { Log.d("Tab1Fragment","initDisplay"); }
	      
		  //Date button which allows user to select date
	      mCurDateButton = (Button) myActivity.findViewById(R.id.diary_btn_changedate);
	      // A white rectangle with a one-pixel black border gives the date button a field-like
	      // look.
	      GradientDrawable shape = new GradientDrawable();
	      shape.setShape(GradientDrawable.RECTANGLE);
	      shape.setStroke(1, Color.BLACK);
	      shape.setColor(Color.WHITE);
	      mCurDateButton.setBackgroundDrawable(shape);
	      
		  //Increase and decrease day buttons
	      ImageButton mDecDayButton = (ImageButton) myActivity.findViewById(R.id.diary_btn_minusday);
	      ImageButton mIncDayButton = (ImageButton) myActivity.findViewById(R.id.diary_btn_plusday);
	        

          ImageButton mScanButton = (ImageButton) myActivity.findViewById(R.id.diary_btn_scan);


	      
		  //TextViews holding actual values
	      mDailyUsedText = (TextView) myActivity.findViewById(R.id.diary_txt_dailyused_val);
	      mDailyLeftText = (TextView) myActivity.findViewById(R.id.diary_txt_dailyleft_val);
	      mWeeklyLeftText = (TextView) myActivity.findViewById(R.id.diary_txt_weeklyleft_val);
	      mActivityGainedText = (TextView) myActivity.findViewById(R.id.diary_txt_activityearned_val);
	      mActivityLeftText = (TextView) myActivity.findViewById(R.id.diary_txt_activityleft_val);
	      
	 	 mDecDayButton.setOnClickListener(new mDecreaseDayListener());
	 	 mIncDayButton.setOnClickListener(new mIncreaseDayListener());
	     mCurDateButton.setOnClickListener(new mSelectDateListener());
         mScanButton.setOnClickListener(new mSelectScanListener());

		 mListView = (ListView) myActivity.findViewById(R.id.diary_mainListView);

		 myAdapter = new DiaryAdapter(myActivity, 
		    		 new mAddBreakfastListener(),new mAddLunchListener(),new mAddDinnerListener(),new mAddAnyTimeListener(),
		    		 new mAddActivityListener(),
		    		 new mExpandBreakfastListener(), new mExpandLunchListener(), new mExpandDinnerListener(),new mExpandAnyTimeListener(),
		    		 new mExpandActivityListener(),new mCompleteDayListener());
		 
         mListView.setAdapter(myAdapter);
         mListView.setOnItemClickListener(mMessageClickedHandler);

	      updateDateButton();
	      
	  }
	  
	  /**
	   * Offers add-to-favourites, edit and delete for the row in selectedItem, anchored on the
	   * tapped row view. Any open popup of either kind is dismissed first. Labels come from the
	   * manageDiaryOptionsFood string array, which must hold at least three entries.
	   */
	  private void showEditPopUp(View v) { 
		  
	    Resources res = getResources();
	    String[] items = res.getStringArray(R.array.manageDiaryOptionsFood);
	      
	    
	    ActionItem submitAddFav = new ActionItem(ID_ITEM_ADDTOFAVS, items[0], getResources().getDrawable(R.drawable.icn_addfromfavs_grey));
		ActionItem submitEdit = new ActionItem(ID_ITEM_EDIT, items[1], getResources().getDrawable(R.drawable.icn_edititem_white));
		ActionItem submitDelete = new ActionItem(ID_ITEM_DELETE, items[2], getResources().getDrawable(R.drawable.icn_deleteitem_white));

		if (sideQuickAction!=null) {
			sideQuickAction.dismiss();
		}
		
		if (quickAction!=null) {
			quickAction.dismiss();
		}

		quickAction = new QuickAction(myActivity,1);
		quickAction.addActionItem(submitAddFav);
		quickAction.addActionItem(submitEdit);
		quickAction.addActionItem(submitDelete);
		quickAction.show(v);
		quickAction.setAnimStyle(4);

		//setup the action item click listener
	        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {  
				@Override			
				public void onItemClick(QuickAction source, int pos, int actionId) { 
					
					ActionItem actionItem = quickAction.getActionItem(pos);

					if (actionItem.getActionId() == ID_ITEM_ADDTOFAVS) {  
						addToFavs();  

					} else if (actionItem.getActionId() == ID_ITEM_EDIT) {  
						editItem();
						
					} else if (actionItem.getActionId() == ID_ITEM_DELETE) {  
						deleteItem();
			        }  
			          
			    } });

		// Clearing the field on dismiss lets later show calls and onConfigurationChanged skip
		// dismissing when nothing is open.
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() { 
			@Override 
			public void onDismiss() { 
				quickAction = null;
			} 
		});

		}
	  
	  /**
	   * Opens the food or exercise form prefilled from the selected row so it can be saved as a
	   * favourite (launchType 1). Pedometer rows stop with a toast and a full favourites list
	   * stops with the paid-feature dialog, both before any database read. Food rows are read from
	   * the points diary; any other row type is read as an activity row.
	   */
	  private void addToFavs() {

          if(bDebug) { Log.d("Tab1Fragment","addToFavs"); }
          int rowType = ViewDiaryRowType.get(selectedItem);

          if (rowType==DIARY_ENTRY_TYPE_PEDOMETER){
              CustomToast scanItemToast = new CustomToast(myActivity,myContext.getString(R.string.pedometer_no_fav));
              scanItemToast.show();  
        	  return;
          }
           
    	  //Check if user is at maximum number of favourites before going further.
    	  boolean bFavsLimitReached = checkNumFavs.getLimitResult(myActivity);
    	  //If it returns true user is over the max number of favourites for free version a dialog is shown so return.
    	  if (bFavsLimitReached) { 
    		  paidFeature.show(myActivity, myContext.getString(R.string.paid_more_favs), true);
    		  return;
    	  }
          
          int mRowId = ViewDiaryRowId.get(selectedItem);
          int pointType = ViewDiaryPointType.get(selectedItem);
          
          if (rowType==DIARY_ENTRY_TYPE_POINTS){
        	  
        	  Intent intent;

        	  // Values mode 0 opens the manual-values form and any other mode the smart-values
        	  // form; editItem and launchBlankAdd pick the form by the same rule.
        	  if(Utils.getValuesTypeForDataBase()==0) { //manual
        		  intent = new Intent(myActivity,Form_AddEditFoodValuesPlus.class);
        	  } else {
        		  intent = new Intent(myActivity,Form_AddEditFoodSmartValues.class);
        	  }

              intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);

          	  Bundle bundle = new Bundle();
        	  bundle.putInt("launchType",1); //0= new, 1=favourite, 2=existing.
        	  // Each value is a numbered column of the stored row found by the list's row id,
        	  // passed under the key the form reads; editItem uses the same column-to-key layout.
        	  bundle.putInt("rowId", appState.DBaseManager[26].DBPointsDiary.getInteger(mRowId,0));
        	  bundle.putString("mName", appState.DBaseManager[26].DBPointsDiary.getString(mRowId,4));
        	  bundle.putString("mDescription", "");//associated with manual values tracker only
        	  bundle.putDouble("mCalories", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,10));
        	  bundle.putDouble("mSatFat", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,11));
        	  bundle.putDouble("mSugar", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,21));
        	  bundle.putDouble("mKilojoules", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,14));
        	  bundle.putDouble("mProtein", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,6));
        	  bundle.putDouble("mCarbs", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,7));
        	  bundle.putDouble("mFat", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,8));
        	  bundle.putDouble("mFiber", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,9));
        	  double mPer = appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,15);
        	  double mPortion = appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,16);
        	  bundle.putDouble("mPerSize", mPer);
        	  bundle.putDouble("mPortionSize", mPortion);
        	  bundle.putInt("mFoodWeight", appState.DBaseManager[26].DBPointsDiary.getInteger(mRowId,17));
        	  bundle.putInt("mTimeOfDay", Utils.TIME_OF_DAY_BREAKFAST); //Default to breakfast just to give it something as we won't use it
        	  //for favs or form addvalues.
        	  Integer mOverride = appState.DBaseManager[26].DBPointsDiary.getInteger(mRowId,18);
        	  // Rows whose point type is the manual one open as fixed-value entries whatever
        	  // override the row stored.
        	  if (pointType==Utils.MANUAL_VALUES_SELECTED) {
        		  mOverride = Utils.OVERRIDE_FIXED;
        	  }

        	  bundle.putInt("mOverride", mOverride);
        	  bundle.putDouble("mFixedPoints", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,5));
        	  // Advanced portion mode is on only when both per-size and portion size are positive:
        	  // 100 and 30 give true, 100 and 0 give false.
        	  boolean mAdvancedOn = false;
        	  if (mPer > 0 && mPortion >0) {
        		  mAdvancedOn = true;
        	  } 
        	  bundle.putBoolean("mAdvancedOn", mAdvancedOn); 
        	  bundle.putDouble("mNumberOfTimes",1); //Default to 1.
        	  // A favourite is dated now, whereas editItem dates the entry on the shown diary day.
        	  bundle.putLong("mDate", Calendar.getInstance().getTimeInMillis());
        	  intent.putExtras(bundle);
        	  startActivity(intent);
    		  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        	  
          } else { //activity
              // Weight and its unit come from the shared general data. A kilogram weight is
              // multiplied by 2.204 and then passed to Utils.truncate, so 70 becomes 154.28 before
              // truncation; any other unit is used as stored.
              float iCurWeight = appState.DBaseManager[26].DBShared.getGeneralData(2);
              float curWeightMeasure = appState.DBaseManager[26].DBShared.getGeneralData(3);
              float iWeightInLbs;
              if (curWeightMeasure==Utils.WEIGHT_TYPE_KGS) {
           	   	iWeightInLbs = Utils.truncate((float)(iCurWeight*2.204)); 
			  } else {
			   	iWeightInLbs = iCurWeight;
			  }

        	  Intent intent = new Intent(myActivity,Form_AddEditExerciseValuesPlus.class);
        	  
        	  Bundle bundle = new Bundle();
        	  bundle.putInt("launchType",1); //0= new, 1=favourite, 2=existing.
        	  bundle.putInt("rowId", appState.DBaseManager[26].DBActivityDiary.getInteger(mRowId,0));
        	  bundle.putString("mName", appState.DBaseManager[26].DBActivityDiary.getString(mRowId,1));
        	  double iDuration = appState.DBaseManager[26].DBActivityDiary.getFloat(mRowId,3);
        	  int iIntensity = appState.DBaseManager[26].DBActivityDiary.getInteger(mRowId,4);
        	  bundle.putDouble("mDuration", iDuration);
        	  bundle.putInt("mIntensity", iIntensity);
        	  // Zero duration with zero intensity marks a fixed-value activity, the same test
        	  // addActivitySearchToArrays uses for its manual-entry label, so the form opens in
        	  // fixed mode.
        	  int mOverride = Utils.OVERRIDE_NONE;
        	  if (iDuration==0 && iIntensity==0) {
        		  mOverride = Utils.OVERRIDE_FIXED;
        	  }
        	  bundle.putInt("mOverride", mOverride);
        	  bundle.putDouble("mFixedPoints", appState.DBaseManager[26].DBActivityDiary.getFloat(mRowId,6));
        	  bundle.putFloat("mWeight",(float) iCurWeight);
        	  bundle.putFloat("mTypeOfWeight", (int) curWeightMeasure);
        	  bundle.putFloat("mWeightInLbs",(float) iWeightInLbs);
        	  bundle.putLong("mDate", Calendar.getInstance().getTimeInMillis());
        	  
              intent.putExtras(bundle);
              
        	  startActivity(intent);
    		  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

          }
                   
	  }
      	
	  /**
	   * Opens the selected row's form in existing-entry mode (launchType 2) so it can be changed
	   * in place. Unlike addToFavs it passes the stored time of day and repeat count and dates the
	   * entry on the shown diary day. Pedometer rows only get a toast; other row types do nothing.
	   */
	  private void editItem() {
          if(bDebug) { Log.d("Tab1Fragment", "editItem"); }
          
          int mRowId = ViewDiaryRowId.get(selectedItem);
	      int pointType = ViewDiaryPointType.get(selectedItem);
          int rowType = ViewDiaryRowType.get(selectedItem);
          // Today's calendar with year, month and day replaced by the shown date, giving the diary
          // day at the current clock time.
          Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);    
            tempCalendar.set(Calendar.YEAR, mYear);
          	tempCalendar.set(Calendar.MONTH, mMonth);
            tempCalendar.set(Calendar.DAY_OF_MONTH, mDay);          
          
          if (rowType==DIARY_ENTRY_TYPE_POINTS){
        	  
        	  Intent intent;

        	  if(Utils.getValuesTypeForDataBase()==0) { //manual
        		  intent = new Intent(myActivity,Form_AddEditFoodValuesPlus.class);
        	  } else {
        		  intent = new Intent(myActivity,Form_AddEditFoodSmartValues.class);
        	  }
          	  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
          	  Bundle bundle = new Bundle();
        	  bundle.putInt("launchType",2); //0= new, 1=favourite, 2=existing.
        	  bundle.putInt("rowId", appState.DBaseManager[26].DBPointsDiary.getInteger(mRowId,0));
        	  bundle.putString("mName", appState.DBaseManager[26].DBPointsDiary.getString(mRowId,4));
        	  bundle.putString("mDescription", "");//associated with manual values tracker only
        	  bundle.putDouble("mCalories", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,10));
        	  bundle.putDouble("mSatFat", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,11));
        	  bundle.putDouble("mSugar", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,21));
        	  bundle.putDouble("mKilojoules", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,14));
        	  bundle.putDouble("mProtein", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,6));
        	  bundle.putDouble("mCarbs", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,7));
        	  bundle.putDouble("mFat", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,8));
        	  bundle.putDouble("mFiber", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,9));
        	  double mPer = appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,15);
        	  double mPortion = appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,16);
        	  bundle.putDouble("mPerSize", mPer);
        	  bundle.putDouble("mPortionSize", mPortion);
        	  bundle.putInt("mFoodWeight", appState.DBaseManager[26].DBPointsDiary.getInteger(mRowId,17));
        	  bundle.putInt("mTimeOfDay", appState.DBaseManager[26].DBPointsDiary.getInteger(mRowId,2));
        	  Integer mOverride = appState.DBaseManager[26].DBPointsDiary.getInteger(mRowId,18);
        	  if (pointType==Utils.MANUAL_VALUES_SELECTED) {
        		  mOverride = Utils.OVERRIDE_FIXED;
        	  }

        	  bundle.putInt("mOverride", mOverride);
        	  bundle.putDouble("mFixedPoints", appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,5));
        	  boolean mAdvancedOn = false;
        	  if (mPer > 0 && mPortion >0) {
        		  mAdvancedOn = true;
        	  } 
        	  bundle.putBoolean("mAdvancedOn", mAdvancedOn); 
        	  bundle.putDouble("mNumberOfTimes",appState.DBaseManager[26].DBPointsDiary.getFloat(mRowId,19));
        	  bundle.putLong("mDate", tempCalendar.getTimeInMillis());
        	  intent.putExtras(bundle);
        	  startActivity(intent);
    		  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        	  
          } else if (rowType==DIARY_ENTRY_TYPE_ACTIVITY){ 
        	  
              // Activity forms opened for editing also receive the type of points to launch, read
              // from the general database.
              float mTypeOfPoints = appState.DBaseManager[26].DBGeneral.returnTypeToLaunch();
              float iCurWeight = appState.DBaseManager[26].DBShared.getGeneralData(2);
              float curWeightMeasure = appState.DBaseManager[26].DBShared.getGeneralData(3);
              float iWeightInLbs;
			  if (curWeightMeasure==Utils.WEIGHT_TYPE_KGS) {
			   	iWeightInLbs = Utils.truncate((float)(iCurWeight*2.204)); 
			  } else {
			   	iWeightInLbs = iCurWeight;
			  }
        	  
        	  Intent intent = new Intent(myActivity,Form_AddEditExerciseValuesPlus.class);
        	  Bundle bundle = new Bundle();
        	  bundle.putInt("launchType",2); //0= new, 1=favourite, 2=existing.
        	  bundle.putInt("rowId", appState.DBaseManager[26].DBActivityDiary.getInteger(mRowId,0));
        	  bundle.putString("mName", appState.DBaseManager[26].DBActivityDiary.getString(mRowId,1));
        	  double iDuration = appState.DBaseManager[26].DBActivityDiary.getFloat(mRowId,3);
        	  int iIntensity = appState.DBaseManager[26].DBActivityDiary.getInteger(mRowId,4);
        	  bundle.putDouble("mDuration", iDuration);
        	  bundle.putInt("mIntensity", iIntensity);
        	  int mOverride = Utils.OVERRIDE_NONE;
        	  if (iDuration==0 && iIntensity==0) {
        		  mOverride = Utils.OVERRIDE_FIXED;
        	  }
        	  bundle.putInt("mOverride", mOverride);
        	  bundle.putDouble("mFixedPoints", appState.DBaseManager[26].DBActivityDiary.getFloat(mRowId,6));
        	  bundle.putFloat("mTypeOfPoints",(float) mTypeOfPoints);
        	  bundle.putFloat("mWeight",(float) iCurWeight);
        	  bundle.putFloat("mTypeOfWeight", (int) curWeightMeasure);
        	  bundle.putFloat("mWeightInLbs",(float) iWeightInLbs);
        	  bundle.putLong("mDate", tempCalendar.getTimeInMillis());
        	  
              intent.putExtras(bundle);           
        	  startActivity(intent);
    		  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        	  
          } else if (rowType==DIARY_ENTRY_TYPE_PEDOMETER){
              CustomToast scanItemToast = new CustomToast(myActivity,myContext.getString(R.string.pedometer_no_edit));
              scanItemToast.show(); 
          }
	  }

	  /**
	   * Opens the delete confirmation for the selected row; the flag is true only for food rows,
	   * so pedometer and activity rows go through the same dialog mode. When the dialog reports
	   * back, deleteItemListener shows its message and calls newDataRefresh.
	   */
	  private void deleteItem() {
		  
          if(bDebug) { Log.d("Tab1Fragment","deleteItem"); }
     	  
	      int rowId = ViewDiaryRowId.get(selectedItem);
	      int rowType = ViewDiaryRowType.get(selectedItem);

    	  if (rowType==DIARY_ENTRY_TYPE_POINTS) {
    		  new Dialog_Delete_PointsOrActivity (myContext, "" , new deleteItemListener(), rowId, appState.DBaseManager[26], true, getActivity()); 
    	  } else 	  if (rowType==DIARY_ENTRY_TYPE_PEDOMETER) {
    		  new Dialog_Delete_PointsOrActivity (myContext, "" , new deleteItemListener(), rowId, appState.DBaseManager[26], false, getActivity()); 
    	  } else {
    		  new Dialog_Delete_PointsOrActivity (myContext, "" , new deleteItemListener(), rowId, appState.DBaseManager[26], false, getActivity()); 
    	  }
	      
	  }
	  
	/**
	 * Shows a dialog whose first line is the question and whose next five lines offer 0 to 4, so
	 * position 1 means 0 and position 5 means 4. A choice is accepted only when that much of the
	 * day's own allowance is left; acceptance replaces the day's carry-over entry and stores the
	 * amount for the week, while a refused choice leaves the dialog open.
	 */
	private void completeDayRoutines() {
		
        if(bDebug) { Log.d("Tab1Fragment","mCompleteDayListener"); }
	    
      	AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
      	builder.setTitle("Complete Day");
      	
      	String[] types = { "How many to carry over?" , "0","1","2","3","4" };
    	builder.setItems(types, null);

    	// The listener goes on the dialog's own list with no item listener from the builder, so
    	// the dialog does not close by itself and each branch below decides whether to dismiss.
    	final AlertDialog ad = builder.create();
    	
        ad.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {         
  		  
        		// Everything is recomputed on each tap, so the check sees edits made since the
        		// dialog opened.
        		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        		int amount = 0;
        		int dailyAllowance = appState.DBaseManager[26].DBGeneral.getUsersDailyAllowance(mainCalendar.getTime(),prefs);

        		//Generate current day of week No. and current year number and current week number
	    		int nDayWeek = Utils.getDayNum(mainCalendar);	    		
	    		
	    		int nWeekNum = Utils.getWeekNum(mainCalendar,mFirstDayOfWeek);
	    		int nYear = Utils.getYearNum(mainCalendar,mFirstDayOfWeek);
	    		
                int weeklyAllowance = appState.DBaseManager[26].DBGeneral.getUsersWeeklyAllowance(mainCalendar.getTime(),prefs);

	    		//Fill day Array
	    		appState.DBaseManager[26].DBDailyValues.getDay(mainCalendar,dailyAllowance);
	    		//Fill week Array
	    		appState.DBaseManager[26].DBDailyValues.getWeek(nWeekNum,nYear,weeklyAllowance);
	    		         	        	

	    		float iVDailyUsed = appState.DBaseManager[26].DBDailyValues.getDayArrayFloat(0,2);
	    		int carryOver = appState.DBaseManager[26].DBDailyValues.getCarryOverDay(nDayWeek);
	    		// The day's used total already includes the carry-over recorded for this weekday,
	    		// so it is taken back out. With an allowance of 30, 28 used and 2 carried over,
	    		// used without carry is 26 and 4 is left, so choosing 4 is accepted and leaves
	    		// nothing.
	    		int dailyUsedNoCarry = (int)iVDailyUsed - carryOver;
	    		int leftOver = (int) dailyAllowance - dailyUsedNoCarry;
	    		
	    		boolean bDismiss = false;
	    		String errorMessage="";
	    		
	    		//Position 0 is the question line itself
	            switch(position){
	        	case 1:
	            	amount=0;
	        		bDismiss = true;
	            	break;
	            case 2:
	            	amount=1;
	            	if (leftOver>=amount) {
	            		bDismiss = true;
	            	} else {
	            		bDismiss = false;
	            		errorMessage = String.format("Sorry you only have %d daily remaining",leftOver);
	            	}
	            	break;
	            case 3:
	            	amount=2;
	            	if (leftOver>=amount) {
	            		bDismiss = true;
	            	} else {
	            		bDismiss = false;
	            		errorMessage = String.format("Sorry you only have %d daily remaining",leftOver);
	            	}
	            	break;
	            case 4:
	            	amount=3;
	            	if (leftOver>=amount) {
	            		bDismiss = true;
	            	} else {
	            		bDismiss = false;
	            		errorMessage = String.format("Sorry you only have %d daily remaining",leftOver);
	            	}
	            	break;
	            case 5:
	            	amount=4;
	            	if (leftOver>=amount) {
	            		bDismiss = true;
	            	} else {
	            		bDismiss = false;
	            		errorMessage = String.format("Sorry you only have %d daily remaining",leftOver);
	            	}
	            	break;
	            }
	            
	            if (bDismiss) {
	            	
	            	//Delete all prior complete day entries
				    for (int i=0; i<ViewDiaryRowType.size(); i++){
						if (ViewDiaryRowType.get(i)==DIARY_ENTRY_TYPE_COMPLETE_DAY_ENTRY) {
							int mRowId = ViewDiaryRowId.get(i);
							int newId = appState.DBaseManager[26].DBPointsDiary.getInteger(mRowId, 0);
							if (newId!=9999){
								appState.DBaseManager[26].DBPointsDiary.deleteRow(newId);
							}
						}
				    }
	            	
		        	Date storeDate = new Date(mainCalendar.getTimeInMillis());

					// Stored with the carry-over time of day, so the next refreshPointDiary lists
					// it under the carry-over divider as a complete-day entry.
					appState.DBaseManager[26].DBPointsDiary.insertSmartPointsEntry(
	            		"Ignore", storeDate, Utils.TIME_OF_DAY_CARRYOVER, amount, 0.0,
	            		0.0,0.0, 0.0, 0.0, 
						0.0, 0.0, 0, Utils.OVERRIDE_FIXED, 1.0);

					// The weekly record keeps the amount against this weekday; getCarryOverDay
					// reads it back above, and statusBarRefresh adds getCarryOverWeek's value to
					// the weekly allowance.
					appState.DBaseManager[26].DBDailyValues.setCarryOverAmount(nWeekNum, nYear, nDayWeek, amount);
	
					// The refresh runs before the dismiss so the new entry and totals are already
					// on screen when the dialog closes.
					statusBarRefresh(true);// complete day refresh
					ad.dismiss();
	            	
	            } else {
	            	if (errorMessage.length()>1) {
	            		CustomToast noRoutine = new CustomToast(myActivity,errorMessage);
	            		noRoutine.show(); 
	            	}
	            }
            } 
        } ); // Set listener to our listview
		  
    	ad.show();
	}
	
	/**
	 * Builds the six-item exercise menu with labels from the full or free string array and anchors
	 * it on the values table, not the tapped view. Favourites open with no paid check; the
	 * database and estimator are gated by bFreeLocked and the pedometer by subscription; the two
	 * add items open a blank exercise form in calculated or fixed mode.
	 */
	private void showAddActivityPopUp() {
		
	    Resources res = getResources();
	    String[] items = res.getStringArray(R.array.addActOptions);
        if (Utils.FREE_VERSION==1){
        	items = res.getStringArray(R.array.addActOptionsFree);
        }
		
	    //create our action items
	    ActionItem submitAddFav = new ActionItem(ID_ADD_FROM_FAVS, items[0], getResources().getDrawable(R.drawable.icn_addfromfavs_grey));
	    ActionItem submitDatabase = new ActionItem(ID_SEARCH_DATABASE, items[1], getResources().getDrawable(R.drawable.icn_extras_manage_exercise));
	    ActionItem submitCalcAndAdd = new ActionItem(ID_CALC_AND_ADD, items[2], getResources().getDrawable(R.drawable.icn_calcandadd_grey));
	    ActionItem submitAddManual = new ActionItem(ID_ADD_MANUAL, items[3], getResources().getDrawable(R.drawable.icn_knowvalue_grey));
	    ActionItem submitPedometer = new ActionItem(ID_VALUE_PEDOMETER, items[4], getResources().getDrawable(R.drawable.icn_extras_pedomter));
	    
	    ActionItem submitValueEst = new ActionItem(ID_VALUE_ESTIMATE, items[5], getResources().getDrawable(R.drawable.icn_valueestimate_grey));

		if (sideQuickAction!=null) {
			sideQuickAction.dismiss();
		}
	    sideQuickAction = new SideQuickAction(myActivity,1);

	    sideQuickAction.addActionItem(submitAddFav);
	    sideQuickAction.addActionItem(submitDatabase);
	    sideQuickAction.addActionItem(submitCalcAndAdd);
	    sideQuickAction.addActionItem(submitAddManual);
	    sideQuickAction.addActionItem(submitPedometer);
	    sideQuickAction.addActionItem(submitValueEst);

	    TableLayout ib = (TableLayout) myActivity.findViewById(R.id.diary_table_values); //location for tip

	    sideQuickAction.show(ib);
	    sideQuickAction.setAnimStyle(4);

	      //setup the action item click listener
	      sideQuickAction.setOnActionItemClickListener(new SideQuickAction.OnActionItemClickListener() {  
				@Override			
				public void onItemClick(SideQuickAction source, int pos, int actionId) { 
					
					ActionItem actionItem = sideQuickAction.getActionItem(pos);
			          
			          if (actionItem.getActionId() == ID_ADD_FROM_FAVS) {  
		                   Intent intent = new Intent(getActivity(),Form_Manage_Activity_Favourites.class);
		                   intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                   Bundle bundle = new Bundle();
		                   bundle.putBoolean("startOption", true);
		                   bundle.putInt("dateValueYear", mYear);
		                   bundle.putInt("dateValueMonth", mMonth);
		                   bundle.putInt("dateValueDay", mDay);
		                   intent.putExtras(bundle);		    		   
		                   startActivity(intent);
		    			  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			        } else if (actionItem.getActionId() == ID_SEARCH_DATABASE) {  
			        	if (TabsFragmentActivity.bFreeLocked()) {
			        		paidFeature.show(myActivity, myContext.getString(R.string.paid_exercise_database), true);
			        	} else {
			                   Intent intent = new Intent(getActivity(),Form_Activity_Database.class);
			                   intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                   
			                   Bundle bundle = new Bundle();
			                   bundle.putBoolean("startOption", true);
			                   bundle.putInt("dateValueYear", mYear);
			                   bundle.putInt("dateValueMonth", mMonth);
			                   bundle.putInt("dateValueDay", mDay);
			                   intent.putExtras(bundle);			    			   
			                   startActivity(intent);
			                   myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			        	}
			        } else if (actionItem.getActionId() == ID_CALC_AND_ADD) {  
			        	  addActivity(Utils.OVERRIDE_NONE);
			        } else if (actionItem.getActionId() == ID_ADD_MANUAL) {  
		        		addActivity(Utils.OVERRIDE_FIXED);
			        } else if (actionItem.getActionId() == ID_VALUE_ESTIMATE) {  
			        	launchExerciseEstimator();
			        } else if (actionItem.getActionId() == ID_VALUE_PEDOMETER) {  
			        	launchPedometer();
		            }	          
		        }
	      });

		sideQuickAction.setOnDismissListener(new SideQuickAction.OnDismissListener() { 
				@Override 
				public void onDismiss() { 
					sideQuickAction = null;
				} 
			});
		
	}
	
	/**
	 * Toggles the flag for a meal divider given as breakfast 1 through activity 5. With carry-over
	 * on the index moves up one to skip the carry-over flag, so breakfast uses index 2. Callers
	 * must run filterDisplay and notify the adapter for the change to show.
	 */
	private void flipflopExpandState(int position) {

        if(bDebug) { Log.d("Diary","flipflopExpandState"); }
		
		if (iCarryOver==Utils.CARRYOVER_ENABLED) {
			position++;
		}
		
		if (ExpandStates.get(position)==0) {
			ExpandStates.set(position, 1);
		} else {
			ExpandStates.set(position, 0);
		}
		
	}

	/**
	 * Shows the food add menu for one section; the final timeofday is captured by the listener and
	 * passed to whichever launch method is picked. A timeofday of 4 goes to the exercise menu
	 * instead.
	 */
	public void showAddPopup(final int timeofday, View v) {

        if(bDebug) { Log.d("Tab1Fragment","showAddPopup"); }

		if (timeofday==4) {
			showAddActivityPopUp();
		    return;
		 }
        
		
	    Resources res = getResources();
	    String[] items = res.getStringArray(R.array.addDiaryOptions);
        if (Utils.FREE_VERSION==1){
        	items = res.getStringArray(R.array.addDiaryOptionsFree);
        }
		
	    //create our action items
	    ActionItem submitScan = new ActionItem(ID_SCAN_ITEM, items[0], getResources().getDrawable(R.drawable.icn_scanitem_grey));
	    ActionItem submitDatabase = new ActionItem(ID_SEARCH_DATABASE, items[1], getResources().getDrawable(R.drawable.icn_searchdatabase_grey));
	    ActionItem submitAddFav = new ActionItem(ID_ADD_FROM_FAVS, items[2], getResources().getDrawable(R.drawable.icn_addfromfavs_grey));
	    ActionItem submitAddMeal = new ActionItem(ID_ADD_FROM_MEALS, items[3], getResources().getDrawable(R.drawable.icn_addmeal_grey));
	    ActionItem submitCalcAndAdd = new ActionItem(ID_CALC_AND_ADD, items[4], getResources().getDrawable(R.drawable.icn_calcandadd_grey));
	    ActionItem submitAddManual = new ActionItem(ID_ADD_MANUAL, items[5], getResources().getDrawable(R.drawable.icn_knowvalue_grey));
	    
	    ActionItem submitValueEst = null;
	    
	    // The estimator item exists only in values mode 0, so the seventh label is read only in
	    // that mode.
	    if (Utils.getValuesTypeForDataBase()==0) {
	    	submitValueEst = new ActionItem(ID_VALUE_ESTIMATE, items[6], getResources().getDrawable(R.drawable.icn_valueestimate_grey));
	    }

		if (sideQuickAction!=null) {
			sideQuickAction.dismiss();
		}
	    sideQuickAction = new SideQuickAction(myActivity,1);

	    sideQuickAction.addActionItem(submitScan);
	    sideQuickAction.addActionItem(submitDatabase);
	    sideQuickAction.addActionItem(submitAddFav);
	    sideQuickAction.addActionItem(submitAddMeal);
	    sideQuickAction.addActionItem(submitCalcAndAdd);
	    sideQuickAction.addActionItem(submitAddManual);
	    if (submitValueEst!=null){
	    	sideQuickAction.addActionItem(submitValueEst);
	    }
	    TableLayout ib = (TableLayout) myActivity.findViewById(R.id.diary_table_values); //location for tip

	    sideQuickAction.show(ib);
	    sideQuickAction.setAnimStyle(4);

	      //setup the action item click listener
	    sideQuickAction.setOnActionItemClickListener(new SideQuickAction.OnActionItemClickListener() {  
				@Override			
				public void onItemClick(SideQuickAction source, int pos, int actionId) { 
					
					ActionItem actionItem = sideQuickAction.getActionItem(pos);
			          
			          if (actionItem.getActionId() == ID_SCAN_ITEM) {  
			        	  scanItem(timeofday);	      
			        } else if (actionItem.getActionId() == ID_SEARCH_DATABASE) {  
			        	  searchDatabase(timeofday);	      
			        } else if (actionItem.getActionId() == ID_ADD_FROM_FAVS) {  
			        	  addFromFavourites(timeofday);	      
			        } else if (actionItem.getActionId() == ID_ADD_FROM_MEALS) {  
			        	  addFromMeals(timeofday);	      
			        } else if (actionItem.getActionId() == ID_CALC_AND_ADD) {  
			        	  calcAndAdd(timeofday);	      
			        } else if (actionItem.getActionId() == ID_ADD_MANUAL) {  
			        	  addManualValue(timeofday);	      
			        } else if (actionItem.getActionId() == ID_VALUE_ESTIMATE) {  
			        	  launchEstimator(timeofday);	      
		            }	          
		        }
	      });

			sideQuickAction.setOnDismissListener(new SideQuickAction.OnDismissListener() { 
						@Override 
						public void onDismiss() { 
							sideQuickAction = null;
						} 
					});
		
	}
	
	/**
	 * Subscribers get the pedometer screen; everyone else gets the paid-feature dialog.
	 */
	private void launchPedometer() {
		
        if (!TabsFragmentActivity.bHasSubscription()) {
            paidFeature.show(myActivity, myContext.getString(R.string.paid_pedometer), false);
        } else{
            Intent intent = new Intent(getActivity(),Form_PedometerRoot.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);        
            startActivity(intent);
    	    myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
	}
	
	/**
	 * Opens the exercise estimator for the shown date unless the free version is locked.
	 */
	private void launchExerciseEstimator() {
		
        if (TabsFragmentActivity.bFreeLocked()) {
        	paidFeature.show(myActivity, myContext.getString(R.string.paid_value_estimator), true);
        } else {
            Intent intent = new Intent(getActivity(),Form_CalcValues_ExerciseEstimator.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            Bundle bundle = new Bundle();
            bundle.putInt("dateValueYear", mYear);
            bundle.putInt("dateValueMonth", mMonth);
            bundle.putInt("dateValueDay", mDay);
            intent.putExtras(bundle);
            
            startActivity(intent);
    		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
	}
	
	/**
	 * Opens the food estimator for the shown date and section unless the free version is locked.
	 */
	private void launchEstimator(int timeofday) {
		
        if (TabsFragmentActivity.bFreeLocked()) {
        	paidFeature.show(myActivity, myContext.getString(R.string.paid_value_estimator), true);
        } else {
            // Stored only after the paid check passes, so a refused launch leaves mTimeofday as it
            // was; the same holds in searchDatabase and scanItem.
            mTimeofday = timeofday;
            Intent intent = new Intent(getActivity(),Form_CalcValues_Estimator.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            Bundle bundle = new Bundle();
            bundle.putInt("timeofday", mTimeofday);
            bundle.putInt("dateValueYear", mYear);
            bundle.putInt("dateValueMonth", mMonth);
            bundle.putInt("dateValueDay", mDay);
            intent.putExtras(bundle);
            
            startActivity(intent);
    		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
	}
	
	/**
	 * Opens the food database screen with the scanner off; scanItem opens the same screen with
	 * launchScanner set to true.
	 */
	private void searchDatabase(int timeofday) {
		
        if (TabsFragmentActivity.bFreeLocked()) {
        	paidFeature.show(myActivity, myContext.getString(R.string.paid_foodatabase), true);
        } else {
      		  
            mTimeofday = timeofday;
            Intent intent = new Intent(getActivity(),Form_DataBase.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            Bundle bundle = new Bundle();
            bundle.putBoolean("launchScanner", false);
            bundle.putInt("timeofday", mTimeofday);
            bundle.putInt("dateValueYear", mYear);
            bundle.putInt("dateValueMonth", mMonth);
            bundle.putInt("dateValueDay", mDay);
            intent.putExtras(bundle);
            
            startActivity(intent);
    		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
	}
	
	/**
	 * The header scan button calls this with -1, which goes into the bundle unchanged as
	 * timeofday.
	 */
	private void scanItem(int timeofday) {
		  
        if (TabsFragmentActivity.bFreeLocked()) {
              paidFeature.show(myActivity, myContext.getString(R.string.paid_scanner), true);
        } else {      
              mTimeofday = timeofday;
              Intent intent = new Intent(getActivity(),Form_DataBase.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
              
              Bundle bundle = new Bundle();
              bundle.putBoolean("launchScanner", true);
              bundle.putInt("timeofday", mTimeofday);
              bundle.putInt("dateValueYear", mYear);
              bundle.putInt("dateValueMonth", mMonth);
              bundle.putInt("dateValueDay", mDay);
              intent.putExtras(bundle);
              
              startActivity(intent);
      		  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
	}
	
	/**
	 * Blank food form in calculated mode; addManualValue makes the same call in fixed mode.
	 */
	private void calcAndAdd(int timeofday) {

      if(bDebug) { Log.d("Tab1Fragment","calcAndAdd"); }
  		  
	  launchBlankAdd(timeofday, Utils.OVERRIDE_NONE);

	}
	
	/**
	 * Opens an empty food form (launchType 0, rowId 0, one serving, item weight type) for the
	 * given section and override, dated on the shown diary day at the current clock time.
	 */
	private void launchBlankAdd(int iTimeOfDay, int overRide) {

		  Intent intent;

    	  if(Utils.getValuesTypeForDataBase()==0) { //manual
    		  intent = new Intent(myActivity,Form_AddEditFoodValuesPlus.class);
    	  } else {
    		  intent = new Intent(myActivity,Form_AddEditFoodSmartValues.class);
    	  }        		 

    	  Bundle bundle = new Bundle();
		  bundle.putInt("launchType",0); //0= new, 1=favourite, 2=existing.  
		  bundle.putInt("rowId", 0);
		  bundle.putString("mName", "");
		  bundle.putString("mDescription", "");//associated with manual values tracker only
		  bundle.putDouble("mCalories", 0.0);
		  bundle.putDouble("mSatFat", 0.0);
		  bundle.putDouble("mSugar", 0.0);
		  bundle.putDouble("mProtein", 0.0);
		  bundle.putDouble("mKilojoules", 0.0);
		  bundle.putDouble("mFat", 0.0);
		  bundle.putDouble("mFiber", 0.0);
		  bundle.putDouble("mPerSize", 0);
		  bundle.putDouble("mPortionSize", 0);
		  bundle.putInt("mFoodWeight", Utils.FOOD_WEIGHT_TYPE_ITEMS);
		  bundle.putInt("mOverride", overRide);
		  bundle.putDouble("mFixedPoints", 0);
		  bundle.putBoolean("mAdvancedOn", false);
		  bundle.putDouble("mNumberOfTimes",1); //Default to 1.
	      Calendar tempCalendar = Calendar.getInstance();
	      tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);    
	      tempCalendar.set(Calendar.YEAR, mYear);
	      tempCalendar.set(Calendar.MONTH, mMonth);
	      tempCalendar.set(Calendar.DAY_OF_MONTH, mDay);          
		  bundle.putLong("mDate", tempCalendar.getTimeInMillis());
		  bundle.putInt("mTimeOfDay", iTimeOfDay);
    	  intent.putExtras(bundle);           
    	  startActivity(intent);
		  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);		

		}
	
	/**
	 * Opens an empty exercise form for the shown date with rowId -1 and low intensity, with the
	 * weight converted as in addToFavs; the override chooses calculated or fixed entry.
	 */
	private void addActivity(int overrride) {

      if(bDebug) { Log.d("Tab1Fragment","addActivity"); }
	  
	  float iCurWeight = appState.DBaseManager[26].DBShared.getGeneralData(2);
	  float curWeightMeasure = appState.DBaseManager[26].DBShared.getGeneralData(3);
	  float iWeightInLbs;
	  if (curWeightMeasure==Utils.WEIGHT_TYPE_KGS) {
	   	  iWeightInLbs = Utils.truncate((float)(iCurWeight*2.204)); 
	  } else {
	   	  iWeightInLbs = iCurWeight;
	  }

	  Intent intent = new Intent(myActivity,Form_AddEditExerciseValuesPlus.class);
      Bundle bundle = new Bundle();
		  bundle.putInt("launchType",0); //0= new, 1=favourite, 2=existing.  
		  bundle.putInt("rowId", -1);
		  bundle.putString("mName", "");
		  bundle.putDouble("mDuration", 0.0);
		  bundle.putInt("mIntensity", Utils.ACTIVITY_LOW);
		  bundle.putInt("mOverride", overrride);
		  bundle.putDouble("mFixedPoints", 0 );
		  bundle.putFloat("mWeight",(float) iCurWeight);
		  bundle.putFloat("mTypeOfWeight", (int) curWeightMeasure);
		  bundle.putFloat("mWeightInLbs",(float) iWeightInLbs);
	      Calendar tempCalendar = Calendar.getInstance();
	      tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);    
	      tempCalendar.set(Calendar.YEAR, mYear);
	      tempCalendar.set(Calendar.MONTH, mMonth);
	      tempCalendar.set(Calendar.DAY_OF_MONTH, mDay);          
		  bundle.putLong("mDate", tempCalendar.getTimeInMillis());
      intent.putExtras(bundle);           
	  startActivity(intent);
	  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

	}
	
	private void addManualValue(int timeofday) {
		
      if(bDebug) { Log.d("Tab1Fragment","addManualValue"); }
		  
		  launchBlankAdd(timeofday, Utils.OVERRIDE_FIXED);
	}
	
	/**
	 * Opens the food favourites list in pick mode for the shown date and section; unlike the other
	 * launchers it sets no intent flags and has no paid check.
	 */
	private void addFromFavourites(int timeofday) {
		
      if (bDebug) { Log.d("Tab1Fragment","addFromFavourites"); }
		  
      Intent intent = new Intent(getActivity(),Form_Manage_Favourites.class);
  	  Bundle bundle = new Bundle();
  	  bundle.putBoolean("startOption", true);
  	  bundle.putInt("dateValueYear", mYear);
  	  bundle.putInt("dateValueMonth", mMonth);
  	  bundle.putInt("dateValueDay", mDay);
  	  bundle.putInt("timeofday", timeofday);
  	  intent.putExtras(bundle);
  	  startActivity(intent);
  	  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		  
	}
	
	/**
	 * Opens the meals list in pick mode for the shown date and section, unless the free version is
	 * locked.
	 */
	private void addFromMeals(int timeofday) {
        
        if (TabsFragmentActivity.bFreeLocked()) {
            paidFeature.show(myActivity, myContext.getString(R.string.paid_meal_maker), true);
        } else {
                      if (bDebug) { Log.d("Tab1Fragment","addFromFavourites"); }
		  
        	Intent intent = new Intent(getActivity(),Form_Manage_Meals.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	Bundle bundle = new Bundle();
        	bundle.putBoolean("startOption", true);
        	bundle.putInt("dateValueYear", mYear);
        	bundle.putInt("dateValueMonth", mMonth);
        	bundle.putInt("dateValueDay", mDay);
        	bundle.putInt("timeofday", timeofday);
        	intent.putExtras(bundle);
        	startActivity(intent);
        	myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
		  
	}
	
	/**
	 * Writes mainCalendar as full month name, two-digit day, year and weekday name with two spaces
	 * on each side. initDisplay ends with this call, which is how a date reset by checkDates
	 * reaches the button.
	 */
	private void updateDateButton() {

      if(bDebug) { Log.d("Tab1Fragment","updateDateButton"); }
		  
          String currentDate = "  ";
          currentDate = currentDate+(DateFormat.format("MMMM dd, yyyy EEEE", mainCalendar));
          currentDate = currentDate+"  ";
          
          mCurDateButton.setText(currentDate);
	}
	
	/**
	 * Moves the shown day forward by one and lets Calendar roll month and year, so the last day of
	 * a month goes to day 1 of the next; the cached parts are then re-read. The caller updates the
	 * button and refreshes.
	 */
	private void increaseDay() {
		
      if (bDebug) { Log.d("Tab1Fragment","increaseDay"); }
		  
	  mainCalendar.add(Calendar.DAY_OF_MONTH, 1);
      mYear = mainCalendar.get(Calendar.YEAR);
      mMonth = mainCalendar.get(Calendar.MONTH);
      mDay = mainCalendar.get(Calendar.DAY_OF_MONTH);  
	}
	
	/**
	 * Same as increaseDay, one day back; day 1 of a month goes to the last day of the previous
	 * month.
	 */
	private void decreaseDay() {
		
      if (bDebug) { Log.d("Tab1Fragment","decreaseDay"); }
		  
	  mainCalendar.add(Calendar.DAY_OF_MONTH, -1);
      mYear = mainCalendar.get(Calendar.YEAR);
      mMonth = mainCalendar.get(Calendar.MONTH);
      mDay = mainCalendar.get(Calendar.DAY_OF_MONTH);  
	}
	
	  /**
	   * Rebuilds the Complete* lists for the given day in a fixed order: optional carry-over
	   * section, then breakfast, lunch, dinner and anytime food, activity, healthy checks and
	   * daily notes, each under a divider whose text gets the section total once its rows are
	   * known. It then filters the visible rows, reports the summed totals to TabsFragmentActivity
	   * and updates the widgets; being synchronized, two rebuilds cannot interleave their appends.
	   */
	  private synchronized void refreshPointDiary(Calendar iCal)
	  {
			if(bDebug) { Log.d("Tab1Fragment","refreshPointDiary"); }
			
		    CompleteDiaryRowType.clear();
		    CompleteDiaryRowId.clear();
		    CompleteDiaryPointType.clear(); 
		    CompleteDiaryTimeOfDay.clear();
		    CompleteDiaryFirstLine.clear();
		    CompleteDiarySecondLine.clear();
		    CompleteDiaryPoints.clear();
		    CompleteDiaryOverride.clear();
		    CompleteDiaryFilling.clear();
		    
		    mPrivateTotalFoodPointsCounted = 0;
		    mPrivateTotalActivityPointsCounted = 0;
		    
    	  	// One query loads every food row of the day; each section call below walks all of them
    	  	// and keeps only its own time of day, so rowCount must hold the food count through the
    	  	// anytime section.
    	  	int rowCount = appState.DBaseManager[26].DBPointsDiary.searchDatabaseGrabDay(iCal);
    	  	
    	    int location = 0;

			// The complete-day button row sits between the carry-over divider and the carry-over
			// entries.
			if (iCarryOver==Utils.CARRYOVER_ENABLED) {
	    	    location = addDividerToArrays(Utils.TIME_OF_DAY_CARRYOVER,DIARY_ENTRY_TYPE_DIVIDER);
	    	    addCompleteDayToArrays();//DIARY_ENTRY_TYPE_COMPLETE_DAY
	    	    addFoodSearchToArrays(rowCount,Utils.TIME_OF_DAY_CARRYOVER,location,"");
			}
    	    
    	    //Generate headings and add points item to arrays:
    	    
    	    String breakfastText = myContext.getString(R.string.pdiary_breakfast);
    	    
    	    location = addDividerToArrays(Utils.TIME_OF_DAY_BREAKFAST,DIARY_ENTRY_TYPE_DIVIDER);
    	    addFoodSearchToArrays(rowCount,Utils.TIME_OF_DAY_BREAKFAST,location,breakfastText);
            

    	    String lunchText = myContext.getString(R.string.pdiary_lunch);
    	    
    	    location = addDividerToArrays(Utils.TIME_OF_DAY_LUNCH,DIARY_ENTRY_TYPE_DIVIDER);
    	    addFoodSearchToArrays(rowCount,Utils.TIME_OF_DAY_LUNCH,location,lunchText);
    	    
    	    String dinnerText = myContext.getString(R.string.pdiary_dinner);
    	    
    	    location = addDividerToArrays(Utils.TIME_OF_DAY_DINNER,DIARY_ENTRY_TYPE_DIVIDER);
    	    addFoodSearchToArrays(rowCount,Utils.TIME_OF_DAY_DINNER,location,dinnerText);
    	    
    	    String anytimeText = myContext.getString(R.string.pdiary_anytime);
    	    
    	    location = addDividerToArrays(Utils.TIME_OF_DAY_ANYTIME,DIARY_ENTRY_TYPE_DIVIDER);
    	    addFoodSearchToArrays(rowCount,Utils.TIME_OF_DAY_ANYTIME,location,anytimeText);

    	    String activityText = myContext.getString(R.string.pdiary_activity);
    	    
    	    location = addDividerToArrays(Utils.TIME_OF_DAY_ACTIVITY,DIARY_ENTRY_TYPE_DIVIDER);
    	    
    	    //Activity.... 
    	    rowCount = appState.DBaseManager[26].DBActivityDiary.searchDatabaseTimeOfDay(iCal);
    	    addActivitySearchToArrays(rowCount,Utils.TIME_OF_DAY_ACTIVITY,location,activityText);
    	    
    	    location = addDividerToArrays(Utils.TIME_OF_DAY_HEALTHY,DIARY_ENTRY_TYPE_DIVIDER);
    	    addHealthyToArrays();

    	    //Add Daily Notes
    	    location = addDividerToArrays(Utils.TIME_OF_DAY_NOTES,DIARY_ENTRY_TYPE_DIVIDER);
    	    addDailyNotesToArrays();
    	    
    	    //Collapse or hide unwanted items
    	    filterDisplay();    	  
    	    
    	    // The week view is told to refresh and the day summary receives the totals summed
    	    // above; both are static calls on the tab activity.
    	    TabsFragmentActivity.refreshWeek(true);

          if(bDebug) { Log.d("Tab1Fragment","Calling calc and update"); }
          if(bDebug) { Log.d("Tab1Fragment","mPrivateTotalFoodPointsCounted : "+mPrivateTotalFoodPointsCounted); }
          if(bDebug) { Log.d("Tab1Fragment","mPrivateTotalActivityPointsCounted : "+mPrivateTotalActivityPointsCounted); }
        	
          TabsFragmentActivity.calculateAndUpdateDay(iCal,false,mPrivateTotalFoodPointsCounted,mPrivateTotalActivityPointsCounted);

    	    // The widget flag is cleared before every home screen widget is asked to update.
    	    Widget.bRefuseToRun = false;
    	    Utils.updateMyWidgets(myContext);
	  }
	  
	  /**
	   * Appends the row that holds the complete-day button; only its row type drives how the
	   * adapter draws it, and the other values keep the nine lists the same length.
	   */
	  private void addCompleteDayToArrays() {
		    CompleteDiaryRowType.add(DIARY_ENTRY_TYPE_COMPLETE_DAY);
		    CompleteDiaryRowId.add(-1); //send -1 so we can retreive certain single entry not attached to actual db rowID
		    CompleteDiaryFirstLine.add("");
		    CompleteDiarySecondLine.add("null");
		    CompleteDiaryPoints.add("null");
		    CompleteDiaryPointType.add(99);
		    CompleteDiaryTimeOfDay.add(Utils.TIME_OF_DAY_BREAKFAST);//Dummy nothing effected
		    CompleteDiaryOverride.add(Utils.OVERRIDE_NONE);
	      	CompleteDiaryFilling.add(Utils.OVERRIDE_NONE); //empty or reduced?
	  }
	  
	  /**
	   * Reads six healthy-check counts for the shown day and formats each against a fixed target,
	   * so a liquids count of 5 becomes 5/8 and a multi count of 1 becomes 1/1. The appended row
	   * holds placeholder values; the adapter draws it from the todays* fields, which must be set
	   * here before the adapter next runs.
	   */
	  private void addHealthyToArrays() {
	    
        int liquids = appState.DBaseManager[26].DBDailyValues.getHealthDayField(mainCalendar,2);
        int milk = appState.DBaseManager[26].DBDailyValues.getHealthDayField(mainCalendar,3);
        int fruit = appState.DBaseManager[26].DBDailyValues.getHealthDayField(mainCalendar,4);
        int multi = appState.DBaseManager[26].DBDailyValues.getHealthDayField(mainCalendar,5);
        int oil = appState.DBaseManager[26].DBDailyValues.getHealthDayField(mainCalendar,6);
        int activity = appState.DBaseManager[26].DBDailyValues.getHealthDayField(mainCalendar,7);
        
        todaysLiquidsString = String.format("%d/8", liquids);
		todaysMilkString = String.format("%d/3", milk);
		todaysVegString = String.format("%d/8", fruit);
		todaysMultiString = String.format("%d/1", multi);
		todaysOilString = String.format("%d/3",oil );
		todaysActivityString = String.format("%d/1",activity );
	    
		String todaysNote = "AAAAA";

		CompleteDiaryRowType.add(DIARY_ENTRY_TYPE_HEALTHY);
	    CompleteDiaryRowId.add(-1); //send -1 so we can retreive certain single entry not attached to actual db rowID
	    CompleteDiaryFirstLine.add(todaysNote);
	    CompleteDiarySecondLine.add("null");
	    CompleteDiaryPoints.add("null");
	    CompleteDiaryPointType.add(99);
	    CompleteDiaryTimeOfDay.add(Utils.TIME_OF_DAY_BREAKFAST);//Dummy nothing effected
	    CompleteDiaryOverride.add(Utils.OVERRIDE_NONE);
      	CompleteDiaryFilling.add(Utils.OVERRIDE_NONE); //empty or reduced?
	    
	  }
	  
	  private void addDailyNotesToArrays() {
	    
	    String todaysNote = appState.DBaseManager[26].DBDailyValues.getNoteForDay(mainCalendar,2);
	    
	    // A note shorter than two characters, including an empty one, is replaced by the no-note
	    // prompt so the row always has text.
	    if (todaysNote.length()<2) {
	    	todaysNote = myContext.getString(R.string.generate_nonoteselect);
	    }
		
	    CompleteDiaryRowType.add(DIARY_ENTRY_TYPE_DAILYNOTES);
	    CompleteDiaryRowId.add(-1); //send -1 so we can retreive certain single entry not attached to actual db rowID
	    CompleteDiaryFirstLine.add(todaysNote);
	    CompleteDiarySecondLine.add("null");
	    CompleteDiaryPoints.add("null");
	    CompleteDiaryPointType.add(99);
	    CompleteDiaryTimeOfDay.add(Utils.TIME_OF_DAY_BREAKFAST);//Dummy nothing effected
	    CompleteDiaryOverride.add(Utils.OVERRIDE_NONE);
      	CompleteDiaryFilling.add(Utils.OVERRIDE_NONE); //empty or reduced?
	    
	  }
	  
	  /**
	   * Copies rows from the Complete* lists to the View* lists, dropping the contents of
	   * collapsed sections. Divider, add-divider and notes rows are always copied; every other row
	   * is copied only while the current flag allows. With carry-over off and breakfast collapsed,
	   * the breakfast divider shows but its entries or no-entries row are skipped until the lunch
	   * divider.
	   */
	  private void filterDisplay() {

        if(bDebug) { Log.d("Tab1Fragment","filterDisplay"); }
		  
		  int numberofdividers = 0; 
		  boolean bAddExpandItems = false;
		  
		  // Turning carry-over on or off changes the number of dividers, so a list of the wrong
		  // length is rebuilt with defaults and the user's expand choices are lost; a list of the
		  // right length is kept.
		  if (iCarryOver==Utils.CARRYOVER_ENABLED) {
			  
			  //With carry over the expanded list states hold 9 items; rebuild if it is the shorter version
			  if (ExpandStates.size()<9) {
				  ExpandStates = new ArrayList<Integer>();
				  ExpandStates.clear();
				  //Add to this and access to open expanded settings
				  ExpandStates.add(99); //'header' divider dummy
				  ExpandStates.add(1); //Carried over remaining, default to expanded
				  ExpandStates.add(0); //Breakfast
				  ExpandStates.add(0); //Lunch
				  ExpandStates.add(0); //Dinner
				  ExpandStates.add(0); //Anytime
				  ExpandStates.add(0); //Activity
				  ExpandStates.add(1); //Healthy checks
				  ExpandStates.add(1); //Daily notes
			  }
			  
		  } else if (iCarryOver==Utils.CARRYOVER_DISABLED) {

			  //Without carry over the expanded list states hold 8 items; rebuild if it still has the carry over item
			  if (ExpandStates.size()>8) {
				  ExpandStates = new ArrayList<Integer>();
				  ExpandStates.clear();
				  //Add to this and access to open expanded settings
				  ExpandStates.add(99); //'header' divider dummy
				  ExpandStates.add(0); //Breakfast
				  ExpandStates.add(0); //Lunch
				  ExpandStates.add(0); //Dinner
				  ExpandStates.add(0); //Anytime
				  ExpandStates.add(0); //Activity
				  ExpandStates.add(1); //Healthy checks
				  ExpandStates.add(1); //Daily notes
			  }
		  }
		  
		  ViewDiaryRowType.clear();
		  ViewDiaryRowId.clear();
		  ViewDiaryPointType.clear();
		  ViewDiaryFirstLine.clear();
		  ViewDiarySecondLine.clear();
		  ViewDiaryPoints.clear();
		  ViewDiaryTimeOfDay.clear();
		  ViewDiaryOverride.clear();
		  ViewDiaryFilling.clear();
		  
		  for (int i = 0; i < CompleteDiaryRowType.size(); i++){
		    	
			  if (CompleteDiaryRowType.get(i)==DIARY_ENTRY_TYPE_DIVIDER || CompleteDiaryRowType.get(i)==DIARY_ENTRY_TYPE_ADD_DIVIDER || CompleteDiaryRowType.get(i)==DIARY_ENTRY_TYPE_DAILYNOTES) {
		        
		    	ViewDiaryRowType.add(CompleteDiaryRowType.get(i));
		        ViewDiaryRowId.add(CompleteDiaryRowId.get(i));
		        ViewDiaryPointType.add(CompleteDiaryPointType.get(i));
		        ViewDiaryTimeOfDay.add(CompleteDiaryTimeOfDay.get(i));
		        ViewDiaryFirstLine.add(CompleteDiaryFirstLine.get(i));
		        ViewDiarySecondLine.add(CompleteDiarySecondLine.get(i));
		        ViewDiaryPoints.add(CompleteDiaryPoints.get(i));
		        ViewDiaryOverride.add(CompleteDiaryOverride.get(i));
	      		ViewDiaryFilling.add(CompleteDiaryFilling.get(i));
		        
		        if (CompleteDiaryRowType.get(i)==DIARY_ENTRY_TYPE_DIVIDER) {
		        	
			    	numberofdividers++;
			    	
			        // The counter is incremented first, so the first divider reads index 1 and
			        // index 0 stays the dummy.
			        if (ExpandStates.get(numberofdividers)==0) {
				    	bAddExpandItems = false;
			      	} else {
			      		bAddExpandItems = true; 
			      	}
		        } else {
		        	// Add-divider and notes rows switch copying back on for the rows that follow
		        	// them.
		        	bAddExpandItems = true;
		        }
		        				      
		      } else {
		    	  
			      if (bAddExpandItems){
			    		//Add this to the viewDiary arraylist!
			    		
				        ViewDiaryRowType.add(CompleteDiaryRowType.get(i));
				        ViewDiaryRowId.add(CompleteDiaryRowId.get(i));
				        ViewDiaryPointType.add(CompleteDiaryPointType.get(i));
				        ViewDiaryFirstLine.add(CompleteDiaryFirstLine.get(i));
				        ViewDiarySecondLine.add(CompleteDiarySecondLine.get(i));
				        ViewDiaryTimeOfDay.add(CompleteDiaryTimeOfDay.get(i));
				        ViewDiaryPoints.add(CompleteDiaryPoints.get(i));
				        ViewDiaryOverride.add(CompleteDiaryOverride.get(i));
			      		ViewDiaryFilling.add(CompleteDiaryFilling.get(i));


			      }
		    } 
		  }
	  }
	  	  
	 /**
	  * Reads the activity tracking mode and the first day of the week from the default shared
	  * preferences, both stored as strings. The week value 0 to 6 maps to Calendar.SUNDAY through
	  * Calendar.SATURDAY, so the default 1 gives Calendar.MONDAY; a value outside 0 to 6 is kept
	  * as parsed.
	  */
	 private void readPreferences()
	 {

        if(bDebug) { Log.d("Tab1Fragment","readPreferences"); }
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);

	  	String mPrefVal = prefs.getString("trackingActivity", "0");
	    mActivityWeekly = Utils.convertStringToInt(mPrefVal);
	    
	    mFirstDayOfWeek = Utils.convertStringToInt(prefs.getString("dayOfWeekStart", "1"));
	    switch (mFirstDayOfWeek) { //preference index to Calendar day constant
	        case 0: mFirstDayOfWeek = Calendar.SUNDAY;
	    	break;
	        case 1: mFirstDayOfWeek = Calendar.MONDAY;
	    	break;
	        case 2: mFirstDayOfWeek = Calendar.TUESDAY;
	    	break;  
	        case 3: mFirstDayOfWeek = Calendar.WEDNESDAY;
		    break;
	        case 4: mFirstDayOfWeek = Calendar.THURSDAY;
		    break;
	        case 5: mFirstDayOfWeek = Calendar.FRIDAY;
		    break;
	        case 6: mFirstDayOfWeek = Calendar.SATURDAY;
		    break;
	    }  
	    
	 }
	  
	 /**
	  * Runs after an entry is deleted. When the shown day's day of year differs from todaysDate's,
	  * the database is reopened and the week view refreshed before the usual full refresh.
	  */
	 private void newDataRefresh() {

        if(bDebug) { Log.d("Tab1Fragment","newDataRefresh"); }
	     
	     int todaysDay = todaysDate.get(Calendar.DAY_OF_YEAR);
	     int mainCalDay = mainCalendar.get(Calendar.DAY_OF_YEAR);	     

	     if(todaysDay != mainCalDay) {   	  
		  checkDataBases(getActivity(),getActivity());
		  TabsFragmentActivity.refreshWeek(true);
         }
	     
	    statusBarRefresh(true);
	   
	 }

	/**
	 * Fetches appState again if it was lost, then opens or resumes database slot 26 so the queries
	 * that follow have an open slot.
	 */
	private void checkDataBases(Activity act, Context cnt) {

		if (appState==null) {
			appState = ((MyApplication)act.getApplication());
		}
		appState.createAndResumeDbase(26,act,cnt); 

	}
	
	/**
	 * Returns without work when no activity can be found; otherwise reopens the database, re-reads
	 * the carry-over setting, rebuilds the list through refreshPointDiary and fills the five
	 * header values for the shown day. Values are cut to whole numbers for display, so 7.9 shows
	 * as 7.
	 */
	private void statusBarRefresh(boolean bReDoDiary) {

        if(bDebug) { Log.d("Tab1Fragment","statusBarRefresh"); }

        if (myActivity==null) {
        	myActivity = getActivity();
        	if (myActivity==null) {
        		return;
        	}
        }
        
    	checkDataBases(getActivity(),getActivity());
		     
	     todaysDate = Calendar.getInstance();
	     todaysDate.setFirstDayOfWeek(Calendar.SUNDAY);
	    
	     iCarryOver = appState.DBaseManager[26].DBGeneral.returnCarryOver();
	    
	     refreshPointDiary(mainCalendar);
    
	     int nWeekNum = Utils.getWeekNum(mainCalendar,mFirstDayOfWeek);
	     int nYear = Utils.getYearNum(mainCalendar,mFirstDayOfWeek);
	     SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
	     int todaysDaily = appState.DBaseManager[26].DBGeneral.getUsersDailyAllowance(mainCalendar.getTime(),prefs); //sets fields for getDay()
	     int weeklyAllowance = appState.DBaseManager[26].DBGeneral.getUsersWeeklyAllowance(mainCalendar.getTime(),prefs);

	     appState.DBaseManager[26].DBDailyValues.getDay(mainCalendar,todaysDaily);
	     appState.DBaseManager[26].DBDailyValues.getWeek(nWeekNum,nYear,weeklyAllowance);
		    
	     // With carry-over on, the week's carry-over is added to the weekly allowance before the
	     // weekly remaining value is computed from it.
	     if (iCarryOver==Utils.CARRYOVER_ENABLED) {
	       	int carryOverWeekly = appState.DBaseManager[26].DBDailyValues.getCarryOverWeek();
		    weeklyAllowance += carryOverWeekly;
	     }
		    
		 //Get values to display
		 float iVDailyUsed = appState.DBaseManager[26].DBDailyValues.getDayArrayFloat(0,2);
		 float iVDailyRemaining = appState.DBaseManager[26].DBDailyValues.getDayArrayFloat(0,3);
		 float iVActivityEarned = appState.DBaseManager[26].DBDailyValues.getDayArrayFloat(0,4);
		 float iVmWeeklyRemaining = appState.DBaseManager[26].DBDailyValues.getWeeklyValueArrayUsedTotal(weeklyAllowance);
		
         // Mode 2 gives 0 and later shows --; mode 1 uses this weekday's earned minus used; any
         // other mode uses the week's totals. Earning 12 and using 5 leaves 7.
         float iVActivityLeft;
         if (mActivityWeekly==2) {
         	iVActivityLeft = 0;
    	 } else if (mActivityWeekly==1) { //Daily
	    		int nDayWeek = Utils.getDayNum(mainCalendar);
	    		float nIVDailyActivityEarned = appState.DBaseManager[26].DBDailyValues.getWeekArrayEarnedDay(nDayWeek);
	    		float nIVDailyActivityUsed = appState.DBaseManager[26].DBDailyValues.getWeekArrayUsedDay(nDayWeek);
	    		iVActivityLeft = nIVDailyActivityEarned - nIVDailyActivityUsed;
    	 } else { //Weekly
	    		float nIVWeeklyActivityEarned = appState.DBaseManager[26].DBDailyValues.getWeekArrayEarnedTotal();
	    	 	float nIVWeeklyActivityUsed = appState.DBaseManager[26].DBDailyValues.getWeekArrayUsedTotal();
	    	 	iVActivityLeft = nIVWeeklyActivityEarned - nIVWeeklyActivityUsed;
    	 }
	    	 
         String mStrDailyUsedText = Integer.toString((int)iVDailyUsed); 
         String mStrDailyRemainText = Integer.toString((int)iVDailyRemaining); 
         String mStrActivityGainedText = Integer.toString((int)iVActivityEarned); 
         String mStrWeeklyLeft = Integer.toString((int)iVmWeeklyRemaining);
         
         String mStrActivityLeft; 
         if (mActivityWeekly==2){
         	mStrActivityLeft = "--";
         } else {
        	mStrActivityLeft = Integer.toString((int)iVActivityLeft); 
         }
         
         mDailyUsedText.setText(mStrDailyUsedText);
         mDailyUsedText.setTextColor(0xffff9933);
	     mDailyLeftText.setText(mStrDailyRemainText); 
         mDailyLeftText.setTextColor(0xffff9933);
         mActivityGainedText.setText(mStrActivityGainedText); 
         mActivityGainedText.setTextColor(0xffff9933);
	     mActivityLeftText.setText(mStrActivityLeft);  
         mActivityLeftText.setTextColor(0xffff9933);
	     mWeeklyLeftText.setText(mStrWeeklyLeft); 
         mWeeklyLeftText.setTextColor(0xffff9933);
         
         // myAdapter is null until initDisplay has run; notifying it redraws the rows from the
         // View* lists just rebuilt.
         if (myAdapter!=null) {
        	 myAdapter.notifyDataSetChanged();
         }
         
	}
	  
	/**
	 * Appends a divider and returns its index in the Complete* lists, which the section builders
	 * use to write their totals into its first line. RowId holds the divider's time-of-day id,
	 * from which the adapter chooses listeners and labels. Carry-over, notes and healthy dividers
	 * get their fixed titles here; meal and activity dividers get a placeholder that their builder
	 * overwrites.
	 */
	private int addDividerToArrays(int dividerID, int dividerType) {

        if(bDebug) { Log.d("Tab1Fragment","addDividerToArrays"); }
		  
	    CompleteDiaryRowType.add(dividerType);
	    CompleteDiaryRowId.add(dividerID);
	    CompleteDiaryPointType.add(DIARY_ENTRY_TYPE_DIVIDER);
	    CompleteDiaryTimeOfDay.add(Utils.TIME_OF_DAY_BREAKFAST);//Dummy nothing effected
	    
	    if (dividerID==Utils.TIME_OF_DAY_CARRYOVER) {
		    CompleteDiaryFirstLine.add("");
		}  else if (dividerID==Utils.TIME_OF_DAY_NOTES) {
	    	CompleteDiaryFirstLine.add(myContext.getString(R.string.generate_dailynotes));
	    } else if (dividerID==Utils.TIME_OF_DAY_HEALTHY) {
	    	CompleteDiaryFirstLine.add(myContext.getString(R.string.generate_healthychecks));
	    } else {
	    	 CompleteDiaryFirstLine.add("null");
	    }
	    
	    
	    CompleteDiarySecondLine.add("null");
	    CompleteDiaryPoints.add("null");
	    CompleteDiaryOverride.add(Utils.OVERRIDE_NONE);
      	CompleteDiaryFilling.add(Utils.OVERRIDE_NONE); //empty or reduced
	    
	    return CompleteDiaryRowType.size() - 1;
	}
	
	/**
	 * Appends one row per activity record from the last searchDatabaseTimeOfDay query, or a
	 * no-entries row when there are none, and adds each record's points to the section sum and the
	 * day's activity total. Duration and intensity of -1 mark a pedometer row, 0 and 0 a
	 * fixed-value entry, anything else gets a duration and intensity line. Points use #.##, so
	 * 3.456 shows as 3.46 and 2.0 as 2.
	 */
	private void addActivitySearchToArrays(int iCount, int timeofday, int dividerlocation, String timeofdaystring) {
	  
		DecimalFormat df = new DecimalFormat("#.##");
		
        if(bDebug) { Log.d("Tab1Fragment","addActivitySearchToArrays"); }

        	float iTotalPoints;
        	int iDuration;
        	int iIntensity;

        	float pointsPerSection = 0;
	     	
	    	if (iCount > 0){
	    		
			    for (int i=0;i<iCount;i++){
			        		//Read in existing activity values
		     				CompleteDiaryRowId.add(appState.DBaseManager[26].DBActivityDiary.getArrayInteger(i,0));
		     				CompleteDiaryFirstLine.add(appState.DBaseManager[26].DBActivityDiary.getArrayString(i,1));

		        			iTotalPoints = appState.DBaseManager[26].DBActivityDiary.getArrayFloat(i,6);
		        			iDuration = appState.DBaseManager[26].DBActivityDiary.getArrayInteger(i,3);
		        			iIntensity = appState.DBaseManager[26].DBActivityDiary.getArrayInteger(i,4);
		        			pointsPerSection += iTotalPoints;
		        			mPrivateTotalActivityPointsCounted += iTotalPoints;
		     				String pointsString; 
				        	
		     				String secondRow;
			        			
		     				if (iDuration==-1 && iIntensity==-1) {
			        				
			        			CompleteDiaryRowType.add(DIARY_ENTRY_TYPE_PEDOMETER);
			        			pointsString = df.format(iTotalPoints);
			        			secondRow = "";
			        				
			        		} else if (iDuration==0 && iIntensity==0) {
			        				
			        			secondRow = myContext.getString(R.string.manager_favourites_manual_entry);
			        			pointsString = df.format(iTotalPoints);
		     				    CompleteDiaryRowType.add(DIARY_ENTRY_TYPE_ACTIVITY);
			        				
	     					} else {
			        				
	     				    	CompleteDiaryRowType.add(DIARY_ENTRY_TYPE_ACTIVITY);
	     				    	pointsString = df.format(iTotalPoints);
			        				
		        				secondRow = myContext.getString(R.string.activity_duration)+ " " + iDuration + " , ";
		        				secondRow += myContext.getString(R.string.activity_intensity)+" : ";
		        				
		        				// Intensities 0, 1 and 2 get low, moderate and high labels; any
		        				// other value leaves the line ending after the colon.
		        				switch(iIntensity)
		        				{
		        				case 0:
		        					secondRow += myContext.getString(R.string.activity_low);
		        					break;
		        				case 1:
		        					secondRow += myContext.getString(R.string.activity_moderate);
		        					break;
		        				case 2:
		        					secondRow += myContext.getString(R.string.activity_high);
		        				}
	     				    }
		                
	     					
	     					CompleteDiarySecondLine.add(secondRow);
	     					CompleteDiaryPoints.add(pointsString);
	     					CompleteDiaryPointType.add(99);
	     					CompleteDiaryTimeOfDay.add(Utils.TIME_OF_DAY_BREAKFAST);//Dummy nothing effected
	     					CompleteDiaryOverride.add(Utils.OVERRIDE_NONE);
	     			      	CompleteDiaryFilling.add(Utils.OVERRIDE_NONE); //empty or reduced
			        	
			        }
		    } else {
				 //There is nothing at all in category; therefore fill in no entries.
	        	insertNoEntries(timeofday);
		        }
	    	
		    // UK and OZ value types show the activity total with its decimals, such as 5.5; every
		    // other type truncates it, so 5.5 shows as 5.
		    if (Utils.mValueType==Utils.UK_VALUES_SELECTED || Utils.mValueType==Utils.OZ_VALUES_SELECTED) {
            	  
		          CompleteDiaryFirstLine.set(dividerlocation,timeofdaystring+" - Total Value : "+ Float.toString((float) pointsPerSection));
		    } else {
            	  
		          int wholenum = (int) pointsPerSection;
		          CompleteDiaryFirstLine.set(dividerlocation,timeofdaystring+" - Total Value : "+ Integer.toString((int) wholenum));
		    }
	}

	
	/**
	 * Appends a placeholder for an empty section, storing the section's time of day in both
	 * PointType and TimeOfDay; the tap handler reads PointType to open that section's add popup.
	 * The carry-over section gets none, so when empty it shows only its divider and the
	 * complete-day row.
	 */
	private void insertNoEntries(int timeofday) {
		
		if (timeofday!=Utils.TIME_OF_DAY_CARRYOVER) {
		
        	if(bDebug) { Log.d("Diary","insertNoEntries"); }

        	CompleteDiaryRowType.add(DIARY_ENTRY_TYPE_NOENTRIES);
    		CompleteDiaryRowId.add(0);
    		CompleteDiaryPointType.add(timeofday);
    		CompleteDiaryTimeOfDay.add(timeofday);
    		CompleteDiaryFirstLine.add("null");
    		CompleteDiarySecondLine.add("null");
    		CompleteDiaryPoints.add("null");
    		CompleteDiaryOverride.add(Utils.OVERRIDE_NONE);
    		CompleteDiaryFilling.add(Utils.OVERRIDE_NONE); //empty or reduced
    		
		}
	}
	
	/**
	 * Walks every food row of the day and appends those whose stored time of day matches the
	 * section, marking carry-over rows as complete-day entries. Points come from calcPointsValue,
	 * or for fixed-value rows from the stored value times the repeat count, and go to both the
	 * section sum and the day's food total. No match adds a no-entries row; every section but
	 * carry-over then gets its whole-number total in the divider text.
	 */
	private void addFoodSearchToArrays(int iCount, int iTimeOfDay, int iDividerLocation, String iTimeOfDayString) {
		
        if(bDebug) { Log.d("Tab1Fragment","addFoodSearchToArrays"); }
		  
	     	float iNumberReadItems;
        	DecimalFormat df = new DecimalFormat("#.##");

        	int numFound = 0;
        	
        	float pointsPerSection = 0;

	    	if (iCount > 0){
	    		
			    for (int i=0;i<iCount;i++){
			    		
		    		int readTimeOfDay = appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,2);

		    		if (readTimeOfDay==iTimeOfDay) { //correct timeofDay for List
		    			
		    			numFound++;

		    			if (iTimeOfDay==Utils.TIME_OF_DAY_CARRYOVER) {
			    		    CompleteDiaryRowType.add(DIARY_ENTRY_TYPE_COMPLETE_DAY_ENTRY);
		    			} else {
			    		    CompleteDiaryRowType.add(DIARY_ENTRY_TYPE_POINTS);
		    			}
		    			
				    	CompleteDiaryRowId.add(appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,0));
		    		    
				    	iNumberReadItems = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(i,19);
            			
            			iNumberReadItems = Utils.floatToTwoDecPlace(iNumberReadItems);
				    		
		    		    // The first line is the repeat count and the name; Float.toString keeps a
		    		    // decimal part, so a count of 2 reads as 2.0 x before the name.
		    		    String iDescription = (Float.toString(iNumberReadItems)+" x ");		    		    
		    		    iDescription += appState.DBaseManager[26].DBPointsDiary.getArrayString(i,4);
		    		    
		     			CompleteDiaryFirstLine.add(iDescription);
		    			
	        			int iOverRide = appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,18);
		        		CompleteDiaryOverride.add(iOverRide);
		        		
	        			int filling = appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,20);
		        		CompleteDiaryFilling.add(filling);
		        		
	        			int pointType = appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,3);
		                CompleteDiaryPointType.add(pointType);
		                
	     				CompleteDiaryTimeOfDay.add(readTimeOfDay);

	     				// Chooses the calculated path or the fixed-value path below. In values
	     				// mode 0 a fixed override still takes the calculated path unless the
	     				// kilojoule column equals 40000, since && binds tighter than ||; in other
	     				// modes any fixed override takes the fixed path.
	     				boolean bPassedFirstCheck = false;

	     				if (Utils.getValuesTypeForDataBase()==0) { //manual
	        	        	float kiloJoules = appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,14);
	     					if ( (iOverRide== Utils.OVERRIDE_FIXED) && kiloJoules!=40000  || iOverRide!=Utils.OVERRIDE_FIXED) {
	     						bPassedFirstCheck = true;
	     					}
	     					
	     				} else {
	        				if (iOverRide!=Utils.OVERRIDE_FIXED) {
	        					bPassedFirstCheck = true;
	        				}
	     				}
	     				
		    		    String secondRow;
		                String pointsString;
	     				if (bPassedFirstCheck) {

	        				float iNumPortions = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(i,19);
	     				    float iNumPointsVal = calcPointsValue(i, pointType, iNumPortions, iOverRide);
		        			
		        			// Recognised plan point types start with an empty second line that the
		        			// portion text may fill; any other type is labelled as a manual entry.
		        			if (pointType==Utils.UK_VALUES_SELECTED || pointType==Utils.USA_VALUES_SELECTED || pointType==Utils.OZ_VALUES_SELECTED
		        			|| pointType==Utils.PROVALUES_VALUES_SELECTED || pointType==Utils.SMARTCALORIE_VALUES_SELECTED || pointType==Utils.SMARTKILOJOULES_VALUES_SELECTED) {
		        				secondRow = "";
		        			} else {
		        				secondRow = myContext.getString(R.string.manager_favourites_manual_entry);
		        			}
		        				
			        		// Free and zero overrides count as 0 here, whatever calcPointsValue
			        		// returned.
			        		if(iOverRide==Utils.OVERRIDE_FIXED_FREE || iOverRide==Utils.OVERRIDE_ZERO) {
			        			iNumPointsVal = 0;
			        		}
			        		
			                mPrivateTotalFoodPointsCounted += iNumPointsVal;
			                
	        			    pointsPerSection += iNumPointsVal;
			                
			                pointsString = df.format(iNumPointsVal);
			                
	        				if (pointType!=Utils.MANUAL_VALUES_SELECTED) {
	        				
		        				// A positive stored portion size is shown times the repeat count,
		        				// so a portion of 50 eaten 1.5 times gives 75 followed by the unit
		        				// label for weight types 0 to 7. Without a portion size, a
		        				// non-item weight shows Free Food for fixed or fixed-free
		        				// overrides and a not-given note otherwise.
		        				if (appState.DBaseManager[26].DBPointsDiary.getArrayFloat(i,16)>0) {

	        						secondRow += myContext.getString(R.string.calc_propoints_portionsize)+" ";
	        						
	        						float iPortionSize = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(i,16);
	        						
	        						iPortionSize = Utils.floatToTwoDecPlace(iPortionSize*iNumberReadItems);
	        						
	        						secondRow += Float.toString(iPortionSize)+" ";
	        						
	        						//Food weight type
	        						switch (appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,17)) {

	        						case 0:	secondRow += myContext.getString(R.string.general_grams); break;
	        						case 1:	secondRow += myContext.getString(R.string.general_ozs); break;
	        			            case 2: 	secondRow += myContext.getString(R.string.general_tbsp); break;
	        			            case 3: 	secondRow += myContext.getString(R.string.general_items); break;
	        			            case 4: 	secondRow += myContext.getString(R.string.general_cups); break;
	        			            case 5: 	secondRow += myContext.getString(R.string.general_tsp); break;
	        			            case 6: 		secondRow += myContext.getString(R.string.general_ml); break;
	        			            case 7: secondRow += myContext.getString(R.string.general_floz); break;

	        						}
		        				} else {
			        				if (appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,17) !=Utils.FOOD_WEIGHT_TYPE_ITEMS){
			        					
				        				if (iOverRide==Utils.OVERRIDE_FIXED || iOverRide==Utils.OVERRIDE_FIXED_FREE) {
				        					
				        					secondRow = "Free Food";
				        					
				        				} else {
					        			
					        				secondRow += myContext.getString(R.string.calc_propoints_portionsize)+" "+myContext.getString(R.string.pdiary_notgiven);
												        					
				        				}
		        					}
		        				}  
	        				}
		        				                   
		    		    } else {
		     				//Calc for smartpoints manual
		                	
	    					float pointsValue = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(i,5);
	        				float iNumPortions = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(i,19);

	        				// Fixed-value rows take the stored value times the repeat count
	        				// rounded to a whole number, so 3 eaten 1.5 times counts as 5, since
	        				// Math.round takes 4.5 up.
	        				float iNumPointsVal = Math.round(pointsValue*iNumPortions);
	        				
	                		mPrivateTotalFoodPointsCounted += iNumPointsVal;
			                
	        			    pointsPerSection += iNumPointsVal;
			                
			                pointsString = df.format(iNumPointsVal);
	        				
	        				Resources res = myContext.getResources();
	        				float iNumItems = appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,6);
	        				int iPortionSize = appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,7);
			        		int iFoodWeight = appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,8);
				        	int iPortionType = appState.DBaseManager[26].DBPointsDiary.getArrayInteger(i,9);
				        	
				        	// Item count is scaled by the repeat count; when it and the portion
				        	// size are both zero the second line stays empty. The unit and serving
				        	// labels are appended only when their index is below the matching
				        	// Utils limit.
				        	iNumItems *= iNumPortions;
				        	
				        	if (iNumItems==0 && iPortionSize==0) {
				        		secondRow="";
				        	} else {
	                        	secondRow = Float.toString(iNumItems)+" x "+ Integer.toString(iPortionSize);
								String[] foodWeights = res.getStringArray(R.array.fixedFoodWeights);
								if(iFoodWeight < Utils.TOTALFIXEDFOODWEIGHTS) {	
									secondRow += " " + foodWeights[iFoodWeight];
								}
								
								String[] servingTypes = res.getStringArray(R.array.fixedServingTypes);    
								if(iPortionType < Utils.TOTALFIXEDFOODTYPES) {	
									secondRow += " " + servingTypes[iPortionType];
								}
				        	}
		     				
		    		    }
        			    
     					CompleteDiarySecondLine.add(secondRow);
     					CompleteDiaryPoints.add(pointsString);		        			    
		    			        					
		    		}
		        	
		        }
		        //If there was nothing found, then add no entries text in its place!
		        
		        if (numFound==0) {
		        	insertNoEntries(iTimeOfDay);
		        }
	    		
	    	} else {
				 //There is nothing at all in category; therefore fill in no entries.
	        	insertNoEntries(iTimeOfDay);
		     }   
	     		        	
	     	if (iTimeOfDay!=Utils.TIME_OF_DAY_CARRYOVER) {
	        	int wholenum = (int) pointsPerSection;
	        	CompleteDiaryFirstLine.set(iDividerLocation,iTimeOfDayString+" - Total Value : "+Integer.toString(wholenum));   
	     	}
	     	
	     	
	  }

	/**
	 * Returns the points of one loaded food row, scaled by the repeat count. For types 3, 7 and 8
	 * with no override, the nutrient amounts are multiplied by the count and passed with the
	 * unscaled per-size and portion size to the matching Utils calculator; types 7 and 8 return 0
	 * for a zero override; every other case scales the stored fixed value, through
	 * Utils.calcManualPoints or, for type 3, by rounding.
	 */
	private float calcPointsValue(int position, int pointType, float iNumPortions, int overRide) {

       	float iNumPointsVal;
		
		switch (pointType) {
    	case 3:
    		
        	if (overRide==Utils.OVERRIDE_NONE) {

            	float mProtein =  appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,6);
            	float mCarbs = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,7);
            	float mFat = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,8);
            	float mFiber = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,9);
        		float mPerSize = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,15);
        		float mPortionSize = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,16);

        		iNumPointsVal = Utils.calculateProPoints((mProtein*iNumPortions), (mCarbs*iNumPortions), 
        				(mFat*iNumPortions), (mFiber*iNumPortions),
        				mPerSize, mPortionSize);
        		
        	} else {
	            iNumPointsVal = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,5);
				iNumPointsVal = Math.round(iNumPointsVal*iNumPortions);
        	}
	        	    
        	break;
    	case 7:
    		
			//Calc for smartpoints calorie PORTION
    		
    		if (overRide==Utils.OVERRIDE_NONE) {
    		
            	float mCalories = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,10);
            	float mSatFat = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,11);
            	float mProtein = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,6);
        		float mPerSize = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,15);
        		float mPortionSize = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,16);
        		float mSugar = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,21);
        		
        		iNumPointsVal = Utils.calculateSmartPointsCalories((mCalories*iNumPortions), (mSatFat*iNumPortions), 
        				(mSugar*iNumPortions), (mProtein*iNumPortions),
        				mPerSize, mPortionSize);
        		
        		
        	} else if (overRide==Utils.OVERRIDE_ZERO){
        		iNumPointsVal = 0;
        	} else {
	            iNumPointsVal = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,5);
				iNumPointsVal = Utils.calcManualPoints(Utils.mValueType,iNumPointsVal,iNumPortions);
        	}
        	
        	break;
    	case 8:
    		
			//Calc for smartpoints kilojoule PORTION
    		
    		if (overRide==Utils.OVERRIDE_NONE) {
    		
            	float mKiloJoules = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,14);
            	float mSatFat = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,11);
            	float mProtein = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,6);
            	float mPerSize = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,15);
        		float mPortionSize = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,16);
        		float mSugar = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,21);
        		
        		iNumPointsVal = Utils.calculateSmartPointsKilojoules((mKiloJoules*iNumPortions), (mSatFat*iNumPortions), 
        				(mSugar*iNumPortions), (mProtein*iNumPortions),
        				mPerSize, mPortionSize);
        		
    		}  else if (overRide==Utils.OVERRIDE_ZERO){
        		iNumPointsVal = 0;
        	} else {
	            iNumPointsVal = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,5);
				iNumPointsVal = Utils.calcManualPoints(Utils.mValueType,iNumPointsVal,iNumPortions);
        	}
    		
        	break;
    	default:

            iNumPointsVal = appState.DBaseManager[26].DBPointsDiary.getArrayFloat(position,5);
			iNumPointsVal = Utils.calcManualPoints(Utils.mValueType,iNumPointsVal,iNumPortions);	
        	
        	break;
       	}

		return iNumPointsVal;
		
	}
	
	/**
	 * Called when this page becomes the shown one, so switching back to the diary tab refreshes it
	 * the same way onResume does.
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
	    super.setMenuVisibility(visible);
	    if(visible) {
	    	
	           resumeCode();
	            
	    }
	}  

	
	/**
	 * Resume and visibility both go through resumeCode, which posts its slower work once however
	 * many times it is called in quick succession.
	 */
	@Override
    public void onResume() {
	    super.onResume();
	    
	    	resumeCode();
	    
    }
    
    /**
     * Stores the last time the diary was opened under date in the default preferences. When
     * today's day of year differs from the stored one, or nothing is stored, it saves now and
     * resets mainCalendar, todaysDate and the cached parts to today; later resumes on the same day
     * keep whatever date the user was viewing.
     */
    private void checkDates(){
    
		Calendar c = Calendar.getInstance();
		final int thisDay = c.get(Calendar.DAY_OF_YEAR);
		final long todayMillis = c.getTimeInMillis();
		
		int lastDay;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		long last=prefs.getLong("date",0);
		if (last!=0)
		{
		  c.setTimeInMillis(last);
		  lastDay = c.get(Calendar.DAY_OF_YEAR);
		}
		else
		{
		  lastDay=-1;
		}
		if (lastDay!=thisDay)
		{
		  SharedPreferences.Editor edit = prefs.edit();
		  edit.putLong("date", todayMillis);
		  edit.commit();
		  
		     //today's date
		     mainCalendar = Calendar.getInstance();
		     mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		    //Create a calendar to find today's date each run through to check for new day..
		     todaysDate = Calendar.getInstance();
		     todaysDate.setFirstDayOfWeek(Calendar.SUNDAY);
		    
		     mYear = mainCalendar.get(Calendar.YEAR);
		     mMonth = mainCalendar.get(Calendar.MONTH);
		     mDay = mainCalendar.get(Calendar.DAY_OF_MONTH);  
		}
	    
    }
    
	/**
	 * The order matters: the scroll position is saved before initDisplay builds a new adapter and
	 * restored after it, and the slow work is posted 100 ms later. Nothing runs when the fragment
	 * has no activity.
	 */
	private void resumeCode(){
		
      if(bDebug) { Log.d("Tab1Fragment","onResume"); }
	     
	     myActivity = getActivity(); //found needed for returning from other activities.
	     myContext = getActivity();
	     
	     if (myActivity!=null) {
	    	 
		     appState = ((MyApplication)getActivity().getApplication());
		     checkDataBases(getActivity(),getActivity());
	
		     checkDates();
		     
		     saveValues();
		
		     initDisplay();
		     
		     restoreValues();

		     readPreferences();
		     
		     // The handler is created once, and the earlier post is removed before posting, so at
		     // most one deferred run is queued.
		     if (delayedResumeHhandler==null) {	
		    	 delayedResumeHhandler = new Handler();
		     }
			     
			 if (delayedResumeHhandler!=null) {	   
		    	 delayedResumeHhandler.removeCallbacks(mDelayedHandlerRunnable);
			     delayedResumeHhandler.postDelayed(mDelayedHandlerRunnable,100);
			 }
	        	    
	     }
	}
	
	private Runnable mDelayedHandlerRunnable = new Runnable() {
	    @Override
	    public void run() {
	    			
	    			delayedResumecode();
	    }
	};
	
	
	/**
	 * Deferred part of a resume: full refresh, rating prompt, then either the plan-switch dialog
	 * or the follow prompts but not both, keyboard hiding, first-run help, and in the free version
	 * an automatic backup.
	 */
	private void delayedResumecode() {
	     
	     statusBarRefresh(true);

	     AppRater.app_launched(myContext);
	     
	     if (!changedPlans()) {
	    	 likeOnFacebook();
	     }
	     
	     hideKeyboard();

	     showHelp();
	     
	     if (Utils.FREE_VERSION==1){
	    	 backupData();
	     }
	}
	
	/**
	 * Handles the one-time eula.switchafterpurchaseshown flag: it is cleared at once, and a dialog
	 * offering the plan selection screen appears unless the chosen plan is the calorie or
	 * kilojoule one. True is returned whenever the flag was set, even with no dialog, which skips
	 * the follow prompts for this resume.
	 */
	private boolean changedPlans() {
		
		boolean z = false;
		
	     SharedPreferences alreadyDonepreferences = getActivity().getSharedPreferences("eula", 0);
	     if (alreadyDonepreferences.getBoolean("eula.switchafterpurchaseshown", false)) { 
	    	 
		     alreadyDonepreferences.edit().putBoolean("eula.switchafterpurchaseshown", false).commit();
	    	 
	             SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
	             String prefString = prefs.getString("countrySelected", "5");
	             int planType = Utils.convertStringToInt(prefString);
	             
	             // countrySelected defaults to 5 when unset.
	             if ( planType!=Utils.SMARTCALORIE_VALUES_SELECTED && planType!=Utils.SMARTKILOJOULES_VALUES_SELECTED  ) { 
	            	 
	                 AlertDialog.Builder myDialog = MyDialog.create(getActivity(),getActivity().getLayoutInflater(),getActivity().getString(R.string.switch_plan_title),getActivity().getString(R.string.switch_alert_message));
	                 myDialog.setPositiveButton(getActivity().getString(R.string.switch_alert_confirm), new DialogInterface.OnClickListener() {
	                     @Override
	                     public void onClick(DialogInterface dialog, int id) {
	                         
	                         Intent intent = new Intent(myActivity,Form_SmartSelectPlan.class);
	                         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);                  
	                         myActivity.startActivity(intent);
	                         
	                       }
	                   });
	                 myDialog.setNegativeButton(getActivity().getString(R.string.switch_alert_cancel), new DialogInterface.OnClickListener() {
	                     @Override
	                     public void onClick(DialogInterface dialog, int which) {
	                       
	                     }
	                 });
	              
	                 myDialog.show();
	    		 
	             }
	    		
	    		z = true;
	    	 
	     }
	     return z;
	}
	
	/**
	 * First of two follow prompts, each shown at most once. The first call only records the
	 * install date; once 3 whole days have passed it marks itself shown and offers to open a web
	 * page. Before that, or after it has been shown, control passes to the second prompt.
	 */
	private void likeOnFacebook() {
	    
	     SharedPreferences alreadyDonepreferences = getActivity().getSharedPreferences("eula", 0);
	     if (alreadyDonepreferences.getBoolean("eula.facebookshown", false)) { 

	    	 likeOnInstagram();
	    	 
	     } else {
	  		
	  		SharedPreferences preferences = getActivity().getPreferences(0);
	  		
	  		String installDate = preferences.getString("InstallDate", null);
	  		if (installDate==null) {
	  			SharedPreferences.Editor editor = preferences.edit();
	  			java.util.Date now = new java.util.Date();
	  			String dateString = formatter.format(now);
	  			editor.putString("InstallDate", dateString);
	  			editor.commit();
	  		} else {
	  			java.util.Date before;
	  			
	  			// An unreadable stored date is replaced with today's, so the wait starts again.
	  			try {
	  				before = formatter.parse(installDate);
	  			} catch (ParseException e1) {
					e1.printStackTrace();
	  				SharedPreferences.Editor editor = preferences.edit();
  					before = new java.util.Date();
		  			String dateString = formatter.format(before);
		  			editor.putString("InstallDate", dateString);
		  			editor.commit();
				}
	  			java.util.Date now = new java.util.Date();
	  			
	  			long diffTime = now.getTime() - before.getTime();
		    	// The stored date parses to midnight and integer division keeps whole days, so 2
		    	// days and 23 hours counts as 2 and the prompt waits.
		    	if (diffTime / ONE_DAY >= 3) {
		    		 
		             // Marked shown before the dialog appears, so it is offered once whether or
		             // not the user accepts.
		             alreadyDonepreferences.edit().putBoolean("eula.facebookshown", true).commit();
		    		
		            AlertDialog.Builder myDialog = MyDialog.create(getActivity(),getActivity().getLayoutInflater(),getActivity().getString(R.string.facebook_alert_title),getActivity().getString(R.string.facebook_alert_message));
			       	 
		            myDialog.setPositiveButton(getActivity().getString(R.string.facebook_alert_confirm), new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int id) {
			                    
			                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplepage/"));
			                    startActivity(intent);
			                    
			                  }
		            });
		            myDialog.setNegativeButton(getActivity().getString(R.string.facebook_alert_cancel), new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                  
		                }
		            });
		         
		            myDialog.show();
		    	} else {
		    		likeOnInstagram();
	    		}
		    }
	    }
	}
	/**
	 * Second follow prompt: shown once, after 5 whole days from the stored install date, with the
	 * same date recording and reset rules as the first. On the first call with no stored date it
	 * only records today.
	 */
	private void likeOnInstagram() {
		
	     SharedPreferences alreadyDonepreferences = getActivity().getSharedPreferences("eula", 0);
	     if (!alreadyDonepreferences.getBoolean("eula.instagramshown", false)) { 
	  		SharedPreferences preferences = getActivity().getPreferences(0);
	  		
	  		String installDate = preferences.getString("InstallDate", null);
	  		if (installDate==null) {
	  			SharedPreferences.Editor editor = preferences.edit();
	  			java.util.Date now = new java.util.Date();
	  			String dateString = formatter.format(now);
	  			editor.putString("InstallDate", dateString);
	  			editor.commit();
	  		} else {
	  			java.util.Date before;
	  			try {
	  				before = formatter.parse(installDate);
	  			} catch (ParseException e1) {
					e1.printStackTrace();
	  				SharedPreferences.Editor editor = preferences.edit();
  					before = new java.util.Date();
		  			String dateString = formatter.format(before);
		  			editor.putString("InstallDate", dateString);
		  			editor.commit();
				}
	  			java.util.Date now = new java.util.Date();
	  			
	  			long diffTime = now.getTime() - before.getTime();
		    	if (diffTime / ONE_DAY >= 5) {
		    		 
		             alreadyDonepreferences.edit().putBoolean("eula.instagramshown", true).commit();
		    		
		            AlertDialog.Builder myDialog = MyDialog.create(getActivity(),getActivity().getLayoutInflater(),getActivity().getString(R.string.instagram_alert_title),getActivity().getString(R.string.instagram_alert_message));
			       	 
		            myDialog.setPositiveButton(getActivity().getString(R.string.facebook_alert_confirm), new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int id) {
			                    
			                	//Try the Instagram app first, fall back to the web page
			     			        Intent intent;
		     			        	// startActivity throws when no installed app handles the app
		     			        	// link, and the catch then opens the same page in a browser.
		     			        	try {
		  			        	         intent = new Intent(Intent.ACTION_VIEW, Uri.parse("instagram://user?username=samplepage"));
		                    			 startActivity(intent);
			 			        	} catch (Exception e) {
			 			        		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/samplepage"));
				                        startActivity(intent);
			 			        	}
			                  }
		            });
		            myDialog.setNegativeButton(getActivity().getString(R.string.facebook_alert_cancel), new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                  
		                }
		            });
		         
		            myDialog.show();
		    	}
		    }
	    }
	}

	/**
	 * Tapping any one tooltip removes all of them and the overlay.
	 */
	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView) {
		hideToolTips();
	}
	
	/**
	 * Removes whichever tooltips exist and hides the grey overlay so taps reach the diary again.
	 * It needs toolTipRelativeLayout, which showHelp sets before wiring either click path into
	 * this method.
	 */
	private void hideToolTips() {
		
	     if(helpText1!=null){
	    	 helpText1.remove();
	     }
	     if(helpText2!=null){
	    	 helpText2.remove();
	     }
	     if(helpText3!=null){
	    	 helpText3.remove();
	     }
	     if(helpText4!=null){
	    	 helpText4.remove();
	     }
	     if(helpText5!=null){
	    	 helpText5.remove();
	     }
		
	     
	     toolTipRelativeLayout.setOnClickListener(null);
	     toolTipRelativeLayout.setClickable(false);
	     toolTipRelativeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Only the tooltip overlay has this fragment as its click listener, so a tap on it dismisses
	 * the help.
	 */
	@Override
	public void onClick(View arg0) {
		if (arg0==toolTipRelativeLayout) {
			hideToolTips();
		}
	}
	
	/**
	 * One-time help run from the deferred resume, one step per call: first the what's-new screen,
	 * then on a later resume the diary tooltips over a translucent grey overlay. Each step sets
	 * its own preference flag so it is not shown again.
	 */
	private void showHelp() {
		
	     SharedPreferences preferences = getActivity().getSharedPreferences("eula", 0);
		 if (!preferences.getBoolean("eula.whatsnew676a", false)) {
	          Intent intent = new Intent (getActivity(), Form_Whatsnew.class);
        	  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);       	  
       		  startActivity(intent);
       		  myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);  
       		  
       		  preferences.edit().putBoolean("eula.whatsnew676a", true).apply();
			
		 } else if (!preferences.getBoolean("eula.frontpagehelpII", false)) {
     	
	  		preferences.edit().putBoolean("eula.frontpagehelpII", true).commit(); 
	  		
	     	this.toolTipRelativeLayout = (ToolTipRelativeLayout) myActivity.findViewById(R.id.activity_main_tooltipRelativeLayout);
	     	toolTipRelativeLayout.setOnClickListener(this);
	     	toolTipRelativeLayout.setClickable(true);
	     	toolTipRelativeLayout.setVisibility(View.VISIBLE);
	     	toolTipRelativeLayout.setBackgroundColor(0xaac0c0c0);

	     	// Looks up the same overlay view that was stored in the field above.
	     	ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) myActivity.findViewById(R.id.activity_main_tooltipRelativeLayout);
 
	     	ToolTip toolTipIII = new ToolTip()
		    	.withText("You can change the date by selecting the arrow\nbuttons or by selecting the date button.\n\nSelect a meal time to reveal/hide a meals contents.\n\nSelect the plus button next to a meal to add items to that meal.")
			    .withColor(getResources().getColor(R.color.holo_blue))
			    .withShadow()
			    .withAnimationType(ToolTip.AnimationType.FROM_TOP);
	     	
		    this.helpText1 = toolTipRelativeLayout.showToolTipForView(toolTipIII, myActivity.findViewById(R.id.diary_btn_changedate));
		    this.helpText1.setOnToolTipViewClickedListener(this);
		    

		    ToolTip toolTip = new ToolTip()
		    	.withText("Press anywhere to dismiss")
			    .withColor(getResources().getColor(R.color.holo_orange))
			    .withShadow()
			    .withAnimationType(ToolTip.AnimationType.FROM_TOP);
		    
		    this.helpText3=toolTipRelativeLayout.showToolTipForView(toolTip, myActivity.findViewById(R.id.bottom_middle_message));
		    this.helpText3.setOnToolTipViewClickedListener(this);
		    
		    
		    ToolTip toolTipII = new ToolTip()
		    	.withText("Select to scan a barcode")
			    .withColor(getResources().getColor(R.color.holo_blue))
			    .withShadow()
			    .withAnimationType(ToolTip.AnimationType.FROM_TOP);
		    
		    this.helpText2 = toolTipRelativeLayout.showToolTipForView(toolTipII, myActivity.findViewById(R.id.diary_btn_scan));
		    this.helpText2.setOnToolTipViewClickedListener(this);
		    
		    this.helpText4 = null;
		    this.helpText5 = null;
		    
		    		    
	     }

		
	}
	
	/**
	 * Closes any soft keyboard left open on return, using the window token of this fragment's root
	 * view.
	 */
	private void hideKeyboard() {
	
	  	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	  	imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	  
	  
	}
	
	
	/**
	 * Removes the pending deferred resume so it cannot run while the fragment is paused.
	 */
	@Override
	public void onPause() {
		
	      appState = ((MyApplication)myActivity.getApplication());
	      
	     if (delayedResumeHhandler!=null) {	
	    	 delayedResumeHhandler.removeCallbacks(mDelayedHandlerRunnable);
	     }
	    
        if(bDebug) { Log.d("Tab1Fragment","onPause"); }

	    super.onPause();
	    
	}

	/**
	 * Removes pending work, closes database slot 26 and unregisters the two receivers that
	 * onCreate registered.
	 */
	@Override
	public void onDestroy(){	
        if(bDebug) { Log.d("Tab1Fragment","onDestroy"); }
        
        if (delayedResumeHhandler!=null) {
        	 delayedResumeHhandler.removeCallbacks(mDelayedHandlerRunnable);
        }
        
	     appState = ((MyApplication)myActivity.getApplication());
	     appState.pauseAndDestroyDbase(26);
	     bCreateStaticMembers = true;

	    // Unregister since the activity is about to be closed.
	    LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(mMessageReceiver);
	    LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(mPedometerMessageReceiver);

	    super.onDestroy();
	}
	
	/**
	 * Rebuilds the views for the new configuration without a date check or deferred work: the
	 * scroll position is carried across the new adapter, the list and totals are refreshed
	 * straight away, and any open popup is dismissed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

        if(bDebug) { Log.d("Tab1Fragment","onConfigurationChanged"); }
		
		checkDataBases(getActivity(),getActivity());
        
        saveValues();
        
	    initDisplay();

	    restoreValues();
	    
	    statusBarRefresh(false);

	    if (quickAction!=null){
	    	quickAction.dismiss();
	    }
	    if (sideQuickAction!=null){
	    	sideQuickAction.dismiss();
	    }
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Saves the first visible row and where its top sits, such as row 5 at -40 when it is scrolled
	 * 40 pixels out of view; with no child views the offset is 0.
	 */
	private void saveValues(){
	    //save/restore listview selection to new orientation
	    if (mListView!=null){
		    int index = mListView.getFirstVisiblePosition();
		    View v = mListView.getChildAt(0);
		    int i1 = (v == null) ? 0 : v.getTop();
		    
		    mSelectedPosition = index;
		    mSelectedTop = i1;
	    }
	}
	
	/**
	 * Scrolls back to the saved row and offset; before the list view exists nothing happens.
	 */
	private void restoreValues(){
		if (mListView!=null){
			mListView.setSelectionFromTop(mSelectedPosition, mSelectedTop);
		}
		
	}

	
	/**
	 * Opens a date picker set to the shown date; datePickerListener applies the choice.
	 */
	private class mSelectDateListener implements View.OnClickListener {
	    //Show date picker to select the diary day
		@Override
		public void onClick(View v) {

			if (bDebug) { Log.d("Tab1Fragment","mSelectDateListener");}
			
			DatePickerDialog dialog  = new DatePickerDialog(getActivity(), datePickerListener, mYear, mMonth, mDay);
			dialog.show();
		}
	}
	/**
	 * Both day buttons move the date, update the button, then refresh, so the list and totals
	 * match the label.
	 */
	private class mIncreaseDayListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		  	if (bDebug) { Log.d("Tab1Fragment","mIncreaseDayListener"); }

		  	increaseDay();
		  	updateDateButton();
		  	statusBarRefresh(true);
		  	
		}
	}
	private class mDecreaseDayListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		  	if (bDebug) { Log.d("Tab1Fragment","mDecreaseDayListener"); }
		  	
		  	decreaseDay();
		  	updateDateButton();
		  	statusBarRefresh(true);	    		  
		}
	}

	/**
	 * Opens the scanner through scanItem with -1 as the section.
	 */
	private class mSelectScanListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		  	if (bDebug) { Log.d("Tab1Fragment","mSelectScanListener"); }
		  	
          scanItem(-1);
		}
	}
	
	/**
	 * Each add listener is shared by a divider's plus icon and the footer row for that section,
	 * and passes its fixed section to showAddPopup.
	 */
	private class mAddBreakfastListener implements View.OnClickListener {
	    //Show popup to add to breakfast
		@Override
		public void onClick(View v) {
		  	if (bDebug) { Log.d("Tab1Fragment","mAddBreakfastListener"); }			
		  	showAddPopup(Utils.TIME_OF_DAY_BREAKFAST,v);
		  	
		}
	}
	private class mAddLunchListener implements View.OnClickListener {
	    //Show popup to add to lunch
		@Override
		public void onClick(View v) {
		  	if (bDebug) { Log.d("Tab1Fragment","mAddLunchListener"); }
		  	showAddPopup(Utils.TIME_OF_DAY_LUNCH,v);		  	
		}
	}
	private class mAddDinnerListener implements View.OnClickListener {
	    //Show popup to add to dinner
		@Override
		public void onClick(View v) {
			if (bDebug) { Log.d("Tab1Fragment","mAddDinnerListener"); }
		  	showAddPopup(Utils.TIME_OF_DAY_DINNER,v);
		  	
		}
	}
	private class mAddAnyTimeListener implements View.OnClickListener {
	    //Show popup to add to anytime
		@Override
		public void onClick(View v) {
			if (bDebug) { Log.d("Tab1Fragment","mAddAnyTimeListener"); }
		  	showAddPopup(Utils.TIME_OF_DAY_ANYTIME,v);
		  	
		}
	}
	private class mAddActivityListener implements View.OnClickListener {
	    //Show popup to add activity
		@Override
		public void onClick(View v) {
			if (bDebug) { Log.d("Tab1Fragment","mAddActivityListener"); }
			showAddActivityPopUp();
		  	
		}
	}
	
	/**
	 * Used for both the complete-day row and its button.
	 */
	private class mCompleteDayListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			completeDayRoutines();
	  		  			  		 
		}
	}
	
	/**
	 * Each expand listener toggles its section by the breakfast 1 to activity 5 numbering, then
	 * re-filters and redraws; the adapter's icon choice uses the same numbering and carry-over
	 * shift.
	 */
	private class mExpandBreakfastListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		  	if (bDebug) { Log.d("Diary","mExpandBreakfastListener"); }
		  	flipflopExpandState(1);
		  	filterDisplay();
		    myAdapter.notifyDataSetChanged();
		  			  	
		}
	}
	private class mExpandLunchListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (bDebug) { Log.d("Diary","mExpandLunchListener"); }
		  	flipflopExpandState(2);
		  	filterDisplay();
		  	myAdapter.notifyDataSetChanged();
		  			  	
		}
	}
	private class mExpandDinnerListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (bDebug) { Log.d("Diary","mExpandDinnerListener"); }
		  	flipflopExpandState(3);
		  	filterDisplay();
		  	myAdapter.notifyDataSetChanged();
		  	
		}
	}
	private class mExpandAnyTimeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (bDebug) { Log.d("Diary","mExpandAnyTimeListener"); }
		  	flipflopExpandState(4);
		  	filterDisplay();
		  	myAdapter.notifyDataSetChanged();
		  	
		}
	}
	private class mExpandActivityListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (bDebug) { Log.d("Diary","mExpandActivityListener"); }
		  	flipflopExpandState(5);
		  	filterDisplay();
		  	myAdapter.notifyDataSetChanged();
		  	
		}
	}
	
	/**
	 * Called by the delete dialog with the message to show; newDataRefresh then rebuilds the list
	 * and totals.
	 */
	private class deleteItemListener implements Dialog_Delete_PointsOrActivity.ReadyListener {
		@Override
		public void ready(String name) {

			appState = ((MyApplication)myActivity.getApplication());

			if (bDebug) { Log.d("Tab1Fragment","deleteItemListener"); }

			CustomToast deletedToast = new CustomToast(myActivity,name);
			deletedToast.show();

			newDataRefresh();
		}
	}
	
	/**
	 * mainCalendar.set keeps the current time of day, and the month stays zero-based as the picker
	 * supplies it.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener 
    = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			if (bDebug) { Log.d("Tab1Fragment","OnDateSetListener"); }
			
		    mYear = selectedYear;
		    mMonth = selectedMonth;
		    mDay = selectedDay;
		    mainCalendar.set(mYear, mMonth, mDay);
		    
		    updateDateButton();
		    statusBarRefresh(true);
		}
	};	 
	  
	/**
	 * Draws the View* lists, choosing a layout by each row's type, and hands the listeners built
	 * by initDisplay to divider icons, footer rows and the complete-day row. Every getView
	 * inflates a fresh row instead of reusing convertView, so nothing carries over between rows.
	 */
	private class DiaryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private View.OnClickListener breakfastAddClickListener;
		private View.OnClickListener lunchAddClickListener;
		private View.OnClickListener dinnerAddClickListener;
		private View.OnClickListener anytimeAddClickListener;
		private View.OnClickListener activityAddClickListener;
		private View.OnClickListener breakfastExpandClickListener;
		private View.OnClickListener lunchExpandClickListener;
		private View.OnClickListener dinnerExpandClickListener;
		private View.OnClickListener anytimeExpandClickListener;
		private View.OnClickListener activityExpandClickListener;
		private View.OnClickListener completeDayClickListener;
		
		public DiaryAdapter(Context context, View.OnClickListener breakfastAdd, View.OnClickListener lunchAdd,
				 View.OnClickListener dinnerAdd, View.OnClickListener anytimeAdd,View.OnClickListener activityAdd,
				 View.OnClickListener breakfastExpand, View.OnClickListener lunchExpand,
				 View.OnClickListener dinnerExpand, View.OnClickListener anytimeExpand,View.OnClickListener activityExpand,
				 View.OnClickListener completeDay) {

			mInflater = LayoutInflater.from(context);
			breakfastAddClickListener = breakfastAdd;
			lunchAddClickListener = lunchAdd;
			dinnerAddClickListener = dinnerAdd;
			anytimeAddClickListener = anytimeAdd;
			activityAddClickListener = activityAdd;
			breakfastExpandClickListener = breakfastExpand;
			lunchExpandClickListener = lunchExpand;
			dinnerExpandClickListener = dinnerExpand;
			anytimeExpandClickListener = anytimeExpand;
			activityExpandClickListener = activityExpand;
			completeDayClickListener = completeDay;

	        if(bDebug) { Log.d("Tab1Fragment","DiaryAdapter: DiaryAdapter"); }
			
		}

		@Override
		public int getCount() { 

	        if(bDebug) { Log.d("Tab1Fragment","DiaryAdapter: getCount"); }
		    // The null test covers calls made before the lists exist.
		    return ((ViewDiaryRowType != null) ? ViewDiaryRowType.size() : 0);
		}

		@Override
		public Object getItem(int position) {

	        if(bDebug) { Log.d("Tab1Fragment","DiaryAdapter: getItem"); }
			return position;
		
		}

		@Override
		public long getItemId(int position) {

	        if(bDebug) { Log.d("Tab1Fragment","DiaryAdapter: getItemId"); }
			return position;
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
	        if(bDebug) { Log.d("Tab1Fragment","DiaryAdapter: getView"); }
	        
			ViewHolder holder;
			DividerHolder dividerHolder;
			View newConvertView = null;
			View placedNull = null;
			
				// A position past the end of the lists returns null.
				if(position >= ViewDiaryRowType.size())
				{
				    return placedNull;
				}
				int rowViewType = ViewDiaryRowType.get(position);
				
			     switch(rowViewType){
			       // Dividers show their first line, which for meal and activity sections holds
			       // the name and total, and wire the plus icon to that section's add listener and
			       // the title and expander to its expand listener. Carry-over, healthy and notes
			       // dividers hide the expander, plus icon and bar. expandId uses
			       // flipflopExpandState's numbering and carry-over shift to pick the icon.
			       case (DIARY_ENTRY_TYPE_DIVIDER) :
				    	newConvertView = mInflater.inflate(R.layout.row_diary_divider, null);
				    	
				    	dividerHolder = new DividerHolder();
				    	
						if (dividerHolder != null) {
							
							RelativeLayout backG = (RelativeLayout) newConvertView.findViewById(R.id.row_diary_divider_id);
							backG.setBackgroundColor(myContext.getResources().getColor(R.color.toolbar_top));
							
							dividerHolder.text = (TextView) newConvertView.findViewById(R.id.row_diary_divider_txt);
							dividerHolder.expander = (ImageView) newConvertView.findViewById(R.id.divider_expand_icon);
				        	dividerHolder.text.setText(ViewDiaryFirstLine.get(position));
				        	dividerHolder.plusButton = (ImageView) newConvertView.findViewById(R.id.divider_plus_icon);
				        	dividerHolder.dividerBar =  (TextView) newConvertView.findViewById(R.id.calcdividerbar_1);
				        	
							dividerHolder.expander.setVisibility(View.VISIBLE);
							dividerHolder.plusButton.setVisibility(View.VISIBLE);
							dividerHolder.dividerBar.setVisibility(View.VISIBLE);

							dividerHolder.text.setShadowLayer(2, 0, 0, Color.BLACK);

				        	int dividerId = ViewDiaryRowId.get(position);
				        	
				        	int expandId=-1;
				        	
				        	if (dividerId==Utils.TIME_OF_DAY_BREAKFAST) {
				        		dividerHolder.plusButton.setOnClickListener(breakfastAddClickListener);
				        		dividerHolder.expander.setOnClickListener(breakfastExpandClickListener);
				        		dividerHolder.text.setOnClickListener(breakfastExpandClickListener);
				        		expandId=1;
				        	} else if (dividerId==Utils.TIME_OF_DAY_LUNCH) {
				        		dividerHolder.plusButton.setOnClickListener(lunchAddClickListener);
				        		dividerHolder.expander.setOnClickListener(lunchExpandClickListener);
				        		dividerHolder.text.setOnClickListener(lunchExpandClickListener);
				        		expandId=2;
				        		
				        	} else if (dividerId==Utils.TIME_OF_DAY_DINNER) {

				        		viewForHelpText4 = newConvertView.findViewById(R.id.divider_expand_icon);

				        		dividerHolder.plusButton.setOnClickListener(dinnerAddClickListener);
				        		dividerHolder.expander.setOnClickListener(dinnerExpandClickListener);
				        		dividerHolder.text.setOnClickListener(dinnerExpandClickListener);
				        		expandId=3;
				        	} else if (dividerId==Utils.TIME_OF_DAY_ANYTIME) {
				        		dividerHolder.plusButton.setOnClickListener(anytimeAddClickListener);
				        		dividerHolder.expander.setOnClickListener(anytimeExpandClickListener);
				        		dividerHolder.text.setOnClickListener(anytimeExpandClickListener);
				        		expandId=4;
				        		
				        	} else if (dividerId==Utils.TIME_OF_DAY_ACTIVITY) {
				        		dividerHolder.plusButton.setOnClickListener(activityAddClickListener);
				        		dividerHolder.expander.setOnClickListener(activityExpandClickListener);
				        		dividerHolder.text.setOnClickListener(activityExpandClickListener);
				        		expandId=5;
				        		
				        	} else { //Carry over, healthy checks and notes have no expander
				        		dividerHolder.expander.setVisibility(View.GONE);
				        		dividerHolder.plusButton.setVisibility(View.GONE);
				        		dividerHolder.dividerBar.setVisibility(View.GONE);
				        	}
				        	
				        	if (expandId!=-1) {
				        	
				        		if (iCarryOver==Utils.CARRYOVER_ENABLED) {
				        			expandId++;
				        		}
				        		
				        		if (ExpandStates.get(expandId)==0){
				        			dividerHolder.expander.setImageResource(R.drawable.expander_ic_minimized);
				        		} else {
				        			dividerHolder.expander.setImageResource(R.drawable.expander_ic_maximized);
				        		}
				        	}

						}

				    	if (dividerHolder == null) {
				    		newConvertView = null;
				    	} 
				        
					break;
			        
			        case (DIARY_ENTRY_TYPE_NOENTRIES) :

				     	newConvertView = mInflater.inflate(R.layout.row_diary_noentries, null);
				     	holder = new ViewHolder();
				     	
						if (holder != null) {
					     	
				        	holder.text = (TextView) newConvertView.findViewById(R.id.row_diary_no_entries);
				        	
				        	newConvertView.setTag(holder);
				        
						}
					    	
				    	if (holder == null) {
				    		newConvertView = null;
				    	} 
				     	
			       break; 

			       case (DIARY_ENTRY_TYPE_DAILYNOTES) :

				     	newConvertView = mInflater.inflate(R.layout.row_diary_note, null);
				     	holder = new ViewHolder();
				     	
						if (holder != null) {
					     	
				        	holder.text = (TextView) newConvertView.findViewById(R.id.row_diary_notes_txt);
				        	
				        	newConvertView.setTag(holder);
				        
						}
					    	
				        holder.text.setText(ViewDiaryFirstLine.get(position));
				        
				    	if (holder == null) {
				    		newConvertView = null;
				    	} 
				     	
			       break; 
			    
			       // Footer rows are labelled and wired by divider id; any id other than the four
			       // meal ids is treated as exercise.
			       case (DIARY_ENTRY_TYPE_ADD_DIVIDER) :

				     	newConvertView = mInflater.inflate(R.layout.row_diary_footer, null);
				        
			        	dividerHolder = new DividerHolder();

			        	if (dividerHolder != null) {
			        			
							RelativeLayout backG = (RelativeLayout) newConvertView.findViewById(R.id.row_diary_divider_id);
							backG.setBackgroundColor(0xffcccccc);
							
							dividerHolder.text = (TextView) newConvertView.findViewById(R.id.row_diary_divider_txt);

						    int dividerId = ViewDiaryRowId.get(position);
				        	String dividerText = "";
						    
						    if (dividerId==Utils.TIME_OF_DAY_BREAKFAST) {
						    	newConvertView.setOnClickListener(breakfastAddClickListener);
						    	dividerText = "Add to Breakfast";
						    } else if (dividerId==Utils.TIME_OF_DAY_LUNCH) {
						    	newConvertView.setOnClickListener(lunchAddClickListener);
						    	dividerText = "Add to Lunch";
						    } else if (dividerId==Utils.TIME_OF_DAY_DINNER) {
						    	newConvertView.setOnClickListener(dinnerAddClickListener);
						    	dividerText = "Add to Dinner";
						    } else if (dividerId==Utils.TIME_OF_DAY_ANYTIME) {
						    	newConvertView.setOnClickListener(anytimeAddClickListener);
						    	dividerText = "Add to Anytime";
						    } else {
						    	newConvertView.setOnClickListener(activityAddClickListener);
						    	dividerText = "Add to Exercise";
						    }
						    
				        	newConvertView.setTag(dividerHolder);
				        	
				        	dividerHolder.text.setText(dividerText);
				        	
						}

				    	if (dividerHolder == null) {
				    		newConvertView = null;
				    	} 
				        
					break;
				    case (DIARY_ENTRY_TYPE_HEALTHY) :

					     	newConvertView = mInflater.inflate(R.layout.row_diary_healthy, null);
					     	holder = new ViewHolder();
					     	
							if (holder != null) {
								
					        	holder.text = (TextView) newConvertView.findViewById(R.id.health_liquids_num);
					        	holder.text2 = (TextView) newConvertView.findViewById(R.id.health_milk_num);
					        	holder.text3 = (TextView) newConvertView.findViewById(R.id.health_veg_num);
					        	holder.text4 = (TextView) newConvertView.findViewById(R.id.health_multi_num);
					        	holder.text5 = (TextView) newConvertView.findViewById(R.id.health_oils_num);
					        	holder.text6 = (TextView) newConvertView.findViewById(R.id.health_activity_num);
					    				        	
					        	newConvertView.setTag(holder);
					        
							}
							
					        // These counts come from the todays* fields set by addHealthyToArrays.
					        holder.text.setText(todaysLiquidsString);
					        holder.text2.setText(todaysMilkString);
					        holder.text3.setText(todaysVegString);
					        holder.text4.setText(todaysMultiString);
					        holder.text5.setText(todaysOilString);
					        holder.text6.setText(todaysActivityString);
					        
					    	if (holder == null) {
					    		newConvertView = null;
					    	} 
					     	
				       break; 
			       case (DIARY_ENTRY_TYPE_COMPLETE_DAY) :
				     	
				    	 newConvertView = mInflater.inflate(R.layout.row_diary_complete_day, null);
						 holder = new ViewHolder();
					       
						 if (holder != null) {

					    	 newConvertView.setOnClickListener(completeDayClickListener);
					    	 
							holder.pointsButton = (Button) newConvertView.findViewById(R.id.btn_complete_day);
							holder.pointsButton.setOnClickListener(completeDayClickListener);
		        	
						    newConvertView.setTag(holder);

						 }

				    	 if (holder == null) { 
				    		 newConvertView = null;
				    	 } 
				     	
			       break;
			       // Complete-day entries and every type without its own case, including food,
			       // activity and pedometer rows, use the entry layout.
			       case (DIARY_ENTRY_TYPE_COMPLETE_DAY_ENTRY) :
				       default:

		 			   	newConvertView = mInflater.inflate(R.layout.row_diary_entry, null);
		 			  	RelativeLayout mainLayout = (RelativeLayout) newConvertView.findViewById(R.id.row_diary_entry);
		 			  	
						holder = new ViewHolder();
						
						if (holder != null) {
	
							holder.text = (TextView) newConvertView.findViewById(R.id.row_diary_item1);
	
							holder.text2 = (TextView) newConvertView.findViewById(R.id.row_diary_item2);
	
							holder.pointsButton = (Button) newConvertView.findViewById(R.id.row_button_num_points);
	
							holder.text.setText(ViewDiaryFirstLine.get(position));
							
							holder.text2.setText(ViewDiarySecondLine.get(position));
							
							holder.pointsButton.setText(ViewDiaryPoints.get(position));
							
							// Carry-over rows show fixed labels instead of the stored name and
							// second line.
							if (ViewDiaryTimeOfDay.get(position)==Utils.TIME_OF_DAY_CARRYOVER) {
							   holder.text.setText("Carried over remaining daily"); 
							   holder.text2.setText("Total carried over"); 
							}
								
							newConvertView.setTag(holder);
							
							Drawable d;
							
							// Row type 1, the food row, gets the food button background; all other
							// entry rows use the exercise one.
							if (ViewDiaryRowType.get(position)==1) {	//points food instead
								d = getResources().getDrawable(R.drawable.foodcirclebutton);
							} else {
								d = getResources().getDrawable(R.drawable.exercisecirclebutton);
							}
							holder.pointsButton.setBackgroundDrawable(d);
							
				        	int iOverride = ViewDiaryOverride.get(position);
				        	
				        	// Free and zero overrides tint the row translucent green; otherwise a
				        	// filling value of 1 tints it translucent dark grey and anything else
				        	// leaves it clear.
				        	if (iOverride==Utils.OVERRIDE_FIXED_FREE || iOverride==Utils.OVERRIDE_ZERO) {
				        		mainLayout.setBackgroundColor(0xaa009900);
				        	} else {

					        	if (ViewDiaryFilling.get(position)==1) {
					        		mainLayout.setBackgroundColor(0xaa444444);
					        	} else {
					        		mainLayout.setBackgroundColor(0x00000000);
					        	}
				        	}
							
						}
	
						if (holder == null) { 
							newConvertView = null;
						} 
				     	
			       break;
			      }
			
		    return newConvertView;
		   
		  }

		  /**
		   * Plain holders set as each row's tag; getView never reads a tag back.
		   */
		  class ViewHolder {
		    TextView text;
		    TextView text2;
		    TextView text3;
		    TextView text4;
		    TextView text5;
		    TextView text6;
		    Button pointsButton;
		  }
		  
		  class DividerHolder {
			    TextView text;
			    ImageView plusButton;
			    ImageView expander;
			    TextView dividerBar;
		 }
		  


	}
	
	/**
	 * Lists the app's six databases and their -shm, -wal and -journal companion files under the
	 * data directory for AppRater.APP_PNAME, then starts the task that zips them and copies the
	 * zip to external storage in the background.
	 */
	@SuppressWarnings("deprecation")
	private void backupData() {
		
		mStrings = new String[24];
		mStrings[0] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/pointcalculator" ;
		mStrings[1] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/activitydb" ;
		mStrings[2] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/favouritesdb" ;
		mStrings[3] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/pointsdb" ;
		mStrings[4] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/shareddata" ;
		mStrings[5] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/tracker" ;
		
		//also back up the shm, wal and journal files of each database
		mStrings[6] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/pointcalculator-shm" ;
		mStrings[7] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/activitydb-shm" ;
		mStrings[8] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/favouritesdb-shm" ;
		mStrings[9] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/pointsdb-shm" ;
		mStrings[10] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/shareddata-shm" ;
		mStrings[11] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/tracker-shm" ;
		mStrings[12] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/pointcalculator-wal" ;
		mStrings[13] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/activitydb-wal" ;
		mStrings[14] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/favouritesdb-wal" ;
		mStrings[15] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/pointsdb-wal" ;
		mStrings[16] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/shareddata-wal" ;
		mStrings[17] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/tracker-wal" ;
		mStrings[18] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/pointcalculator-journal" ;
		mStrings[19] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/activitydb-journal" ;
		mStrings[20] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/favouritesdb-journal" ;
		mStrings[21] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/pointsdb-journal" ;
		mStrings[22] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/shareddata-journal" ;
		mStrings[23] = Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/tracker-journal" ;
		
		new BackupDatabaseTask().execute();  
	    
	} 
    /**
     * Zips and copies off the main thread; it reads its file list from mStrings, so backupData
     * fills that array before execute.
     */
    private class BackupDatabaseTask extends AsyncTask<String, Void, Boolean> {
        
        @Override
        protected void onPreExecute() {
            
        }
        
        
        @SuppressWarnings("resource")
		@Override
		protected Boolean doInBackground(String... args) {

			// The previous zip is deleted first so a fresh one is written.
			deleteExistingZipFile();
	    	
			String zipFileName =Environment.getDataDirectory()
		                    +"/data/"+AppRater.APP_PNAME+"/databases/autobackup.zip"; 
			
	           try {
				// An I/O error while zipping ends the task with false before anything is copied.
				zip(mStrings, zipFileName);
			} catch (IOException ex) {
				ex.printStackTrace();
			    return false;
				
			}
	           
	           
	   	        // The zip is read back in full; a missing or unreadable zip ends the task with
	   	        // false before the copy.
	   	        File file = new File(zipFileName);
	   	        FileInputStream buf = null;
	   	        try {
	   	            buf = new FileInputStream(file);
	   	            
	   	            byte[] bytes = new byte[(int) file.length()];
	   	            buf.read(bytes);
	   	        } catch (FileNotFoundException ex) {
	   	            ex.printStackTrace();
	   	            return false;
	   	        } catch (IOException ex) {
	   	            ex.printStackTrace();
	   	            return false;
	   	        } finally {
	   	        	if (buf != null)
					try {
						buf.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					    return false;
					}
	   	        }

	   	        File dbFile = new File(zipFileName);
	   	        // The copy goes to a fixed folder at the root of external storage, keeping the
	   	        // zip's file name.
	   	        File exportDir = new File(Environment.getExternalStorageDirectory(), "com.lansatec.temp");
	   	        copyFileToSD(dbFile,exportDir);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

        }
        
	    /**
	     * Creates the target folder if needed and copies the file into it under the same name,
	     * logging and returning false on an I/O error.
	     */
	    private boolean copyFileToSD(File dbFile, File exportDir)
	    {
	    	
	        if (!exportDir.exists()) {
	            exportDir.mkdirs();
	        }
	        File file = new File(exportDir, dbFile.getName());
	        	
	        try {
	            this.copyFile(dbFile, file);
	            return true;
	        } catch (IOException e) {
	            Log.e("Tab1Fragment", e.getMessage(), e);
	            return false;
	        }
	    }
	    /**
	     * Copies in 1 KB chunks, then flushes and syncs the output to the device before closing,
	     * so the data is on storage when this returns.
	     */
	    void copyFile(File src, File dst) throws IOException {
	        InputStream inStream = new FileInputStream(src);
	        FileOutputStream outStream = new FileOutputStream(dst);
	        byte[] buffer = new byte[1024];
	        int length;
	        while ((length = inStream.read(buffer)) > 0) {
	            outStream.write(buffer, 0, length);
	        }
	        outStream.flush();
	        outStream.getFD().sync();
	        outStream.close();
	        inStream.close();
	    } 

	    /**
	     * Writes each existing file as one entry named by the text after its last slash, so every
	     * file lands at the top level of the zip; missing files are skipped. The zip stream is
	     * closed in a finally block even when a read fails.
	     */
	    public void zip(String[] files, String zipFileName) throws IOException {
	        final int BUFFER_SIZE = 8192;  
	        
	        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
	        new FileOutputStream(zipFileName)));  
	        try {  
	            byte data[] = new byte[BUFFER_SIZE];  

	            for (int i = 0; i < files.length; i++) {  

	            	File fileExists = new File(files[i]);
	            	if(fileExists.exists()) { 
	            		FileInputStream fi = new FileInputStream(files[i]);  
	            		BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);  
	            		try {  
	            			ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));  
	            			out.putNextEntry(entry);  
	            			int count;  
	            			while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {  
	            				out.write(data, 0, count);  
	            			}  
	            		}  
	            		finally {  
	            			origin.close();  
	            		}
	            	}
	            }  
	        }  
	        finally {  
	            out.close();  
	        }  
	    }

	    /**
	     * Deletes the previous backup zip; File.delete returns false rather than throwing when
	     * there is none.
	     */
	    private void deleteExistingZipFile() {
		      
		    File dbFile = new File(Environment.getDataDirectory() +"/data/"+AppRater.APP_PNAME+"/databases/autobackup.zip"); 
				
		    dbFile.delete();
		}
        
    }

	
	
	  // Handling the received Intents for the "custom-event-name" event 
	  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // Extract data included in the Intent
	      String message = intent.getStringExtra("message");
	      Log.d("Tab1Fragement", "Got message: " + message);
	    }
	  };
	  
	  /**
	   * Refreshes the diary on a pedometer broadcast only when both database slot 19 and slot 26
	   * have an open points diary; any exception from the refresh is caught and ignored.
	   */
	  private BroadcastReceiver mPedometerMessageReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	
		    	boolean bDatabaseOpenMain = true;
		    	boolean bLocalDatabaseOpen = true;
		    	if (appState.DBaseManager[19].DBPointsDiary==null){
		    		bDatabaseOpenMain = false;
	    		}
		    	if (appState.DBaseManager[26].DBPointsDiary==null){
		    		bLocalDatabaseOpen = false;
	    		}
		    	if (bDatabaseOpenMain && bLocalDatabaseOpen) {
			    	try {
				    	statusBarRefresh(true);
			    	} catch (Exception e) {
			    		//Do nothing
			    	}
		    	}
		    }
	  };
	  
}
