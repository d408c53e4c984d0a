/*
 * Lets the user tick favourites from the favourites store at DBaseManager index 13 to build a new
 * meal or to edit an existing one, with a search box that filters the list. onCreate opens the
 * database and, when the intent carries a meal id, loads that meal's name, portions and 30
 * favourite id and quantity pairs. readDataBase then fills the master lists and copies them into
 * the Sort lists that the static list adapter reads. Typing rebuilds the Sort lists, and each
 * checkbox writes both the filtered flag and the master flag. The button sends the master
 * positions of the ticked rows to one of two meal dialogs, whose ready callback deletes the old
 * meal when editing, reloads the lists and closes the activity.
 */
package com.lansatec.ultimatelibrary;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_Manage_Meal_Create extends BaseActivity{

    /**
     * Option-menu item ids offset from Menu.FIRST, so FIRST+1 through FIRST+15 give fifteen
     * distinct ids above it.
     */
    public final static int Main_Menu_1 = Menu.FIRST + 1 ;
    public final static int Main_Menu_2 = Menu.FIRST + 2 ;
    public final static int Main_Menu_3 = Menu.FIRST + 3 ;
    public final static int Main_Menu_4 = Menu.FIRST + 4 ;
    public final static int Main_Menu_5 = Menu.FIRST + 5 ;
    public final static int Main_Menu_6 = Menu.FIRST + 6 ;
    public final static int Main_Menu_7 = Menu.FIRST + 7 ;
    public final static int Main_Menu_8 = Menu.FIRST + 8 ;
    public final static int Main_Menu_9 = Menu.FIRST + 9 ;
    public final static int Main_Menu_10 = Menu.FIRST + 10 ;
    public final static int Main_Menu_11 = Menu.FIRST + 11 ;
    public final static int Main_Menu_12 = Menu.FIRST + 12 ;
    public final static int Main_Menu_13 = Menu.FIRST + 13 ;
    public final static int Main_Menu_14 = Menu.FIRST + 14 ;
    public final static int Main_Menu_15 = Menu.FIRST + 15 ;

    private FragmentActivity myActivity;
    /**
     * Held statically and reset to the current activity in onCreate and onResume; string lookups
     * and the dialogs go through it.
     */
    private static Context myContext;
    private MyApplication appState;
    private ClearableAutoComplete edSearchBox;

    private ListView listView = null;
    /**
     * Master lists, one entry per favourite at the same index across all six. FavouriteRowId holds
     * that index itself, or -12345 for the placeholder row, not the database id.
     */
    public ArrayList<String> FavouriteName = null;
    public ArrayList<String> FavouriteValue = null;
    public ArrayList<Integer> FavouriteRowId = null;
    public ArrayList<Integer> FavouriteOverride = null;
    /**
     * Master checked flags, read by the submit button; static because the static EfficientAdapter
     * writes to it when a checkbox changes.
     */
    public static ArrayList<Boolean> FavouriteChecked = null;
    public ArrayList<Integer> FavouriteFilling = null;
    /**
     * Filtered copies that the list actually shows, rebuilt by updateDisplayList; static so the
     * static adapter can read them. FavouriteRowIdSort values point back into the master lists.
     */
    private static ArrayList<String> FavouriteNameSort = null;
    private static ArrayList<String> FavouriteValueSort = null;
    public static ArrayList<Integer> FavouriteOrigPosition = null;
    public static ArrayList<Boolean> FavouriteCheckedSort = null;
    private static ArrayList<Integer> FavouriteRowIdSort = null;
    public static ArrayList<Integer> FavouriteOverrideSort = null;
    public static ArrayList<Integer> FavouriteFillingSort = null;

    private EfficientAdapter myAdapter;
    private boolean mLaunchType;
    private Button mMultiAddBtn;
    /**
     * True when the intent carried extras, meaning an existing meal is being edited. It decides
     * the button text, which rows start ticked, which dialog constructor is used and whether the
     * old meal row is deleted.
     */
    private boolean bIsEdit;
    private ArrayAdapter<String> textViewAdapter;
    /**
     * Edit-mode data read from the meal row: its id, which is matched against column 0, the 30
     * favourite ids and quantities, its name and its portion count.
     */
    private Integer mRealMealId;
    private ArrayList<Integer> mEditRowId;
    private ArrayList<Float> mEditNumTimes;
    private String mMealsName;
    private Float mMealsPortions;

    /**
     * Re-filters the list on every keystroke and keeps the clear button in step with the text.
     */
    private TextWatcher mSearchBoxListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            edSearchBox.clrButtonHandler();
            if (edSearchBox.justCleared) edSearchBox.justCleared = false;
            updateDisplayList();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper before the activity uses it, so
        // layouts inflated here go through that library.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        myActivity = this;
        myContext = this;
        appState = ((MyApplication)myActivity.getApplication());
        // The database must be open before the edit lookup below reads from it.
        initOpenDataBases();

        // Fetch data if we are loading from an edit screen
        if (this.getIntent().getExtras() != null) {
            // getInt returns 0 when the key is absent, so extras without mealid would search for
            // meal id 0.
            mRealMealId = this.getIntent().getExtras().getInt("mealid");
            bIsEdit = true;

            // now fetch the row value to tick, and the real (FF1,FF2 etc)
            // row id.
            mEditRowId = new ArrayList<Integer>();
            mEditNumTimes = new ArrayList<Float>();
            int numberofItems = appState.DBaseManager[13].DBFavourites.numberOfMealItemsSorted();
            int i;
            // Linear scan for the meal whose column 0 equals the requested id; i stops at the
            // matching row, or ends equal to numberofItems when none matches.
            for(i=0; i<numberofItems; i++){
                int readRowId = appState.DBaseManager[13].DBFavourites.getMealInteger(i, 0);
                if(readRowId == mRealMealId){
                    break;
                }
            }
            // No such meal: report an internal error and ask the activity to finish.
            if(i == numberofItems){
                new CustomToast(myActivity, myContext.getString(R.string.database_internalerror)).show();
                myActivity.finish();
            }
            else{
                // everything ok, there is such a meal.  we have the row.
                // fetch the list of id's, and amounts
                // ids start at column 2 and quantities at column 3, stepping
                // by 2 for each of the 30 entries
                int favIdStartPos = 2;
                int favNumTimesStartPos = 3;
                // For k = 0 the pair is columns 2 and 3, for k = 1 columns 4 and 5, and for k = 29
                // columns 60 and 61; all 30 slots are read whether or not they hold an item.
                for(int k=0; k<30; k++){
                    int favId = appState.DBaseManager[13].DBFavourites.getMealInteger(i, favIdStartPos);
                    float favNumTimes = appState.DBaseManager[13].DBFavourites.getMealFloat(i, favNumTimesStartPos);
                    mEditRowId.add(favId);
                    mEditNumTimes.add(favNumTimes);
                    favIdStartPos+=2;
                    favNumTimesStartPos+=2;
                }

                // Column 1 holds the meal name, and column 62, the first one past the last pair,
                // holds its portion count.
                mMealsName = appState.DBaseManager[13].DBFavourites.getMealString(i, 1);
                mMealsPortions = appState.DBaseManager[13].DBFavourites.getMealFloat(i, 62);
            }
        }
        else{
            bIsEdit = false;
        }
        // bIsEdit and the edit lists must be set before this call, because readDataBase uses them
        // to choose the initial ticks.
        initActivityScreen();

        mealnote.show(myActivity);
        howtogoback.show(this);
    }

    /**
     * Builds the screen: inflates the layout, wires the search box with an empty suggestion
     * adapter, sets up the submit button, loads the favourites and binds the list adapter. The
     * list is bound only after readDataBase has created the Sort lists that the adapter reads.
     */
    private void initActivityScreen(){
        LayoutInflater factory = LayoutInflater.from(this);
        final View alertDialogView = factory.inflate(R.layout.activity_manage_multi_favourites, null);
        setContentView(alertDialogView);
        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        if(mLaunchType){
            String titleString = myContext.getString(R.string.add_favourites_title);
            setTitle(titleString);
            getWindow().setTitleColor(Color.BLACK);
        }

        edSearchBox = (ClearableAutoComplete) findViewById(R.id.activity_manage_favourites_search);
        textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
        edSearchBox.setDropDownWidth(-1); //minus1 = width of the parent view in pixels.
        edSearchBox.setAdapter(textViewAdapter);
        edSearchBox.addTextChangedListener(mSearchBoxListener);

        mMultiAddBtn = (Button) findViewById(R.id.activity_manage_favourites_multiadd);
        mMultiAddBtn.setOnClickListener(new mMultiButtonListener());

        // The button caption follows the mode.
        if(!bIsEdit){
            mMultiAddBtn.setText("Make A Meal");
        }
        else{
            mMultiAddBtn.setText("Submit Edits");
        }

        // read favs, load into arraylist.
        readDataBase();

        listView = (ListView) findViewById(R.id.favourites_mainListView);
        myAdapter = new EfficientAdapter(this);
        listView.setAdapter(myAdapter);
        listView.setFastScrollEnabled(true);
        listView.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean returnVal = true;
        // Action-bar Up goes to the parent entry of this task with a slide-right animation; other
        // items fall through to BaseActivity.
        if ((item.getItemId()) ==  android.R.id.home){
            NavUtils.navigateUpFromSameTask(this);
            this.overridePendingTransition(R.anim.trans_right_in,	R.anim.trans_right_out);
        }
        else{
            returnVal = super.onOptionsItemSelected(item);
        }
        return (returnVal);
    }

    /**
     * Rebuilds the Sort lists from the master lists. An entry is kept when its lowercase name
     * contains the lowercase search text or when it is ticked, so ticked items never vanish while
     * filtering. For example, with input "ap", "Apple" and "Grape" stay, an unticked "Pie" goes,
     * and a ticked "Pie" stays. The kept names also become the search box's suggestions, and the
     * adapter is then told to redraw.
     */
    private void updateDisplayList() {

        // loop through all the entires, if the entered text is part of the string, add it to the filtered list
        String myInputString = edSearchBox.getText().toString();
        // Length is taken before lowercasing. A name shorter than the input cannot contain it, so
        // the length test skips the substring search.
        Integer searchLength = myInputString.length();
        int iNumberAdded = 0;
        myInputString = myInputString.toLowerCase(); // lets lowercase
        FavouriteNameSort.clear();
        FavouriteValueSort.clear();
        FavouriteRowIdSort.clear();
        FavouriteOverrideSort.clear();
        FavouriteCheckedSort.clear();
        FavouriteFillingSort.clear();

        // A fresh suggestion adapter on each call, so the suggestions list only the current
        // matches.
        textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
        edSearchBox.setAdapter(textViewAdapter);

        for(int i=0; i<FavouriteName.size(); i++){
            String favName = FavouriteName.get(i);
            String favPoints = FavouriteValue.get(i);
            Integer favRowId = FavouriteRowId.get(i);
            Integer favOver = FavouriteOverride.get(i);
            Boolean favChecked = FavouriteChecked.get(i);
            Integer favFilling = FavouriteFilling.get(i);

            // Empty input has length 0 and is contained in every name, so it keeps every entry.
            if ((searchLength <= favName.length()) || (favChecked == true)) {
                String lowerFavName = favName.toLowerCase();
                if (lowerFavName.contains(myInputString) || (favChecked == true)) {
                    FavouriteNameSort.add(favName);
                    FavouriteValueSort.add(favPoints);
                    FavouriteRowIdSort.add(favRowId);
                    FavouriteOverrideSort.add(favOver);
                    FavouriteCheckedSort.add(favChecked);
                    FavouriteFillingSort.add(favFilling);
                    textViewAdapter.add(favName);
                    iNumberAdded++;
                }
            }
        }

        // With no match the box gets another empty adapter, so no suggestions show.
        if(iNumberAdded == 0){
            textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
            edSearchBox.setAdapter(textViewAdapter);
        }

        myAdapter.notifyDataSetChanged();
    }

    /**
     * Static nested adapter with no reference to the activity; it reaches the data only through
     * the static Sort lists and FavouriteChecked.
     */
    private static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The row count equals the size of the filtered list, and is zero before readDataBase has
         * run.
         */
        public int getCount() {
            if (FavouriteNameSort == null)
                return 0;
            else
                return FavouriteNameSort.size();
        }

        /**
         * Returns the position itself; rows are looked up in the Sort lists by position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * position indexes the Sort lists, not the master lists.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // a fresh row is inflated every time so the click listener always matches its position
            View v = mInflater.inflate(R.layout.row_multi_favourites, null);
            final ViewHolder holder = new ViewHolder();
            holder.text = (TextView) v.findViewById(R.id.row_favourites_item1);
            holder.text2 = (TextView) v.findViewById(R.id.row_favourites_item2);
            final CheckBox cb1Recup = (CheckBox) v.findViewById(R.id.row_favourites_chkbox);
            holder.chkBox = cb1Recup;
            cb1Recup.setChecked(FavouriteCheckedSort.get(position));
            // Each click updates the filtered flag at this position and, through the stored master
            // index, the master flag that the submit button reads. The placeholder row's -12345
            // index is skipped, so ticking it changes only the view copy and never counts as a
            // selection.
            cb1Recup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (cb1Recup.isChecked()) {
                        FavouriteCheckedSort.set(position, true);

                        // the position is correct.  we also need the orig/real position in the array.
                        int rowId = FavouriteRowIdSort.get(position);
                        if(rowId != -12345){
                            FavouriteChecked.set(rowId, true);
                        }
                    }
                    else {
                        FavouriteCheckedSort.set(position, false);
                        int rowId = FavouriteRowIdSort.get(position);
                        if(rowId != -12345){
                            FavouriteChecked.set(rowId, false);
                        }
                    }
                }
            });
            v.setTag(holder);

            // set the background.
            int iOverride = FavouriteOverrideSort.get(position);
            // Free and zero-override favourites are tinted, the same rows that readDataBase labels
            // Free Food.
            if ((iOverride == Utils.OVERRIDE_ZERO) || (iOverride == Utils.OVERRIDE_FIXED_FREE)) {
                v.setBackgroundColor(0xAA009900); // translucent green background
            } else {
                v.setBackgroundColor(0x00000000); // transparent
            }

            holder.text.setText(FavouriteNameSort.get(position));
            holder.text2.setText(FavouriteValueSort.get(position));

            holder.chkBox.setChecked(FavouriteCheckedSort.get(position));

            return v;
        }

        static class ViewHolder {
            TextView text;
            TextView text2;
            CheckBox chkBox;
        }

    }

    /**
     * Reloads every favourite into new master lists and builds each row's description text, then
     * copies all six lists into the Sort lists so the display starts unfiltered. Column 2 gives
     * the name, 0 the database id, 16 the override, 17 the filling value and 12 a kilojoule figure
     * that, together with the override, picks the description format.
     */
    private void readDataBase(){

        FavouriteName = new ArrayList<String>();
        FavouriteValue = new ArrayList<String>();
        FavouriteRowId = new ArrayList<Integer>();
        FavouriteOverride = new ArrayList<Integer>();
        FavouriteChecked = new ArrayList<Boolean>();
        FavouriteFilling = new ArrayList<Integer>();
        String numPointsString = "";
        float kiloJoules;
        int mRealRowId;

        // Makes sure database 13 is open before reading, because this method also runs from the
        // dialog callbacks.
        appState.createAndResumeDbase(13,myActivity, myContext);
        int numberofItems = appState.DBaseManager[13].DBFavourites.numberOfItemsSorted();

        if(numberofItems >0){
            for(int i=0; i<numberofItems; i++){
                FavouriteName.add(appState.DBaseManager[13].DBFavourites.getString(i,2));
                // The database id is kept only for matching against the edit list below; the
                // master list stores the position i instead.
                mRealRowId = appState.DBaseManager[13].DBFavourites.getInteger(i, 0);
                FavouriteRowId.add(i);

                int override = appState.DBaseManager[13].DBFavourites.getInteger(i, 16);
                FavouriteOverride.add(override);

                int filling = appState.DBaseManager[13].DBFavourites.getInteger(i, 17);
                FavouriteFilling.add(filling);

                kiloJoules = (float) appState.DBaseManager[13].DBFavourites.getInteger(i, 12);
                // The standard format is used unless the override is FIXED_FREE, or FIXED with a
                // kilojoule value of exactly 40000; those cases use the fixed format in the else
                // branch.
                if (((override == Utils.OVERRIDE_FIXED) && (kiloJoules != 40000)) || ((override != Utils.OVERRIDE_FIXED) && (override != Utils.OVERRIDE_FIXED_FREE))) {
                    Integer pointType = appState.DBaseManager[13].DBFavourites.getInteger(i, 1);
                    // Point type 3 takes the propoints label and any other type the manual label;
                    // column 3 is then appended as text.
                    switch(pointType){
                        case 3:
                            numPointsString = myContext.getString(R.string.manager_favourites_propoints);
                            break;
                        default:
                            numPointsString = myContext.getString(R.string.manager_favourites_manual);
                            break;
                    }

                    numPointsString = numPointsString
                            +  appState.DBaseManager[13].DBFavourites.getString(i, 3);

                    // need to do propoints portions etc here, now we have the type.
                    if(pointType != Utils.MANUAL_VALUES_SELECTED){
                        // Non-manual types add the portion size from column 14 and then a unit
                        // picked by column 15; an unknown unit code leaves only the size.
                        numPointsString = numPointsString + " , " +  myContext.getString(R.string.calc_propoints_portionsize) + " ";
                        numPointsString =  numPointsString
                                +  appState.DBaseManager[13].DBFavourites.getFloat(i, 14) + " ";
                        // what type
                        Integer portionType = appState.DBaseManager[13].DBFavourites.getInteger(i, 15);
                        switch(portionType){
                            case 0:
                                numPointsString = numPointsString + myContext.getString(R.string.general_grams);
                                break;
                            case 7:
                                numPointsString = numPointsString + myContext.getString(R.string.general_floz);
                                break;
                            case 6:
                                numPointsString = numPointsString + myContext.getString(R.string.general_ml);
                                break;
                            case 1:
                                numPointsString = numPointsString + myContext.getString(R.string.general_ozs);
                                break;
                            case 2:
                                numPointsString = numPointsString + myContext.getString(R.string.general_tbsp);
                                break;
                            case 5:
                                numPointsString = numPointsString + myContext.getString(R.string.general_tsp);
                                break;
                            case 3:
                                numPointsString = numPointsString + myContext.getString(R.string.general_items);
                                break;
                            case 4:
                                numPointsString = numPointsString + myContext.getString(R.string.general_cups);
                                break;
                        }
                    }
                } else {

                    // Fixed format: column 3 is read as a float, so 2.5 gives the propoints label
                    // followed by 2.5.
                    numPointsString = ((Float) appState.DBaseManager[13].DBFavourites.getFloat(i, 3))
                            .toString();
                    numPointsString = myContext.getString(R.string.manager_favourites_propoints) + numPointsString;

                    Resources res = myContext.getResources();
                    int iNumItems = appState.DBaseManager[13].DBFavourites.getInteger(i, 4);
                    int iPortionSize = appState.DBaseManager[13].DBFavourites.getInteger(i, 5);
                    int iFoodWeight = appState.DBaseManager[13].DBFavourites.getInteger(i, 6);
                    int iPortionType = appState.DBaseManager[13].DBFavourites.getInteger(i, 7);
                    // The count and size part appears only if column 4 or 5 is non-zero, so 2 and
                    // 100 give " - 2 x 100". Weight and serving names are added only when their
                    // indices from columns 6 and 7 are below the array totals.
                    if ((iNumItems != 0) || (iPortionSize != 0)) {
                        numPointsString = numPointsString + " - " + ((Integer) iNumItems).toString() + " x " + ((Integer) iPortionSize).toString();

                        String[] foodWeights = res.getStringArray(R.array.fixedFoodWeights);
                        if (iFoodWeight < Utils.TOTALFIXEDFOODWEIGHTS) {
                            numPointsString = numPointsString + " " + foodWeights[iFoodWeight];
                        }

                        // and now for the serving type.
                        String[] servingTypes = res.getStringArray(R.array.fixedServingTypes);
                        if (iPortionType < Utils.TOTALFIXEDFOODTYPES) {
                            numPointsString = numPointsString + " " + servingTypes[iPortionType];
                        }
                    }
                }



                // Applied after either format, so any FIXED_FREE or ZERO favourite is labelled
                // Free Food whatever text was built above.
                if(override == Utils.OVERRIDE_FIXED_FREE || override == Utils.OVERRIDE_ZERO){
                    // Free food option.
                    numPointsString = "Free Food";
                }


                FavouriteValue.add(numPointsString);

                // New meals start with nothing ticked. In edit mode a favourite starts ticked when
                // its database id appears anywhere among the meal's 30 stored ids.
                if(!bIsEdit){
                    FavouriteChecked.add(false);
                }
                else{
                    boolean checkstate = false;
                    for(int k=0; k<mEditRowId.size(); k++){
                        int iEditRowId = mEditRowId.get(k);
                        if(iEditRowId == mRealRowId){
                            checkstate = true;
                        }
                    }
                    FavouriteChecked.add(checkstate);
                }
            }
        }
        else{
            // Empty database: one placeholder row with the -12345 sentinel, which the checkbox
            // handler does not mirror into the master flags.
            FavouriteName.add("No entries in favorites");
            FavouriteValue.add("Please create some to use in a meal.");
            FavouriteRowId.add(-12345);
            FavouriteOverride.add(0);
            FavouriteFilling.add(0);
            FavouriteChecked.add(false);
        }

        // clone for sortings.
        FavouriteNameSort = (ArrayList<String>)FavouriteName.clone();
        FavouriteValueSort = (ArrayList<String>)FavouriteValue.clone();
        FavouriteRowIdSort = (ArrayList<Integer>)FavouriteRowId.clone();
        FavouriteOverrideSort = (ArrayList<Integer>)FavouriteOverride.clone();
        FavouriteFillingSort = (ArrayList<Integer>)FavouriteFilling.clone();
        FavouriteCheckedSort = (ArrayList<Boolean>)FavouriteChecked.clone();
    }
    /**
     * Submit handler: collects the master positions of every ticked entry from the master flags,
     * and requires at least one.
     */
    private class mMultiButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            int total = 0;
            ArrayList<Integer> addRowIds = new ArrayList<Integer>();
            for (int i=0; i<FavouriteChecked.size(); i++) {
                if (FavouriteChecked.get(i)) {
                    total++;
                    addRowIds.add(FavouriteRowId.get(i));
                }
            }

            if (total < 1) {
                new CustomToast(myActivity, myContext.getString(R.string.manager_checkmore)).show();
            } else {
                // A non-zero database value type opens the smart meal dialog and zero opens the
                // plain one. In edit mode both constructors also receive the meal's name,
                // portions, ids and quantities.
                if (Utils.getValuesTypeForDataBase() != 0) {
                    if (bIsEdit) {
                        Dialog_SmartMeal_AddMeal myDialog = new Dialog_SmartMeal_AddMeal(myActivity, myActivity, ""
                                ,new addSmartMultiListener(), addRowIds,
                                mMealsName, mMealsPortions, mEditRowId, mEditNumTimes
                                ,appState.DBaseManager[13]);
                        // requestWindowFeature has to run before the dialog is shown.
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.show();
                    }
                    else{
                        Dialog_SmartMeal_AddMeal myDialog = new Dialog_SmartMeal_AddMeal(myActivity, myActivity, ""
                                ,new addSmartMultiListener(), addRowIds
                                ,appState.DBaseManager[13]);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.show();
                    }
                } else {

                    if(bIsEdit){
                        Dialog_Meal_AddMeal myDialog = new Dialog_Meal_AddMeal(myActivity, myActivity, ""
                                ,new addMultiListener(), addRowIds,
                                mMealsName, mMealsPortions, mEditRowId, mEditNumTimes
                                ,appState.DBaseManager[13]);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.show();
                    }
                    else{
                        Dialog_Meal_AddMeal myDialog = new Dialog_Meal_AddMeal(myActivity, myActivity, ""
                                ,new addMultiListener(), addRowIds
                                ,appState.DBaseManager[13]);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Called by the plain dialog when it is done: shows its result text, and in edit mode removes
     * the old meal row, then reloads the lists and closes the activity.
     */
    private class addMultiListener implements  Dialog_Meal_AddMeal.ReadyListener{
        public void ready(String result) {
            appState = ((MyApplication)myActivity.getApplication());
            new CustomToast(myActivity, result).show();

            if(bIsEdit){
                // Makes sure database 13 is open before the delete.
                appState.createAndResumeDbase(13, myActivity, myContext);
                appState.DBaseManager[13].DBFavourites.deleteMealRow(mRealMealId);
            }

            readDataBase();
            updateDisplayList();
            myActivity.finish();
        }
    }

    /**
     * The same steps as addMultiListener, for the smart meal dialog.
     */
    private class addSmartMultiListener implements  Dialog_SmartMeal_AddMeal.ReadyListener{
        public void ready(String result) {
            appState = ((MyApplication)myActivity.getApplication());
            new CustomToast(myActivity, result).show();
            if(bIsEdit){
                appState.createAndResumeDbase(13, myActivity, myContext);
                appState.DBaseManager[13].DBFavourites.deleteMealRow(mRealMealId);
            }

            readDataBase();
            updateDisplayList();
            myActivity.finish();
        }
    }

    private void initOpenDataBases(){
        appState.createAndResumeDbase(13,myActivity, myContext);
    }

    /**
     * Forwards to the framework's cursor management only on API level 10 and below; on later
     * levels cursors passed here are not managed.
     */
    public void startManagingCursor(Cursor c){
        if(Build.VERSION.SDK_INT  <= 10){
            super.startManagingCursor(c);
        }
    }

    /**
     * Releases database 13 whenever the activity leaves the foreground; onResume reopens it.
     */
    public void onPause(){
        super.onPause();
        appState = ((MyApplication) myActivity.getApplication());
        appState.pauseAndDestroyDbase(13);
    }

    /**
     * Released again on destroy; in the normal lifecycle onPause has already done so.
     */
    public void onDestroy(){
        super.onDestroy();
        appState = ((MyApplication) myActivity.getApplication());
        appState.pauseAndDestroyDbase(13);
    }

    /**
     * Re-registers this instance as the shared context and reopens the database that onPause
     * released; the list already exists here because onCreate runs first.
     */
    protected void onResume(){
        super.onResume();
        myActivity = this;
        myContext = this;
        appState = ((MyApplication)getApplication());
        appState.createAndResumeDbase(13,myActivity, myContext);
        listView.requestFocus();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When hosted inside a TabActivity the search request goes to the tab host; otherwise the
     * default handling applies.
     */
    public boolean onSearchRequested() {
        Boolean returnBool = false;
        if (getParent() instanceof TabActivity) {
            TabActivity myTabActivity = (TabActivity) getParent();
            returnBool = myTabActivity.onSearchRequested();
        } else {
            returnBool = super.onSearchRequested();
        }
        return (returnBool);
    }
}
