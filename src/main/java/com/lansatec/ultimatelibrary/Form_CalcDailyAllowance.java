/*
 * Lets the user work out daily and weekly point allowances from their stored weight, height, sex
 * and age, plus three spinner choices: nursing mother, lose or maintain, and extra boost.
 * setupValues reads preferences and database slot 4 into the sm fields and converts the latest
 * recorded weight into the user's chosen unit. initScreen inflates the layout and binds the views,
 * and configScreen copies the fields onto the buttons and spinners and attaches their listeners.
 * Each spinner change or new weight entry runs CalculateDaily to refresh the figures. Only Submit
 * stores the allowances, through commitChanges; database slot 4 is opened in onCreate and onResume
 * and closed in onPause and onDestroy.
 */
package com.lansatec.ultimatelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/***
 *
 * This form is used by the user to calculate their daily points based on the
 * following parameters:
 *
 * Their Weight Their Height The Sex The Age Are they nursing Are they trying to
 * lose weight
 *
 * It displays the daily points and stores the daily and weekly allowance in the
 * general user values.
 *
 */

public class Form_CalcDailyAllowance extends BaseActivity {

    // OnCreate:
    //
    // From
    // btn_spinner_nursingmother to:spSpinner1
    // btn_spinner_extraboost to:spSpinner2
    // btn_spinner_lossormaintain to:spSpinner3
    //
    // use syntax spinner.performClick(); to open the spinner.

    //
    // spinner_nursingmother to nursingMumSpinnerListener
    // spinner_extraboost to boostSpinnerListener
    // spinner_lossormaintain to typeLossSpinnerListener

    private FragmentActivity myActivity;
    /**
     * Static and reassigned twice: onCreate sets it to this activity, onResume replaces it with
     * the application context. All later getString calls and preference lookups go through
     * whichever was set last.
     */
    private static Context myContext;
    private MyApplication appState;
    private Button btnWeight;
    private Button btnHeight;
    private Button btnSex;
    private Button btnAge;
    private Button btnLoseOrMaintain;
    private Button btnNursingMother;
    private Button btnExtraBoost;
    private ArrayAdapter<CharSequence> adapter_spSpinner1;
    private ArrayAdapter<CharSequence> adapter_spSpinner2;
    private ArrayAdapter<CharSequence> adapter_spSpinner3;
    private Spinner spSpinner1;
    private Spinner spSpinner2;
    private Spinner spSpinner3;
    private TextView txtNumberPoints;
    private TextView txtMotherPrompt;
    private Button btnSubmit;
    private Button btnCancel;
    private int smHeightSetting;
    private int smWeighYourSelfSetting;
    private int smSexOfUsers;
    private int smAge;
    /**
     * Index into R.array.nursingMotherOptions; configScreen only applies values from 0 to 2 to the
     * spinner.
     */
    private int smNursingMother;
    /**
     * Index into R.array.losemaintainOptions; CalculateDaily treats only
     * Utils.CALC_DAILY_LOSEWEIGHT as losing and any other value as maintaining.
     */
    private int smLoseOrMaintain;
    private boolean bExtraBoost;
    /**
     * For centimetres only the primary value is used; otherwise primary is feet and secondary is
     * inches.
     */
    private float smHeightPrimary;
    private float smHeightSecondary;
    /**
     * In kgs or lbs mode the secondary value stays 0; in stones mode primary holds whole stones
     * and secondary holds the leftover pounds.
     */
    private float smWeightPrimary;
    private float smWeightSecondary;
    private int smWeeklyPoints;
    private int smDailyPoints;
    /**
     * Stays CARRYOVER_DISABLED until setupValues reads the stored setting; it is passed straight
     * to Utils.calculateWeeklyAllowance.
     */
    private int iCarryOver = Utils.CARRYOVER_DISABLED;
    private final int WEIGHT_TYPE = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so its fonts reach every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        myActivity = this;
        myContext = this;
        appState = ((MyApplication) myActivity.getApplication());

