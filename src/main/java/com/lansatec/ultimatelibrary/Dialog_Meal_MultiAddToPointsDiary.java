/*
 * Shows a full-screen dialog that adds the items of one saved meal to the points diary for a
 * chosen date and time of day. The constructor finds the meal row by id, reads its item ids and
 * portion counts, and maps each id to a favourites item position. readData then fills parallel
 * static lists, one entry per item, and recalculatePoints scales each item's portions by the
 * requested servings. The list rows and serving controls edit that shared state and refresh the
 * total through updateTitle. OK writes every checked item into DBPointsDiary, and both OK and
 * Cancel report back through ReadyListener before dismissing.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The per-item lists are static, so every instance shares them and the static EfficientAdapter
 * reads them directly. All lists are index-aligned, with one entry per element of mRowIds.
 */
public class Dialog_Meal_MultiAddToPointsDiary extends Dialog {
	private static Context myContext;
	private static String messageReturn;
	private static EfficientAdapter myAdapter;
	/**
	 * Points currently computed for each item, rewritten by recalculatePoints after any portion or
	 * serving change.
	 */
	private static ArrayList<Float> mArrayNumPoints;
	/**
	 * Include flag per item, true by default; only flagged items count toward the total and get
	 * inserted on OK.
	 */
	public static ArrayList<Boolean> FavouriteChecked;
	/**
	 * Step used by the per-row plus and minus buttons, read from the "incrementOffset" preference
	 * with "0.5" as the default.
	 */
	private static float mIncrementValue;
	/**
	 * Portions of each item as stored in the meal, before scaling by servings; the row buttons
	 * change this list.
	 */
	private static ArrayList<Float> mArrayNumberPortions;
	private static ArrayList<Integer> mArrayTypeOfFavs;
	private static ArrayList<Float> mArrayCalories;
	private static ArrayList<Float> mArraySatFat;
	private static ArrayList<Float> mArrayTotalFat;
	private static ArrayList<Float> mArrayFat;
	private static ArrayList<Float> mArrayFiber;
	private static ArrayList<Float> mArrayProtein;
	private static ArrayList<Float> mArrayKilojoules;
	private static ArrayList<Float> mArrayPerSize;
	private static ArrayList<Float> mArrayPortionSize;
	private ArrayList<Float> mArrayFoodWeight;
	private static ArrayList<String> mArrayDescription;
	private static ArrayList<Float> mArrayOnePortionPoints;
	private static ArrayList<Integer> mArrayOverRide;
	private static ArrayList<Integer> mArrayFilling;
	private static ArrayList<Float> mArrayCarbs;
	private static String mMealsName;
	/**
	 * Servings of the whole meal being added; starts at 1 and moves in steps of 0.1.
	 */
	private static float totalnumtimes;
	private static float mTotalNumberOfPoints;
	/**
	 * Number of portions the meal makes, read from column 62 of the meal row. recalculatePoints
	 * and OK divide by it, so a stored zero makes the float division give Infinity or NaN.
	 */
	private static float mMealPortions;

	private static TextView mTitleText;
	private Button buttonOK;
	private ListView l1;
	private Button mAddDate;
	private Button mIncreaseServing;
	private Button mDecreaseServing;
	private EditText mNumberOfServings;
	private ArrayAdapter<CharSequence> timeofday_adapter;
	private Spinner timeofday_spinner;
	private TextView mMealTitle;
	private TextView mServingsTitle;

	private Calendar mainCalendar;
	private float mTimeOfDay;

	private ReadyListener myReadyListener;
	private Activity myActivity;
	private DataBase_Manager DBaseManager;

	/**
	 * Positions in the sorted favourites items, not database ids; readData reads each item's
	 * columns through these.
	 */
	private ArrayList<Integer> mRowIds;
	/**
	 * Item row ids read from the 30 slots of the meal; -1 marks an empty slot.
	 */
	private ArrayList<Integer> mReadRowIds;
	/**
	 * Portion count for each slot, at the same index as mReadRowIds.
	 */
	private ArrayList<Float> mRowNumTimes;

	/**
	 * Receives the result message: the added-to-diary string on OK or the cancelled string on
	 * Cancel.
	 */
	public interface ReadyListener {
		void ready(String message);
	}

