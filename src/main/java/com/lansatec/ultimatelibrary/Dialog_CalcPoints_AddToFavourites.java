/*
 * Shows a dialog that asks for a name and saves a computed points result as a favourite, in one of
 * four point schemes. Each constructor stores the values for one scheme and sets mTypeOfFav.
 * onCreate builds the view and titles it with the points value. On OK, the dialog reopens the
 * database manager if it is missing, reads the filling-food checkbox and calls the one insert
 * helper that matches mTypeOfFav. It then sends a message to the ReadyListener and dismisses.
 * Cancel sends a cancelled message and writes nothing.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class Dialog_CalcPoints_AddToFavourites extends Dialog {

    /**
     * Static, so one value is shared by every instance of this dialog; it holds the message last
     * handed to ready.
     */
    private static String messageReturn;
    private Activity myActivity;
    private ReadyListener myReadyListener;
    private EditText etName;
    private Button buttonOK;
    /**
     * Decides which insert helper runs on OK; any value other than the UK, USA and Oz constants
     * falls through to the ProPoints insert.
     */
    private int mTypeOfFav;
    /**
     * Each constructor sets only its own scheme's fields, plus points, perSize, portionSize and
     * foodWeight; the rest keep the float default 0, e.g. mKilojoules stays 0 in a UK dialog.
     */
    private float mNumPoints, mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight,
    //UK POoints
    mCalories, mSatFat,
    //USA POoints
    mTotalFat,
    //Oz Points
    mKilojoules;
    private String strPoints;
    private DataBase_Manager DBaseManager;
    private Context myContext;
    /**
     * Set only by the ProPoints constructor and passed only to insertProPointsEntry.
     */
    private int mOverride;
    /**
     * Set to 1 or 0 from the checkbox each time OK is pressed.
     */
    private int fillingfood;
    /**
     * Pre-fills the name field; the UK, USA and Oz constructors set it to an empty string, so
     * their OK button starts disabled.
     */
    private String mDescription;

    /**
     * ProPoints constructor, the only one that takes a description and an override value.
     */
    public Dialog_CalcPoints_AddToFavourites(Context context,
                                             Activity activity, String buttonText,
                                             ReadyListener readyListener,

                                             //Pro Points
                                             String description, float iPoints, float iProtein, float iCarbs, float iFat, float iFiber,
                                             float iPerSize, float iPortionSize, float iFoodWeight, int iOverride, DataBase_Manager DBMang) {
        super(context);

        myReadyListener = readyListener;
        myContext = context;
        myActivity = activity;
        DBaseManager = DBMang;

        mTypeOfFav = Utils.PROPOINTS_POINTS_SELECTED;

        mNumPoints = iPoints;
        mProtein = iProtein;
        mCarbs = iCarbs;
        mFat = iFat;
        mFiber = iFiber;
        mPerSize = iPerSize;
        mPortionSize = iPortionSize;
        mFoodWeight = iFoodWeight;
        mOverride = iOverride;

        mDescription = description;

        // Float.toString gives "4.0" for 4f and "3.5" for 3.5f; this text is used only in the
        // title.
        strPoints = Float.toString(mNumPoints);

    }

    public Dialog_CalcPoints_AddToFavourites(Context context,
                                             Activity activity, String buttonText,
                                             ReadyListener readyListener,

                                             //UK Points
                                             float iPoints, float iCalories, float iSatFat, float iPerSize, float iPortionSize, float iFoodWeight, DataBase_Manager DBMang) {
        super(context);

        myReadyListener = readyListener;
        myContext = context;
        myActivity = activity;
        DBaseManager = DBMang;

        mTypeOfFav = Utils.UK_POINTS_SELECTED;

        mNumPoints = iPoints;
        mCalories = iCalories;
        mSatFat = iSatFat;
        mPerSize = iPerSize;
        mPortionSize = iPortionSize;
        mFoodWeight = iFoodWeight;


        mDescription = "";

        strPoints = Float.toString(mNumPoints);

    }

    public Dialog_CalcPoints_AddToFavourites(Context context,
                                             Activity activity, String buttonText,
                                             ReadyListener readyListener,

                                             //USA Points
                                             float iPoints, float iCalories, float iTotalFat, float iFiber, float iPerSize, float iPortionSize, float iFoodWeight, DataBase_Manager DBMang) {
        super(context);

        myReadyListener = readyListener;
        myContext = context;
        myActivity = activity;
        DBaseManager = DBMang;

        mTypeOfFav = Utils.USA_POINTS_SELECTED;

        mNumPoints = iPoints;
        mCalories = iCalories;
        mTotalFat = iTotalFat;
        mFiber = iFiber;
        mPerSize = iPerSize;
        mPortionSize = iPortionSize;
        mFoodWeight = iFoodWeight;


        mDescription = "";

        strPoints = Float.toString(mNumPoints);

    }

    /**
     * Unlike the other constructors, this Oz one takes DBMang before the nutrition values, so
     * callers must match this order.
     */
    public Dialog_CalcPoints_AddToFavourites(Context context,
                                             Activity activity, String buttonText,
                                             ReadyListener readyListener, DataBase_Manager DBMang,

                                             //Oz Points
                                             float iPoints, float iKilojoules, float iTotalFat, float iPerSize, float iPortionSize, float iFoodWeight) {
        super(context);

        myReadyListener = readyListener;
        myContext = context;
        myActivity = activity;
        DBaseManager = DBMang;

        mTypeOfFav = Utils.OZ_POINTS_SELECTED;

        mNumPoints = iPoints;
        mKilojoules = iKilojoules;
        mTotalFat = iTotalFat;
        mPerSize = iPerSize;
        mPortionSize = iPortionSize;
        mFoodWeight = iFoodWeight;

        mDescription = "";

        strPoints = Float.toString(mNumPoints);

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null root, so the window size is set explicitly just below.
        View viewToLoad = LayoutInflater.from((myActivity)).inflate(R.layout.dialog_add_favs, null);

        // Must run before any findViewById call, or those lookups find nothing.
        this.setContentView(viewToLoad);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Window window = getWindow();
        window.setTitleColor(Color.BLACK);

        window.setBackgroundDrawableResource(R.drawable.btn_white_matte);

        String titleString = myContext.getString(R.string.add_to_favourites);

        // The title is the add_to_favourites text, a space, strPoints and a space, then
        // general_points; with 4 points the middle reads " 4.0 ".
        titleString = titleString + " " + strPoints + " ";

        titleString = titleString + (myContext.getString(R.string.general_points));

        setTitle(titleString);

        etName = (EditText) findViewById(R.id.add_to_favourites_edttext);

        // Text is set before the watcher is attached; the watcher uses buttonOK, which is still
        // null until the lookup below, so attaching first with non-empty text would fail.
        etName.setText(mDescription);

        etName.addTextChangedListener(mOKBTNEnabler);

        buttonOK = (Button) findViewById(R.id.add_to_favourites_okbtn);

        buttonOK.setOnClickListener(new OKListener());

        // Sets the starting state from the pre-filled text, because the watcher reacts only to
        // later edits.
        if (etName.length() > 0) {

            buttonOK.setEnabled(true);
        } else {

            buttonOK.setEnabled(false);
        }

        Button buttonCancel = (Button) findViewById(R.id.add_to_favourites_cancelbtn);

        buttonCancel.setOnClickListener(new CancelListener());

    } // end of onCreate

    /**
     * Repeats the length check on every edit, so OK stays enabled only while the name is
     * non-empty.
     */
    private TextWatcher mOKBTNEnabler = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (etName.length() > 0) {

                buttonOK.setEnabled(true);
            } else {

                buttonOK.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private class CancelListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The cancel path sends the general_cancelled text and makes no database call.
            messageReturn = myContext.getString(R.string.general_cancelled);

            myReadyListener.ready(messageReturn);

            Utils.hideKeyboard(myActivity, etName);

            dismiss();
        }

    }

    private class OKListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The success message is the typed name, a space, then the message_addedtofavs text.
            messageReturn = String.valueOf(etName.getText());

            messageReturn = messageReturn+ " " + myContext.getString(R.string.message_addedtofavs);

            // The insert helpers dereference DBaseManager.DBFavourites, so a missing manager or
            // favourites table is replaced by a new manager before any insert.
            if ((DBaseManager == null) || (DBaseManager.DBFavourites == null)) {

                //The databases need to be re-open
                DBaseManager = new DataBase_Manager();

                if (DBaseManager != null) {

                    DBaseManager.initalOpenDataBases(myActivity, myContext);

                }
            }

            // The checkbox is read at OK time rather than tracked, so only its final state is
            // saved.
            CheckBox fillchk = (CheckBox) findViewById(R.id.chk_filling_food);

            if( fillchk.isChecked() )
            {
                //it is ok for the int to be 1
                fillingfood = 1;
            }
            else
            {
                fillingfood = 0;
            }

            // Dispatches on the scheme fixed at construction; exactly one insert runs per OK.
            if (mTypeOfFav == Utils.UK_POINTS_SELECTED) {

                addUKPointToDBase();
            }
            else if (mTypeOfFav == Utils.USA_POINTS_SELECTED) {

                addUSAPointToDBase();
            }
            else if (mTypeOfFav == Utils.OZ_POINTS_SELECTED) {

                addOzPointToDBase();
            }
            else {

                addProPointToDBase();
            }

            // The listener is called only after the insert returns, then the keyboard is hidden
            // and the dialog dismissed.
            myReadyListener.ready(messageReturn);

            Utils.hideKeyboard(myActivity, etName);

            dismiss();

        }
    }
    /**
     * Receives either the name plus the added text, or the cancelled text.
     */
    public interface ReadyListener {
        void ready(String message);
    }

    /**
     * Each helper reads the name again from the field and passes its scheme's fields plus
     * fillingfood; this ProPoints helper is the only one that also passes mOverride.
     */
    private void addProPointToDBase() {

        String favName = String.valueOf(etName.getText());

        DBaseManager.DBFavourites.insertProPointsEntry(favName, mNumPoints,
                mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mOverride,
                fillingfood);
    } // end of addProPointToDBase()
    /**
     * The UK insert passes calories and saturated fat as its scheme values.
     */
    private void addUKPointToDBase() {

        String favName = String.valueOf(etName.getText());

        DBaseManager.DBFavourites.insertUKPointsEntry(favName, mNumPoints,
                mCalories, mSatFat, mPerSize, mPortionSize, mFoodWeight, fillingfood);
    }

    /**
     * The USA insert passes calories, total fat and fiber.
     */
    private void addUSAPointToDBase() {

        String favName = String.valueOf(etName.getText());

        DBaseManager.DBFavourites.insertUSAPointsEntry(favName, mNumPoints,
                mCalories, mTotalFat, mFiber, mPerSize, mPortionSize, mFoodWeight, fillingfood);
    }

    private void addOzPointToDBase() {

        String favName = String.valueOf(etName.getText());

        // The Oz insert passes kilojoules where the UK and USA inserts pass calories.
        DBaseManager.DBFavourites.insertOzPointsEntry(favName, mNumPoints,
                mKilojoules, mTotalFat, mPerSize, mPortionSize, mFoodWeight, fillingfood);
    }
}
