/*
 * Shows the premium subscription screen. It covers the login state, the subscription end date kept
 * on the Parse user, buttons to buy monthly or yearly Google Play subscriptions, and a store link
 * used to cancel. On each resume it refreshes the Parse user, builds an IabHelper, queries four
 * subscription SKUs, writes a renewal date and purchase token back to the user, and fills the buy
 * buttons with prices. Subscription state lives in two static flags on TabsFragmentActivity, one
 * for Play and one for Parse, which updateUi and handlePurchase read. The helper is created in
 * that resume path and disposed in onPause. Static zip and unzip helpers for flat archives sit
 * alongside.
 */
package com.lansatec.ultimatelibrary;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansatec.ultimatelibrary.util.IabBroadcastReceiver;
import com.lansatec.ultimatelibrary.util.IabHelper;
import com.lansatec.ultimatelibrary.util.IabResult;
import com.lansatec.ultimatelibrary.util.Inventory;
import com.lansatec.ultimatelibrary.util.Purchase;
import com.parse.GetCallback;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.ui.ParseLoginBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the broadcast listener so that a purchases-updated broadcast, registered only after
 * billing setup succeeds, triggers a fresh inventory query through receivedBroadcast.
 */
public class Form_Purchase_Premium extends BaseActivity
        implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Request code handed to launchPurchaseFlow; onActivityResult gives every result to the helper
     * first, which claims the one carrying this code, while the login screen's code 0 falls
     * through to super.
     */
    static final int RC_REQUEST = 10001;
    private static final String TAG = "BACKUP";
    /**
     * Used both as the buffer size of the buffered streams and as the chunk length read on each
     * loop pass in zip and unzip.
     */
    private static int BUFFER_SIZE = 8192;
    private Button btnLogin;
    private Button btnYearlySubscriptions;
    private Button btnMonthlySubscriptions;
    private Button btnCancelSub;
    private TextView txtSubEndDate;
    private TextView txtSubIntroText;
    private TextView txtGettingPrices;
    /**
     * Token of the last Play subscription handled by processSubscriptionResponse, also written to
     * the user's "playtoken" field.
     */
    private String purchaseTokenStr;
    /**
     * Localised price strings from the inventory's SKU details, set each time an inventory query
     * succeeds.
     */
    private String mMonthlyPriceStr;
    private String mAnnualPriceStr;
    /**
     * Both hold this activity from onCreate on; getActivity returns myActivity so the dialog and
     * toast code can use an activity reference.
     */
    private FragmentActivity myActivity;
    private Context myContext;
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Null until obtainSubscriptionStatus builds it, and null again after onPause or onDestroy
     * dispose it; the billing callbacks return early when it is null, so results arriving after
     * disposal change nothing.
     */
    private IabHelper mHelper;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs after the Play purchase screen returns through onActivityResult. On success it sets
        // the Play flag, stores a provisional end date of now plus one or twelve months on the
        // Parse user, records that the switch-plan notice was shown, and calls
        // performBackgroundActivitys, whose new inventory query then rewrites the date from the
        // purchase time.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Hidden before the failure check so the main screen comes back whether or not the
            // purchase went through.
            setWaitScreen(false);

            // A helper disposed while the purchase screen was open makes the rest of the result
            // ignored.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            } else {
                Log.d(TAG, "Purchase successful.");

                // The flag goes into the "eula" preferences file, separate from the default
                // preferences that hold backup settings.
                SharedPreferences alreadyDonepreferences = getActivity().getSharedPreferences("eula",
                        Context.MODE_PRIVATE);

                // Only the two current SKUs are handled here; a finished purchase of any other SKU
                // gets no message and no date.
                if (purchase.getSku().equals(Utils.NEW_MONTHLY)) {
                    Log.d(TAG, "Infinite gas subscription purchased.");
                    alert("Thank you for purchasing a monthly Premium Subscription\n" +
                            "Please remain logged in to use your subscription.\n" +
                            "To switch to the optionial latest plan please use the 'Switch Plan' option in the app");
                    TabsFragmentActivity.setSubscribedToPro(true);
                    Calendar calNext = Calendar.getInstance();
                    // Example: bought on the 10th of a month, the stored end date is the 10th of
                    // the next month, written as yyyy-MM-dd in the US locale so
                    // getParseSubscriptionStatus and setSubscriptionDate can parse it back.
                    calNext.add(Calendar.MONTH, 1);
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    if (currentUser != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String DateString = sdf.format(calNext.getTime());
                        currentUser.put("subenddate", DateString);
                        // saveEventually queues the write so it reaches Parse later if the device
                        // is offline; the local user object already holds the new value for the
                        // reads that follow.
                        currentUser.saveEventually();
                    }
                    alreadyDonepreferences.edit().putBoolean("eula.switchafterpurchaseshown", true).commit();
                    updateUi();
                    performBackgroundActivitys();

                }
                if (purchase.getSku().equals(Utils.NEW_ANNUAL)) {
                    Log.d(TAG, "Infinite gas subscription purchased.");
                    alert("Thank you for purchasing a yearly Premium Subscription\n" +
                            "Please remain logged in to use your subscription.\n" +
                            "To switch to the optionial latest please use the 'Switch Plan' option in the app");
                    TabsFragmentActivity.setSubscribedToPro(true);
                    Calendar calNext = Calendar.getInstance();
                    // Twelve months, matching the months value of 12 that
                    // processSubscriptionResponse uses for yearly SKUs.
                    calNext.add(Calendar.MONTH, 12);
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    if (currentUser != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String DateString = sdf.format(calNext.getTime());
                        currentUser.put("subenddate", DateString);
                        currentUser.saveEventually();
                    }
                    alreadyDonepreferences.edit().putBoolean("eula.switchafterpurchaseshown", true).commit();
                    updateUi();
                    performBackgroundActivitys();
                }

            }
        }
    };
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        // Serves both the first query started by obtainSubscriptionStatus and re-queries from
        // receivedBroadcast. A failed query clears the Play flag and falls back to the end date on
        // the Parse user alone.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                //Force check of play subs status
                TabsFragmentActivity.setSubscribedToPro(false);
                getParseSubscriptionStatus();
                updateUi();
                return;
            } else {

                Log.d(TAG, "Query inventory was successful.");

                Purchase oldSubMonthly = inventory.getPurchase(Utils.OLD_SKU_INFINITE_GAS);
                Purchase oldSubYearly = inventory.getPurchase(Utils.OLD_SKU_INFINITE_GAS_ANNUAL);
                Purchase subMonthly = inventory.getPurchase(Utils.NEW_MONTHLY);
                Purchase subYearly = inventory.getPurchase(Utils.NEW_ANNUAL);
                // Holding any one of the two older or two current SKUs counts as a Play
                // subscription.
                if (((oldSubMonthly != null) && verifyDeveloperPayload(oldSubMonthly)) ||
                        ((oldSubYearly != null) && verifyDeveloperPayload(oldSubYearly)) ||
                        ((subMonthly != null) && verifyDeveloperPayload(subMonthly)) ||
                        ((subYearly != null) && verifyDeveloperPayload(subYearly))) {
                    TabsFragmentActivity.setSubscribedToPro(true);
                } else {
                    TabsFragmentActivity.setSubscribedToPro(false);
                }
                // Each held SKU rewrites subenddate and playtoken in this order, so when several
                // are held the values put last win, with the current yearly SKU overriding the
                // rest.
                if ((oldSubMonthly != null) && verifyDeveloperPayload(oldSubMonthly)) {
                    processSubscriptionResponse(oldSubMonthly, 1);
                }
                if ((oldSubYearly != null) && verifyDeveloperPayload(oldSubYearly)) {
                    processSubscriptionResponse(oldSubYearly, 12);
                }
                if ((subMonthly != null) && verifyDeveloperPayload(subMonthly)) {
                    processSubscriptionResponse(subMonthly, 1);
                }
                if ((subYearly != null) && verifyDeveloperPayload(subYearly)) {
                    processSubscriptionResponse(subYearly, 12);
                }
                //Now check Parse to see if we have a subscription there as well
                getParseSubscriptionStatus();
                // By this point getParseSubscriptionStatus has read the subenddate just put on the
                // local user, so the Parse flag follows the date derived from the Play purchase
                // time.
                Log.d(TAG, "User " + (TabsFragmentActivity.getSubscribedToPro() ? "HAS" : "DOES NOT HAVE") + " subscribtion");

                // These store-formatted strings are only logged; the button text is built below
                // from micro amounts so the yearly price can be shown per month.
                mMonthlyPriceStr = inventory.getSkuDetails(Utils.NEW_MONTHLY).getPrice();
                mAnnualPriceStr = inventory.getSkuDetails(Utils.NEW_ANNUAL).getPrice();
                Log.d(TAG, "Monthly " + mMonthlyPriceStr);
                Log.d(TAG, "Annual " + mAnnualPriceStr);

                // Prices arrive in micro-units of the currency. Example: 4,990,000 micros give
                // 4.99 a month; a yearly 35,990,000 gives 35.99 / 12 = 2.99916..., which round
                // turns into 3.0 and the "0.00" pattern shows as 3.00.
                double amountFloat = inventory.getSkuDetails(Utils.NEW_MONTHLY).getPriceAmountMicros();
                double oneMillion = 1000000;

                double monthlyprice = amountFloat / oneMillion;
                double annuallyprice = inventory.getSkuDetails(Utils.NEW_ANNUAL).getPriceAmountMicros() / oneMillion;
                annuallyprice = annuallyprice / 12;
                annuallyprice = round(annuallyprice, 2);
                // Both buttons use the symbol derived from the monthly SKU's currency code.
                String priceCurrencyCode = inventory.getSkuDetails(Utils.NEW_MONTHLY).getPriceCurrencyCode();
                String currencySymbol = CurrencyUtils.getCurrencySymbol(priceCurrencyCode);

                DecimalFormat decform = new DecimalFormat("0.00");
                String monthlyButtonString;
                monthlyButtonString = "Monthly Subscription\n" +
                        currencySymbol + decform.format(monthlyprice) + "\n Per Month";
                btnMonthlySubscriptions.setText(monthlyButtonString);
                String yearlyButtonString = "Most Popular\nYearly Subscription\n";
                // The "**" marker ties the per-month yearly figure to the footnote set into
                // txtGettingPrices below.
                yearlyButtonString += currencySymbol + decform.format(annuallyprice) + "**";
                yearlyButtonString += "\n Per Month";
                btnYearlySubscriptions.setText(yearlyButtonString);
                txtGettingPrices.setText("** billed as one payment");
                updateUi();
                // Clears the wait screen in case a purchase flow left it showing.
                setWaitScreen(false);
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only wires views and listeners; billing state is loaded later from onResume.
        super.onCreate(savedInstanceState);
        myContext = this;
        myActivity = this;
        setContentView(R.layout.activity_purchase_premium);

            getActionBar().setDisplayHomeAsUpEnabled(true);
            btnYearlySubscriptions = (Button) findViewById(R.id.btn_prem_subs_buy_annual);
            btnMonthlySubscriptions = (Button) findViewById(R.id.btn_prem_subs_buy_monthly);
            btnLogin = (Button) findViewById(R.id.btn_login_logout);
            btnCancelSub = (Button) findViewById(R.id.btn_prem_subs_cancel);
            txtSubEndDate = (TextView) findViewById(R.id.txt_current_sub_actual_date);
            txtSubIntroText = (TextView) findViewById(R.id.txt_current_sub_ends);
            txtGettingPrices = (TextView) findViewById(R.id.txt_getting_prices);
            // Kept hidden until setSubscriptionDate finds a Play subscription.
            btnCancelSub.setVisibility(View.GONE);


        btnLogin.setOnClickListener(new loginLogoutButton());
        btnMonthlySubscriptions.setOnClickListener(new purchaseMonthlyPremium());
        btnYearlySubscriptions.setOnClickListener(new purchaseAnnualPremium());
        btnCancelSub.setOnClickListener(new cancelSub());
        howtogoback.show(this);
        // The first paint uses whatever flags TabsFragmentActivity already holds, before any
        // billing query or user refresh has run.
        updateUi();

        // Left null here; onResume builds it through performBackgroundActivitys and
        // obtainSubscriptionStatus once the Parse user is refreshed.
        mHelper = null;
    }

    /**
     * Logs the message at error level and also shows it to the user in an alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        // The OK button has no listener, so pressing it just dismisses the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    public void onBackPressed() {
        // Goes up to the parent activity instead of finishing, with a slide to the right.
        NavUtils.navigateUpFromSameTask(this);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                rc = true;
                break;
        }
        // Other items fall through to the superclass; for the home item rc is already true
        // whatever super returns.
        rc = rc || super.onOptionsItemSelected(item);
        return rc;
    }

    /**
     * Stores a date as two entries, epoch millis under key + "_value" and the zone ID under key +
     * "_zone", so the local time can be rebuilt later. Example: key "autoBackupDateStore" writes
     * autoBackupDateStore_value and autoBackupDateStore_zone. commit writes synchronously.
     */
    public static void putDate(SharedPreferences prefs, String key, Date date, TimeZone zone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key + "_value", date.getTime());
        editor.putString(key + "_zone", zone.getID());
        editor.commit();
    }
    private FragmentActivity getActivity(){
        return myActivity;
    }
    /**
     * 0 buys the monthly SKU, any other value the yearly one. A purchase starts only with a
     * logged-in Parse user, no Play or Parse subscription and a built mHelper; the result returns
     * through onActivityResult to mPurchaseFinishedListener.
     */
    private void handlePurchase(int monthyOrAnnual) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        Date todayDate = new Date();
        // The backup date is stamped to now before any check, so it is written even when no user
        // is logged in.
        putDate(prefs, "autoBackupDateStore", todayDate, TimeZone.getDefault());
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) {
            SharedPreferences.Editor edit = prefs.edit();
            // Without an account, auto backup is switched off.
            edit.putInt("autoBackupFrequency", Utils.AUTO_BACKUP_FREQ_NEVER);
            edit.commit();
            new CustomToast(getActivity(),
                    "Please create an account/login to purchase a Premium subscription")
                    .show();
        } else {
            boolean bAlreadyHasSub = false;
            if (TabsFragmentActivity.getSubscribedToPro()) {
                bAlreadyHasSub = true;
            }
            if (!bAlreadyHasSub) {
                if (TabsFragmentActivity.getSubscribedByParse()) {
                    bAlreadyHasSub = true;
                }
            }
            if (bAlreadyHasSub) {
                //Popup a box to say subscription already exists
                String titleMsg;
                String bodyMsg;
                // The Parse flag is checked first, so when both flags are set the message names
                // the subscription held elsewhere.
                if (TabsFragmentActivity.getSubscribedByParse()) {
                    titleMsg = getActivity().getString(R.string.secure_already_have_sub_title);
                    bodyMsg = getActivity().getString(R.string.secure_elsewhere_sub_exists);
                } else {
                    titleMsg = getActivity().getString(R.string.secure_already_have_sub_title);
                    bodyMsg = getActivity().getString(R.string.secure_play_sub_exists);
                }
                AlertDialog.Builder myDialog =
                        MyDialog.create(getActivity(),
                                getActivity().getLayoutInflater(), titleMsg, bodyMsg);
                myDialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        }).show();
            } else {
                if (!mHelper.subscriptionsSupported()) {
                    complain("Subscriptions not supported on your device yet. Sorry!");
                } else {
                    // The Parse object ID is sent as developer payload, linking the Play purchase
                    // to this account.
                    String payload = currentUser.getObjectId();
                    // A null old-SKU list starts a new subscription rather than replacing an
                    // existing one.
                    List<String> oldSkus = null;

                    try {
                        if (monthyOrAnnual == 0) {
                            setWaitScreen(true);
                            Log.d(TAG, "Launching purchase flow for 1 month  subscription.");
                            mHelper.launchPurchaseFlow(myActivity, Utils.NEW_MONTHLY, "subs",
                                    oldSkus, RC_REQUEST, mPurchaseFinishedListener, payload);
                        } else {
                            setWaitScreen(true);
                            Log.d(TAG, "Launching purchase flow for 12 month  subscription.");
                            mHelper.launchPurchaseFlow(myActivity, Utils.NEW_ANNUAL, "subs",
                                    oldSkus, RC_REQUEST, mPurchaseFinishedListener, payload);
                        }
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // The wait screen shown just before stays up until the next onResume or
                        // inventory result hides it.
                        Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
                    }
                }
            }
        }
    }

    /**
     * Accepts every purchase; the developer payload is read but not checked.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }

    /**
     * Swaps the two layout containers so one of the main screen and the wait screen is visible at
     * a time.
     */
    void setWaitScreen(boolean set) {
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    /**
     * Rounds via a BigDecimal built from the double's exact binary value, using HALF_UP; negative
     * places throw IllegalArgumentException. Example: round(2.99916, 2) gives 3.0.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;
        // The helper claims only the result of the purchase flow it launched; other results, such
        // as the login screen's, go to super. When mHelper is null, as after onPause disposed it,
        // the method returns earlier without passing the result on or calling updateUi, and
        // onResume refreshes the status instead.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        updateUi();
    }


    /**
     * With a logged-in Parse user the button shows the logout prompt followed by the username;
     * otherwise the not-logged-in label.
     */
    private void setLoginButtonState() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            String userName = ParseUser.getCurrentUser().getUsername();
            String loginString = myContext.getString(R.string.secure_not_logout_prompt);
            loginString += userName;
            btnLogin.setText(loginString);
        } else {
            btnLogin.setText(R.string.secure_not_logged_in);
        }
    }

    /**
     * Three cases: no Parse user, a Play subscription, or neither; in the last case the end date
     * on the Parse user decides what is shown and sets the Parse flag.
     */
    private void setSubscriptionDate() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) {
            // In this branch the date and intro text are first made visible and then hidden at the
            // end, so both end up GONE.
            txtSubEndDate.setVisibility(View.VISIBLE);
            txtSubIntroText.setText(R.string.secure_subs_sub_date);
            btnCancelSub.setVisibility(View.GONE);
            btnMonthlySubscriptions.setVisibility(View.VISIBLE);
            btnYearlySubscriptions.setVisibility(View.VISIBLE);
            txtSubEndDate.setText(R.string.general_na);
            txtSubIntroText.setVisibility(View.GONE);
            txtSubEndDate.setVisibility(View.GONE);
        } else {
            // A Play subscription hides the date and shows the cancel button, which opens the
            // store listing.
            if (TabsFragmentActivity.getSubscribedToPro()) {
                txtSubEndDate.setVisibility(View.GONE);
                txtSubIntroText.setText(R.string.secure_got_play_sub);
                btnCancelSub.setVisibility(View.VISIBLE);
                btnMonthlySubscriptions.setVisibility(View.VISIBLE);
                btnYearlySubscriptions.setVisibility(View.VISIBLE);
            } else {
                txtSubEndDate.setVisibility(View.VISIBLE);
                txtSubIntroText.setText(R.string.secure_subs_sub_date);
                btnCancelSub.setVisibility(View.GONE);
                btnMonthlySubscriptions.setVisibility(View.VISIBLE);
                btnYearlySubscriptions.setVisibility(View.VISIBLE);
                txtSubIntroText.setVisibility(View.VISIBLE);
                txtSubEndDate.setVisibility(View.VISIBLE);
                String endDateString = currentUser.getString("subenddate");
                // A user without an end date gets the sentinel "1971-01-01" saved, which here and
                // in getParseSubscriptionStatus means never purchased.
                if (endDateString == null) {
                    endDateString = "1971-01-01";
                    currentUser.put("subenddate", endDateString);
                    currentUser.saveEventually();
                }
                if (endDateString.equals("1971-01-01")) {
                    //no sub
                    txtSubEndDate.setText(R.string.secure_not_purchased);
                    TabsFragmentActivity.setSubscribedToParse(false);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Date date;
                    try {
                        date = sdf.parse(endDateString);
                        String currentDate = "  ";
                        // Example: a stored value for the first of May is shown as "  May 01, "
                        // followed by the year and two trailing spaces.
                        currentDate += DateFormat.format("MMMM dd, yyyy", date);
                        currentDate += "  ";
                        txtSubEndDate.setText(currentDate);
                        // subEnded returns true while the end date is still later than today, so
                        // the Parse flag is set only for a future end date; an end date equal to
                        // today counts as over.
                        if (!subEnded(date)) {
                            TabsFragmentActivity.setSubscribedToParse(false);
                        } else {
                            TabsFragmentActivity.setSubscribedToParse(true);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // An unparseable date shows N/A and counts as no subscription.
                        txtSubEndDate.setText(R.string.general_na);
                        TabsFragmentActivity.setSubscribedToParse(false);
                    }
                }
            }
        }
    }


    /**
     * Normalizes the given date and the current time through toCalendar and returns true when the
     * given one is strictly later. Example: an end date equal to today's date normalizes to the
     * same millis, so the result is false.
     */
    public boolean subEnded(Date dateToUse) {
        Calendar sDate = toCalendar(dateToUse.getTime());
        Calendar eDate = toCalendar(System.currentTimeMillis());
        long milis1 = sDate.getTimeInMillis();
        long milis2 = eDate.getTimeInMillis();
        return milis1 > milis2;
    }

    /**
     * Uses the default time zone and clears the HOUR, MINUTE, SECOND and MILLISECOND fields, so
     * comparisons ignore minutes and smaller units.
     */
    private Calendar toCalendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Refreshes the login button, then the subscription views; both read the current Parse user.
     */
    private void updateUi() {
        // Update the UI
        setLoginButtonState();
        setSubscriptionDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setWaitScreen(false);
        // Each resume starts a full status refresh, rebuilding the billing helper that onPause
        // disposed.
        performBackgroundActivitys();

    }

    /**
     * Both paths end in obtainSubscriptionStatus; with a user it first waits for a background
     * fetch so subenddate matches the server copy.
     */
    private void performBackgroundActivitys() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) {
            Log.d(TAG, "purchase premium  - null user");
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("autoBackupFrequency", Utils.AUTO_BACKUP_FREQ_NEVER);
            edit.commit();
            TabsFragmentActivity.setSubscribedToPro(false);
            TabsFragmentActivity.setSubscribedToParse(false);
            // A logged-out state clears both flags and turns auto backup off before billing runs.
            obtainSubscriptionStatus();
        } else {
            // Refresh the user from Parse before checking the subscription status
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, com.parse.ParseException e) {
                    // Called whether or not the fetch failed; the exception is ignored and the
                    // local user data is used as is.
                    obtainSubscriptionStatus();
                }
            });
        }
    }

    /**
     * Applies the same end-date rules as setSubscriptionDate without touching any view; it runs
     * after inventory results and after a failed setup.
     */
    private void getParseSubscriptionStatus() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            String endDateString = currentUser.getString("subenddate");
            Log.d(TAG, "endDateString :" + endDateString);
            if (endDateString == null) {
                endDateString = "1971-01-01";
                currentUser.put("subenddate", endDateString);
                currentUser.saveEventually();
            }
            if (endDateString.equals("1971-01-01")) {
                //no sub
                TabsFragmentActivity.setSubscribedToParse(false);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date date;
                try {
                    date = sdf.parse(endDateString);
                    if (!subEnded(date)) {
                        TabsFragmentActivity.setSubscribedToParse(false);
                    } else {
                        TabsFragmentActivity.setSubscribedToParse(true);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    TabsFragmentActivity.setSubscribedToParse(false);
                }
            }
        } else {
            TabsFragmentActivity.setSubscribedToParse(false);
        }
    }

    /**
     * Builds the IabHelper and starts its asynchronous setup; receiver registration and the
     * inventory query happen only inside the setup callback.
     */
    private void obtainSubscriptionStatus() {
        String key1 =
                "Fyg7d3tZdXskCBlFW19cdmMWQndzYnFzJy49d3JlDXAXKDt3cVR/dic+N3UDXUxiChU6eVdrYUEUPkZQd3pBZgsWO3ZBY0d6UysIdmZOQ31qOBVyS1Z3ASgeB1gLfX5gPjJGHgNpYX8HATFjAVpCegMPHAFGW05/DhkdUFtsHh51IDwMHURVRAxYFnFUAVMAaQI6QF9VBF8uFktkRmZ3ZSwVFgJABW1tFBcBcQJlBV44VxxcWVhkWgkFE2N/fnFQGykVV1RKQx4DFx0BZBtAXA0HMHZKXlx0HxcQfgUMU1sCLEoMQVtEYQwmSnxqTkwaDVBZQn9aBkYDWRgCX3ZtWWkgN3d7fGFzVwc4AHhhVx4YFUZtfUMHRxAqIl5gYHZWOCA+BX0GUHQkPRFHfm54dTZVMwdgX257Ugk4WGVhA3ZqJBxlC0Z5Vi8KFgx/ZVlzHSolVH12YwcJBEJFfUByRhIJPAJid18eNBY9RnZtb0EpDkZAQ0FeYF8pIGZUAHNJMjA7cXNidXc=";
        String base64EncodedPublicKey = null;
        String key2 = "";
        // The public key used to check purchase signatures comes from Utils.decode applied to key1
        // and the ciper_key string resource.
        base64EncodedPublicKey = Utils.decode(key1, myContext.getString(R.string.ciper_key));
        base64EncodedPublicKey += key2;

        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        // A new helper is created on every call, replacing whatever mHelper held.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup, for example when billing is unavailable, clears the Play flag
                // and falls back to Parse-only status.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    TabsFragmentActivity.setSubscribedToPro(false);
                    getParseSubscriptionStatus();
                    updateUi();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Important: Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(Form_Purchase_Premium.this);
                // From here on, receivedBroadcast re-queries when purchases change outside this
                // screen; onPause and onDestroy unregister it.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                try {
                    List<String> itemsSKUList = new ArrayList<String>();

                    final List<String> subsSKUList = new ArrayList<String>();
                    if (subsSKUList != null) {
                        subsSKUList.add(Utils.OLD_SKU_INFINITE_GAS);
                        subsSKUList.add(Utils.OLD_SKU_INFINITE_GAS_ANNUAL);
                        subsSKUList.add(Utils.NEW_MONTHLY);
                        subsSKUList.add(Utils.NEW_ANNUAL);

                        // The first argument also requests SKU details, which
                        // mGotInventoryListener needs for the prices; no in-app items are queried,
                        // only the four subscription SKUs.
                        mHelper.queryInventoryAsync(true, itemsSKUList, subsSKUList, mGotInventoryListener);
                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // When onPause already unregistered the receiver, unregistering again throws, and the
            // catch is where the field gets cleared. Disposal errors are swallowed the same way.
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            mBroadcastReceiver = null;
        }

        Log.d(TAG, "Destroying helper.");
        try {
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        } catch (Exception e) {
            mHelper = null;
        }
    }

    @Override
    public void onPause() {
        // Releasing billing here means nothing billing-related runs while paused; onResume
        // rebuilds it.
        super.onPause();
        try {
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            // Only a failed unregister clears the field; after a successful one it still holds the
            // old receiver.
            mBroadcastReceiver = null;
        }

        Log.d(TAG, "Destroying helper.");
        try {
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        } catch (Exception e) {
            mHelper = null;
        }
    }

    /**
     * Called when the purchases-updated broadcast arrives; queries the inventory again
     * so that we can update the UI.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // Uses the same listener as the first query, so a broadcast repeats the flag, date and
            // price handling.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Derives the next renewal date from the Play purchase time: it adds one period, then keeps
     * adding periods while the date is before today's normalized time, and saves it with the
     * purchase token on the Parse user. Example: bought on the 15th with months 1, and today is
     * the 20th two months later: one and two periods land before today, three lands after, so the
     * 15th three months after purchase is stored. Nothing is written without a logged-in user.
     */
    private void processSubscriptionResponse(Purchase proSubscription, int months) {
        Calendar calNext = Calendar.getInstance();
        Calendar todaysDate = toCalendar(System.currentTimeMillis());
        calNext.setTimeInMillis(proSubscription.getPurchaseTime());
        calNext.add(Calendar.MONTH, months);
        ParseUser currentUser = ParseUser.getCurrentUser();
        Log.d(TAG, "Token : " + proSubscription.getToken());
        if (currentUser != null) {
            if (calNext != null) {
                String strdate = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Advance the renewal date period by period until it is no longer before today
                while (calNext.getTimeInMillis() < todaysDate.getTimeInMillis()) {
                    calNext.add(Calendar.MONTH, months);
                }
                if (sdf != null) {
                    strdate = sdf.format(calNext.getTime());
                }
                purchaseTokenStr = proSubscription.getToken();
                currentUser.put("subenddate", strdate);
                currentUser.put("playtoken", purchaseTokenStr);
                currentUser.saveEventually();
            }
        }
    }

    /**
     * Only defers to the superclass.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onSearchRequested() {
        // When hosted inside a TabActivity, the search request goes to that parent.
        if (getParent() instanceof TabActivity) {
            TabActivity parent = (TabActivity) getParent();
            return parent.onSearchRequested();
        }
        return super.onSearchRequested();
    }

    /**
     * Writes each existing path into zipFile as a top-level entry; missing paths are skipped
     * silently. Two inputs with the same file name in different folders give a duplicate entry,
     * which ZipOutputStream rejects with a ZipException. The output is closed even when a read or
     * write fails.
     */
    public static void zip(String[] files, String zipFile) throws IOException {
        BufferedInputStream origin = null;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < files.length; i++) {
                File fileExists = new File(files[i]);
                if (fileExists.exists()) {
                    FileInputStream fi = new FileInputStream(files[i]);
                    origin = new BufferedInputStream(fi, BUFFER_SIZE);
                    try {
                        // Entries are stored by file name only
                        ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        origin.close();
                    }
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * Extracts into location, creating it if needed and replacing files that already exist. Every
     * exception is caught and logged here, so callers get no IOException despite the throws
     * clause.
     */
    public static void unzip(String zipFile, String location) throws IOException {
        int size;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            if (!location.endsWith("/")) {
                location += "/";
            }
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
            try {
                // The trailing separator makes the prefix test match whole folder names. With
                // target "/x/out/", an entry resolving to "/x/outside/f" fails, "../f" resolving
                // to "/x/f" fails, and "sub/f" passes.
                String targetDir = f.getCanonicalPath() + File.separator;
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    String path = location + ze.getName();
                    File unzipFile = new File(path);

                    // Skip entries that would land outside the target folder
                    if (!(unzipFile.getCanonicalPath() + File.separator).startsWith(targetDir)) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        File parentDir = unzipFile.getParentFile();
                        if (null != parentDir) {
                            if (!parentDir.isDirectory()) {
                                parentDir.mkdirs();
                            }
                        }

                        // false opens the file in overwrite mode rather than appending.
                        FileOutputStream out = new FileOutputStream(unzipFile, false);
                        BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
                        try {
                            while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                fout.write(buffer, 0, size);
                            }

                            zin.closeEntry();
                        } finally {
                            // Flushed and closed in finally, so the file is released even when a
                            // read fails.
                            fout.flush();
                            fout.close();
                        }
                    }
                }
            } finally {
                zin.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unzip exception", e);
        }
    }

    /**
     * Logs out a present user or otherwise opens the Parse login screen; in both cases it first
     * resets forcedLoggedOut to 0.
     */
    private class loginLogoutButton implements View.OnClickListener {
        public void onClick(View v) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
            ParseUser currentUser = ParseUser.getCurrentUser();
            Log.d(TAG, "parseUserLoggedOut");
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("forcedLoggedOut", 0);
            edit.commit();
            edit.apply();
            if (currentUser != null) {
                ParseUser.logOut();
                // Only the Parse flag is cleared; the Play flag keeps its value until the next
                // status refresh.
                TabsFragmentActivity.setSubscribedToParse(false);
                updateUi();
                new CustomToast(getActivity(),
                        "User Logged Out")
                        .show();
            } else {
                //Not logged in, so open the Parse login screen
                ParseLoginBuilder builder =
                        new ParseLoginBuilder(myActivity);
                // Request code 0 is not RC_REQUEST, so onActivityResult hands the login result to
                // super, and the following onResume refreshes status for the new user.
                startActivityForResult(builder.build(), 0);
            }
        }
    }

    private class purchaseAnnualPremium implements View.OnClickListener {
        public void onClick(View v) {
            // Any non-zero value selects the yearly SKU in handlePurchase.
            handlePurchase(1);
        }
    }

    private class purchaseMonthlyPremium implements View.OnClickListener {
        public void onClick(View v) {
            // 0 selects the monthly SKU in handlePurchase.
            handlePurchase(0);
        }
    }

    /**
     * Opens the store listing for this app's own package through the market scheme;
     * ActivityNotFoundException means no app on the device handles that scheme.
     */
    private class cancelSub implements View.OnClickListener {
        public void onClick(View v) {
            Intent marketIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id="
                            + getActivity().getPackageName()));
            try {
                getActivity().startActivity(marketIntent);
                new CustomToast(getActivity(),
                        "NOTICE : Press Back To Return To App").show();
            } catch (ActivityNotFoundException e) {
                new CustomToast(getActivity(),
                        "Could not launch market").show();
            }
        }
    }

    /**
     * Opens the store listing of the fixed package below, with the same notices and error handling
     * as cancelSub.
     */
    private class buyProVersion implements View.OnClickListener {
        public void onClick(View v) {
            Intent marketIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id="
                            + "com.lansatec.ultimatevaluediary"));
            try {
                getActivity().startActivity(marketIntent);
                new CustomToast(getActivity(),
                        "NOTICE : Press Back To Return To App").show();
            } catch (ActivityNotFoundException e) {
                new CustomToast(getActivity(),
                        "Could not launch market").show();
            }
        }
    }

    /**
     * Maps each currency to a locale that uses it, so a symbol can be rendered as written in such
     * a locale instead of the device's.
     */
    static class CurrencyUtils {
        public static SortedMap<Currency, Locale> currencyLocaleMap;

        static {
            // Currency is not Comparable, so the TreeMap needs this comparator; keying by currency
            // code keeps one entry per currency.
            currencyLocaleMap = new TreeMap<Currency, Locale>(new Comparator<Currency>() {
                public int compare(Currency c1, Currency c2) {
                    return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
                }
            });
            // When several locales share a currency, the one met last in getAvailableLocales order
            // replaces the earlier ones.
            for (Locale locale : Locale.getAvailableLocales()) {
                try {
                    // Currency.getInstance throws for locales without a country, such as a bare
                    // language, and those are skipped.
                    Currency currency = Currency.getInstance(locale);
                    currencyLocaleMap.put(currency, locale);
                } catch (Exception exc) {
                    // Locale has no currency
                }
            }
        }

        public static String getCurrencySymbol(String currencyCode) {
            // Throws IllegalArgumentException for a code that is not a known ISO 4217 currency
            // code; the symbol is rendered in the mapped locale.
            Currency currency = Currency.getInstance(currencyCode);
            System.out.println(currencyCode + ":-" + currency.getSymbol(currencyLocaleMap.get(currency)));
            return currency.getSymbol(currencyLocaleMap.get(currency));
        }
    }

}