	/**
	 * iMonth goes straight into Calendar.MONTH, so it uses Calendar's zero-based months.
	 */
	public Dialog_Meal_MultiAddToPointsDiary(Activity activity, Context context, String name, ReadyListener readyListener, Integer iMealId
			, DataBase_Manager DBMan, int iDay, int iMonth, int iYear, int iTimeOfDay) {
		super(context);
		myReadyListener = readyListener;
		myContext = context;
		myActivity = activity;
		DBaseManager = DBMan;
		totalnumtimes = 1;

		mReadRowIds = new ArrayList<Integer>();
		mRowNumTimes = new ArrayList<Float>();

		// Linear scan of the sorted meals, comparing column 0 of each with iMealId; on a match, i
		// holds that meal's position.
		int numberofItems = DBaseManager.DBFavourites.numberOfMealItemsSorted();
		int i;
		for (i = 0; i < numberofItems; i++) {
			int readRowId = DBaseManager.DBFavourites.getMealInteger(i, 0);
			if (readRowId == iMealId.intValue())
				break;
		}

		// i reaching the count means no meal matched, so the dialog reports an error and closes
		// both itself and the activity.
		if (i == numberofItems) {
			new CustomToast(myActivity, myContext.getString(R.string.meal_internalerror)).show();
			myActivity.finish();
			this.dismiss();
		} else {
			// The meal row stores 30 id/portion pairs, with ids in even columns 2 to 60 and
			// portions in odd columns 3 to 61; for example, k = 1 reads columns 4 and 5.
			int favIdStartPos = 2; // fav row id read pos
			int favNumTimesStartPos = 3; 
			for (int k = 0; k < 30; k++) {
				int favId = DBaseManager.DBFavourites.getMealInteger(i, favIdStartPos);
				float favNumTimes = DBaseManager.DBFavourites.getMealFloat(i,favNumTimesStartPos);

				mReadRowIds.add(favId);
				mRowNumTimes.add(favNumTimes);

				favIdStartPos += 2;
				favNumTimesStartPos += 2;
			}

			mMealsName = DBaseManager.DBFavourites.getMealString(i, 1);
			mMealPortions = DBaseManager.DBFavourites.getMealFloat(i, 62);
			
			mRowIds = new ArrayList<Integer>();

			int numfavs = DBaseManager.DBFavourites.numberOfItemsSorted();

			// get all ids of combined items
			boolean bMissingItems = false;
			// Each non-empty slot is resolved to an item position by a linear search of the
			// favourites. An id with no match is skipped, so mRowIds can be shorter than the
			// number of filled slots.
			for (int rowIndex = 0; rowIndex < mReadRowIds.size(); rowIndex++) {
				int readRowId = mReadRowIds.get(rowIndex);

				if (readRowId != -1) {
					int itemIndex;
					for (itemIndex = 0; itemIndex < numfavs; itemIndex++) {
						int databaseitemrowid = DBaseManager.DBFavourites.getInteger(itemIndex, 0);
						if (databaseitemrowid == readRowId) {
							// If the same item id appears in two slots, its position is added
							// twice and the item shows as two rows.
							mRowIds.add(itemIndex);
							break;
						}
					}

					if (itemIndex == numfavs) {
						bMissingItems = true;// we couldn't find the favourite item used in the meal
					}
				}
			}

			if (bMissingItems == true) {
				new CustomToast(myActivity, myContext.getString(R.string.meal_missingitems)).show();
			}

			// Only year, month and day are set, so the time fields keep the current time from
			// getInstance.
			mainCalendar = Calendar.getInstance(); 
			mainCalendar.set(Calendar.YEAR, iYear); 
			mainCalendar.set(Calendar.MONTH, iMonth); 
			mainCalendar.set(Calendar.DATE, iDay);
			mTimeOfDay = iTimeOfDay;
			readData(); // read data from favs  
		}
	}

