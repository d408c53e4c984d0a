/*
 * Lets the user choose one of seven plan options, using checkboxes that behave as a single-choice
 * group, and applies the choice. On resume it opens database slot 25 of the application and ticks
 * the box that matches the stored plan preference and the carry-over flag. Confirming turns the
 * ticked box into a plan code and a carry-over value, then compares the old plan, the new plan and
 * the subscription state. The result is a paid-feature notice, a direct save, a Yes/No dialog that
 * saves on Yes, or a hand-off to Form_SmartConfirmPlan. Saving writes the plan to the database and
 * preferences, starts a background refresh that closes the screen, and recalculates pedometer
 * steps and the daily and weekly allowance from the stored weight goal. Every database call
 * depends on the slot opened in onResume, which onPause and onDestroy release.
 */
package com.lansatec.ultimatelibrary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class Form_SmartSelectPlan extends BaseActivity {

    /**
     * Labels for the Yes and No buttons of the three confirmation dialogs in confirmSelected.
     */
    public final static String DEFAULT_YES = "Yes";
    public final static String DEFAULT_NO = "No";

    private MyApplication appState;
    private Context myContext;
    /**
     * planType holds the plan code read from the "countrySelected" preference when the screen
     * resumes, and confirmSelected treats it as the old plan. actType holds the weight setting
     * that savePlan reads from the database and passes to replaceCalcTab.
     */
    private int planType, actType;
    /**
     * This is a field rather than a local variable because the dialog listeners read it after
     * confirmSelected has returned.
     */
    private int newPlan;
    /**
     * Loaded from the database in setUpCheckboxes and overwritten by confirmSelected. savePlan and
     * CalculateAndSetDaily both read it, so it must be set before savePlan runs.
     */
    private int iCarryOver = Utils.CARRYOVER_DISABLED;
    /**
     * Boxes 1 to 3 map to the three standard plans. Boxes 4 and 5 are the smart calorie and
     * kilojoule plans with carry-over disabled, and boxes 6 and 7 are the same two plans with
     * carry-over enabled.
     */
    private CheckBox    chkBox1,
            chkBox2,
            chkBox3,
            chkBox4,
            chkBox5,
            chkBox6,
            chkBox7;
    private FragmentActivity myActivity;
    /**
     * bPremium records the subscription state at resume time. bSwitchedBackToNormal is set when a
     * premium-to-standard switch is offered, and CalculateAndSetDaily consumes it to force the
     * weekly allowance.
     */
    private boolean bPremium, bSwitchedBackToNormal;



    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with Calligraphy so that views inflated by this activity go
        // through its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // onCreate only inflates the layout and binds the views. The ticks are set in onResume,
        // because that needs the database slot opened there.
        super.onCreate(savedInstanceState);

        myContext = this;
        myActivity = this;
        setContentView(R.layout.activity_smart_select_plan);

        //to enable back button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        chkBox1   = (CheckBox) findViewById(R.id.checkBox1);
        chkBox2   = (CheckBox) findViewById(R.id.checkBox2);
        chkBox3   = (CheckBox) findViewById(R.id.checkBox3);
        chkBox4   = (CheckBox) findViewById(R.id.checkBox4);
        chkBox5   = (CheckBox) findViewById(R.id.checkBox5);
        chkBox6   = (CheckBox) findViewById(R.id.checkBox6);
        chkBox7   = (CheckBox) findViewById(R.id.checkBox7);

        // Holds the application object, whose DBaseManager array backs every database read and
        // write below.
        appState = ((MyApplication) getApplication());

    } //end onCreate


    /**
     * Runs from onResume after database slot 25 is created, because it reads the carry-over flag
     * from that slot. It clears every box and then ticks the one matching the stored plan and
     * carry-over. For example, the smart kilojoule plan with carry-over enabled ticks chkBox7. A
     * stored code that matches no branch leaves all boxes clear.
     */
    private void setUpCheckboxes()
    {

        // No box is numbered 0, so this call clears all seven.
        turnOffOthers(0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        String smCountrySelected = prefs.getString("countrySelected", "5");
        // A missing preference falls back to the default string before conversion to a plan code.
        planType = Utils.convertStringToInt(smCountrySelected);

        //sort out the subscription stuff
        if (!TabsFragmentActivity.bHasSubscription()) {
            bPremium = false;
        }
        else
        {
            bPremium = true;
        }

        // This only shows a notice. The matching smart box is still ticked below, so the user sees
        // the plan currently in force.
        if (((planType == Utils.SMARTCALORIE_VALUES_SELECTED) || (planType == Utils.SMARTKILOJOULES_VALUES_SELECTED)) && !bPremium)
        {
            CustomToast smartToast = new CustomToast(myActivity, "NOTICE : Your subscription has expired, either renew or select a none Premium Plan");
            smartToast.show();
        }

        iCarryOver = appState.DBaseManager[25].DBGeneral.returnCarryOver();

        // The smart plans need both the plan code and the carry-over flag to pick between boxes
        // 4/5 and 6/7.
        if (planType == Utils.USAPROVALUES_VALUES_SELECTED)
            chkBox1.setChecked(true);
        else if (planType == Utils.PROVALUES_VALUES_SELECTED)
            chkBox2.setChecked(true);
        else if (planType == Utils.OZPROVALUES_VALUES_SELECTED)
            chkBox3.setChecked(true);
        else if ((planType == Utils.SMARTCALORIE_VALUES_SELECTED) && (iCarryOver == Utils.CARRYOVER_DISABLED))
            chkBox4.setChecked(true);
        else if ((planType == Utils.SMARTKILOJOULES_VALUES_SELECTED) && (iCarryOver == Utils.CARRYOVER_DISABLED))
            chkBox5.setChecked(true);
        else if ((planType == Utils.SMARTCALORIE_VALUES_SELECTED) && (iCarryOver == Utils.CARRYOVER_ENABLED))
            chkBox6.setChecked(true);
        else if ((planType == Utils.SMARTKILOJOULES_VALUES_SELECTED) && (iCarryOver == Utils.CARRYOVER_ENABLED))
            chkBox7.setChecked(true);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up button returns to the parent activity with a right-slide animation. All other
        // items fall through to the base class.
        switch (item.getItemId())
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Gives the checkboxes single-choice behaviour by unticking every box except numSelected. It
     * never ticks the chosen box itself, so tapping an already ticked box leaves all boxes clear,
     * and confirmSelected then does nothing.
     */
    private void turnOffOthers(int numSelected)
    {

        if ( numSelected != 1 ) chkBox1.setChecked(false);
        if ( numSelected != 2 ) chkBox2.setChecked(false);
        if ( numSelected != 3 ) chkBox3.setChecked(false);
        if ( numSelected != 4 ) chkBox4.setChecked(false);
        if ( numSelected != 5 ) chkBox5.setChecked(false);
        if ( numSelected != 6 ) chkBox6.setChecked(false);
        if ( numSelected != 7 ) chkBox7.setChecked(false);


    }//end


    //----------------------------------------------------------------------
    public void ButtonOnClick( View v )
    {

        // Dispatches on the clicked view's id. The confirm button runs confirmSelected, and a
        // click on any checkbox clears the other six.
        if( v.getId() == R.id.btn_picked_plan )
        {
            confirmSelected();
        }
        else if( v.getId() == R.id.checkBox1 ) turnOffOthers(1);
        else if( v.getId() == R.id.checkBox2 ) turnOffOthers(2);
        else if( v.getId() == R.id.checkBox3 ) turnOffOthers(3);
        else if( v.getId() == R.id.checkBox4 ) turnOffOthers(4);
        else if( v.getId() == R.id.checkBox5 ) turnOffOthers(5);
        else if( v.getId() == R.id.checkBox6 ) turnOffOthers(6);
        else if( v.getId() == R.id.checkBox7 ) turnOffOthers(7);

    }//end of buttons


    public void onPause()
    {
        // Releases database slot 25 whenever the screen leaves the foreground. onResume opens it
        // again.
        super.onPause();  // Always call the superclass method first

        appState = ((MyApplication) myActivity.getApplication());
        appState.pauseAndDestroyDbase(25);

    }

    public void onDestroy()
    {
        super.onDestroy();

        appState = ((MyApplication) myActivity.getApplication());
        // Releases the same slot on destroy, as onPause does.
        appState.pauseAndDestroyDbase(25);

    }

    @Override
    protected void onResume()
    {
        // The database slot must be created before setUpCheckboxes, which reads the carry-over
        // flag from it.
        super.onResume();

        myActivity = this;
        myContext = this;

        appState = ((MyApplication) getApplication());
        appState.createAndResumeDbase(25, myActivity, myContext);

        setUpCheckboxes();

    }


    /**
     * Turns the ticked box into newPlan and iCarryOver, then chooses an action from the old plan,
     * the new plan and bPremium. The subscription check comes first, then the standard-to-standard
     * case. The premium cases follow, in this order: calorie/kilojoule swaps, premium-to-standard,
     * standard-to-premium, then premium-to-premium.
     */
    private void confirmSelected()
    {

        boolean oldPlanPremium, newPlanPremium;

        // The flag is reset first so that only boxes 6 and 7 can enable carry-over.
        iCarryOver = Utils.CARRYOVER_DISABLED;

        if ( chkBox1.isChecked() )
        {
            newPlan = Utils.USAPROVALUES_VALUES_SELECTED;
        }
        else if ( chkBox2.isChecked() )
        {
            newPlan = Utils.PROVALUES_VALUES_SELECTED;
        }
        else if ( chkBox3.isChecked() )
        {
            newPlan = Utils.OZPROVALUES_VALUES_SELECTED;
        }
        else if ( chkBox4.isChecked() )
        {
            newPlan = Utils.SMARTCALORIE_VALUES_SELECTED;
        }
        else if ( chkBox5.isChecked() )
        {
            newPlan = Utils.SMARTKILOJOULES_VALUES_SELECTED;
        }
        else if ( chkBox6.isChecked() )
        {
            newPlan = Utils.SMARTCALORIE_VALUES_SELECTED;
            iCarryOver = Utils.CARRYOVER_ENABLED;
        }
        else if ( chkBox7.isChecked() )
        {
            newPlan = Utils.SMARTKILOJOULES_VALUES_SELECTED;
            iCarryOver = Utils.CARRYOVER_ENABLED;
        }
        else
        {
            // With no box ticked, nothing is saved and no message is shown.
            return;
        }

        //will contain if already on premium plan
        if ((planType == Utils.SMARTCALORIE_VALUES_SELECTED) || ( planType == Utils.SMARTKILOJOULES_VALUES_SELECTED ))
        {
            // This uses planType as it was loaded at the last resume, not the preference after any
            // earlier save.
            oldPlanPremium = true;
        }
        else
        {
            oldPlanPremium = false;
        }

        //will contain if switching to premium plan
        if ((newPlan == Utils.SMARTCALORIE_VALUES_SELECTED) || ( newPlan == Utils.SMARTKILOJOULES_VALUES_SELECTED ))
        {
            newPlanPremium = true;
        }
        else
        {
            newPlanPremium = false;
        } //end if/else

        // Any premium target without a subscription shows the paid-feature notice and saves
        // nothing. This holds even when the user is already on a premium plan.
        if ( newPlanPremium && !bPremium )
        {
            paidFeature.show( myActivity, myContext.getString( R.string.paid_prem_smart ), false );

        }
        else if (!oldPlanPremium && !newPlanPremium)
        {
            // A switch between two standard plans saves at once, without a dialog.
            CustomToast switchToast = new CustomToast(myActivity, myActivity.getString(R.string.select_plan_switched));
            switchToast.show();

            savePlan( newPlan );
        }

        else //old or new plan is premium
        {


            // The flag is cleared before the branches, so only the premium-to-standard branch can
            // leave it set.
            bSwitchedBackToNormal = false;

            // A calorie-to-kilojoule swap needs confirmation. savePlan runs only inside the Yes
            // listener, after the user answers.
            if ( ( planType == Utils.SMARTCALORIE_VALUES_SELECTED ) && ( newPlan == Utils.SMARTKILOJOULES_VALUES_SELECTED ))
            {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder( myActivity );
                confirmDialog.setTitle( "Switching To Kilojoules Version" );
                confirmDialog.setMessage( "If you switch to the Kilojoules version of this plan you will need to update all your items to " +
                        "replace the current Calories values with Kilojoules" );

                confirmDialog.setPositiveButton(DEFAULT_YES,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CustomToast switchToast = new CustomToast(myActivity, myActivity.getString(R.string.select_plan_switched));
                        switchToast.show();
                        savePlan( newPlan );
                    }

                });//end listener

                // No just closes the dialog and leaves the current plan in place.
                confirmDialog.setNegativeButton(DEFAULT_NO, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //do nothing do not switch
                    }
                });

                confirmDialog.show();

            }//end if switch calorie to kilojoules

            else if ( ( planType == Utils.SMARTKILOJOULES_VALUES_SELECTED ) && ( newPlan == Utils.SMARTCALORIE_VALUES_SELECTED ) )
            {
                // This mirrors the branch above for a kilojoule-to-calorie swap.
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder( myActivity );
                confirmDialog.setTitle( "Switching To Calories Version" );
                confirmDialog.setMessage( "If you switch to the Calories version of this plan you will need to update all your items to " +
                        "replace the current Kilojoules values with calories" );

                confirmDialog.setPositiveButton(DEFAULT_YES, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CustomToast switchToast = new CustomToast(myActivity, myActivity.getString(R.string.select_plan_switched));
                        switchToast.show();
                        savePlan( newPlan );
                    }
                });//end listener

                confirmDialog.setNegativeButton(DEFAULT_NO, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //do nothing do not switch
                    }
                });

                confirmDialog.show();

            }//end if switch to calories from kJ

            else if ( oldPlanPremium && !newPlanPremium )
            {
                // The flag is set before the dialog opens so that a later Yes reaches
                // CalculateAndSetDaily with it set. After No it stays set until the next
                // confirmSelected clears it.
                bSwitchedBackToNormal = true;

                AlertDialog.Builder confirmDialog = new AlertDialog.Builder( myActivity );
                confirmDialog.setTitle( "Switching Back" );
                confirmDialog.setMessage( "You have selected to switch back to a none Premium plan. When you move back any new favorites, meals and food items made under the current" +
                        " plan will NOT be carried over. However any existing/old data you had will be back in place.  " +
                        "(Please note : Weight Progress etc. is not affected). It is advisable to run through setup again to ensure everything is how you want it. A new daily" +
                        " allowance based on your current age, weight and height will be set, please visit the Daily Allowance Calculator to double check it." );

                confirmDialog.setPositiveButton(DEFAULT_YES, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CustomToast switchToast = new CustomToast(myActivity, myActivity.getString(R.string.select_plan_switched));
                        switchToast.show();
                        savePlan( newPlan );
                    }
                });//end listener

                confirmDialog.setNegativeButton(DEFAULT_NO, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //do nothing do not switch
                    }
                });

                confirmDialog.show();

            }//end if switch back to none premium plan
            else if ( !oldPlanPremium && newPlanPremium )
            {
                // A standard-to-premium switch saves nothing here. It passes the plan and
                // carry-over as the "planType" and "carryOver" extras to Form_SmartConfirmPlan and
                // closes this screen.
                Intent smartConfirmPlan = new Intent(myActivity, Form_SmartConfirmPlan.class);
                smartConfirmPlan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle bundle = new Bundle();

                bundle.putInt("planType", newPlan);
                bundle.putInt("carryOver", iCarryOver);
                smartConfirmPlan.putExtras(bundle);
                startActivity(smartConfirmPlan);
                myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                finish();

            }

            else if ( oldPlanPremium && newPlanPremium && bPremium )
            {
                // A premium-to-premium change with an active subscription saves directly. This
                // covers the same unit with a different carry-over, for example box 4 to box 6.
                CustomToast switchToast = new CustomToast(myActivity, myActivity.getString(R.string.select_plan_switched));
                switchToast.show();

                savePlan( newPlan );

            }

        }



    } //end confirm selected

    /**
     * Calls refreshDataBase with the given flag and then clears both static refresh flags.
     * RefreshAllTask runs it on its worker thread.
     */
    private void performFullRefresh( boolean bFatRefresh ) //refresh and clean
    {
        TabsFragmentActivity.refreshDataBase( bFatRefresh );
        TabsFragmentActivity.bFullRefresh = false;
        TabsFragmentActivity.bTotalRefresh = false;

    }


    private void recalcExercise()
    {
    }

    /**
     * The order is: write the plan and carry-over to the database, update preferences and the
     * value type, mark and start the refresh, replace the calculator tab, then recompute the
     * weight-based values. RefreshAllTask's onPostExecute runs on the UI thread, so the activity
     * cannot finish before this method returns.
     */
    private void savePlan ( int passedPlan )
    {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( myContext );
        String smWeighYourSelfSetting;
        float iValueRead = 0;
        int iSecondaryRead = 0,
                smWeighYourSelfSettingValue;

        appState.DBaseManager[25].DBGeneral.changeCounty( passedPlan );
        // The iCarryOver field must already hold the value chosen in confirmSelected.
        appState.DBaseManager[25].DBGeneral.changeCarryOver( iCarryOver );
        actType = appState.DBaseManager[25].DBGeneral.returnWeightSetting();

        // The preference is updated so that the next setUpCheckboxes and readers elsewhere see the
        // new plan. apply writes it to disk asynchronously.
        prefs.edit().putString("countrySelected", Integer.toString( passedPlan ) ).apply();
        // Read after changeCounty so the launch type reflects the new plan.
        Utils.mValueType = appState.DBaseManager[25].DBGeneral.returnTypeToLaunch();

        TabsFragmentActivity.totalDataRefresh();
        // The task shows a progress dialog and finishes the activity when the refresh completes.
        new RefreshAllTask().execute();

        TabsFragmentActivity.group.replaceCalcTab( 0, actType, Utils.getValuesTypeForDataBase() );


        smWeighYourSelfSetting = prefs.getString("weightSelected", "0");
        smWeighYourSelfSettingValue = Utils.convertStringToInt( smWeighYourSelfSetting );

        float currentWeightInLbs = -1, currentWeightInKgs = -1;
        // Without a weight goal, both weights stay -1, and the pedometer and allowance updates
        // below are skipped.
        int totalNum = appState.DBaseManager[25].DBDailyValues.searchGoalDatabase( Utils.GOAL_TYPE_WEIGHT, true );

        if ( totalNum > 0 )
        {
            // The weight value and its unit code are read from the first goal row.
            iValueRead = appState.DBaseManager[25].DBDailyValues.getGoalArrayFloat( 0, 4 );
            iSecondaryRead = (int) appState.DBaseManager[25].DBDailyValues.getGoalArrayInteger( 0, 3 );

            if (( smWeighYourSelfSettingValue == Utils.WEIGHT_TYPE_STONES ) ||
                    ( smWeighYourSelfSettingValue == Utils.WEIGHT_TYPE_LBS ) )
            {
                if ( iSecondaryRead == Utils.WEIGHT_TYPE_KGS )
                {  //have to convert kgs to lbs so the rest of the code can function
                    // For example, 80 kg gives 80 × 2.204 = 176.32 before floatToOneDecPlace.
                    currentWeightInLbs = Utils.floatToOneDecPlace( iValueRead * 2.204f );
                }
                else currentWeightInLbs = iValueRead;
            }
            else
            {
                // Metric users' entries are converted to lbs too, as the allowance below expects.
                currentWeightInLbs = ( iSecondaryRead == Utils.WEIGHT_TYPE_KGS ) ? Utils.floatToOneDecPlace( iValueRead * 2.204f ) : iValueRead;
            }
        }

        // The pedometer settings are recomputed from the weight in pounds only when a config
        // exists and a weight was found.
        DBase_DailyValues.PedometerConfig pedConfig = appState.DBaseManager[25].DBDailyValues.getPedometerConfig();

        if ((pedConfig != null) && (currentWeightInLbs != -1) )
        {
            pedConfig.numberStepsTillEarn   = appState.DBaseManager[25].DBDailyValues.getStepsTillEarn(pedConfig, currentWeightInLbs);
            pedConfig.numberStepsPerExercise = appState.DBaseManager[25].DBDailyValues.getStepsPerExercise(pedConfig, currentWeightInLbs);
            appState.DBaseManager[25].DBDailyValues.savePedometerConfig( pedConfig, false );
        }

        // Converts back from pounds. For example, 176.3 / 2.204 ≈ 79.99, so a kilogram entry does
        // not round-trip exactly.
        if ( currentWeightInLbs != -1 ) currentWeightInKgs = currentWeightInLbs / 2.204f;

        CalculateAndSetDaily(currentWeightInLbs, currentWeightInKgs, prefs);

    }

    /**
     * Does nothing when no weight was found, or when the allowance is set manually. Otherwise it
     * reads height, sex, goal, age and age-related inputs from preferences and the shared table,
     * computes the daily and weekly allowances, and stores them for today's date.
     */
    private void CalculateAndSetDaily(double currentWeightInLbs, double currentWeightInKgs, SharedPreferences prefs)
    {

        int dailyPoints, weeklyPoints, extraBoost, nursingMother;
        float smHeightPrimary, smHeightSecondary;
        int allowanceSetting, smHeightSetting, ageInYears;
        boolean bExtraBoostEnabled, bManualAllowance, isMale, bMaintain;
        double heightInCms, heightInInches;

        if (( currentWeightInLbs != -1 ))
        {

            String smManualAllowance = prefs.getString("manualAllowance", "0");
            allowanceSetting = Utils.convertStringToInt(smManualAllowance);

            // Only the stored value 1 counts as a manual allowance.
            if (allowanceSetting == 1) bManualAllowance = true;
            else bManualAllowance = false;

            String smHeightMeasure = prefs.getString("heightMeasure", "0");
            smHeightSetting = Utils.convertStringToInt( smHeightMeasure );

            String smHeightPrimaryString = prefs.getString("heightPrimary", "9999");
            smHeightPrimary = Utils.convertStringToFloat( smHeightPrimaryString );
            String smHeightSecondaryString = prefs.getString("heightSecondary", "9999");
            smHeightSecondary = Utils.convertStringToFloat( smHeightSecondaryString );

            //lets work out some values
            if ( smHeightSetting == Utils.HEIGHT_TYPE_CM )
            {
                // For example, 170 cm gives 170 / 2.54 ≈ 66.93 inches.
                heightInCms = smHeightPrimary;
                heightInInches = (smHeightPrimary / 2.54f);
            }
            else
            {
                // The primary value is taken as feet and the secondary as inches. For example, 5
                // and 7 give 67 inches, or 170.18 cm.
                heightInInches = 12.0f * smHeightPrimary + smHeightSecondary;
                heightInCms = heightInInches * 2.54f;
            }

            String smSexOfUsers = prefs.getString("usersSex", "0");
            int smSexOfUsersValue = Utils.convertStringToInt( smSexOfUsers );

            if (smSexOfUsersValue == Utils.MALE_USER) isMale = true;
            else isMale = false;

            String smLoseOrMaintain = prefs.getString("loseMaintain", "0");
            int smLoseOrMaintainValue = Utils.convertStringToInt( smLoseOrMaintain );

            // Any value of 1 or more counts as maintaining.
            if ( smLoseOrMaintainValue >= 1 ) bMaintain = true;
            else
            {
                bMaintain = false; //either gaining or losing weight
            }

            // Both values come from the shared general-data table, and each is cast to int.
            nursingMother = (int)appState.DBaseManager[25].DBShared.getGeneralData( 7 );

            extraBoost = (int)appState.DBaseManager[25].DBShared.getGeneralData( 8 );

            if (extraBoost >= 1) bExtraBoostEnabled = true;
            else bExtraBoostEnabled = false;

            String smAge = prefs.getString("usersAge", "0");
            ageInYears = Utils.convertStringToInt( smAge );

            if ( !bManualAllowance ) //only calculate when the allowance is not set manually
            {

                if ( isMale == false )
                {

                    // For non-male users, a nursingMother value above 0 switches the extra boost
                    // off.
                    if ( ( bExtraBoostEnabled ) && ( nursingMother > 0 ) )
                    {
                        bExtraBoostEnabled = false;
                    }
                }

                // Value type 0 uses the DPA formulas with metric height and weight. Any other type
                // uses the smart formula with pounds, inches and the carry-over flag.
                if ( Utils.getValuesTypeForDataBase() == 0 )
                {
                    if ( isMale )
                    {
                        dailyPoints = Utils.calculateMaleDPA((int)ageInYears, (float) heightInCms, (float) currentWeightInKgs, bMaintain, bExtraBoostEnabled);
                    }
                    else
                    {
                        dailyPoints = Utils.calculateFemaleDPA((int)ageInYears, (float) heightInCms, (float) currentWeightInKgs, (int)nursingMother, bMaintain, bExtraBoostEnabled);
                    }
                }
                else
                {
                    dailyPoints = Utils.calculateSmartDailyAllowance( currentWeightInLbs, heightInInches, (int)ageInYears, bMaintain, bExtraBoostEnabled, isMale, nursingMother, iCarryOver );
                }
                // The weekly allowance is always calculated with 49 passed in, whichever formula
                // set the daily value.
                weeklyPoints = Utils.calculateWeeklyAllowance( currentWeightInLbs, heightInInches, (int)ageInYears, Utils.getValuesTypeForDataBase(), isMale, 49, nursingMother, iCarryOver );

                // On the first save after a premium-to-standard switch, the weekly allowance is
                // set to 49 and the flag is cleared.
                if ( bSwitchedBackToNormal )
                {
                    bSwitchedBackToNormal = false;
                    weeklyPoints = 49;
                }

                appState.DBaseManager[25].DBGeneral.setUsersDailyAndWeeklyAllowance(Utils.getTodaysDate(), prefs, dailyPoints, weeklyPoints);

            }//end if not set manually

        }//end if

    }



    /**
     * Shows a modal progress message while performFullRefresh runs off the UI thread, then
     * dismisses it and closes the plan screen.
     */
    private class RefreshAllTask extends AsyncTask<String, Void, Void>

    {
        /**
         * Created when the task is constructed, so myActivity must already be set; onCreate and
         * onResume set it.
         */
        private final ProgressDialog dialog = new ProgressDialog( myActivity );

        // can use UI thread here
        protected void onPreExecute() {
            this.dialog.setMessage("Refreshing database...");
            this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Void doInBackground(final String... args) {

            // Passes the current bTotalRefresh value, which savePlan's totalDataRefresh call runs
            // just before this task starts.
            performFullRefresh( TabsFragmentActivity.bTotalRefresh );
            recalcExercise();

            return null;
        }

        // can use UI thread here
        protected void onPostExecute(final Void unused) {

            // Dismisses only a dialog that is still showing.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            // Closing the screen here means the user returns only after the refresh has ended.
            myActivity.finish(); //now dismiss activity

        }

    } //end refresh task




}//end main class