        // Order matters: slot 4 must be open before setupValues reads it, and initScreen must bind
        // the views before configScreen writes the loaded fields into them.
        initOpenDataBases();
        setupValues();
        initScreen();
        configScreen();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        howtogoback.show(Form_CalcDailyAllowance.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        boolean result = false;

        switch (item.getItemId()) {

            // The up arrow closes the screen without commitChanges, so unsaved choices are dropped
            // just as with Cancel.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Preference values are stored as strings and parsed through Utils, with "0" as the default
     * for any missing key. The daily and weekly allowances are read for today's date, nursing
     * state comes from general data 7 and the boost flag from general data 8.
     */
    private void setupValues() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        String prefString = prefs.getString("weightSelected", "0");
        smWeighYourSelfSetting = Utils.convertStringToInt(prefString);
        smHeightSetting = Utils.convertStringToInt(prefs.getString("heightMeasure", "0"));
        smHeightPrimary = Utils.convertStringToFloat(prefs.getString("heightPrimary", "0"));
        smHeightSecondary = Utils.convertStringToFloat(prefs.getString("heightSecondary", "0"));
        smSexOfUsers = Utils.convertStringToInt(prefs.getString("usersSex", Integer.toString(0)));
        smLoseOrMaintain = Utils.convertStringToInt(prefs.getString("loseMaintain", Integer.toString(0)));
        smAge = Utils.convertStringToInt(prefs.getString("usersAge", Integer.toString(0)));
        iCarryOver = appState.DBaseManager[4].DBGeneral.returnCarryOver();
        smDailyPoints = appState.DBaseManager[4].DBGeneral
                .getUsersDailyAllowance(Utils.getTodaysDate(), prefs);
        smWeeklyPoints = appState.DBaseManager[4].DBGeneral
                .getUsersWeeklyAllowance(Utils.getTodaysDate(), prefs);
        smNursingMother = (int) appState.DBaseManager[4].DBShared.getGeneralData(7);
        int extraBoost = (int) appState.DBaseManager[4].DBShared.getGeneralData(8);

        // Any stored value above zero counts as boost on; zero or a negative value counts as off.
        if (extraBoost > 0)
            bExtraBoost = true;
        else
            bExtraBoost = false;

        // we need to essentially work out the weight in our most recent date entered.
        int totalNum = appState.DBaseManager[4].DBDailyValues.searchGoalDatabase(0,
                true);

        // When at least one goal row exists, row 0 supplies the weight value (column 4) and the
        // unit it was recorded in (column 3), and the value is converted into the unit the user
        // now uses.
        if (totalNum > 0) {
            float iValueRead = appState.DBaseManager[4].DBDailyValues
                    .getGoalArrayFloat(0, 4);
            float iSecondaryRead = (float) appState.DBaseManager[4].DBDailyValues.getGoalArrayInteger(
                    0, 3);

            // Recorded in kilograms but shown in stones or pounds: 70 kg becomes 70 * 2.204 =
            // 154.28, then Utils.floatToOneDecPlace reduces it to one decimal place.
            if (((smWeighYourSelfSetting == Utils.WEIGHT_TYPE_STONES) || (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_LBS))
                    && (iSecondaryRead == Utils.WEIGHT_TYPE_KGS))
                iValueRead = Utils.floatToOneDecPlace(iValueRead * 2.204f);

            // Recorded in stones or pounds but shown in kilograms: 154 lbs becomes 154 * 0.453 =
            // 69.762 before the one-decimal reduction.
            if ((smWeighYourSelfSetting == Utils.WEIGHT_TYPE_KGS)
                    && ((iSecondaryRead == Utils.WEIGHT_TYPE_STONES) || (iSecondaryRead == Utils.WEIGHT_TYPE_LBS)))
                iValueRead = Utils.floatToOneDecPlace(iValueRead * 0.453f);

            if ((smWeighYourSelfSetting == Utils.WEIGHT_TYPE_KGS) || (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_LBS)) {
                smWeightPrimary = iValueRead;
                smWeightSecondary = 0;
            } else {
                float curWeight = iValueRead;
                float tStones = 0, tLbs = 0;
                // Stones split uses integer division on the truncated value. For 160.5 lbs,
                // (int)160 / 14 = 11 stones and 160.5 - 154 = 6.5 lbs. Below 14 lbs everything
                // stays in pounds with 0 stones.
                if ((curWeight >= 14) || (curWeight <= -14)) {
                    tStones = ((int) curWeight) / 14;
                    tLbs = curWeight - (tStones * 14);
                } else
                    tLbs = curWeight;

                tLbs = Utils.floatToOneDecPlace(tLbs);
                smWeightPrimary = tStones;
                smWeightSecondary = tLbs;
            }

        } else {
            // With no goal rows the weight shows as 0, and any calculation before a weight is
            // entered starts from zero.
            smWeightPrimary = 0;
            smWeightSecondary = 0;
        }
    }

    /**
     * Persists the current choices in this order: the lose/maintain preference, today's daily and
     * weekly allowance, the boost flag as 1 or 0, and the nursing state. It then shows the new
     * daily figure in a toast and asks TabsFragmentActivity to refresh.
     */
    private void commitChanges() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);

