/*
 * Covers the food database tab and the screens that it or the host opens, against the built-in
 * data and a local Parse server. A test starts the app through AppHost and searches or picks a
 * category, then opens an item with AppHost.next or open and taps track, favourite or report.
 * stored() then reads back what slot 5's diary and favourites tables hold. AsyncTasks run inline
 * from runTasksInPlace, so results are listed as soon as search returns. reports() and
 * parseBarcodeItems read what reached the server. The list helpers fetch off-screen rows through
 * the adapter so every row can be read and tapped.
 */
package com.lansatec.ultimatelibrary;

import static com.lansatec.ultimatelibrary.AppHost.idle;
import static com.lansatec.ultimatelibrary.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.parse.ParseUser;

/** The food database tab, the screens it opens and those the host starts. */
@RunWith(RobolectricTestRunner.class)
public class FoodDatabaseTest {

	@Before
	public void runTasksInPlace() {
		// The searches' AsyncTasks run where they are started, so a test reads their results at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static TabsFragmentActivity databaseTab() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// Shows the database tab, and idle runs what the tap queued.
		tabs.findViewById(R.id.tab_btn_database).performClick();
		idle();
		return tabs;
	}

	private static void search(Activity screen, int box, int button, String term) {
		// Fills the box, taps its go button and idles so queued work finishes.
		screen.<EditText>findViewById(box).setText(term);
		screen.findViewById(button).performClick();
		idle();
	}

	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden view and everything under it adds nothing, so only visible text is joined.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// The view's own text comes first, then each child's, depth first, one line each.
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	private static View row(ListView rows, int pos) {
		// A row already laid out is used as it is; one scrolled off is built by the adapter, so
		// rows past the screen can still be read.
		int shown = pos - rows.getFirstVisiblePosition();
		return shown >= 0 && shown < rows.getChildCount() ? rows.getChildAt(shown) : rows.getAdapter().getView(pos, null, rows);
	}

	/** Every row of the list, scrolled through. */
	private static String listed(Activity screen, int list) {
		ListView rows = screen.findViewById(list);
		StringBuilder out = new StringBuilder();
		// getCount covers every adapter row, not only the visible ones.
		for (int pos = 0; pos < rows.getCount(); pos++)
			out.append(texts(row(rows, pos)));
		return out.toString();
	}

	/** Scrolls to the row of the list that holds the text and taps it. */
	private static void pick(Activity screen, int list, String text) {
		ListView rows = screen.findViewById(list);
		for (int pos = 0; pos < rows.getCount(); pos++) {
			if (texts(row(rows, pos)).contains(text)) {
				// Clicks with the row's view, position and id as a real tap would; only the first
				// matching row is tapped.
				rows.performItemClick(row(rows, pos), pos, rows.getItemIdAtPosition(pos));
				idle();
				return;
			}
		}
		// With no match the whole list goes into the failure message.
		fail(text + " is not listed:\n" + listed(screen, list));
	}

