package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The food favourites: a searchable list; a tap opens add to diary, edit and delete, a long press
 * adds one portion straight away, and ticked rows are added together. With startOption the diary's
 * date and time of day are used and the screen closes once something is added.
 */
public class Form_Manage_Favourites extends BaseActivity {
	private static final int DBASE_SLOT = 17;
	private static final int ACTIVITY_CODE = 4133;
	private static final int ID_ADDDIARY = 2;
	private static final int ID_EDITITEM = 3;
	private static final int ID_DELETEITEM = 4;

	private Context myContext;
	private FragmentActivity myActivity;
	private MyApplication appState;

	// Rows hold the favourite's position in DBFavourites' sorted cursor; -12345 is the "none" row.
	private ArrayList<String> FavouriteName;
	private ArrayList<String> FavouriteDetails;
	private ArrayList<Integer> FavouriteRowId;
	private ArrayList<Integer> FavouriteOverride;
	private ArrayList<Boolean> FavouriteChecked;
	private ArrayList<String> FavouriteNameSort = new ArrayList<String>();
	private ArrayList<String> FavouriteDetailsSort = new ArrayList<String>();
	private ArrayList<Integer> FavouriteRowIdSort = new ArrayList<Integer>();
	private ArrayList<Integer> FavouriteOverrideSort = new ArrayList<Integer>();

	private ListView listView;
	private EfficientAdapter myAdapter;
	private ClearableAutoComplete edSearchBox;
	private ArrayAdapter<String> textViewAdapter;
	private QuickAction quickAction;
	private Integer selectedItem;

	private boolean mLaunchType;
	private int mDateDay;
	private int mDateMonth;
	private int mDateYear;
	private int mTimeOfDay;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myActivity = this;
		myContext = this;
		appState = (MyApplication) getApplication();

