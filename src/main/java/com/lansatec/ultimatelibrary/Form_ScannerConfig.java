package com.lansatec.ultimatelibrary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets the user pick one of four barcode scanners and stores the choice as a string index, 0 to 3,
 * under "newScannerTypeII". Indexes 2 and 3 map to external scanner packages that may need
 * installing.
 */
public class Form_ScannerConfig extends BaseActivity {
    private static final String PIC2SHOP_PACKAGE = "com.visionsmarts.pic2shop";
    private static final String ZXING_PACKAGE = "com.google.zxing.client.android";
    // Constants for creating a dialog window...yes or no?
    public static final String DEFAULT_TITLE = "Install Selected Barcode Scanner?";
    public static final String DEFAULT_MESSAGE = "The selected Barcode Scanner is not installed on this device. Would you like to install it now?";
    public static final String DEFAULT_YES = "Yes";
    public static final String DEFAULT_NO = "No";
    private CheckBox chkBox1, chkBox2, chkBox3, chkBox4;
    private Context myContext;
    private FragmentActivity myActivity;

    private MyApplication appState;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before it is attached, so views inflated by this activity
        // pick up the Calligraphy fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String default_value = "99";  // value meaning no scanner has been chosen yet
        super.onCreate(savedInstanceState);
        myContext = this;
        myActivity = this;

        setContentView(R.layout.activity_select_scanner);

        // Show the up navigation in the action bar
        ActionBar actionBar = getActionBar();
        // This enables the home item that onOptionsItemSelected handles as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Grab references to the checkboxes from the layout XML
        chkBox1 = (CheckBox)findViewById(R.id.checkBox1);
        chkBox2 = (CheckBox)findViewById(R.id.checkBox2);
        chkBox3 = (CheckBox)findViewById(R.id.checkBox3);
        chkBox4 = (CheckBox)findViewById(R.id.checkBox4);

        appState = ((MyApplication)getApplication());

        // Has the user been prompted before to see how to return to the app using the actionbar
        howtogoback.show(this);

