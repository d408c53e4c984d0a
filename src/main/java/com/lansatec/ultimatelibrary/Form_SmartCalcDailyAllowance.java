/*
 * Lets the user review and save the daily and weekly points allowance, either calculated from
 * stored body data or typed in by hand. Each time the screen opens it first opens database slot
 * DATABASE_INDEX, then loads preferences and database values into fields (setupValues), builds the
 * views (initScreen) and binds them to those fields (configScreen), in that order, since each step
 * reads what the one before it produced. The spinner listeners and the manual switch change the
 * shared fields and call CalculateDaily, which writes fresh totals into the two edit texts. Save
 * runs commitChanges, which writes the fields back to preferences and the database, then closes
 * the form.
 */
package com.lansatec.ultimatelibrary;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_SmartCalcDailyAllowance extends BaseActivity {

    //index of the database manager used by this form
    private static final int DATABASE_INDEX = 4;

    private static Context myContext;
    private FragmentActivity myActivity;
    private MyApplication appState;

    //carry over setting
    private int iCarryOver = Utils.CARRYOVER_DISABLED;

    /**
     * Nursing choice as a spinner position; written under key generalVII in commitChanges and read
     * back by index 7 in setupValues.
     */
    private int nursingMother;
    private double ageInYears;
    /**
     * Last daily and weekly totals, loaded from DBGeneral, overwritten by CalculateDaily in auto
     * mode or read from the edit texts on save in manual mode.
     */
    private int smDailyPoints;
    private int smWeeklyPoints;
    private boolean boostAllowance;         //state of the boost OFF / ON
    private double heightInInches;
    /**
     * Stays 0 when no weight goal record is found.
     */
    private double currentWeightInLbs;      //current weight, ALWAYS IN LBS
    private boolean isMale;                 //gender of the user
    private boolean bMaintain;              //lose or maintaining weight
    private boolean bManualAllowance;       //using auto allowance or manual allowance?

    //switches and checkboxes
    private Switch swManualEntry;
    //spinners
    private Spinner spNursingMother;
    private Spinner spExtraBoost;
    private Spinner spLoseMaintain;
    //spinner buttons
    private Button btnNursingMother;
    private Button btnExtraBoost;
    private Button btnLoseOrMaintain;
    //buttons
    private Button btnExit;
    private Button btnSave;
    //edittexts
    private ClearableEditText edtDailyAllowance;
    private ClearableEditText edtWeeklyAllowance;
    //textviews
    private TextView txtDailyPrompt;
    private TextView txtWeeklyPrompt;

    /**
     * Row holding the nursing mother choice, hidden for male users by switchUsersSex.
     */
    LinearLayout nursingMotherRow;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        myActivity = this;
        myContext = this;
        appState = (MyApplication) myActivity.getApplication();

        // The database slot must be open before setupValues reads from it, and the views must
        // exist before configScreen touches them, so this order must be kept.
        initOpenDataBases();
        setupValues();
        initScreen();
        configScreen();

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        howtogoback.show(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handles only the action bar home button, which closes the form without saving; other
        // items go to the superclass.
        boolean bReturnValue=false;
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                bReturnValue=true;
                break;
            default:
                bReturnValue = super.onOptionsItemSelected(item);
                break;
        }
        return(bReturnValue);
    }

    private void setupValues(){
        //RETRIEVE ALL REQUIRED VARIABLES
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);

        //int flags
        String prefString;
        int smHeightSetting;
        float smHeightPrimary;
        float smHeightSecondary;
        int smSexOfUsers;

        //manual or computed allowance
        prefString = prefs.getString("manualAllowance", "0");
        // Manual mode is on only when the stored value parses to exactly 1.
        if (Utils.convertStringToInt(prefString) == 1) bManualAllowance = true; else bManualAllowance = false;

        //retrieve heights
        smHeightSetting = Utils.convertStringToInt(prefs.getString("heightMeasure","0"));
        // Missing height settings fall back to "9999", so the derived height is very large rather
        // than zero when none is set.
        smHeightPrimary = Utils.convertStringToFloat(prefs.getString("heightPrimary","9999"));
        smHeightSecondary = Utils.convertStringToFloat(prefs.getString("heightSecondary", "9999"));

        if (smHeightSetting == Utils.HEIGHT_TYPE_CM.intValue()) {  //centimetres
            // Centimetres are converted to inches, e.g. 180 cm / 2.54 gives about 70.87 inches.
            heightInInches = smHeightPrimary / 2.54f;
        }
        else{ //feet and inches
            // Feet and inches are combined, e.g. 5 ft and 10 in gives 5*12 + 10 = 70 inches.
            heightInInches = (smHeightPrimary * 12) + smHeightSecondary;
        }

        //gender of the user
        smSexOfUsers = Utils.convertStringToInt(prefs.getString("usersSex","0"));
        if (smSexOfUsers == Utils.MALE_USER.intValue()) {  //is male
            isMale = true;
            if (nursingMotherRow != null)   {
                nursingMotherRow.setVisibility(View.GONE);      //hide it if male
            }
        }
        else isMale = false;

        // Any stored value of 1 or more means maintaining weight, matching the 1/0 that
        // commitChanges writes.
        if (Utils.convertStringToInt(prefs.getString("loseMaintain", "0")) >= 1) bMaintain = true;
        else bMaintain = false;

        iCarryOver = appState.DBaseManager[DATABASE_INDEX].DBGeneral.returnCarryOver();

        //the users age
        ageInYears = Utils.convertStringToInt(prefs.getString("usersAge", "0"));
        //gets initial values
        smDailyPoints = appState.DBaseManager[DATABASE_INDEX].DBGeneral.getUsersDailyAllowance(Utils.getTodaysDate(), prefs);
        smWeeklyPoints = appState.DBaseManager[DATABASE_INDEX].DBGeneral.getUsersWeeklyAllowance(Utils.getTodaysDate(), prefs);

        //gets the nursing mother state
        nursingMother = (int)appState.DBaseManager[DATABASE_INDEX].DBShared.getGeneralData(7);
        //gets the state of the boost allowance
        if ((int)appState.DBaseManager[DATABASE_INDEX].DBShared.getGeneralData(8) >= 1) boostAllowance = true;
        else boostAllowance = false;

        //retrieve the weight of the user from the database
        int totalNum = appState.DBaseManager[DATABASE_INDEX].DBDailyValues.searchGoalDatabase(Utils.GOAL_TYPE_WEIGHT, true);
        if (totalNum > 0) {
            float iValueRead = appState.DBaseManager[DATABASE_INDEX].DBDailyValues.getGoalArrayFloat(0, 4);
            float iSecondaryRead = appState.DBaseManager[DATABASE_INDEX].DBDailyValues.getGoalArrayInteger(0, 3);

            if (iSecondaryRead == Utils.WEIGHT_TYPE_KGS.intValue()) {
                // Kilograms are converted with a factor of 2.204, e.g. 70 kg gives 154.28 before
                // being passed to floatToOneDecPlace.
                currentWeightInLbs = Utils.floatToOneDecPlace(iValueRead * 2.204f);
            } else {
                if (iSecondaryRead == Utils.WEIGHT_TYPE_LBS.intValue()) {
                    currentWeightInLbs = iValueRead;
                } else {
                    currentWeightInLbs = iValueRead;
                }
            }

        } else {
            currentWeightInLbs = 0;
        }

    }

    private void commitChanges(){

        // Integer forms of the flags, since preferences hold them as strings.
        int smLoseOrMaintain=0;            //1 is maintain, 0 lose
        int smManualAllowance=0;           //1 is true
        float iStoreBoost;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        if (bMaintain) smLoseOrMaintain = 1;
        prefs.edit().putString("loseMaintain", Integer.toString(smLoseOrMaintain)).commit();

        //writes manual override, if set then retrieve both values from their fields and save them
        if (bManualAllowance) {
            smManualAllowance = 1;
            // In manual mode the saved totals come from the edit texts; in auto mode they are
            // whatever CalculateDaily or setupValues last set.
            smDailyPoints = Utils.getIntFromEditText(edtDailyAllowance);
            smWeeklyPoints = Utils.getIntFromEditText(edtWeeklyAllowance);
        }
        prefs.edit().putString("manualAllowance", Integer.toString(smManualAllowance)).commit();
        //saves the new allowances
        appState.DBaseManager[DATABASE_INDEX].DBGeneral.setUsersDailyAndWeeklyAllowance(Utils.getTodaysDate(), prefs, smDailyPoints, smWeeklyPoints);

        //writes the new boost allowance
        if (boostAllowance) iStoreBoost = 1; else iStoreBoost = 0;
        // Boost is stored as 1 or 0 under generalVIII, which setupValues reads back by index 8.
        appState.DBaseManager[DATABASE_INDEX].DBShared.setGeneralData("generalVIII", iStoreBoost);

        if (isMale) {
            //male users don't need to worry about nursing so set value to 0
            appState.DBaseManager[DATABASE_INDEX].DBShared.setGeneralData("generalVII", (float) 0);
        }
        else
        {
            // The spinner position is saved as the nursing state, so the order of
            // nursingMotherOptions defines the stored codes.
            int iNursingMother = spNursingMother.getSelectedItemPosition();
            appState.DBaseManager[DATABASE_INDEX].DBShared.setGeneralData("generalVII", iNursingMother);
        }

        //send a message saying values have been updated
        String messageReturn;
        if (boostAllowance) {
            messageReturn = myContext.getString(R.string.goal_weight_dailypointsupdateboost)+" "+Integer.toString(smDailyPoints);
        } else {
            messageReturn = myContext.getString(R.string.goal_weight_dailypointsupdate)+" "+Integer.toString(smDailyPoints);
        }
        CustomToast cToast = new CustomToast(myActivity, messageReturn);
        cToast.show();

        // Lets the tab screens reload so they show the new allowance.
        TabsFragmentActivity.refreshAllData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout and rebinds it from the current fields without calling setupValues,
        // so choices made but not yet saved survive the change.
        initScreen();
        configScreen();
        super.onConfigurationChanged(newConfig);
    }

    private void initOpenDataBases() {
        appState.createAndResumeDbase(DATABASE_INDEX, myActivity, myContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        myActivity = this;
        // Refreshes the activity, context and application references before reopening the database
        // slot released in onPause.
        myContext = myActivity.getApplicationContext();
        appState = (MyApplication) myActivity.getApplication();
        appState.createAndResumeDbase(DATABASE_INDEX, myActivity, myContext);

        // Reloads every field from storage, so unsaved choices are replaced by the stored values
        // each time the form resumes.
        setupValues();
        initScreen();
        configScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        appState = (MyApplication) myActivity.getApplication();
        // Releases the slot opened in onCreate or onResume; onResume opens it again before any
        // read.
        appState.pauseAndDestroyDbase(DATABASE_INDEX);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        appState = (MyApplication) myActivity.getApplication();
        appState.pauseAndDestroyDbase(DATABASE_INDEX);
    }

    //set the layout and find all the views
    private void initScreen()
    {
        // Inflating the layout again replaces every view, so all view fields are looked up afresh
        // and listeners must be attached again by configScreen.
        setContentView(R.layout.activity_smart_calc_daily_allowance);
        //buttons for spinners
        btnLoseOrMaintain = (Button) findViewById(R.id.btn_spinner_loseormaintain);
        btnNursingMother = (Button) findViewById(R.id.btn_spinner_nursingmother);
        btnExtraBoost = (Button) findViewById(R.id.btn_spinner_extraboost);
        //row for evaluating sex of user
        nursingMotherRow = (LinearLayout) findViewById(R.id.row_nursing_mother);
        //switches and checkboxes
        swManualEntry = (Switch) findViewById(R.id.switch_manualentry);
        //spinners
        Resources r = getResources();
        String[] nursingLabels = r.getStringArray(R.array.nursingMotherOptions);
        // Each spinner uses the same row layout for its closed view and its dropdown, with labels
        // taken from a string array resource.
        ArrayAdapter<String> nursingDataAdapter = new ArrayAdapter<String>(myContext, R.layout.promospin_row, R.id.tv_promo_txt, nursingLabels);
        nursingDataAdapter.setDropDownViewResource(R.layout.promospin_row);
        spNursingMother = (Spinner) findViewById(R.id.spinner_nursingmother);
        spNursingMother.setAdapter(nursingDataAdapter);

        String[] boostLabels = r.getStringArray(R.array.yesnoArray);
        ArrayAdapter<String> boostDataAdapter = new ArrayAdapter<String>(myContext, R.layout.promospin_row, R.id.tv_promo_txt, boostLabels);
        boostDataAdapter.setDropDownViewResource(R.layout.promospin_row);
        spExtraBoost = (Spinner) findViewById(R.id.spinner_extraboost);
        spExtraBoost.setAdapter(boostDataAdapter);

        String[] loseMaintainLabels = r.getStringArray(R.array.losemaintainOptions);
        ArrayAdapter<String> loseMaintainDataAdapter = new ArrayAdapter<String>(myContext, R.layout.promospin_row, R.id.tv_promo_txt, loseMaintainLabels);
        loseMaintainDataAdapter.setDropDownViewResource(R.layout.promospin_row);
        spLoseMaintain = (Spinner) findViewById(R.id.spinner_lossormaintain);
        spLoseMaintain.setAdapter(loseMaintainDataAdapter);

        //prompts text views
        txtDailyPrompt = (TextView) findViewById(R.id.txt_dailyallowance_prompt);
        txtWeeklyPrompt = (TextView) findViewById(R.id.txt_weekly_allowance_prompt);
        //edit texts
        edtDailyAllowance = (ClearableEditText) findViewById(R.id.edit_edt_daily_allowance);
        edtWeeklyAllowance = (ClearableEditText) findViewById(R.id.edit_edt_weekly_allowance);
        //buttons
        btnExit = (Button) findViewById(R.id.btn_calcdaily_cancel);
        btnSave = (Button) findViewById(R.id.btn_calcdaily_update);
    }

    /**
     * Copies the chosen label onto its button, stores the position as the nursing state and
     * recalculates.
     */
    private AdapterView.OnItemSelectedListener nursingMumSpinnerListener =
            new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView<?> parent,View view, int pos,long id) {
                    Resources r = getResources();
                    String[] items = r.getStringArray(R.array.nursingMotherOptions);
                    // The label is taken from the same array the adapter was built from, so pos
                    // indexes the matching text.
                    btnNursingMother.setText(items[pos]);
                    nursingMother = spNursingMother.getSelectedItemPosition();
                    CalculateDaily();
                }
                public void onNothingSelected(AdapterView<?> adapter){
                }
            };

    /**
     * Position 0 turns the boost off and any other position turns it on, then recalculates.
     */
    private AdapterView.OnItemSelectedListener boostSpinnerListener =
            new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView<?> parent,View view, int pos,long id) {
                    Resources r = getResources();
                    String[] items = r.getStringArray(R.array.yesnoArray);
                    btnExtraBoost.setText(items[pos]);

                    int temp = spExtraBoost.getSelectedItemPosition();
                    if (temp == 0) boostAllowance = false;
                    else boostAllowance = true;

                    CalculateDaily();
                }
                public void onNothingSelected(AdapterView<?> adapter){
                }
            };

    /**
     * Position 0 means lose and any other position means maintain; the button shows the chosen
     * label.
     */
    private AdapterView.OnItemSelectedListener typeLossSpinnerListener =
            new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView<?> parent,View view, int pos,long id) {

                    int smLoseOrMaintain = spLoseMaintain.getSelectedItemPosition();
                    if (smLoseOrMaintain == 0) bMaintain = false;
                    else bMaintain = true;

                    Resources r = getResources();
                    String[] items = r.getStringArray(R.array.losemaintainOptions);
                    btnLoseOrMaintain.setText(items[pos]);

                    CalculateDaily();
                }
                public void onNothingSelected(AdapterView<?> adapter){
                }
            };

    //click listener for submit button (writes changes to database)
    private class  SubmitListener implements View.OnClickListener {
        /**
         * Saves before closing; finish does not undo what commitChanges already wrote.
         */
        public void onClick(View v) {

            commitChanges();
            myActivity.finish();
        }
    }

    //click listener for cancel button (exits the form without changes)
    private class  CancelListener implements View.OnClickListener {
        public void onClick(View v) {
            myActivity.finish();
        }
    }

    private void configScreen(){
        // Shows or hides the nursing row before the spinners are set from the loaded fields.
        switchUsersSex();

        //LOSE / MAINT
        if (bMaintain) spLoseMaintain.setSelection(1);
        else spLoseMaintain.setSelection(0);
        //NURSING MOTHER
        if ((nursingMother >= 0) && (nursingMother <= 2))
            spNursingMother.setSelection(nursingMother);
        //EXTRA BOOST
        if (boostAllowance) spExtraBoost.setSelection(1);
        else spExtraBoost.setSelection(0);

        //EDIT TEXT VALUES (BOTH) for ManualAllowance
        edtDailyAllowance.setText(Integer.toString(smDailyPoints));
        edtWeeklyAllowance.setText(Integer.toString(smWeeklyPoints));

        // Each button opens its spinner's dropdown through performClick, and the spinner listeners
        // write the chosen label back onto the button.
        btnNursingMother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spNursingMother.performClick();
            }
        });
        btnLoseOrMaintain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spLoseMaintain.performClick();
            }
        });
        btnExtraBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spExtraBoost.performClick();
            }
        });

        spNursingMother.setOnItemSelectedListener(nursingMumSpinnerListener);
        spExtraBoost.setOnItemSelectedListener(boostSpinnerListener);
        spLoseMaintain.setOnItemSelectedListener(typeLossSpinnerListener);

        btnSave.setOnClickListener(new SubmitListener());
        btnExit.setOnClickListener(new CancelListener());

        // The switch is set before its listener is attached, so this does not fire the listener;
        // switchManual is called directly to apply the mode.
        swManualEntry.setChecked(bManualAllowance);
        switchManual();

        swManualEntry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Changing the switch updates the field and reapplies the mode; no saving happens
                // until Save is pressed.
                bManualAllowance = isChecked;
                switchManual();
            }
        });

    }

    //swaps between manual and auto mode
    private void switchManual() {
        // Manual mode enables numeric entry in both fields, with Next moving from daily to weekly
        // and Done closing entry on weekly.
        if (bManualAllowance)
        {
            txtDailyPrompt.setText(R.string.firsttime_manual_allowance);
            txtWeeklyPrompt.setText(R.string.firsttime_manual_weekly_allowance);
            edtDailyAllowance.setInputType(InputType.TYPE_CLASS_NUMBER);
            edtWeeklyAllowance.setInputType(InputType.TYPE_CLASS_NUMBER);
            edtDailyAllowance.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            edtWeeklyAllowance.setImeOptions(EditorInfo.IME_ACTION_DONE);
            //edit text linkages
            edtDailyAllowance.setNextFocusDownId(R.id.edit_edt_weekly_allowance);

            txtDailyPrompt.setEnabled(true);
            txtWeeklyPrompt.setEnabled(true);
            edtDailyAllowance.setEnabled(true);
            edtWeeklyAllowance.setEnabled(true);
        }
        else
        {
            txtDailyPrompt.setText(R.string.firsttime_calculated_allowance);
            txtWeeklyPrompt.setText(R.string.firsttime_calculated_weekly_allowance);
            // Auto mode blocks typing and disables both fields and prompts, then fills them with
            // freshly calculated values.
            edtDailyAllowance.setInputType(InputType.TYPE_NULL);
            edtWeeklyAllowance.setInputType(InputType.TYPE_NULL);
            edtDailyAllowance.setEnabled(false);
            edtWeeklyAllowance.setEnabled(false);
            txtDailyPrompt.setEnabled(false);
            txtWeeklyPrompt.setEnabled(false);
            CalculateDaily();
        }
        // Moves focus off both edit texts and onto the daily prompt after each mode change.
        edtDailyAllowance.clearFocus();
        edtWeeklyAllowance.clearFocus();
        txtDailyPrompt.requestFocus();
    }

    private void switchUsersSex() {
        if (isMale) nursingMotherRow.setVisibility(View.GONE);
        else nursingMotherRow.setVisibility(View.VISIBLE);
    }

    //recalculate the daily allowance
    private void CalculateDaily() {
        // Does nothing in manual mode, so typed values are never overwritten.
        if (!bManualAllowance) {
            // Calculates unless the user is female, the boost is on and nursingMother is above 0;
            // that combination is refused.
            if (isMale || !boostAllowance || (nursingMother <= 0)) {
                smDailyPoints = Utils.calculateSmartDailyAllowance(currentWeightInLbs, heightInInches, ageInYears, bMaintain, boostAllowance, isMale, nursingMother, iCarryOver);
                // The weekly total uses the smart calorie value set, the same inputs as the daily
                // one and a fixed 49.
                smWeeklyPoints = Utils.calculateWeeklyAllowance(currentWeightInLbs, heightInInches, ageInYears, Utils.SMARTCALORIE_VALUES_SELECTED, isMale, 49, nursingMother, iCarryOver);
                edtDailyAllowance.setText(Integer.toString(smDailyPoints));
                edtWeeklyAllowance.setText(Integer.toString(smWeeklyPoints));
            } else {
                //the extra boost can't be combined with nursing
                CustomToast cToast = new CustomToast(myActivity, myContext.getString(R.string.daily_extra_boost_nursing));
                cToast.show();
                // Clears the boost and moves its spinner back to position 0 so the shown choice
                // matches the field.
                boostAllowance = false;
                spExtraBoost.setSelection(0);
            }
        }
    }
}