		Bundle bundle = getIntent().getExtras();
		if ((bundle != null) && bundle.getBoolean("startOption")) {
			mLaunchType = true;
			mDateYear = bundle.getInt("dateValueYear");
			mDateMonth = bundle.getInt("dateValueMonth");
			mDateDay = bundle.getInt("dateValueDay");
			mTimeOfDay = bundle.getInt("timeofday", Utils.TIME_OF_DAY_BREAKFAST);
		} else {
			mLaunchType = false;
			Calendar mainCalendar = Calendar.getInstance();
			mDateYear = mainCalendar.get(Calendar.YEAR);
			mDateMonth = mainCalendar.get(Calendar.MONTH);
			mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);
			// The meal by the hour, as Dialog_Favourites_AddToPointsDiary picks it.
			int hour = mainCalendar.get(Calendar.HOUR_OF_DAY);
			if (hour >= 4 && hour < 11) {
				mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
			} else if (hour >= 11 && hour < 16) {
				mTimeOfDay = Utils.TIME_OF_DAY_LUNCH;
			} else if (hour >= 16 && hour < 22) {
				mTimeOfDay = Utils.TIME_OF_DAY_DINNER;
			} else {
				mTimeOfDay = Utils.TIME_OF_DAY_ANYTIME;
			}
		}

		initOpenDataBases();
		initActivityScreen();
		quickAction = null;
		howtogoback.show(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return false;
	}

	private void initActivityScreen() {
		setContentView(R.layout.activity_manage_multi_favourites);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		if (mLaunchType) {
			setTitle(R.string.label_favourites_add_title);
		} else {
			setTitle(R.string.label_favourites_title);
		}

		edSearchBox = (ClearableAutoComplete) findViewById(R.id.activity_manage_favourites_search);
		textViewAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
		edSearchBox.setAdapter(textViewAdapter);
		edSearchBox.addTextChangedListener(mSearchBoxListener);

		Button multiAddBtn = (Button) findViewById(R.id.activity_manage_favourites_multiadd);
		multiAddBtn.setText(R.string.label_multiadd);
		multiAddBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				multiAdd();
			}
		});

		readDataBase();

		listView = (ListView) findViewById(R.id.favourites_mainListView);
		myAdapter = new EfficientAdapter(this);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(mMessageClickedHandler);
		listView.setOnItemLongClickListener(mQuickAddHandler);
		listView.requestFocus();
	}

	private boolean isSmart() {
		return Utils.getValuesTypeForDataBase() != 0;
	}

	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			if (FavouriteRowIdSort.get(position) == -12345) {
				return;
			}
			Resources res = getResources();
			String[] items = res.getStringArray(R.array.manageFavouriteOptions);

			quickAction = new QuickAction(myActivity, 1);
			quickAction.addActionItem(new ActionItem(ID_ADDDIARY, items[0], res.getDrawable(R.drawable.icn_adddiary_gray)));
			quickAction.addActionItem(new ActionItem(ID_EDITITEM, items[1], res.getDrawable(R.drawable.icn_edititem_white)));
			quickAction.addActionItem(new ActionItem(ID_DELETEITEM, items[2], res.getDrawable(R.drawable.icn_deleteitem_white)));
			quickAction.show(v);
			quickAction.setAnimStyle(4);
			selectedItem = position;

			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(QuickAction source, int pos, int actionId) {
					ActionItem actionItem = quickAction.getActionItem(pos);
					// The popup can outlive a pause, which closes the database.
					initOpenDataBases();
					appState.DBaseManager[DBASE_SLOT].DBFavourites.numberOfItemsSorted();

					if (actionItem.getActionId() == ID_ADDDIARY) {
						addToDiary();
					} else if (actionItem.getActionId() == ID_EDITITEM) {
						launchAddEdit(3);
					} else if (actionItem.getActionId() == ID_DELETEITEM) {
						deleteItem();
					}
				}
			});

			quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
				public void onDismiss() {
					quickAction = null;
				}
			});
		}
	};

	private AdapterView.OnItemLongClickListener mQuickAddHandler = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			int rowId = FavouriteRowIdSort.get(position);
			if (rowId == -12345) {
				return false;
			}
			selectedItem = position;
			initOpenDataBases();
			appState.DBaseManager[DBASE_SLOT].DBFavourites.numberOfItemsSorted();

			// One portion, no questions: the dialog's quick add writes from its constructor, the
			// smart form's launchType 4 saves without showing itself.
			if (isSmart()) {
				launchAddEdit(4);
			} else {
				new Dialog_Favourites_AddToPointsDiary(myActivity, myActivity, "", new addDiaryListener(), true, rowId,
						appState.DBaseManager[DBASE_SLOT], mDateDay, mDateMonth, mDateYear, mTimeOfDay);
			}
			return true;
		}
	};

	private void addToDiary() {
		if (isSmart()) {
			launchAddEdit(0);
		} else {
			int rowId = FavouriteRowIdSort.get(selectedItem);
			Dialog_Favourites_AddToPointsDiary myDialog;
			if (mLaunchType) {
				myDialog = new Dialog_Favourites_AddToPointsDiary(myActivity, myActivity, "", new addDiaryListener(), rowId,
						appState.DBaseManager[DBASE_SLOT], mDateDay, mDateMonth, mDateYear, mTimeOfDay);
			} else {
				myDialog = new Dialog_Favourites_AddToPointsDiary(myActivity, myActivity, "", new addDiaryListener(), rowId,
						appState.DBaseManager[DBASE_SLOT]);
			}
			myDialog.show();
		}
	}

	private boolean isCancelled(String message) {
		return myContext.getString(R.string.general_cancelled).equals(message);
	}

	private void afterAdd(String message) {
		new CustomToast(myActivity, message).show();
		if (isCancelled(message)) {
			return;
		}
		if (mLaunchType) {
			finish();
		} else {
			readDataBase();
			updateDisplayList();
		}
	}

	private class addDiaryListener implements Dialog_Favourites_AddToPointsDiary.ReadyListener {
		public void ready(String message) {
			afterAdd(message);
		}
	}

	private class multiAddListener implements Dialog_Favourites_MultiAddToPointsDiary.ReadyListener {
		public void ready(String message) {
			afterAdd(message);
		}
	}

	private class smartMultiAddListener implements Dialog_Favourites_SmartMultiAddToPointsDiary.ReadyListener {
		public void ready(String message) {
			afterAdd(message);
		}
	}

	private void multiAdd() {
		ArrayList<Integer> addRowIds = new ArrayList<Integer>();
		for (int i = 0; i < FavouriteChecked.size(); i++) {
			if (FavouriteChecked.get(i) && (FavouriteRowId.get(i) != -12345)) {
				addRowIds.add(FavouriteRowId.get(i));
			}
		}

		if (addRowIds.size() < 1) {
			new CustomToast(myActivity, myContext.getString(R.string.manager_checkmore)).show();
			return;
		}

		initOpenDataBases();
		appState.DBaseManager[DBASE_SLOT].DBFavourites.numberOfItemsSorted();
		if (isSmart()) {
			Dialog_Favourites_SmartMultiAddToPointsDiary myDialog = new Dialog_Favourites_SmartMultiAddToPointsDiary(myActivity,
					myActivity, "", new smartMultiAddListener(), addRowIds, appState.DBaseManager[DBASE_SLOT], mDateDay,
					mDateMonth, mDateYear, mTimeOfDay);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.show();
		} else {
			Dialog_Favourites_MultiAddToPointsDiary myDialog = new Dialog_Favourites_MultiAddToPointsDiary(myActivity,
					myActivity, "", new multiAddListener(), addRowIds, appState.DBaseManager[DBASE_SLOT], mDateDay,
					mDateMonth, mDateYear, mTimeOfDay);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.show();
		}
	}

	/**
	 * Opens the food form for the favourite at selectedItem: 0 add to the diary, 3 edit the
	 * favourite, 4 add one portion without showing the form.
	 */
	private void launchAddEdit(int launchType) {
		int pos = FavouriteRowIdSort.get(selectedItem);
		DBase_Favourites favs = appState.DBaseManager[DBASE_SLOT].DBFavourites;

		Intent intent;
		if (isSmart()) {
			intent = new Intent(myActivity, Form_AddEditFoodSmartValues.class);
		} else {
			intent = new Intent(myActivity, Form_AddEditFoodValuesPlus.class);
		}

		int override = favs.getInteger(pos, 16);
		if (favs.getInteger(pos, 1) == Utils.MANUAL_VALUES_SELECTED) {
			override = Utils.OVERRIDE_FIXED;
		}
		double per = favs.getFloat(pos, 13);
		double portion = favs.getFloat(pos, 14);

		Bundle bundle = new Bundle();
		bundle.putInt("launchType", launchType);
		bundle.putInt("rowId", favs.getInteger(pos, 0));
		bundle.putString("mName", favs.getString(pos, 2));
		bundle.putString("mDescription", "");
		bundle.putDouble("mCalories", favs.getFloat(pos, 8));
		bundle.putDouble("mSatFat", favs.getFloat(pos, 9));
		bundle.putDouble("mSugar", favs.getFloat(pos, 18));
		bundle.putDouble("mKilojoules", favs.getFloat(pos, 12));
		bundle.putDouble("mProtein", favs.getFloat(pos, 4));
		bundle.putDouble("mCarbs", favs.getFloat(pos, 5));
		bundle.putDouble("mFat", favs.getFloat(pos, 6));
		bundle.putDouble("mFiber", favs.getFloat(pos, 7));
		bundle.putDouble("mPerSize", per);
		bundle.putDouble("mPortionSize", portion);
		bundle.putInt("mFoodWeight", favs.getInteger(pos, 15));
		bundle.putInt("mTimeOfDay", mTimeOfDay);
		bundle.putInt("mOverride", override);
		bundle.putDouble("mFixedPoints", favs.getFloat(pos, 3));
		bundle.putBoolean("mAdvancedOn", (per > 0) && (portion > 0));
		bundle.putDouble("mNumberOfTimes", 1);

		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.set(Calendar.YEAR, mDateYear);
		tempCalendar.set(Calendar.MONTH, mDateMonth);
		tempCalendar.set(Calendar.DAY_OF_MONTH, mDateDay);
		bundle.putLong("mDate", tempCalendar.getTimeInMillis());

		// Adds started from the diary report back, so this screen can close.
		boolean bWaitForResult = mLaunchType && (launchType != 3);
		bundle.putBoolean("bResultExit", bWaitForResult);
		intent.putExtras(bundle);

		if (bWaitForResult) {
			startActivityForResult(intent, ACTIVITY_CODE);
		} else {
			startActivity(intent);
		}
		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == ACTIVITY_CODE) && (resultCode == RESULT_OK) && mLaunchType) {
			finish();
		}
	}

	private void deleteItem() {
		int rowId = FavouriteRowIdSort.get(selectedItem);
		Dialog_Delete_Favourite myDialog = new Dialog_Delete_Favourite(myActivity, "", new deleteItemListener(), rowId,
				appState.DBaseManager[DBASE_SLOT]);
		myDialog.show();
	}

	private class deleteItemListener implements Dialog_Delete_Favourite.ReadyListener {
		public void ready(String name) {
			new CustomToast(myActivity, name).show();
			readDataBase();
			updateDisplayList();
		}
	}

	private TextWatcher mSearchBoxListener = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void afterTextChanged(Editable s) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			edSearchBox.clrButtonHandler();
			if (edSearchBox.justCleared) {
				edSearchBox.justCleared = false;
			}
			updateDisplayList();
		}
	};

	/**
	 * Filters the rows by a case-insensitive match on the name; ticked rows always stay listed.
	 */
	@SuppressLint("DefaultLocale")
	private void updateDisplayList() {
		String myInputString = edSearchBox.getText().toString().toLowerCase();

		FavouriteNameSort.clear();
		FavouriteDetailsSort.clear();
		FavouriteRowIdSort.clear();
		FavouriteOverrideSort.clear();
		textViewAdapter.clear();

		for (int i = 0; i < FavouriteName.size(); i++) {
			String favName = FavouriteName.get(i);
			if (favName.toLowerCase().contains(myInputString) || FavouriteChecked.get(i)) {
				FavouriteNameSort.add(favName);
				FavouriteDetailsSort.add(FavouriteDetails.get(i));
				FavouriteRowIdSort.add(FavouriteRowId.get(i));
				FavouriteOverrideSort.add(FavouriteOverride.get(i));
				textViewAdapter.add(favName);
			}
		}

		myAdapter.notifyDataSetChanged();
	}

	private void readDataBase() {
		FavouriteName = new ArrayList<String>();
		FavouriteDetails = new ArrayList<String>();
		FavouriteRowId = new ArrayList<Integer>();
		FavouriteOverride = new ArrayList<Integer>();
		FavouriteChecked = new ArrayList<Boolean>();

		appState.createAndResumeDbase(DBASE_SLOT, myActivity, myContext);
		DBase_Favourites favs = appState.DBaseManager[DBASE_SLOT].DBFavourites;

		int numberofItems = favs.numberOfItemsSorted();
		if (numberofItems > 0) {
			for (int i = 0; i < numberofItems; i++) {
				FavouriteName.add(favs.getString(i, 2));
				FavouriteRowId.add(i);
				FavouriteChecked.add(false);

				int iOverride = favs.getInteger(i, 16);
				FavouriteOverride.add(iOverride);

				String iDetailString;
				if ((iOverride == Utils.OVERRIDE_ZERO) || (iOverride == Utils.OVERRIDE_FIXED_FREE)) {
					iDetailString = myContext.getString(R.string.addeditfood_freefood);
				} else if ((iOverride == Utils.OVERRIDE_FIXED) || (favs.getInteger(i, 1) == Utils.MANUAL_VALUES_SELECTED)) {
					iDetailString = myContext.getString(R.string.manager_favourites_manual) + Float.toString(favs.getFloat(i, 3));
				} else {
					iDetailString = myContext.getString(R.string.manager_favourites_propoints) + Float.toString(favs.getFloat(i, 3));
				}
				FavouriteDetails.add(iDetailString);
			}
		} else {
			FavouriteName.add(myContext.getString(R.string.label_no_favourites));
			FavouriteDetails.add("");
			FavouriteRowId.add(-12345);
			FavouriteOverride.add(0);
			FavouriteChecked.add(false);
		}

		FavouriteNameSort = (ArrayList<String>) FavouriteName.clone();
		FavouriteDetailsSort = (ArrayList<String>) FavouriteDetails.clone();
		FavouriteRowIdSort = (ArrayList<Integer>) FavouriteRowId.clone();
		FavouriteOverrideSort = (ArrayList<Integer>) FavouriteOverride.clone();
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return FavouriteNameSort.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row each time, so the tick listener always belongs to this position.
			View v = mInflater.inflate(R.layout.row_multi_favourites, null);
			TextView text = (TextView) v.findViewById(R.id.row_favourites_item1);
			TextView text2 = (TextView) v.findViewById(R.id.row_favourites_item2);
			final CheckBox chkBox = (CheckBox) v.findViewById(R.id.row_favourites_chkbox);

			text.setText(FavouriteNameSort.get(position));
			text2.setText(FavouriteDetailsSort.get(position));

			final int rowId = FavouriteRowIdSort.get(position);
			if (rowId == -12345) {
				chkBox.setVisibility(View.GONE);
			} else {
				chkBox.setChecked(FavouriteChecked.get(rowId));
				chkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						FavouriteChecked.set(rowId, chkBox.isChecked());
					}
				});
			}

			int iOverride = FavouriteOverrideSort.get(position);
			if ((iOverride == Utils.OVERRIDE_ZERO) || (iOverride == Utils.OVERRIDE_FIXED_FREE)) {
				v.setBackgroundColor(0xAA009900);
			} else {
				v.setBackgroundColor(0x00000000);
			}
			return v;
		}
	}

	private void initOpenDataBases() {
		appState.createAndResumeDbase(DBASE_SLOT, myActivity, myContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		appState = (MyApplication) getApplication();
		appState.pauseAndDestroyDbase(DBASE_SLOT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appState = (MyApplication) getApplication();
		appState.pauseAndDestroyDbase(DBASE_SLOT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		appState = (MyApplication) getApplication();
		appState.createAndResumeDbase(DBASE_SLOT, myActivity, myContext);
		readDataBase();
		updateDisplayList();
		listView.requestFocus();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (quickAction != null) {
			quickAction.dismiss();
		}
		super.onConfigurationChanged(newConfig);
	}
}
