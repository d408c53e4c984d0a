/*
 * Shows the menu items of one restaurant, downloaded as CSV from an online server, lets the user
 * filter them with a search box, and opens a food-values screen for the tapped item. onCreate
 * reads the date, meal time and restaurant name from the launching intent, or uses today and
 * "Unknown". It then builds the screen and posts a delayed task that fills fifteen parallel raw
 * lists from the server. When the download ends, the raw lists are copied into fifteen parallel
 * "Sort" lists, which the adapter, search filter and click handler all index by the same position.
 * The application database identified by 24 is opened on create and resume, and released on pause
 * and destroy.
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("DefaultLocale")
public class Form_Smart_RestaurantOnlineResults extends BaseActivity {

	private ClearableAutoComplete edSearchBox;
	private ArrayAdapter<String> textViewAdapter;
	private ListView listView;
	private FragmentActivity myActivity;
	/**
	 * Static, so it is shared by every instance of this screen; onCreate and onResume reassign it
	 * to the current instance.
	 */
	private static Context myContext;
	private String mNameOfRestaurant;
	private EfficientAdapter myAdapter;
	/**
	 * Position of the last tapped row, which is an index into the Sort lists rather than the raw
	 * lists.
	 */
	private Integer selectedItem;
	
    // Results read from the server
	public ArrayList<Integer> itemId = null;
	public ArrayList<String> itemName = null;
	public ArrayList<String> itemDesc = null;
	public ArrayList<Double> points = null;
	public ArrayList<Integer> override = null;
	public ArrayList<Double> protein = null;
	public ArrayList<Double> carbs = null;
	public ArrayList<Double> fat = null;
	public ArrayList<Double> fiber = null;
	public ArrayList<Double> calories = null;
	public ArrayList<Double> sugar = null;
	public ArrayList<Double> satfat = null;  
	public ArrayList<Integer> usercreated = null;
	public ArrayList<Integer> source = null;
	public ArrayList<Integer> upc = null;
	//For Search
    public ArrayList<Integer> itemIdSort = null;
    public ArrayList<String> itemNameSort = null;
    public ArrayList<String> itemDescSort = null;
    public ArrayList<Double> pointsSort = null;
    public ArrayList<Integer> overrideSort = null;
    public ArrayList<Double> proteinSort = null;
    public ArrayList<Double> carbsSort = null;
    public ArrayList<Double> fatSort = null;
    public ArrayList<Double> fiberSort = null;
    public ArrayList<Double> caloriesSort = null;
    public ArrayList<Double> sugarSort = null;
    public ArrayList<Double> satFatSort = null;
    public ArrayList<Integer> usercreatedSort = null;
    public ArrayList<Integer> sourceSort = null;
    public ArrayList<Integer> upcSort = null;
		
	/**
	 * The month is zero-based, as in Calendar, because it is passed straight into Calendar.MONTH
	 * in launchAddToCode.
	 */
	private int mDateDay, mDateMonth, mDateYear;
	private int mTimeOfDay;	
	private Handler onLineHandler;
	private ProgressDialog pd;
	private MyApplication appState;
	/**
	 * Written by fetchFromServer and retrieveFromServer, then read by onLineResultsFinalise to
	 * choose between showing the results and showing the error toast.
	 */
	private boolean bReadFileOk;
	
	@Override
	protected void attachBaseContext( Context newBase ) {
	    // Wrapping the base context lets the Calligraphy library apply its font attributes to
	    // every view this screen inflates.
	    super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {	
		super.onCreate(savedInstanceState);
		
		myActivity = this;
        myContext = this;
	
    	appState = ((MyApplication)getApplication());
    	
    	// These defaults are replaced in both branches below; they only hold until the intent has
    	// been read.
    	mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
		mDateDay = 0;
		mDateMonth = 0;
		mDateYear = 0;
    	onLineHandler = null;
		
		if (getIntent().getExtras() != null)
    	{
    		Bundle bundle = getIntent().getExtras();
    		// Bundle.getInt returns 0 for a missing key, so a partial intent leaves those fields
    		// at 0 rather than failing.
    		mDateYear = bundle.getInt("dateValueYear");
    		mDateMonth = bundle.getInt("dateValueMonth");
    		mDateDay = bundle.getInt("dateValueDay");
    		mTimeOfDay = bundle.getInt("timeofday");
    		mNameOfRestaurant = bundle.getString("restName"); 
    	}
    	else
    	{
			// Without extras the screen targets today at the current meal time, and the title
			// shows "Unknown".
			Calendar mainCalendar = Calendar.getInstance();
			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);	
			mNameOfRestaurant = "Unknown";
			mDateYear = mainCalendar.get(Calendar.YEAR);
			mDateMonth = mainCalendar.get(Calendar.MONTH);	
			mDateDay =  mainCalendar.get(Calendar.DATE);
			mTimeOfDay = Utils.getTimeOfDay();
    	}
		
		// The raw lists must exist before the fetch runs, because fetchFromServer only appends to
		// them.
		if (itemId == null) itemId = new ArrayList<Integer>();
		else itemId.clear();
		if (itemName == null) itemName = new ArrayList<String>();
		else itemName.clear();
		if (itemDesc == null) itemDesc = new ArrayList<String>();
		else itemDesc.clear();
		if (points == null) points = new ArrayList<Double>();
		else points.clear();
		if (override == null) override = new ArrayList<Integer>();
		else override.clear();
		if (protein == null) protein = new ArrayList<Double>();
		else protein.clear();
		if (carbs == null) carbs = new ArrayList<Double>();
		else carbs.clear();
		if (fat == null) fat = new ArrayList<Double>();
		else fat.clear();
		if (fiber == null) fiber = new ArrayList<Double>();
		else fiber.clear();
		if (calories == null) calories = new ArrayList<Double>();
		else calories.clear();
		if (satfat == null) satfat = new ArrayList<Double>();
		else satfat.clear();
		if (sugar == null) sugar = new ArrayList<Double>();
		else sugar.clear();
		if (usercreated == null) usercreated = new ArrayList<Integer>();
		else usercreated.clear();	
		if (source == null) source = new ArrayList<Integer>();
		else source.clear();
		if (upc == null) upc = new ArrayList<Integer>();
		else upc.clear();	
		
		initOpenDataBases();		
		// initActivityScreen ends with readDataBase, which posts the server fetch, so the adapter
		// and views are ready before any result arrives.
		initActivityScreen();

		howtogoback.show(this);	
		// The fetch runs on the main thread through a Handler, so network access is allowed
		// there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// The policy is applied after the fetch is posted but before it runs, because the task
		// fires 700 ms later on this same thread.
		StrictMode.setThreadPolicy(policy);
	}

	private void initActivityScreen()
	{
		setContentView(R.layout.activity_manage_favourites);
		
        ActionBar action_bar = getActionBar();
		if (action_bar != null) action_bar.setDisplayHomeAsUpEnabled(true);
		
		String myString = myContext.getString(R.string.restaurantlist_results);
		String titleString = myString + mNameOfRestaurant;
		
		setTitle(titleString);
		getWindow().setTitleColor(Color.BLACK);
		
		edSearchBox = (ClearableAutoComplete) findViewById(R.id.activity_manage_favourites_search);
		textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
		// -1 is the value of MATCH_PARENT, so the suggestion dropdown is as wide as the screen.
		edSearchBox.setDropDownWidth(-1);
		edSearchBox.setAdapter(textViewAdapter);
        edSearchBox.addTextChangedListener(mSearchBoxListener);
		
		listView = (ListView) findViewById(R.id.favourites_mainListView) ;
 		myAdapter = new EfficientAdapter(this);
		listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(mMessageClickedHandler);
        listView.setFastScrollEnabled(true);
        listView.requestFocus();
        // This must come after listView and myAdapter are set, since the finalise step notifies
        // myAdapter and moves the list selection.
        readDataBase();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)  {
          boolean bReturn = true;
          // The action-bar up arrow behaves the same as the back button.
          if(item.getItemId() == android.R.id.home)
          {
        	  super.onBackPressed();
          	  return bReturn;
          }
      	  bReturn = super.onOptionsItemSelected(item);
      	  return bReturn;
    }
    
	private FragmentActivity getActivity() {
		return myActivity;
	}
	
	/**
	 * Builds a databaseEntry from the Sort lists at selectedItem, not from realposition, and opens
	 * the food-values screen with it. launchType 0 stamps the entry with this screen's date and
	 * meal time, and any other value stamps it with the current time.
	 */
	private void launchAddToCode(int realposition, int launchType)
	{		
		int iTimeOfDay = Utils.getTimeOfDay();
		long launchDateInMillis = Calendar.getInstance().getTimeInMillis();
		
		int onlineId = itemIdSort.get(selectedItem);
		
		if (launchType == 0)
		{
			// A stored meal time of -1 means none was given, so the current meal time computed
			// above is kept.
			if (mTimeOfDay != -1) iTimeOfDay = mTimeOfDay;
			
			// Only year, month and day are replaced; the hour and minute stay at the current time.
			// For example, year 2020, month 0 and day 5 give 5 January at the present clock time.
			Calendar c = Calendar.getInstance();
			c.setFirstDayOfWeek(Calendar.SUNDAY);		
			c.set(Calendar.YEAR, mDateYear);
			c.set(Calendar.MONTH, mDateMonth);
			c.set(Calendar.DATE, mDateDay);
			
			launchDateInMillis = c.getTimeInMillis();
		}
	
		databaseEntry recipeItem = new databaseEntry();
		
		String name = itemNameSort.get(selectedItem);
		String serving = itemDescSort.get(selectedItem);
		if (serving.length() == 0) serving = "";

		recipeItem.rowId = -1;
		recipeItem.onlineId = onlineId;
		recipeItem.name = name;
		recipeItem.desc = serving;
		recipeItem.metricServing = 0.0;
		recipeItem.metricUnit = "";
		recipeItem.protein = proteinSort.get(selectedItem);
		recipeItem.carbs = carbsSort.get(selectedItem);;
		recipeItem.fat = fatSort.get(selectedItem);
		recipeItem.fiber = fiberSort.get(selectedItem);
		recipeItem.calories = caloriesSort.get(selectedItem);
		recipeItem.sugar = sugarSort.get(selectedItem);
		recipeItem.satfat = satFatSort.get(selectedItem);
		recipeItem.fatFoodId = 1;
		recipeItem.userCreated = 0; //It is from server database
		recipeItem.override = overrideSort.get(selectedItem);
		// The server's points go into fixedValue while pointsValue starts at 0, so the next screen
		// receives the server value as the fixed figure.
		recipeItem.fixedValue = pointsSort.get(selectedItem);
		recipeItem.pointsValue = 0.0;
		recipeItem.upc = "";
		recipeItem.per = 0;
		recipeItem.portion = 0;
		recipeItem.foodWeight = Utils.FOOD_WEIGHT_TYPE_ITEMS;
		
        Intent intent = new Intent(myActivity, Form_DatabaseFoodSmartValues.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing food-values screen already in the
        // task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle bundle = new Bundle();		
		bundle.putInt("launchType", launchType);
		bundle.putBoolean("bReportItem", true);
		bundle.putInt("mTimeOfDay", iTimeOfDay);
		bundle.putLong("mDate", launchDateInMillis);
		bundle.putDouble("mNumberOfTimes", 1.0);
		bundle.putBoolean("bSubmitData", false);
		intent.putExtras(bundle);
		intent.putExtra("dataBaseEntry", recipeItem);
		
		startActivity(intent);
		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);      	
	}

	/**
	 * Presents the Sort lists as rows; the row count and every field come from the same index, so
	 * the Sort lists must stay the same length.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
	    public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

		public int getCount() {
			// Reports zero rows while the Sort lists are still unallocated, before the first
			// clearArrays call.
			return itemIdSort == null ? 0 : itemIdSort.size();
		}

		public Object getItem(int position) {
            // Returns the position itself rather than data; callers index the Sort lists with it.
            return position;
		}

		public long getItemId(int position) {
            return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
   	        View view = null;
   	        // Each call inflates a fresh row, so the holder below is always newly built and
   	        // filled.
   	        view = mInflater.inflate(R.layout.row_diary_entry, null);  
			RelativeLayout mainLayout = (RelativeLayout)view.findViewById(R.id.row_diary_entry);
			 
   	        // Points show at most two decimals with no trailing zeros, so 3.456 appears as "3.46"
   	        // and 2.0 as "2".
   	        DecimalFormat df = new DecimalFormat("#.##");
   	        ViewHolder holder = null;
			if (holder == null) {
                holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.row_diary_item1);
				holder.text2 = (TextView) view.findViewById(R.id.row_diary_item2);
                holder.pointsButton = (Button)view.findViewById(R.id.row_button_num_points);			
                holder.text.setText(itemNameSort.get(position));
			    holder.text2.setText(itemDescSort.get(position));
			    holder.pointsButton.setText(df.format(pointsSort.get(position)));
				Drawable d = getResources().getDrawable(R.drawable.foodcirclebutton);		
				holder.pointsButton.setBackgroundDrawable(d);
				// Rows whose override flag is 1 get a semi-transparent green background, and all
				// other rows are transparent.
				if (overrideSort.get(position) == 1) mainLayout.setBackgroundColor(0xAA009900);
				else mainLayout.setBackgroundColor(0);
				view.setTag(holder);
            } 
            return view;
        }

        class ViewHolder {
            TextView text;
            TextView text2;
            TextView text3;
            TextView text4;
            TextView text5;
            TextView text6;
            Button pointsButton;
        }
	}
	
	private TextWatcher mSearchBoxListener = new TextWatcher(){
        public void afterTextChanged(Editable s) {}		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		// Re-filters on every keystroke; it also updates the clear button and resets the box's
		// justCleared flag.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
    		edSearchBox.clrButtonHandler();
    		if (edSearchBox.justCleared) edSearchBox.justCleared = false;
    		
    		updateDisplayList();
    	}    
    };
    
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {	
			// The position is stored first because launchAddToCode reads selectedItem and not its
			// argument.
			selectedItem = position;
			launchAddToCode(selectedItem, 0);
		}
	}; 
    
	/**
	 * Rebuilds the Sort lists from the raw lists with a case-insensitive substring match on name,
	 * then on description, and refills the autocomplete with matching names. An item is only
	 * tested when the search is no longer than its name. For example, "cherry" (6 characters)
	 * skips an item named "Pie" even if its description matches. An empty search matches
	 * everything.
	 */
	private void updateDisplayList() 	{         
		String myInputString = edSearchBox.getText().toString();
		Integer iNumberAdded = 0;
		Integer searchLength = myInputString.length();
		myInputString = myInputString.toLowerCase();
		// The Sort lists are emptied before matches are appended, so repeated calls never
		// accumulate rows.
		clearArrays(); 
		
		textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
		edSearchBox.setAdapter(textViewAdapter);	
		for (int i = 0;i < itemName.size(); i++) 
		{	
			String iItemName = itemName.get(i);
			String iItemDesc = itemDesc.get(i);	
			if (searchLength <= iItemName.length())
			{
				String caps = iItemName.toLowerCase();	
				if (caps.contains(myInputString))
				{
					addToSort(i);
					textViewAdapter.add(iItemName);
					iNumberAdded++;
				}
				else
				{
					caps = iItemDesc;
					caps = caps.toLowerCase();
					if (caps.contains(myInputString))
					{
						addToSort(i);
						textViewAdapter.add(iItemName);
						iNumberAdded++;
					}
				}
			}
		}
		// With no matches the autocomplete gets a new empty adapter, so no suggestions are
		// offered.
		if (iNumberAdded == 0)
		{		
			textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
	    	edSearchBox.setAdapter(textViewAdapter);
		}
		// The list view re-reads the Sort lists only after this notification.
		myAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * Copies one raw row into every Sort list at the same new index, which keeps the fifteen lists
	 * parallel.
	 */
	private void addToSort(int position)
	{
		itemIdSort.add(itemId.get(position));
		itemNameSort.add(itemName.get(position));
		itemDescSort.add(itemDesc.get(position));
		pointsSort.add(points.get(position));
		overrideSort.add(override.get(position));
		proteinSort.add(protein.get(position));
		carbsSort.add(carbs.get(position));
		fatSort.add(fat.get(position));
		fiberSort.add(fiber.get(position));
		caloriesSort.add(calories.get(position));
		satFatSort.add(satfat.get(position));
		sugarSort.add(sugar.get(position));
		usercreatedSort.add(usercreated.get(position));
		sourceSort.add(source.get(position));
		upcSort.add(upc.get(position));
	}
	
	/**
	 * Opens the database, empties the Sort lists and schedules the online fetch; the results only
	 * appear after the delayed task finishes.
	 */
	private void readDataBase() {	
		appState.createAndResumeDbase(24, myActivity, myContext);
		clearArrays();
		start_online_search();
	}
	
	private void hideKeyboard() {
		//Hide Keyboard
		try {
		    View view = this.getCurrentFocus();
		    if (view != null) {
		        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}catch(Exception e) {
			// Any failure while hiding the keyboard is logged and ignored, so the search flow
			// continues.
			Log.e("Tab3Fragment", "hideKeyboard");
    		Log.e("Tab3Fragment", "Exception", e);
		}
	}
	
	/**
	 * The fetch and the UI update run in sequence on the Handler's thread; finalise relies on
	 * bReadFileOk having been set by the fetch just before it.
	 */
	private Runnable mRetrieveDataResultsTask = new Runnable() {
        public void run() {
        	retrieveFromServer();
        	onLineResultsFinalise();
        }
    };
	
	private void start_online_search() {
		hideKeyboard();
		if (onLineHandler == null) onLineHandler = new Handler();
		if (onLineHandler != null)
		{	
			// Removing pending copies first means repeated calls leave only one fetch queued.
			onLineHandler.removeCallbacks(mRetrieveDataResultsTask);
        	// The 700 ms delay gives the progress dialog time to be drawn before the blocking
        	// fetch occupies the main thread.
        	onLineHandler.postDelayed(mRetrieveDataResultsTask, 700);
        	try {
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Retrieving Online Restaurant Details");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.show();
			} 
			catch(Exception e) 
			{
				Log.e("Form_RestaurantList", "Could not show dialog start_online_search");
			}
        }
	}
	
	/**
	 * On failure it shows a connection-error toast and an empty list. On success it copies every
	 * raw list into its Sort list, so the full result shows until the user types.
	 */
	private void onLineResultsFinalise()
	{
		hideKeyboard();
		if (!bReadFileOk)
		{
			CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.database_connectionerror));
			toast.show();
			clearArrays();
			myAdapter.notifyDataSetChanged();
			listView.setSelection(0);
			listView.requestLayout(); 
		}
		else
		{		
			// ArrayList.clone makes a shallow copy, so a later clear of a Sort list leaves the raw
			// list intact for re-filtering.
			itemIdSort = (ArrayList<Integer>) itemId.clone();
			itemNameSort = (ArrayList<String>) itemName.clone();
			itemDescSort = (ArrayList<String>) itemDesc.clone();
			pointsSort = (ArrayList<Double>) points.clone();
			overrideSort = (ArrayList<Integer>) override.clone();
			proteinSort = (ArrayList<Double>) protein.clone();
			carbsSort = (ArrayList<Double>) carbs.clone();
			fatSort = (ArrayList<Double>) fat.clone();
			fiberSort = (ArrayList<Double>) fiber.clone();
			caloriesSort = (ArrayList<Double>) calories.clone();
			satFatSort = (ArrayList<Double>) satfat.clone();
			sugarSort = (ArrayList<Double>) sugar.clone();
			usercreatedSort = (ArrayList<Integer>) usercreated.clone();
			sourceSort = (ArrayList<Integer>) source.clone();
			upcSort = (ArrayList<Integer>) upc.clone();
	
			myAdapter.notifyDataSetChanged();
			listView.setSelection(0);
			listView.requestLayout(); 
		}
	}
	
	/**
	 * A connection counts only when an active network exists and reports itself both available and
	 * connected.
	 */
	private boolean checkInternetConnection() {
		// get Connectivity Manager object to check connection
		ConnectivityManager conMgr =  (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);	      
		// Check for network connections
		return (conMgr.getActiveNetworkInfo() != null
				    && conMgr.getActiveNetworkInfo().isAvailable()
				    && conMgr.getActiveNetworkInfo().isConnected());  
	}
	
	/**
	 * Without a network the fetch is skipped and bReadFileOk is set false. In every case the
	 * progress dialog is dismissed and released afterwards.
	 */
	private void retrieveFromServer() {
		boolean isNetwork = checkInternetConnection();
		if (isNetwork == false) {
			bReadFileOk = false;
		} else
		{
			try {
				fetchFromServer();
				} catch (FileNotFoundException e) {
					bReadFileOk = false;
					e.printStackTrace();
					} catch (IOException e) {
						bReadFileOk = false;
						e.printStackTrace();
			}
		}
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	
	/**
	 * Empties or allocates only the fifteen Sort lists; the raw lists are left untouched.
	 */
	private void clearArrays() {
		if (itemIdSort == null) itemIdSort = new ArrayList<Integer>();
		else itemIdSort.clear();
		if (itemNameSort == null) itemNameSort = new ArrayList<String>();
		else itemNameSort.clear();
		if (itemDescSort == null) itemDescSort = new ArrayList<String>();
		else itemDescSort.clear();
		if (pointsSort == null) pointsSort = new ArrayList<Double>();
		else pointsSort.clear();
		if (overrideSort == null) overrideSort = new ArrayList<Integer>();
		else overrideSort.clear();
		if (proteinSort == null) proteinSort = new ArrayList<Double>();
		else proteinSort.clear();
		if (carbsSort == null) carbsSort = new ArrayList<Double>();
		else carbsSort.clear();
		if (fatSort == null) fatSort = new ArrayList<Double>();
		else fatSort.clear();
		if (fiberSort == null) fiberSort = new ArrayList<Double>();
		else fiberSort.clear();
		if (caloriesSort == null) caloriesSort = new ArrayList<Double>();
		else caloriesSort.clear();
		if (sugarSort == null) sugarSort = new ArrayList<Double>();
		else sugarSort.clear();
		if (satFatSort == null) satFatSort = new ArrayList<Double>();
		else satFatSort.clear();
		if (usercreatedSort == null) usercreatedSort = new ArrayList<Integer>();
		else usercreatedSort.clear();
		if (sourceSort == null) sourceSort = new ArrayList<Integer>();
		else sourceSort.clear();
		if (upcSort == null) upcSort = new ArrayList<Integer>();
		else upcSort.clear();
	}
	
	/**
	 * Requests CSV for the lowercased restaurant name, first from the main server and then from
	 * the backup server if the main one does not answer 200. It then appends one entry per CSV
	 * record to each raw list. bReadFileOk ends true only when the headers were read and no
	 * exception occurred.
	 */
	private void fetchFromServer() throws FileNotFoundException, IOException  {
		bReadFileOk = false;
		int statusCode = 0;
		HttpRequest request = null;
		String name, desc, sPoints, sOverride, sProtein, sCarbs, sFat, sFiber, sSource, sUPC, sUserCreated, sCalories, sSugar, sSatFat, sDatabaseId;
		double iPoints, iProtein, iCarbs, iFat, iFiber, iCalories, iSugar, iSatFat;
		int iDatabaseId, iOverride, iUsercreated, iSource, iUPC;
		InputStream is = null;
		CsvReader reader = null;
		
		clearArrays();
		try {
			try {					
				// The Uri builder encodes the name as the food_item query parameter, so spaces and
				// symbols in restaurant names are escaped.
				String urlString = Uri.parse("https://www.primary-server.example/iphone/smart/request_foodv4_category.php")
	                	.buildUpon().appendQueryParameter("food_item", mNameOfRestaurant.toLowerCase()).build().toString();
				request = HttpRequest.get(urlString);
				statusCode = request.code();
			} catch (Exception e) {
				bReadFileOk =  false;
				e.printStackTrace();
			}
			// Anything other than 200 from the main server: try the backup server
			if (statusCode != 200) {
				new CustomToast(myActivity, "Error connecting to main server, trying backup server").show();
				String urlString = Uri.parse("https://www.backup-server.example/iphone/smart/request_foodv4_category.php")
						.buildUpon().appendQueryParameter("food_item", mNameOfRestaurant.toLowerCase()).build().toString();
				request = HttpRequest.get(urlString);
			}
			// The code is read again because request may now be the backup request; -1 marks a
			// missing request.
			if (request != null) statusCode = request.code();
			else statusCode = -1;
			if (statusCode != 200) {
				bReadFileOk = false;
			} else {
				try {
					is = request.buffer();
					// The response is decoded as ISO-8859-1, so each byte maps to one character.
					Charset charset = Charset.forName("ISO-8859-1");
					reader = new CsvReader(is, charset);
					// Fields are read by column name below, so a missing header row means no
					// record can be parsed and the read counts as failed.
					if (reader.readHeaders()) bReadFileOk = true;
					else bReadFileOk = false;
				} catch (IOException e) {
					reader = null;
					e.printStackTrace();
					bReadFileOk = false;
				}
			}
			if (bReadFileOk)
			{
				try {
					while (reader.readRecord())
					{		
						sDatabaseId = reader.get("databaseid");
						name = reader.get("name");
						desc = reader.get("description");			
						sPoints = reader.get("smartpoints");
						sOverride = reader.get("override");		
						sProtein = reader.get("protein");
						sCarbs = reader.get("carbs");
						sFat = reader.get("fat");
						sFiber = reader.get("fiber");
						sUserCreated = reader.get("usercreated");
						sSource = reader.get("source");
						sUPC = reader.get("upc");
						sCalories = reader.get("calories");
						sSugar = reader.get("sugar");
						sSatFat = reader.get("satfat");
							
						// Numeric text is converted through the Utils helpers, whose handling of
						// empty or malformed fields decides what is stored.
						iDatabaseId = Utils.convertStringToInt(sDatabaseId);
						iPoints = Utils.convertStringToDouble(sPoints);
						iProtein = Utils.convertStringToDouble(sProtein);
						iCarbs = Utils.convertStringToDouble(sCarbs);
						iFat = Utils.convertStringToDouble(sFat);
						iFiber = Utils.convertStringToDouble(sFiber);
						iUsercreated = Utils.convertStringToInt(sUserCreated);
						iSource = Utils.convertStringToInt(sSource);
						iUPC = Utils.convertStringToInt(sUPC);	
						iOverride = Utils.convertStringToInt(sOverride);
						iCalories = Utils.convertStringToDouble(sCalories);
						iSugar = Utils.convertStringToDouble(sSugar);
						iSatFat = Utils.convertStringToDouble(sSatFat);
						
                        // When kilojoules are selected, calories are converted at 4.1868 kJ per
                        // kcal, so 100 becomes 418.68.
                        if (Utils.mValueType == Utils.SMARTKILOJOULES_VALUES_SELECTED)
                        	iCalories *= 4.1868;
					
						// All fifteen raw lists receive one value per record in the same order,
						// which keeps them aligned for addToSort and clone.
						itemId.add(iDatabaseId);
						itemName.add(name);
						itemDesc.add(desc);
						points.add(iPoints);
						override.add(iOverride);
						protein.add(iProtein);
						carbs.add(iCarbs);
						fat.add(iFat);
						fiber.add(iFiber);
						calories.add(iCalories);
						sugar.add(iSugar);
						satfat.add(iSatFat);
						usercreated.add(iUsercreated);
						source.add(iSource);
						upc.add(iUPC);
					}   							    
				} catch (IOException e) {
					reader = null;
					bReadFileOk = false;
					e.printStackTrace();
				}
				// After a read error reader was set to null above, so only a reader that finished
				// normally is closed here.
				if (reader != null) reader.close();
			}		
		} catch (Exception e) {
			// Any other exception, including one from the backup request, marks the read as failed
			// without rethrowing.
			bReadFileOk = false;
		}
		return;
	}
	
	private void initOpenDataBases() {
		appState.createAndResumeDbase(24, myActivity, myContext); 
	}
	
	@Override
	public void startManagingCursor(Cursor c) {
	    // The cursor is only handed to the framework on SDK level 10 and below; on later levels
	    // this call does nothing.
	    if(android.os.Build.VERSION.SDK_INT<=10) {
	        super.startManagingCursor(c);
	    }
	}
	
    @Override 
	public void onPause() { 
	    super.onPause();
	    appState = ((MyApplication)myActivity.getApplication());
	    // Each pause releases the database opened by create or resume; onResume reopens it.
	    appState.pauseAndDestroyDbase(24);
	}
    
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    appState = ((MyApplication)myActivity.getApplication());
	    appState.pauseAndDestroyDbase(24);
	}

    @Override
    protected void onResume() {
        super.onResume();
        myActivity = this;
    	myContext = this;
        appState = ((MyApplication)getApplication());      
        // Reopens the database released in onPause and points the shared context back at this
        // instance.
        appState.createAndResumeDbase(24, myActivity, myContext);
    }	
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
