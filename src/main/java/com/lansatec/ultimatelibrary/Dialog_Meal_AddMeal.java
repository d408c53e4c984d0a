/*
 * Builds a full-screen dialog for making or editing a meal from a set of favourite rows: the user
 * ticks items, changes each item's portion count and the meal's serving count, and saves the
 * ticked items as a meal. Either constructor copies the row ids and calls readData, which fills
 * static parallel lists indexed by item position, then recalculatePoints, which rewrites each
 * item's points from those lists. onCreate binds the title view that updateTitle writes to. The
 * adapter's row buttons read and change the same static lists. OKListener packs the ticked items
 * into thirty slots, hands them to insertMeal, then reports through ReadyListener.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Dialog_Meal_AddMeal extends Dialog {

	/**
	 * Static so that the static adapter and the static updateTitle can reach resources; each new
	 * dialog overwrites it.
	 */
	private static Context myContext;

	private Button buttonOK;
	private static TextView mTitleText;

	private EditText edtNumServings; //edt text box where you input total portions cooked
	private Button mIncreaseServing;//button to increase number of servings
	private Button mDecreaseServing;//button to decrease number of servings
	private Float mNumberOfServings;

	private ListView listView;
	private EfficientAdapter myAdapter;

	/**
	 * Sum of the points of ticked items only, rebuilt from zero on every updateTitle call.
	 */
	private static float mTotalNumberOfPoints;
	/**
	 * One entry per item, parallel to mArrayNumPoints; readData sets every entry to true, so all
	 * items start ticked.
	 */
	public static ArrayList<Boolean> FavouriteChecked;

	private static ArrayList<Integer> mArrayTypeOfFavs;
	private static ArrayList<Integer> mArrayRowIds;
	/**
	 * Current points per item after portions and overrides are applied; its size is the item count
	 * used by getCount, updateTitle and the save loop.
	 */
	private static ArrayList<Float> mArrayNumPoints;
	private static ArrayList<Float> mArrayOnePortionPoints;
	private static ArrayList<Float> mArrayProtein;
	private static ArrayList<Float> mArrayCarbs;
	private static ArrayList<Float> mArrayFat;
	private static ArrayList<Float> mArrayFiber;
	private static ArrayList<Float> mArrayTotalFat;
	private static ArrayList<Float> mArrayCalories;
	private static ArrayList<Float> mArraySatFat;
	private static ArrayList<Float> mArrayKilojoules;
	private static ArrayList<Float> mArrayPerSize; //per how many users want points
	private static ArrayList<Float> mArrayPortionSize; //grams per users portion size
	/**
	 * Portion count per item; starts at 1 unless an edit supplies a stored count, and row buttons
	 * change it in steps of mIncrementValue.
	 */
	private static ArrayList<Float> mArrayNumberPortions;
	private static ArrayList<String> mArrayDescription;
	private ArrayList<Float> mArrayFoodWeight;
	private static ArrayList<Integer> mArrayOverRide;
	/**
	 * Step size for the row plus and minus buttons, read from the "incrementOffset" preference
	 * with "0.5" as the default.
	 */
	private static float mIncrementValue;

	private ReadyListener myReadyListener;
	private ArrayList<Integer> mRowIds;
	private ArrayList<Float> mEditRealNumberItems;//used for edits mainly -- for real row ids
	private ArrayList<Integer> mEditRealRowIds; //used for ids
	private EditText itemName;
	private DataBase_Manager DBaseManager;
	private static String messageReturn;
	private String mEditMealName;
	private boolean bisEdit;

	private Activity myActivity;

	/**
	 * Constructor for a new meal: the meal name starts empty, servings start at 1, and every item
	 * gets one portion.
	 */
	public Dialog_Meal_AddMeal(Activity SpecialActivity,Context context, String iFieldName, ReadyListener readyListener,ArrayList<Integer>iRowIds,DataBase_Manager DBMan) {
		super(context);
		
		myReadyListener = readyListener;
		myContext = context;
		myActivity = SpecialActivity;
		DBaseManager = DBMan;
		if ((iRowIds != null) && (iRowIds.size() > 0))
		{
			// ArrayList.clone gives this dialog its own list, so later changes to the caller's
			// list don't change which rows are read.
			mRowIds = (ArrayList<Integer>)iRowIds.clone();
		}
		else
		{
			mRowIds = new ArrayList<Integer>();
		}

		bisEdit = false;
		mEditMealName = "";
		mNumberOfServings = 1f;

		// readData must run first, because recalculatePoints reads the lists that readData builds.
		readData();
		recalculatePoints();
	}

	//edit meals
	public Dialog_Meal_AddMeal(Activity SpecialActivity,Context context, String iFieldName, ReadyListener readyListener,ArrayList<Integer>iRowIds, 
			String mealname, Float numportions, ArrayList<Integer>iRealRowIds,ArrayList<Float> iRealRowNumTimes,
			DataBase_Manager DBMan) {
		// Constructor for an edit: iRealRowIds and iRealRowNumTimes are parallel lists giving the
		// stored portion count for each item id, and they are matched in readData.
		super(context);

		myReadyListener = readyListener;
		myContext = context;
		myActivity = SpecialActivity;
		DBaseManager = DBMan;
		if ((iRowIds != null) && (iRowIds.size() > 0))
		{
			mRowIds = (ArrayList<Integer>)iRowIds.clone();
		}
		else
		{
			mRowIds = new ArrayList<Integer>();
		}

		if ((iRealRowIds != null) && (iRealRowIds.size() > 0))
		{
			mEditRealRowIds = (ArrayList<Integer>)iRealRowIds.clone();
		}
		else
		{
			mEditRealRowIds = new ArrayList<Integer>();
		}

		if ((iRealRowNumTimes != null) && (iRealRowNumTimes.size() > 0))
		{
			mEditRealNumberItems = (ArrayList<Float>)iRealRowNumTimes.clone();
		}
		else
		{
			mEditRealNumberItems = new ArrayList<Float>();
		}

		mEditMealName = mealname;
		mNumberOfServings = numportions;
		bisEdit = true;

		readData();
		recalculatePoints();
	}

	/**
	 * Rebuilds every static list from scratch with one entry per row id in mRowIds, so each list
	 * has the same length and index i always refers to the same favourite.
	 */
	private void readData() {

		String iIncrementVal = PreferenceManager.getDefaultSharedPreferences(myContext)
				.getString("incrementOffset", "0.5");
		mIncrementValue = Utils.convertStringToFloat(iIncrementVal);

		mArrayTypeOfFavs = new ArrayList<Integer>();
		mArrayRowIds = new ArrayList<Integer>();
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
		mArrayFoodWeight = new ArrayList<Float>();
		mArrayOverRide = new ArrayList<Integer>();

		FavouriteChecked = new ArrayList<Boolean>();	

		// the numbers below are column indexes in the favourites table
		for (int i = 0 ; i < mRowIds.size() ; i++)
		{
			int mRowId = mRowIds.get(i);
			// Column 0 is the id that is matched against the edit ids and later saved with the
			// meal; column 1 decides the item type.
			mArrayRowIds.add(DBaseManager.DBFavourites.getInteger(mRowId, 0));
			int mRealRowId = DBaseManager.DBFavourites.getInteger(mRowId, 0);
			mArrayTypeOfFavs.add(DBaseManager.DBFavourites.getInteger(mRowId, 1));
			// Only items of this type keep their nutrient values; other items get zeros in every
			// nutrient list, so the lists stay parallel.
			if (mArrayTypeOfFavs.get(i) == Utils.PROVALUES_VALUES_SELECTED)
			{
				mArrayProtein.add(DBaseManager.DBFavourites.getFloat(mRowId, 4));
				mArrayCarbs.add(DBaseManager.DBFavourites.getFloat(mRowId, 5));
				mArrayFat.add(DBaseManager.DBFavourites.getFloat(mRowId, 6));
				mArrayFiber.add(DBaseManager.DBFavourites.getFloat(mRowId, 7));
				mArrayKilojoules.add(DBaseManager.DBFavourites.getFloat(mRowId, 12));
				// not implemented
				mArrayTotalFat.add(0f);
				mArrayCalories.add(0f);
				// TODO implement
				mArraySatFat.add(0f);
			}
			else
			{
				mArrayProtein.add(0f);
				mArrayCarbs.add(0f);
				mArrayFat.add(0f);
				mArrayFiber.add(0f);
				mArrayKilojoules.add(0f);
				// not implemented
				mArrayTotalFat.add(0f);
				mArrayCalories.add(0f);
				// TODO implement
				mArraySatFat.add(0f);
			}

			mArrayFoodWeight.add(DBaseManager.DBFavourites.getFloat(mRowId, 15));

			// Column 3 is kept unchanged as the one-portion value, which recalculatePoints scales
			// by the portion count.
			float mNumPoints = DBaseManager.DBFavourites.getFloat(mRowId, 3);
			mArrayOnePortionPoints.add(mNumPoints);
			mArrayPerSize.add(DBaseManager.DBFavourites.getFloat(mRowId, 13));
			mArrayPortionSize.add(DBaseManager.DBFavourites.getFloat(mRowId, 14));
			mArrayDescription.add(DBaseManager.DBFavourites.getString(mRowId, 2));
			int iOverride = DBaseManager.DBFavourites.getInteger(mRowId, 16);
			mArrayOverRide.add(iOverride);			
			// Items with either of these overrides start at zero points, but the one-portion value
			// stored above keeps the column value.
			if ((iOverride == Utils.OVERRIDE_FIXED_FREE) || (iOverride == Utils.OVERRIDE_ZERO))
			{
				mNumPoints = 0;
			}
			mArrayNumPoints.add(mNumPoints);
			FavouriteChecked.add(true);

			// In an edit, the first matching id in mEditRealRowIds gives the portion count at the
			// same index. If there is no match, or the counts list is shorter than the ids list,
			// the item falls back to 1.
			if (bisEdit)
			{
				boolean bFoundIt = false;
				for (int kk = 0 ; kk < mEditRealRowIds.size() ; kk++)
				{
					int editrealreadrowid = mEditRealRowIds.get(kk);
					if (mRealRowId == editrealreadrowid)
					{
						if (kk < mEditRealNumberItems.size())
						{
							float numitems = mEditRealNumberItems.get(kk);
							mArrayNumberPortions.add(numitems);
							bFoundIt = true;
						}
						break;
					}
				}
				
				if (bFoundIt == false)
				{
					//wont have made any changes to number of portions
					mArrayNumberPortions.add(1f);
				}
			}
			else
			{
				//wont have made any changes to number of portions
				mArrayNumberPortions.add(1f);
			}
		}
	}

	/**
	 * For each item, the points are rebuilt from its type, its override and its current portion
	 * count. It is called after any portion or serving change, before updateTitle sums the result.
	 */
	private static void recalculatePoints()
	{
		float mNumPoints = 0f;
		for (int i = 0 ; i < mArrayNumPoints.size() ; i++)
		{
			int mTypeOfFav = mArrayTypeOfFavs.get(i).intValue();
			int mOverRide = mArrayOverRide.get(i).intValue();
			float iNumPortions = mArrayNumberPortions.get(i);

			if (mTypeOfFav == Utils.PROVALUES_VALUES_SELECTED)
			{
				// With no override or a zero override, points come from the nutrients scaled by
				// portions. With any other override, one-portion points are scaled and rounded:
				// for example 3.0 points times 1.5 portions gives Math.round(4.5) = 5.
				if ((mOverRide == Utils.OVERRIDE_NONE) || (mOverRide == Utils.OVERRIDE_ZERO))
				{
					float mPerSize = mArrayPerSize.get(i);
					float mPortionSize = mArrayPortionSize.get(i);
					float mProtein = mArrayProtein.get(i);
					float mCarbs = mArrayCarbs.get(i);
					float mFat = mArrayFat.get(i);
					float mFiber = mArrayFiber.get(i);

					mNumPoints = Utils.calculateProPoints(
							mProtein * iNumPortions,
							mCarbs * iNumPortions,
							mFat * iNumPortions,
							mFiber * iNumPortions,
							mPerSize,
							mPortionSize);
				}
				else
				{
					float mOnePortionPoints = mArrayOnePortionPoints.get(i);
					mNumPoints = Math.round(mOnePortionPoints * iNumPortions);
				}
			}
			if (mTypeOfFav == Utils.MANUAL_VALUES_SELECTED)
			{
				float mOnePortionPoints = mArrayOnePortionPoints.get(i);			
				mNumPoints = Utils.calcManualPoints(Utils.mValueType,mOnePortionPoints,iNumPortions);
			}

			// Checked last, so these overrides give zero whatever branch ran above.
			if ((mOverRide == Utils.OVERRIDE_FIXED_FREE) || (mOverRide == Utils.OVERRIDE_ZERO))
			{
				mNumPoints = 0;
			}

			mArrayNumPoints.set(i, mNumPoints);
		}
	}
	
	/**
	 * Adds up the points of ticked items and writes the total into the title view. It needs
	 * mTitleText, which is only set in onCreate.
	 */
	private static void updateTitle()
	{
		mTotalNumberOfPoints = 0;
		for (int i = 0 ; i < mArrayNumPoints.size() ;i++)
		{
			if (FavouriteChecked.get(i))
			{
				mTotalNumberOfPoints = mTotalNumberOfPoints + mArrayNumPoints.get(i);
			}
		}

		// The title is a string resource, then the total from Float.toString, a space, and a
		// second resource.
		String newTitle = myContext.getString(R.string.create_meal_points_title)+
				Float.toString(mTotalNumberOfPoints) + " " + myContext.getString(R.string.general_points_cap); 
		mTitleText.setText(newTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window;
		View viewToLoad = LayoutInflater.from(myContext).inflate(
				R.layout.dialog_meal_makemeal, null);
		setContentView(viewToLoad);

		// Setting the layout to MATCH_PARENT in both directions makes the dialog fill the screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		window = this.getWindow();
		window.setTitleColor(Color.BLACK);
		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);	

		// get points text and update it
		mTitleText = (TextView) findViewById(R.id.total_points);

		// Called only after mTitleText is bound on the line above; calling it earlier would leave
		// the title view unset.
		updateTitle();
		
		buttonOK = (Button)findViewById(R.id.add_favs_to_points_okbtn);
		buttonOK.setOnClickListener(new OKListener());
		Button buttonCancel = (Button)findViewById(R.id.add_favs_to_points_cancelbtn);
		buttonCancel.setOnClickListener(new CancelListener());
		itemName = (EditText) findViewById(R.id.add_meal_name);
		itemName.setText(mEditMealName);

		// add servings
		edtNumServings = (EditText) findViewById(R.id.meal_make_num_portions);
		// Shows 1.0 for a new meal, or the stored count passed in for an edit.
		edtNumServings.setText(Float.toString(mNumberOfServings));

		mIncreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_plus);
		mDecreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_minus);
		mIncreaseServing.setOnClickListener(new plusServingListener());
		mDecreaseServing.setOnClickListener(new decreaseServingListener());

		listView = (ListView) findViewById(R.id.multi_select_mainListView);
		myAdapter = new EfficientAdapter(myContext);
		listView.setAdapter(myAdapter);

		listView.requestFocus();
	}

	/**
	 * Static nested adapter, so it reads item data through the outer class's static lists rather
	 * than through an instance.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Returns 0 while the lists are not built, otherwise one row per item.
			return mArrayNumPoints == null ? 0 : mArrayNumPoints.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final TextView txtPointsVal; 
			final TextView txtPortions;
			final Button btnIncPortion;
			final Button btnDecPortion;
			final CheckBox cb1Recup;
			
			// A new row is inflated on every call and convertView is not reused, so each row's
			// listeners are attached fresh and capture the final position for that row.
			convertView = mInflater.inflate(R.layout.row_add_multi_favourites, null);
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView)convertView.findViewById(R.id.row_favourites_item1);
			txtPointsVal = (TextView)convertView.findViewById(R.id.row_favourites_item2);
			holder.text2 = txtPointsVal;
			txtPortions = (TextView)convertView.findViewById(R.id.add_to_points_num_portions);
			holder.textPortions = txtPortions;
			btnIncPortion = (Button)convertView.findViewById(R.id.btn_add_to_points_portions_plus);
			holder.btnIncPortion = btnIncPortion;
			btnIncPortion.setOnClickListener(
					new View.OnClickListener(){
						// Adds the step to this item's portions, for example 1.0 becomes 1.5 with
						// the default step. It then recalculates every item, refreshes this row's
						// text and refreshes the title total.
						public void onClick(View v) {
							float numP = mArrayNumberPortions.get(position);
							numP = numP + mIncrementValue;
							mArrayNumberPortions.set(position, numP);
							recalculatePoints();
							txtPortions.setText(Float.toString(mArrayNumberPortions.get(position)));

							String newNumPointsString;
							int iOverride = mArrayOverRide.get(position);
							if ((iOverride == Utils.OVERRIDE_FIXED_FREE) || (iOverride == Utils.OVERRIDE_ZERO))
							{ 
								newNumPointsString = "Free Food";
							}
							else
							{
								newNumPointsString = myContext.getString(R.string.pdiary_points) + " "+ Float.toString(mArrayNumPoints.get(position));
							}
							txtPointsVal.setText(newNumPointsString);

							updateTitle();			
						}
					});
			btnDecPortion = (Button)convertView.findViewById(R.id.btn_add_to_points_portions_minus);
			holder.btnDecPortion = btnDecPortion;
			btnDecPortion.setOnClickListener(
					new View.OnClickListener(){
						public void onClick(View v) {
							float numP = mArrayNumberPortions.get(position);
							numP = numP - mIncrementValue;
							// Portions never go below zero: with a step of 0.5, 0.5 becomes 0 and
							// 0 stays 0.
							if (numP < 0) numP = 0;
							mArrayNumberPortions.set(position, numP);
							recalculatePoints();
							txtPortions.setText(Float.toString(mArrayNumberPortions.get(position)));

							String newNumPointsString;
							int iOverride = mArrayOverRide.get(position);
							if ((iOverride == Utils.OVERRIDE_FIXED_FREE) || (iOverride == Utils.OVERRIDE_ZERO))
							{ 
								newNumPointsString = "Free Food";
							}
							else
							{
								newNumPointsString = myContext.getString(R.string.pdiary_points) + " "+ Float.toString(mArrayNumPoints.get(position));
							}
							txtPointsVal.setText(newNumPointsString);

							updateTitle();							
						}
					});

			cb1Recup = (CheckBox)convertView.findViewById(R.id.row_favourites_chkbox);
			holder.chkBox = cb1Recup;

			// Only the ticked flag changes here; the item's points stay the same, and the title
			// total includes or excludes them.
			cb1Recup.setOnClickListener(
					new View.OnClickListener(){
						public void onClick(View v) {
							//update 
							if (cb1Recup.isChecked())
							{				
								FavouriteChecked.set(position, true);						
							}
							else //not checked
							{
								FavouriteChecked.set(position, false);	
							}
							
							updateTitle();			
						}
					});

			convertView.setTag(holder);

			//tint the background of overridden items
			int iOverride = mArrayOverRide.get(position);
			if ((iOverride == Utils.OVERRIDE_ZERO) || (iOverride == Utils.OVERRIDE_FIXED_FREE)) 
			{
				// Items with either free override get a tinted background; other rows are set to a
				// fully transparent colour.
				convertView.setBackgroundColor(0xAA009900);
			}
			else
			{
				convertView.setBackgroundColor(0x00000000);
			}

			//move data from array colums to where it needs to be
			holder.text.setText(mArrayDescription.get(position));

			String newNumPointsString;
			if ((iOverride == Utils.OVERRIDE_FIXED_FREE) || (iOverride == Utils.OVERRIDE_ZERO))
			{
				newNumPointsString = "Free Food";
			}
			else
			{
				newNumPointsString = myContext.getString(R.string.pdiary_points) + " "+ Float.toString(mArrayNumPoints.get(position));
			}

			holder.text2.setText(newNumPointsString);

			// Restores the stored tick state and portion count, so a row that is inflated again
			// shows the current values.
			holder.chkBox.setChecked(FavouriteChecked.get(position));
			holder.textPortions.setText(Float.toString(mArrayNumberPortions.get(position)));

			return convertView;

		}
		static class ViewHolder {
			TextView text;
			TextView text2;
			TextView textPortions;
			Button btnIncPortion;
			Button btnDecPortion;
			CheckBox chkBox;
		}
	}

	/**
	 * Shows a cancelled message, hides the keyboard and dismisses; the ReadyListener is not called
	 * and nothing is saved.
	 */
	private class CancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new CustomToast(myActivity, myContext.getString(R.string.general_cancelled)).show();
			Utils.hideKeyboard(myActivity, edtNumServings);
			Dialog_Meal_AddMeal.this.dismiss();
		}
	}

	private class plusServingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reads the typed value first, so the step is applied to what the user entered. For
			// example 1.0 becomes 1.1, and the result goes through Utils.floatToOneDecPlace.
			mNumberOfServings = Utils.getValueFromEditText(edtNumServings);
			mNumberOfServings = mNumberOfServings + 0.1f;
			mNumberOfServings = Utils.floatToOneDecPlace(mNumberOfServings);
			edtNumServings.setText(Float.toString(mNumberOfServings));

			//update amount of points
			recalculatePoints();
			updateTitle();					
		}
	}

	private class decreaseServingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mNumberOfServings = Utils.getValueFromEditText(edtNumServings);	
			// Below 0.1 nothing happens, so the serving count is never stepped below zero.
			if (mNumberOfServings >= 0.1)
			{			
				mNumberOfServings = mNumberOfServings - 0.1f;
				mNumberOfServings = Utils.floatToOneDecPlace(mNumberOfServings);
				edtNumServings.setText(Float.toString(mNumberOfServings));						
				recalculatePoints();
				updateTitle();			
			}
		}
	}
	
	private class OKListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			String mealName = Utils.getStringFromEditText(itemName);
			// Names shorter than two characters show a message, and the dialog stays open.
			if (mealName.length() < 2)
			{
				new CustomToast(myActivity, myContext.getString(R.string.scan_mealnamenotenoughchars)).show();
				return;
			}
			else
			{
				mNumberOfServings = Utils.getValueFromEditText(edtNumServings);
				
				if (bisEdit == false)
				{
					messageReturn = "Meal : " + mealName + " added";
				}
				else
				{
					messageReturn = "Meal : " + mealName + " edited";
				}
				//add it 
				if ((DBaseManager == null) || (DBaseManager.DBPointsDiary == null))
				{
					DBaseManager = new DataBase_Manager();
					if (DBaseManager != null)
					{
						DBaseManager.initalOpenDataBases(myActivity,myContext);
					}
				}

				// add to meals base, including the number of portions of each item
				ArrayList<Integer> mStoreArrayRowIds = new ArrayList<Integer>();
				ArrayList<Float> mStoreArrayNumItems = new ArrayList<Float>();
				// Exactly 30 slots are always written. Slots past the ticked item count hold -1 for
				// both the id and the count.
				int j = 0;
				// Each slot advances j past unticked items. For example, with items A (ticked), B
				// (unticked) and C (ticked), the slots become A, C, then 28 slots of -1. Any
				// ticked items beyond the thirtieth are not stored.
				for (int i = 0 ; i < 30 ; i++)
				{
					while ((j < mArrayNumPoints.size()) && !FavouriteChecked.get(j)) j++;
					if (j < mArrayNumPoints.size())
					{
						// Only items whose checkbox is ticked are stored, packed at the front.
						mStoreArrayRowIds.add(mArrayRowIds.get(j));
						mStoreArrayNumItems.add(mArrayNumberPortions.get(j));
						j++;
					}
					else
					{
						mStoreArrayRowIds.add(-1);
						mStoreArrayNumItems.add(-1f);
					}
				}

				// New meals and edited meals both go through insertMeal, with the ids, per-item
				// portions and the serving count read from the text box.
				DBaseManager.DBFavourites.insertMeal(mealName,
						mStoreArrayRowIds, 
						mStoreArrayNumItems,
						mNumberOfServings);

				// The listener gets the added or edited message before the keyboard is hidden and
				// the dialog closes.
				myReadyListener.ready(messageReturn);
				Utils.hideKeyboard(myActivity, edtNumServings);
				Dialog_Meal_AddMeal.this.dismiss();
			}
		}
	}
	
	/**
	 * Callback that the OK button calls once with a short message after the meal is saved.
	 */
	public interface ReadyListener {
		public void ready(String iReturnString);
	}
}
