package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Adds or edits one activity. launchType: 0 add to the activity diary, 1 add to the activity
 * favourites, 2 edit the diary row rowId, 3 edit the favourite rowId. An edit deletes the old row
 * and inserts the new one. mOverride other than OVERRIDE_NONE means a known (fixed) value.
 */
public class Form_AddEditExerciseValuesPlus extends BaseActivity implements DatePickerDialog.OnDateSetListener {

	private static final int DBASE_SLOT = 16;

	private int mLaunchType;
	private int mRowId;
	private String mName;
	private double mDuration;
	private int mIntensity;
	private int mOverride;
	private double mFixedPoints;
	private float mWeight;
	private float mTypeOfWeight;
	private float mWeightInLbs;
	private int mTypeOfPoints;
	private boolean bResultExit;
	private Calendar mDate;
	private Calendar mOrigDate;
	private float mPoints;

	private String[] intensityNames;
	private int[] intensityValues;

	private MyApplication appState;
	private Activity myActivity;
	private Context myContext;

	private Button mBtnTotalPoints;
	private ClearableEditText mEdtName;
	private ClearableEditText mEdtDuration;
	private ClearableEditText mEdtFixedValue;
	private TextView mTxtIntensity;
	private TextView mTxtDate;
	private Switch mSwitchAddToFavs;
	private MenuItem mSaveMenuItem;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
		myContext = this;

		howtosave.show(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		mLaunchType = bundle.getInt("launchType", 0);
		mRowId = bundle.getInt("rowId", -1);
		mName = bundle.getString("mName");
		if ((mName == null) || mName.equals("null")) {
			mName = "";
		}
		mDuration = bundle.getDouble("mDuration", 0);
		mIntensity = bundle.getInt("mIntensity", Utils.ACTIVITY_LOW);
		mOverride = bundle.getInt("mOverride", Utils.OVERRIDE_NONE);
		mFixedPoints = bundle.getDouble("mFixedPoints", 0);
		// Calculators send -1 when there is no known value.
		if (mFixedPoints < 0) {
			mFixedPoints = 0;
		}
		mWeight = bundle.getFloat("mWeight", 0);
		mTypeOfWeight = bundle.getFloat("mTypeOfWeight", 0);
		mWeightInLbs = bundle.getFloat("mWeightInLbs", 0);
		bResultExit = bundle.getBoolean("bResultExit", false);

		// Two callers put mTypeOfPoints as an int, Tab1Fragment as a float.
		Object typeOfPoints = bundle.get("mTypeOfPoints");
		if (typeOfPoints instanceof Number) {
			mTypeOfPoints = ((Number) typeOfPoints).intValue();
		} else {
			mTypeOfPoints = Utils.mValueType;
		}

		mDate = Calendar.getInstance();
		if (bundle.containsKey("mDate")) {
			mDate.setTimeInMillis(bundle.getLong("mDate"));
		}
		mOrigDate = (Calendar) mDate.clone();

		intensityNames = new String[] { getString(R.string.activity_low), getString(R.string.activity_moderate),
				getString(R.string.activity_high) };
		intensityValues = new int[] { Utils.ACTIVITY_LOW, Utils.ACTIVITY_MEDIUM, Utils.ACTIVITY_HIGH };

		openDataBases();
		initDisplay();

		if (mLaunchType == 1) {
			setTitle(R.string.calc_propoints_addtofavs);
		} else if (mLaunchType == 2) {
			setTitle(R.string.pedometer_title_edit_entry);
		} else if (mLaunchType == 3) {
			setTitle(R.string.edit_favourite);
		} else {
			setTitle(R.string.calc_propoints_adddiary);
		}

		showPoints();
	}

	private boolean isFixed() {
		return mOverride != Utils.OVERRIDE_NONE;
	}

	private boolean isDiary() {
		return (mLaunchType == 0) || (mLaunchType == 2);
	}

	private void openDataBases() {
		appState = (MyApplication) getApplication();
		appState.createAndResumeDbase(DBASE_SLOT, myActivity, myContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openDataBases();
		if (mEdtName != null) {
			mEdtName.requestFocus();
		}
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

		// The diary listens for this to redraw.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer-event-name"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		mSaveMenuItem = menu.findItem(R.id.menu_save_entry);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		} else if ((mSaveMenuItem != null) && (item.getItemId() == mSaveMenuItem.getItemId())) {
			saveData();
		} else {
			return false;
		}
		return true;
	}

