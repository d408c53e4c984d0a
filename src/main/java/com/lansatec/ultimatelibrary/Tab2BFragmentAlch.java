/*
 * Runs a points calculator for alcoholic drinks. It reads three numeric inputs (calories, carbs
 * and fat) on every text change, turns them into a carbs figure and an effective fat figure,
 * passes those to Utils.calculateProPoints, and shows the rounded result on a button. The
 * lifecycle callbacks open database slot 5 of the application object on start and resume, and
 * release it on pause and destroy. Each resume looks the views up again and re-attaches the
 * listeners, and the typed values are carried across in mSavedValues. The clear, add-to-diary and
 * add-to-favourites buttons share one click listener; the two add buttons recompute the points and
 * open Form_AddEditFoodValuesPlus with them as a fixed value, and a segmented tab bar switches to
 * the calculators at tab index 0 or 2.
 */
package com.lansatec.ultimatelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.Calendar;

public class Tab2BFragmentAlch extends Fragment {

	private Context myContext;
	private ViewGroup savedContainer;
	private FragmentActivity myActivity;
	private EditText edCalories = null;
	private EditText edCarbs;
	private EditText edFat;
	private Button buttonClear;
	private Button buttonAddToDiary;
	private Button buttonAddToFavs;
	private Button mBtnPoints;

	private Button btnTabBarLeft;
	private Button btnTabBarMiddle;
	private Button btnTabBarRight;

