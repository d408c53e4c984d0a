/*
 * Drives the diary tab under Robolectric the way a user would. Each test launches into the tabs
 * screen, then adds, edits, favourites or deletes entries through taps and the forms they open. It
 * checks the five header figures, the text of the diary list's rows and the database row counts.
 * The helpers chain together: add taps a meal's plus and returns the started screen, addByValues
 * and addKnown fill and save it and then call comeBack, and header and diaryText read the result.
 * Tests also change static app state such as Utils.FREE_VERSION and the Parse subscription flag,
 * and tearDown hands cleanup to AppHost.reset after every test.
 */
package com.lansatec.ultimatelibrary;

import static com.lansatec.ultimatelibrary.AppHost.comeBack;
import static com.lansatec.ultimatelibrary.AppHost.db;
import static com.lansatec.ultimatelibrary.AppHost.idle;
import static com.lansatec.ultimatelibrary.AppHost.row;
import static com.lansatec.ultimatelibrary.AppHost.tapPopup;
import static com.lansatec.ultimatelibrary.AppHost.tapRow;
import static com.lansatec.ultimatelibrary.AppHost.text;
import static com.lansatec.ultimatelibrary.AppHost.texts;
import static com.lansatec.ultimatelibrary.AppHost.toast;
import static com.lansatec.ultimatelibrary.AppHost.type;
import static com.lansatec.ultimatelibrary.AppHost.weighIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

