/*
 * Shows a confirmation screen for switching the user's plan, taking the plan type and carry-over
 * setting from the launching intent. The switch goes ahead only once the checkbox is ticked. It
 * then writes the plan to the database and preferences, starts a background refresh behind a
 * progress dialog, rebuilds the calculator tab, and recomputes pedometer steps and daily and
 * weekly allowances from the stored weight goal. All database access goes through slot 14 of the
 * application's DBaseManager, which onResume opens and onPause and onDestroy release, so savePlan
 * depends on the activity being resumed. The activity finishes when the refresh task completes.
 */
package com.lansatec.ultimatelibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_SmartConfirmPlan extends BaseActivity {

    private Context myContext;
    private MyApplication appState;
    private FragmentActivity myActivity;
    private CheckBox chkBox1;
    /**
     * Plan type chosen on the previous screen; it is written to the database only after
     * confirmation.
     */
    private int newPlan;
    private int iCarryOver;
    public static final String DEFAULT_YES = "Yes";
    public static final String DEFAULT_NO = "No";


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        myContext = this;
        myActivity = this;

        if(getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Bundle.getInt returns 0 for a missing key, so an intent that has extras but lacks
            // these keys yields 0 rather than the defaults below.
            newPlan = extras.getInt("planType");
            iCarryOver = extras.getInt("carryOver");
        } else {
            newPlan = Utils.SMARTCALORIE_VALUES_SELECTED;
            iCarryOver = Utils.CARRYOVER_DISABLED;
        }

        setContentView (R.layout.activity_smart_confirm_plan);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        chkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        appState = ((MyApplication)this.getApplication());

        // Starts unticked, so every visit needs an explicit tick before confirmSelected accepts
        // the switch.
        chkBox1.setChecked(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bHandled = false;

        switch (item.getItemId() ) {
            case android.R.id.home:
                // Up navigation returns to the parent activity with a right-slide transition; any
                // other menu item falls through to the superclass.
                NavUtils.navigateUpFromSameTask(this);
                Form_SmartConfirmPlan.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                bHandled = true;
                break;
        }

        return (bHandled) ? true : super.onOptionsItemSelected(item);

    }

    public void ButtonOnClick(View v) {

        // Dispatches on the view id; clicks from any other view are ignored.
        if(v.getId() == R.id.btn_switch_plan) {
            confirmSelected();
        } else if (v.getId() == R.id.btn_cancel_plan) {
            finish();
        }

    }

    @Override
    public void onPause () {
        super.onPause();

        // Releases slot 14; onDestroy releases it again, and onResume reopens it when the screen
        // returns.
        appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(14);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(14);
    }

    @Override
    protected void onResume() {
        super.onResume();

        myActivity = this;
        myContext = this;
        appState = ((MyApplication)this.getApplication());
        // Opens database slot 14, which savePlan and CalculateAndSetDaily read and write.
        appState.createAndResumeDbase(14, myActivity, myContext);
    }

    private void confirmSelected() {

        // If the box is unticked, a reminder is shown and nothing changes; if it is ticked, the
        // switch is announced and then saved.
        if(!chkBox1.isChecked()) {
            new CustomToast(myActivity, "You must tick the box to confirm you understand what happens when you switch plans").show();
        } else {
            new CustomToast(myActivity, myActivity.getString(R.string.select_plan_switched)).show();
            savePlan(newPlan);
        }

    }

    private void performFullRefresh(boolean bFatRefresh) {

        // Runs on the task's background thread; both refresh flags are cleared afterwards,
        // whichever value was passed in.
        TabsFragmentActivity.refreshDataBase (bFatRefresh);

        TabsFragmentActivity.bFullRefresh = false;
        TabsFragmentActivity.bTotalRefresh = false;

    }

    private void recalcExercise() {
    }

    private void savePlan(int passedPlan) {

        // The weight setting is read before the plan changes and is later passed to
        // replaceCalcTab.
        int actType = appState.DBaseManager[14].DBGeneral.returnWeightSetting();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);

        appState.DBaseManager[14].DBGeneral.changeCounty(passedPlan);
        appState.DBaseManager[14].DBGeneral.changeCarryOver(iCarryOver);
        // The plan is mirrored into preferences under countrySelected as a decimal string, e.g.
        // plan 2 becomes "2".
        prefs.edit().putString("countrySelected", Integer.toString(passedPlan)).apply();

        // Read back only after the plan and carry-over have been written to the database.
        Utils.mValueType = appState.DBaseManager[14].DBGeneral.returnTypeToLaunch();

        TabsFragmentActivity.totalDataRefresh();

        // execute runs onPreExecute on this thread, so the dialog shows before savePlan continues;
        // onPostExecute, which finishes the activity, is posted to the UI thread and cannot run
        // until savePlan and CalculateAndSetDaily return.
        new RefreshAllTask().execute();

        TabsFragmentActivity.group.replaceCalcTab (0, actType, Utils.getValuesTypeForDataBase());

        float weightInLbs = -1;
        float weightInKgs = -1;

        String prefString = prefs.getString("weightSelected", "0");
        int smWeighYourSelfSetting = Utils.convertStringToInt(prefString);

        // Only the first weight goal row (index 0) is used; with no rows, weightInLbs stays -1,
        // which skips the pedometer update and the allowance recalculation.
        int totalNum = appState.DBaseManager[14].DBDailyValues.searchGoalDatabase(Utils.GOAL_TYPE_WEIGHT, true);

        if(totalNum > 0) {
            // Column 4 holds the goal weight value and column 3 holds its unit.
            float iValueRead = appState.DBaseManager[14].DBDailyValues.getGoalArrayFloat(0, 4);
            float iSecondaryRead = appState.DBaseManager[14].DBDailyValues.getGoalArrayInteger(0, 3);

            // A goal row stored in kgs is converted with 2.204 lbs per kg, e.g. 80 kg gives
            // 176.3 lbs, whatever the user weighs in; rows in lbs or stones pass through unchanged.
            if((smWeighYourSelfSetting == Utils.WEIGHT_TYPE_STONES || smWeighYourSelfSetting == Utils.WEIGHT_TYPE_LBS) && iSecondaryRead == Utils.WEIGHT_TYPE_KGS) {
                // iValueRead contains kgs
                weightInLbs = Utils.floatToOneDecPlace(iValueRead * 2.204f);
            } else {
                weightInLbs = (iSecondaryRead == Utils.WEIGHT_TYPE_KGS) ? Utils.floatToOneDecPlace(iValueRead * 2.204f) : iValueRead;
            }
        } else {
            weightInLbs = -1;
        }

        DBase_DailyValues.PedometerConfig pedConfig = appState.DBaseManager[14].DBDailyValues.getPedometerConfig();

        // Pedometer config
        if(pedConfig != null) {

            if(weightInLbs != -1) {
                // Steps till earn and steps per exercise are derived from the pound weight, then
                // saved back with savePedometerConfig.
                pedConfig.numberStepsTillEarn = appState.DBaseManager[14].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
                pedConfig.numberStepsPerExercise = appState.DBaseManager[14].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);

                appState.DBaseManager[14].DBDailyValues.savePedometerConfig(pedConfig, false);
            }

        }

        if(weightInLbs != -1) {
            // Converts back with the same factor, e.g. 176.3 lbs gives about 80.0 kg.
            weightInKgs = weightInLbs / 2.204f;
        }
        CalculateAndSetDaily(weightInLbs, weightInKgs, prefs);

    }

    private void CalculateAndSetDaily(double currentWeightInLbs, double currentWeightInKgs, SharedPreferences prefs) {

        // -1 means no weight goal was found, in which case nothing is recalculated.
        if(currentWeightInLbs != -1) {

            String prefString = prefs.getString("manualAllowance", "0");
            int allowanceSetting = Utils.convertStringToInt(prefString);
            boolean bManualAllowance;

            // Only the exact value 1 means a manual allowance; any other stored value lets the
            // allowance be calculated.
            if(allowanceSetting == 1) {
                bManualAllowance = true;
            } else {
                bManualAllowance = false;
            }

            // Get height settings
            prefString = prefs.getString("heightMeasure", "0");
            int smHeightSetting = Utils.convertStringToInt(prefString);

            // The 9999 defaults are used when no height has been stored.
            prefString = prefs.getString("heightPrimary", "9999");
            float smHeightPrimary = Utils.convertStringToFloat(prefString);

            prefString = prefs.getString("heightSecondary", "9999");
            float smHeightSecondary = Utils.convertStringToFloat(prefString);

            double heightInCms;
            double heightInInches;

            // Convert Height to Inches and CM for calculation
            if(smHeightSetting == Utils.HEIGHT_TYPE_CM) {
                // Metric height, e.g. 170 cm gives about 66.9 inches.
                heightInCms = smHeightPrimary;
                heightInInches = smHeightPrimary / 2.54f;
            } else {
                // Otherwise the primary value is feet and the secondary value is inches, e.g. 5
                // and 10 give 70 inches or 177.8 cm.
                heightInInches = (12f * smHeightPrimary + smHeightSecondary);
                heightInCms = heightInInches * 2.54f;
            }

            // Get Sex
            prefString = prefs.getString("usersSex", "0");
            int smSexOfUsers = Utils.convertStringToInt(prefString);
            boolean isMale;

            // Any value other than MALE_USER is treated as female.
            if(smSexOfUsers == Utils.MALE_USER) {
                isMale = true;
            } else {
                isMale = false;
            }

            // Get Lose and Maintain
            prefString = prefs.getString ("loseMaintain", "0");
            int smLoseOrMaintain = Utils.convertStringToInt(prefString);
            boolean bMaintain;

            // Any value of 1 or more selects maintaining; 0 or less means losing.
            if(smLoseOrMaintain >= 1) {
                bMaintain = true;
            } else {
                bMaintain = false;
            }

            // Get Nursing Mother
            int nursingMother = (int) appState.DBaseManager[14].DBShared.getGeneralData(7);

            // Extra Boost
            int extraBoost = (int) appState.DBaseManager[14].DBShared.getGeneralData(8);
            boolean bExtraBoostEnabled;

            if(extraBoost >= 1) {
                bExtraBoostEnabled = true;
            } else {
                bExtraBoostEnabled = false;
            }

            // Age
            prefString = prefs.getString("usersAge", "0");
            int ageInYears = Utils.convertStringToInt(prefString);

            // Only calculated when the allowance is not set manually
            if(!bManualAllowance) {

                // For a nursing female user the extra boost is switched off, so the allowance
                // formulas receive nursingMother with the boost disabled.
                if ((!isMale && bExtraBoostEnabled) && nursingMother > 0) {
                    bExtraBoostEnabled = false; // override extra boost
                }

                int smDailyPoints = 0, smWeeklyPoints;

                // Daily allowance formula depends on the values type
                if (Utils.getValuesTypeForDataBase() == 0) {
                    // Values type 0 uses the sex-specific formulas in kilograms and centimetres;
                    // other types use the smart formula in pounds and inches, which also takes the
                    // carry-over setting.
                    if (isMale)
                        smDailyPoints = Utils.calculateMaleDPA(ageInYears, (float) heightInCms, (float) currentWeightInKgs, bMaintain, bExtraBoostEnabled);
                    else
                        smDailyPoints = Utils.calculateFemaleDPA(ageInYears, (float) heightInCms, (float) currentWeightInKgs, nursingMother, bMaintain, bExtraBoostEnabled);
                } else {
                    smDailyPoints = Utils.calculateSmartDailyAllowance(currentWeightInLbs, heightInInches, ageInYears, bMaintain, bExtraBoostEnabled, isMale, nursingMother, iCarryOver);
                }

                // Weekly allowance uses the same call for every values type
                smWeeklyPoints = Utils.calculateWeeklyAllowance(currentWeightInLbs, heightInInches, ageInYears, Utils.getValuesTypeForDataBase(), isMale, 49, nursingMother, iCarryOver);

                // Both allowances are stored against today's date.
                appState.DBaseManager[14].DBGeneral.setUsersDailyAndWeeklyAllowance(Utils.getTodaysDate(), prefs, smDailyPoints, smWeeklyPoints);
            }
        }

    }

    private class RefreshAllTask extends AsyncTask<String, Void, Void> {

        /**
         * The dialog is built when the task is constructed, using the activity as its context.
         */
        private final ProgressDialog dialog = new ProgressDialog(myActivity);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Refreshing database...");
            this.dialog.show();
        }

        @Override
        protected Void doInBackground(String... unused) {
            // bTotalRefresh is read when the background thread runs, not when the task was
            // started.
            performFullRefresh(TabsFragmentActivity.bTotalRefresh);
            recalcExercise();
            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The confirmation screen closes only after the refresh has completed.
            Form_SmartConfirmPlan.this.myActivity.finish();
        }

    }

}