	/**
	 * Builds every per-item list in one pass over mRowIds so that all indexes stay aligned, then
	 * computes the first points values.
	 */
	private void readData() {				
		String iIncrementVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString("incrementOffset", "0.5");
		mIncrementValue = Utils.convertStringToFloat(iIncrementVal);

		mArrayTypeOfFavs = new ArrayList<Integer>();
		mArrayNumPoints = new ArrayList<Float>();
		mArrayOnePortionPoints = new ArrayList<Float>();
		mArrayProtein = new ArrayList<Float>();
		mArrayCarbs = new ArrayList<Float>();
		mArrayFat = new ArrayList<Float>();
		mArrayFiber = new ArrayList<Float>();
		mArrayTotalFat = new ArrayList<Float>();
		mArrayCalories = new ArrayList<Float>();
		mArraySatFat = new ArrayList<Float>();
		mArrayKilojoules = new ArrayList<Float>();
		mArrayPerSize = new ArrayList<Float>();
		mArrayPortionSize = new ArrayList<Float>();
		mArrayNumberPortions = new ArrayList<Float>();
		mArrayDescription = new ArrayList<String>();
		mArrayFoodWeight  = new ArrayList<Float>();
		mArrayOverRide = new ArrayList<Integer>();
		mArrayFilling = new ArrayList<Integer>();
		FavouriteChecked = new ArrayList<Boolean>();

		for (int i = 0; i < mRowIds.size(); i++) {
			int mRowId = mRowIds.get(i);
			Integer mRealRowId = DBaseManager.DBFavourites.getInteger(mRowId, 0);
			mArrayTypeOfFavs.add(DBaseManager.DBFavourites.getInteger(mRowId, 1));

			// Nutrient columns 4 to 7 and 12 are read only for items of the PROVALUES type; other
			// types store zeros so that the lists keep the same length.
			if (mArrayTypeOfFavs.get(i) == Utils.PROVALUES_VALUES_SELECTED) {
				mArrayProtein.add(DBaseManager.DBFavourites.getFloat(mRowId, 4));
				mArrayCarbs.add(DBaseManager.DBFavourites.getFloat(mRowId, 5));
				mArrayFat.add(DBaseManager.DBFavourites.getFloat(mRowId, 6));
				mArrayFiber.add(DBaseManager.DBFavourites.getFloat(mRowId, 7));
				mArrayKilojoules.add(DBaseManager.DBFavourites.getFloat(mRowId, 12));

				// not used but included for completeness
				mArrayTotalFat.add(0.0f);
				mArrayCalories.add(0.0f);
				mArraySatFat.add(0.0f);

			} else {
				mArrayProtein.add(0.0f);
				mArrayCarbs.add(0.0f);
				mArrayFat.add(0.0f);
				mArrayFiber.add(0.0f);
				mArrayKilojoules.add(0.0f);

				// not used but included for completeness
				mArrayTotalFat.add(0.0f);
				mArrayCalories.add(0.0f);
				mArraySatFat.add(0.0f);
			}

			mArrayFoodWeight.add(DBaseManager.DBFavourites.getFloat(mRowId, 15));
			float mNumPoints = DBaseManager.DBFavourites.getFloat(mRowId, 3);
			mArrayOnePortionPoints.add(mNumPoints);
			mArrayPerSize.add(DBaseManager.DBFavourites.getFloat(mRowId, 13));
			mArrayPortionSize.add(DBaseManager.DBFavourites.getFloat(mRowId, 14));
			mArrayDescription.add(DBaseManager.DBFavourites.getString(mRowId, 2));

			int iOverride = DBaseManager.DBFavourites.getInteger(mRowId, 16);

			mArrayOverRide.add(iOverride);
			mArrayFilling.add(DBaseManager.DBFavourites.getInteger(mRowId, 17));

			// Items overridden as free or zero start at zero points; the one-portion value saved
			// just above still holds the stored points.
			if (iOverride == Utils.OVERRIDE_FIXED_FREE || iOverride == Utils.OVERRIDE_ZERO) {
				mNumPoints = 0;
			}

			mArrayNumPoints.add(mNumPoints);
			FavouriteChecked.add(true);// default as true

			// now add portions we have read in

			boolean bFoundIt = false;

			// Looks up the item's portions by matching its real row id (column 0) against the
			// slots. The first matching slot wins, so a duplicated item takes the portions of its
			// earlier slot.
			for (int rowId = 0; rowId < mReadRowIds.size(); rowId++) { 
				int readrowidforcmp = mReadRowIds.get(rowId);

				// mRealRowId is an Integer and readrowidforcmp an int, so == unboxes and compares
				// values.
				if (mRealRowId == readrowidforcmp) { // is the same fav row id?

					if (rowId < mRowNumTimes.size()) { // make sure in range (should be)
						float numtimes = mRowNumTimes.get(rowId);
						mArrayNumberPortions.add(numtimes);
						bFoundIt = true;
					}
					break;
				}
			}

			// Falls back to one portion when no slot supplied a count.
			if (bFoundIt == false) {
				mArrayNumberPortions.add(1.0f);
			}
		}

		recalculatePoints();
	}