	private static int count(String text, String part) {
		// A limit of -1 keeps trailing empty pieces, so pieces minus one is the number of
		// occurrences; "a,b," split on "," gives 3 pieces and 2 occurrences, and quote makes the
		// part literal.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** Today's diary rows as "name | value x servings" and the food favourites as "name | value". */
	private static List<String> stored(Activity screen, boolean favourites) {
		MyApplication app = (MyApplication) screen.getApplication();
		// Opens slot 5 on the given screen to reach its handles in MyApplication.
		app.createAndResumeDbase(5, screen, app);
		List<String> rows = new ArrayList<>();
		if (favourites) {
			DBase_Favourites f = app.DBaseManager[5].DBFavourites;
			// numberOfItemsSorted bounds the loop over the food favourites.
			for (int i = 0, n = f.numberOfItemsSorted(); i < n; i++)
				rows.add(f.getString(i, DBase_Favourites.POS_DESCRIPTION) + " | " + f.getFloat(i, DBase_Favourites.POS_POINTS));
		} else {
			DBase_PointsDiary d = app.DBaseManager[5].DBPointsDiary;
			// Only today's diary rows are loaded; searchDatabaseGrabDay returns their count.
			for (int i = 0, n = d.searchDatabaseGrabDay(Calendar.getInstance()); i < n; i++)
				rows.add(d.getArrayString(i, DBase_PointsDiary.POS_DESCRIPTION) + " | " + d.getArrayFloat(i, DBase_PointsDiary.POS_POINTS)
						+ " x " + d.getArrayFloat(i, DBase_PointsDiary.POS_NUMITEMS));
		}
		return rows;
	}

	private static Activity host(Class<? extends Activity> screen, Bundle extras) {
		// Starts the screen as the host would, with the extras given; setup runs it through to
		// resumed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Bundle today(String key, String value) {
		Calendar now = Calendar.getInstance();
		Bundle b = new Bundle();
		b.putString(key, value);
		// The extras set lunch and today's date under the keys the screens read.
		b.putInt("timeofday", Utils.TIME_OF_DAY_LUNCH);
		b.putInt("dateValueYear", now.get(Calendar.YEAR));
		b.putInt("dateValueMonth", now.get(Calendar.MONTH));
		b.putInt("dateValueDay", now.get(Calendar.DAY_OF_MONTH));
		return b;
	}

	@Test
	public void builtInDatabaseShowsACategoryAndFindsAnItemThatIsTrackedAndSavedForOnePortion() {
		TabsFragmentActivity tabs = databaseTab();
		// Poultry is picked from the category list, which then shows three portions.
		pick(tabs, R.id.database_category_mainListView, "Poultry");
		String poultry = listed(tabs, R.id.database_mainListView);
		assertTrue(poultry, poultry.contains("5\nChicken breast grilled\nPortion: 120.0 grams"));
		assertEquals(3, count(poultry, "Portion:"));

		// Spinner position 1 is the built-in source, the one the fallback test below finds
		// selected after the online search fails.
		tabs.<Spinner>findViewById(R.id.spinner_spinner_builtin).setSelection(1);
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, "bread");
		pick(tabs, R.id.database_mainListView, "Bread wholemeal");
		Activity item = AppHost.next(tabs);
		item.<EditText>findViewById(R.id.edit_edt_servings).setText("2");
		item.<Switch>findViewById(R.id.add_to_favs).setChecked(true);
		// Two servings of an item worth 2 show 4.
		assertEquals("4", item.<TextView>findViewById(R.id.database_button_num_points).getText().toString());
		item.findViewById(R.id.btn_track_item).performClick();

		// The diary row keeps one serving's value of 2.0 with 2.0 servings, and the favourite
		// keeps that one-serving value.
		assertEquals("[Bread wholemeal | 2.0 x 2.0]", stored(tabs, false).toString());
		assertEquals("[Bread wholemeal | 2.0]", stored(tabs, true).toString());
	}

	@Test
	public void onlineSearchFindsNamesAndBarcodesOnTheServerAndTracksThePick() {
		TabsFragmentActivity tabs = databaseTab();
		// Left at its first source, this search goes to the server.
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, "bread");
		String shown = listed(tabs, R.id.database_mainListView);
		// Each portion size comes back as its own row, and the 2.5 oz one is picked.
		assertTrue(shown, shown.contains("Wholemeal Bread\n1.3 oz") && shown.contains("Wholemeal Bread\n2.5 oz"));
		pick(tabs, R.id.database_mainListView, "2.5 oz");
		AppHost.next(tabs).findViewById(R.id.btn_track_item).performClick();
		// Tracked as one serving, with the portion joined to the name.
		assertEquals("[Wholemeal Bread - 2.5 oz | 4.0 x 1.0]", stored(tabs, false).toString());

