package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The Manage Meals Form is simply a list of saved meals which can be searched and then added to the points diary
 * for recording as meals eaten.
 * 
 * This activity can be opened in two modes, managing the meals, and selecting a meal and adding it to a given time of day.
 * This option is selected based on the values in the bundle to this activity
 */
@SuppressLint("DefaultLocale")
public class Form_Manage_Meals extends BaseActivity {


	// Attributes for the current study
	private MyApplication appState;
	/**
	 * Static, and reassigned to the current instance in both onCreate and onResume.
	 */
	private static Context myContext;
	private FragmentActivity myActivity;

	private EfficientAdapter myAdapter;				// Our list view adapter handle
	public	ArrayList<String> FavouriteName = null;		// Array list of meal names
	public  ArrayList<Integer> FavouriteRowId = null;	// Array list of meal rowIds
	private ArrayList<String> FavouriteNameSort;		// Array list of meals that match users search criteria
	private ArrayList<Integer> FavouriteRowIdSort;		// Array list of meal rowIds that match users search criteria

	private ClearableAutoComplete edSearchBox;			// Text entry search box for filtering the meals by name

	private Button mCreateMealBtn;						// Create a new Meal button
	
	private ListView l1;								// Our list view for meals
	
	private QuickAction quickAction;					// Our quick action context menu for the list items

	private ArrayAdapter<String> textViewAdapter;		// Handle for the suggestion for search box

	private boolean mLaunchType;						// How the form was opened determines what mode this will run in
	private int mDateDay = 0;							// What day we are adding to (if required)
	private int mDateMonth = 0;							// What month we are adding to (if required)
	private int mDateYear = 0;							// What year we are adding to (if required)
	private int mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
	
	// Action ID's for the dialogue operation form listview that comes up
	private static final int ID_ADDDIARY 		= 2;
	private static final int ID_EDITITEM 		= 3;
	private static final int ID_DELETEITEM 		= 4;

	private Integer selectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myActivity = this;
		myContext = this;

		// Collect the Application class variables from this study session
		appState = ((MyApplication)getApplication());
		
		if (getIntent().getExtras() != null) {
			Bundle bundle = this.getIntent().getExtras();
			// getBoolean gives false when "startOption" is absent, so any launch without it opens
			// in manage mode for today's breakfast.
			if (!bundle.getBoolean("startOption")) {
				mLaunchType = false;
				Calendar mainCalendar = Calendar.getInstance();
				mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
				mDateYear = mainCalendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so January is stored as 0, matching whatever the
				// bundle passes in add mode.
				mDateMonth =  mainCalendar.get(Calendar.MONTH);
				mDateDay =  mainCalendar.get(Calendar.DAY_OF_MONTH);
				mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
			} else {
				// In add mode the date and time of day come from the caller and are handed on
				// unchanged to the add-to-diary dialogs.
				mLaunchType = true;
				mDateYear  = bundle.getInt("dateValueYear");
				mDateMonth = bundle.getInt("dateValueMonth");
				mDateDay   = bundle.getInt("dateValueDay");
				mTimeOfDay = bundle.getInt("timeofday");
			}
		} else {
			mLaunchType = false;
			Calendar mainCalendar = Calendar.getInstance();
			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			mDateYear = mainCalendar.get(Calendar.YEAR);
			mDateMonth =  mainCalendar.get(Calendar.MONTH);
			mDateDay =  mainCalendar.get(Calendar.DAY_OF_MONTH);
			mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
		}
		
		// The database must be open before initActivityScreen, because that reads the meal list
		// straight away.
		initOpenDataBases();
		initActivityScreen();

		quickAction = null;

