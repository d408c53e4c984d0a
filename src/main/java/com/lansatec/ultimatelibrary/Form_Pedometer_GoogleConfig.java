/*
 * Lets the user configure the pedometer when step data comes from Google Fit. On creation it
 * records Google Fit as the pedometer type, loads the auto-add, auto-sync and read-type flags from
 * the "pedometer" preferences, opens database 28 and builds a working PedometerConfig from the
 * user's height, goal weight and sex. Click listeners and the stride text watcher change that
 * shared config and then call setData to redraw the screen. Saving writes the flags to preferences
 * and the config to the database, then asks a sync question whose answer is stored before the
 * activity finishes. Database 28 is opened on create and resume, and closed on pause and destroy.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("DefaultLocale")
public class Form_Pedometer_GoogleConfig extends BaseActivity {

    private MyApplication appState;
    /**
     * Static, so it is shared by every instance of this class; onCreate and onResume both reset it
     * to the current activity.
     */
    static private Context myContext;

    private Button btn_pedometer_save;

    private FragmentActivity myActivity;
    private TextView txt_stride_in;

    private CheckBox chk_autoadd;
    private CheckBox chk_autosync;

    /**
     * The auto-add and auto-sync flags default to true when the preference keys are absent, and
     * are overwritten from the checkboxes on save.
     */
    private boolean autoAdd;
    private boolean autoSync;

    private final int WEIGHT_TYPE = 0;

    private TextView txt_steps_required, txt_steps_per_exercise;
    private EditText edt_num_steps_daily, edt_stride_length;
    private Button btn_num_steps_plus, btn_num_steps_minus,
            btn_num_stride_plus, btn_num_stride_minus, btn_inche_seg_left,
            btn_cms_seg_right;

    private Button btn_estimate_seg_left,
            btn_actual_seg_right;

    /**
     * Filled in by calcData from the goal database, or set to 999.0 when no goal row is found;
     * every steps calculation takes it as input.
     */
    private double weightInLbs;
    private int sex = 0;

    /**
     * Working configuration that all listeners and setData dereference, so it must be built by
     * calcData before any view is filled or clicked.
     */
    private DBase_DailyValues.PedometerConfig pedConfig;
    private double heightInCms = 0.0;

    /**
     * Holds either the estimate or the actual read-type constant, and defaults to estimate; it is
     * persisted only in saveData.
     */
    private int mGoogleFitReadType = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myActivity = this;
        myContext = this;
        appState = ((MyApplication) myActivity.getApplication());
        // The pedometer type is committed as soon as the screen opens, not on save, so leaving
        // without saving still leaves Google Fit selected.
        SharedPreferences sharedPref = myContext.getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putInt("pedometerType", Utils.PEDOMETER_TYPE_GOOGLEFIT);
        ed.commit();
        autoAdd = sharedPref.getBoolean("pedometerAutoAdd", true);
        autoSync = sharedPref.getBoolean("pedometerAutoSync", true);
        mGoogleFitReadType = sharedPref.getInt("pedometerGoogleRead", Utils.PEDOMETER_GOOGLE_READ_TYPE_ESTIMATE);
        pedConfig = null;
        // Database 28 has to be open before initActivityScreen, because calcData reads the goal
        // and pedometer values from it.
        initOpenDataBases();
        initActivityScreen();
        // Keeps the soft keyboard hidden on entry even though the screen has edit fields.
        myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        howtogoback.show(myActivity);
    }

    private void initActivityScreen() {
        setContentView(R.layout.activity_pedometer_googlefit_config);
        ActionBar actionBar = myActivity.getActionBar();
        // The up arrow reaches onOptionsItemSelected as android.R.id.home and is treated as a back
        // press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        String titleString = myContext.getString(R.string.pedometer_title_googlefit);
        setTitle(titleString);
        getWindow().setTitleColor(getResources().getColor(android.R.color.black));
        txt_steps_required = (TextView) findViewById(R.id.txt_steps_required);
        txt_steps_per_exercise = (TextView) findViewById(R.id.txt_steps_per_exercise);
        txt_stride_in = (TextView) findViewById(R.id.txt_stride_in);
        edt_num_steps_daily = (EditText) findViewById(R.id.edt_num_steps_daily);
        edt_stride_length = (EditText) findViewById(R.id.edt_stride_length);
        btn_inche_seg_left = (Button) findViewById(R.id.btn_inche_seg_left);
        btn_cms_seg_right = (Button) findViewById(R.id.btn_cms_seg_right);
        // Both segment buttons share one listener class, which tells them apart by comparing view
        // identity.
        btn_inche_seg_left.setOnClickListener(new strideTypeButton());
        btn_cms_seg_right.setOnClickListener(new strideTypeButton());
        btn_estimate_seg_left = (Button) findViewById(R.id.btn_estimate_seg_left);
        btn_actual_seg_right = (Button) findViewById(R.id.btn_actual_seg_right);
        btn_estimate_seg_left.setOnClickListener(new readTypeButton());
        btn_actual_seg_right.setOnClickListener(new readTypeButton());
        btn_num_steps_plus = (Button) findViewById(R.id.btn_num_steps_plus);
        btn_num_steps_minus = (Button) findViewById(R.id.btn_num_steps_minus);
        btn_num_stride_plus = (Button) findViewById(R.id.btn_num_stride_plus);
        btn_num_stride_minus = (Button) findViewById(R.id.btn_num_stride_minus);
        btn_num_steps_plus.setOnClickListener(new buttonHandler());
        btn_num_steps_minus.setOnClickListener(new buttonHandler());
        btn_num_stride_plus.setOnClickListener(new buttonHandler());
        btn_num_stride_minus.setOnClickListener(new buttonHandler());
        chk_autoadd = (CheckBox) findViewById(R.id.chk_autoadd);
        chk_autoadd.setChecked(autoAdd);

        chk_autosync = (CheckBox) findViewById(R.id.chk_autosync);
        chk_autosync.setChecked(autoSync);

        btn_pedometer_save = (Button) findViewById(R.id.btn_pedometer_save);
        btn_pedometer_save.setOnClickListener(new buttonHandler());
        readDataBase();
        // calcData must run first because setData reads every displayed value from pedConfig;
        // passing true also fills the stride field.
        calcData();
        setData(true);
        // The watcher is attached only after the first setData, so that initial fill does not
        // trigger it, but every later setData(true) rewrites the field and does.
        edt_stride_length.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // The typed value is taken in the currently selected unit and the other unit is
                // derived from it, for example 30 inches gives 76.2 cm, and 76.2 cm gives 30
                // inches back.
                if(pedConfig.strideType == Utils.PEDOMETER_STRIDE_INCHES) {
                    pedConfig.strideLengthInches = Utils.getValueFromEditText(edt_stride_length);
                    pedConfig.strideLengthCms = pedConfig.strideLengthInches * 2.54;
                }
                else {
                    pedConfig.strideLengthCms = Utils.getValueFromEditText(edt_stride_length);
                    pedConfig.strideLengthInches = pedConfig.strideLengthCms/2.54;
                }
                // The derived step counts depend on stride and weight, so they are recomputed on
                // every edit.
                pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
                pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
                // Passing false leaves the stride field alone; rewriting it here would fire this
                // watcher again and reset the cursor while typing.
                setData(false);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                }
            public void onTextChanged(CharSequence s, int start, int before, int count) {                }
        });

    }

    /**
     * Copies pedConfig into the views. Stride is formatted to one decimal, so 30.04 is shown as
     * "30.0", in the unit given by strideType.
     */
    private void setData(boolean bSetStrideLength) {
        txt_steps_required.setText(String.format("%d", pedConfig.numberStepsTillEarn));
        txt_steps_per_exercise.setText(String.format("%d", pedConfig.numberStepsPerExercise));
        edt_num_steps_daily.setText(String.format("%d", pedConfig.numberOfSteps));
        if (pedConfig.strideType == Utils.PEDOMETER_STRIDE_INCHES) {
            if(bSetStrideLength) {
                edt_stride_length.setText(String.format("%1.1f",pedConfig.strideLengthInches));
            }
            txt_stride_in.setText(R.string.pedometer_your_stride_inches);
        }
        else {
            if(bSetStrideLength) {
                edt_stride_length.setText(String.format("%1.1f",pedConfig.strideLengthCms));
            }
            txt_stride_in.setText(R.string.pedometer_your_stride_cms);
        }
        // The segmented buttons are redrawn on every refresh, so any change of unit or read type
        // shows up at once.
        setStrideState();

        setReadState();
    }

    private void setReadState() {
        // The selected segment gets the filled btn_standard background with white text, and the
        // other gets the outline background with blue text.
        if(mGoogleFitReadType == Utils.PEDOMETER_GOOGLE_READ_TYPE_ESTIMATE ) {
            btn_estimate_seg_left.setBackgroundResource(R.drawable.btn_standard);
            btn_actual_seg_right.setBackgroundResource(R.drawable.outlinebutton);
            btn_estimate_seg_left.setTextColor(Color.WHITE);
            btn_actual_seg_right.setTextColor(getResources().getColor(R.color.blueButtonColor));
        }
        else {
            btn_actual_seg_right.setBackgroundResource(R.drawable.btn_standard);
            btn_estimate_seg_left.setBackgroundResource(R.drawable.outlinebutton);
            btn_actual_seg_right.setTextColor(Color.WHITE);
            btn_estimate_seg_left.setTextColor(getResources().getColor(R.color.blueButtonColor));
        }
    }

    private void setStrideState() {
        // Same two-state styling as setReadState, keyed on the stride unit instead of the read
        // type.
        if(pedConfig.strideType == Utils.PEDOMETER_STRIDE_INCHES) {
            btn_inche_seg_left.setBackgroundResource(R.drawable.btn_standard);
            btn_cms_seg_right.setBackgroundResource(R.drawable.outlinebutton);
            btn_inche_seg_left.setTextColor(Color.WHITE);
            btn_cms_seg_right.setTextColor(getResources().getColor(R.color.blueButtonColor));
         }
         else {
            btn_cms_seg_right.setBackgroundResource(R.drawable.btn_standard);
            btn_inche_seg_left.setBackgroundResource(R.drawable.outlinebutton);
            btn_cms_seg_right.setTextColor(Color.WHITE);
            btn_inche_seg_left.setTextColor(getResources().getColor(R.color.blueButtonColor));
        }
    }

    private void calcData() {
        // Rebuilds the config from scratch, so any unsaved edits held in the previous object are
        // discarded.
        if(pedConfig != null) {
            pedConfig = null;
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);

        String prefString = prefs.getString("weightSelected", "0");
        int smWeighYourSelfSetting = Utils.convertStringToInt(prefString);

        int smHeightSetting = Utils.convertStringToInt(prefs.getString("heightMeasure", "0"));
        double smHeightPrimary = Utils.convertStringToFloat(prefs.getString("heightPrimary", "0"));
        double smHeightSecondary = Utils.convertStringToFloat(prefs.getString("heightSecondary", "0"));

        // In centimetre mode the primary value is the height itself. Otherwise primary is feet and
        // secondary is inches: 5 and 10 give 70 inches, which is 177.8 cm.
        if(smHeightSetting == Utils.HEIGHT_TYPE_CM) {
            heightInCms = smHeightPrimary;
        }
        else {
            double heightInInches = smHeightPrimary*12.0 + smHeightSecondary;
            heightInCms = heightInInches*2.54;
            heightInCms = DBase_DailyValues.round(heightInCms,2);
        }


        // A result above zero means a goal row was found; column 4 is then read as the weight
        // value and column 3 as its unit.
        int iItemSearchID = appState.DBaseManager[28].DBDailyValues.searchGoalDatabase(0, true);
        if (iItemSearchID > 0) {
            float iValueRead = (float) appState.DBaseManager[28].DBDailyValues.getGoalArrayFloat(0, 4);
            float iSecondaryRead = (float) appState.DBaseManager[28].DBDailyValues.getGoalArrayInteger(0, 3);
            // goal weight stored in kgs: convert to lbs
            if (iSecondaryRead == Utils.WEIGHT_TYPE_KGS) {
                // 80 kg times 2.204 is 176.32 lbs, which is kept to one decimal place, about
                // 176.3.
                weightInLbs = Utils.floatToOneDecPlace(iValueRead * 2.204f);
            }
            else {
                // A weight stored in lbs (stones are stored as lbs) is used as it is.
                weightInLbs = iValueRead;
            }
        }
        else {
            // With no goal row the user sees an internal-error toast, and 999.0 lbs is used so the
            // config and step counts can still be computed.
            CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.database_internalerror));
            toast.show();
            weightInLbs = 999.0;
        }

        sex = Utils.convertStringToInt(prefs.getString("usersSex", "0"));
        // Gets a config for this sex, height in centimetres and weight in pounds; the stride and
        // step counts below are adjusted on the returned object.
        pedConfig = appState.DBaseManager[28].DBDailyValues.getPedometerConfig(sex, heightInCms, weightInLbs);

        // Strides are rounded to one decimal so the stored values match what the one-decimal field
        // shows.
        pedConfig.strideLengthCms = DBase_DailyValues.round(pedConfig.strideLengthCms,1);
        pedConfig.strideLengthInches = DBase_DailyValues.round(pedConfig.strideLengthInches,1);

        // The step counts are computed after rounding, so they follow the stride as displayed.
        pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
        pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
    }
    /**
     * Reads the checkboxes and read type into the "pedometer" preferences, rounds and saves the
     * config to the database, and only then shows the sync dialog.
     */
    private void saveData() {

        autoAdd = chk_autoadd.isChecked();
        SharedPreferences sharedPref = myContext.getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putBoolean("pedometerAutoAdd", autoAdd);
        // The same editor is committed three times; each commit writes every change put so far.
        ed.commit();

        autoSync = chk_autosync.isChecked();
        ed.putBoolean("pedometerAutoSync", autoSync);
        ed.commit();

        ed.putInt("pedometerGoogleRead",mGoogleFitReadType);
        ed.commit();

        pedConfig.strideLengthCms = DBase_DailyValues.round(pedConfig.strideLengthCms,1);
        pedConfig.strideLengthInches = DBase_DailyValues.round(pedConfig.strideLengthInches,1);

        appState.DBaseManager[28].DBDailyValues.savePedometerConfig(pedConfig, false);

        // The dialog cannot be cancelled, so the user must answer. Both answers store
        // pedometerSyncTwelve as true or false, show the completion toast and finish with a
        // right-slide transition.
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(myContext.getText(R.string.pedometer_sync_last_twelve))
                .setCancelable(false)
                .setPositiveButton(myContext.getText(R.string.pedometer_sync_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences sharedPref = getSharedPreferences("pedometer", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sharedPref.edit();
                        ed.putBoolean("pedometerSyncTwelve", true);
                        ed.commit();
                        CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.pedometer_setup_complete));
                        toast.show();
                        finish();
                        myActivity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                })
                .setNegativeButton(myContext.getText(R.string.pedometer_sync_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences sharedPref = getSharedPreferences("pedometer", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sharedPref.edit();
                        ed.putBoolean("pedometerSyncTwelve", false);
                        ed.commit();
                        CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.pedometer_setup_complete));
                        toast.show();
                        finish();
                        myActivity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();



    }

    /**
     * Home is routed through onBackPressed so the up arrow and the back key take the same path.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                myActivity.onBackPressed();
                returnValue = true;
                break;
            }
            default: {
                returnValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        return returnValue;
    }

    /**
     * Makes the same call as initOpenDataBases, opening database 28 again before calcData reads
     * from it.
     */
    private void readDataBase() {
        appState.createAndResumeDbase(28, myActivity, myContext);
    }

    private void initOpenDataBases() {
        appState.createAndResumeDbase(28, myActivity, myContext);
    }

    @Override
    public void startManagingCursor(Cursor c) {
        // Cursors are handed to the framework only on API 10 and below; on newer versions the call
        // is ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            super.startManagingCursor(c);
        }
        return;
    }

    @Override
    public void onPause() {
        // Database 28 is released on pause and opened again in onResume, so it stays open only
        // while this screen is in the foreground.
        super.onPause();
        appState = ((MyApplication) myActivity.getApplication());
        appState.pauseAndDestroyDbase(28);
    }

    @Override
    public void onDestroy() {
        // Releases database 28 once more on destroy, with the application state fetched again
        // beforehand.
        super.onDestroy();
        appState = ((MyApplication) myActivity.getApplication());
        appState.pauseAndDestroyDbase(28);
    }

    @Override
    protected void onResume() {
        // Resets the static context and application state to this instance before opening database
        // 28 again.
        super.onResume();
        myActivity = this;
        myContext = this;
        appState = ((MyApplication) myActivity.getApplication());
        appState.createAndResumeDbase(28, myActivity, myContext);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any view other than the estimate button counts as actual. Only the in-memory read type
     * changes here; it reaches preferences only through saveData.
     */
    private class readTypeButton implements View.OnClickListener {
        public void onClick(View v) {
            if (v == btn_estimate_seg_left) {
                mGoogleFitReadType = Utils.PEDOMETER_GOOGLE_READ_TYPE_ESTIMATE;
            } else {
                mGoogleFitReadType = Utils.PEDOMETER_GOOGLE_READ_TYPE_ACTUAL;
            }
            setData(true);
        }
    }

    /**
     * Switching units changes only strideType, since both lengths are already kept. setData(true)
     * then shows the value in the new unit, and the watcher recalculates the step counts from it.
     */
    private class strideTypeButton implements View.OnClickListener {
        public void onClick(View v) {
            if (v == btn_inche_seg_left) {
                pedConfig.strideType = Utils.PEDOMETER_STRIDE_INCHES;
            } else {
                pedConfig.strideType = Utils.PEDOMETER_STRIDE_CMS;
            }
            setData(true);
        }
    }

    private class buttonHandler implements View.OnClickListener {
        public void onClick(View v) {
            // Save returns early because saveData ends in a dialog and then finishes the activity,
            // so no redraw is needed.
            if (v == btn_pedometer_save) {
                saveData();
                return;
            } else if (v == btn_num_steps_plus) {
                // Daily steps move in steps of 100, for example 10000 becomes 10100.
                pedConfig.numberOfSteps = pedConfig.numberOfSteps + 100;
            } else if (v == btn_num_steps_minus) {
                pedConfig.numberOfSteps = pedConfig.numberOfSteps - 100;
            } 
            else if (v == btn_num_stride_plus) {
                // The same 0.1 is added to both units. The setData(true) below then rewrites the
                // stride field, and the watcher derives the other unit from the value shown.
                pedConfig.strideLengthCms = pedConfig.strideLengthCms + 0.1;
                pedConfig.strideLengthInches = pedConfig.strideLengthInches + 0.1;
                pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
                pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
            } else {
                pedConfig.strideLengthCms = pedConfig.strideLengthCms - 0.1;
                pedConfig.strideLengthInches = pedConfig.strideLengthInches - 0.1;
                pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
                pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
            }
            setData(true);
        }
    }


}