        prefs.edit().putString("loseMaintain", Integer.toString(smLoseOrMaintain)).commit();
        appState.DBaseManager[4].DBGeneral.setUsersDailyAndWeeklyAllowance(Utils.getTodaysDate(), prefs,
                smDailyPoints, smWeeklyPoints);
        float istoreboost = 0;
        if (bExtraBoost) {
            bExtraBoost = true;
            istoreboost = 1;
        } else {
            bExtraBoost = false;
            istoreboost = 0;
        }

        appState.DBaseManager[4].DBShared.setGeneralData("generalVIII", istoreboost);

        // Male users always store 0 for nursing. Female users store the nursing spinner's current
        // position directly rather than smNursingMother.
        if (smSexOfUsers == Utils.MALE_USER)
            appState.DBaseManager[4].DBShared.setGeneralData("generalVII", 0.0f);
        else {
            int iNursingMother = spSpinner1.getSelectedItemPosition();
            appState.DBaseManager[4].DBShared.setGeneralData("generalVII", iNursingMother);
        }

        String messageReturn;

        // The toast text differs when boost is on, and both versions append the same daily points
        // number.
        if (bExtraBoost)
            messageReturn = myContext.getString(R.string.goal_weight_dailypointsupdateboost) + " "
                    + Integer.toString(smDailyPoints);
        else
            messageReturn = myContext.getString(R.string.goal_weight_dailypointsupdate) + " " + Integer.toString(smDailyPoints);

