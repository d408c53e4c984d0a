/*
 * Shows a dialog that logs every item of a saved meal into the points diary at once, with a chosen
 * number of servings, a date and a time of day. The constructor finds the meal's row, collects its
 * 30 item slots of id and portion count, maps the ids to positions in the sorted favourites list
 * and calls readData, which fills a set of parallel per-item lists from the favourites store.
 * recalculatePoints and updateTitle keep item points and the ticked total in step whenever the
 * servings field, the plus and minus buttons, or a row's own controls change. On OK with a
 * subscription each ticked item is written to the diary and the caller's ReadyListener gets a
 * message; Cancel reports cancellation and closes.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Dialog_SmartMeal_MultiAddToPointsDiary extends Dialog 
{
	
	/**
	 * Receives one message when the dialog closes through Cancel, or through OK with a
	 * subscription: the cancelled or the added-to-diary string.
	 */
	public interface ReadyListener 
    {
		public void ready(String iMessage);
    }

	private ReadyListener myReadyListener;
	
	private Context myContext;
	private Activity myActivity;
	private DataBase_Manager DBaseManager;
	/**
	 * Positions, not ids, of this meal's items in the sorted favourites list, in slot order with
	 * empty and unmatched slots skipped; readData reads every favourite column through these
	 * positions.
	 */
	private ArrayList <Integer> mRowIds;
	private ArrayList <Integer> mArrayFilling;
	private ArrayList <Integer> mArrayTypeOfFavs;
	/**
	 * Servings of the whole meal being logged; starts at 1.0 and is rounded to one decimal place
	 * by every path that changes it.
	 */
	private float totalnumtimes;
	private Button buttonOK;	
	private TextView mTitleText;
	private Button mIncreaseServing;
	private Button mDecreaseServing;
	private EditText mNumberOfServings;
	/**
	 * Per-item tick state, parallel to the other per-item lists; unticked items are left out of
	 * the title total and are not written on OK.
	 */
	private ArrayList <Boolean> FavouriteChecked;
	private Button mAddDate;
	
	private EfficientAdapter myAdapter;
	private ArrayList <Double> mArrayNumPoints;
	private float mTotalNumberOfPoints;
	private String messageReturn;
	private float mTimeOfDay;
	private Spinner timeofday_spinner;
    private ArrayAdapter<CharSequence> timeofday_adapter;
	private Calendar mainCalendar;
	private TextView mMealTitle;
	private TextView mServingsTitle;
	private ArrayList <Double> mArrayNumberPortions;
	/**
	 * How many portions the stored meal makes; every item's stored portion count is scaled by
	 * totalnumtimes divided by this value.
	 */
	private float mMealPortions;
	/**
	 * Thirty parallel slots read from the meal row, item id and its portion count; readData
	 * matches them by id because mRowIds skips slots.
	 */
	private ArrayList <Integer> mReadRowIds;
    private ArrayList<Float> mRowNumTimes;

	/**
	 * Static, so shared by every instance; set from the incrementOffset preference in readData and
	 * used as the per-row portion step.
	 */
	private static float mIncrementValue;

	/**
	 * Also static, so each dialog that finds its meal overwrites it for all instances.
	 */
	private static String mMealsName;
	
	private ListView l1;
   	
	/**
	 * Parallel per-item lists, one entry per element of mRowIds at the same index, filled in
	 * readData; the nutrition lists hold zeros for items that are not calorie or kilojoule types.
	 */
	private ArrayList <Double> mArrayProtein;
	private ArrayList <Double> mArraySugar;
	private ArrayList <Double> mArrayCalories;
	private ArrayList <Double> mArraySatFat;
	private ArrayList <Double> mArrayKilojoules;

	private ArrayList <Double> mArrayPerSize;
	private ArrayList <Double> mArrayPortionSize;
	private ArrayList <String> mArrayDescription;
	private ArrayList <Double> mArrayOnePortionPoints;
	
	private ArrayList <Integer> mArrayOverRide;
	
	private ArrayList <Integer>	mArrayFoodWeight;
	
	/**
	 * Fires on every edit, including the setText calls made by the plus and minus buttons, so
	 * those clicks recalculate a second time with the same value.
	 */
	private TextWatcher mEditServingListener = new TextWatcher() 
    {
        public void afterTextChanged(Editable s) 
        {
        	
        }

        public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
        {
        	
        }
        
        public void onTextChanged(CharSequence s, int start, int before,int count) 
        {
        	totalnumtimes=Utils.getValueFromEditText(mNumberOfServings);
        	totalnumtimes=Utils.floatToOneDecPlace(totalnumtimes);
        	
        	recalculatePoints();
        	
        	updateTitle();
        }
    };
    /**
     * Needs mRowIds, mReadRowIds and mRowNumTimes from the constructor. For each item position it
     * pulls the favourite's columns, starts its points at the stored one-portion value and finds
     * its portion count by matching the favourite's id against the meal slots, then recalculates
     * all points.
     */
    private void readData()
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
		// The increment is kept as a string preference; with none set the default text 0.5 is
		// parsed.
		String iIncrementVal = sharedPreferences.getString("incrementOffset","0.5");
		mIncrementValue = Utils.convertStringToFloat(iIncrementVal);
        
		mArrayTypeOfFavs=new ArrayList <Integer> ();
		mArrayNumPoints=new ArrayList <Double> ();
		
		mArrayOnePortionPoints=new ArrayList <Double> ();
		
		mArrayProtein = new ArrayList<Double>();
		mArraySugar = new ArrayList<Double>();
		mArrayCalories = new ArrayList<Double>();
		
		mArraySatFat = new ArrayList<Double>();
		mArrayKilojoules = new ArrayList<Double>();
		mArrayPerSize = new ArrayList <Double> ();
		mArrayPortionSize = new ArrayList <Double> ();
		
		mArrayNumberPortions=new ArrayList <Double> ();
		mArrayDescription=new ArrayList <String> ();
		mArrayFoodWeight = new ArrayList <Integer> ();
		mArrayOverRide=new ArrayList <Integer> ();
		mArrayFilling=new ArrayList <Integer> ();
		
		FavouriteChecked = new ArrayList <Boolean> ();
		double mOnePortionPoints;	
		
		for (int i=0;i<mRowIds.size();i++)
		{
			int mRowId=mRowIds.get(i);
			
			// Column 0 holds the favourite's id, used below to find its portion count among the
			// meal slots; mRowId itself is only a list position.
			Integer mRealRowId = DBaseManager.DBFavourites.getInteger(mRowId, 0);
			
			mArrayTypeOfFavs.add(DBaseManager.DBFavourites.getInteger(mRowId, 1));
			
			// Only calorie and kilojoule types carry nutrition values; others get zeros so every
			// list keeps one entry per item and the indexes stay aligned.
			if(mArrayTypeOfFavs.get(i)==Utils.SMARTCALORIE_VALUES_SELECTED||mArrayTypeOfFavs.get(i)==Utils.SMARTKILOJOULES_VALUES_SELECTED)
			{
				mArrayProtein.add(DBaseManager.DBFavourites.getDouble(mRowId, 4));
				mArrayKilojoules.add(DBaseManager.DBFavourites.getDouble(mRowId, 12));
				mArrayCalories.add(DBaseManager.DBFavourites.getDouble(mRowId, 8));
				
				mArraySatFat.add(DBaseManager.DBFavourites.getDouble(mRowId, 9));
				mArraySugar.add(DBaseManager.DBFavourites.getDouble(mRowId, 18));
				
			}
			else
			{
				mArrayProtein.add(0.0);
				mArrayKilojoules.add(0.0);
				mArrayCalories.add(0.0);
				
				mArraySatFat.add(0.0);
				mArraySugar.add(0.0);
			}
			
			mArrayFoodWeight.add(DBaseManager.DBFavourites.getInteger(mRowId, 15));
			
			
			mOnePortionPoints=DBaseManager.DBFavourites.getDouble(mRowId, 3);
			mArrayOnePortionPoints.add(mOnePortionPoints);
			
			mArrayPerSize.add(DBaseManager.DBFavourites.getDouble(mRowId, 13));
			mArrayPortionSize.add(DBaseManager.DBFavourites.getDouble(mRowId, 14));
			
			mArrayDescription.add(DBaseManager.DBFavourites.getString(mRowId, 2));
			
    		int iOverride = DBaseManager.DBFavourites.getInteger(mRowId, 16);
    		
    		mArrayOverRide.add(iOverride);
    		
    		mArrayFilling.add(DBaseManager.DBFavourites.getInteger(mRowId, 17));
			
			FavouriteChecked.add(true);
			
			// Free overrides start at zero, though recalculatePoints at the end of this method
			// replaces every value anyway.
			if(iOverride == Utils.OVERRIDE_FIXED_FREE||iOverride == Utils.OVERRIDE_ZERO)
			{
				mOnePortionPoints = 0.0;
			}
			
			mArrayNumPoints.add(mOnePortionPoints);
			
			boolean bFoundIt = false;
			
			// The first slot with the same id supplies the count, so an id listed twice in the
			// meal gets the first slot's count for both entries.
			for (int kk=0;kk<mReadRowIds.size();kk++)
			{
				int readRowidforcmp=mReadRowIds.get(kk);
				if(mRealRowId == readRowidforcmp)
				{
					if(kk<mRowNumTimes.size())
					{
						double numTimes =mRowNumTimes.get(kk);
						mArrayNumberPortions.add(numTimes);
						bFoundIt = true;
					}
					break;
				}
			}
			// An item with no matching slot defaults to one portion.
			if(bFoundIt == false)
			{
				mArrayNumberPortions.add(1.0);
			}
		}
		
		recalculatePoints();
    }
    
    /**
     * Rewrites every entry of mArrayNumPoints from the current servings and each item's portion
     * count; it relies on all per-item lists having the same length.
     */
    private void recalculatePoints()
    {
    	double mNumPoints = 0.0;
    	// An item whose type is neither calorie nor kilojoule uses its own stored points for one
    	// portion, scaled by its portions.
    	for (int i=0;i<mArrayNumPoints.size();i++)
    	{
    		int mTypeOfFav=mArrayTypeOfFavs.get(i);
    		int mOverRide=mArrayOverRide.get(i);
    		// An item stored as 2 portions in a meal that makes 4, logged at 1.0 servings, gives 2
    		// × (1.0 / 4) = 0.5 portions. The ratio uses float division, so a meal portion count
    		// of zero yields Infinity, or NaN at zero servings.
    		double iNumPortions=mArrayNumberPortions.get(i)*(totalnumtimes/mMealPortions);
    		mNumPoints=mArrayOnePortionPoints.get(i)*iNumPortions;
    		if(mTypeOfFav==Utils.SMARTCALORIE_VALUES_SELECTED||mTypeOfFav==Utils.SMARTKILOJOULES_VALUES_SELECTED)
    		{
    			// Overrides other than none and zero use the stored one-portion points, rounded to
    			// a whole number; 3 points at 0.5 portions gives 1.5, which rounds to 2.
    			if(mOverRide!=Utils.OVERRIDE_NONE&&mOverRide!=Utils.OVERRIDE_ZERO)
            	{
            		double mOnePortionPoints = mArrayOnePortionPoints.get(i);
            		mNumPoints=Math.round(mOnePortionPoints*iNumPortions);
            	}
            	else
            	{
            		double 		mPerSize = mArrayPerSize.get(i);
	            	double 		mPortionSize = mArrayPortionSize.get(i);
	            	
	            	double		mProtein = mArrayProtein.get(i);
	    			double 		mCalories = mArrayCalories.get(i);
	            	double 		mSugar = mArraySugar.get(i);
	            	double 		mSatFat = mArraySatFat.get(i);
	            	double 		mKilojoules = mArrayKilojoules.get(i);
	    			
	    			// The formula follows the app-wide values type from Utils, not this item's own
	    			// type, and the nutrition amounts are scaled by the portion count before the
	    			// call.
	    			if(Utils.getValuesTypeForDataBase()==Utils.SMARTCALORIE_VALUES_SELECTED)
	            	{
	    				
	            		mNumPoints=Utils.calculateSmartPointsCalories((mCalories*iNumPortions),(mSatFat*iNumPortions),(mSugar*iNumPortions),(mProtein*iNumPortions),mPerSize,mPortionSize);
	            	}
	            	else
	            	{
	            		mNumPoints=Utils.calculateSmartPointsKilojoules((mKilojoules*iNumPortions),(mSatFat*iNumPortions),(mSugar*iNumPortions),(mProtein*iNumPortions),mPerSize,mPortionSize);
	            	}
            	}
    		}
    		
			// Free overrides end at zero whatever the branch above computed.
			if(mOverRide==Utils.OVERRIDE_FIXED_FREE||mOverRide==Utils.OVERRIDE_ZERO)
			{
				mNumPoints=0.0;
			}
			
			
			mArrayNumPoints.set(i, mNumPoints);
    	}
    }
    /**
     * Sums the points of ticked items as a float and shows them with the servings in the title.
     * The adapter check is needed because onCreate calls this before the list adapter exists;
     * after that, each call redraws the visible rows.
     */
    private void updateTitle()
    {
    	mTotalNumberOfPoints=0;

    	for (int i=0;i<mArrayNumPoints.size();i++)
    	{
    		if(FavouriteChecked.get(i))
    		{
    			mTotalNumberOfPoints+=mArrayNumPoints.get(i);
    		}
    	}
    	
    	// With 1.5 servings and ticked items worth 2.0 and 3.5 points, the text reads Add : 1.5 x
    	// Servings Of, the meal name, = 5.5 and then the points string.
    	String newTitle="Add : "+Float.toString(totalnumtimes)+" x Servings Of "+mMealsName+" = "+Float.toString(mTotalNumberOfPoints)+" "+myContext.getString(R.string.general_points_cap);
    	mTitleText.setText(newTitle);
    	
    	if(myAdapter!=null)
    	{
    		myAdapter.notifyDataSetChanged();
    	}
    }
    /**
     * Builds the views after the constructor has loaded the data; mTitleText must be found before
     * the first updateTitle call.
     */
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		LayoutInflater li = LayoutInflater.from(myContext);
		View promptsView = li.inflate(R.layout.dialog_favourites_multimealadd, null);
		setContentView(promptsView);

		// Makes the dialog fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		Window window = getWindow();

		window.setTitleColor(Color.BLACK);

		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
		
		mTitleText = (TextView) findViewById(R.id.total_points);
		
		updateTitle();
		
		mIncreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_plus);
		mIncreaseServing.setOnClickListener(new plusServingListener());
		
		mDecreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_minus);
		mDecreaseServing.setOnClickListener(new decreaseServingListener());
		
		mNumberOfServings = (EditText) findViewById(R.id.add_to_points_num_portions);
		// The text is set before the watcher is attached, so the initial value does not trigger a
		// recalculation.
		mNumberOfServings.setText(Float.toString(totalnumtimes));
		mNumberOfServings.addTextChangedListener(mEditServingListener);
		
		buttonOK=(Button) findViewById(R.id.add_favs_to_points_okbtn);
		buttonOK.setOnClickListener(new OKListener());
		
		Button buttonCancel=(Button) findViewById(R.id.add_favs_to_points_cancelbtn);
		buttonCancel.setOnClickListener(new CancelListener());
		
		timeofday_spinner = (Spinner) findViewById(R.id.spinner_favs_add_to_points_timeofday);
		timeofday_adapter = ArrayAdapter.createFromResource(myContext,R.array.spinner_text_timeofday,android.R.layout.simple_spinner_item);
		timeofday_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeofday_spinner.setAdapter(timeofday_adapter);
        // Only a time of day inside the breakfast-to-anytime range is applied, used directly as
        // the spinner position; otherwise the spinner keeps its first entry.
        if(mTimeOfDay>=Utils.TIME_OF_DAY_BREAKFAST&&mTimeOfDay<=Utils.TIME_OF_DAY_ANYTIME)
        {
			timeofday_spinner.setSelection((int)mTimeOfDay);
        }
        mAddDate=(Button) findViewById(R.id.add_favs_to_points_datepicker);
		mAddDate.setOnClickListener(new changeDateListener());
		updateDateButton();
		
		mMealTitle = (TextView) findViewById(R.id.add_meal_name);
		mServingsTitle = (TextView) findViewById(R.id.add_meal_portiondetails);
		
		String mealTitle=myContext.getString(R.string.general_mealsname)+" : "+mMealsName;
		mMealTitle.setText(mealTitle);
		
		String totalSevings=myContext.getString(R.string.general_mealmakes)+" : "+Float.toString(mMealPortions)+" "+myContext.getString(R.string.general_Portions);
		mServingsTitle.setText(totalSevings);
		
		// The adapter is created last, after the title has already been drawn once.
		l1 = (ListView) findViewById(R.id.multi_select_mainListView);
		myAdapter = new EfficientAdapter(myContext);
		l1.setAdapter(myAdapter);
		l1.requestFocus();
	}
    /**
     * Reads the field first so a typed value is the base, adds 0.1 and rounds to one decimal to
     * drop float drift; 1.0 becomes 1.1.
     */
    private class plusServingListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			totalnumtimes =Utils.getValueFromEditText(mNumberOfServings);
        	 
			totalnumtimes=(float) (totalnumtimes+0.1);
			totalnumtimes=Utils.floatToOneDecPlace(totalnumtimes);
			
			recalculatePoints();
			
			updateTitle();
			
			mNumberOfServings.setText(Float.toString(totalnumtimes));
		}
	}
	private class decreaseServingListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			totalnumtimes =Utils.getValueFromEditText(mNumberOfServings);
			
			// Decreasing is refused below 0.1, so the buttons stop at zero servings: 0.1 goes to
			// 0.0 and a further press does nothing.
			if(totalnumtimes>=0.1)
			{
				totalnumtimes=(float) (totalnumtimes-0.1);
				totalnumtimes=Utils.floatToOneDecPlace(totalnumtimes);
				
				recalculatePoints();
				
				updateTitle();
				
				mNumberOfServings.setText(Float.toString(totalnumtimes));
			}
		}
	}
    /**
     * Writes the picked date into mainCalendar, which OK later turns into the diary date, and
     * refreshes the button label.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =new DatePickerDialog.OnDateSetListener() 
    {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
		{
			mainCalendar.set(Calendar.YEAR, year);
			mainCalendar.set(Calendar.MONTH, monthOfYear);
			mainCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateDateButton();
		}

	};
	/**
	 * Shows the full month name, two-digit day, year and weekday, padded with two spaces on each
	 * side.
	 */
	private void updateDateButton() 
    {
    	String currentDate="  ";

    	currentDate+=DateFormat.format("MMMM dd, yyyy EEEE", mainCalendar);
    	
    	currentDate+="  ";
    	
    	mAddDate.setText(currentDate);
    }
    private class changeDateListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Opens the picker at the date currently held by mainCalendar.
			Dialog myDialog = new DatePickerDialog(myContext,mDateSetListener,
					mainCalendar.get(Calendar.YEAR),
					mainCalendar.get(Calendar.MONTH),
					mainCalendar.get(Calendar.DAY_OF_MONTH));
			myDialog.show();
		}
	}
   
    /**
     * Reports the cancelled string to the caller before hiding the keyboard and closing; nothing
     * is written to the diary.
     */
    private class CancelListener implements View.OnClickListener
	{
		public void onClick(View v)
		{	
			messageReturn = myContext.getString(R.string.general_cancelled);
			
			myReadyListener.ready(messageReturn);

			Utils.hideKeyboard(myActivity, mNumberOfServings);
			
			dismiss();
		}
	}
    
    private class OKListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Without a subscription nothing is written and the caller's listener is not called;
			// the paid-plan prompt is shown instead.
			if(TabsFragmentActivity.bHasSubscription())
			{
				// The year, month, day constructor of java.sql.Date counts years from 1900 and
				// months from zero, matching Calendar's month numbering.
				Date workDate = new Date(mainCalendar.get(Calendar.YEAR)-1900,mainCalendar.get(Calendar.MONTH),mainCalendar.get(Calendar.DAY_OF_MONTH));
				
				messageReturn = myContext.getString(R.string.message_addedtodiary);
				
				// The time of day saved is the spinner's current position, not the value passed to
				// the constructor.
				mTimeOfDay=timeofday_spinner.getSelectedItemPosition();
				
				// Opens a fresh database manager when the one passed in has no diary store.
				if(DBaseManager==null||DBaseManager.DBPointsDiary==null)
	    		{
			    	DBaseManager = new DataBase_Manager();

					if (DBaseManager != null)
					{
						DBaseManager.initalOpenDataBases(myActivity, myContext);
					}
	    		}
	        	
				for (int i=0;i<mArrayNumPoints.size();i++)
				{
					int iFilling=mArrayFilling.get(i);
					if(FavouriteChecked.get(i))
					{
						int mTypeOfFavs=mArrayTypeOfFavs.get(i);
						int mOverRide=mArrayOverRide.get(i);
						// Portions are recomputed as in recalculatePoints and rounded to two
						// decimals; each entry stores the one-portion points with this count
						// rather than the computed total.
						double iNumPortions=mArrayNumberPortions.get(i)*(totalnumtimes/mMealPortions);
						iNumPortions = Utils.DoubleToTwoDecPlace(iNumPortions);
						
						double iOnePortionPoints=mArrayOnePortionPoints.get(i);
						String entryName=mArrayDescription.get(i);
	        			
		            	double 		mPerSize = mArrayPerSize.get(i);
		            	double 		mPortionSize = mArrayPortionSize.get(i);
		            	
		            	double 		mProtein = mArrayProtein.get(i);
		    			double 		mCalories = mArrayCalories.get(i);
		            	double 		mSatFat = mArraySatFat.get(i);		            			
		            	double 		mSugar = mArraySugar.get(i);
		            	double 		mKilojoules = mArrayKilojoules.get(i);
		    			
		            	int     	mFoodWeight = mArrayFoodWeight.get(i);
		            	
	        			DBaseManager.DBPointsDiary.insertSmartPointsEntry(entryName, workDate, (int)mTimeOfDay, iOnePortionPoints,  mCalories,mKilojoules,  mSatFat,mSugar,  mProtein, mPerSize, mPortionSize, mFoodWeight,  mOverRide, iNumPortions);
					}
				}

				// Adds 1900 back to rebuild the same day in a Calendar whose week starts on
				// Sunday, then refreshes that day's totals.
				Calendar iCal = Calendar.getInstance();
				iCal.setFirstDayOfWeek(Calendar.SUNDAY);
				iCal.set(workDate.getYear()+1900, workDate.getMonth(), workDate.getDate());
				TabsFragmentActivity.refreshDaysValues(iCal, myActivity,myContext);
			
				myReadyListener.ready(messageReturn);
				Utils.hideKeyboard(myActivity, mNumberOfServings);
				dismiss();
			}
			else
            {
				paidFeature.show(myActivity,myContext.getString(R.string.paid_plan),false);
            	dismiss();
       		}
			
		}
	}
    /**
     * DBMan must already have its favourites store open, since it is used before any null check;
     * iMonth is applied as Calendar's zero-based month.
     */
    public Dialog_SmartMeal_MultiAddToPointsDiary(Activity activity, Context context, String name,ReadyListener readyListener,Integer iMealId,
    		DataBase_Manager DBMan,int iDay,int iMonth,int iYear,int iTimeOfDay) 
    {
        super(context);

        myReadyListener = readyListener;
        myContext=context;
        myActivity=activity;

		
		DBaseManager=DBMan;
		
		totalnumtimes = 1.0f;
		
    	mReadRowIds = new ArrayList <Integer> ();
    	mRowNumTimes = new ArrayList <Float> ();
		int iNumberOfItems = DBaseManager.DBFavourites.numberOfMealItemsSorted();
		int readRowId,i,k;
		
		// Leaves i at the meal's position, or at the item count when no meal has that id.
		for(i=0;i<iNumberOfItems;i++)
		{
			readRowId=DBaseManager.DBFavourites.getMealInteger(i,0);
			if(readRowId == iMealId) 
			{
				break;
			}
		}
		
		// With no match the activity is finished and the dialog dismissed without calling
		// readData, so the per-item lists stay null.
		if(i == iNumberOfItems )
        {
        	(new CustomToast(myActivity, myContext.getString(R.string.meal_internalerror))).show();
			myActivity.finish();
			dismiss();
        }
        else
        {
        	int favIdStartPos = 2;
			int favNumTimesStartPos = 3;

        	// A meal row holds 30 item slots as id and portion-count pairs in columns 2 and 3, 4
        	// and 5, up to 60 and 61; the meal's own portion count follows in column 62.
        	for(k=0;k<30;k++)				
			{
				int favId = DBaseManager.DBFavourites.getMealInteger(i,favIdStartPos);
				float favNumTimes = DBaseManager.DBFavourites.getMealFloat(i,favNumTimesStartPos);			
				mReadRowIds.add(favId);
				mRowNumTimes.add(favNumTimes);
				favIdStartPos+=2;
				favNumTimesStartPos+=2;
			}
			
			// read default values for this meal
			mMealsName=DBaseManager.DBFavourites.getMealString(i, 1);
			mMealPortions=DBaseManager.DBFavourites.getMealFloat(i,62);
			
			// find rowids for each item in this meal
			mRowIds = new ArrayList <Integer> ();
			
			int numFavs = DBaseManager.DBFavourites.numberOfItemsSorted();
			boolean bMissingItems = false;
			
			// Slots holding -1 are skipped; an id with no matching favourite is skipped too, and
			// any such miss raises one warning toast after the loop.
			for(int kll=0;kll<mReadRowIds.size();kll++)
			{
				int lll;
				readRowId = mReadRowIds.get(kll);
				// find this item in the database
				if(readRowId != -1)
				{
					for(lll=0;lll<numFavs;lll++)
					{
						int databaseItemRowId = DBaseManager.DBFavourites.getInteger(lll,0);
						if(databaseItemRowId == readRowId)
						{
							// The position in the sorted favourites list is stored, not the id.
							mRowIds.add(lll);  
							break;
						}
					}
					if(lll == numFavs)
					{
						bMissingItems = true;
					}
				}
			}
			if(bMissingItems == true)
			{
				(new CustomToast(myActivity, myContext.getString(R.string.meal_missingitems))).show();					
			}
			
			// Starts from the current moment and replaces only year, month and day, so the time
			// fields keep the current time.
			mainCalendar=Calendar.getInstance();
			mainCalendar.set(Calendar.YEAR, iYear);
			mainCalendar.set(Calendar.MONTH, iMonth);
			mainCalendar.set(Calendar.DAY_OF_MONTH, iDay);
						
			mTimeOfDay= iTimeOfDay;
				
			readData();
        }
    }

    /**
     * Shows one row per item, reading straight from the dialog's per-item lists by position.
     */
    private class EfficientAdapter extends BaseAdapter 
    {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() 
		{
			// mArrayNumPoints is null when the constructor found no meal, so the list then shows
			// no rows.
			return (mArrayNumPoints ==null)?0:mArrayNumPoints.size();
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}
		
		class ViewHolder 
		{
			TextView text;
			TextView text2;
			TextView textPortions;
			Button btnIncPortion;
			Button btnDecPortion;
			CheckBox chkBox;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, so listeners and texts
		 * are set afresh each time updateTitle refreshes the list.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			
			final ViewHolder holder;
			convertView = mInflater.inflate(R.layout.row_add_multi_favourites, null);
			
			
			RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.row_diary_multientry);
			
			holder = new ViewHolder();
			
			holder.text = (TextView) convertView.findViewById(R.id.row_favourites_item1);
			
			convertView.setTag(holder);
			
			
			int iOverride = mArrayOverRide.get(position);
			
			// Rows with a free override get a translucent green background.
			if(iOverride == Utils.OVERRIDE_ZERO || iOverride == Utils.OVERRIDE_FIXED_FREE)
			{
				mainLayout.setBackgroundColor(Color.argb(170, 0, 153, 0));
			}
			else
			{
				mainLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			
			final TextView txtPointsVal = (TextView) convertView.findViewById(R.id.row_favourites_item2);
			holder.text2 = txtPointsVal;
			
			final TextView txtPortions = (TextView) convertView.findViewById(R.id.add_to_points_num_portions);
			holder.textPortions = txtPortions;
			
			Button btnIncPortion = (Button) convertView.findViewById(R.id.btn_add_to_points_portions_plus);
			holder.btnIncPortion = btnIncPortion;

			btnIncPortion.setOnClickListener(new View.OnClickListener() 
            { 
                public void onClick(View arg0) 
                {
                	// Adds the preference step to this item's portion count; with the default 0.5,
                	// 1.0 becomes 1.5. All items are recalculated, but only this row's texts are
                	// set here before updateTitle redraws the list.
                	double numP = mArrayNumberPortions.get(position);
                	numP = numP + (double)mIncrementValue;
                	mArrayNumberPortions.set(position,numP);

                	// recalculate points
                	recalculatePoints(); 
                	
                	// update description
                	txtPortions.setText(Double.toString(mArrayNumberPortions.get(position)));
                	String numPoints = myContext.getString(R.string.pdiary_points)+" "+ Double.toString(mArrayNumPoints.get(position));
        			if(mArrayOverRide.get(position) == Utils.OVERRIDE_FIXED_FREE || mArrayOverRide.get(position) == Utils.OVERRIDE_ZERO)
					{
        				numPoints = "Free Food";			
					}
        			txtPointsVal.setText(numPoints);

        			updateTitle();
                }
            });
			
			Button btnDecPortion = (Button) convertView.findViewById(R.id.btn_add_to_points_portions_minus);
			holder.btnDecPortion = btnDecPortion;

			btnDecPortion.setOnClickListener(new View.OnClickListener() 
            { 
                public void onClick(View arg0) 
                {
                	double numP = mArrayNumberPortions.get(position);
                	numP = numP - (double)mIncrementValue;
                	// The count is clamped at zero, so 0.3 minus 0.5 stores 0.0.
                	if(numP < 0.0)
                	{
                		numP = 0.0;
                	}
                	
                	mArrayNumberPortions.set(position,numP);

                	// recalculate points
                	recalculatePoints();
                	
                	// update description
                	txtPortions.setText(Double.toString(mArrayNumberPortions.get(position)));
                	
                	String numPoints = myContext.getString(R.string.pdiary_points)+" "+Double.toString(mArrayNumPoints.get(position));
        			if(mArrayOverRide.get(position) == Utils.OVERRIDE_FIXED_FREE || mArrayOverRide.get(position) == Utils.OVERRIDE_ZERO)
					{
        				numPoints = "Free Food";			
					}
        			txtPointsVal.setText(numPoints);

        			updateTitle();                	
                }
            });
			
			
			final CheckBox cb1Recup = (CheckBox) convertView.findViewById(R.id.row_favourites_chkbox);
			holder.chkBox = cb1Recup;
			
			cb1Recup.setOnClickListener(new View.OnClickListener() 
            { 
                public void onClick(View arg0) 
                {
                	// The tick state lives in FavouriteChecked rather than the view, so it
                	// survives the row being rebuilt.
                	if(cb1Recup.isChecked())
                	{
                		FavouriteChecked.set(position,true);
                	}
                	else
                	{
                		FavouriteChecked.set(position,false);
                	}
                	
        			updateTitle();
                }
            });
			
			convertView.setTag(holder);
			
			holder.text.setText(mArrayDescription.get(position));
			
			String numPoints = myContext.getString(R.string.pdiary_points)+" "+Double.toString(mArrayNumPoints.get(position));
			// Rows with a free override show a fixed label instead of their zero points.
			if(mArrayOverRide.get(position) == Utils.OVERRIDE_FIXED_FREE || mArrayOverRide.get(position) == Utils.OVERRIDE_ZERO)
			{
				numPoints = "Free Food";			
			}
			txtPointsVal.setText(numPoints);
			
			holder.chkBox.setChecked(FavouriteChecked.get(position));
			
			holder.textPortions.setText(Double.toString(mArrayNumberPortions.get(position)));

			return convertView;
		}

	}

}
