/*
 * Lists the exercise favourites kept in database slot 13, lets the user narrow them with a search
 * box, and offers add-to-diary, edit and delete on a tapped row. readDataBase copies each
 * favourite into four parallel lists and clones them into static filtered lists. updateDisplayList
 * rebuilds those filtered lists on every search change, and the static EfficientAdapter reads them
 * directly. A tap records the filtered position in selectedItem and opens a QuickAction popup; the
 * chosen action maps that position back to the database index through FavouriteRowIdSort. Database
 * 13 is opened in onCreate and onResume and released in onPause and onDestroy; when the intent's
 * startOption is true, a successful add or edit closes this screen.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_Manage_Activity_Favourites extends BaseActivity {
	/**
	 * Reset to the current instance in onCreate and onResume, and used for string lookups and for
	 * opening the database.
	 */
	private static Context myContext;
	private MyApplication appState;
	private FragmentActivity myActivity;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int ACTIVITY_CODE = 4132;

	/**
	 * The full, unfiltered favourites are four parallel lists sharing one index: name, display
	 * detail, position in the database's sorted order, and the override flag.
	 */
	public ArrayList<String> FavouriteDetails;
	public ArrayList<Integer> FavouriteRowId;
	public ArrayList<String> popUpMenuOptions;
	public ArrayList<Integer> FavouriteOverride;
	/**
	 * The filtered copies share one index across all four lists. They are static because the
	 * static EfficientAdapter reads them directly, and they stay null until readDataBase first
	 * runs, when getCount returns 0.
	 */
	private static ArrayList<String> FavouriteDetailsSort;
	private static ArrayList<Integer> FavouriteOverrideSort;
	private ListView listView;
	public ArrayList<String> FavouriteName = null;
	private static ArrayList<String> FavouriteNameSort;
	private static ArrayList<Integer> FavouriteRowIdSort;
	private EfficientAdapter myAdapter; 
	private ClearableAutoComplete edSearchBox;
	private ArrayAdapter<String> textViewAdapter; 
	/**
	 * Position of the tapped row in the filtered lists; it is an index into FavouriteRowIdSort,
	 * not into the full lists.
	 */
	private Integer selectedItem;
	private QuickAction quickAction;
	private static final int ID_ADDDIARY = 2;
	private static final int ID_EDITITEM = 3;
	private static final int ID_DELETEITEM = 4;
	/**
	 * Date given to a new diary entry, read by launchAddEdit only when mLaunchType is true; the
	 * month follows Calendar.MONTH and is zero-based.
	 */
	private int mDateDay = 0;
	private int mDateMonth = 0;
	private int mDateYear = 0;
	/**
	 * True when the intent extra startOption is true. In that mode the title changes, the passed
	 * date is used, and add or edit is started for a result so this screen closes on success.
	 * Without extras it stays false.
	 */
	private boolean mLaunchType;

	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myActivity = this;
		myContext = this;
		appState = (MyApplication) getApplication();

		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			if (!bundle.getBoolean("startOption")) {
				mLaunchType = false;
				Calendar mainCalendar = Calendar.getInstance();
				mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
				mDateYear = mainCalendar.get(Calendar.YEAR);
				mDateMonth = mainCalendar.get(Calendar.MONTH);
				mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);
			} else {
				mLaunchType = true;
				mDateYear = bundle.getInt("dateValueYear");
				mDateMonth = bundle.getInt("dateValueMonth");
				mDateDay = bundle.getInt("dateValueDay");
			}
		}

		// The database must be open before initActivityScreen, which reads the favourites through
		// readDataBase.
		initOpenDataBases();
		initActivityScreen();
		quickAction = null;
		howtogoback.show(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			return true;
		}
		return false;
	}

	/**
	 * readDataBase must fill the static filtered lists before the adapter is attached, because
	 * getCount and getView read them.
	 */
	private void initActivityScreen() {

		setContentView(R.layout.activity_manage_favourites);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		if (mLaunchType) {
			String titleString = myContext.getString(R.string.add_favourites_title);
			this.setTitle(titleString);
		}

		edSearchBox = (ClearableAutoComplete) findViewById(R.id.activity_manage_favourites_search);
		
		// Holds the names that pass the current filter as autocomplete suggestions;
		// updateDisplayList rebuilds it.
		textViewAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		
		edSearchBox.setAdapter(textViewAdapter);
		edSearchBox.addTextChangedListener(mSearchBoxListener);

		readDataBase();

		listView = (ListView) findViewById(R.id.favourites_mainListView);
		myAdapter = new EfficientAdapter(this);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(mMessageClickedHandler);
		listView.requestFocus();
	}

	private void addToDiary() {
		launchAddEdit(0);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results from launchAddEdit's form count, and only in startOption mode, where a
		// confirmed add or edit returns straight to the caller.
		if (requestCode == ACTIVITY_CODE) {
			if (resultCode == RESULT_OK) {
				if (mLaunchType) {
					finish();
				}
			}
		}
	}

	private void editItem() {
		launchAddEdit(3);
	}

	/**
	 * launchType is 0 for add-to-diary and 3 for edit. selectedItem, a filtered position, is
	 * turned into the favourite's index in the database's sorted order, and columns 0 to 5 are
	 * copied from it under the bundle keys shown.
	 */
	private void launchAddEdit(int launchType) {
		int mRowId = FavouriteRowIdSort.get(selectedItem);

		Intent intent = new Intent(this, Form_AddEditExerciseValuesPlus.class);

		Bundle bundle = new Bundle();
		bundle.putInt("launchType", launchType);
		bundle.putInt("rowId", appState.DBaseManager[13].DBFavourites.getActInteger(mRowId, 0));
		bundle.putString("mName", appState.DBaseManager[13].DBFavourites.getActString(mRowId, 1));
		bundle.putDouble("mDuration", appState.DBaseManager[13].DBFavourites.getActFloat(mRowId, 2));
		bundle.putInt("mIntensity", appState.DBaseManager[13].DBFavourites.getActInteger(mRowId, 3));
		bundle.putInt("mOverride", appState.DBaseManager[13].DBFavourites.getActInteger(mRowId, 4));
		bundle.putDouble("mFixedPoints", appState.DBaseManager[13].DBFavourites.getActFloat(mRowId, 5));

		float iCurWeight = (float) appState.DBaseManager[13].DBShared.getGeneralData(2);
		float curWeightMeasure = (float) appState.DBaseManager[13].DBShared.getGeneralData(3);

		float iWeightInLbs = iCurWeight;
		// A kilogram weight is also converted to pounds. For example, 70 kg gives 70 × 2.204 =
		// 154.28 before Utils.truncate. Any other unit passes the stored weight unchanged as the
		// pound value.
		if (curWeightMeasure == Utils.WEIGHT_TYPE_KGS) {
			iWeightInLbs = (float) (iCurWeight * 2.204);
			iWeightInLbs = Utils.truncate(iWeightInLbs);
		}

		bundle.putFloat("mWeight", (float) iCurWeight);
		// The unit is cast to int and then widened back to float by putFloat, so the receiver
		// reads a float.
		bundle.putFloat("mTypeOfWeight", (int) curWeightMeasure);
		bundle.putFloat("mWeightInLbs", (float) iWeightInLbs);

		if (!mLaunchType) {
			bundle.putLong("mDate", Calendar.getInstance().getTimeInMillis());
		} else {
			// Uses today's clock time with the stored year, month and day. Calendar.MONTH is
			// zero-based, so dateValueMonth must be too. bResultExit is set only in this mode.
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			tempCalendar.set(Calendar.YEAR, mDateYear);
			tempCalendar.set(Calendar.MONTH, mDateMonth);
			tempCalendar.set(Calendar.DAY_OF_MONTH, mDateDay);
			bundle.putLong("mDate", tempCalendar.getTimeInMillis());
			bundle.putBoolean("bResultExit", true);
		}

		intent.putExtras(bundle);

		// Started for a result only in startOption mode, so that onActivityResult can finish this
		// screen.
		if (mLaunchType) {
			startActivityForResult(intent, ACTIVITY_CODE);
		} else {
			startActivity(intent);
		}

		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

	}

	private void deleteItem() {

		// Like the other actions, this resolves the filtered position through FavouriteRowIdSort;
		// the dialog gets the database index and the database manager.
		int rowId = FavouriteRowIdSort.get(selectedItem);
		// Do Delete
		Dialog_Delete_ActivityFavourite myDialog = new Dialog_Delete_ActivityFavourite(myActivity, "",
				new deleteItemListener(), rowId, appState.DBaseManager[13]);
		myDialog.show();
	}

	/**
	 * Called by the delete dialog with a message that is shown as a toast. The favourites are then
	 * re-read and the current search filter is reapplied, so the deleted row disappears while the
	 * query is kept.
	 */
	private class deleteItemListener implements Dialog_Delete_ActivityFavourite.ReadyListener {

		@Override
		public void ready(String name) {

			appState = (MyApplication) myActivity.getApplication();
			CustomToast ourToast = new CustomToast(myActivity, name);
			ourToast.show();

			readDataBase();
			updateDisplayList();
		}

	}

	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View v, final int position, long id) {

			// position indexes the filtered lists that the adapter shows.
			int mRowId = FavouriteRowIdSort.get(position);

			// -12345 marks the "no favourites" placeholder row
			if (mRowId != -12345) {

				Resources res = getResources();
				String[] items = res.getStringArray(R.array.manageFavouriteOptions);

				ActionItem addDiaryItem = new ActionItem(ID_ADDDIARY, items[0], getResources()
						.getDrawable(R.drawable.icn_adddiary_gray));
				ActionItem editItem = new ActionItem(ID_EDITITEM, items[1], getResources().getDrawable(
						R.drawable.icn_edititem_white));
				ActionItem deleteItem = new ActionItem(ID_DELETEITEM, items[2], getResources().getDrawable(
						R.drawable.icn_deleteitem_white));
				quickAction = new QuickAction(myActivity, 1);
				quickAction.addActionItem(addDiaryItem);
				quickAction.addActionItem(editItem);
				quickAction.addActionItem(deleteItem);
				quickAction.show(v);
				quickAction.setAnimStyle(4);
				// Recorded for the action callbacks below, which resolve it through
				// FavouriteRowIdSort.
				selectedItem = position;

				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						ActionItem actionItem = quickAction.getActionItem(pos);
						// Reopens database 13 before the chosen action reads from it.
						initOpenDataBases();

						if (actionItem.getActionId() == ID_ADDDIARY) {
							addToDiary();
						} else if (actionItem.getActionId() == ID_EDITITEM) {
							editItem();
						} else if (actionItem.getActionId() == ID_DELETEITEM) {
							deleteItem();
						}
					}
				});

				quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Clearing the field keeps quickAction non-null only while a popup is
						// open, which onConfigurationChanged relies on.
						quickAction = null;
					}
				});

			}
		}

	};

	private TextWatcher mSearchBoxListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			edSearchBox.clrButtonHandler();
			if (edSearchBox.justCleared) {
				edSearchBox.justCleared = false;
			}

			// Every text change re-filters the list.
			updateDisplayList();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Rebuilds the filtered lists and the autocomplete suggestions from the full lists, using a
	 * case-insensitive substring match on the name, then refreshes the ListView. It needs
	 * readDataBase and initActivityScreen to have run first, because it clears the static lists
	 * and notifies myAdapter.
	 */
	@SuppressLint("DefaultLocale")
	private void updateDisplayList() {
		String myInputString  = edSearchBox.getText().toString();
		Integer searchLength = myInputString.length();
		myInputString = myInputString.toLowerCase();

		FavouriteNameSort.clear();
		FavouriteDetailsSort.clear();
		FavouriteRowIdSort.clear();
		FavouriteOverrideSort.clear();
		textViewAdapter.clear();
		
		String favName;
		String favDetails;
		Integer favRowId;
		Integer override;
		
		for (int i = 0; i < FavouriteName.size(); i++) {

			favName = FavouriteName.get(i);
			favDetails = FavouriteDetails.get(i);
			favRowId = FavouriteRowId.get(i);
			override = FavouriteOverride.get(i);

			// Names shorter than the query cannot contain it and are skipped early. For example,
			// the query "swim" skips "Row" here and keeps "Swimming". An empty query matches every
			// name, placeholder included.
			if (searchLength <= favName.length()) {
				
				String lowerFavName = favName.toLowerCase();

				if (lowerFavName.contains(myInputString)) {
					FavouriteNameSort.add(favName);
					FavouriteDetailsSort.add(favDetails);
					FavouriteRowIdSort.add(favRowId);
					FavouriteOverrideSort.add(override);
					textViewAdapter.add(favName);
				}
			}
		}

		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the full lists from database 13 and resets the filtered lists to complete copies,
	 * so any current filter is dropped until updateDisplayList runs again.
	 */
	private void readDataBase() {
		FavouriteName = new ArrayList<String>();
		FavouriteDetails = new ArrayList<String>();
		FavouriteRowId = new ArrayList<Integer>();
		FavouriteOverride = new ArrayList<Integer>();

		appState.createAndResumeDbase(13, myActivity, myContext);

		int numberofItems = appState.DBaseManager[13].DBFavourites.numberOfActItemsSorted();

		if (numberofItems > 0) {

			for (int i = 0; i < numberofItems; i++) {

				FavouriteName.add(appState.DBaseManager[13].DBFavourites.getActString(i, 1));
				// The stored id is the loop index in the database's sorted order, not a database
				// key; launchAddEdit reads the columns back with it.
				FavouriteRowId.add(i);

				int iIntensity = appState.DBaseManager[13].DBFavourites.getActInteger(i, 3);
				float iDuration = appState.DBaseManager[13].DBFavourites.getActFloat(i, 2);
				int iOverride = appState.DBaseManager[13].DBFavourites.getActInteger(i, 4);
				float iPoints = appState.DBaseManager[13].DBFavourites.getActFloat(i, 5);

				FavouriteOverride.add(iOverride);

				String iDetailString;
				// With override 0 the row shows intensity and duration. For example,
				// ACTIVITY_MEDIUM and 30 minutes give the moderate label, then the duration label
				// with "30.0" and the minutes label. Any intensity other than low or medium shows
				// the high label. Otherwise the manual label is followed directly by the points,
				// such as "5.0".
				if (iOverride == 0) {

					iDetailString = myContext.getString(R.string.activity_intensity) + " : ";

					if (iIntensity == Utils.ACTIVITY_LOW) {
						iDetailString = iDetailString + myContext.getString(R.string.activity_low) + " , ";
					} else if (iIntensity == Utils.ACTIVITY_MEDIUM) {
						iDetailString = iDetailString + myContext.getString(R.string.activity_moderate) + " , ";
					} else {
						iDetailString = iDetailString + myContext.getString(R.string.activity_high) + " , ";
					}

					iDetailString = iDetailString + myContext.getString(R.string.activity_duration) + " : "
							+ Float.toString(iDuration) + " " + myContext.getString(R.string.activity_minutes);

				} else {
					iDetailString = myContext.getString(R.string.manager_favourites_manual) + Float.toString(iPoints);
				}

				FavouriteDetails.add(iDetailString);
			}
		} else {
			// With no favourites a single placeholder row is added. Its id -12345 is what
			// onItemClick checks, so tapping it opens no popup.
			FavouriteName.add("No exercise favorites");
			FavouriteDetails.add("");
			FavouriteRowId.add(-12345);
			FavouriteOverride.add(0);
		}

		// Clones are separate lists, so updateDisplayList can clear the filtered ones without
		// emptying the full ones.
		FavouriteNameSort = (ArrayList<String>) FavouriteName.clone();
		FavouriteDetailsSort = (ArrayList<String>) FavouriteDetails.clone();
		FavouriteRowIdSort = (ArrayList<Integer>) FavouriteRowId.clone();
		FavouriteOverrideSort = (ArrayList<Integer>) FavouriteOverride.clone();

	}

	/**
	 * Static, so it reads the static filtered lists directly rather than through the activity;
	 * every position it handles is an index into those lists.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);

		}

		/**
		 * The number of items in the list is determined by the number of favourites in the filtered list.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return FavouriteNameSort == null ? 0 : FavouriteNameSort.size();
		}

		/**
		 * Since the data comes from an array, just returning the index is sufficient to get at the data.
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
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_favourites, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.row_favourites_item1);
				holder.text2 = (TextView) convertView.findViewById(R.id.row_favourites_item2);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Set the Favourite Text
			holder.text.setText(FavouriteNameSort.get(position));
			// The second line of the row shows the detail string built in readDataBase.
			holder.text2.setText(FavouriteDetailsSort.get(position));

			return convertView;
		}

		static class ViewHolder {
			TextView text;
			TextView text2;
		}
	}

	private void initOpenDataBases() {
		appState.createAndResumeDbase(13, myActivity, myContext);
	}

	@Override
	public void startManagingCursor(Cursor c) {
		// On API 10 and below the cursor is handed to the platform to manage; on newer versions
		// the call does nothing.
		if (Build.VERSION.SDK_INT <= 10) {
			super.startManagingCursor(c);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		appState = (MyApplication) myActivity.getApplication();
		// Releases database 13 whenever the screen leaves the foreground; onResume reopens it.
		appState.pauseAndDestroyDbase(13);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appState = (MyApplication) myActivity.getApplication();
		appState.pauseAndDestroyDbase(13);
	}

	@Override
	protected void onResume() {
		// Rebinds the instance fields, reopens database 13 and reloads the favourites, so adds and
		// edits made in the form show on return. readDataBase replaces the filtered lists with
		// full copies.
		super.onResume();
		myActivity = this;
		myContext = this;
		appState = (MyApplication) getApplication();
		appState.createAndResumeDbase(13, myActivity, myContext);
		readDataBase();
		myAdapter.notifyDataSetChanged();
		listView.requestFocus();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// quickAction is non-null only while a popup is open, so an open popup is closed before
		// the configuration change is handled.
		if (quickAction != null) {
			quickAction.dismiss();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onSearchRequested() {
  		// When hosted inside a TabActivity, the search request goes to the tab host; otherwise the
  		// default handling applies.
  		return getParent() instanceof TabActivity?
  									   getParent().onSearchRequested() :
  						 		  						  super.onSearchRequested();
	}
}