        new CustomToast(myActivity, messageReturn).show();
        TabsFragmentActivity.refreshAllData();
    }

    /**
     * Re-inflates the layout for the new configuration and refills it from the fields already
     * held. Unsaved spinner choices survive the change, and nothing is reread from storage.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        initScreen();
        configScreen();
        super.onConfigurationChanged(newConfig);
    }

    private void initOpenDataBases() {
        // initialise and open database here. Stop and close database in onPause / onDestroy.
        appState.createAndResumeDbase(4, myActivity, myContext);
    }

    @Override
    public void onResume() {
        super.onResume();

        myActivity = this;
        // From here on, myContext is the application context, not the activity.
        myContext = myActivity.getApplicationContext();
        appState = ((MyApplication) myActivity.getApplication());
        // Reopens slot 4, which onPause closed.
        appState.createAndResumeDbase(4, myActivity, myContext);

        // Reloads from storage, so after any pause the on-screen choices return to the saved
        // values, replacing unsaved spinner changes.
        setupValues();
        initScreen();
        configScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        appState = ((MyApplication) myActivity.getApplication());
        // Closes slot 4. onResume reopens it before anything reads from it again.
        appState.pauseAndDestroyDbase(4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appState = ((MyApplication) myActivity.getApplication());
        appState.pauseAndDestroyDbase(4);
    }

    private void initScreen() {

        // setContentView replaces every view, so each reference and listener is fetched and
        // attached again. This is why onResume and onConfigurationChanged call it before
        // configScreen.
        setContentView(R.layout.activity_calc_daily_allowance);

        btnWeight = (Button) findViewById(R.id.btn_your_weight);
        btnHeight = (Button) findViewById(R.id.btn_your_height);
        btnSex = (Button) findViewById(R.id.btn_your_sex);
        btnAge = (Button) findViewById(R.id.btn_your_age);
        btnLoseOrMaintain = (Button) findViewById(R.id.btn_spinner_loseormaintain);
        btnNursingMother = (Button) findViewById(R.id.btn_spinner_nursingmother);
        btnExtraBoost = (Button) findViewById(R.id.btn_spinner_extraboost);
        txtNumberPoints = (TextView) findViewById(R.id.txt_calcdpa_dailypoints);
        txtNumberPoints.setTextAppearance(myContext, 1);
        spSpinner1 = (Spinner) findViewById(R.id.spinner_nursingmother);

        // Each adapter is built from the same string array its listener uses for the button label,
        // so a spinner position doubles as the stored index.
        adapter_spSpinner1 = ArrayAdapter.createFromResource(myContext, R.array.nursingMotherOptions, android.R.layout.simple_spinner_item);
        adapter_spSpinner1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpinner1.setAdapter(adapter_spSpinner1);

        spSpinner2 = (Spinner) findViewById(R.id.spinner_extraboost);
        adapter_spSpinner2 = ArrayAdapter.createFromResource(myContext, R.array.yesnoArray, android.R.layout.simple_spinner_item);
        adapter_spSpinner2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpinner2.setAdapter(adapter_spSpinner2);

        spSpinner3 = (Spinner) findViewById(R.id.spinner_lossormaintain);
        adapter_spSpinner3 = ArrayAdapter.createFromResource(myContext, R.array.losemaintainOptions,
                android.R.layout.simple_spinner_item);
        adapter_spSpinner3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpinner3.setAdapter(adapter_spSpinner3);

        txtMotherPrompt = (TextView) findViewById(R.id.prompt_nursingmother);
        btnCancel = (Button) findViewById(R.id.btn_calcdaily_cancel);
        btnSubmit = (Button) findViewById(R.id.btn_calcdaily_update);

        // Only weight can be changed here. Height, sex and age buttons just show a toast.
        btnWeight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                launchAddPopup();
            }
        });

        btnHeight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new CustomToast(myActivity, myContext.getString(R.string.daily_change_height)).show();
            }
        });

        btnSex.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new CustomToast(myActivity, myContext.getString(R.string.daily_change_sex)).show();
            }
        });
        btnAge.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new CustomToast(myActivity, myContext.getString(R.string.daily_change_age)).show();
            }
        });

    }

    /**
     * Opens the manual weight dialog in the user's current unit, giving it database slot 4 and a
     * callback that runs when an entry is saved.
     */
    private void launchAddPopup() {

        Dialog_GoalTracker_AddEditManualWeight myDialog = new Dialog_GoalTracker_AddEditManualWeight(this, "",
                smWeighYourSelfSetting, new addEditManualCallback(),
                appState.DBaseManager[4], this, true);
        myDialog.show();

    }

    /**
     * After the dialog saves, rereads row 0 and converts it exactly as setupValues does. It then
     * updates the weight button, writes the weight into shared general data and recalculates; the
     * allowances are still only stored on Submit.
     */
    private class addEditManualCallback implements Dialog_GoalTracker_AddEditManualWeight.ReadyListener {

        public void ready(String name) {

            appState = ((MyApplication) myActivity.getApplication());
            new CustomToast(myActivity, name).show();

            // we need to essentially work out the weight in our most recent date entered.
            int totalNum = appState.DBaseManager[4].DBDailyValues.searchGoalDatabase(
                    0, true);

            if (totalNum > 0) {

                float iValueRead = appState.DBaseManager[4].DBDailyValues.getGoalArrayFloat(
                        0, 4);
                float iSecondaryRead =
                        (float) appState.DBaseManager[4].DBDailyValues.getGoalArrayInteger(
                                0, 3);

                if (((smWeighYourSelfSetting == Utils.WEIGHT_TYPE_STONES) || (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_LBS))
                        && (iSecondaryRead == Utils.WEIGHT_TYPE_KGS)) {
                    iValueRead = Utils.floatToOneDecPlace(iValueRead * (2.204f));

                }

                if ((smWeighYourSelfSetting == Utils.WEIGHT_TYPE_KGS)
                        && ((iSecondaryRead == Utils.WEIGHT_TYPE_STONES) || (iSecondaryRead == Utils.WEIGHT_TYPE_LBS))) {
                    iValueRead = Utils.floatToOneDecPlace(iValueRead * (0.453f));

                }

                if ((smWeighYourSelfSetting == Utils.WEIGHT_TYPE_KGS) || (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_LBS)) {
                    smWeightPrimary = iValueRead;
                    smWeightSecondary = 0;

                } else {

                    float curWeight = iValueRead;
                    float tStones = 0, tLbs = 0;
                    if ((curWeight >= 14) || (curWeight <= -14)) {
                        tStones = ((int) curWeight) / 14;
                        tLbs = curWeight - (tStones * 14);
                    } else
                        tLbs = curWeight;

                    tLbs = Utils.floatToOneDecPlace(tLbs);
                    smWeightPrimary = tStones;
                    smWeightSecondary = tLbs;
                }

            } else {
                smWeightPrimary = 0;
                smWeightSecondary = 0;
            }

            // "%1.0f" rounds to whole numbers for display: 11 stones 6.5 lbs shows as "11 St 7
            // Lbs", while the field keeps 6.5.
            String weightString;

            if (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_LBS)
                weightString = String.format("%1.0f Lbs", smWeightPrimary);
            else if (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_KGS)
                weightString = String.format("%1.0f Kgs", smWeightPrimary);
            else
                weightString = String.format("%1.0f St %1.0f Lbs", smWeightPrimary, smWeightSecondary);

            btnWeight.setText(weightString);
            appState.DBaseManager[4].DBShared.setGeneralData("generalII", smWeightPrimary);
            appState.DBaseManager[4].DBShared.setGeneralData("generalIII", smWeightSecondary);
            appState.DBaseManager[4].DBShared.setGeneralData("generalXI", 1.0f);

            // Weight feeds both the daily and weekly formulas, so both are recomputed at once.
            CalculateDaily();

        }

    }

    /**
     * Copies the loaded fields onto the freshly bound views. It must run after initScreen, and
     * after setupValues on first display.
     */
    private void configScreen() {

        String weightString;

        if (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_LBS)
            weightString = String.format("%1.0f Lbs", smWeightPrimary);
        else if (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_KGS)
            weightString = String.format("%1.0f Kgs", smWeightPrimary);
        else
            weightString = String.format("%1.0f St %1.0f Lbs", smWeightPrimary, smWeightSecondary);

        btnWeight.setText(weightString);

        String heightString;

        // Any height setting other than Utils.HEIGHT_TYPE_CM is shown as feet and inches.
        if (smHeightSetting == Utils.HEIGHT_TYPE_CM)
            heightString = String.format("%1.0f Cms", smHeightPrimary);
        else
            heightString = String.format("%1.0f Ft %1.0f Ins", smHeightPrimary, smHeightSecondary);

        btnHeight.setText(heightString);
        btnAge.setText(Integer.toString(smAge));

        String sexString;

        if (smSexOfUsers == Utils.MALE_USER)
            sexString = myContext.getString(R.string.firstime_calc_male);
        else
            sexString = myContext.getString(R.string.firstime_calc_female);

        btnSex.setText(sexString);

        // Hides the nursing question for male users.
        switchUsersSex();

        // Range checks keep an out-of-range stored index from reaching setSelection; the spinner
        // then keeps its default position.
        if ((smLoseOrMaintain >= 0) && (smLoseOrMaintain <= 1))
            spSpinner3.setSelection(smLoseOrMaintain);
        if ((smNursingMother >= 0) && (smNursingMother <= 2))
            spSpinner1.setSelection(smNursingMother);

        // Boost spinner position 1 means on and 0 means off, matching the rule in
        // boostSpinnerListener.
        if (bExtraBoost)
            spSpinner2.setSelection(1);
        else
            spSpinner2.setSelection(0);

        txtNumberPoints.setText(Integer.toString(smDailyPoints));

        // Each visible button opens its paired spinner with performClick. The spinner listeners
        // then copy the chosen label back onto the button.
        btnNursingMother.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spSpinner1.performClick();

            }
        });

        btnLoseOrMaintain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spSpinner3.performClick();

            }
        });

        btnExtraBoost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spSpinner2.performClick();

            }
        });

        // Listeners are attached only after the initial setSelection calls above.
        spSpinner1.setOnItemSelectedListener(nursingMumSpinnerListener);
        spSpinner2.setOnItemSelectedListener(boostSpinnerListener);
        spSpinner3.setOnItemSelectedListener(typeLossSpinnerListener);
        btnSubmit.setOnClickListener(new SubmitListener());
        btnCancel.setOnClickListener(new CancelListener());

    }

    /**
     * Sets the button label from the nursing options at the chosen position, records that index
     * and recalculates.
     */
    private AdapterView.OnItemSelectedListener nursingMumSpinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Resources r = getResources();
            String[] items = r.getStringArray(R.array.nursingMotherOptions);
            btnNursingMother.setText(items[pos]);
            smNursingMother = spSpinner1.getSelectedItemPosition();
            CalculateDaily();
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener boostSpinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Resources r = getResources();
            String[] items = r.getStringArray(R.array.yesnoArray);
            btnExtraBoost.setText(items[pos]);
            int temp = spSpinner2.getSelectedItemPosition();
            // Position 0 turns boost off, and any other position turns it on.
            if (temp == 0)
                bExtraBoost = false;
            else
                bExtraBoost = true;
            CalculateDaily();
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener typeLossSpinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            smLoseOrMaintain = spSpinner3.getSelectedItemPosition();
            Resources r = getResources();
            String[] items = r.getStringArray(R.array.losemaintainOptions);
            btnLoseOrMaintain.setText(items[pos]);
            CalculateDaily();
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * INVISIBLE rather than GONE, so the nursing row keeps its space in the layout.
     */
    private void switchUsersSex() {
        if (smSexOfUsers == Utils.MALE_USER) {
            txtMotherPrompt.setVisibility(View.INVISIBLE);
            btnNursingMother.setVisibility(View.INVISIBLE);
        } else {
            txtMotherPrompt.setVisibility(View.VISIBLE);
            btnNursingMother.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Converts height and weight to both metric and imperial, picks the male or female daily
     * formula, then derives the weekly figure from the stored weekly allowance. It updates
     * smDailyPoints, smWeeklyPoints and the displayed number, but stores nothing.
     */
    private void CalculateDaily() {

        // 1) Calculate the users daily points 2) Calculate the users weekly points.

        // Let the user calculate daily allowances.
        boolean bMaintainWeight = true;
        // Any setting other than CALC_DAILY_LOSEWEIGHT is treated as maintaining weight.
        if (smLoseOrMaintain == Utils.CALC_DAILY_LOSEWEIGHT)
            bMaintainWeight = false;
        float age = smAge;
        float cm, inches;

        // Example: 5 ft 10 in gives 5 * 12 + 10 = 70 inches and 70 * 2.54 = 177.8 cm.
        if (smHeightSetting == Utils.HEIGHT_TYPE_CM) {
            cm = smHeightPrimary;
            inches = cm / 2.54f;
        } else {
            inches = (smHeightPrimary * 12) + smHeightSecondary;
            cm = ((smHeightPrimary * 12) + smHeightSecondary) * 2.54f;
        }
        // get our weight.
        float kgs = 0, weight, weightinlbs;

        // Example in stones: 11 st 6 lbs gives 11 * 14 + 6 = 160 lbs and 160 * 0.453 = 72.48 kg.
        // The daily formulas take kilograms, while the weekly one takes pounds.
        if (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_KGS) {
            kgs = smWeightPrimary;
            weight = smWeightPrimary;
            weightinlbs = weight * 2.204f;
        } else if (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_LBS) {
            weight = smWeightPrimary;
            weightinlbs = weight;
            kgs = weight * 0.453f;
        } else {
            // multiply by 14 here as we are dealing with stones and pounds.
            weight = (smWeightPrimary * 14) + smWeightSecondary;
            weightinlbs = (smWeightPrimary * 14) + smWeightSecondary;
            kgs = ((smWeightPrimary * 14) + smWeightSecondary) * 0.453f;
        }

        // now depending on sex of the user. WE need to call the most
        // appropriate function.

        boolean bUserMale = false;
        int val;
        int iNursingMother;

        // Male users skip the nursing input entirely, and NURSING_MOTHER_NO is passed on to the
        // weekly calculation.
        if (smSexOfUsers == Utils.MALE_USER) {
            bUserMale = true;
            val = Utils.calculateMaleDPA(age, cm, kgs, bMaintainWeight, bExtraBoost);
            iNursingMother = Utils.NURSING_MOTHER_NO;

        } else {
            // Boost and nursing cannot be combined. If both are set, the user is told, boost is
            // switched off and its spinner reset to 0, and the method returns without recomputing.
            // The selection change reaches boostSpinnerListener, which runs the calculation again
            // with boost off.
            iNursingMother = spSpinner1.getSelectedItemPosition();
            if (bExtraBoost && (iNursingMother > 0)) {
                new CustomToast(myActivity, myContext.getString(R.string.daily_extra_boost_nursing)).show();
                bExtraBoost = false;
                spSpinner2.setSelection(0);
                return;
            }
            val = Utils.calculateFemaleDPA(age, cm, kgs, iNursingMother, bMaintainWeight, bExtraBoost);
        }

        // The daily value is set before the weekly one, which combines weight in pounds, inches,
        // age, sex, today's stored weekly allowance, the nursing index and the carry-over setting.
        smDailyPoints = val;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        int currentWeekly = appState.DBaseManager[4].DBGeneral
                .getUsersWeeklyAllowance(Utils.getTodaysDate(), prefs);
        smWeeklyPoints = Utils.calculateWeeklyAllowance(weightinlbs, inches, age, Utils.TYPEOFVALUES, bUserMale,
                currentWeekly, iNursingMother, iCarryOver);
        txtNumberPoints.setText(Integer.toString(smDailyPoints));
    }

    /**
     * Stores the current values, then closes the screen.
     */
    private class SubmitListener implements Button.OnClickListener {

        public void onClick(View v) {
            commitChanges();
            // finish activity.
            myActivity.finish();

        }
    }

    /**
     * Closes without storing. Weight entered through the dialog has already been written to shared
     * general data, but the allowances are not saved.
     */
    private class CancelListener implements Button.OnClickListener {

        public void onClick(View v) {
            // finish activity.
            myActivity.finish();

        }
    }

}