/** The diary tab, its entries, favourites, meals and activities. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	/**
	 * Runs after each test, because several tests flip static flags (Utils.FREE_VERSION,
	 * TabsFragmentActivity.setSubscribedToParse) that would otherwise carry into the next test in
	 * the same process.
	 */
	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** A fresh install on the diary, past the what's-new screen its first start opens. */
	private static TabsFragmentActivity diary() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// Lets the launch's posted work run first, so the what's-new start is already queued when
		// it is taken off below.
		idle();
		// Takes the what's-new screen off the shadow's started-activity queue, so the next screen
		// read from that queue is the one a test's own tap opened.
		shadowOf(tabs).getNextStartedActivity();
		return tabs;
	}

	/** The subscriber's switch to the smart calorie plan, from the plan screens. */
	private static void toSmartPlan(Activity tabs) {
		// R.id.checkBox4 is the option passed to AppHost's subscribe-and-switch flow. comeBack
		// then returns to the tabs screen so the diary is shown under the new plan.
		AppHost.subscribeAndSwitchPlan(R.id.checkBox4);
		comeBack(tabs);
	}

	/** Each row a list's adapter builds, its texts on one line. */
	private static String listText(Activity activity, int listId) {
		ListView list = activity.findViewById(listId);
		StringBuilder out = new StringBuilder();
		// getView with a null convertView builds every row the adapter holds, not only those on
		// screen. Each row ends with a newline, so an assert can match consecutive rows such as a
		// divider followed by its first entry.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row spreads its text over several views; collapsing whitespace runs to single
			// spaces turns it into one line like "Lunch - Total Value : 30".
			out.append(texts(list.getAdapter().getView(i, null, list)).replaceAll("\\s+", " ").trim()).append('\n');
		}
		return out.toString();
	}

	private static String diaryText(Activity tabs) {
		return listText(tabs, R.id.diary_mainListView);
	}

	private static void tapEntry(Activity tabs, String text, String popupItem) {
		// The row is matched by part of its text, for example "x Pizza", and the pop-up item by
		// its label, such as "Edit", "Delete" or "Add to favourites".
		tapRow(tabs, R.id.diary_mainListView, text);
		tapPopup(popupItem);
	}

	private static void expand(Activity tabs, String meal) {
		// Dividers read "<meal> - Total…". Until its expand icon is clicked, a meal shows only its
		// total, which is why Toast is absent from the text in the second test.
		row(tabs, R.id.diary_mainListView, meal + " - Total").findViewById(R.id.divider_expand_icon).performClick();
	}

	private static void tick(Activity activity, int listId, String... names) {
		for (String name : names) {
			// Clicks each named row's favourites checkbox in turn, so the multi-add button sees
			// every named item ticked.
			row(activity, listId, name).findViewById(R.id.row_favourites_chkbox).performClick();
		}
	}

	/** Taps a divider's plus and an item of the pop-up; returns the screen it opens. */
	private static Activity add(Activity tabs, String meal, String item) {
		// The divider's plus opens the pop-up of ways to add to that meal. Its label, such as
		// "Calculate and add" or "Add from favourites", picks the screen that AppHost.next
		// returns.
		row(tabs, R.id.diary_mainListView, meal + " - Total").findViewById(R.id.divider_plus_icon).performClick();
		tapPopup(item);
		return AppHost.next(tabs);
	}

	private static Dialog dialog() {
		// Returns the most recently shown dialog, which can be one already dismissed. Each check
		// therefore has to come straight after the tap that opened the dialog it means to read.
		return ShadowDialog.getLatestDialog();
	}

	private static void ok(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** Taps the action bar's Save and lets a second pass. */
	private static void save(Activity form) {
		// The idle afterwards runs the work the save posts, so finishing, toasts and database
		// writes can be asserted right away.
		AppHost.save(form);
		idle();
	}

	/** Used, daily left, weekly left, activity earned, activity left. */
	private static String header(Activity tabs) {
		// Joined with single spaces, so a value like "30 -4 45 0 0" reads as 30 used, 4 over the
		// daily allowance, 45 left for the week, none earned and none left.
		return text(tabs, R.id.diary_txt_dailyused_val) + " " + text(tabs, R.id.diary_txt_dailyleft_val) + " "
				+ text(tabs, R.id.diary_txt_weeklyleft_val) + " " + text(tabs, R.id.diary_txt_activityearned_val) + " "
				+ text(tabs, R.id.diary_txt_activityleft_val);
	}

	/** Adds, from a meal's plus, an entry by its values (the US plan asks fat, carbs, protein, fibre). */
	private static void addByValues(Activity tabs, String meal, String name, String... values) {
		Activity form = add(tabs, meal, "Calculate and add");
		type(form, R.id.edit_edt_scan_name, name);
		// The four nutrition fields are filled in order from values, so at least four values must
		// be passed; with fewer, values[i] throws.
		int[] ids = { R.id.edit_edt_food_nutrion_one, R.id.edit_edt_food_nutrion_two, R.id.edit_edt_food_nutrion_three,
				R.id.edit_edt_food_nutrion_four };
		for (int i = 0; i < ids.length; i++) {
			type(form, ids[i], values[i]);
		}
		save(form);
		// comeBack returns to the tabs screen so the header and list are redrawn with the new
		// entry.
		comeBack(tabs);
	}

	private static void addKnown(Activity tabs, String meal, String name, String value) {
		Activity form = add(tabs, meal, "I know the value");
		type(form, R.id.edit_edt_scan_name, name);
		type(form, R.id.edit_edt_item_value, value);
		save(form);
		comeBack(tabs);
	}

	private static void pickDate(Activity tabs, int year, int month, int day) {
		tabs.findViewById(R.id.diary_btn_changedate).performClick();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// DatePicker months count from zero, so (2026, 2, 11) is March 11, as the assert below
		// confirms.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posts, so the date button and header already show the
		// picked day.
		idle();
	}

	@Test
	public void movingBetweenDaysShowsEachDaysEntriesAndTheWeeksTotals() {
		TabsFragmentActivity tabs = diary();
		pickDate(tabs, 2026, 2, 11);
		assertEquals("March 11, 2026 Wednesday", text(tabs, R.id.diary_btn_changedate).trim());
		addKnown(tabs, "Lunch", "Pizza", "30");
		// Pizza's 30 against a daily 26 leaves -4, and those 4 come off the weekly 49, giving 45.
		assertEquals("30 -4 45 0 0", header(tabs));

		tabs.findViewById(R.id.diary_btn_minusday).performClick();
		assertEquals("March 10, 2026 Tuesday", text(tabs, R.id.diary_btn_changedate).trim());
		// The 10th has no entries, so the daily allowance is back at 26. It is in the same week,
		// though, so the weekly figure stays at 45.
		assertEquals("0 26 45 0 0", header(tabs));
		assertTrue(diaryText(tabs).contains("Lunch - Total Value : 0"));

		tabs.findViewById(R.id.diary_btn_plusday).performClick();
		assertEquals("30 -4 45 0 0", header(tabs));
		assertTrue(diaryText(tabs).contains("Lunch - Total Value : 30"));
		// a week starts on Monday: Sunday the 15th is in it, Monday the 16th is not
		pickDate(tabs, 2026, 2, 15);
		assertEquals("0 26 45 0 0", header(tabs));
		tabs.findViewById(R.id.diary_btn_plusday).performClick();
		// Monday the 16th starts a new week, so the weekly allowance returns to its full 49.
		assertEquals("0 26 49 0 0", header(tabs));
	}

	@Test
	public void foodAddedByValuesOrKnownValueShowsUnderItsMealAndChangesTheDayAndWeek() {
		TabsFragmentActivity tabs = diary();
		// A fresh install starts at 26 daily and 49 weekly with nothing earned.
		assertEquals("0 26 49 0 0", header(tabs));
		// 5/3.8889 + 20/9.2105 + 10/10.9375 - 2/12.5 = 4.2
		addByValues(tabs, "Breakfast", "Toast", "5", "20", "10", "2");
		// The 4.2 is shown rounded to 4, and 26 - 4 leaves 22.
		assertEquals("4 22 49 0 0", header(tabs));
		addKnown(tabs, "Lunch", "Pizza", "30");
		// the 8 over the daily 26 come off the weekly 49
		assertEquals("34 -8 41 0 0", header(tabs));

		expand(tabs, "Lunch");
		String diary = diaryText(tabs);
		// Only Lunch was expanded, so Breakfast shows just its total and Lunch lists its entry as
		// "30 … 1.0 x Pizza".
		assertTrue(diary, diary.contains("Breakfast - Total Value : 4\nLunch - Total Value : 30\n30 … 1.0 x Pizza"));
		assertFalse(diary.contains("Toast"));
	}

	@Test
	public void foodOverTheDailyAllowanceUsesExerciseOrTheWeeklyAsTheSettingsSay() {
		TabsFragmentActivity tabs = diary();
		Activity form = add(tabs, "Activity", "I know the value");
		type(form, R.id.exercise_edt_name, "Dancing");
		// Dancing is logged as a known activity value of 5 points earned.
		type(form, R.id.exercise_edt_item_value, "5");
		save(form);
		comeBack(tabs);
		addKnown(tabs, "Dinner", "Curry", "30");
		// exercise first: the 4 over come off the 5 earned
		assertEquals("30 -4 49 5 1", header(tabs));

		android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(tabs);
		// Setting swappingPreference to "1" moves the 4 over from the activity points to the
		// weekly allowance: the weekly figure drops to 45 and all 5 earned are left. comeBack
		// makes the tabs screen read the setting again.
		prefs.edit().putString("swappingPreference", "1").commit();
		comeBack(tabs);
		assertEquals("30 -4 45 5 5", header(tabs));
		// With swapping back at "0" and trackingActivity at "2", the weekly still carries the 4
		// and the activity-left figure shows "--".
		prefs.edit().putString("swappingPreference", "0").putString("trackingActivity", "2").commit();
		comeBack(tabs);
		assertEquals("30 -4 45 5 --", header(tabs));
	}

	@Test
	public void smartPlanAddsFoodFavouritesAndMealsByItsOwnScreensWhileSubscribed() {
		TabsFragmentActivity tabs = diary();
		toSmartPlan(tabs);
		Activity form = add(tabs, "Breakfast", "Calculate and add");
		// Under the smart plan the same pop-up item opens the smart-values form rather than the
		// standard one.
		assertTrue(form instanceof Form_AddEditFoodSmartValues);
		type(form, R.id.edit_edt_scan_name, "Muffin");
		type(form, R.id.edit_edt_food_nutrion_one, "250");
		type(form, R.id.edit_edt_food_nutrion_two, "4");
		type(form, R.id.edit_edt_food_nutrion_three, "10");
		type(form, R.id.edit_edt_food_nutrion_four, "5");
		// 250 x 0.0305 + 4 x 0.275 + 10 x 0.12 - 5 x 0.098 = 9.4
		assertEquals("9", text(form, R.id.addedit_button_num_points));
		form.<android.widget.Switch>findViewById(R.id.add_to_favs).setChecked(true);
		save(form);
		comeBack(tabs);
		// 26 - 9 leaves 17 for the day.
		assertEquals("9 17 49 0 0", header(tabs));
		expand(tabs, "Breakfast");
		tapEntry(tabs, "x Muffin", "Edit");
		form = AppHost.next(tabs);
		assertTrue(form instanceof Form_AddEditFoodSmartValues);
		// Clearing the name makes the save fail, so the form stays open and the day still holds
		// only the one Muffin entry.
		type(form, R.id.edit_edt_scan_name, "");
		save(form);
		assertFalse(form.isFinishing());
		assertEquals(1, db(tabs).DBPointsDiary.searchDatabaseGrabDay(java.util.Calendar.getInstance()));

		// Tea goes straight into the favourites table so that it can be ticked beside Muffin,
		// which the Switch above added as a favourite.
		db(tabs).DBFavourites.insertSmartPointsEntry("Tea", 1, 0, 0, 0, 0, 0, 0, 0, -1, Utils.OVERRIDE_FIXED);
		Activity favs = add(tabs, "Anytime", "Add from favourites");
		tick(favs, R.id.favourites_mainListView, "Muffin", "Tea");
		favs.findViewById(R.id.activity_manage_favourites_multiadd).performClick();
		assertTrue(dialog() instanceof Dialog_Favourites_SmartMultiAddToPointsDiary);
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		assertTrue(favs.isFinishing());
		comeBack(tabs);
		// Muffin and Tea together add 10, taking used from 9 to 19 and daily left to 7.
		assertEquals("19 7 49 0 0", header(tabs));

		Activity meals = add(tabs, "Lunch", "Add a meal");
		meals.findViewById(R.id.activity_manage_meals_create).performClick();
		Activity create = AppHost.next(meals);
		// A new meal is built by ticking favourites on the create screen and naming it in the
		// dialog the multi-add button opens.
		tick(create, R.id.favourites_mainListView, "Muffin", "Tea");
		create.findViewById(R.id.activity_manage_favourites_multiadd).performClick();
		assertTrue(dialog() instanceof Dialog_SmartMeal_AddMeal);
		((EditText) dialog().findViewById(R.id.add_meal_name)).setText("Elevenses");
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		// The create screen finishes after the meal is saved; comeBack reloads the meals list so
		// that Elevenses can be tapped.
		comeBack(meals);
		tapRow(meals, R.id.favourites_mainListView, "Elevenses");
		tapPopup("Add to diary");
		assertTrue(dialog() instanceof Dialog_SmartMeal_MultiAddToPointsDiary);
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		comeBack(tabs);
		// the 3 over the daily 26 come off the weekly 49
		assertEquals("29 -3 46 0 0", header(tabs));
		// Lunch holds only the Elevenses meal, the same 10 as its Muffin and Tea.
		assertTrue(diaryText(tabs).contains("Lunch - Total Value : 10"));
	}

	@Test
	public void smartPlanEntriesAreSavedOnlyWithASubscription() {
		TabsFragmentActivity tabs = diary();
		toSmartPlan(tabs);
		Activity form = add(tabs, "Lunch", "I know the value");
		type(form, R.id.edit_edt_scan_name, "Soup");
		type(form, R.id.edit_edt_item_value, "3");
		// Clears the subscription flag after the smart plan was switched on, so only the save
		// itself meets the check.
		TabsFragmentActivity.setSubscribedToParse(false);
		save(form);
		assertFalse(form.isFinishing());
		// paidFeature's prompt, as no one is logged in to Parse
		assertEquals("Not logged in", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The refused save leaves no diary row for today.
		assertEquals(0, db(tabs).DBPointsDiary.searchDatabaseGrabDay(java.util.Calendar.getInstance()));
	}

	@Test
	public void nothingIsSavedWithoutANameOrWithNothingTicked() {
		TabsFragmentActivity tabs = diary();
		Activity form = add(tabs, "Breakfast", "I know the value");
		type(form, R.id.edit_edt_item_value, "3");
		save(form);
		// A missing name is refused with a toast on both the food form and the activity form, and
		// neither form finishes.
		assertEquals(tabs.getString(R.string.add_food_name_short), toast());
		assertFalse(form.isFinishing());
		form = add(tabs, "Activity", "I know the value");
		type(form, R.id.exercise_edt_item_value, "3");
		save(form);
		assertEquals(tabs.getString(R.string.add_food_name_short), toast());
		assertFalse(form.isFinishing());
		// Neither table gains a row for today from the two refused saves.
		assertEquals(0, db(tabs).DBPointsDiary.searchDatabaseGrabDay(java.util.Calendar.getInstance()));
		assertEquals(0, db(tabs).DBActivityDiary.searchDatabaseTimeOfDay(java.util.Calendar.getInstance()));

		// Jam is put straight into the favourites table so the meal screen below has an item to
		// tick.
		db(tabs).DBFavourites.insertProPointsEntry("Jam", 2, 0, 0, 0, 0, 0, 0, -1, Utils.OVERRIDE_FIXED, 0);
		Activity favs = add(tabs, "Lunch", "Add from favourites");
		favs.findViewById(R.id.activity_manage_favourites_multiadd).performClick();
		// Pressing multi-add with nothing ticked gives the manager_checkmore toast, both on the
		// favourites screen and on the meal create screen.
		assertEquals(tabs.getString(R.string.manager_checkmore), toast());
		Activity meals = add(tabs, "Lunch", "Add a meal");
		meals.findViewById(R.id.activity_manage_meals_create).performClick();
		Activity create = AppHost.next(meals);
		create.findViewById(R.id.activity_manage_favourites_multiadd).performClick();
		assertEquals(tabs.getString(R.string.manager_checkmore), toast());
		tick(create, R.id.favourites_mainListView, "Jam");
		create.findViewById(R.id.activity_manage_favourites_multiadd).performClick();
		((EditText) dialog().findViewById(R.id.add_meal_name)).setText("J");
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		assertEquals(tabs.getString(R.string.scan_mealnamenotenoughchars), toast());
		assertTrue(dialog().isShowing());
		assertEquals(0, db(tabs).DBFavourites.numberOfMealItemsSorted());
	}

	@Test
	public void diaryEntryIsEditedAndDeletedFromItsRow() {
		TabsFragmentActivity tabs = diary();
		addByValues(tabs, "Breakfast", "Toast", "5", "20", "10", "2");
		addKnown(tabs, "Lunch", "Pizza", "30");
		expand(tabs, "Lunch");
		tapEntry(tabs, "x Pizza", "Edit");
		Activity form = AppHost.next(tabs);
		// The edit form opens with the entry's value of 30 already filled in.
		assertEquals("30", text(form, R.id.edit_edt_item_value));
		// a save refused for an empty name keeps the entry; the named save below replaces it
		type(form, R.id.edit_edt_scan_name, "");
		save(form);
		assertFalse(form.isFinishing());
		assertEquals(2, db(tabs).DBPointsDiary.searchDatabaseGrabDay(java.util.Calendar.getInstance()));
		type(form, R.id.edit_edt_scan_name, "Pizza");
		type(form, R.id.edit_edt_item_value, "10");
		// Value 10 at 1.5 servings counts as 15, and with Toast's 4 that makes the 19 used and 7
		// left asserted below.
		type(form, R.id.edit_edt_servings, "1.5");
		save(form);
		comeBack(tabs);
		assertEquals("19 7 49 0 0", header(tabs));
		// The row shows the servings-adjusted 15 beside "1.5 x Pizza".
		assertTrue(diaryText(tabs).contains("15 … 1.5 x Pizza"));

		tapEntry(tabs, "x Pizza", "Delete");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete: Pizza", shadowOf(confirm).getTitle().toString());
		// Only the confirm dialog's positive button deletes the entry; the idle lets the toast and
		// the reload happen.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Deleted: Pizza", toast());
		// With Pizza gone only Toast's 4 remains, and the empty Lunch shows its "No entries yet"
		// row.
		assertEquals("4 22 49 0 0", header(tabs));
		assertTrue(diaryText(tabs).contains("Lunch - Total Value : 0\nNo entries yet"));
	}

	@Test
	public void diaryEntryIsAddedToFavourites() {
		TabsFragmentActivity tabs = diary();
		addByValues(tabs, "Breakfast", "Toast", "5", "20", "10", "2");
		expand(tabs, "Breakfast");
		tapEntry(tabs, "x Toast", "Add to favourites");
		Activity form = AppHost.next(tabs);
		// The favourites form is prefilled from the diary entry, so saving it unchanged copies the
		// entry's name and value.
		assertEquals("Toast", text(form, R.id.edit_edt_scan_name));
		save(form);
		assertEquals(1, db(tabs).DBFavourites.numberOfItemsSorted());
		// The first stored favourite holds the name Toast and the value 4 that the diary entry
		// showed.
		assertEquals("Toast", db(tabs).DBFavourites.getString(0, 2));
		assertEquals(4f, db(tabs).DBFavourites.getFloat(0, 3), 0);
	}

	@Test
	public void favouritesLimitHoldsOnlyInTheFreeBuildWithoutASubscription() {
		TabsFragmentActivity tabs = diary();
		addKnown(tabs, "Lunch", "Pizza", "30");
		expand(tabs, "Lunch");
		// Inserts TOTAL_FAVS_ALLOWED - 1 activity favourites, leaving one slot free; activity rows
		// count toward the same limit as food favourites.
		for (int i = 1; i < Utils.TOTAL_FAVS_ALLOWED; i++) {
			db(tabs).DBFavourites.insertActItemManual("Walk " + i, 0, 0, 1);
		}
		// The limit is checked only when FREE_VERSION is 1. tearDown runs AppHost.reset after the
		// test.
		Utils.FREE_VERSION = 1;
		tapEntry(tabs, "x Pizza", "Add to favourites");
		// With one slot still free the favourites form opens. It is not saved, so the count stays
		// one below the limit.
		assertTrue(AppHost.next(tabs) instanceof Form_AddEditFoodValuesPlus);

		db(tabs).DBFavourites.insertActItemManual("Walk", 0, 0, 1);
		tapEntry(tabs, "x Pizza", "Add to favourites");
		// Once the limit is reached no screen starts, and the paid_title dialog is shown in its
		// place.
		assertNull(AppHost.next(tabs));
		assertEquals(tabs.getString(R.string.paid_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// A subscription lifts the limit even in the free build, so the form opens again.
		TabsFragmentActivity.setSubscribedToParse(true);
		tapEntry(tabs, "x Pizza", "Add to favourites");
		assertTrue(AppHost.next(tabs) instanceof Form_AddEditFoodValuesPlus);
	}

	@Test
	public void favouritesAddOneOrSeveralToTheDiaryAndAreEditedAndDeleted() {
		TabsFragmentActivity tabs = diary();
		// Toast is stored with a per-portion value of 4 and its nutrition values; Jam with a fixed
		// value of 2.
		db(tabs).DBFavourites.insertProPointsEntry("Toast", 4, 10, 20, 5, 2, 0, 0, Utils.FOOD_WEIGHT_TYPE_ITEMS, Utils.OVERRIDE_NONE, 0);
		db(tabs).DBFavourites.insertProPointsEntry("Jam", 2, 0, 0, 0, 0, 0, 0, -1, Utils.OVERRIDE_FIXED, 0);

		Activity favs = add(tabs, "Dinner", "Add from favourites");
		tapRow(favs, R.id.favourites_mainListView, "Toast");
		tapPopup("Add to diary");
		assertTrue(dialog() instanceof Dialog_Favourites_AddToPointsDiary);
		// One tap on the portions plus raises the amount to one and a half portions before OK.
		ok(dialog(), R.id.btn_favs_add_to_points_portions_plus);
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		// The favourites screen finishes after adding, so comeBack must reload the tabs screen
		// before the header is read.
		assertTrue(favs.isFinishing());
		comeBack(tabs);
		// one and a half portions: 15 / 10.9375 + 30 / 9.2105 + 7.5 / 3.8889 - 3 / 12.5 = 6.3
		assertEquals("6 20 49 0 0", header(tabs));
		assertTrue(diaryText(tabs).contains("Dinner - Total Value : 6"));

		favs = add(tabs, "Anytime", "Add from favourites");
		tick(favs, R.id.favourites_mainListView, "Toast", "Jam");
		favs.findViewById(R.id.activity_manage_favourites_multiadd).performClick();
		assertTrue(dialog() instanceof Dialog_Favourites_MultiAddToPointsDiary);
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		comeBack(tabs);
		// Toast's 4 and Jam's 2 add 6 more, taking used to 12 and daily left to 14.
		assertEquals("12 14 49 0 0", header(tabs));
		assertTrue(diaryText(tabs).contains("Anytime - Total Value : 6"));

		favs = add(tabs, "Anytime", "Add from favourites");
		tapRow(favs, R.id.favourites_mainListView, "Jam");
		tapPopup("Edit");
		Activity form = AppHost.next(favs);
		type(form, R.id.edit_edt_scan_name, "");
		save(form);
		// An empty name is refused on the favourite's edit form just as it is in the diary, and
		// both favourites stay stored.
		assertFalse(form.isFinishing());
		assertEquals(2, db(tabs).DBFavourites.numberOfItemsSorted());
		type(form, R.id.edit_edt_scan_name, "Marmalade");
		type(form, R.id.edit_edt_item_value, "3");
		save(form);
		comeBack(favs);
		String list = listText(favs, R.id.favourites_mainListView);
		// The edited favourite replaces Jam in place rather than being added as a new row.
		assertTrue(list, list.contains("Marmalade Manual entry, value: 3.0") && !list.contains("Jam"));

		tapRow(favs, R.id.favourites_mainListView, "Marmalade");
		tapPopup("Delete");
		ok(dialog(), R.id.delete_favourite_okbtn);
		tapRow(favs, R.id.favourites_mainListView, "Toast");
		tapPopup("Delete");
		ok(dialog(), R.id.delete_favourite_okbtn);
		assertEquals("Deleted: Toast", toast());
		// Once both are deleted the list shows only its empty-state row.
		assertEquals("No food favourites\n", listText(favs, R.id.favourites_mainListView));
	}

	@Test
	public void mealIsMadeFromFavouritesAddedToTheDiaryEditedAndDeleted() {
		TabsFragmentActivity tabs = diary();
		db(tabs).DBFavourites.insertProPointsEntry("Toast", 4, 10, 20, 5, 2, 0, 0, Utils.FOOD_WEIGHT_TYPE_ITEMS, Utils.OVERRIDE_NONE, 0);
		db(tabs).DBFavourites.insertProPointsEntry("Jam", 2, 0, 0, 0, 0, 0, 0, -1, Utils.OVERRIDE_FIXED, 0);

		Activity meals = add(tabs, "Lunch", "Add a meal");
		meals.findViewById(R.id.activity_manage_meals_create).performClick();
		Activity create = AppHost.next(meals);
		// Toast at 4 and Jam at 2 make the 6.0 points the meal's add dialog shows.
		tick(create, R.id.favourites_mainListView, "Toast", "Jam");
		create.findViewById(R.id.activity_manage_favourites_multiadd).performClick();
		((EditText) dialog().findViewById(R.id.add_meal_name)).setText("Breakfast set");
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		assertTrue(create.isFinishing());
		comeBack(meals);
		// The meals list row carries its portions, so the full text "Breakfast set - 1.0 Portions"
		// is matched here.
		tapRow(meals, R.id.favourites_mainListView, "Breakfast set - 1.0 Portions");
		tapPopup("Add to diary");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Breakfast set = 6.0 Points"));
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		// Adding the meal finishes the meals screen; Lunch then totals the meal's 6.
		assertTrue(meals.isFinishing());
		comeBack(tabs);
		assertEquals("6 20 49 0 0", header(tabs));
		assertTrue(diaryText(tabs).contains("Lunch - Total Value : 6"));

		meals = add(tabs, "Lunch", "Add a meal");
		tapRow(meals, R.id.favourites_mainListView, "Breakfast set");
		tapPopup("Edit");
		create = AppHost.next(meals);
		tick(create, R.id.favourites_mainListView, "Jam");
		create.findViewById(R.id.activity_manage_favourites_multiadd).performClick();
		EditText name = (EditText) dialog().findViewById(R.id.add_meal_name);
		// The name dialog opens with the meal's current name, which is then replaced.
		assertEquals("Breakfast set", name.getText().toString());
		name.setText("Toast only");
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		comeBack(meals);
		String list = listText(meals, R.id.favourites_mainListView);
		// The edited meal replaces the old one in place rather than being added as a second meal.
		assertTrue(list, list.contains("Toast only") && !list.contains("Breakfast set"));

		// an item unticked in the meal's own dialog is left out of the meal
		tapRow(meals, R.id.favourites_mainListView, "Toast only");
		tapPopup("Edit");
		create = AppHost.next(meals);
		tick(create, R.id.favourites_mainListView, "Jam");
		create.findViewById(R.id.activity_manage_favourites_multiadd).performClick();
		ListView items = dialog().findViewById(R.id.multi_select_mainListView);
		// Builds Jam's row straight from the dialog's adapter, with rowWith giving its position,
		// and clicks that row's checkbox to untick it.
		items.getAdapter().getView(AppHost.rowWith(items, "Jam"), null, items).findViewById(R.id.row_favourites_chkbox).performClick();
		ok(dialog(), R.id.add_favs_to_points_okbtn);
		comeBack(meals);
		tapRow(meals, R.id.favourites_mainListView, "Toast only");
		tapPopup("Add to diary");
		// The saved meal keeps Toast alone, which shows as 4.0 points.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Toast only = 4.0 Points"));
		// Cancel closes the dialog without adding anything to the diary.
		ok(dialog(), R.id.add_favs_to_points_cancelbtn);

		tapRow(meals, R.id.favourites_mainListView, "Toast only");
		tapPopup("Delete");
		ok(dialog(), R.id.delete_favourite_okbtn);
		// With its only meal deleted the list shows its empty-state row.
		assertEquals("No Meals Made\n", listText(meals, R.id.favourites_mainListView));
	}

	@Test
	public void activityCalculatedOrKnownShowsItsPointsAndIsEditedFavouritedAndDeleted() {
		TabsFragmentActivity tabs = diary();
		// A weigh-in gives the activity calculator a body weight, which the earned points below
		// are worked out from.
		weighIn(tabs);
		Activity form = add(tabs, "Activity", "Calculate and add");
		type(form, R.id.exercise_edt_name, "Swimming");
		form.findViewById(R.id.exercise_intensity_row).performClick();
		// Position 1 of the intensity list is the one the diary later labels Moderate.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		type(form, R.id.exercise_edt_duration, "30");
		save(form);
		comeBack(tabs);
		// 176.32 lbs for 30 moderate minutes earn 2
		assertEquals("0 26 49 2 2", header(tabs));
		form = add(tabs, "Activity", "I know the value");
		type(form, R.id.exercise_edt_name, "Dancing");
		type(form, R.id.exercise_edt_item_value, "5");
		save(form);
		comeBack(tabs);
		assertEquals("0 26 49 7 7", header(tabs));
		expand(tabs, "Activity");
		String diary = diaryText(tabs);
		// Each activity row shows its earned points, followed by its duration and intensity or by
		// "Manual entry".
		assertTrue(diary, diary.contains("Activity - Total Value : 7\n2 … Swimming Duration 30 , Intensity : Moderate\n5 … Dancing Manual entry"));

		tapEntry(tabs, "Swimming", "Edit");
		form = AppHost.next(tabs);
		type(form, R.id.exercise_edt_duration, "60");
		save(form);
		comeBack(tabs);
		// Doubling Swimming to 60 minutes raises its points to 5, and with Dancing's 5 that makes
		// 10.
		assertEquals("0 26 49 10 10", header(tabs));

		tapEntry(tabs, "Dancing", "Add to favourites");
		save(AppHost.next(tabs));
		assertEquals("Dancing", db(tabs).DBFavourites.getActString(0, 1));
		// The activity favourite keeps Dancing's name and its value of 5.
		assertEquals(5f, db(tabs).DBFavourites.getActFloat(0, 5), 0);

		tapEntry(tabs, "Dancing", "Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting Dancing leaves only Swimming's 5 earned and 5 left.
		assertEquals("0 26 49 5 5", header(tabs));
		assertFalse(diaryText(tabs).contains("Dancing"));
	}
}
