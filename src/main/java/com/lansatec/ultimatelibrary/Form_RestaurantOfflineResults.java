/*
 * Shows the food entries stored for one restaurant, taken from database slot 24, as a filterable
 * list. The restaurant name, date and meal time arrive as intent extras. onCreate opens the
 * database and builds the screen, then a task posted 700 ms later runs the query. The results fill
 * five parallel master lists, duplicate ids are dropped, and the lists are cloned into the "Sort"
 * lists that the adapter displays. Typing in the search box rebuilds the Sort lists from the
 * master lists, and tapping a row opens that item's page.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("DefaultLocale")
public class Form_RestaurantOfflineResults extends BaseActivity{

	private EfficientAdapter myAdapter;
	/**
	 * Master result lists, kept index-aligned: entry i of the ids, names, override, point-string
	 * and weight lists all describe the same database row.
	 */
	private ArrayList<String> DataBaseReadNames;
	private ArrayList<Integer> DataBaseReadIds;
	private ArrayList<Integer> DataBaseReadOverride;
	private ArrayList<String> DataBaseNumPointsString;
	private ArrayList<Float> DataBaseWeightValue;
	/**
	 * Display lists read by EfficientAdapter and the click handler, holding either a clone of the
	 * master lists or the subset that matches the search text, with the same index alignment.
	 */
	private ArrayList<String> DataBaseReadNamesSort;
	private ArrayList<Integer> DataBaseReadIdsSort;
	private ArrayList<Integer> DataBaseReadOverrideSort;
	private ArrayList<String> DataBaseNumPointsStringSort;
	private ArrayList<Float> DataBaseWeightValueSort;
	private ListView l1;
	private BaseActivity myActivity;
	private static Context myContext;
	private int mDateDay = 0;
	private int mDateMonth = 0;
	private int mDateYear = 0;
	/**
	 * Used only when the intent carries no extras; it is forwarded to the item page on click.
	 */
	private int mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
	private Handler  onLineHandler = null;
	private ProgressDialog pd;
	private Integer selectedItem;
	private AutoCompleteTextView edSearchBox;
	private ArrayAdapter<String> textViewAdapter;
	private String mNameOfRestaurant;
	/**
	 * Switches on name-distance scoring and sorting in updateArrays; onCreate sets it to false.
	 */
	private boolean bLimitResults;

	/**
	 * Measurement preference parsed from "measurementSelected", then compared with
	 * Utils.FOOD_WEIGHT_TYPE_GRAMS to choose the metric or imperial units.
	 */
	private int mDefaultFoodWeight;

	private static final float ONEFLOZINMLS   = 29.57353f;
	private static final float ONEONCESINGRAMS = 28.349524f;
	private MyApplication appState;
	/**
	 * Live count of master entries, set from the query result and decremented by removeDuplicates
	 * as rows are removed.
	 */
	private int mTotalItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myActivity = this;
		myContext = this;

		appState = (MyApplication) getApplication();

		// With extras, every value comes from the caller. Without them, the screen falls back to
		// today's date (Calendar.MONTH is zero-based), the name "Unknown" and breakfast.
		if(getIntent().getExtras()!=null){
			Bundle bundle = getIntent().getExtras();
			mDateYear = bundle.getInt("dateValueYear");
			mDateMonth = bundle.getInt("dateValueMonth");
			mDateDay = bundle.getInt("dateValueDay");
			mTimeOfDay = bundle.getInt("timeofday");
			mNameOfRestaurant = bundle.getString("restName");
		}
		else{

			Calendar mainCalendar = Calendar.getInstance();

			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);

			mNameOfRestaurant = "Unknown";
			mDateYear = mainCalendar.get(Calendar.YEAR);
			mDateMonth = mainCalendar.get(Calendar.MONTH);
			mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);

			mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;

		}

		bLimitResults = false;

		// A missing preference reads as "0" before conversion.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		String mPrefVal = prefs.getString("measurementSelected", "0");

		mDefaultFoodWeight = Utils.convertStringToInt(mPrefVal);

		// The master lists must exist before initActivityScreen, because readDataBase eventually
		// fills them from the posted task.
		if(DataBaseReadIds == null){
			DataBaseReadIds = new ArrayList<Integer>();
		}
		else{
			DataBaseReadIds.clear();
		}

		if(DataBaseReadNames == null){
			DataBaseReadNames = new ArrayList<String>();
		}
		else{
			DataBaseReadNames.clear();
		}

		if(DataBaseReadOverride == null){
			DataBaseReadOverride = new ArrayList<Integer>();
		}
		else{
			DataBaseReadOverride.clear();
		}

		if(DataBaseNumPointsString == null){
			DataBaseNumPointsString = new ArrayList<String>();
		}
		else{
			DataBaseNumPointsString.clear();
		}

		if(DataBaseWeightValue == null){
			DataBaseWeightValue = new ArrayList<Float>();
		}
		else{
			DataBaseWeightValue.clear();
		}

		// The database is loaded before the screen is built, because initActivityScreen ends by
		// starting the search.
		initOpenDataBases();
		initActivityScreen();

		howtogoback.show(this);



	}

	private void initActivityScreen() {

		setContentView(R.layout.activity_manage_favourites);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		// Title is the results label with the restaurant name appended.
		String titleString = myContext.getString(R.string.restaurantlist_results)+mNameOfRestaurant;

		this.setTitle(titleString);
		this.getWindow().setTitleColor(Color.BLACK);

		edSearchBox = (AutoCompleteTextView) findViewById(R.id.activity_manage_favourites_search);

		// The drop-down starts empty and is replaced with matching names on each search.
		textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
		edSearchBox.setDropDownWidth(-1);
		edSearchBox.setAdapter(textViewAdapter);
		edSearchBox.addTextChangedListener(mSearchBoxListener);

		l1 = (ListView) findViewById(R.id.favourites_mainListView);

		myAdapter = new EfficientAdapter(this);
		l1.setAdapter(myAdapter);

		l1.setOnItemClickListener(mMessageClickedHandler);

		l1.setFastScrollEnabled(true);
		l1.requestFocus();

		// Runs last, so the adapter and list already exist when the delayed task notifies them.
		readDataBase();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean retval = false;

		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			retval = true;
		} else {
			retval = super.onOptionsItemSelected(item);
		}

		return(retval);
	}

	private BaseActivity getActivity() {
		return myActivity;
	}

	/**
	 * Called on every keystroke. Each master entry whose lower-cased name contains the lower-cased
	 * query is copied into the Sort lists and the autocomplete adapter. An empty query matches
	 * every entry, so the full list returns. Names shorter than the query are skipped without a
	 * test, since they cannot contain it.
	 */
	private void updateDisplayList() {

		String myInputString = edSearchBox.getText().toString();
		Integer searchLength = myInputString.length();	
		Integer iNumberAdded = 0;

		myInputString = myInputString.toLowerCase();
		String iItemName;

		// Only the Sort lists are cleared; the master lists stay intact as the source for the next
		// filter.
		clearArrays();

		textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
		edSearchBox.setAdapter(textViewAdapter);

		for(int i=0;i<DataBaseReadNames.size();i++){

			iItemName = DataBaseReadNames.get(i);

			if(searchLength<=iItemName.length()){

				String lowerText = iItemName.toLowerCase();
				if(lowerText.contains(myInputString)){

					addToSort(i);

					textViewAdapter.add(iItemName);
					iNumberAdded++;

				}
			}
		}
		// With no match, the autocomplete gets a fresh empty adapter, so no stale suggestions
		// appear.
		if(iNumberAdded==0){
			textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
			edSearchBox.setAdapter(textViewAdapter);			
		}

		myAdapter.notifyDataSetChanged();

	}

	/**
	 * Appends master entry offset to all five Sort lists together, which keeps them aligned.
	 */
	private void addToSort(int offset) {

		DataBaseReadIdsSort.add(DataBaseReadIds.get(offset));
		DataBaseReadNamesSort.add(DataBaseReadNames.get(offset));
		DataBaseReadOverrideSort.add(DataBaseReadOverride.get(offset));
		DataBaseNumPointsStringSort.add(DataBaseNumPointsString.get(offset));
		DataBaseWeightValueSort.add(DataBaseWeightValue.get(offset));

	}

	/**
	 * Reopens database slot 24 and empties the display, then hands the actual query to the delayed
	 * task.
	 */
	private void readDataBase() {

		appState.createAndResumeDbase(24,myActivity,myContext);

		clearArrays();

		start_offline_search();

	}


	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id){

			// Position indexes the Sort lists, because those are what the adapter shows, including
			// after filtering.
			selectedItem = position;
			int rowsid = (Integer)DataBaseReadIdsSort.get(selectedItem);

			Intent frequentMessages = new Intent(getActivity(), Form_DataBase_Item_Page.class);
			// CLEAR_TOP with SINGLE_TOP reuses an item page already on the stack rather than
			// stacking another.
			frequentMessages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle bundle = new Bundle();
			bundle.putInt("rowid", rowsid);
			bundle.putInt("timeofday",mTimeOfDay);
			bundle.putInt("dateValueYear",mDateYear);
			bundle.putInt("dateValueMonth",mDateMonth);
			bundle.putInt("dateValueDay",mDateDay);
			frequentMessages.putExtras(bundle);
			startActivity(frequentMessages);

		}
	};

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Counts 0 until the first clearArrays or results copy creates the Sort lists.
			return (DataBaseReadIdsSort == null) ? 0 : DataBaseReadIdsSort.size();
		}

		public Object getItem(int position) {
			return position;
		}


		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Guards against a position past the current Sort list size, for example after a
			// filter shrank it.
			if (position >= DataBaseReadIdsSort.size()) {
				return null;
			}

			View row = null;
			ViewHolder holder=null;

			int iOverride = (Integer)DataBaseReadOverrideSort.get(position);

			// Recycled rows keep their ViewHolder in the tag; new rows are inflated and tagged.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.row_database_entry_add, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}

			holder.text = (TextView)convertView.findViewById(R.id.row_database_item1);
			holder.text2 = (TextView)convertView.findViewById(R.id.row_database_item2);
			holder.disclosure = (ImageView)convertView.findViewById(R.id.disclosureindicator);

			// Row background is picked from the override value: 1299 and 1 get their own fixed
			// colours, and anything else is reset to 0. The reset matters on recycled rows, which
			// would otherwise keep an earlier colour.
			if(iOverride==1299){
				convertView.setBackgroundColor(0xBBBBBBFF);
				holder.disclosure.setVisibility(View.VISIBLE);
			}
			else if(iOverride==1){
				convertView.setBackgroundColor(0xAA009900);
				holder.disclosure.setVisibility(View.VISIBLE);
			}
			else{

				convertView.setBackgroundColor(0);
				holder.disclosure.setVisibility(View.VISIBLE);
			}

			holder.text.setSingleLine(true);
			holder.text.setText(DataBaseReadNamesSort.get(position));
			holder.text2.setText(DataBaseNumPointsStringSort.get(position));

			// When the name measures at least as wide as the TextView's measured width,
			// single-line mode is lifted so the name can wrap.
			boolean bIsIt = isTooLarge(holder.text, DataBaseReadNamesSort.get(position));

			if(bIsIt){
				holder.text.setSingleLine(false);
			}

			row = convertView;
			return row;
		}
		private boolean isTooLarge(TextView text, String newText) {
			float textWidth = text.getPaint().measureText(newText);
			return (textWidth >= text.getMeasuredWidth ());
		}
		class ViewHolder{

			TextView text;
			TextView text2;
			ImageView disclosure;
		}
	}

	private TextWatcher mSearchBoxListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Refilters on every text change, so the list follows the box as each character is
			// typed or deleted.
			updateDisplayList();

		}

	};

	private void hideKeyboard() {
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch(Exception e){
			Log.e("Tab3Fragment", "hideKeyboard");
			Log.e("Tab3Fragment", "Exception", e);
		}
	}

	private void start_offline_search() {
		hideKeyboard();

		// The Handler is created on the UI thread, so the posted task runs there too and can touch
		// views directly.
		if(onLineHandler==null){
			onLineHandler = new Handler();
		}

		if(onLineHandler!=null){
			// Removing any pending run first means repeated calls within 700 ms produce one query,
			// not several.
			onLineHandler.removeCallbacks(mRetrieveDataResultsTask);
			onLineHandler.postDelayed(mRetrieveDataResultsTask, 700);

			try{
				// The dialog is dismissed by retrieveFromDatabase once the query finishes; a
				// failure to show it is only logged.
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Retrieving Restaurant Details");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.show();
			}

			catch(Exception e){
				Log.e("Form_RestaurantList","Could not show dialog start_offline_search");
			}

		}
	}

	private Runnable mRetrieveDataResultsTask = new Runnable(){
		public void run() {

			// The query fills the master lists first, and then finalising copies them into the
			// displayed lists.
			retrieveFromDatabase();
			onLineResultsFinalise();

		}

	};

	private void onLineResultsFinalise() {

		hideKeyboard();

		//DataBaseReadIds should contain the ids from either the search or database

		DataBaseReadIdsSort =  (ArrayList<Integer>) DataBaseReadIds.clone();
		// Clones are needed because clearArrays empties the Sort lists on each search; if they
		// shared objects with the master lists, filtering would erase the results.
		DataBaseReadNamesSort = (ArrayList<String>) DataBaseReadNames.clone();
		DataBaseReadOverrideSort = (ArrayList<Integer>) DataBaseReadOverride.clone();
		DataBaseNumPointsStringSort = (ArrayList<String>) DataBaseNumPointsString.clone();
		DataBaseWeightValueSort = (ArrayList<Float>) DataBaseWeightValue.clone();
		
		myAdapter.notifyDataSetChanged();

		// Scrolls back to the first row after new results arrive.
		l1.setSelection(0);

		l1.requestLayout();

	}

	private void retrieveFromDatabase(){

		clearArrays();

		int numitems;

		mTotalItems = 0;

		// The restaurant name is the search term, and the call returns how many rows the database
		// object now holds for reading by index.
		numitems = appState.DBaseManager[24].DBFoodData.searchStartWildCardItem(mNameOfRestaurant, false,bLimitResults,true);		
		mTotalItems = updateArrays(numitems);
		// mTotalItems must equal the master list size before this, which holds because
		// updateArrays returns num after adding exactly num entries.
		removeDuplicates();
		
		if(pd!=null){
			pd.dismiss();
			pd=null;
		}
	}
	
	/**
	 * Trims the name and cuts it at the first "("; for example "Burger (large)" becomes "Burger ",
	 * and a name with no bracket is returned trimmed.
	 */
	private String levenString(String input){

		String retStr;
		input = input.trim();

		int location = input.indexOf("(");
		if(location==-1){
			retStr = input;
		}
		else{
			retStr = input.substring(0,location);
		}

		return retStr;
	}

	private int minimum(int a, int b, int c) {
		return Math.min(Math.min(a, b), c);
	}

	/**
	 * Standard edit-distance table: cell [i][j] holds the edits needed to turn the first i chars
	 * of str1 into the first j of str2. The total is divided by the shorter length. For "cat" and
	 * "cart" the distance is 1, the shorter length is 3, and the result is about 0.333.
	 */
	public  float computeLevenshteinDistance(CharSequence str1,CharSequence str2) {
		int[][] distance = new int[str1.length() + 1][str2.length() + 1];

		for (int i = 0; i <= str1.length(); i++)
			distance[i][0] = i;
		for (int j = 0; j <= str2.length(); j++)
			distance[0][j] = j;

		for (int i = 1; i <= str1.length(); i++)
			for (int j = 1; j <= str2.length(); j++)
				distance[i][j] = minimum(
						distance[i - 1][j] + 1,
						distance[i][j - 1] + 1,
						distance[i - 1][j - 1]
								+ ((str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0
										: 1));

		float values = distance[str1.length()][str2.length()];

		if(str1.length()>str2.length()){
			values = values /str2.length();
		}
		else{
			values = values /str1.length();
		}

		return values;
	}

	/**
	 * Reads num rows by index from database slot 24 into temporary lists. When bLimitResults is
	 * set, it bubble-sorts them together by ascending name distance. It then refills the cleared
	 * master lists in that order and returns num unchanged.
	 */
	private int updateArrays(int num) {

		DataBaseReadIds.clear();
		DataBaseReadNames.clear();
		DataBaseReadOverride.clear();
		DataBaseNumPointsString.clear();
		DataBaseWeightValue.clear();

		ArrayList<Integer>  tmpDataBaseReadIds  = new ArrayList<Integer>();
		ArrayList<String>  tmpDataBaseReadNames  = new ArrayList<String>();
		ArrayList<Integer>  tmpDataBaseReadOverride = new ArrayList<Integer>();
		ArrayList<String>  tmpDataBaseNumPointsString = new ArrayList<String>();
		ArrayList<Float>  tmpDataBaseWeightValue = new ArrayList<Float>();

		for(int i=0;i<num;i++){

			tmpDataBaseReadIds.add(appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(i, 0));

			String name = appState.DBaseManager[24].DBFoodData.getFoodArrayString(i, 2);

			float asda = 0;
			
			if(bLimitResults){
				// Without bLimitResults every weight stays 0, so the order is left as the database
				// returned it.
				asda = computeLevenshteinDistance(mNameOfRestaurant, levenString(name));	
			}
			 
			tmpDataBaseReadNames.add(name);
			tmpDataBaseReadOverride.add(appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(i, 13));
			tmpDataBaseWeightValue.add(Float.valueOf(asda));
			// The point string is built from the same row index i, so it lines up with the id and
			// name read above.
			tmpDataBaseNumPointsString.add(buildPointString(i));
		}

		if(bLimitResults){
			boolean bSwapped = false;

			do{
				bSwapped = false;
				for(int i=0;i<tmpDataBaseReadIds.size()-1;i++){

					// Ascending order puts the closest name matches first. All five lists are
					// swapped at the same index to keep them aligned, and the loop repeats until a
					// full pass makes no swap.
					if(tmpDataBaseWeightValue.get(i)>tmpDataBaseWeightValue.get(i+1)){

						bSwapped  = true;

						int tmpId = tmpDataBaseReadIds.get(i);
						String tmpName = tmpDataBaseReadNames.get(i);
						Integer tmpOverride = tmpDataBaseReadOverride.get(i);
						String tmpNumPntString = tmpDataBaseNumPointsString.get(i);
						Float tmpWeightVal = tmpDataBaseWeightValue.get(i);

						tmpDataBaseReadIds.set(i,tmpDataBaseReadIds.get(i+1));
						tmpDataBaseReadNames.set(i,tmpDataBaseReadNames.get(i+1));
						tmpDataBaseReadOverride.set(i,tmpDataBaseReadOverride.get(i+1));
						tmpDataBaseNumPointsString.set(i,tmpDataBaseNumPointsString.get(i+1));
						tmpDataBaseWeightValue.set(i,tmpDataBaseWeightValue.get(i+1));

						tmpDataBaseReadIds.set(i+1,tmpId);
						tmpDataBaseReadNames.set(i+1,tmpName);
						tmpDataBaseReadOverride.set(i+1,tmpOverride);
						tmpDataBaseNumPointsString.set(i+1,tmpNumPntString);
						tmpDataBaseWeightValue.set(i+1,tmpWeightVal);
					}
				}
			}while(bSwapped);
		}


		for(int i=0;i<tmpDataBaseReadIds.size();i++){
			
			DataBaseReadIds.add(tmpDataBaseReadIds.get(i));
			DataBaseReadNames.add(tmpDataBaseReadNames.get(i));
			DataBaseReadOverride.add(tmpDataBaseReadOverride.get(i));
			DataBaseNumPointsString.add(tmpDataBaseNumPointsString.get(i));
			DataBaseWeightValue.add(tmpDataBaseWeightValue.get(i));			
		}

		return num;
	}

	private void removeDuplicates(){


		// Keeps the first occurrence of each id and removes later ones from all five master lists.
		// For ids [5,7,5,5] the result is [5,7]: each removal lowers mTotalItems, and k-- makes
		// the entry that slid into slot k get checked too.
		for(int i = 0; i<mTotalItems -1; i++ )
		{
			int rowid1 = Integer.valueOf(DataBaseReadIds.get(i));

			for(int k = i+ 1; k<mTotalItems; k++)
			{
				int rowid2 = Integer.valueOf(DataBaseReadIds.get(k));

				if(rowid1  ==  rowid2)
				{
					DataBaseReadNames.remove(k);
					DataBaseReadIds.remove(k);
					DataBaseReadOverride.remove(k);
					DataBaseNumPointsString.remove(k);
					DataBaseWeightValue.remove(k);

					mTotalItems = mTotalItems -1;	
					// the next entry has shifted into slot k, check it again
					k--;
				}
			}
		}
	}

	/**
	 * Builds a row's subtitle: the points value plus either a portion size in the chosen unit or,
	 * for fixed-override rows, a count, size, weight and serving description.
	 */
	private String buildPointString(int position){

		int iOverride = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 13);
		int iCategory = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 9);

		int foodweight = 0;

		// Soft drinks use ml or fl oz, and all other food uses grams or ounces, with metric chosen
		// only when the preference equals the grams constant.
		if(iCategory==Utils.CATEGORY_SOFTDRINKS){
			if(mDefaultFoodWeight==Utils.FOOD_WEIGHT_TYPE_GRAMS){
				foodweight = Utils.FOOD_WEIGHT_TYPE_ML;
			}	
			else{
				foodweight = Utils.FOOD_WEIGHT_TYPE_FLOZ;
			}
		}
		else{
			if(mDefaultFoodWeight==Utils.FOOD_WEIGHT_TYPE_GRAMS){
				foodweight = Utils.FOOD_WEIGHT_TYPE_GRAMS;
			}	
			else{
				foodweight = Utils.FOOD_WEIGHT_TYPE_OZS;
			}
		}

		float pointsValue = 0;
		float iPortionGrams;				

		// Three cases follow: a zero override shows 0 points, a fixed override uses a stored UK or
		// US value, and any other value computes points from the nutrient columns.
		if(iOverride==Utils.OVERRIDE_ZERO){
			pointsValue = 0;
		}
		else if(iOverride==Utils.OVERRIDE_FIXED){
			int iUKValue = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 11);
			int iUSAValue = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 12);

			if((Utils.TYPEOFPROPOINTS == Utils.PROPOINTS_POINTS_SELECTED)||(Utils.TYPEOFPROPOINTS == Utils.OZPROPOINTS_POINTS_SELECTED)){
				// The value for the active points type is preferred, and the other is used only
				// when the preferred one is 0 and the other is not. For example, in UK mode with
				// UK 0 and US 4, the result is 4.
				if((iUKValue!=0)||(iUSAValue==0)){
					pointsValue = iUKValue;
				}
				else{
					pointsValue = iUSAValue;
				}
			}
			else{
				if((iUSAValue!=0)||(iUKValue==0)){
					pointsValue = iUSAValue;
				}
				else{
					pointsValue = iUKValue;
				}
			}

		}
		else{
			float iProteinGrams = appState.DBaseManager[24].DBFoodData.getFoodArrayFloat(position, 3);
			float iCarbsGrams = appState.DBaseManager[24].DBFoodData.getFoodArrayFloat(position, 4);	
			float iFatGrams = appState.DBaseManager[24].DBFoodData.getFoodArrayFloat(position, 5);
			float iFiberGrams = appState.DBaseManager[24].DBFoodData.getFoodArrayFloat(position, 6);
			iPortionGrams = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 8);
			float iPerGrams = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 7);
			// Nutrient grams from columns 3 to 6 are passed with the per-amount (column 7) and
			// portion (column 8) to Utils.calculateProPoints.
			pointsValue = Utils.calculateProPoints(iProteinGrams, iCarbsGrams, iFatGrams, iFiberGrams, iPerGrams, iPortionGrams);
		}

		String numPointsString = "";

		if(iOverride!=Utils.OVERRIDE_FIXED){
			iPortionGrams = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 8);
			numPointsString = myContext.getString(R.string.manager_favourites_propoints);
			numPointsString += Float.toString(pointsValue);
			numPointsString += " , "+myContext.getString(R.string.database_portionsize)+" ";
			float iPortionOzs;

			// Metric units show the stored portion as it is. Imperial units divide it by ml per fl
			// oz for drinks or by grams per ounce for food, then round with
			// Utils.floatToTwoDecPlace; for example 355 ml becomes about 12.0 fl oz.
			if((foodweight==Utils.FOOD_WEIGHT_TYPE_ML) || (foodweight == Utils.FOOD_WEIGHT_TYPE_GRAMS)){
				numPointsString += Float.toString(iPortionGrams)+" ";
			}
			else{
				if(iCategory==Utils.CATEGORY_SOFTDRINKS){				
					iPortionOzs = iPortionGrams / ONEFLOZINMLS;
					iPortionOzs = Utils.floatToTwoDecPlace(iPortionOzs);
				}
				else{
					iPortionOzs = iPortionGrams / ONEONCESINGRAMS;
					iPortionOzs = Utils.floatToTwoDecPlace(iPortionOzs);
				}

				numPointsString += Float.toString(iPortionOzs)+" ";
			}


			// The unit label is picked by the numeric foodweight value, and any value outside 0 to
			// 7 gets no label.
			switch(foodweight){
			case 0:numPointsString += myContext.getString(R.string.general_grams);
			break;
			case 1:numPointsString += myContext.getString(R.string.general_ozs);
			break;
			case 2:numPointsString += myContext.getString(R.string.general_tbsp);
			break;
			case 3:numPointsString += myContext.getString(R.string.general_items);
			break;
			case 4:numPointsString += myContext.getString(R.string.general_cups);
			break;
			case 5:numPointsString += myContext.getString(R.string.general_tsp);
			break;
			case 6:numPointsString += myContext.getString(R.string.general_ml);
			break;
			case 7:numPointsString += myContext.getString(R.string.general_floz);
			break;			
			}
		}

		else{
			numPointsString = myContext.getString(R.string.manager_favourites_propoints);
			numPointsString += Float.toString(pointsValue);

			// For fixed rows, columns 3, 4, 5 and 8 are read as integers for count, weight index,
			// serving-type index and portion size.
			int iNumItems = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 3);
			int iPortionSize = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 8);
			int iFoodWeight = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 4);
			int iPortionType = appState.DBaseManager[24].DBFoodData.getFoodArrayInteger(position, 5);
			Resources res = myContext.getResources();

			// When both count and size are 0, only the points appear.
			if((iNumItems!=0)||(iPortionSize!=0)){
				numPointsString += " - "+Integer.toString(iNumItems) + " x " + Integer.toString(iPortionSize);

				String foodWeights[] = res.getStringArray(R.array.fixedFoodWeights);

				// Each index is checked against the Utils total before the resource array is read,
				// so an out-of-range value just omits that word.
				if(iFoodWeight< Utils.TOTALFIXEDFOODWEIGHTS){
					numPointsString += " "+foodWeights[iFoodWeight]+" ";
				}

				String servingTypes[] = res.getStringArray(R.array.fixedServingTypes);

				if(iPortionType< Utils.TOTALFIXEDFOODTYPES){
					numPointsString += " "+servingTypes[iPortionType];
				}
			}
		}

		return numPointsString;
	}


	/**
	 * Empties, or creates on first use, only the five Sort lists.
	 */
	private void clearArrays(){

		if(DataBaseReadIdsSort == null){
			DataBaseReadIdsSort = new ArrayList<Integer>();
		}
		else{
			DataBaseReadIdsSort.clear();
		}

		if(DataBaseReadNamesSort == null){
			DataBaseReadNamesSort = new ArrayList<String>();
		}
		else{
			DataBaseReadNamesSort.clear();
		}

		if(DataBaseReadOverrideSort == null){
			DataBaseReadOverrideSort = new ArrayList<Integer>();
		}
		else{
			DataBaseReadOverrideSort.clear();
		}

		if(DataBaseNumPointsStringSort == null){
			DataBaseNumPointsStringSort = new ArrayList<String>();
		}
		else{
			DataBaseNumPointsStringSort.clear();
		}

		if(DataBaseWeightValueSort == null){
			DataBaseWeightValueSort = new ArrayList<Float>();
		}
		else{
			DataBaseWeightValueSort.clear();
		}
	}

	private void initOpenDataBases(){

		// A load failure is reported to the user with a toast instead of ending the activity,
		// which then shows an empty list.
		appState.createAndResumeDbase(24,myActivity,myContext);

		try
		{
			appState.DBaseManager[24].DBFoodData.loadDb(myContext);
		}
		catch (Exception e) {
			e.printStackTrace();
			CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.database_internalerror));
			toast.show();
		}

	}


	@Override
	public void startManagingCursor(Cursor c) {
		// Call managed Cursor only in Immediate mode (below version 11)
		if (Build.VERSION.SDK_INT <= 10) {
			super.startManagingCursor(c);
		}
		return;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Slot 24 is released on every pause, and onResume creates it again.
		appState = (MyApplication)myActivity.getApplication();
		appState.pauseAndDestroyDbase(24);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		appState = (MyApplication)myActivity.getApplication();
		appState.pauseAndDestroyDbase(24);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		myActivity = this;
		myContext = this;

		appState = (MyApplication) this.getApplication();
		// Re-acquires database slot 24 after a pause, matching the release in onPause.
		appState.createAndResumeDbase(24,myActivity,myContext);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
