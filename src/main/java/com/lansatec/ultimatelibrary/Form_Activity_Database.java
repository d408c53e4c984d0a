/*
 * Shows a searchable list of preset activities, each paired with a low, moderate or high
 * intensity, and opens the exercise entry screen for the picked activity on a chosen date.
 * onCreate reads the launch extras to set that date and to decide whether to close after a save,
 * opens database index 13 of the application's manager, and fills the master name and intensity
 * lists. It copies those lists into static filtered lists that EfficientAdapter shows in the list
 * view. Each change in the search box refilters the copies and refreshes the list and the
 * drop-down suggestions. A row tap reads the stored weight, converts it to pounds when the unit is
 * kilograms, and starts the entry screen for a result; index 13 is reopened on resume and released
 * on pause and destroy.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 
 * This class allows the user to search through the pre-defined list
 * of activities and choose one. The chosen activity is then passed on
 * to the exercise entry screen for the selected date.
 * 
 */
public class Form_Activity_Database extends BaseActivity {
	
	/**
	 * Wraps the base context with the Calligraphy library's wrapper before the activity uses it,
	 * so views inflated from this context pass through that wrapper when the layout is built.
	 */
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	/**
	 * Request code given to startActivityForResult in addToDiary; onActivityResult acts only on
	 * results that come back carrying this same code.
	 */
	private final int ACTIVITY_CODE = 4132;
	/**
	 * Static so the static EfficientAdapter can load string resources without holding an activity
	 * reference; onCreate and onResume both reassign it to the current instance.
	 */
	private static Context myContext;
	
	private ClearableAutoComplete edSearchBox;
	private ListView l1;
	
    /**
     * Menu item ids, each Menu.FIRST plus its own suffix, so Main_Menu_1 is Menu.FIRST + 1 and no
     * two ids clash.
     */
    public static final int Main_Menu_1  = (Menu.FIRST + 1);
    
    public static final int Main_Menu_2  = (Menu.FIRST + 2);
    public static final int Main_Menu_3  = (Menu.FIRST + 3);
    public static final int Main_Menu_4  = (Menu.FIRST + 4);
    public static final int Main_Menu_5  = (Menu.FIRST + 5);
    public static final int Main_Menu_6  = (Menu.FIRST + 6);
    public static final int Main_Menu_7  = (Menu.FIRST + 7);
    public static final int Main_Menu_8  = (Menu.FIRST + 8);
    public static final int Main_Menu_9  = (Menu.FIRST + 9);
    public static final int Main_Menu_10 = (Menu.FIRST + 10);
    public static final int Main_Menu_11 = (Menu.FIRST + 11);
    public static final int Main_Menu_12 = (Menu.FIRST + 12);
    public static final int Main_Menu_13 = (Menu.FIRST + 13);
    public static final int Main_Menu_14 = (Menu.FIRST + 14);
    public static final int Main_Menu_15 = (Menu.FIRST + 15);

	/**
	 * Master list of activity names, filled once by populateDataBase and never filtered; entry i
	 * pairs with entry i of ActivityIntensity, so both lists must keep the same length and order.
	 */
	public ArrayList<String> ActivityName = null;
	/**
	 * Intensity codes read by addToDiary and getView: 1 is low, 2 is moderate, and any other value
	 * is treated as high.
	 */
	public ArrayList<Integer> ActivityIntensity = null;
	public ArrayList<String> popUpMenuOptions;
	
	/**
	 * Filtered copies of the master lists that the list view shows. They are static because the
	 * static adapter reads them directly, and updateDisplayList clears and refills them on each
	 * search change, so a list position indexes these lists, not the master ones.
	 */
	private static ArrayList<String> ActivityNameSort;
	private static ArrayList<Integer> ActivityIntensitySort;
    
    /**
     * Date the new entry is filed under. The month is zero-based because it comes from, and goes
     * back into, Calendar.MONTH.
     */
    private int mDateDay = 0;
	private int mDateMonth = 0;
	private int mDateYear = 0;
	/**
	 * True when opened with startOption set; onActivityResult then closes this screen after a
	 * successful save. With no extras at all it keeps its default of false.
	 */
	private boolean mLaunchType;
	
	private EfficientAdapter myAdapter;
	private ArrayAdapter <String>textViewAdapter;
	/**
	 * Position from the latest row tap; it indexes the filtered lists as they stood when the row
	 * was tapped.
	 */
	private Integer selectedItem;
	
	private MyApplication appState;
	private FragmentActivity myActivity;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        myActivity = this;
        myContext = this;
		appState = (MyApplication) getApplication();
		