		// Opened to edit that entry: a save refused for an empty name, or a favourite made from it,
		// keeps the diary row.
		Bundle edit = today("mName", "Bread");
		// The extras point the item screen at the diary row just stored, through its row id.
		edit.putInt("launchType", 2);
		edit.putInt("rowId", ((MyApplication) tabs.getApplication()).DBaseManager[5].DBPointsDiary.getArrayInteger(0, DBase_PointsDiary.POS_ROWID));
		edit.putLong("mDate", System.currentTimeMillis());
		Activity item = host(Form_DatabaseFoodValuesPlus.class, edit);
		// With the name emptied, the track tap leaves the stored row as it was.
		item.<EditText>findViewById(R.id.edit_edt_scan_name).setText("");
		item.findViewById(R.id.btn_track_item).performClick();
		item.<EditText>findViewById(R.id.edit_edt_scan_name).setText("Bread");
		// A favourite made from the edit screen adds to favourites and leaves the diary row.
		item.findViewById(R.id.btn_fav_item).performClick();
		assertEquals("[Wholemeal Bread - 2.5 oz | 4.0 x 1.0]", stored(tabs, false).toString());
		assertEquals(1, stored(tabs, true).size());

		// A barcode the server knows lists the submit row first and the matching item after it.
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, "2000000000022");
		shown = listed(tabs, R.id.database_mainListView);
		assertTrue(shown, shown.startsWith("Submit Missing Barcode\n"));
		assertTrue(shown, shown.contains("Semi Skimmed Milk\n1 glass (250ml)"));
	}

	private static String reports() throws Exception {
		// The local server writes reports to this file; a missing file reads as empty so
		// before-and-after compares still work.
		java.nio.file.Path file = Paths.get("stubs/server/run/reports.csv");
		return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
	}

	private static void sendReport(String text) {
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		EditText box = null;
		// The last EditText among the dialog's touchable views is taken as the report box.
		for (View v : report.getWindow().getDecorView().getTouchables())
			if (v instanceof EditText)
				box = (EditText) v;
		box.setText(text);
		// The neutral button sends the report, and idle lets the send run.
		report.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
	}

	@Test
	public void aWrongItemIsReportedFromItsScreenWithEnoughText() throws Exception {
		TabsFragmentActivity tabs = databaseTab();
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, "cola");
		pick(tabs, R.id.database_mainListView, "Cola");
		Activity item = AppHost.next(tabs);
		item.findViewById(R.id.btn_report_item).performClick();
		String before = reports();
		// Text this short sends nothing and keeps the dialog open.
		sendReport("Too short");
		assertEquals(before, reports());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The nanoTime suffix makes the note unique, so a match cannot come from an earlier run.
		String note = "Cola can says 139 kcal " + System.nanoTime();
		sendReport(note);
		assertEquals(item.getString(R.string.general_reportsuccess), toast());
		// The line holds the quoted note and the item's database id, 1008, as CSV fields.
		assertTrue(reports().contains("\"" + note + "\",\"1008\""));
	}

	@Test
	public void aRestaurantFromTheServersListGivesItsDishesAndOneIsTracked() {
		TabsFragmentActivity tabs = databaseTab();
		// Eating Out opens the server's restaurant list on its own screen.
		pick(tabs, R.id.database_category_mainListView, "Eating Out");
		Activity restaurants = AppHost.next(tabs);
		idle();
		// Three restaurants, in the order listed.
		assertEquals("Burger Place\nPizza Corner\nTaco Stand\n", listed(restaurants, R.id.favourites_mainListView));
		pick(restaurants, R.id.favourites_mainListView, "Burger Place");
		Activity dishes = AppHost.next(restaurants);
		idle();
		pick(dishes, R.id.favourites_mainListView, "Cheeseburger");
		AppHost.next(dishes).findViewById(R.id.btn_track_item).performClick();
		assertEquals("[Cheeseburger - 1 burger | 8.0 x 1.0]", stored(tabs, false).toString());
	}

	@Test
	public void smartPlansSearchOnlinePickAPortionTrackSubmitOldDataAndEatOut() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// AppHost switches to the plan of checkBox4, after which the tab shows the smart search
		// layout.
		AppHost.subscribeAndSwitchPlan(R.id.checkBox4);
		idle();
		tabs.findViewById(R.id.tab_btn_database).performClick();
		idle();
		search(tabs, R.id.smart_searchtext, R.id.smart_searchdatabase, "bread");
		pick(tabs, R.id.smart_mainListView, "Wholemeal Bread");
		Activity item = AppHost.next(tabs);
		// The serving row opens a list of servings; picking the second fills 160 into the first
		// nutrition field.
		item.findViewById(R.id.serving_select_row).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("160", item.<EditText>findViewById(R.id.edit_edt_food_nutrion_one).getText().toString());
		item.findViewById(R.id.btn_track_item).performClick();
		// Tracked with the picked serving in the name and a value of 5.0.
		assertEquals("[Wholemeal Bread - 2 slices (72g) | 5.0 x 1.0]", stored(tabs, false).toString());
		// Opened to edit that entry: a refused save and a favourite made from it keep the diary row.
		databaseEntry entry = new databaseEntry();
		// The edit screen reads this databaseEntry parcel, which carries the stored row's id and a
		// name.
		entry.rowId = ((MyApplication) tabs.getApplication()).DBaseManager[5].DBPointsDiary.getArrayInteger(0, DBase_PointsDiary.POS_ROWID);
		entry.name = "Bread";
		entry.desc = "";
		entry.calories = 80;
		Bundle edit = today("name", "Bread");
		edit.putInt("launchType", 2);
		edit.putLong("mDate", System.currentTimeMillis());
		edit.putParcelable("dataBaseEntry", entry);
		item = host(Form_DatabaseFoodSmartValues.class, edit);
		// This first tap, before any serving description is typed, leaves the diary row unchanged.
		item.findViewById(R.id.btn_track_item).performClick();
		item.<EditText>findViewById(R.id.edit_edt_serving_desc).setText("1 slice");
		// With a description typed, the favourite is saved and the diary row is kept.
		item.findViewById(R.id.btn_fav_item).performClick();
		assertEquals("[Wholemeal Bread - 2 slices (72g) | 5.0 x 1.0]", stored(tabs, false).toString());
		assertEquals(1, stored(tabs, true).size());

		// An item marked as old data is entered again by the user and sent to the server.
		search(tabs, R.id.smart_searchtext, R.id.smart_searchdatabase, "oat bar");
		// Counts the Oat Bar rows before, so one more afterwards shows that a new item reached the
		// server.
		int before = count(listed(tabs, R.id.smart_mainListView), "Oat Bar");
		pick(tabs, R.id.smart_mainListView, "Oat Bar");
		item = AppHost.next(tabs);
		// An item marked as old data opens with empty nutrition fields for the user to fill.
		assertEquals("", item.<EditText>findViewById(R.id.edit_edt_food_nutrion_one).getText().toString());
		int[] fields = {R.id.edit_edt_food_nutrion_one, R.id.edit_edt_food_nutrion_two, R.id.edit_edt_food_nutrion_three, R.id.edit_edt_food_nutrion_four};
		String[] values = {"120", "1", "8", "2.5"};
		for (int i = 0; i < fields.length; i++)
			item.<EditText>findViewById(fields[i]).setText(values[i]);
		// Tracking also sends the entered values to the server; idle lets that finish.
		item.findViewById(R.id.btn_track_item).performClick();
		idle();
		search(tabs, R.id.smart_searchtext, R.id.smart_searchdatabase, "oat bar");
		assertEquals(before + 1, count(listed(tabs, R.id.smart_mainListView), "Oat Bar"));

		// Dining out from the smart layout; the dish tracked here becomes the third diary row.
		tabs.findViewById(R.id.smart_diningout).performClick();
		Activity restaurants = AppHost.next(tabs);
		idle();
		pick(restaurants, R.id.favourites_mainListView, "Noodle Bar");
		Activity dishes = AppHost.next(restaurants);
		idle();
		pick(dishes, R.id.favourites_mainListView, "Chicken noodles");
		AppHost.next(dishes).findViewById(R.id.btn_track_item).performClick();
		List<String> diary = stored(tabs, false);
		assertEquals(3, diary.size());
		// Only the name and portion are checked, not the value.
		assertTrue(diary.toString(), diary.get(2).startsWith("Chicken noodles - 1 box | "));
	}

	/** The intent that started the screen, passing over others started meanwhile (the diary's one-time notes). */
	private static Intent started(Activity from, Class<? extends Activity> screen) {
		// Skips intents for other screens started meanwhile, and throws if none is for the one
		// wanted.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
				return i;
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// The screen is built from the intent that started it and set up through to resumed.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	private static void chooseScanner(Activity config, int box) {
		// Ticks a scanner choice and confirms it with the picked-scanner button.
		config.findViewById(box).performClick();
		config.findViewById(R.id.btn_pickedscanner).performClick();
	}

	@Test
	public void theDiaryScanButtonAsksForAScannerThenSearchesWhatEachScannerReads() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// A camera feature and permission let the scan button start the database screen.
		shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tabs.findViewById(R.id.diary_btn_scan).performClick();
		// Built by hand and held as a controller, so later pause and resume can stand for coming
		// back from each screen it starts.
		ActivityController<Form_DataBase> database = Robolectric.buildActivity(Form_DataBase.class, started(tabs, Form_DataBase.class)).setup();
		Form_DataBase screen = database.get();
		idle();
		// The database screen has started the scanner choice screen, where checkBox1 stores
		// scanner type "0".
		Activity config = open(screen, Form_ScannerConfigFromDatabase.class);
		chooseScanner(config, R.id.checkBox1);
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(tabs).getString("newScannerTypeII", ""));

		// Pause and resume run as on coming back from the choice screen, so the new scanner is
		// used.
		database.pause().resume();
		screen.findViewById(R.id.activity_database_barcode_btn).performClick();
		FragmentActivity scan = open(screen, Form_ScanActivityFromDatabase.class);
		// The camera is a device: the read it would hand over is given to the scanner's callback.
		((Form_ScanFragment) scan.getSupportFragmentManager().findFragmentById(R.id.scan_fragment_container))
				.handleResult(new Result("2000000000022", null, null, BarcodeFormat.EAN_13));
		assertTrue(scan.isFinishing());
		// Resuming the database screen searches the code that was read.
		database.pause().resume();
		idle();
		assertTrue(listed(screen, R.id.database_mainListView).contains("Semi Skimmed Milk"));

		screen.findViewById(R.id.activity_database_barcode_btn).performClick();
		// Leaving the scan with no read makes the next resume offer a scanner change.
		open(screen, Form_ScanActivityFromDatabase.class).onBackPressed();
		database.pause().resume();
		assertEquals(screen.getString(R.string.scannerChange_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// An outside scanner not installed is offered from the store; an installed one is sent the scan.
		config = Robolectric.buildActivity(Form_ScannerConfigFromDatabase.class).setup().get();
		chooseScanner(config, R.id.checkBox3);
		// Not installed, so the positive button starts a store search intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://search?q=pname:com.visionsmarts.pic2shop", shadowOf(config).getNextStartedActivity().getDataString());
		// Once this package is installed, the scan button sends it a SCAN intent addressed to that
		// package.
		PackageInfo zxing = new PackageInfo();
		zxing.packageName = "com.google.zxing.client.android";
		shadowOf(tabs.getPackageManager()).installPackage(zxing);
		chooseScanner(config, R.id.checkBox4);
		database.pause().resume();
		screen.findViewById(R.id.activity_database_barcode_btn).performClick();
		Intent sent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", sent.getAction());
		assertEquals(zxing.packageName, sent.getPackage());
		// A result with SCAN_RESULT searches that code; one without it shows the bad-intent toast.
		shadowOf(screen).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2000000000053"));
		idle();
		assertTrue(listed(screen, R.id.database_mainListView).contains("Cola"));
		shadowOf(screen).receiveResult(sent, Activity.RESULT_OK, new Intent());
		assertEquals(screen.getString(R.string.scan_error_badintent), toast());
	}

	private static String parseBarcodeItems(String barcode) throws Exception {
		// The master key comes from the environment when it is set, else the local server's
		// default.
		String key = System.getenv("PARSE_MASTER_KEY");
		// A Parse REST query whose where parameter is a URL-encoded JSON filter on the barcode
		// field.
		String where = URLEncoder.encode("{\"barcode\":\"" + barcode + "\"}", "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/classes/barcodeitems?where=" + where).openConnection();
		c.setRequestProperty("X-Parse-Application-Id", "ultimatevaluediary");
		c.setRequestProperty("X-Parse-Master-Key", key != null ? key : "ultimatevaluediary-master-local");
		// Returns the raw JSON reply, in which the caller looks for a File-typed field.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The device's media store: a photo file handed to the camera is scanned in place (targetSdk 23 asks for it). */
	public static class MediaStandIn extends android.content.ContentProvider {
		/**
		 * Answers any method with the given path as a file Uri under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String file, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(file)));
			return out;
		}

		/**
		 * The remaining members return fixed answers; only call is used.
		 */
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps a "Submit Missing Barcode" row and the pop-up's food (0) or alcohol (1) choice. */
	private static <T extends Activity> T submitFrom(TabsFragmentActivity tabs, int choice, Class<T> screen) {
		// Taps the submit row, chooses food or alcohol in the pop-up and builds the screen that
		// choice started.
		pick(tabs, R.id.database_mainListView, "Submit Missing Barcode");
		AppHost.popupItem(choice).performClick();
		return open(tabs, screen);
	}

	@Test
	public void aBarcodeNotFoundIsSubmittedWithItsPhotoAndIsFoundAfterwards() throws Exception {
		ParseUser user = new ParseUser();
		// The name is new on each run, so each sign-up makes a new user.
		user.setUsername("food-" + System.nanoTime());
		user.setPassword("pw");
		user.signUp();
		TabsFragmentActivity tabs = databaseTab();
		shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// A camera app registered for ACTION_IMAGE_CAPTURE gives the photo button a handler.
		shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// The pictures directory must exist for the photo file to be created in it.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
		// MediaStandIn is registered under the media store's authority.
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);

		// A barcode the server knows: both submit screens open with its name.
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, "2000000000022");
		// For a barcode the server knows, both submit screens open with the server's name.
		assertEquals("Semi Skimmed Milk", submitFrom(tabs, 1, Form_UploadAlchBarcode.class).<EditText>findViewById(R.id.edit_edt_scan_name).getText().toString());
		assertEquals("Semi Skimmed Milk", submitFrom(tabs, 0, Form_Uploadbarcode.class).<EditText>findViewById(R.id.edit_edt_scan_name).getText().toString());

		// 5000000000000 plus nanoTime mod 999999999999 lies between 5000000000000 and
		// 5999999999998, always 13 digits and new to the server on each run.
		String upc = Long.toString(5000000000000L + System.nanoTime() % 999999999999L);
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, upc);
		Form_Uploadbarcode upload = submitFrom(tabs, 0, Form_Uploadbarcode.class);
		int[] fields = {R.id.edit_edt_scan_name, R.id.edit_edt_portion_name, R.id.edit_scan_edt_protein, R.id.edit_scan_edt_carbs, R.id.edit_scan_edt_fat,
				R.id.edit_scan_edt_fiber, R.id.edit_scan_edt_calories, R.id.edit_scan_edt_satfat, R.id.edit_scan_edt_sugar};
		String[] values = {"Rye & Oat Crackers", "1 pack (25g)", "2", "18", "3", "1", "110", "0.5", "1"};
		for (int i = 0; i < fields.length; i++)
			upload.<EditText>findViewById(fields[i]).setText(values[i]);
		upload.findViewById(R.id.edit_scan_favourites_photobtn).performClick();
		// The photo button starts the camera for a result, and EXTRA_OUTPUT names the file.
		Intent capture = shadowOf(upload).getNextStartedActivityForResult().intent;
		// The camera app's part: the photo goes to the file the app named.
		try (FileOutputStream photo = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			// A small 40 by 30 PNG is written to that path before the result is delivered.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		}
		// OK with no data: the screen loads the image from the file it named.
		shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
		assertNotNull(upload.<android.widget.ImageView>findViewById(R.id.scanImage).getDrawable());
		upload.findViewById(R.id.edit_scan_favourites_okbtn).performClick();
		// OK in the confirm dialog submits the item.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_favourite_okbtn).performClick();
		idle();
		assertTrue(upload.isFinishing());

		// The new item is found by the same search straight away.
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, upc);
		assertTrue(listed(tabs, R.id.database_mainListView).contains("Rye & Oat Crackers\n1 pack (25g)"));
		String saved = "";
		// The photo reaches the server in the background, so the record is polled up to 50 times,
		// 200 ms apart, until it has a File field.
		for (int i = 0; i < 50 && !saved.contains("\"File\""); i++) {
			Thread.sleep(200);
			AppHost.idleNow();
			saved = parseBarcodeItems(upc);
		}
		assertTrue(saved, saved.contains("\"__type\":\"File\""));
	}

	@Test
	public void hostStartedRestaurantResultsOpenBuiltInItemsForTheDiaryAndFavourites() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// The host starts offline results for one restaurant, for lunch today.
		Activity results = host(Form_RestaurantOfflineResults.class, today("restName", "Pizza Corner"));
		idle();
		assertEquals("Pizza Corner Margherita slice\nValue: 7.0 , Portion: 100.0 grams\nPizza Corner Garden salad\nValue: 1.0 - 1 x 1 item  bowl\n",
				listed(results, R.id.favourites_mainListView));
		pick(results, R.id.favourites_mainListView, "Margherita");
		Activity item = open(results, Form_DataBase_Item_Page.class);
		item.<EditText>findViewById(R.id.input_calc_propoint_portionsize).setText("150");
		item.findViewById(R.id.btn_database_entry_calc).performClick();
		// 150 g against the 100 g portion gives 7.0 × 1.5 = 10.5, shown as 11.0.
		assertEquals("11.0", item.<TextView>findViewById(R.id.txt_value_numpoints).getText().toString());
		item.findViewById(R.id.btn_database_entry_adddiary).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		// One plus tap takes the servings to 1.5, the count stored below.
		add.findViewById(R.id.btn_add_to_points_portions_plus).performClick();
		add.findViewById(R.id.add_to_points_okbtn).performClick();
		assertTrue(item.isFinishing());
		assertEquals("[Pizza Corner Margherita slice | 11.0 x 1.5]", stored(tabs, false).toString());

		pick(results, R.id.favourites_mainListView, "Garden salad");
		item = open(results, Form_DataBase_Item_Page.class);
		// The garden salad goes to favourites with its value of 1.0.
		item.findViewById(R.id.btn_database_entry_addfavs).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_favourites_okbtn).performClick();
		assertEquals("[Pizza Corner Garden salad | 1.0]", stored(tabs, true).toString());

		// per 100 g with a 120 g portion: the page opens at the portion and value the list shows
		results = host(Form_RestaurantOfflineResults.class, today("restName", "Burger Place"));
		idle();
		assertTrue(listed(results, R.id.favourites_mainListView).contains("Cheeseburger\nValue: 10.0 , Portion: 120.0 grams"));
		pick(results, R.id.favourites_mainListView, "Cheeseburger");
		item = open(results, Form_DataBase_Item_Page.class);
		// The page opens at per 100 g, a 120 g portion and a value of 10.0, as the list showed.
		assertEquals("100 120 10.0", AppHost.text(item, R.id.database_per_grams) + " " + AppHost.text(item, R.id.input_calc_propoint_portionsize)
				+ " " + AppHost.text(item, R.id.txt_value_numpoints));
	}

	@Test
	public void hostStartedOnlineItemPagesAndTheEstimatorAddTheirValues() throws Exception {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		Bundle cola = today("name", "Cola");
		cola.putString("serving", "1 can");
		cola.putFloat("carbs", 35);
		cola.putInt("databaseid", 1008);
		Activity item = host(Form_OnlineDataBase_Item_Page.class, cola);
		// 35 carbs for one can show 4.0, the value the diary stores below.
		assertEquals("4.0", item.<TextView>findViewById(R.id.txt_value_numpoints).getText().toString());
		item.findViewById(R.id.btn_database_entry_adddiary).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_points_okbtn).performClick();

		cola.putFloat("protein", 3);
		cola.putInt("override", Utils.OVERRIDE_FIXED);
		// The fixed-value page with OVERRIDE_FIXED stores the favourite at 3.0.
		item = host(Form_OnlineDataBase_Fixed_Item_Page.class, cola);
		item.findViewById(R.id.btn_database_entry_addfavs).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_favourites_okbtn).performClick();
		// Its report carries the same database id, 1008.
		item.findViewById(R.id.btn_database_entry_report).performClick();
		String note = "Fixed cola value is wrong " + System.nanoTime();
		sendReport(note);
		assertTrue(reports().contains("\"" + note + "\",\"1008\""));

		// The estimator is built directly and shown focused, with no screen below it.
		Activity estimator = AppHost.showFocused(Robolectric.buildActivity(Form_CalcPoints_Estimator.class).create());
		estimator.<EditText>findViewById(R.id.input_calc_propoint_calories).setText("200");
		estimator.findViewById(R.id.high_fat_carbs).performClick();
		// 200 / 35 = 5.71 rounds to 6, and the ticked box adds 1; a pause and resume keeps both.
		AppHost.comeBack(estimator);
		assertEquals("7.0", estimator.<TextView>findViewById(R.id.text_calc_propoint_pointval).getText().toString());
		estimator.findViewById(R.id.btn_calc_propoints_adddiary).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		add.<EditText>findViewById(R.id.add_to_points_edttext).setText("Party plate");
		// The add dialog stores the named entry at the estimator's 7.0.
		add.findViewById(R.id.add_to_points_okbtn).performClick();

		// Both diary rows are today's, in the order they were added.
		assertEquals("[Cola - 1 can | 4.0 x 1.0, Party plate | 7.0 x 1.0]", stored(tabs, false).toString());
		assertEquals("[Cola - 1 can | 3.0]", stored(tabs, true).toString());
	}

	@Test
	public void searchRulesNoServerFallbackAndFixedValueItems() {
		TabsFragmentActivity tabs = databaseTab();
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, "b");
		// A one-character term gets the two-character toast, and the categories stay shown.
		assertEquals(tabs.getString(R.string.database_mintwochars), toast());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.database_category_mainListView).getVisibility());

		// With no server answering, the online search falls back to the built-in database.
		shadowOf((android.net.ConnectivityManager) tabs.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the online search fails, and the screen switches the spinner to
		// the built-in source and lists its matches.
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, "bread");
		assertEquals(tabs.getString(R.string.database_erroronline), toast());
		assertEquals(1, tabs.<Spinner>findViewById(R.id.spinner_spinner_builtin).getSelectedItemPosition());
		String shown = listed(tabs, R.id.database_mainListView);
		assertTrue(shown, shown.contains("Bread wholemeal") && shown.contains("Bread white sliced"));

		// A fixed-value item: the servings multiply the value shown; the diary keeps one portion's value.
		search(tabs, R.id.activity_database_search, R.id.activity_database_search_go_btn, "digestive");
		pick(tabs, R.id.database_mainListView, "Digestive biscuit");
		Activity item = AppHost.next(tabs);
		// The fixed value shows as 2, and 1.5 servings show 3.
		assertEquals("2", item.<EditText>findViewById(R.id.edit_edt_item_value).getText().toString());
		item.<EditText>findViewById(R.id.edit_edt_servings).setText("1.5");
		assertEquals("3", item.<TextView>findViewById(R.id.database_button_num_points).getText().toString());
		item.findViewById(R.id.btn_track_item).performClick();
		// The diary keeps 2.0 per serving, with 1.5 servings.
		assertEquals("[Digestive biscuit - 1 x 1 item  piece | 2.0 x 1.5]", stored(tabs, false).toString());
	}
}
