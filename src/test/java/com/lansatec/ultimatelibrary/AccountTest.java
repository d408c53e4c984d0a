/*
 * Robolectric tests that drive the app's screens against a Parse server on localhost:1337. They
 * check what a user sees for premium features, Parse login and the purchase screen, cloud backup
 * and restore, and local backup, restore, rebuild and email. Each test makes its own user through
 * the REST users endpoint with the master key, so names never collide. Helpers tap views and press
 * dialog buttons, then poll the main looper until a toast or a new dialog appears, because Parse
 * calls and background tasks finish on other threads.
 */
package com.lansatec.ultimatelibrary;

import static com.lansatec.ultimatelibrary.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ui.ParseLoginActivity;

/** Account and subscription, locked features, cloud backup, local backup. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void tearDown() {
		// Runs after every test, including failing ones, before the next test launches the app
		// again.
		AppHost.reset();
	}

	/** Runs the main looper (Parse callbacks, AsyncTask results) until done, for at most 30 s. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// The deadline uses wall-clock time, because Robolectric's clock advances only through
		// idleFor.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Advancing the paused main looper by 50 ms runs callbacks that are due. The real
			// sleep gives network and worker threads time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** A Parse user (password "pw") made on the server with the master key, with the given subenddate. */
	private static String newUser(LocalDate subEnd) throws IOException {
		// nanoTime makes each username unique, so tests can share one server without deleting
		// users.
		String name = "acct-" + System.nanoTime();
		String key = System.getenv("PARSE_MASTER_KEY");
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/users").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("X-Parse-Application-Id", "ultimatevaluediary");
		// The key comes from PARSE_MASTER_KEY when that is set, and from a fixed local fallback
		// otherwise.
		c.setRequestProperty("X-Parse-Master-Key", key != null ? key : "ultimatevaluediary-master-local");
		c.setRequestProperty("Content-Type", "application/json");
		// subenddate is sent as LocalDate's ISO yyyy-MM-dd text. The name holds only letters, a
		// dash and digits, so plain concatenation gives valid JSON.
		c.getOutputStream().write(("{\"username\":\"" + name + "\",\"password\":\"pw\",\"subenddate\":\"" + subEnd + "\"}")
				.getBytes(StandardCharsets.UTF_8));
		// A 201 Created confirms the user exists before the app tries to log in with it.
		assertEquals(201, c.getResponseCode());
		return name;
	}

	private static String awaitToast() throws Exception {
		// Relies on click or press having reset toasts first; otherwise an earlier toast would end
		// the wait at once.
		waitFor(() -> toast() != null);
		return toast();
	}

	/** Taps a view of the screen, with no toast shown yet. */
	private static void click(Activity screen, int id) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The next message dialog after the given one, once the task before it has finished. */
	private static AlertDialog awaitDialog(AlertDialog previous) throws Exception {
		// A ProgressDialog is an AlertDialog, so without the type check the wait would end while
		// the task's progress dialog is still showing.
		waitFor(() -> dialog() != previous && !(dialog() instanceof ProgressDialog));
		return dialog();
	}

	private static String dialogText(AlertDialog d) {
		return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	private static void press(AlertDialog d, int which) {
		ShadowToast.reset();
		d.getButton(which).performClick();
		AppHost.idleNow();
	}

	private static String shown(Activity screen, int id) {
		TextView view = screen.findViewById(id);
		// Null means the view is invisible or gone, which is what the tests assert for fields a
		// logged-out screen hides.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString().trim() : null;
	}

	/** Taps Pedometer in the diary's add-activity pop-up; gives the screen it starts, or null. */
	private static Intent tapPedometer(TabsFragmentActivity tabs) throws Exception {
		ListView list = tabs.findViewById(R.id.diary_mainListView);
		// The diary list fills asynchronously, so rows must exist before the divider is searched.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Earlier starts are cleared so the returned intent can only come from this tap; null
		// means the pedometer stayed locked.
		shadowOf(tabs).clearNextStartedActivities();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView divider = row.findViewById(R.id.row_diary_divider_txt);
			// The activity divider is found by its text prefix, not by a fixed row position.
			if (divider != null && divider.getText().toString().startsWith(tabs.getString(R.string.pdiary_activity))) {
				row.findViewById(R.id.divider_plus_icon).performClick();
				break;
			}
		}
		// The fifth pop-up entry must read Pedometer, so a change to the menu order fails here.
		TextView item = (TextView) AppHost.popupItem(4);
		assertEquals("Pedometer", item.getText().toString());
		item.performClick();
		return shadowOf(tabs).getNextStartedActivity();
	}

	/** The locked pedometer's offer, answered "Find out more": the purchase screen it starts. */
	private static ActivityController<Form_Purchase_Premium> openPurchase(TabsFragmentActivity tabs) throws Exception {
		assertNull(tapPedometer(tabs));
		AlertDialog offer = dialog();
		assertEquals("Premium Feature: Sorry, The pedometer is a premium feature.\nUpgrade to premium to use it.",
				dialogText(offer));
		press(offer, DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Form_Purchase_Premium.class.getName(), intent.getComponent().getClassName());
		// setup takes the purchase screen through create, start and resume with the intent the app
		// built.
		return Robolectric.buildActivity(Form_Purchase_Premium.class, intent).setup();
	}

	/** Logs in on the Parse login screen the purchase screen opens and returns to it, as Android would. */
	private static Form_Purchase_Premium logIn(ActivityController<Form_Purchase_Premium> purchase, String name)
			throws Exception {
		Form_Purchase_Premium screen = purchase.get();
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.btn_login_logout).performClick();
		// The purchase screen is paused and stopped by hand, because Robolectric does not move it
		// when another activity starts.
		purchase.pause().stop();
		Activity login = AppHost.next(screen);
		login.<EditText>findViewById(ParseLoginActivity.ID_USERNAME).setText(name);
		login.<EditText>findViewById(ParseLoginActivity.ID_PASSWORD).setText("pw");
		login.findViewById(ParseLoginActivity.ID_LOGIN).performClick();
		// Login goes to the server, so the test polls until the login screen finishes itself.
		waitFor(login::isFinishing);
		// Restart, then the login result, then resume follows Android's order, in which
		// onActivityResult comes after onStart and before onResume.
		purchase.restart();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), null);
		purchase.resume();
		// Waiting for the subscription date to appear is how the test knows the screen has
		// finished handling the login.
		waitFor(() -> shown(screen, R.id.txt_current_sub_actual_date) != null);
		return screen;
	}

	private static int entriesToday(Activity a) {
		// Counts today's diary entries straight from the database, so restores can be checked
		// without the UI.
		return TabsFragmentActivity.mainDataBases(a).DBPointsDiary.searchDatabaseGrabDay(Calendar.getInstance());
	}

	private static void addEntry(Activity a, String name) {
		// Inserts into the diary database for today at breakfast, bypassing the entry screens.
		TabsFragmentActivity.mainDataBases(a).DBPointsDiary.insertManualPointsEntry(name,
				java.sql.Date.valueOf(LocalDate.now()), Utils.TIME_OF_DAY_BREAKFAST, 3, 1, 0);
	}

	private static float usedToday(Activity a) {
		DBase_DailyValues daily = TabsFragmentActivity.mainDataBases(a).DBDailyValues;
		// getDay loads today's values first; the points-used value is then read from slot 0.
		daily.getDay(Calendar.getInstance(), 26);
		return daily.getDayArrayFloat(0, DBase_DailyValues.POS_DAILY_POINTSUSED);
	}

	@Test
	public void aUserWhoseSubscriptionLiesAheadLogsInAsASubscriberAndLogsOut() throws Exception {
		// An end date a year ahead makes the user a live subscriber.
		LocalDate end = LocalDate.now().plusYears(1);
		String name = newUser(end);
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		ActivityController<Form_Purchase_Premium> purchase = openPurchase(tabs);
		assertEquals("Log in", shown(purchase.get(), R.id.btn_login_logout));

		Form_Purchase_Premium screen = logIn(purchase, name);
		assertEquals("Log out " + name, shown(screen, R.id.btn_login_logout));
		assertEquals("Subscription ends:", shown(screen, R.id.txt_current_sub_ends));
		// Uses the same MMMM dd, yyyy pattern, applied to the end date the user was made with.
		assertEquals(android.text.format.DateFormat.format("MMMM dd, yyyy", java.sql.Date.valueOf(end)).toString(),
				shown(screen, R.id.txt_current_sub_actual_date));
		screen.findViewById(R.id.btn_prem_subs_buy_annual).performClick();
		// A subscriber who taps buy gets this dialog instead of a purchase.
		assertEquals("Already Subscribed: Your account already has a subscription from another device.", dialogText(dialog()));
		// With the subscription, the pedometer opens its own screen instead of the offer.
		assertEquals(Form_PedometerRoot.class.getName(), tapPedometer(tabs).getComponent().getClassName());

		click(screen, R.id.btn_login_logout);
		assertEquals("User Logged Out", awaitToast());
		assertEquals("Log in", shown(screen, R.id.btn_login_logout));
		assertNull(shown(screen, R.id.txt_current_sub_actual_date));
		// Logging out also clears Parse's current user and locks the pedometer again.
		assertNull(ParseUser.getCurrentUser());
		assertNull(tapPedometer(tabs));
	}

	@Test
	public void theLockedPedometerOffersPremiumAndLeadsToThePurchaseScreen() throws Exception {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		assertNull(tapPedometer(tabs));
		// Declining the offer starts no screen.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(tabs).getNextStartedActivity());

		Form_Purchase_Premium screen = openPurchase(tabs).get();
		// The purchase screen opens logged out and lists both subscription offers.
		assertTrue(AppHost.screenText(screen).startsWith("Log in\nMonthly Subscription\nYearly Subscription\n"));
	}

	@Test
	public void withoutALoginOrALiveSubscriptionBuyingFindsNoBillingAndLeavesTheAppUnpaid() throws Exception {
		// The subscription ended yesterday, so logging in does not unlock premium.
		LocalDate ended = LocalDate.now().minusDays(1);
		String name = newUser(ended);
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		ActivityController<Form_Purchase_Premium> purchase = openPurchase(tabs);
		click(purchase.get(), R.id.btn_prem_subs_buy_monthly);
		// Buying before any login stops at a toast asking the user to log in.
		assertEquals("Please create an account/login to purchase a Premium subscription", awaitToast());

		Form_Purchase_Premium screen = logIn(purchase, name);
		assertEquals(android.text.format.DateFormat.format("MMMM dd, yyyy", java.sql.Date.valueOf(ended)).toString(),
				shown(screen, R.id.txt_current_sub_actual_date));
		assertFalse(TabsFragmentActivity.bHasSubscription());
		screen.findViewById(R.id.btn_prem_subs_buy_monthly).performClick();
		// Buying while logged in with an ended subscription ends in this error dialog.
		assertEquals("Error: Subscriptions not supported on your device yet. Sorry!", shadowOf(dialog()).getMessage());
		assertFalse(TabsFragmentActivity.bHasSubscription());
		// fetch reloads the user from the server, and subenddate is unchanged, so nothing was
		// recorded as bought.
		assertEquals(ended.toString(), ParseUser.getCurrentUser().fetch().getString("subenddate"));
		assertNull(tapPedometer(tabs));
	}

	@Test
	public void aSubscribersCloudRestoreBringsBackTheLastBackup() throws Exception {
		// Logs in through the Parse SDK instead of the login screen, with a month left on the
		// subscription.
		ParseUser.logIn(newUser(LocalDate.now().plusMonths(1)), "pw");
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		Form_Secure_Backup backup = Robolectric.buildActivity(Form_Secure_Backup.class).setup().get();
		addEntry(tabs, "first");
		click(backup, R.id.btn_backup_data);
		assertEquals("Backup complete", awaitToast());
		addEntry(tabs, "second");
		// the second backup replaces the first, whose file the web server deletes from Parse
		click(backup, R.id.btn_backup_data);
		assertEquals("Backup complete", awaitToast());
		addEntry(tabs, "after the backup");
		// The second backup holds two entries and not the third; all three are in the diary now.
		assertEquals(3, entriesToday(tabs));

		backup.findViewById(R.id.btn_restore_data).performClick();
		AlertDialog warning = dialog();
		assertEquals("Restore Backup", shadowOf(warning).getTitle());
		press(warning, DialogInterface.BUTTON_POSITIVE);
		// Waits past the warning and the progress dialog for the dialog that reports the backup
		// found on the server.
		AlertDialog found = awaitDialog(warning);
		assertTrue(dialogText(found).startsWith("Online Backup: Your last online backup was made on " + LocalDate.now()));
		press(found, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Restore complete", awaitToast());
		// Restore replaces the diary with the second backup, so the entry added after it is gone
		// and 2 remain.
		assertEquals(2, entriesToday(tabs));

		Button daily = backup.findViewById(R.id.btn_backup_seg_middle);
		daily.performClick();
		// The middle segment stores the daily frequency in default preferences and shows its
		// selection with white text.
		assertEquals(Utils.AUTO_BACKUP_FREQ_DAILY, PreferenceManager.getDefaultSharedPreferences(backup).getInt("autoBackupFrequency", -1));
		assertEquals(Color.WHITE, daily.getCurrentTextColor());
	}

	@Test
	public void cloudBackupNeedsALoginAndALiveSubscriptionAndRestoreNeedsABackup() throws Exception {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		Form_Secure_Backup backup = Robolectric.buildActivity(Form_Secure_Backup.class).setup().get();
		// Without a login, each of backup, restore and the right frequency segment only shows a
		// toast.
		for (int id : new int[] { R.id.btn_backup_data, R.id.btn_restore_data, R.id.btn_backup_seg_right }) {
			click(backup, id);
			assertEquals("Not logged in", awaitToast());
		}
		// The right segment's tap changed nothing: the stored frequency is still never.
		assertEquals(Utils.AUTO_BACKUP_FREQ_NEVER, PreferenceManager.getDefaultSharedPreferences(tabs).getInt("autoBackupFrequency", -1));

		ParseUser.logIn(newUser(LocalDate.now().minusDays(1)), "pw");
		for (int id : new int[] { R.id.btn_backup_data, R.id.btn_restore_data, R.id.btn_backup_seg_right }) {
			// The previous dialog is kept so each tap must open a new one rather than match the
			// last tap's dialog.
			AlertDialog before = dialog();
			backup.findViewById(id).performClick();
			assertTrue(dialog() != before);
			assertEquals("Not subscribed: Online backup needs a premium subscription.", dialogText(dialog()));
		}

		ParseUser.logIn(newUser(LocalDate.now().plusDays(1)), "pw");
		// Marks the app as subscribed for this new account, which has no backup for restore to
		// find.
		TabsFragmentActivity.setSubscribedToParse(true);
		backup.findViewById(R.id.btn_restore_data).performClick();
		AlertDialog warning = dialog();
		press(warning, DialogInterface.BUTTON_POSITIVE);
		assertEquals("No Backup Found: No online backup was found for this account.", dialogText(awaitDialog(warning)));
	}

	@Test
	public void localBackupRestoreRebuildAndEmailOnExternalStorage() throws Exception {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// Local backup writes to external storage, so the permission is granted and storage is
		// reported mounted first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Form_Manage_Databases manage = Robolectric.buildActivity(Form_Manage_Databases.class).setup().get();
		addEntry(tabs, "first");

		click(manage, R.id.btn_manage_dbase_exportDbToSdButton);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Backup complete", awaitToast());
		// Once the backup is written, the last-backup line begins with today's ISO date.
		assertTrue(shown(manage, R.id.txt_lastbackup_details).startsWith(LocalDate.now().toString()));
		addEntry(tabs, "after the backup");
		manage.findViewById(R.id.btn_manage_dbase_importDbFromSdButton).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Restore complete", awaitToast());
		// Restoring the local backup drops the entry added after it, leaving 1.
		assertEquals(1, entriesToday(tabs));

		addEntry(tabs, "not yet counted");
		// Rebuild recalculates today's points used from the two entries now in the diary,
		// including the one just added.
		manage.findViewById(R.id.btn_manage_dbase_forceRebuild).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("All data has been rebuilt", awaitToast());
		assertEquals(6f, usedToday(tabs), 0.001f);

		manage.findViewById(R.id.btn_manage_dbase_email).performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		password.<EditText>findViewById(R.id.dialog_password_entered).setText("555429");
		shadowOf(manage).clearNextStartedActivities();
		// The accepted password goes on to the send step.
		password.findViewById(R.id.dialog_password_okbtn).performClick();
		// The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(manage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The email attaches six files from the backup.
		assertEquals(6, files.size());

		// a backup that lacks one of its files fails to restore and leaves the diary as it was
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.lansatec.upcp/tracker").delete());
		manage.findViewById(R.id.btn_manage_dbase_importDbFromSdButton).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Restore failed", awaitToast());
		// The failed restore keeps both entries the diary held before it.
		assertEquals(2, entriesToday(tabs));
	}

	@Test
	public void localRestoreAndEmailNeedABackupAndTheEmailTheRightPassword() throws Exception {
		AppHost.launchToTabs();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Form_Manage_Databases manage = Robolectric.buildActivity(Form_Manage_Databases.class).setup().get();
		// With no backup on storage, restore and email start disabled.
		assertEquals("No backup found", shown(manage, R.id.txt_lastbackup_details));
		assertFalse(manage.findViewById(R.id.btn_manage_dbase_importDbFromSdButton).isEnabled());
		assertFalse(manage.findViewById(R.id.btn_manage_dbase_email).isEnabled());

		click(manage, R.id.btn_manage_dbase_exportDbToSdButton);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Backup complete", awaitToast());
		assertTrue(manage.findViewById(R.id.btn_manage_dbase_email).isEnabled());
		manage.findViewById(R.id.btn_manage_dbase_email).performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		password.<EditText>findViewById(R.id.dialog_password_entered).setText("555428");
		// A rejected password leaves the OK button disabled, so only cancel can close the dialog.
		assertFalse(password.findViewById(R.id.dialog_password_okbtn).isEnabled());
		shadowOf(manage).clearNextStartedActivities();
		ShadowToast.reset();
		password.findViewById(R.id.dialog_password_cancelbtn).performClick();
		assertEquals("Cancelled", awaitToast());
		// Cancelling starts no send screen.
		assertNull(shadowOf(manage).getNextStartedActivity());
	}
}