	/**
	 * Each item's portions are scaled by servings over meal portions, e.g. 2 portions in a meal
	 * that makes 4, at 1 serving, gives 2 × (1/4) = 0.5.
	 */
	private static void recalculatePoints() {
		float iNumPortions;
		float mNumPoints = 0;

		for (int i = 0; i < mArrayNumPoints.size(); i++) {
			int mTypeOfFav = mArrayTypeOfFavs.get(i);
			int mOverRide = mArrayOverRide.get(i);
			iNumPortions = mArrayNumberPortions.get(i) * (totalnumtimes / mMealPortions);

			if (mTypeOfFav == Utils.PROVALUES_VALUES_SELECTED) {
				// Unoverridden or zero-override PROVALUES items recompute points from scaled
				// nutrients; other overrides scale the stored one-portion points instead.
				if (mOverRide == Utils.OVERRIDE_NONE || mOverRide == Utils.OVERRIDE_ZERO) {
					float mPerSize = mArrayPerSize.get(i);
					float mPortionSize = mArrayPortionSize.get(i);
					float mProtein = mArrayProtein.get(i);
					float mCarbs = mArrayCarbs.get(i);
					float mFat = mArrayFat.get(i);
					float mFiber = mArrayFiber.get(i);
					mNumPoints = Utils.calculateProPoints(mProtein * iNumPortions, mCarbs * iNumPortions,
							mFat * iNumPortions, mFiber * iNumPortions, mPerSize, mPortionSize);
				} else {
					float mOnePortionPoints = mArrayOnePortionPoints.get(i);
					// Math.round returns a whole number, e.g. 3 points × 0.5 = 1.5 rounds to 2.
					mNumPoints = Math.round(mOnePortionPoints * iNumPortions);
				}
			}

			if (mTypeOfFav == Utils.MANUAL_VALUES_SELECTED) {
				float mOnePortionPoints = mArrayOnePortionPoints.get(i);
				mNumPoints = Utils.calcManualPoints(Utils.mValueType, mOnePortionPoints, iNumPortions);
			}

			// Free and zero overrides always end at zero, whatever was computed above.
			if (mOverRide == Utils.OVERRIDE_FIXED_FREE || mOverRide == Utils.OVERRIDE_ZERO) {
				mNumPoints = 0;
			}

			mArrayNumPoints.set(i, mNumPoints);
		}
	}

