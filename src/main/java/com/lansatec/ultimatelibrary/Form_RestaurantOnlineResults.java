/*
 * Shows the menu items of one restaurant, fetched from a remote server as CSV, in a searchable
 * list, and opens the food-entry screen for the item the user taps. After the layout is built, a
 * Handler posts a fetch task. The task fills thirteen parallel "master" lists, one per CSV column,
 * where index i is the same item in every list. It then copies them into a matching set of "Sort"
 * lists, and those are what the adapter draws. Typing in the search box rebuilds the Sort lists as
 * a filtered subset of the master lists. A tap reads the Sort lists at the tapped position and
 * passes the values on in an Intent bundle.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.csvreader.CsvReader;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("DefaultLocale")
public class Form_RestaurantOnlineResults extends BaseActivity {
	private static final int ID_ADD_DIARY		= 1;
	private static final int ID_ADD_FAVS	    = 2;
	private static final int ID_REPORT_ITEM		= 3;

	/**
	 * Master lists, filled only by fetchFromServer and emptied only in onCreate; every list holds
	 * one entry per CSV record, in record order.
	 */
	public ArrayList<Integer> 	itemId       				= null;
	public ArrayList<String> 	itemName     				= null;
	public ArrayList<String> 	itemDesc     				= null;
	public ArrayList<Double> 	proPoints    				= null;
	public ArrayList<Double> 	plusPoints   				= null;
	public ArrayList<Integer> 	override     				= null;
	public ArrayList<Double> 	protein      				= null;
	public ArrayList<Double> 	carbs        				= null;
	public ArrayList<Double> 	fat          				= null;
	public ArrayList<Double> 	fiber        				= null;
	public ArrayList<Integer> 	usercreated  				= null;
	public ArrayList<Integer> 	source       				= null;
	public ArrayList<Integer> 	upc          				= null;
	
	/**
	 * Displayed subset of the master lists, kept parallel by addToSort; EfficientAdapter and
	 * launchAddToCode index these by list position, not by the master index.
	 */
	public ArrayList<Integer> 	itemIdSort       			= null;
	public ArrayList<String> 	itemNameSort     			= null;
	public ArrayList<String> 	itemDescSort     			= null;
	public ArrayList<Double> 	proPointsSort    			= null;
	public ArrayList<Double> 	plusPointsSort   			= null;
	public ArrayList<Integer> 	overrideSort     			= null;
	public ArrayList<Double> 	proteinSort      			= null;
	public ArrayList<Double> 	carbsSort        			= null;
	public ArrayList<Double> 	fatSort          			= null;
	public ArrayList<Double> 	fiberSort        			= null;
	public ArrayList<Integer> 	usercreatedSort  			= null;
	public ArrayList<Integer> 	sourceSort       			= null;
	public ArrayList<Integer> 	upcSort          			= null;
	private MyApplication 		appState;
	private FragmentActivity 	myActivity;
	/**
	 * Static, so it holds the most recent instance; onCreate and onResume reassign it.
	 */
	private static Context 		myContext;
	private ListView 			l1;
	private EfficientAdapter	myAdapter;
	private ArrayAdapter<String> textViewAdapter;
	private ClearableAutoComplete edSearchBox;
	/**
	 * Position in the Sort lists of the last tapped row.
	 */
	private Integer selectedItem;
	/**
	 * Target date for a new diary entry; the month is the zero-based Calendar.MONTH value, as in
	 * the no-extras fallback in onCreate.
	 */
	private int 				mDateDay		= 0;
	private int 				mDateMonth		= 0;
	private int 				mDateYear		= 0;
	/**
	 * A value of -1 means "use the current time of day" when launchAddToCode builds the entry.
	 */
	private int                 mTimeOfDay      = Utils.TIME_OF_DAY_BREAKFAST;
	/**
	 * Used as the query parameter sent to the server and appended to the screen title.
	 */
	private String				mNameOfRestaurant;

	private ProgressDialog pd;
	private Handler onLineHandler = null;
	/**
	 * Result of the last fetch; set false first and only made true after the CSV header row
	 * parses, then read by onLineResultsFinalise.
	 */
	private boolean bReadFileOk;

	/**
	 * Wraps the base context so that Calligraphy can apply its font settings to views inflated by
	 * this activity.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity				=	this;
		myContext				=	this;
		appState 				=  	((MyApplication)this.getApplication());
		// Callers pass the date, meal time and restaurant name as extras; without extras, today,
		// the current time of day and "Unknown" are used.
		if (getIntent().getExtras()!=null){
            Bundle extras = getIntent().getExtras();
            mDateYear			=	extras.getInt("dateValueYear");
            mDateMonth			=	extras.getInt("dateValueMonth");
            mDateDay			=	extras.getInt("dateValueDay");
            mTimeOfDay          =   extras.getInt("timeofday");
            mNameOfRestaurant   =   extras.getString("restName");
		}
		else{
			Calendar mainCalendar = Calendar.getInstance();
			mainCalendar.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
			mNameOfRestaurant	=	"Unknown";
			mDateYear			=	mainCalendar.get(java.util.Calendar.YEAR);
			mDateMonth			=	mainCalendar.get(java.util.Calendar.MONTH);
			mDateDay 			=	mainCalendar.get(java.util.Calendar.DATE);
			mTimeOfDay			=	Utils.getTimeOfDay();
		}
		
		// The master lists must exist before initActivityScreen, because that call starts the
		// fetch which appends to them.
		if (itemId    	  == null)     itemId       	=  new ArrayList<Integer>();
		else    					   	 itemId.clear();     
		if (itemName  	  == null)     itemName     	=  new ArrayList<String>();
		else    					    itemName.clear();   
		if (itemDesc  	  == null)     itemDesc     	=  new ArrayList<String>();
		else    					    itemDesc.clear();      
		if (proPoints 	  == null)     proPoints    	=  new ArrayList<Double>();
		else    					    proPoints.clear();     
		if (plusPoints == null)     plusPoints   	=  new ArrayList<Double>();
		else    					    plusPoints.clear();    
		if (override       == null)     override     	=  new ArrayList<Integer>();
		else    					    override.clear();      
		if (protein      == null)     protein      	=  new ArrayList<Double>();
		else    					    protein.clear();       
		if (carbs        == null)     carbs        	=  new ArrayList<Double>();
		else    					   	carbs.clear();         
		if (fat          == null)     fat          	=  new ArrayList<Double>();
		else    					    fat.clear();           
		if (fiber      == null)     fiber        	=  new ArrayList<Double>();
		else    					    fiber.clear();         
		if (usercreated  == null)     usercreated  	=  new ArrayList<Integer>();
		else    					    usercreated.clear();   
		if (source   == null)     source       	=  new ArrayList<Integer>();
		else    					    source.clear();        
		if (upc      == null)     upc          	=  new ArrayList<Integer>();
		else    					    upc.clear();           

		// Opening the database, building the screen (which schedules the fetch) and showing the
		// back hint happen in this order, all before the thread policy below is relaxed.
		initOpenDataBases();
		initActivityScreen();
		howtogoback.show(this);
		// The fetch runs on the main thread through a Handler, so network access is allowed
		// there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	private void initActivityScreen() {
		setContentView(R.layout.activity_manage_favourites);
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// For example, a title resource ending in ": " with restaurant "Pizza Place" gives ":
		// Pizza Place" appended to that text.
		String titleString =  myContext.getString(R.string.restaurantlist_results) + this.mNameOfRestaurant;
		setTitle(titleString);
		getWindow().setTitleColor(Color.BLACK);

		edSearchBox = (ClearableAutoComplete)findViewById(R.id.activity_manage_favourites_search);
		textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
		// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the suggestion drop-down is as wide as the
		// screen.
		edSearchBox.setDropDownWidth(-1);
		edSearchBox.setAdapter(textViewAdapter);
		edSearchBox.addTextChangedListener(mSearchBoxListener);
		l1 = (ListView)findViewById(R.id.favourites_mainListView);
		myAdapter = new EfficientAdapter(this);
		l1.setAdapter(myAdapter);
		l1.setOnItemClickListener(mMessageClickedHandler);
		l1.setFastScrollEnabled(true);
		l1.requestFocus();
		// Starts the online fetch; the list is empty until the posted task finishes.
		readDataBase();
	}

	/**
	 * The action-bar Up arrow behaves like the Back key; other items go to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturnValue = false;
        switch( item.getItemId() ) {
			case android.R.id.home:
			super.onBackPressed();
			bReturnValue = true; 
			break;		
			default:
			bReturnValue = super.onOptionsItemSelected(item);
		}
		return bReturnValue;
    }

	/**
	 * Supplies the activity as the context for the ProgressDialog.
	 */
	private FragmentActivity getActivity() {
		return myActivity;
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Counts the Sort lists, which are null until clearArrays or onLineResultsFinalise first
		 * runs, so a null list reads as zero rows.
		 */
		public int getCount() {
			return (itemIdSort == null) ? 0 : itemIdSort.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on each call instead of reusing convertView, then fills the name, the
		 * description and the points button from the Sort lists at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.row_diary_entry, null);

			RelativeLayout layout1 = (RelativeLayout)convertView.findViewById(R.id.row_diary_entry);
			// Shows at most two decimals and drops trailing zeros, so 3.456 shows as "3.46" and
			// 2.0 as "2".
			DecimalFormat df = new DecimalFormat("#.##");
			ViewHolder holder;
			holder = new ViewHolder();
			if (holder != null) {
				holder.text 	= (TextView) convertView.findViewById(R.id.row_diary_item1);
				holder.text2 	= (TextView) convertView.findViewById(R.id.row_diary_item2);
				// The all important practical point value
				holder.pointsButton = (Button)  convertView.findViewById(R.id.row_button_num_points);

				convertView.setTag(holder);
				holder.text.setText(itemNameSort.get(position));
				holder.text2.setText(itemDescSort.get(position));
				double pointsValue;
				// Utils.mValueType picks which points column is shown: proPoints when it equals
				// PROVALUES_VALUES_SELECTED, plusPoints otherwise.
				if (Utils.mValueType == Utils.PROVALUES_VALUES_SELECTED) pointsValue = proPointsSort.get(position);
				else pointsValue = plusPointsSort.get(position);
				holder.pointsButton.setText(df.format(pointsValue));
				Drawable d = getResources().getDrawable(R.drawable.foodcirclebutton);
				holder.pointsButton.setBackgroundDrawable(d);
			}
			return convertView;
		}
		class ViewHolder {
			TextView text;
			TextView text2;
			TextView text3;
			TextView text4;
			TextView text5;
			TextView text6;
			Button   pointsButton;
		}
	}

	/**
	 * Stores the tapped position and starts the add screen with launch type 0, which dates the
	 * entry to mDate* and mTimeOfDay.
	 */
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
			selectedItem = position;
			launchAddToCode(selectedItem,0);
        }
	};

	/**
	 * Collects the values of the selected Sort row and forwards them to launchAddScreen. Per and
	 * portion stay 0, so the target screen always receives mAdvancedOn false from this path.
	 */
	private void launchAddToCode(int realposition, int launchType) {
        double fixedPoints = 0;
        double protein = 0;
        double carbs = 0;
        double fat = 0;
        double fiber = 0;
        double per = 0;
        double portion = 0;
        String name = "";
        String serving = "";
        int iTimeOfDay = Utils.getTimeOfDay();
        int iOverride = 0;

        // Defaults to now; only launch type 0 replaces it with the stored date.
        long launchDateInMillis = Calendar.getInstance().getTimeInMillis();

        int onelineId = itemIdSort.get(selectedItem).intValue();
        if (launchType == 0)
        {
            if (mTimeOfDay != -1) iTimeOfDay = mTimeOfDay;
	
            // Only year, month and day are set, so the hour and minute keep the current time of
            // day.
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
            tempCalendar.set(java.util.Calendar.YEAR, mDateYear);
            tempCalendar.set(java.util.Calendar.MONTH, mDateMonth); 
            tempCalendar.set(java.util.Calendar.DATE, mDateDay);
		
            launchDateInMillis = tempCalendar.getTimeInMillis();
        }

        iOverride = overrideSort.get(selectedItem).intValue();
        protein      = proteinSort.get(selectedItem).doubleValue();
        carbs        = carbsSort.get(selectedItem).doubleValue();
        fat          = fatSort.get(selectedItem).doubleValue();
        fiber        = fiberSort.get(selectedItem).doubleValue();

	
		// Utils.TYPEOFVALUES chooses the points column here: proPoints for both the PRO and OZ PRO
		// settings, plusPoints for any other value.
		if ((Utils.TYPEOFVALUES == Utils.PROVALUES_VALUES_SELECTED) || (Utils.TYPEOFVALUES == Utils.OZPROVALUES_VALUES_SELECTED))
		{
			fixedPoints = proPointsSort.get(selectedItem).doubleValue();
		}
		else 
		{
			fixedPoints = plusPointsSort.get(selectedItem).doubleValue();
		}
		name     	= itemNameSort.get(selectedItem);
		serving  	= itemDescSort.get(selectedItem);
		// For example, name "Burger" with serving "Large" becomes "Burger - Large"; an empty
		// serving leaves the name unchanged.
		if (serving.length() > 0) name = name + " - " + serving;

		launchAddScreen(launchType,
				name,
				protein,
				carbs,
				fat,
				fiber,
				per,
				portion,
				Utils.FOOD_WEIGHT_TYPE_ITEMS,
				iOverride,
				fixedPoints,		
				launchDateInMillis,
				iTimeOfDay, onelineId,true);
	}
	
	/**
	 * Packs the entry values under the keys Form_DatabaseFoodValuesPlus reads, then starts it with
	 * a slide-left transition.
	 */
	@SuppressLint("DefaultLocale")
	private void launchAddScreen(int iLaunchType,
								 String iName,
								 double iProtein,
								 double iCarbs,
								 double iFat,
								 double iFiber,
								 double iPer,
								 double iPortion,
								 int iFoodWeight,
								 int iOverride,
								 double iFixedPoints,
								 long dateInMillis,
								 int iTimeOfDay, int onelineId, boolean bReportItem)
	{
		Intent myIntent;
		myIntent = new Intent(myActivity, Form_DatabaseFoodValuesPlus.class);
		Bundle b = new Bundle();
		b.putInt("launchType", iLaunchType);
		// rowId -1 together with the onelineId of the server record marks an entry that is not yet
		// stored locally.
		b.putInt("rowId", -1);
		b.putString("mName", iName);
		b.putString("mDescription", "");
		b.putInt("onelineId",onelineId);
		b.putBoolean("bReportItem",bReportItem);
		b.putDouble("mProtein", iProtein);
		b.putDouble("mCarbs", iCarbs);
		b.putDouble("mFat", iFat);
		b.putDouble("mFiber", iFiber);
		b.putDouble("mPerSize", iPer);
		b.putDouble("mPortionSize", iPortion);
		b.putInt("mFoodWeight", iFoodWeight);
		b.putInt("mTimeOfDay", iTimeOfDay);
		b.putInt("mOverride", iOverride);
		b.putDouble("mFixedPoints", iFixedPoints);
		b.putDouble("mNumberOfTimes", 1.0);
		boolean mAdvancedOn;
		// Advanced mode is only on when both per-size and portion size are positive; for example
		// per 100 and portion 0 leaves it off.
		if ((iPer > 0) && (iPortion > 0)) mAdvancedOn = true; else mAdvancedOn = false;
			b.putBoolean("mAdvancedOn", mAdvancedOn);
			b.putLong("mDate", dateInMillis);
			myIntent.putExtras(b);
			startActivity(myIntent);
			myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}
	
	
	/**
	 * Each keystroke refilters the list; only onTextChanged does any work.
	 */
	private TextWatcher mSearchBoxListener = new TextWatcher() {
		public void afterTextChanged (Editable s) {
			// Abstract Method of TextWatcher Interface.
		}

		public void beforeTextChanged (CharSequence s,
									   int start,
									   int count,
									   int after) {
			// Abstract Method of TextWatcher Interface.
		}

		public void onTextChanged (CharSequence s,
								   int start,
								   int before,
								   int count)
		{
			// Lets the search box update its clear button before the list is rebuilt; the
			// justCleared flag is reset so it fires only once.
			edSearchBox.clrButtonHandler();
			if(edSearchBox.justCleared)
			{
				edSearchBox.justCleared = false;
			}
			updateDisplayList();
		}
	  };

	  
	/**
	 * Rebuilds the Sort lists and the suggestion adapter from the master lists for the current
	 * search text, matching case-insensitively against the name or, failing that, the description.
	 */
	private void updateDisplayList() {
		String myInputString 	= 	"";
		String lowerText 		= 	"";
		String	iItemName       = "";
		String	iItemDesc       = "";
		int iNumberAdded 		= 	0;
		Integer searchLength 	= 	0;
		myInputString 			= 	edSearchBox.getText().toString();
		searchLength 			= 	myInputString.length();
		// Length is taken before lowercasing, and the lowercased query is used by contains below.
		myInputString 			= 	myInputString.toLowerCase();
		
		// Empties the Sort lists so that matches are appended from scratch; the adapter is
		// notified only at the end.
		clearArrays();
		// A new adapter replaces the old suggestions instead of clearing them in place.
		textViewAdapter 		= 	new ArrayAdapter<String>(this, R.layout.list_item);
		edSearchBox.setAdapter(textViewAdapter);
		
		for(int i = 0; i < itemName.size(); i++) {
			iItemName   = itemName.get(i);
			iItemDesc   = itemDesc.get(i);
			// Items whose name is shorter than the query are skipped even if the description would
			// match; for example query "chicken" (7 chars) skips an item named "Wrap" (4 chars).
			// An empty query matches every item, which restores the full list.
			if(searchLength <= iItemName.length()) {
				lowerText = iItemName.toLowerCase();
				if(lowerText.contains(myInputString)) {
					addToSort(i);
					textViewAdapter.add(iItemName);
					iNumberAdded++;
				} else {
					// Reached only when the name does not contain the query; the suggestion still
					// shows the item name, not the description.
					lowerText = iItemDesc.toLowerCase();
					if(lowerText.contains(myInputString)) {
						addToSort(i);
						textViewAdapter.add(iItemName);
						iNumberAdded++;
					}
				}
			}
		}
		
		// With no matches, the search box gets a fresh empty adapter, so no suggestion drop-down
		// is offered.
		if (iNumberAdded == 0)  {
			textViewAdapter 		= 	new ArrayAdapter<String>(this, R.layout.list_item);
		  	edSearchBox.setAdapter(textViewAdapter);
		}
		
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies master index i into the end of every Sort list, so all thirteen stay the same length
	 * and aligned.
	 */
	private void addToSort(int i) {
		itemIdSort.add(itemId.get(i));
		itemNameSort.add(itemName.get(i));
		itemDescSort.add(itemDesc.get(i));
		proPointsSort.add(proPoints.get(i));
		plusPointsSort.add(plusPoints.get(i));
		overrideSort.add(override.get(i));
		proteinSort.add(protein.get(i));
		carbsSort.add(carbs.get(i));
		fatSort.add(fat.get(i));
		fiberSort.add(fiber.get(i));
		usercreatedSort.add(usercreated.get(i));
		sourceSort.add(source.get(i));
		upcSort.add(upc.get(i));
	}

	/**
	 * Opens the database, empties the displayed lists and schedules the online fetch.
	 */
	private void readDataBase() {
		appState.createAndResumeDbase(24, myActivity, myContext);
		clearArrays();
		start_online_search();
	}

	/**
	 * Hides the soft keyboard from whichever view has focus; with nothing focused it does nothing,
	 * and any exception is only logged.
	 */
	private void hideKeyboard()
	{
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch(Exception e) {
			Log.e("Tab3Fragment","hideKeyboard");
			Log.e("Tab3Fragment", "Exception", e);
		}
		return;
	}

	/**
	 * Schedules mRetrieveDataResultsTask 700 ms later on the main looper and shows a spinner
	 * meanwhile.
	 */
	private void start_online_search()
	{
		hideKeyboard();
		if (onLineHandler == null) onLineHandler = new Handler();
	
		if (onLineHandler != null)
		{
			// Removing any pending copy first means repeated calls within the delay lead to a
			// single fetch.
			onLineHandler.removeCallbacks(mRetrieveDataResultsTask);
			onLineHandler.postDelayed(mRetrieveDataResultsTask, 700);
			try
			{
				// The dialog is shown after posting but before the task runs, and
				// retrieveFromServer dismisses it; a failure to show it is only logged.
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Retrieving Online Restaurant Details");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.show();
			}
			catch (Exception e) {
				android.util.Log.e("Form_RestaurantList", "Could not show dialog start_online_search");
			}
		}
	}

	/**
	 * Runnable that fetches the results from the server and then refreshes the list
	 */
	private Runnable mRetrieveDataResultsTask = new Runnable() {

		// Runs on the main thread; the fetch blocks until the server answers or fails, then the
		// list is refreshed.
		public void run() {
			retrieveFromServer();
			onLineResultsFinalise();
		}
	};
	
	/**
	 * Publishes the fetch result: on failure a toast and an empty list, on success the Sort lists
	 * become full copies of the master lists, so later filtering never alters the master data.
	 */
	private void onLineResultsFinalise() {
		hideKeyboard();
		if (bReadFileOk == false)
		{
			CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.database_connectionerror));
			toast.show();
			clearArrays();
			myAdapter.notifyDataSetChanged();
			l1.setSelection(0);
			l1.requestLayout();
		}
		else
		{
			// clone gives new list objects sharing the same elements; clearing or appending to the
			// Sort lists therefore leaves the master lists intact.
			itemIdSort	= (ArrayList<Integer>)itemId.clone();
			itemNameSort 	= (ArrayList<String>)itemName.clone();
			itemDescSort    = (ArrayList<String>)itemDesc.clone();
			proPointsSort   = (ArrayList<Double>)proPoints.clone();
			plusPointsSort  = (ArrayList<Double>)plusPoints.clone();
			overrideSort    = (ArrayList<Integer>)override.clone();
			proteinSort    = (ArrayList<Double>)protein.clone();
			carbsSort    = (ArrayList<Double>)carbs.clone();
			fatSort    = (ArrayList<Double>)fat.clone();
			fiberSort    = (ArrayList<Double>)fiber.clone();
			usercreatedSort   = (ArrayList<Integer>)usercreated.clone();
			sourceSort  = (ArrayList<Integer>)source.clone();
			upcSort    = (ArrayList<Integer>)upc.clone();

			myAdapter.notifyDataSetChanged();
			// Jumps back to the first row after the data changes.
			l1.setSelection(0);
			l1.requestLayout();
		}
	}

	/**
	 * True only when an active network exists and reports both available and connected.
	 */
	private boolean checkInternetConnection() {
		// get Connectivity Manager object to check connection
		ConnectivityManager conMgr =  (ConnectivityManager)myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (conMgr.getActiveNetworkInfo() != null &&
				conMgr.getActiveNetworkInfo().isAvailable() &&
				conMgr.getActiveNetworkInfo().isConnected());
	}

	/**
	 * Skips the request when offline, turns exceptions from fetchFromServer into a failed result,
	 * and always closes the progress dialog.
	 */
	private void retrieveFromServer()
	{
		boolean isNetwork = checkInternetConnection();
		if (!isNetwork) {
			bReadFileOk = false;
		} else {
			try {  
				fetchFromServer();
			}
			catch (FileNotFoundException e) {
				bReadFileOk = false;
				e.printStackTrace();
			} catch (IOException e) {
				bReadFileOk = false;
				e.printStackTrace();
			}
		}

		if (pd != null)
		{
			pd.dismiss();
			pd = null;
		}

	}

	/**
	 * Creates or empties each of the thirteen Sort lists, leaving the master lists untouched.
	 */
	private void clearArrays()
	{
		if (itemIdSort    	== null) itemIdSort       	=  new ArrayList<Integer>();
		else         			 itemIdSort.clear();    
		if (itemNameSort    	== null) itemNameSort     	=  new ArrayList<String>();
		else         			 itemNameSort.clear();  
		if (itemDescSort    	== null) itemDescSort     	=  new ArrayList<String>();
		else         		     itemDescSort.clear();     
		if (proPointsSort   	== null) proPointsSort    	=  new ArrayList<Double>();
		else         			 proPointsSort.clear();    
		if (plusPointsSort  	== null) plusPointsSort   	=  new ArrayList<Double>();
		else         			 plusPointsSort.clear();   
		if (overrideSort    == null) overrideSort     	=  new ArrayList<Integer>();
		else         			 overrideSort.clear();     
		if (proteinSort      == null) proteinSort      	=  new ArrayList<Double>();
		else         			 proteinSort.clear();      
		if (carbsSort            	== null) carbsSort        	=  new ArrayList<Double>();
		else                         carbsSort.clear();        
		if (fatSort             	== null) fatSort          	=  new ArrayList<Double>();
		else         			 fatSort.clear();          
		if (fiberSort      			== null) fiberSort        	=  new ArrayList<Double>();
		else         			 fiberSort.clear();        
		if (usercreatedSort  	== null) usercreatedSort  	=  new ArrayList<Integer>();
		else         			 usercreatedSort.clear();  
		if (sourceSort  		== null) sourceSort       	=  new ArrayList<Integer>();
		else         			 sourceSort.clear();       
		if (upcSort      		== null) upcSort          	=  new ArrayList<Integer>();
		else         			 upcSort.clear();          
	}
	
	/**
	 * Requests the restaurant's items as CSV, falling back to a second server when the first does
	 * not answer 200, then appends one entry per record to the master lists. bReadFileOk ends true
	 * only when the header row was read and no record read threw.
	 */
	private void fetchFromServer()  throws FileNotFoundException, IOException  {
		bReadFileOk = false;
		String 	sDatabaseId  	= "";
		String 	sName      		= "";
		String 	sDesc       	= "";
		String 	sProPoints  	= "";
		String 	sPointsPlus 	= "";
		String 	sOverride    	= "";
		String 	sProtein     	= "";
		String 	sCarbs       	= "";
		String 	sFat         	= "";
		String 	sFiber       	= "";
		String 	sUserCreated 	= "";
		String 	sSource      	= "";
		String 	sUPC         	= "";
		
		int 	iDatabaseId     = 0;
		double 	iProPoints      = 0;
		double 	iPointsPlus     = 0;
		double 	iProtein        = 0;
		double 	iCarbs          = 0;
		double 	iFat            = 0;
		double 	iFiber          = 0;
		int 	iUserCreated    = 0;
		int 	iSource         = 0;
		int 	iUPC            = 0;
		int iOverride     = 0;

		HttpRequest  request = null;
		
		int statusCode = 0;
		// Only the displayed lists are cleared here; new records are appended to the master lists.
		clearArrays();
		BufferedReader br = null;

		try {
			
			String restaurantName = mNameOfRestaurant;
			String url = Uri.parse("http://www.main-server.example/iphone/request_foodv4_category.php")
					.buildUpon()
					.appendQueryParameter("food_item", restaurantName)
					.build().toString();
				try {
					// If this call throws, statusCode stays 0, which is not HTTP_OK, so the backup
					// server is tried.
					request = HttpRequest.get(url);
					statusCode = request.code();
				} catch (Exception e) {
					bReadFileOk = false;
					e.printStackTrace();
				}
				if (statusCode != HttpURLConnection.HTTP_OK)
				{
					// The toast shows on the main thread because the whole fetch runs inside the
					// Handler task.
					CustomToast toast = new CustomToast(myActivity,"Error connecting to main server, trying backup server");
					toast.show();
					url = Uri.parse("http://www.backup-server.example/iphone/request_foodv4_category.php")
							.buildUpon()
							.appendQueryParameter("food_item", restaurantName)
							.build().toString();
					request = HttpRequest.get(url);
				}
				CsvReader products = null;
				// The status is re-read from whichever request is now current; -1 covers a missing
				// request and fails the fetch.
				if (request != null) statusCode = request.code();
				else statusCode = -1;
				if (statusCode != HttpURLConnection.HTTP_OK)
				{
					bReadFileOk = false;
				}
				else {
					try {
						// The response body is decoded as ISO-8859-1 and read with the first row
						// as column headers.
						InputStream in = request.buffer();
						Charset charset = Charset.forName("ISO-8859-1");
						products = new CsvReader(in, charset);

						// Parse header
						if(products.readHeaders())
						{
							// readHeaders returns false on an empty body, which leaves the fetch
							// marked as failed.
							bReadFileOk = true;
						}
						else {
							bReadFileOk = false;
						}

					} catch (IOException e) {
						products = null;
						bReadFileOk = false;
						e.printStackTrace();
					}
				}

				if (bReadFileOk) {
					try {
						// Columns are looked up by header name, so the server may send them in any
						// order.
						while (products.readRecord()) {
							// Parse data
							sDatabaseId = products.get("databaseid");
							sName			= products.get("name");
							sDesc			= products.get("description");
							sProPoints		= products.get("propoints");
							sPointsPlus	= products.get("pointsplus");
							sOverride		= products.get("override");
							sProtein		= products.get("protein");
							sCarbs			= products.get("carbs");
							sFat				= products.get("fat");
							sFiber			= products.get("fiber");
							sUserCreated	= products.get("usercreated");
							sSource		= products.get("source");
							sUPC			= products.get("upc");

							// Each text field is converted to a number with the Utils helpers
							// before it is stored.
							iDatabaseId			= Utils.convertStringToInt	(sDatabaseId);
							iProPoints			= Utils.convertStringToDouble(sProPoints);
							iPointsPlus			= Utils.convertStringToDouble(sPointsPlus);
							iProtein				= Utils.convertStringToDouble(sProtein);
							iCarbs					= Utils.convertStringToDouble(sCarbs);
							iFat						= Utils.convertStringToDouble(sFat);
							iFiber					= Utils.convertStringToDouble(sFiber);
							iUserCreated			= Utils.convertStringToInt	(sUserCreated);
							iSource					= Utils.convertStringToInt	(sSource);
							iUPC						= Utils.convertStringToInt	(sUPC);
							iOverride					= Utils.convertStringToInt	(sOverride);

							// Add it to our records.
							itemId.add(iDatabaseId);
							// All thirteen lists get one value per record, in record order, which
							// keeps the shared index aligned.
							itemName.add(sName);
							itemDesc.add(sDesc);
							proPoints.add(iProPoints);
							plusPoints.add(iPointsPlus);
							override.add(iOverride);
							protein.add(iProtein);
							carbs.add(iCarbs);
							fat.add(iFat);
							fiber.add(iFiber);
							usercreated.add(iUserCreated);
							source.add(iSource);
							upc.add(iUPC);

						}
					} catch (IOException e) {
						products = null;
						bReadFileOk = false;
						e.printStackTrace();
					}
					// products is nulled whenever a read throws, so only a successfully read
					// reader is closed here.
					if (products != null) // close stream, we're done
						products.close();
				}

		}
		catch (Exception e)
		{
			bReadFileOk = false;
		}
		finally {
			// br is never assigned in this method, so this block has no effect.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					bReadFileOk = false;
				}
			}
		}
	}

	/**
	 * Releases the database opened with the same argument 24; onResume opens it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		appState = ((MyApplication)myActivity.getApplication());
		appState.pauseAndDestroyDbase(24);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appState = ((MyApplication)myActivity.getApplication());
		appState.pauseAndDestroyDbase(24);
	}

	/**
	 * Delegates to the platform only on API level 10 or lower; on newer levels the call does
	 * nothing.
	 */
	@Override
	@SuppressLint("NewApi")
	public void startManagingCursor(Cursor c)
	{
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			super.startManagingCursor(c);
		}
	}

	/**
	 * Opens the database with the same argument used by readDataBase, onResume and the release
	 * calls.
	 */
	private void initOpenDataBases() {
		appState.createAndResumeDbase(24, myActivity, myContext);
	}

	/**
	 * Rebinds the static context and application state to this instance and reopens the database
	 * that onPause released.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	   	myActivity		=	this;
	   	myContext		=	this;
	    appState 		=  ((MyApplication)this.getApplication());
	    appState.createAndResumeDbase(24, myActivity, myContext);
	}

	/**
	 * Only forwards configuration changes to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
	}
}
