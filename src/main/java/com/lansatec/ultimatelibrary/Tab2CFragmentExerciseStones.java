/*
 * Calculates exercise points from a body weight entered in stones and pounds, a duration and a
 * low, moderate or high intensity, and sends these values on to an entry form for the diary or for
 * favourites. Lifecycle callbacks re-find the views through the host activity, reopen database
 * slot 3 in the application object and fill the weight from the stored current weight, and onPause
 * releases that slot. saveValues and restoreValues copy the screen's values to and from member
 * fields so they outlast pause and rotation. Each text edit and each radio click reruns
 * calculatePoints, which writes the rounded total onto the points button.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.text.DecimalFormat;
import java.util.Calendar;

public class Tab2CFragmentExerciseStones extends Fragment {

    /**
     * Shows the calculated point total as its label text; only calculatePoints writes it.
     */
    private Button mBtnTotalPoints;

    private RadioButton radio_low;
    private RadioButton radio_moderate;
    private RadioButton radio_high;
    private Button buttonClear;
    private Button buttonAddToDiary;
    private Button buttonAddToFavs;
    private EditText edDuration;
    /**
     * Starts null so onResume can tell whether initActivityScreen has found the weight field
     * before it focuses and fills it.
     */
    private EditText edWeight_stones = null;
    private EditText edWeight_st_lbs;

    private Button btnTabBarLeft, btnTabBarMiddle, btnTabBarRight;

    private Context myContext;
    private MyApplication appState;

    private FragmentActivity myActivity;

    /**
     * In-memory copy of the stones, pounds and minutes fields, written by saveValues and written
     * back by restoreValues; the values live only as long as this fragment instance, which
     * setRetainInstance keeps across recreation.
     */
    private float weightValueA, weightValueB, minutesValue;
    /**
     * Holds Utils.ACTIVITY_LOW, ACTIVITY_MEDIUM or ACTIVITY_HIGH, matching the radio button that
     * was checked when saveValues last ran.
     */
    private int intensityValue;


    // receiving info from other Activities (manage broadcasted messages)
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the message extra; the receiver is registered in onStart and unregistered
            // in onDestroy.
            String message = intent.getStringExtra("message");
            Log.d("Tab2CStonesFragement", "Got message: " + message);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container there is nowhere to show the layout, so nothing is inflated and the
        // database is not opened.
        if (container == null) {
            return null;
        }

        myActivity = getActivity();
        myContext = getActivity().getBaseContext();

        // Database manager
        appState = ((MyApplication) myActivity.getApplication());
        // Opens database slot 3 early; initOpenDataBases skips this when the application object is
        // null.
        initOpenDataBases();

        View view = inflater.inflate(R.layout.activity_calc_activity, container, false);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance, and with it the saved weight, duration and intensity fields, when
        // the activity is recreated.
        setRetainInstance(true);
        Log.d("Tab2CFragExerciseStones","onActivityCreated");

        myActivity = getActivity();
        myContext = getActivity().getBaseContext();

        appState = ((MyApplication) myActivity.getApplication());

    }


    @Override
    public void onPause() {

        super.onPause();

        appState = ((MyApplication) myActivity.getApplication());
        // Slot 3 is released first; saveValues reads only the text fields and radio buttons, so it
        // does not need the database.
        appState.pauseAndDestroyDbase(3);

        saveValues();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        appState = ((MyApplication) myActivity.getApplication());
        appState.pauseAndDestroyDbase(3);

        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(mMessageReceiver);
    }


    @Override
    public void onStart() {
        super.onStart();

        myContext = getActivity().getBaseContext();

        appState = ((MyApplication) getActivity().getApplication());
        // Slot 3 must be open before setWeightFromDiary below, which reads the stored weight and
        // its unit from it.
        appState.createAndResumeDbase(3, myActivity, myContext);

        initActivityScreen();

        // Setting the weight texts fires the text watcher, so the points are recalculated at once.
        setWeightFromDiary();

        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "custom-event-name".
        LocalBroadcastManager.getInstance(myActivity).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
    }


    @Override
    public void onResume() {
        super.onResume();

        myActivity = getActivity();
        myContext = getActivity().getBaseContext();

        appState = ((MyApplication) getActivity().getApplication());
        // Slot 3 was released in onPause, so it is requested again here before the stored weight
        // is read.
        appState.createAndResumeDbase(3, myActivity, myContext);

        // set up the controls again
        initActivityScreen();

        // restore values from last use
        restoreValues();

        // make sure the first element is selected when fragment is loaded
        if (edWeight_stones != null) {
            // restoreValues has already run, so a nonzero stored weight now replaces the restored
            // stones and pounds, while the restored duration and intensity stay.
            edWeight_stones.requestFocus();

            // fill in the stored weight
            setWeightFromDiary();
        }

        // Hides the soft keyboard that the focus request could bring up, using this fragment's
        // window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // deal with rotation as well
        saveValues();
        // saveValues has to run before initActivityScreen, which checks the low radio button and
        // would otherwise lose the chosen intensity; restoreValues then writes the saved values
        // back.
        initActivityScreen();
        restoreValues();

        super.onConfigurationChanged(newConfig);
    }


    ///////////////////////////////////////////////////////

    // save displayed values (to deal with rotation)
    private void saveValues() {
        weightValueA = Utils.getValueFromEditText(edWeight_stones);
        weightValueB = Utils.getValueFromEditText(edWeight_st_lbs);
        minutesValue = Utils.getValueFromEditText(edDuration);

        // When neither low nor moderate is checked, high is assumed, the same fallback used in
        // calculatePoints and in both form listeners.
        if (radio_low.isChecked()) {
            intensityValue = Utils.ACTIVITY_LOW;
        } else if (radio_moderate.isChecked()) {
            intensityValue = Utils.ACTIVITY_MEDIUM;
        } else {
            intensityValue = Utils.ACTIVITY_HIGH;
        }
    }

    // restore values from last saved (to deal with rotation)
    private void restoreValues() {

        // Shows at most two decimals and drops trailing zeros, so 12.5 is shown as 12.5 and 10.0
        // as 10.
        DecimalFormat df = new DecimalFormat("#.##");

        // Each setText fires the text watcher, so the point total is recomputed after each of the
        // three fields.
        edWeight_stones.setText(df.format(weightValueA));
        edWeight_st_lbs.setText(df.format(weightValueB));
        edDuration.setText(df.format(minutesValue));

        // Any value other than LOW or MEDIUM selects high, so each branch leaves exactly one of
        // the three buttons checked.
        if (intensityValue == Utils.ACTIVITY_LOW) {
            radio_low.setChecked(true);
            radio_moderate.setChecked(false);
            radio_high.setChecked(false);
        } else if (intensityValue == Utils.ACTIVITY_MEDIUM) {
            radio_low.setChecked(false);
            radio_moderate.setChecked(true);
            radio_high.setChecked(false);
        } else {
            radio_low.setChecked(false);
            radio_moderate.setChecked(false);
            radio_high.setChecked(true);
        }

    }


    // initiate controls on Activity screen
    private void initActivityScreen() {

        // Calculated points button
        mBtnTotalPoints = (Button) myActivity.findViewById(R.id.calc_exercise_button_num_points);

        // get all the radio buttons
        radio_low = (RadioButton) myActivity.findViewById(R.id.radio_activity_low);
        radio_moderate = (RadioButton) myActivity.findViewById(R.id.radio_activity_moderate);
        radio_high = (RadioButton) myActivity.findViewById(R.id.radio_activity_high);

        // find the clear button
        buttonClear = (Button) myActivity.findViewById(R.id.btn_activity_clear);

        // find various edit text fields
        edDuration = (EditText) myActivity.findViewById(R.id.input_activity_duration);

        // Buttons
        buttonAddToDiary = (Button) myActivity.findViewById(R.id.btn_activity_adddiary);
        buttonAddToFavs = (Button) myActivity.findViewById(R.id.btn_activity_addfavs);

        // weight fields and three segmented buttons
        edWeight_stones = (EditText) myActivity.findViewById(R.id.input_activity_weight_1);
        // Views are looked up through the host activity, not through this fragment's own view, so
        // the layout must already be attached to the activity; every later method uses these
        // references.
        edWeight_st_lbs = (EditText) myActivity.findViewById(R.id.input_activity_weight_2);
        btnTabBarLeft = (Button) myActivity.findViewById(R.id.btn_seg_left);
        btnTabBarMiddle = (Button) myActivity.findViewById(R.id.btn_seg_middle);
        btnTabBarRight = (Button) myActivity.findViewById(R.id.btn_seg_right);

        // Each button gets its own listener object; TabBarListener tells the buttons apart by
        // comparing the clicked view.
        btnTabBarLeft.setOnClickListener(new TabBarListener());
        btnTabBarMiddle.setOnClickListener(new TabBarListener());
        btnTabBarRight.setOnClickListener(new TabBarListener());

        // check if user should see Spoints or Propoints
        if (Utils.getValuesTypeForDataBase() != 0) {
            // The middle segment is hidden unless the values type is 0, the same test that picks
            // Utils.calculateActivityProPoints in calculatePoints.
            btnTabBarMiddle.setVisibility(View.GONE);
        }

        // Resets the intensity to low on every call; callers that keep the user's choice run
        // saveValues before this and restoreValues after it.
        radio_low.setChecked(true);

        // listen for changes in text fields
        edWeight_stones.addTextChangedListener(mUpdateActivityPointsListener);
        // The same watcher is attached to all three fields, so editing any one of them recomputes
        // the total.
        edWeight_st_lbs.addTextChangedListener(mUpdateActivityPointsListener);
        edDuration.addTextChangedListener(mUpdateActivityPointsListener);

        radio_low.setOnClickListener(new OnRadioClickListner());
        radio_moderate.setOnClickListener(new OnRadioClickListner());
        radio_high.setOnClickListener(new OnRadioClickListner());
        buttonClear.setOnClickListener(new OnClearClickListener());
        buttonAddToDiary.setOnClickListener(new OnActivityClickListener());
        buttonAddToFavs.setOnClickListener(new OnAddToFavsClickListener());


        // hide the lbs/kgs weight row
        LinearLayout stonesLayout = (LinearLayout) myActivity.findViewById(R.id.exercise_row_lbskgs_weight);
        stonesLayout.setVisibility(View.GONE);


        // keyboard settings
        // changes action button
        edWeight_stones.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edWeight_st_lbs.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edDuration.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // set next field down
        edWeight_stones.setNextFocusDownId(edWeight_st_lbs.getId());
        // Down and right focus from the stones field both lead to the pounds field, and the pounds
        // field leads down to duration, matching the Next actions set above.
        edWeight_stones.setNextFocusRightId(edWeight_st_lbs.getId());
        edWeight_st_lbs.setNextFocusDownId(edDuration.getId());

        String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";

        SharedPreferences activityPrefs = PreferenceManager.getDefaultSharedPreferences(myActivity);
        // A missing preference reads as "0" and gives the phone-style keypad; any other parsed
        // value gives a number keypad that allows a decimal point.
        String mInputString = activityPrefs.getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");

        int mkeyBoard = Utils.convertStringToInt(mInputString);

        if ((mkeyBoard == 0)) { // default keyboard
            edWeight_stones.setInputType(InputType.TYPE_CLASS_PHONE);
            edWeight_st_lbs.setInputType(InputType.TYPE_CLASS_PHONE);
            edDuration.setInputType(InputType.TYPE_CLASS_PHONE);

        } else { // custom keyboard
            edWeight_stones.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            edWeight_st_lbs.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            edDuration.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

    }


    // fill in stones and lbs from the stored current weight
    private void setWeightFromDiary() {

        // Reads the current weight from general data item 2 of slot 3, together with the unit
        // setting, so slot 3 must be open before this runs.
        float curWeight = appState.DBaseManager[3].DBShared.getGeneralData(2);
        float curWeightMeasure = appState.DBaseManager[3].DBGeneral.returnWeightSettingForce();

        // A stored weight of zero leaves both fields untouched.
        if (curWeight != 0f) {
            if (curWeightMeasure == Utils.WEIGHT_TYPE_KGS) { // convert kgs to lbs
                // Kilograms are converted to pounds with a factor of 2.204.
                curWeight = curWeight * 2.204f;
            }
            // The weight is truncated to whole pounds before the integer division by 14, so any
            // fraction is dropped: 70 kg gives 154.28 lb, truncated to 154, which is 11 stones and
            // 0 pounds, shown as 11.0 and 0.0.
            float tStones = ((int) curWeight) / 14;
            float tLbs = ((int) curWeight) - (tStones * 14);

            // These setText calls fire the text watcher and so recompute the points.
            edWeight_stones.setText(Float.toString(tStones));
            edWeight_st_lbs.setText(Float.toString(tLbs));
        }

    }


    ///////////////////////////////////////////////////////////////////////////////////

    private void initOpenDataBases() {

        // Does nothing when the application object has not been fetched yet.
        if (appState != null) {
            appState.createAndResumeDbase(3, myActivity, myContext);
        }

    }


    private void calculatePoints() {

        // The text watcher can fire before slot 3 is open, so the calculation is skipped until the
        // general database exists, and the button keeps its previous label.
        if ((appState == null) || (appState.DBaseManager[3].DBGeneral == null)) {
            return;
        }

        int iIntensity;
        double pointsCalculatedValue;

        if (radio_low.isChecked()) {
            iIntensity = Utils.ACTIVITY_LOW;
        } else if (radio_moderate.isChecked()) {
            iIntensity = Utils.ACTIVITY_MEDIUM;
        } else {
            iIntensity = Utils.ACTIVITY_HIGH;
        }

        // The weight is converted to pounds: 11 stones and 4 pounds gives 11 × 14 + 4 = 158.
        double iWeightInLbs = (Utils.getValueFromEditText(edWeight_stones) * 14) + (Utils.getValueFromEditText(edWeight_st_lbs));
        float iDuration = Utils.getValueFromEditText(edDuration);

        // check user's settings for DataBases and determine how to display points
        if (Utils.getValuesTypeForDataBase() == 0) {
            // A values type of 0 uses Utils.calculateActivityProPoints and any other value uses
            // Utils.calculateActivitySmartPoints; both receive the intensity, the minutes and the
            // pounds.
            pointsCalculatedValue = Utils.calculateActivityProPoints(iIntensity, iDuration, iWeightInLbs);
        } else {
            pointsCalculatedValue = Utils.calculateActivitySmartPoints(iIntensity, iDuration, iWeightInLbs);
        }

        // output of calculated points as a whole number
        DecimalFormat decimalFormat = new DecimalFormat(".");
        // Grouping is off and no fraction digits are kept, so DecimalFormat's default half-even
        // rounding gives a whole number, for example 3.5 becomes 4 and 2.5 becomes 2.
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setDecimalSeparatorAlwaysShown(false); // no decimals
        mBtnTotalPoints.setText(decimalFormat.format(pointsCalculatedValue));

    }


    ///////////////////////////////////////////////////////

    // OnRadioClickListner()
    private class OnRadioClickListner implements View.OnClickListener {

        public void onClick(View v) {
            // A radio click changes no text, so the watcher does not fire and the points are
            // recalculated here instead.
            calculatePoints();
        }
    }


    //OnActivityClickListener
    private class OnActivityClickListener implements View.OnClickListener {

        public void onClick(View v) {

            float mDuration = Utils.getValueFromTextView(edDuration);

            // check intensity level for passing onto Form
            int mIntensity;
            if (radio_low.isChecked()) {
                mIntensity = Utils.ACTIVITY_LOW;
            } else if (radio_moderate.isChecked()) {
                mIntensity = Utils.ACTIVITY_MEDIUM;
            } else {
                mIntensity = Utils.ACTIVITY_HIGH;
            }

            // The form receives the weight in pounds only (stones × 14 + pounds), sent as both
            // mWeight and mWeightInLbs with the type set to WEIGHT_TYPE_LBS.
            float iWeightInLbs = (Utils.getValueFromEditText(edWeight_stones) * 14f) + (Utils.getValueFromEditText(edWeight_st_lbs));

            // switch to ADD ACTIVITY Fragment
            Intent intent = new Intent(getActivity(), Form_AddEditExerciseValuesPlus.class);

            // clear any old instances and open for new entry
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // build up the bundle to send to the Activity screen
            Bundle bundle = new Bundle();
            // launchType 0 sends the entry to the diary; the favourites listener sends 1 in an
            // otherwise identical bundle, and the date is the moment of the click.
            bundle.putInt("launchType", 0);  // add to diary
            bundle.putInt("rowId", -1);
            bundle.putString("mName", "");
            bundle.putDouble("mDuration", (double) mDuration);
            bundle.putInt("mIntensity", mIntensity);
            bundle.putInt("mOverride", Utils.OVERRIDE_NONE);
            bundle.putDouble("mFixedPoints", -1d);
            bundle.putFloat("mWeight", iWeightInLbs);
            bundle.putFloat("mTypeOfWeight", Utils.WEIGHT_TYPE_LBS);
            bundle.putFloat("mWeightInLbs", iWeightInLbs);
            bundle.putLong("mDate", Calendar.getInstance().getTimeInMillis());

            // pass over the bundle to this intent
            intent.putExtras(bundle);

            // start the Activity
            startActivity(intent);

            // animate transition
            myActivity.overridePendingTransition(R.anim.trans_left_in,
                    R.anim.trans_left_out);

        }
    }


    private class OnClearClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Each setText fires the watcher, so the total is recalculated from the emptied
            // fields.
            edWeight_stones.setText("");
            edWeight_st_lbs.setText("");
            edDuration.setText("");
        }
    }


    /////////////////////////////////////////////////////////////

    // OnAddToFavsClickListener
    private class OnAddToFavsClickListener implements View.OnClickListener {

        public void onClick(View v) {

            // check how many favs you currently have
            boolean bFavsLimitReached = checkNumFavs.getLimitResult(myActivity);

            // The form opens only while the favourites limit has not been reached; otherwise a
            // paid-feature prompt is shown.
            if (bFavsLimitReached == false) {

                float mDuration = Utils.getValueFromTextView(edDuration);

                // check intensity level for passing onto Form
                int mIntensity;
                if (radio_low.isChecked()) {
                    mIntensity = Utils.ACTIVITY_LOW;
                } else if (radio_moderate.isChecked()) {
                    mIntensity = Utils.ACTIVITY_MEDIUM;
                } else {
                    mIntensity = Utils.ACTIVITY_HIGH;
                }

                // Same stones-to-pounds conversion as in the diary listener.
                float iWeightInLbs = (Utils.getValueFromEditText(edWeight_stones) * 14f) + (Utils.getValueFromEditText(edWeight_st_lbs));

                // switch to ADD ACTIVITY Fragment
                Intent intent = new Intent(getActivity(), Form_AddEditExerciseValuesPlus.class);

                // clear any old instances and open for new entry
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // build up the bundle to send to the Activity screen
                Bundle bundle = new Bundle();
                // This bundle matches the diary listener's except for launchType 1.
                bundle.putInt("launchType", 1);  // add to favs
                bundle.putInt("rowId", -1);
                bundle.putString("mName", "");
                bundle.putDouble("mDuration", (double) mDuration);
                bundle.putInt("mIntensity", mIntensity);
                bundle.putInt("mOverride", Utils.OVERRIDE_NONE);
                bundle.putDouble("mFixedPoints", -1d);
                bundle.putFloat("mWeight", iWeightInLbs);
                bundle.putFloat("mTypeOfWeight", Utils.WEIGHT_TYPE_LBS);
                bundle.putFloat("mWeightInLbs", iWeightInLbs);
                bundle.putLong("mDate", Calendar.getInstance().getTimeInMillis());

                // pass over the bundle to this intent
                intent.putExtras(bundle);

                // start the Activity
                startActivity(intent);

                // animate transition
                myActivity.overridePendingTransition(R.anim.trans_left_in,
                        R.anim.trans_left_out);

            } else {
                paidFeature.show(myActivity, myContext.getString(R.string.paid_more_favs), true);
            }

        }
    }


    ///////////////////////////////////////////////////////

    // TabBarListener()
    private class TabBarListener implements View.OnClickListener {
        public void onClick(View v) {

            // access database - get weight setting
            int actType = appState.DBaseManager[3].DBGeneral.returnWeightSetting();

            // check which button is currently selected
            if (btnTabBarLeft.equals(v)) {
                // The left button asks the tab group to swap in calculator 0 and the middle button
                // calculator 1, each passed the weight setting from slot 3 and the values type; a
                // click on the right button changes nothing.
                TabsFragmentActivity.group.replaceCalcTab(0, actType, Utils.getValuesTypeForDataBase());

            } else if (btnTabBarMiddle.equals(v)) {
                TabsFragmentActivity.group.replaceCalcTab(1, actType, Utils.getValuesTypeForDataBase());

            } else if (btnTabBarRight.equals(v)) {

            }

        }
    }


    ///////////////////////////////////////////////////////

    // recalculates the points whenever a text field changes
    private TextWatcher mUpdateActivityPointsListener = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, including the setText calls from restoreValues,
            // setWeightFromDiary and the clear button.
            calculatePoints();
        }
    };


}