	private void initDisplay() {
		setContentView(R.layout.activity_addedit_exercise);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mBtnTotalPoints = (Button) findViewById(R.id.exercise_button_num_points);
		mEdtName = (ClearableEditText) findViewById(R.id.exercise_edt_name);
		mEdtDuration = (ClearableEditText) findViewById(R.id.exercise_edt_duration);
		mEdtFixedValue = (ClearableEditText) findViewById(R.id.exercise_edt_item_value);
		mTxtIntensity = (TextView) findViewById(R.id.exercise_intensity);
		mTxtDate = (TextView) findViewById(R.id.exercise_selected_date);
		mSwitchAddToFavs = (Switch) findViewById(R.id.exercise_add_to_favs);
		TextView txtPrompt = (TextView) findViewById(R.id.exercise_points_prompt);

		LinearLayout durationRow = (LinearLayout) findViewById(R.id.exercise_duration_row);
		LinearLayout intensityRow = (LinearLayout) findViewById(R.id.exercise_intensity_row);
		LinearLayout fixedRow = (LinearLayout) findViewById(R.id.exercise_itemvalue_row);
		LinearLayout dateRow = (LinearLayout) findViewById(R.id.exercise_dateselect_row);
		LinearLayout addToFavsRow = (LinearLayout) findViewById(R.id.exercise_addtofavs_row);

		DecimalFormat df = new DecimalFormat("#.##");
		mEdtName.setText(mName);

		if (isFixed()) {
			txtPrompt.setText(R.string.addeditfood_fixedfood);
			durationRow.setVisibility(View.GONE);
			intensityRow.setVisibility(View.GONE);
			mEdtFixedValue.setText(df.format(mFixedPoints));
		} else {
			txtPrompt.setText(R.string.addeditfood_calculatedfood);
			fixedRow.setVisibility(View.GONE);
			mEdtDuration.setText(df.format(mDuration));
			mTxtIntensity.setText(intensityNames[intensityIndex()]);
		}

		if (isDiary()) {
			mTxtDate.setText(Utils.makePrettyDateString(mDate));
		} else {
			dateRow.setVisibility(View.GONE);
			addToFavsRow.setVisibility(View.GONE);
		}

		// Watchers go on after the fields are filled, so filling does not re-read the form.
		mEdtDuration.addTextChangedListener(mUpdatePointsListener);
		mEdtFixedValue.addTextChangedListener(mUpdatePointsListener);

		dateRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new DatePickerDialog(myContext, Form_AddEditExerciseValuesPlus.this, mDate.get(Calendar.YEAR),
						mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		intensityRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(myContext,
						android.R.layout.simple_selectable_list_item, intensityNames);
				AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
				builder.setSingleChoiceItems(adapter, intensityIndex(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mIntensity = intensityValues[which];
						mTxtIntensity.setText(intensityNames[which]);
						grabData();
						showPoints();
						dialog.dismiss();
					}
				}).setTitle(R.string.activity_intensity);
				builder.create().show();
			}
		});
	}

	private int intensityIndex() {
		for (int i = 0; i < intensityValues.length; i++) {
			if (intensityValues[i] == mIntensity) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		mDate.set(year, monthOfYear, dayOfMonth);
		mTxtDate.setText(Utils.makePrettyDateString(mDate));
	}

	private TextWatcher mUpdatePointsListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			grabData();
			showPoints();
		}
	};

	private void grabData() {
		mName = Utils.getStringFromEditText(mEdtName);
		if (isFixed()) {
			mFixedPoints = Utils.getValueFromEditText(mEdtFixedValue);
		} else {
			mDuration = Utils.getValueFromEditText(mEdtDuration);
		}
	}

	private void showPoints() {
		if (isFixed()) {
			mPoints = (float) mFixedPoints;
		} else if (Utils.getValuesTypeForDataBase() == 0) {
			mPoints = (float) Utils.calculateActivityProPoints(mIntensity, (float) mDuration, (double) mWeightInLbs);
		} else {
			mPoints = (float) Utils.calculateActivitySmartPoints(mIntensity, (float) mDuration, (double) mWeightInLbs);
		}

		// Whole number, no grouping, as the exercise calculators show it.
		DecimalFormat decimalFormat = new DecimalFormat(".");
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setDecimalSeparatorAlwaysShown(false);
		mBtnTotalPoints.setText(decimalFormat.format(mPoints));
	}

	private void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			// no keyboard showing
		}
	}

	private void saveData() {
		hideKeyboard();
		grabData();
		showPoints();

		if (mName.length() <= 0) {
			new CustomToast(myActivity, getString(R.string.add_food_name_short)).show();
			return;
		}

		boolean bAddToFavs = isDiary() && mSwitchAddToFavs.isChecked();

		// Known values are stored with no duration, intensity or weight; the diary's edit path
		// recognises them by that.
		float duration = isFixed() ? 0 : (float) mDuration;
		int intensity = isFixed() ? 0 : mIntensity;
		float weight = isFixed() ? 0 : mWeight;
		float typeOfWeight = isFixed() ? 0 : mTypeOfWeight;

		openDataBases();
		DataBase_Manager dbase = appState.DBaseManager[DBASE_SLOT];

		if (mLaunchType == 2) {
			dbase.DBActivityDiary.deleteRow(mRowId);
		} else if (mLaunchType == 3) {
			dbase.DBFavourites.deleteActRow(mRowId);
		}

		if (isDiary()) {
			Date storeDate = new Date(mDate.getTimeInMillis());
			dbase.DBActivityDiary.insertEntry(mName, storeDate, duration, intensity, mTypeOfPoints, mPoints, weight, typeOfWeight);
		}

		if ((mLaunchType == 1) || (mLaunchType == 3) || bAddToFavs) {
			if (isFixed()) {
				dbase.DBFavourites.insertActItemManual(mName, 0, 0, mPoints);
			} else {
				dbase.DBFavourites.insertActItem(mName, duration, intensity);
			}
		}

		if (isDiary()) {
			TabsFragmentActivity.refreshDaysValues(mDate, myActivity, myContext);
			if ((mLaunchType == 2) && !Utils.makeDateString(mOrigDate).equals(Utils.makeDateString(mDate))) {
				TabsFragmentActivity.refreshDaysValues(mOrigDate, myActivity, myContext);
			}
		}

		String messageReturn;
		if (mLaunchType == 1) {
			messageReturn = mName + " " + getString(R.string.message_addedtofavs);
		} else if (mLaunchType == 2) {
			messageReturn = mName + " " + getString(R.string.message_editedindiary);
		} else if (mLaunchType == 3) {
			messageReturn = mName + " " + getString(R.string.message_editedinfavs);
		} else if (bAddToFavs) {
			messageReturn = mName + " " + getString(R.string.message_addedtodiary_and_favs);
		} else {
			messageReturn = mName + " " + getString(R.string.message_addedtoactivity);
		}
		new CustomToast(myActivity, messageReturn).show();

		if (bResultExit) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", Activity.RESULT_OK);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		} else {
			super.onBackPressed();
		}
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
}