		// Show the how to use option at the start of the session (If user wishes, not shown again)
		howtogoback.show(this);
	}
	
	private void initActivityScreen() {
		
		setContentView(R.layout.activity_manage_meals);

        // Up navigation is handled in onOptionsItemSelected as a back press.
        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        
		// When opened to add to the diary, use the add meals title
		if (mLaunchType) {
			String titleString = myContext.getString(R.string.add_meals_title);
			setTitle(titleString);
			getWindow().setTitleColor(Color.BLACK);
		}
		
        // Text entry for search box
		edSearchBox = (ClearableAutoComplete)findViewById(R.id.activity_manage_favourites_search);		// Search function - the suggestion box and title
        textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);	// Instantiate the handle to move data to and from
        edSearchBox.setDropDownWidth(-1); 										// Set to -1 to fill the available space
        edSearchBox.setAdapter(textViewAdapter); 								// Set the views adapter
        edSearchBox.addTextChangedListener(mSearchBoxListener);					// Set the text change listener for the search box when user types

        // Create a new meal button
		mCreateMealBtn = (Button)findViewById(R.id.activity_manage_meals_create);										
		mCreateMealBtn.setOnClickListener(new mMultiButtonListener());	

		// read database of complete values to display to the list view
		readDataBase();
		
		l1 = (ListView)findViewById(R.id.favourites_mainListView);		// List view for the meal items
        myAdapter = new EfficientAdapter(this);							// Instantiate the list adapter
        l1.setAdapter(myAdapter);										// Apply the adapter to the list view
        l1.setOnItemClickListener(mMessageClickedHandler);				// Short click brings up the quick action menu
        l1.setFastScrollEnabled(true);									// Fast scroll
        
		// Reset focus back to the list to start with
		l1.requestFocus();
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
	 	case android.R.id.home:
	 		// Up behaves exactly like the back button, returning to whichever screen opened this
	 		// form.
	 		super.onBackPressed();
	 		break;
	 	default:
	 		result = super.onOptionsItemSelected(item);
	 	}
	 	return result;
	}

	/**
     * @return a reference to the Activity
     */
    private FragmentActivity getActivity() {
        return myActivity;
    }
    
	// Click listener for the meal items, brings up the quick action menu
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The placeholder row added when there are no meals carries the row id -12345, so
			// tapping it opens no menu.
			if (FavouriteRowIdSort.get(position) != -12345) {	
				
		        Resources res = getResources();
		        String[] items = res.getStringArray(R.array.manageMealOptions);
		        
		    	ActionItem	submitAddDiary 		= new ActionItem	(ID_ADDDIARY 		, items[0]	, getResources().getDrawable(R.drawable.icn_adddiary_gray));
		    	ActionItem  submitEdit 			= new ActionItem	(ID_EDITITEM 		, items[1]	, getResources().getDrawable(R.drawable.icn_edititem_white));
		    	ActionItem  submitDelete 		= new ActionItem	(ID_DELETEITEM 		, items[2]	, getResources().getDrawable(R.drawable.icn_deleteitem_white));

				quickAction = new QuickAction(myActivity, 1);
		
				quickAction.addActionItem(submitAddDiary);
				quickAction.addActionItem(submitEdit);
				quickAction.addActionItem(submitDelete);
		
				quickAction.show(v);
				// Animation style 4 is set after show, just as the popup is handled throughout
				// this form.
				quickAction.setAnimStyle(4);
					
				// Position in the filtered list, so it must only be used to index
				// FavouriteRowIdSort, never FavouriteRowId.
				selectedItem = position;
		             
				//setup the action item click listener
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {				
						ActionItem actionItem = quickAction.getActionItem(pos);
			           
						if (actionItem.getActionId() == ID_ADDDIARY) 			 addItem();
						else if (actionItem.getActionId() == ID_EDITITEM) 		 editItem();
						else if (actionItem.getActionId() == ID_DELETEITEM)		 deleteItem();
					}
				});

				// Setup on dismiss listener, clear the quick action handle
				quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
					@Override
					public void onDismiss() {		
						quickAction = null;
					}
				});			
			}
		}
	};
    
	/*
	 * User has selected the option to add this item to the points diary
	 */
	private void addItem() {

		// Return the rowId num associated with this object
		int rowId = FavouriteRowIdSort.get(selectedItem);
		
		// Return the rowId num associated with this object
		int realRowId = appState.DBaseManager[24].DBFavourites.getMealInteger(rowId, 0);
		
		// Value type 0 uses the plain meal dialog, and any other value uses the smart meal dialog;
		// both get the same date and time of day.
		if (Utils.getValuesTypeForDataBase() == 0) {
			Dialog_Meal_MultiAddToPointsDiary myDialog = new Dialog_Meal_MultiAddToPointsDiary(myActivity, myActivity, "", new addMultiListener(), realRowId, appState.DBaseManager[24], mDateDay, mDateMonth, mDateYear, mTimeOfDay);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.show();
		} else {
			Dialog_SmartMeal_MultiAddToPointsDiary myDialog = new Dialog_SmartMeal_MultiAddToPointsDiary(myActivity, myActivity, "", new addSmartMultiListener(), realRowId, appState.DBaseManager[24], mDateDay, mDateMonth, mDateYear, mTimeOfDay);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.show();			
		}
	}

	// Ready listener for the add to diary dialog
	private class addMultiListener implements Dialog_Meal_MultiAddToPointsDiary.ReadyListener {
		@Override
		public void ready(String name) {	
			// The application state is fetched again before the list is reloaded from the
			// database.
			appState = ((MyApplication)myActivity.getApplication());
			
	        new CustomToast(myActivity, name).show();	
	        
			// re-read the database
			readDataBase();
			updateDisplayList();
			
			// If we opened this as a form to add to diary, then end this activity
			if (mLaunchType) {
				// In add mode the form exists only to pick one meal, so it closes after a
				// successful add.
				myActivity.finish();
			}
		}
	}	
	private class addSmartMultiListener implements Dialog_SmartMeal_MultiAddToPointsDiary.ReadyListener {
		@Override
		public void ready(String name) {	
			appState = ((MyApplication)myActivity.getApplication());
			
	        new CustomToast(myActivity, name).show();	
	        
			// re-read the database
			readDataBase();
			updateDisplayList();
			
			// If we opened this as a form to add to diary, then end this activity
			if (mLaunchType) {
				myActivity.finish();
			}
		}
	}		

	private void editItem() {
		// Return the rowId num associated with this object
		int rowId = FavouriteRowIdSort.get(selectedItem);
		
		// Return the rowId num associated with this object
		int realRowId = appState.DBaseManager[24].DBFavourites.getMealInteger(rowId, 0);
		
		//Open the activity for editing this item
		Intent intent = new Intent(getActivity(), Form_Manage_Meal_Create.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing create form instead of stacking another
		// copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b = new Bundle();
		// startOption true with a meal id opens the create form in edit mode for that meal.
		b.putBoolean("startOption", true);			// This is a user pushed start
		b.putInt("mealid", realRowId);				// This is the meal item to populate when editing..
		intent.putExtras(b);
		startActivity(intent);	
		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out); 
	}

	// User has selected the button to create a new meal
	private class mMultiButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			// Open the activity for this item
			Intent intent = new Intent(getActivity(), Form_Manage_Meal_Create.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out); 			
		}
	}

	private void deleteItem() {
		// Return the rowId num associated with this object
		int rowId = FavouriteRowIdSort.get(selectedItem);
		
		// Open the dialog to confirm deleting this item
		Dialog_Delete_Meal myDialog = new Dialog_Delete_Meal(myActivity, "", new deleteItemListener(), rowId, appState.DBaseManager[24]);
		myDialog.show();
	}
	
	// Ready listener for the delete dialog
	private class deleteItemListener implements Dialog_Delete_Meal.ReadyListener {
		@Override
		public void ready(String name) {	
			appState = ((MyApplication)myActivity.getApplication());
			
	        new CustomToast(myActivity, name).show();	
	        
			// re-read the database
			readDataBase();
			// Re-reading rebuilds both lists from the database, so the deleted meal disappears and
			// the current search filter is reapplied.
			updateDisplayList();
		}
	}
	
	// This is the holder class for each row in the adapter
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of filtered meals.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// The adapter can be asked for a count before readDataBase has built the filtered
			// list, so null counts as empty.
			return FavouriteNameSort == null ? 0 : FavouriteNameSort.size();
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficient to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated each time
			View view = mInflater.inflate(R.layout.row_favourites, null);

			// Creates a ViewHolder and store references to the two children views
			// we want to bind data to.
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView)view.findViewById(R.id.row_favourites_item1);
			holder.text2 = (TextView)view.findViewById(R.id.row_favourites_item2);

			view.setTag(holder);

			// Bind the data with the holder.
			holder.text.setText(FavouriteNameSort.get(position));
			holder.text2.setText("");
			
			return view;
		}

		class ViewHolder {
			TextView text;
			TextView text2;
		}
	}

	// Listen for any search changes so we can update the meal list accordingly
	private TextWatcher mSearchBoxListener = new TextWatcher() {
		public void afterTextChanged (Editable s) {
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		 
		public void onTextChanged(CharSequence s, int start, int before, int count) {
				 
			// Lets the search box update its clear button on every edit, including the edit caused
			// by pressing clear.
			edSearchBox.clrButtonHandler();
			if ((edSearchBox.justCleared)) {
				edSearchBox.justCleared = false;
			}

			// Update the visible list
			updateDisplayList();
		}
	};
	
	// User has entered a search query, reflect in the list view
	private void updateDisplayList() {
		// Get the current search text
		String myInputString = edSearchBox.getText().toString();
	   	Integer searchLength = myInputString.length();
	   	int iNumberAdded = 0;

	   	// Convert to all lower case for case insensitive comparision
		myInputString = myInputString.toLowerCase();

		// Empty the list
		FavouriteNameSort.clear();
		FavouriteRowIdSort.clear();

		// Reset the search dropdown list
        textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
        edSearchBox.setAdapter(textViewAdapter);
        
		for (int i = 0; i < FavouriteName.size(); i++) {
			String favName = FavouriteName.get(i);
			Integer favRowId = FavouriteRowId.get(i);
	    	// A name shorter than the query cannot contain it, so the lowercase copy is skipped.
	    	// An empty query has length 0 and contains("") is true, so every meal is listed.
	    	if (searchLength <= favName.length()) {
				String lowerFavName = favName.toLowerCase();
				if (lowerFavName.contains(myInputString)) {
					FavouriteNameSort.add(favName);
					FavouriteRowIdSort.add(favRowId);
					textViewAdapter.add(favName);
					iNumberAdded++;
				}
	    	}
	    }
		
		// With no matches the suggestion dropdown gets a fresh empty adapter.
		if (iNumberAdded == 0) {
	         textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
	         edSearchBox.setAdapter(textViewAdapter);
		}		
        
		myAdapter.notifyDataSetChanged();
	}
	
	private void readDataBase() {
		// Initialise the array list
		FavouriteName = new ArrayList<String>();
		FavouriteRowId = new ArrayList<Integer>();
		
		// Open database or obtain a writable handle
		appState.createAndResumeDbase(24, myActivity, myContext);

		// Load the items into the array list and create the singular adapter to populate from
		// The meals are allready sorted when requesting from the database
		int numberofItems = appState.DBaseManager[24].DBFavourites.numberOfMealItemsSorted();
		if (numberofItems > 0) {
			for (int i = 0; i < numberofItems; i++) {
				String mealName = appState.DBaseManager[24].DBFavourites.getMealString(i, 1);
				float numPortions = appState.DBaseManager[24].DBFavourites.getMealFloat(i, 62);
				// For example, a meal "Soup" with 2 portions is shown as "Soup - 2.0 Portions",
				// because Float.toString always gives at least one decimal place.
				mealName = mealName + " - " + Float.toString(numPortions) + " Portions";
				FavouriteName.add(mealName);
				// The stored id is the meal's index in the sorted database order, not its database
				// row id; callers turn it into the real row id through getMealInteger(rowId, 0).
				FavouriteRowId.add(i);
			}
		} else {
			FavouriteName.add("No Meals Made");
			// This sentinel row id is what the click handler checks to tell the placeholder apart
			// from a real meal.
			FavouriteRowId.add(-12345);	
		}

		// Clones, so that updateDisplayList can clear and refill the filtered lists while
		// FavouriteName and FavouriteRowId keep the full set it filters from.
		FavouriteNameSort = (ArrayList<String>)FavouriteName.clone();
		FavouriteRowIdSort = (ArrayList<Integer>)FavouriteRowId.clone();
	}
	
	private void initOpenDataBases() {
		// Open database or obtain a writable handle
		appState.createAndResumeDbase(24, myActivity, myContext);
	}
	
	@Override
	public void startManagingCursor(Cursor c) {
	    // Cursor management is handed to the superclass only on SDK 10 and below; on later
	    // versions the call does nothing.
	    if (Build.VERSION.SDK_INT <= 10) {
	    	super.startManagingCursor(c);
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		appState = ((MyApplication)myActivity.getApplication());
		// The database is released whenever the form leaves the foreground. onResume reopens it
		// before anything reads it again.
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

		// Collect the Application class variables from this study session
		appState = ((MyApplication)getApplication());
		// The database is reopened and re-read on every resume, so meals created or edited in the
		// create form show up on return.
		appState.createAndResumeDbase(24, myActivity, myContext);

		readDataBase();
		// The list is refiltered against whatever text is still in the search box.
		updateDisplayList();
		
		l1.requestFocus();
    }
	
	@Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// The quick action popup is anchored to a list row, so it is dismissed before the layout
		// changes under it.
		if (quickAction != null) {
			quickAction.dismiss();
		}

		super.onConfigurationChanged(newConfig);
	};

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that Calligraphy applies its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