        // Without extras neither branch runs, so the date fields keep their initial zeros.
        if (getIntent().getExtras() != null)
		{
			Bundle bundle = getIntent().getExtras();
			// Bundle.getBoolean returns false for a missing key, so a bundle without startOption
			// also takes this branch and uses today's date.
			if (bundle.getBoolean("startOption") == false)
			{
				//from input screen goto main screen
				//startOption == false
				//do not return to previous screen
				mLaunchType = false;
				
				// Today's year, month and day become the entry date, because this launch carries
				// no date of its own.
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);	
				mDateYear = tempCalendar.get(Calendar.YEAR);
				mDateMonth = tempCalendar.get(Calendar.MONTH);
				mDateDay = tempCalendar.get(Calendar.DAY_OF_MONTH);			
			}
			else
			{
				//from main screen goto exercise input screen 
				//startOption == true
				//return to previous screen
				mLaunchType = true;
				
				// The caller supplies the date; Bundle.getInt returns 0 for any missing key, so an
				// absent value becomes 0.
				mDateYear = bundle.getInt("dateValueYear");
				mDateMonth = bundle.getInt("dateValueMonth");
				mDateDay = bundle.getInt("dateValueDay");	
			}
		}
        
        // Opens the database first, then builds the screen. populateDataBase, which
        // initActivityScreen calls, uses appState and opens the same index again.
        initOpenDataBases();
        initActivityScreen();
        howtogoback.show(this);
    }
    
    /**
     * Inflates the layout, wires the search box to its suggestion adapter and text watcher, builds
     * the activity lists, and only then binds the list view.
     */
    private void initActivityScreen()
    {
    	setContentView(R.layout.activity_manage_favourites);
		
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setTitleColor(Color.BLACK);
        
		//create the search box
		edSearchBox = (ClearableAutoComplete) findViewById(R.id.activity_manage_favourites_search);
		//create an adapter and link to the text view
		textViewAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
		//now select the adapter created above so that the text view recognises the adapter
		edSearchBox.setAdapter(textViewAdapter);
		//listen to any changes that may occur in the text view
		edSearchBox.addTextChangedListener(mSearchBoxListener);

		// Must run before EfficientAdapter is created and attached, because the adapter's getCount
		// and getView read the static filtered lists that this call creates.
		populateDataBase();
        
		l1 = (ListView) findViewById(R.id.favourites_mainListView);
		myAdapter = new EfficientAdapter(this);
		l1.setAdapter(myAdapter);
		l1.setOnItemClickListener(mMessageClickedHandler);
		// Gives the list focus when the screen is built; onResume does the same before
		// hideKeyboard, which needs a focused view to get a window token.
		l1.requestFocus();
    }
    
    /**
     * Handles the action bar's up arrow by going to the parent activity in the same task; any
     * other item falls through to the superclass.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturnValue = false;

        switch (item.getItemId()) 
        {
            case android.R.id.home:
            	//handle up navigation here
                NavUtils.navigateUpFromSameTask(this);
            	bReturnValue = true;
                break;
        }
        
        // bReturnValue stays false for every id except home, so the superclass sees all other menu
        // items.
        if (bReturnValue == false)
        {
        	return super.onOptionsItemSelected(item);
        }
        else
        {
            return true;
        }
    }

    /**
     * Row tap handler: records the tapped position and moves straight on to building the new diary
     * entry.
     */
    private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent,View v, int position, long id)
		{
			// The position counts rows in the filtered list, so after a search for "swim" position
			// 0 is the first matching swimming entry, not the first activity overall.
			selectedItem = position;	
			addToDiary();
		}
	};
    
	/**
	 * Builds a new exercise record for the tapped activity and opens the entry screen for it. The
	 * intensity code is mapped to a Utils constant, the stored weight is converted to pounds when
	 * needed, and the chosen date is stored as milliseconds. Nothing is launched when the stored
	 * weight is zero.
	 */
	private void addToDiary()
	{
		//reload the applications global vars application state 
		appState = (MyApplication) getApplication();
    	
		// Reopens database index 13 before reading from it, since onPause releases that index and
		// the tap may come after a pause and resume.
		appState.createAndResumeDbase(13, myActivity, myContext);
		
		// A stored weight of exactly 0.0 means no weight has been entered; the user sees a toast
		// and no entry screen opens.
		if (appState.DBaseManager[13].DBShared.getGeneralData(2) == 0.0)
		{
			new CustomToast(myActivity, myContext.getString(R.string.error_activitypleaseweightin)).show();
		}
		else
		{
			//get the data from the array
			String name = ActivityNameSort.get(selectedItem);
			Integer intensity = ActivityIntensitySort.get(selectedItem);
			// Maps the list's 1, 2 or 3 code to the Utils intensity constant the entry screen
			// expects; for example a code of 3, or any code other than 1 or 2, becomes
			// Utils.ACTIVITY_HIGH.
			if (intensity == 1){
				intensity = Utils.ACTIVITY_LOW;
			}
			else if (intensity == 2){
				intensity = Utils.ACTIVITY_MEDIUM;
			}
			else{
				intensity = Utils.ACTIVITY_HIGH;
			}
			// The code reads general value 2 as the current weight and general value 3 as its
			// unit, which is compared with Utils.WEIGHT_TYPE_KGS below.
			float iCurWeight = (float)appState.DBaseManager[13].DBShared.getGeneralData(2);
			float curWeightMeasure = appState.DBaseManager[13].DBShared.getGeneralData(3);
	
			float iWeightInLbs = iCurWeight;
			// Kilograms are converted with 2.204 and passed through Utils.truncate; for example 70
			// kg gives 154.28 before truncation. Any other unit is taken as pounds already and
			// copied unchanged.
			if (curWeightMeasure == Utils.WEIGHT_TYPE_KGS)
			{
				iWeightInLbs = (float) (iCurWeight * 2.204);
				iWeightInLbs = Utils.truncate((float)iWeightInLbs);
			}
			
			//bring up the edit plus screen to add a new record
			Intent intent = new Intent(myActivity, Form_AddEditExerciseValuesPlus.class);
			Bundle bundle = new Bundle();
			
			// The entry screen reads these keys, so their names and types must match what it
			// expects.
			bundle.putInt("launchType", 0);
			bundle.putInt("rowId", -1);					//rowId = -1 as this is a new record
			bundle.putString("mName", name); 
			bundle.putDouble("mDuration", 0);
			bundle.putInt("mIntensity", intensity);
			bundle.putInt("mOverride", Utils.OVERRIDE_NONE);	//set override to none
			bundle.putDouble("mFixedPoints", 0);	//value in points
			bundle.putInt("mTypeOfPoints", Utils.mValueType);
			bundle.putFloat("mWeight", iCurWeight);
			// Stored with putFloat even though the value is first cast to int, so the receiver has
			// to read it as a float.
			bundle.putFloat("mTypeOfWeight", (int) curWeightMeasure);
			bundle.putFloat("mWeightInLbs", iWeightInLbs);
			bundle.putBoolean("bResultExit", true);
			
			//set the date chosen for this entry
			Calendar tempCalendar = Calendar.getInstance();
			// getInstance starts from the current moment, so only year, month and day are
			// replaced; the stored milliseconds keep the current time of day.
			tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);		
			tempCalendar.set(Calendar.YEAR, mDateYear);
			tempCalendar.set(Calendar.MONTH, mDateMonth);
			tempCalendar.set(Calendar.DAY_OF_MONTH, mDateDay);
			
					
			long mDate = tempCalendar.getTimeInMillis();
			bundle.putLong("mDate", mDate);
			
			intent.putExtras(bundle);
		
			// Started for a result so that onActivityResult can close this screen after a save
			// when mLaunchType is true.
			startActivityForResult(intent, ACTIVITY_CODE);
			myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}
	}

	/**
	 * Reacts only to the entry screen started with ACTIVITY_CODE. On RESULT_OK it finishes this
	 * activity when it was opened with startOption true; otherwise this screen stays open for
	 * another pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case ACTIVITY_CODE:
				{
					if (resultCode == RESULT_OK)
					{
						//from main screen we were directed here 
						//call finish to close down this activity
						//and return to main screen
						if (mLaunchType == true)
						{
							finish();	// return to the previous activity	
						}
					}
				}
				break;
		}	
	}

	/**
	 * Refilters the list on every edit of the search box; only onTextChanged does any work.
	 */
	private TextWatcher mSearchBoxListener = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			//listen for text changes in the search box text
			edSearchBox.clrButtonHandler();
			if (edSearchBox.justCleared == true)
			{
				edSearchBox.justCleared = false;
			}
			updateDisplayList();
		}

		@Override
		public void afterTextChanged(Editable s){}
	};
	
	/**
	 * Rebuilds the filtered lists and the suggestion adapter from the master lists using a
	 * case-insensitive substring match, then tells the list view to redraw. The master lists are
	 * only read, so removing text brings back entries hidden by earlier searches.
	 */
	private void updateDisplayList()
	{
		String myInputString = edSearchBox.getText().toString();
		// Length of the search text as typed, taken before lowercasing; names shorter than this
		// are skipped without the substring test.
		Integer searchLength = myInputString.length();
		myInputString = myInputString.toLowerCase();
		String favName = null;
		String lowerFavName = null;
		Integer actIntensity;
		
		//clear the dynamic arrays and adapter
		ActivityNameSort.clear();
		ActivityIntensitySort.clear();
		textViewAdapter.clear();
	
		//load this dynamic array with the matching activities
		for (int i=0; i < ActivityName.size(); i++)
		{
			favName = ActivityName.get(i);
			actIntensity = ActivityIntensity.get(i);
			
			// A name shorter than the search text cannot contain it, so it is skipped early; for
			// example "Luge" is passed over when the search is "running".
			if (searchLength <= favName.length())
			{
				//convert to lower case to avoid any case differences
			    lowerFavName = favName.toLowerCase();
				// An empty search string is contained in every name, so clearing the box lists all
				// activities. Typing "SWIM" is lowercased to "swim" and matches "Swimming (Lake)"
				// through "Swimming, Front Crawl (Fast Pace)".
				if (lowerFavName.contains(myInputString))
				{
					ActivityNameSort.add(favName);
					// The intensity is added alongside the name so that a filtered position still
					// pairs the right name with its code.
					ActivityIntensitySort.add(actIntensity);
					textViewAdapter.add(favName);
				}
			}
		}//for (int i=0;
		
		// Refreshes the list view; the suggestion adapter was already updated through add and
		// clear above.
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the fixed catalogue as two parallel lists of 298 entries each, opens database index
	 * 13 again, and makes the static filtered copies that the list shows first, unfiltered.
	 */
	private void populateDataBase() 
	{
		//initialise the array objects
		ActivityName = new ArrayList<String>();
		ActivityIntensity = new ArrayList<Integer>();
		
		//add the values to the array
		ActivityName.add("Aerobics, Hard Workout");
		ActivityName.add("Aerobics, Jazzercise");
		ActivityName.add("Aerobics, Jazzercise");
		ActivityName.add("Aerobics, Low impact");
		ActivityName.add("Aerobics, Step");
		ActivityName.add("Aerobics, Water");
		ActivityName.add("Alternate Shoulder Pressess");
		ActivityName.add("American Football");
		ActivityName.add("Archery");
		ActivityName.add("Ax Chopping");
		ActivityName.add("Backpacking, no load");
		ActivityName.add("Badminton, Competitive");
		ActivityName.add("Badminton, Social");
		ActivityName.add("Barn Cleaning");
		ActivityName.add("Baseball, Fast Pitch");
		ActivityName.add("Baseball, Slow Pitch");
		ActivityName.add("Basketball, Game");
		ActivityName.add("Basketball, Officiating");
		ActivityName.add("Basketball, Shooting Hoops");
		ActivityName.add("Basketball, Wheelchair");
		ActivityName.add("Beach Volleyball");
		ActivityName.add("Bench Presses");
		ActivityName.add("Billiards");
		ActivityName.add("Bobsledding");
		ActivityName.add("Bowling");
		ActivityName.add("Boxing, Punching Bag");
		ActivityName.add("Boxing, Sparring Practice");
		ActivityName.add("Calf Raise");
		ActivityName.add("Calisthenics");
		ActivityName.add("Calisthenics, Vigorous");
		ActivityName.add("Canoeing, Competative");
		ActivityName.add("Canoeing, Portaging");
		ActivityName.add("Canoeing, Rowing for pleasure");
		ActivityName.add("Canoeing, Rowing over 4mph/6.5kph");
		ActivityName.add("Canoeing, Rowing with light effort, less than 4mph/6.5kph");
		ActivityName.add("Canoeing, Whitewater");
		ActivityName.add("Car Washing");
		ActivityName.add("Carpentry, Indoor");
		ActivityName.add("Carpentry, Outdoor");
		ActivityName.add("Carrying Lumber");
		ActivityName.add("Carrying Wood");
		ActivityName.add("Chair Dips");
		ActivityName.add("Chest Press with Band");
		ActivityName.add("Childrens Games (hopscotch, dodge ball etc)");
		ActivityName.add("Circuit Training, inc aerobic movement");
		ActivityName.add("Cleaning");
		ActivityName.add("Cleaning Garage, light effort");
		ActivityName.add("Cleaning Gutters");
		ActivityName.add("Clearing Land");
		ActivityName.add("Climbing Hill with Load");
		ActivityName.add("Climbing Ladder");
		ActivityName.add("Croquet");
		ActivityName.add("Cross Armed Crunches");
		ActivityName.add("Cross Trainer (High Intensity)");
		ActivityName.add("Cross Trainer (Medium Intensity)");
		ActivityName.add("Crunches, Basic");
		ActivityName.add("Cultivating Garden");
		ActivityName.add("Curling");
		ActivityName.add("Cycling, greater than 12mph/19kph");
		ActivityName.add("Cycling, less than 12 mph/19kph");
		ActivityName.add("Dancing, Ballet");
		ActivityName.add("Dancing, Ballroom");
		ActivityName.add("Dancing, Belly");
		ActivityName.add("Dancing, Big Band");
		ActivityName.add("Dancing, Cha Cha");
		ActivityName.add("Dancing, Choreographed");
		ActivityName.add("Dancing, Country");
		ActivityName.add("Dancing, Disco");
		ActivityName.add("Dancing, Flamenco");
		ActivityName.add("Dancing, Foxtrot");
		ActivityName.add("Dancing, Greek");
		ActivityName.add("Dancing, Hip Hop");
		ActivityName.add("Dancing, Hula");
		ActivityName.add("Dancing, Irish");
		ActivityName.add("Dancing, Jazz");
		ActivityName.add("Dancing, Jitterbug");
		ActivityName.add("Dancing, Lambada");
		ActivityName.add("Dancing, Line");
		ActivityName.add("Dancing, Mambo");
		ActivityName.add("Dancing, Modern");
		ActivityName.add("Dancing, Polka");
		ActivityName.add("Dancing, Rock 'n' Roll");
		ActivityName.add("Dancing, Salsa");
		ActivityName.add("Dancing, Samba");
		ActivityName.add("Dancing, Slow");
		ActivityName.add("Dancing, Swing");
		ActivityName.add("Dancing, Tango");
		ActivityName.add("Dancing, Tap");
		ActivityName.add("Dancing, Twist");
		ActivityName.add("Dancing, Waltz");
		ActivityName.add("Darts");
		ActivityName.add("Discus");
		ActivityName.add("Diving");
		ActivityName.add("DIY");
		ActivityName.add("Do it yourself");
		ActivityName.add("Dog Walking");
		ActivityName.add("EA Sports Active (Easy)");
		ActivityName.add("EA Sports Active (Hard)");
		ActivityName.add("EA Sports Active, Full Body Muscle Toning Circuit (Easy)");
		ActivityName.add("EA Sports Active, Full Body Muscle Toning Circuit (Hard)");
		ActivityName.add("EA Sports Active, Leg and Lungs (Easy)");
		ActivityName.add("EA Sports Active, Leg and Lungs (Hard)");
		ActivityName.add("EA Sports Active, Low Impact Workout (Easy)");
		ActivityName.add("EA Sports Active, Low Impact Workout (Hard)");
		ActivityName.add("EA Sports Active, Lower Body Exercise (Practice)");
		ActivityName.add("EA Sports Active, Marathon Circuit (Easy)");
		ActivityName.add("EA Sports Active, Marathon Circuit (Hard)");
		ActivityName.add("EA Sports Active, Sports Day (Easy)");
		ActivityName.add("EA Sports Active, Sports Day (Hard)");
		ActivityName.add("EA Sports Active, The Athelete in You (Easy)");
		ActivityName.add("EA Sports Active, The Athelete in You (Hard)");
		ActivityName.add("EA Sports Active, Upper Body Exercise (Practice)");
		ActivityName.add("EA Sports Active, Upper Body Sculpt and Tone (Easy)");
		ActivityName.add("EA Sports Active, Upper Body Sculpt and Tone (Hard)");
		ActivityName.add("Elliptical Trainer (High Intensity)");
		ActivityName.add("Elliptical Trainer (Medium Intensity)");
		ActivityName.add("Farming");
		ActivityName.add("Fencing (Practice)");
		ActivityName.add("Field Hockey");
		ActivityName.add("Fishing");
		ActivityName.add("Football");
		ActivityName.add("Frisbee");
		ActivityName.add("Frisbee, Ultimate");
		ActivityName.add("Gardening");
		ActivityName.add("Golf (Driving Range)");
		ActivityName.add("Golf (Miniature)");
		ActivityName.add("Golf (Walking and Carrying Bag)");
		ActivityName.add("Gym Exercise Bike (Fast Pace)");
		ActivityName.add("Gym Exercise Bike (Medium Pace)");
		ActivityName.add("Gym Exercise Bike (Slow Pace)");
		ActivityName.add("Gymnastics");
		ActivityName.add("Hammer Throw");
		ActivityName.add("Handball");
		ActivityName.add("High Jumping");
		ActivityName.add("Hiking, Cross Country");
		ActivityName.add("Hiking, no load");
		ActivityName.add("Hockey");
		ActivityName.add("Horse Grooming");
		ActivityName.add("Horseback Riding (Galloping Pace)");
		ActivityName.add("Horseback Riding (Trotting Pace)");
		ActivityName.add("Horseback Riding (Walking Pace)");
		ActivityName.add("Housework (Low Effort)");
		ActivityName.add("Housework (Medium Effort)");
		ActivityName.add("Hunting");
		ActivityName.add("Hurdles");
		ActivityName.add("Ice Hockey");
		ActivityName.add("Ice Skating (Less than 9 mph/14.5kph)");
		ActivityName.add("Ice Skating (More than 9 mph/14.5kph)");
		ActivityName.add("Inline Skating");
		ActivityName.add("Jai Alai");
		ActivityName.add("Javelin");
		ActivityName.add("Jogging");
		ActivityName.add("Jogging, Water");
		ActivityName.add("Judo");
		ActivityName.add("Jump Rope");
		ActivityName.add("Karate");
		ActivityName.add("Kayaking");
		ActivityName.add("Kayaking, Whitewater");
		ActivityName.add("Kendo");
		ActivityName.add("Kickball");
		ActivityName.add("Kickboxing");
		ActivityName.add("Lacrosse");
		ActivityName.add("Lawn Bowling");
		ActivityName.add("Lawn Mowing (With Manual Mower)");
		ActivityName.add("Lawn Mowing (With Power Mower)");
		ActivityName.add("Long Jump");
		ActivityName.add("Luge");
		ActivityName.add("Marching (Rapid Military Pace)");
		ActivityName.add("Martial Arts");
		ActivityName.add("Mointain Biking");
		ActivityName.add("Motorcycle Riding");
		ActivityName.add("Mountain Climbing");
		ActivityName.add("Nine Pin Bowling");
		ActivityName.add("Nordic Walking (Fast Pace)");
		ActivityName.add("Nordic Walking (Medium Pace)");
		ActivityName.add("Ocean Sailing");
		ActivityName.add("Orienteering");
		ActivityName.add("Paddleball");
		ActivityName.add("Paddleball (Competitive)");
		ActivityName.add("Pilates");
		ActivityName.add("Ping Pong");
		ActivityName.add("Pole Vault");
		ActivityName.add("Polo");
		ActivityName.add("Polo, Water");
		ActivityName.add("Pushing a Stroller with Child");
		ActivityName.add("Pushing a Wheelchair");
		ActivityName.add("Race Walking");
		ActivityName.add("Rafting, Whitewater");
		ActivityName.add("Raquetball (Competitive)");
		ActivityName.add("Raquetball (Social)");
		ActivityName.add("Rebounder");
		ActivityName.add("Rock Climbing");
		ActivityName.add("Roller Blading");
		ActivityName.add("Roller Skating");
		ActivityName.add("Rowing (Light Pace)");
		ActivityName.add("Rowing (Race Pace)");
		ActivityName.add("Rowing Machine (50 Watts)");
		ActivityName.add("Rowing Machine (Race Pace)");
		ActivityName.add("Rugby");
		ActivityName.add("Running (less than 5 mph/8kph)");
		ActivityName.add("Running (5 mph/8kph or faster)");
		ActivityName.add("Sailing (Competitive)");
		ActivityName.add("Sailing (Social)");
		ActivityName.add("Scuba Diving");
		ActivityName.add("Sculling");
		ActivityName.add("Shot Put");
		ActivityName.add("Shuffleboard");
		ActivityName.add("Sit Ups (Vigorous)");
		ActivityName.add("Skateboarding");
		ActivityName.add("Skiing, Cross Country");
		ActivityName.add("Skiing, Water");
		ActivityName.add("Skittles");
		ActivityName.add("Sledding");
		ActivityName.add("Snorkeling");
		ActivityName.add("Snowboarding");
		ActivityName.add("Soccer");
		ActivityName.add("Softball");
		ActivityName.add("Speed Skating (Competitive)");
		ActivityName.add("Spinning Class");
		ActivityName.add("Squash");
		ActivityName.add("Squats, Basic");
		ActivityName.add("Stair Climber (24 Steps per min)");
		ActivityName.add("Stair Climber (30 Steps per min)");
		ActivityName.add("Stair Treadmill");
		ActivityName.add("Surfing");
		ActivityName.add("Swimming (Lake)");
		ActivityName.add("Swimming (Leisure)");
		ActivityName.add("Swimming (Ocean)");
		ActivityName.add("Swimming (River)");
		ActivityName.add("Swimming, Backstroke");
		ActivityName.add("Swimming, Breaststroke");
		ActivityName.add("Swimming, Butterfly");
		ActivityName.add("Swimming, Freestyle (Laps, Fast Pace)");
		ActivityName.add("Swimming, Front Crawl (Fast Pace)");
		ActivityName.add("Tabogganing");
		ActivityName.add("Tae Bo");
		ActivityName.add("Tae Kwon Do");
		ActivityName.add("Tai Chi");
		ActivityName.add("Tennis, Doubles");
		ActivityName.add("Tennis, Singles (Competitive)");
		ActivityName.add("Triple Jump");
		ActivityName.add("Volleyball (Non Competitive 6-9 member team)");
		ActivityName.add("Volleyball (Social)");
		ActivityName.add("Volleyball, Beach");
		ActivityName.add("Volleyball, Water");
		ActivityName.add("Walking (Brisk Pace)");
		ActivityName.add("Walking (Gentle Pace)");
		ActivityName.add("Walking (Medium Pace)");
		ActivityName.add("Walking the Dog");
		ActivityName.add("Warm Up Stretching");
		ActivityName.add("Washing the Car");
		ActivityName.add("Water Aerobics");
		ActivityName.add("Water Jogging");
		ActivityName.add("Water Polo");
		ActivityName.add("Water Skiing");
		ActivityName.add("Water Volleyball");
		ActivityName.add("Weight Lifting");
		ActivityName.add("Weight Lifting (Toning)");
		ActivityName.add("Whitewater Canoeing");
		ActivityName.add("Whitewater Kayaking");
		ActivityName.add("Whitewater Rafting");
		ActivityName.add("Wii Fit Plus, Advanced Step");
		ActivityName.add("Wii Fit Plus, All Strength Training");
		ActivityName.add("Wii Fit Plus, All Yoga Positions");
		ActivityName.add("Wii Fit Plus, Balance Bubble");
		ActivityName.add("Wii Fit Plus, Balance Bubble Plus");
		ActivityName.add("Wii Fit Plus, Basic Step");
		ActivityName.add("Wii Fit Plus, Big Top Juggling");
		ActivityName.add("Wii Fit Plus, Birds Eye Bullseye");
		ActivityName.add("Wii Fit Plus, Driving Range");
		ActivityName.add("Wii Fit Plus, Free Step");
		ActivityName.add("Wii Fit Plus, Hula Hoop");
		ActivityName.add("Wii Fit Plus, Island Cycling");
		ActivityName.add("Wii Fit Plus, Penguin Slide");
		ActivityName.add("Wii Fit Plus, Rhythm Boxing");
		ActivityName.add("Wii Fit Plus, Rhythm Kung Fu");
		ActivityName.add("Wii Fit Plus, Running Basic (Jogging Pace)");
		ActivityName.add("Wii Fit Plus, Running Basic (Running Pace)");
		ActivityName.add("Wii Fit Plus, Running Basic (Walking Pace)");
		ActivityName.add("Wii Fit Plus, Skateboard Arena");
		ActivityName.add("Wii Fit Plus, Ski Jump");
		ActivityName.add("Wii Fit Plus, Ski Slalom");
		ActivityName.add("Wii Fit Plus, Snowball Fight");
		ActivityName.add("Wii Fit Plus, Snowboard Slalom");
		ActivityName.add("Wii Fit Plus, Soccer Heading");
		ActivityName.add("Wii Fit Plus, Super Hula Hoop");
		ActivityName.add("Wii Fit Plus, Table Tilt");
		ActivityName.add("Wii Fit Plus, Tightrope Walk");
		ActivityName.add("Wii Sports, Baseball");
		ActivityName.add("Wii Sports, Bowling");
		ActivityName.add("Wii Sports, Boxing");
		ActivityName.add("Wii Sports, Golf");
		ActivityName.add("Wii Sports, Tennis");
		ActivityName.add("Wind Surfing");
		ActivityName.add("Wrestling");
		ActivityName.add("Yachting");
		ActivityName.add("Yoga");
		ActivityName.add("Zumba");
		
		// Entry i here is the intensity of name i above, so the first code, 3, makes "Aerobics,
		// Hard Workout" show as high.
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(3);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(3);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		ActivityIntensity.add(1);
		ActivityIntensity.add(1);
		ActivityIntensity.add(2);
		
		//open the database
		appState.createAndResumeDbase(13, myActivity, myContext);
		//create two secondary arrays that can be manipulated, leaving the original arrays untouched
		ActivityNameSort = (ArrayList<String>)ActivityName.clone();
        ActivityIntensitySort = (ArrayList<Integer>)ActivityIntensity.clone();
	}

	/**
	 * Opens database index 13 through the application object before the screen is built.
	 */
	private void initOpenDataBases()
	{
		appState.createAndResumeDbase(13, myActivity, myContext);
	}

	/**
	 * Static nested adapter with no reference to the activity; it reads the static filtered lists
	 * and the static myContext, so both must be set before the list asks for rows.
	 */
	private static class EfficientAdapter extends BaseAdapter
	{
		@SuppressWarnings("hiding")
		private LayoutInflater mInflater;

        /**
         * Holds the two row text views so a recycled row skips findViewById.
         */
        static class ViewHolder {
            TextView text;
            TextView text2;
        }

        public EfficientAdapter(Context context)
		{
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }
        
		/**
		 * The row count follows the filtered list, and is 0 while that list has not yet been
		 * created.
		 */
		public int getCount()
		{
			return (ActivityNameSort == null) ? 0 : ActivityNameSort.size();
		}
        
		/**
		 * Returns the position itself, boxed as an Integer, rather than a data object; the click
		 * handler uses the position directly.
		 */
		public Object getItem(int position)
		{
			return position;
        }
        
		public long getItemId(int position)
		{
			return position;
        }

        /**
         * Binds filtered entry position to a row: the name in the first text view and a built
         * intensity label in the second, reusing convertView and its stored ViewHolder when the
         * list supplies one.
         */
        public View getView(int position, View convertView, ViewGroup parent)
		{
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) 
			{
                // Inflated with no parent, so the row is not attached here; the list view adds it
                // when getView returns.
                convertView = mInflater.inflate(R.layout.row_favourites, null);
                // Creates a ViewHolder and store references to the two children views
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.row_favourites_item1);
                holder.text2 = (TextView) convertView.findViewById(R.id.row_favourites_item2);
                convertView.setTag(holder);
            }
			else 
			{
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Bind the data efficiently with the holder.
            holder.text.setText(ActivityNameSort.get(position));
			
			Integer actInt = ActivityIntensitySort.get(position);
			String intestityString;
			// The label joins three string resources as "%s %s : %s", that is the activity word,
			// the intensity word, then low, moderate or high; code 1 gives low, 2 moderate and
			// anything else high, the same split addToDiary uses.
			if (actInt == 1){
				intestityString = String.format("%s %s : %s", myContext.getString(R.string.pdiary_activity), myContext.getString(R.string.activity_intensity), myContext.getString(R.string.activity_low));
			}
			else if (actInt == 2){
				intestityString = String.format("%s %s : %s", myContext.getString(R.string.pdiary_activity), myContext.getString(R.string.activity_intensity), myContext.getString(R.string.activity_moderate));
			}
			else{
				intestityString = String.format("%s %s : %s", myContext.getString(R.string.pdiary_activity), myContext.getString(R.string.activity_intensity), myContext.getString(R.string.activity_high));
			}
			
            holder.text2.setText(intestityString);
            return convertView;
        }
    }
	
	/**
	 * Forwards to the framework's cursor management only on SDK 10 or lower; on newer platforms
	 * this call does nothing.
	 */
	@SuppressLint("NewApi")
	public void startManagingCursor(Cursor c)
	{
		if (Build.VERSION.SDK_INT <= 10) //10 is 2.3.3
		{
			super.startManagingCursor(c);
		}
	}

	/**
	 * Releases database index 13 on every pause; onResume and addToDiary reopen it before it is
	 * used again.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		//get the current state variables from MyApplication
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(13);    	
	}
	
	/**
	 * Also releases database index 13 when the activity is destroyed, matching the open made in
	 * onCreate.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		//get the current state variables from MyApplication
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(13);    	
	}
	
	/**
	 * Resets the static context and activity references, reopens database index 13, then gives the
	 * list focus and hides the soft keyboard.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		//we don't know if the activity is being restarted, started or simply resumed, we therefore 
		//need to recreate all part of this screen to accomodate for app being closed in background
		myActivity = this;
		myContext = this;		
		appState = (MyApplication) getApplication();
		
		appState.createAndResumeDbase(13, myActivity, myContext);
    	
		// Focus must be on a view before hideKeyboard runs, because it takes its window token from
		// the current focus.
		l1.requestFocus();
    	hideKeyboard();
	}
	
    /**
     * Hides the soft keyboard using the window token of the focused view; it does nothing when
     * myActivity is null.
     */
    public void hideKeyboard()
    {
    	if (myActivity != null)
    	{
	    	InputMethodManager inputManager = (InputMethodManager) 
	    							myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus().getWindowToken(), 0);
    	}
    }
    
    /**
     * Only passes the change on to the superclass; the screen is not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }    
    
    /**
     * When hosted inside a TabActivity the search request is handed to that parent; otherwise the
     * default search runs.
     */
    @Override
    public boolean onSearchRequested()
    {
        // See if we are running inside a TabActivity
        return getParent() instanceof TabActivity 
                ? getParent().onSearchRequested()
                // otherwise perform the default search
                : super.onSearchRequested();
    }
}