	/**
	 * Holds the input values while the views are bound again; saveValues fills slots 0 to 2
	 * (calories, carbs, fat) and restoreValues reads them back.
	 */
	private float mSavedValues[];
	/**
	 * Keyboard preference taken from shared preferences; 0 selects the phone keypad and any other
	 * value a decimal number keypad.
	 */
	private int mkeyBoard;
	/**
	 * Cleared by each text change and set again when calculatePoints finishes; while it is false,
	 * the add buttons show an out-of-date toast instead of opening the form.
	 */
	private boolean mIsCalcValid;
	private MyApplication appState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View myView;
		// With no container there is nothing to attach to, so no view is created and none of the
		// fields below are set.
		if (container == null) {
			myView = null;
		} else {

			myActivity = getActivity();
			myContext = getActivity().getBaseContext();
			appState = ((MyApplication) myActivity.getApplication());

			// Opens database slot 5 with the activity and context fetched just above, so those two
			// must be assigned first.
			initOpenDataBases();

			// All ten slots start at zero, and only the first three are ever written.
			mSavedValues = new float[10];
			
			savedContainer = container;
			myView = inflater.inflate(R.layout.activity_calcpoints_alcohol,
					savedContainer, false);
		}
		return myView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance when the activity is re-created, so fields such as
		// mSavedValues survive a configuration change.
		setRetainInstance(true);
		Log.d("Tab2BFragmentAlch", "onActivityCreated");

	}

	@Override
	public void onPause() {
		super.onPause();
		appState = ((MyApplication) myActivity.getApplication());
		// Releases database slot 5 whenever the fragment leaves the foreground; onStart and
		// onResume open it again.
		appState.pauseAndDestroyDbase(5);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(5);
		// Undoes the registration made in onStart.
		LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(
				mMessageReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		myActivity = getActivity();
		myContext = getActivity().getBaseContext();
		appState = ((MyApplication) this.getActivity().getApplication());
		// Slot 5 is the same index that onPause and onDestroy release and that TabBarListener
		// reads.
		appState.createAndResumeDbase(5, myActivity,
				myContext);
		// Binds the views here, so onResume finds edCalories already set when it saves the values.
		initCalcPoints();
		LocalBroadcastManager.getInstance(myActivity)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("custom-event-name"));
	}

	@Override
	public void onResume() {
		super.onResume();
		myActivity = getActivity();
		myContext = getActivity().getBaseContext();
		appState = ((MyApplication) this.getActivity().getApplication());
		appState.createAndResumeDbase(5, myActivity,
				myContext);
		// Save, re-bind, restore: saveValues reads the fields bound earlier, initCalcPoints looks
		// the views up again and attaches listeners, and restoreValues writes the numbers back,
		// which fires the text watcher and recomputes the points.
		saveValues();
		initCalcPoints();
		restoreValues();

		if (edCalories != null) {
			setInputTypes();
			edCalories.requestFocus();
		}

		// Hides the soft keyboard right after edCalories takes focus, so the screen opens without
		// the keypad covering it.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Same save, re-bind and restore sequence as onResume, run before the superclass handler.
		saveValues();
		initCalcPoints();
		restoreValues();
		super.onConfigurationChanged(newConfig);
	}

	private void saveValues() {
		mSavedValues[0] = (float) Utils.getValueFromEditText(edCalories);

		mSavedValues[1] = (float) Utils.getValueFromEditText(edCarbs);
		mSavedValues[2] = (float) Utils.getValueFromEditText(edFat);
	}

	private void restoreValues() {

		// If every saved slot is zero, the fields are emptied instead of showing "0.0". For
		// example, saved 150, 10, 0 gives the texts "150.0", "10.0" and "0.0", while 0, 0, 0
		// leaves all three blank.
		if ((float) mSavedValues[0] + mSavedValues[1] + mSavedValues[2] + mSavedValues[3]
				+ mSavedValues[4] + mSavedValues[5] == 0.0) {

			edCalories.setText("");
			edCarbs.setText("");
			edFat.setText("");

		} else {

			edCalories.setText(Float.toString((float) mSavedValues[0]));

			edCarbs.setText(Float.toString((float) mSavedValues[1]));
			edFat.setText(Float.toString((float) mSavedValues[2]));

		}
	}

	private void initOpenDataBases() {

		appState = ((MyApplication) myActivity.getApplication());
		appState.createAndResumeDbase(5, myActivity, myContext);
	}

	private void initCalcPoints() {
		final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(myActivity);
		String mInputString = mySharedPreferences.getString(
				KEY_LIST_KEYBOARD_PREFERENCE, "0");
		// The preference is stored as a string; the default "0" gives the phone keypad when
		// nothing has been chosen.
		mkeyBoard = Utils.convertStringToInt(mInputString);

		// Views are found through the activity, not the fragment's own view, so the layout must
		// already be attached to the activity window.
		mBtnPoints = (Button) myActivity
				.findViewById(R.id.calc_alch_button_num_points);

		edCalories = (EditText) myActivity
				.findViewById(R.id.input_calc_propoint_calories);
		edCalories.addTextChangedListener(mUpdatePointsListener);

		edCarbs = (EditText) myActivity
				.findViewById(R.id.input_alccalc_propoint_carbs);
		edCarbs.addTextChangedListener(mUpdatePointsListener);

		edFat = (EditText) myActivity
				.findViewById(R.id.input_alccalc_propoint_fat);
		edFat.addTextChangedListener(mUpdatePointsListener);

		buttonClear = (Button) myActivity.findViewById(R.id.btn_propoints_clear);
		// All three action buttons share this listener class; its onClick decides what to do by
		// comparing the clicked view with each button field.
		buttonClear.setOnClickListener(new OnClearClickListener());

		buttonAddToDiary = (Button) myActivity.findViewById(R.id.btn_calc_propoints_adddiary);
		buttonAddToDiary.setOnClickListener(new OnClearClickListener());

		buttonAddToFavs = (Button) myActivity.findViewById(R.id.btn_calc_propoints_addfavs);
		buttonAddToFavs.setOnClickListener(new OnClearClickListener());

		btnTabBarLeft = (Button) myActivity.findViewById(R.id.btn_seg_left);
		btnTabBarMiddle = (Button) myActivity.findViewById(R.id.btn_seg_middle);
		btnTabBarRight = (Button) myActivity.findViewById(R.id.btn_seg_right);

		// One listener instance serves all three segments.
		TabBarListener myTabBarListener = new TabBarListener();

		btnTabBarLeft.setOnClickListener(myTabBarListener);
		btnTabBarMiddle.setOnClickListener(myTabBarListener);
		btnTabBarRight.setOnClickListener(myTabBarListener);

		mIsCalcValid = true;
		setInputTypes();
		// Moves focus to the points button so that no input field holds focus after binding.
		mBtnPoints.requestFocus();

	}

	/**
	 * Applies the keyboard selected by mkeyBoard to all three inputs; called from initCalcPoints
	 * and again from onResume.
	 */
	private void setInputTypes() {

		if (mkeyBoard == 0) {
			edCalories.setInputType(InputType.TYPE_CLASS_PHONE);

			edCarbs.setInputType(InputType.TYPE_CLASS_PHONE);
			edFat.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			edCalories
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			edCarbs.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			edFat.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

	}

	/**
	 * Reads the three inputs, writes the result to mBtnPoints and returns it; called on each text
	 * change and just before an add button opens the form.
	 */
	private float calculatePoints() {
		float alch_cals;
		float alch_carbs;
		float alch_fat;
		alch_cals = (float) Utils.getValueFromEditText(edCalories);
		alch_carbs = (float) Utils.getValueFromEditText(edCarbs);
		alch_fat = (float) Utils.getValueFromEditText(edFat);

		// Calories not covered by the carbs are counted as extra fat, at 7 kcal per gram
		float CarbCals = (alch_carbs * 4);
		// For 150 kcal with 10 g carbs and 0 g fat: CarbCals = 40, CalCals = 110, FatCals = 110 /
		// 7 ≈ 15.71, so FatFinal ≈ 15.71. If the calories are below four times the carbs, CalCals
		// goes negative and lowers the fat figure.
		float CalCals = alch_cals - CarbCals;
		float FatCals = CalCals / 7;
		float FatFinal = FatCals + alch_fat;

        float iPointsVal = Utils.calculateProPoints(0, alch_carbs, FatFinal, 0, 1, 1);
		// The "." pattern has no fraction digits, so the points show as a whole number, rounded
		// with DecimalFormat's default half-even mode and without grouping separators.
		DecimalFormat df = new DecimalFormat(".");
		df.setGroupingUsed(false);
		df.setDecimalSeparatorAlwaysShown(false);
		mBtnPoints.setText(df.format(iPointsVal));
		mIsCalcValid = true;

		return iPointsVal;
	}

	private class OnClearClickListener implements View.OnClickListener {

		public void onClick(View v) {

			// The three checks are separate ifs, but a clicked view equals at most one of these
			// buttons, so one branch runs per click.
			if (buttonClear.equals(v)) {
				edCalories.setText("");
				edCarbs.setText("");
				edFat.setText("");
				String myString = myContext
						.getString(R.string.general_zero_value_nodp);
				// The zero string is set after the three fields are cleared, so it is the last
				// text the button shows.
				mBtnPoints.setText(myString);
				mIsCalcValid = true;
			}

			if (buttonAddToFavs.equals(v)) {

				boolean bFavsLimitReached = checkNumFavs
						.getLimitResult(myActivity);

				// When the favourites limit check returns true, the paid-feature prompt appears
				// and no form is opened.
				if (bFavsLimitReached) {
					paidFeature.show(
							myActivity,
							myContext.getString(R.string.paid_more_favs), true);
				} else {

					if (!mIsCalcValid) {
						CustomToast mToast = new CustomToast(myActivity,
								myContext
										.getString(R.string.message_outofdatecalc));
						mToast.show();
					} else {
						float fixValue = 0;
						// Recomputed from the current inputs instead of read from the button text,
						// so the form receives the unrounded value.
						fixValue = calculatePoints();

						Intent myIntent = new Intent(getActivity(),
								Form_AddEditFoodValuesPlus.class);
						// CLEAR_TOP with SINGLE_TOP reuses a form already in the task, clearing
						// the activities above it, instead of stacking a new one.
						myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						Bundle b = new Bundle();
						// launchType 1 marks the favourites launch. The macro fields are all zero,
						// and mOverride with mFixedPoints carries the calculated points instead;
						// time of day is fixed to breakfast here.
						b.putInt("launchType", 1);
						b.putInt("rowId", -1);
						b.putString("mName", "");
						b.putString("mDescription", "");
						b.putBoolean("mAdvancedOn", false);
						b.putDouble("mProtein", 0.0);
						b.putDouble("mCarbs", 0.0);
						b.putDouble("mFat", 0.0);
						b.putDouble("mFiber", 0.0);
						b.putDouble("mPerSize", 0.0);
						b.putDouble("mPortionSize", 0.0);
						b.putInt("mFoodWeight", Utils.FOOD_WEIGHT_TYPE_ITEMS);
						b.putInt("mTimeOfDay", Utils.TIME_OF_DAY_BREAKFAST);
						b.putLong("mDate", Calendar.getInstance()
								.getTimeInMillis());
						b.putInt("mOverride", Utils.OVERRIDE_FIXED);
						b.putDouble("mFixedPoints", fixValue);
						b.putDouble("mNumberOfTimes", 1);
						myIntent.putExtras(b);
						startActivity(myIntent);
						myActivity.overridePendingTransition(R.anim.trans_left_in,
								R.anim.trans_left_out);
					}
				}

			}

			if (buttonAddToDiary.equals(v)) {
				if (!mIsCalcValid) {
					CustomToast mToast = new CustomToast(myActivity,
							myContext.getString(R.string.message_outofdatecalc));
					mToast.show();
				} else {
					float fixValue = 0;
					fixValue = calculatePoints();

					Intent myIntent = new Intent(getActivity(),
							Form_AddEditFoodValuesPlus.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Bundle b = new Bundle();
					// launchType 0 marks a diary entry, as opposed to the favourites launch.
					b.putInt("launchType", 0);
					b.putInt("rowId", -1);
					b.putString("mName", "");
					b.putString("mDescription", "");
					b.putBoolean("mAdvancedOn", false);
					b.putDouble("mProtein", 0.0);
					b.putDouble("mCarbs", 0.0);
					b.putDouble("mFat", 0.0);
					b.putDouble("mFiber", 0.0);
					b.putDouble("mPerSize", 0.0);
					b.putDouble("mPortionSize", 0.0);
					b.putInt("mFoodWeight", Utils.FOOD_WEIGHT_TYPE_ITEMS);
					// Uses the current time-of-day slot from Utils.getTimeOfDay, unlike the
					// favourites branch.
					b.putInt("mTimeOfDay", Utils.getTimeOfDay());
					b.putLong("mDate", Calendar.getInstance().getTimeInMillis());
					b.putInt("mOverride", Utils.OVERRIDE_FIXED);
					b.putDouble("mFixedPoints", fixValue);
					b.putDouble("mNumberOfTimes", 1);
					myIntent.putExtras(b);
					
					startActivity(myIntent);
					myActivity.overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);


				}
			}

		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs the message extra; nothing on screen changes.
			String message = intent.getStringExtra("message");
			Log.d("Tab2BAlchFragement", "Got message: " + message);

		}
	};

	private TextWatcher mUpdatePointsListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each keystroke in any of the three inputs recomputes and redraws the points.
			mIsCalcValid = false;
			calculatePoints();
		}
	};

	private class TabBarListener implements View.OnClickListener {

		public void onClick(View v) {

			// Read on every click from database slot 5, so that slot must be open, which onStart
			// and onResume ensure.
			int actType = appState.DBaseManager[5].DBGeneral
					.returnWeightSetting();

			if (btnTabBarLeft.equals(v)) {

				// The left segment switches to calculator tab 0 and the right one to tab 2,
				// passing the weight setting and the values type.
				TabsFragmentActivity.group.replaceCalcTab(
						0, actType,
						Utils.getValuesTypeForDataBase());
			} else if (btnTabBarMiddle.equals(v)) {
				// middle tab is this one, nothing to switch
			} else if (btnTabBarRight.equals(v)) {
				TabsFragmentActivity.group.replaceCalcTab(
						2, actType,
						Utils.getValuesTypeForDataBase());
			}

		}
	}

}