        // Read the preference for the scanner and set the appropriate checkbox to checked
        String prefString = "";
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        // The choice is saved as a string, so it is read as one and then converted. When the key
        // is absent, the default "99" leaves every checkbox unchecked.
        prefString = prefs.getString("newScannerTypeII", default_value);
        int smScannerType = Utils.convertStringToInt(prefString);
        // Any value outside 0 to 3 also leaves all boxes unchecked.
        if (smScannerType != 99) {
            // Turn on the appropriate checkbox
            if (smScannerType == 0)
                chkBox1.setChecked(true);
            else if (smScannerType == 1)
                chkBox2.setChecked(true);
            else if (smScannerType == 2)
                chkBox3.setChecked(true);
            else if (smScannerType == 3)
                chkBox4.setChecked(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The slide animation is set right after navigating up, so it applies to that
                // transition.
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Checkbox numbers here start at 1, while the stored index starts at 0: box 1 is index 0 and
     * box 4 is index 3. This keeps at most one box checked, like a radio group. Clicking a box
     * that is already checked unchecks it and leaves none checked.
     */
    private void turnOffOthers(int numSelected) {
        // Uncheck every checkbox except the selected one
        if (numSelected != 1)
            chkBox1.setChecked(false);
        if (numSelected != 2)
            chkBox2.setChecked(false);
        if (numSelected != 3)
            chkBox3.setChecked(false);
        if (numSelected != 4)
            chkBox4.setChecked(false);
    }
    /**
     * Click handler wired from the layout. Views with other ids are ignored.
     */
    public void ButtonOnClick(View v) {
        if (v.getId() == R.id.btn_pickedscanner) {
            confirmSelected();
        } else if (v.getId() == R.id.checkBox1) {
            turnOffOthers(1);
        } else if (v.getId() == R.id.checkBox2) {
            turnOffOthers(2);
        } else if (v.getId() == R.id.checkBox3) {
            turnOffOthers(3);
        } else if (v.getId() == R.id.checkBox4) {
            turnOffOthers(4);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        appState = ((MyApplication)myActivity.getApplication());
        // Releasing the database here pairs with createAndResumeDbase in onResume, and both use
        // 25. The two calls must stay matched.
        appState.pauseAndDestroyDbase(25);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        appState = ((MyApplication)myActivity.getApplication());
        // This is the same release call that onPause has already made.
        appState.pauseAndDestroyDbase(25);
    }
    @Override
    protected void onResume() {
        super.onResume();
        myActivity = this;
        myContext = this;
        appState = ((MyApplication) getApplication());
        // The database is reopened on every resume because onPause released it.
        appState.createAndResumeDbase(25, myActivity, myContext);

        // Check to see if Zxing is available
        String sIsZxingAvailable = Utils.isIntentAvailable(this, ZXING_PACKAGE);

        // Check to see if Pic2Shop is available
        String sIsPic2ShopAvailable = Utils.isIntentAvailable(this,PIC2SHOP_PACKAGE);

        // Availability is checked again on each resume, so the labels update after the user comes
        // back from installing a scanner. The returned text is shown as it is.
        TextView picShopAvail = (TextView) findViewById(R.id.scanner_pic2shop_installed);
        TextView zxingAvail = (TextView) findViewById(R.id.scanner_zxing_installed);

        picShopAvail.setText(sIsPic2ShopAvailable);
        zxingAvail.setText(sIsZxingAvailable);
    }
    private void confirmSelected() {
        int whichScanner;
        SharedPreferences.Editor editor;
        SharedPreferences prefs;

        // The first checked box wins. If no box is checked, the code falls through to 3, the same
        // as the last box.
        if (chkBox1.isChecked())
            whichScanner = 0;
        else if (chkBox2.isChecked())
            whichScanner = 1;
        else if (chkBox3.isChecked())
            whichScanner = 2;
        else
            whichScanner = 3;

        prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        editor = prefs.edit();
        // commit writes synchronously, so the value is stored before promptToInstall's Yes handler
        // reads it back.
        editor.putString("newScannerTypeII", Integer.toString(whichScanner)).commit();

        // Confirm selection with toast message
        new CustomToast(myActivity, myContext.getString(R.string.scannerconfig_confirmed)).show();

        // Only indexes 2 and 3 are checked for an installed package. Indexes 0 and 1 never prompt.
        if (whichScanner == 2) {  // User wants to use Pic2Shop as default scanner
            if (!Utils.isIntentAvailableBool(this, PIC2SHOP_PACKAGE)) {
                // User has not installed the pic2shop scanner on his device. Prompt for installation.
                promptToInstall();
            }
        }

        if (whichScanner == 3) {  // User wants to use Zxing as default scanner
            if (!Utils.isIntentAvailableBool(this, ZXING_PACKAGE)) {
                // User has not installed the Zxing scanner on his device. Prompt for installation.
                promptToInstall();
            }
        }
    }
    /**
     * The chosen index is not passed in. The Yes handler rereads the preference and relies on
     * confirmSelected having committed it first.
     */
    private void promptToInstall() {
        // Popup dialog:  Would you like to install the selected scanner from the Google Play Store?
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(myActivity);
        downloadDialog.setTitle(DEFAULT_TITLE);
        downloadDialog.setMessage(DEFAULT_MESSAGE);
        downloadDialog.setPositiveButton(DEFAULT_YES, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                String PACKAGE;

                // Which scanner do they want?
                final String default_value = "99";  // value meaning no scanner has been chosen yet
                // Get system preference for barcode scanner type
                String prefString = "";
                SharedPreferences prefs;
                prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
                prefString = prefs.getString("newScannerTypeII", default_value);
                int whichScanner = Utils.convertStringToInt(prefString);
                // Any stored value other than 2 opens the store search for the other package.
                if (whichScanner == 2)
                    PACKAGE = PIC2SHOP_PACKAGE;
                else
                    PACKAGE = ZXING_PACKAGE;

                // Launch the Google Playstore app to install the selected scanner
                Uri uri = Uri.parse("market://search?q=pname:" + PACKAGE);
                // The market scheme is handled by the Google Play Store app, which searches for
                // the exact package name.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                myActivity.startActivity(intent);
            }
        });
        downloadDialog.setNegativeButton(DEFAULT_NO, new DialogInterface.OnClickListener() {

            // No only dismisses the dialog. The selection stays saved.
            public void onClick(DialogInterface dialogInterface, int i) {

            }

        });
        downloadDialog.show();
    }
}