	/**
	 * Totals only the checked items and shows them in the title, e.g. "Add : 1.0 x Servings Of"
	 * the meal name, then "=" with the total and the points label. It depends on mTitleText having
	 * been set in onCreate.
	 */
	private static void updateTitle() {
		mTotalNumberOfPoints = 0;

		for (int i = 0; i < mArrayNumPoints.size(); i++) {
			if (FavouriteChecked.get(i) == true) {
				mTotalNumberOfPoints += mArrayNumPoints.get(i);
			}
		}

		String newTitle = "Add : " + Float.toString(totalnumtimes) + " x Servings Of " 
		+ mMealsName + " = " + Float.toString(mTotalNumberOfPoints) + " " + myContext.getString(R.string.general_points_cap);

		mTitleText.setText(newTitle);
		// The first call comes from onCreate before the adapter exists, hence the null check;
		// later calls rebuild the list rows.
		if (myAdapter != null)
			myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_favourites_multimealadd, null);
		setContentView(viewToLoad);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Window window = getWindow();
		window.setTitleColor(Color.BLACK);
		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);

		mTitleText = (TextView) findViewById(R.id.total_points);

		// Called right after mTitleText is found, because updateTitle writes to it.
		updateTitle();

		mIncreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_plus);
		mIncreaseServing.setOnClickListener(new plusServingListener());
		mDecreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_minus);
		mDecreaseServing.setOnClickListener(new decreaseServingListener());

		mNumberOfServings = (EditText) findViewById(R.id.add_to_points_num_portions);
		// The text is set before the watcher is attached, so this initial value does not trigger a
		// recalculation.
		mNumberOfServings.setText(Float.toString(totalnumtimes));
		mNumberOfServings.addTextChangedListener(mEditServingListener);

		buttonOK = (Button) findViewById(R.id.add_favs_to_points_okbtn);
		buttonOK.setOnClickListener(new OKListener());
		Button buttonCancel = (Button) findViewById(R.id.add_favs_to_points_cancelbtn);
		buttonCancel.setOnClickListener(new CancelListener());

		// time of day spinner
		timeofday_spinner = (Spinner) findViewById(R.id.spinner_favs_add_to_points_timeofday);
		timeofday_adapter = ArrayAdapter.createFromResource(myContext, R.array.spinner_text_timeofday, android.R.layout.simple_spinner_item);
		timeofday_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeofday_spinner.setAdapter(timeofday_adapter);

		// The spinner may have no child view yet at this point, so the colour is applied only when
		// one exists.
		TextView spinnerText = (TextView)timeofday_spinner.getChildAt(0);
		if (spinnerText != null) {
			spinnerText.setTextColor(Color.WHITE);
		}

		// The time-of-day value is used directly as the spinner position, and only when it lies
		// between the breakfast and anytime constants.
		if (mTimeOfDay >= Utils.TIME_OF_DAY_BREAKFAST && mTimeOfDay <= Utils.TIME_OF_DAY_ANYTIME) {
			timeofday_spinner.setSelection((int)mTimeOfDay);
		}

		mAddDate = (Button) findViewById(R.id.add_favs_to_points_datepicker);
		mAddDate.setOnClickListener(new changeDateListener());
		updateDateButton();

		mMealTitle = (TextView) findViewById(R.id.add_meal_name);
		mServingsTitle = (TextView) findViewById(R.id.add_meal_portiondetails);

		String mealTitle = myContext.getString(R.string.general_mealsname) + " : " + mMealsName;
		mMealTitle.setText(mealTitle);

		String totalSevings = myContext.getString(R.string.general_mealmakes) + " : " + 
		Float.toString(mMealPortions) + " " + myContext.getString(R.string.general_Portions);
		mServingsTitle.setText(totalSevings);

		l1 = (ListView) findViewById(R.id.multi_select_mainListView);
		myAdapter = new EfficientAdapter(myContext);
		l1.setAdapter(myAdapter);
		l1.requestFocus();
	}

	/**
	 * Formats the chosen date as full month name, two-digit day, four-digit year and weekday name,
	 * padded with two spaces on each side.
	 */
	private void updateDateButton() {
		String currentDate = "  ";
		currentDate = currentDate + DateFormat.format("MMMM dd, yyyy EEEE", mainCalendar);
		currentDate += "  ";
		mAddDate.setText(currentDate);
	}

	/**
	 * Static, so it reaches the outer lists and title method only through the static fields.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports an empty list until readData has created the points list.
			return mArrayNumPoints == null ? 0 : mArrayNumPoints.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so the holder only
			// keeps references for this row.
			View view = mInflater.inflate(R.layout.row_add_multi_favourites, null);

			final RelativeLayout mainLayout = (RelativeLayout)view.findViewById(R.id.row_diary_multientry);

			final ViewHolder holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.row_favourites_item1);
			view.setTag(holder);
			int iOverride = mArrayOverRide.get(position);

			// Free and zero override rows get a tinted background so they stand out from
			// points-bearing rows.
			if (iOverride == Utils.OVERRIDE_FIXED_FREE || iOverride == Utils.OVERRIDE_ZERO) {
				mainLayout.setBackgroundColor(0xAA009900);
			} else {
				mainLayout.setBackgroundColor(Color.TRANSPARENT);
			}

			final TextView txtPointsVal = (TextView) view.findViewById(R.id.row_favourites_item2);
			holder.text2 = txtPointsVal;

			final TextView txtPortions = (TextView) view.findViewById(R.id.add_to_points_num_portions);
			holder.textPortions = txtPortions;

			final Button btnIncPortion = (Button) view.findViewById(R.id.btn_add_to_points_portions_plus);
			holder.btnIncPortion = btnIncPortion;
			// The listener captures this row's position. It recalculates every item because points
			// depend on the shared serving count, then updates the row and the total.
			holder.btnIncPortion.setOnClickListener(new View.OnClickListener() {

				@Override 
				public void onClick(View arg0) {
					float numP = mArrayNumberPortions.get(position);
					numP += mIncrementValue;
					mArrayNumberPortions.set(position, numP);
					recalculatePoints();
					txtPortions.setText(Float.toString(mArrayNumberPortions.get(position))); 

					String numPoints = myContext.getString(R.string.pdiary_points) + " " +
					Float.toString(mArrayNumPoints.get(position));

					if (mArrayOverRide.get(position) == Utils.OVERRIDE_FIXED_FREE || mArrayOverRide.get(position) == Utils.OVERRIDE_ZERO) {
						numPoints = "Free Food";
					}

					txtPointsVal.setText(numPoints);
					updateTitle();
				}
			});

			final Button btnDecPortion = (Button) view.findViewById(R.id.btn_add_to_points_portions_minus);
			holder.btnDecPortion = btnDecPortion;
			holder.btnDecPortion.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View arg0) {
					float numP = mArrayNumberPortions.get(position);
					numP -= mIncrementValue;
					// Portions are clamped at zero, e.g. 0.3 minus a 0.5 step gives 0.
					if (numP < 0) numP = 0;
					mArrayNumberPortions.set(position, numP);
					recalculatePoints();
					txtPortions.setText(Float.toString(mArrayNumberPortions.get(position)));

					String numPoints = myContext.getString(R.string.pdiary_points) + " " +
					Float.toString(mArrayNumPoints.get(position));

					if (mArrayOverRide.get(position) == Utils.OVERRIDE_FIXED_FREE || mArrayOverRide.get(position) == Utils.OVERRIDE_ZERO) {
						numPoints = "Free Food";
					}

					txtPointsVal.setText(numPoints);
					updateTitle();
				}
			});

			CheckBox cb1Recup = (CheckBox) view.findViewById(R.id.row_favourites_chkbox);
			holder.chkBox = cb1Recup;

			final CheckBox cb1 = cb1Recup;

			// Keeps FavouriteChecked in step with the box so that the total and the OK insert see
			// the same selection.
			holder.chkBox.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View arg0) { 
					if (cb1.isChecked()) {
						FavouriteChecked.set(position, true);
					} else {
						FavouriteChecked.set(position, false);
					}

					updateTitle();
				}
			});

			view.setTag(holder);
			holder.text.setText(mArrayDescription.get(position));
			String numPoints = myContext.getString(R.string.pdiary_points) + " " + Float.toString(mArrayNumPoints.get(position));

			if (mArrayOverRide.get(position) == Utils.OVERRIDE_FIXED_FREE || mArrayOverRide.get(position) == Utils.OVERRIDE_ZERO) {
				numPoints = "Free Food";
			}

			txtPointsVal.setText(numPoints);
			holder.chkBox.setChecked(FavouriteChecked.get(position));
			holder.textPortions.setText(Float.toString(mArrayNumberPortions.get(position)));
			return view;
		}

		static class ViewHolder {
			TextView text;
			TextView text2;
			TextView textPortions;
			CheckBox chkBox;
			Button btnIncPortion;
			Button btnDecPortion;
		}
	}

	/**
	 * On each edit, parses the servings field, rounds it to one decimal, and recomputes the points
	 * and title.
	 */
	private TextWatcher mEditServingListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			totalnumtimes = Utils.getValueFromEditText(mNumberOfServings);
			totalnumtimes = Utils.floatToOneDecPlace(totalnumtimes);
			recalculatePoints();
			updateTitle(); 
		}
	};

	/**
	 * Reads the field rather than the stored value, so any typed number is the base: 1.0 becomes
	 * 1.1. The final setText fires the text watcher, which repeats the same calculation.
	 */
	private class plusServingListener implements View.OnClickListener { 
		@Override public void onClick(View v) {
			totalnumtimes = Utils.getValueFromEditText(mNumberOfServings);
			totalnumtimes += 0.1;
			totalnumtimes = Utils.floatToOneDecPlace(totalnumtimes);
			recalculatePoints();
			updateTitle();
			mNumberOfServings.setText(Float.toString(totalnumtimes));
		}
	}

	private class decreaseServingListener implements View.OnClickListener { 
		@Override public void onClick(View v) {
			totalnumtimes = Utils.getValueFromEditText(mNumberOfServings);

			// Steps down only when at least 0.1 remains, so the button never goes below zero; a
			// value of 0.05 is left as it is.
			if (totalnumtimes >= 0.1) {
				totalnumtimes -= 0.1;
				totalnumtimes = Utils.floatToOneDecPlace(totalnumtimes);
				recalculatePoints();
				updateTitle();
				mNumberOfServings.setText(Float.toString(totalnumtimes));
			}  
		}
	}

	private class OKListener implements View.OnClickListener {
		@Override public void onClick(View v) {
			// Uses the java.sql.Date constructor that takes years since 1900, hence the
			// subtraction of 1900.
			Date date = new Date(mainCalendar.get(Calendar.YEAR) - 1900, mainCalendar.get(Calendar.MONTH),
					mainCalendar.get(Calendar.DATE));

			messageReturn = myContext.getString(R.string.message_addedtodiary);

			// The time of day saved is the spinner position at the moment OK is pressed,
			// overriding the value passed to the constructor.
			mTimeOfDay = timeofday_spinner.getSelectedItemPosition();

			// Reopens the databases when the manager or its diary table is missing.
			if (DBaseManager == null || DBaseManager.DBPointsDiary == null) { 
				DBaseManager = new DataBase_Manager();
				if (DBaseManager != null) {
					DBaseManager.initalOpenDataBases(myActivity, myContext);
				}
			}

			for (int i = 0; i < mArrayNumPoints.size(); i++) {
				int filling = mArrayFilling.get(i);

				if (FavouriteChecked.get(i) == true) {
					int mTypeOfFav = mArrayTypeOfFavs.get(i);
					int mOverRide = mArrayOverRide.get(i);
					// Same scaling as recalculatePoints, passed through floatToTwoDecPlace before
					// storage.
					float iNumPortions = mArrayNumberPortions.get(i) * (totalnumtimes / mMealPortions);
					iNumPortions = Utils.floatToTwoDecPlace(iNumPortions);

					float iOnePortionPoints = mArrayOnePortionPoints.get(i);
					String entryName = mArrayDescription.get(i);

					// Manual items store their one-portion points and portions. All other items
					// store raw nutrients and the override, so the diary works from inputs rather
					// than from mArrayNumPoints.
					if (mTypeOfFav == Utils.MANUAL_VALUES_SELECTED) {
						DBaseManager.DBPointsDiary.insertManualPointsEntry(entryName, date,	mTimeOfDay,
								iOnePortionPoints, iNumPortions, filling);
					} else {
						float mPerSize = mArrayPerSize.get(i);
						float mPortionSize = mArrayPortionSize.get(i);
						float mProtein = mArrayProtein.get(i);
						float mCarbs = mArrayCarbs.get(i);
						float mFat = mArrayFat.get(i);
						float mFiber = mArrayFiber.get(i);
						float mKilojoules =  mArrayKilojoules.get(i);
						float mFoodWeight = mArrayFoodWeight.get(i);

						DBaseManager.DBPointsDiary.insertProPointsEntry(entryName, date, mTimeOfDay, iOnePortionPoints, 
								mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, 
								mOverRide, iNumPortions, mKilojoules, filling);
					}
				}
			}

			// Rebuilds a Sunday-first calendar from the stored date so the activity refreshes the
			// totals for that day.
			Calendar iCal = Calendar.getInstance();
			iCal.setFirstDayOfWeek(Calendar.SUNDAY);
			iCal.set((date.getYear() + 1900), date.getMonth(), date.getDate());
			TabsFragmentActivity.refreshDaysValues(iCal, myActivity, myContext);
			myReadyListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, mNumberOfServings);
			dismiss();
		}
	}

	/**
	 * Sends the cancelled message and closes without writing anything.
	 */
	private class CancelListener implements View.OnClickListener {
		@Override public void onClick(View v) {
			messageReturn = myContext.getString(R.string.general_cancelled);
			myReadyListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, mNumberOfServings);
			dismiss();
		}
	}

	private class changeDateListener implements View.OnClickListener {
		@Override public void onClick(View v) {
			// The picker opens on the currently chosen date.
			Dialog myDialog = new DatePickerDialog(myContext, mDateSetListener, mainCalendar.get(Calendar.YEAR),
					mainCalendar.get(Calendar.MONTH), mainCalendar.get(Calendar.DATE));
			myDialog.show();
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Updates only the calendar and the button label; OK reads the final date from
		// mainCalendar.
		@Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mainCalendar.set(Calendar.YEAR, year); 
			mainCalendar.set(Calendar.MONTH, monthOfYear); 
			mainCalendar.set(Calendar.DATE, dayOfMonth);
			updateDateButton();
		}
	};
}
