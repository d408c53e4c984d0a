/*
 * Drives the diary's secondary screens through Robolectric: activity favourites, the exercise
 * search, the value estimator, notes, healthy checks, complete-day carry-over, both home-screen
 * widgets and the one-time screens of later launches. Robolectric does not switch between
 * activities, so the helpers play the host's part. open pauses a screen, builds the next from its
 * started intent and then stops the first; back hands a finished screen's result to the one below
 * and resumes it. Most tests start from diary(), a fresh install with the what's-new screen
 * already closed, and AppHost.reset runs after each one.
 */
package com.lansatec.ultimatelibrary;

import static com.lansatec.ultimatelibrary.AppHost.comeBack;
import static com.lansatec.ultimatelibrary.AppHost.controller;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

/** The diary's extra screens, complete day, widgets and one-time screens. */
@RunWith(RobolectricTestRunner.class)
public class DiaryExtrasTest {

	/**
	 * One day in milliseconds, used to backdate the install and first-launch dates.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/**
	 * Joins the screen's visible text with each diary row's text, built from the adapter so rows
	 * scrolled off screen count too.
	 */
	private static String diaryText(Activity tabs) {
		ListView list = tabs.findViewById(R.id.diary_mainListView);
		StringBuilder out = new StringBuilder(AppHost.screenText(tabs));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/** The host's part when a screen starts another: it pauses, the new one starts, it stops. */
	private static Activity open(Activity from) {
		// Pausing first, as a host does, runs the old screen's onPause before the new one exists.
		controller(from).pause();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The next screen is built from the intent the old one started, its class resolved by
		// AppHost, and shown focused.
		Activity next = AppHost.showFocused(Robolectric.buildActivity(AppHost.activityClass(intent), intent).create());
		// The old screen stops only after the new one is up, the order a host uses.
		controller(from).stop();
		idle();
		return next;
	}

	/** The host's part when a screen finishes: its result goes to the one below, which comes back. */
	private static void back(Activity finished, Activity below) {
		// Fails at once if the screen never called finish.
		assertTrue(finished.isFinishing());
		controller(finished).pause();
		// A result is delivered only when the screen below started the finished one for a result,
		// matched with filterEquals on the intent; screens started plainly give nothing back.
		if (shadowOf(below).peekNextStartedActivityForResult() != null
				&& shadowOf(below).peekNextStartedActivityForResult().intent.filterEquals(finished.getIntent())) {
			shadowOf(below).receiveResult(shadowOf(below).getNextStartedActivityForResult().intent,
					shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		}
		// restart then resume runs onRestart, onStart and onResume on the screen below.
		controller(below).restart().resume();
		// The finished screen is stopped and destroyed only after the one below has resumed.
		controller(finished).stop().destroy();
		idle();
	}

	/** A fresh install on the diary, the what's-new screen it opens on the first start seen and closed. */
	private static TabsFragmentActivity diary() throws Exception {
		// The first start opens the what's-new screen, which open picks up from the tabs' started
		// intents.
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		idle();
		Activity whatsNew = open(tabs);
		assertTrue(whatsNew instanceof Form_Whatsnew);
		whatsNew.finish();
		back(whatsNew, tabs);
		return tabs;
	}

	/** Taps a meal's (or the activity's) plus button and then an item of the add pop-up. */
	private static void add(Activity tabs, String divider, String item) {
		// Finds the divider row by its text and taps its plus icon, which shows the add pop-up.
		row(tabs, R.id.diary_mainListView, divider).findViewById(R.id.divider_plus_icon).performClick();
		tapPopup(item);
	}

	/** Taps Save in the screen's options menu, which the host's action bar builds from the screen. */
	private static void save(Activity form) {
		// RoboMenu takes the action bar's place, and onCreateOptionsMenu fills it, so
		// menu_save_entry is found only if the screen declares it.
		Menu menu = new RoboMenu(form);
		form.onCreateOptionsMenu(menu);
		// Selecting through FEATURE_OPTIONS_PANEL takes the same path as a tap on the menu item.
		form.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_save_entry));
	}

	@Test
	public void activityFavouritesAddToTheDiaryAndAreEditedAndDeleted() throws Exception {
		TabsFragmentActivity tabs = diary();
		// Activity values need a recorded weight; the exercise-search test shows a tap refused
		// without one.
		weighIn(tabs);
		// The favourite is written straight to the database, so the favourites screen lists it
		// when it opens.
		db(tabs).DBFavourites.insertActItem("Swimming", 30, Utils.ACTIVITY_MEDIUM);

		add(tabs, "Activity - Total", "Add from favourites");
		Activity favs = open(tabs);
		// ACTIVITY_MEDIUM shows as Moderate, and the stored 30 shows as 30.0 mins.
		assertTrue(AppHost.screenText(favs).contains("Intensity : Moderate , Duration : 30.0 mins"));
		tapRow(favs, R.id.favourites_mainListView, 0);
		tapPopup("Add to diary");
		// "Add to diary" opens the exercise form; Save there, then back through both screens to
		// the diary.
		Activity form = open(favs);
		save(form);
		back(form, favs);
		back(favs, tabs);
		// 30 minutes of moderate activity at 176.32 lbs earn 2
		assertEquals("2", text(tabs, R.id.diary_txt_activityearned_val));
		assertTrue(diaryText(tabs).contains("Activity - Total Value : 2"));

		add(tabs, "Activity - Total", "Add from favourites");
		favs = open(tabs);
		tapRow(favs, R.id.favourites_mainListView, 0);
		tapPopup("Edit");
		form = open(favs);
		type(form, R.id.exercise_edt_duration, "60");
		save(form);
		back(form, favs);
		back(favs, tabs);
		// Editing the favourite to 60 minutes leaves the entry already in the diary alone, so
		// earned stays at 2.
		assertEquals("2", text(tabs, R.id.diary_txt_activityearned_val));

		add(tabs, "Activity - Total", "Add from favourites");
		favs = open(tabs);
		// The list now shows the edited 60 minutes.
		assertTrue(AppHost.screenText(favs).contains("Intensity : Moderate , Duration : 60.0 mins"));
		tapRow(favs, R.id.favourites_mainListView, 0);
		tapPopup("Delete");
		Dialog confirm = ShadowDialog.getLatestDialog();
		// OK on the confirm dialog deletes; idle lets the toast and the list refresh run.
		confirm.findViewById(R.id.delete_favourite_okbtn).performClick();
		idle();
		assertEquals("Deleted: Swimming", toast());
		assertTrue(AppHost.screenText(favs).contains("No exercise favorites"));
		// The favourites table itself is empty, not only the list.
		assertEquals(0, db(tabs).DBFavourites.numberOfActItemsSorted());
	}

	@Test
	public void exerciseDatabaseFindsPicksAndAddsAnActivityOnceThereIsAWeighIn() throws Exception {
		TabsFragmentActivity tabs = diary();
		add(tabs, "Activity - Total", "Search the exercise database");
		Activity search = open(tabs);
		// Typing filters the list in place, and one exercise matches.
		type(search, R.id.activity_manage_favourites_search, "butterfly");
		ListView list = search.findViewById(R.id.favourites_mainListView);
		assertEquals(1, list.getAdapter().getCount());

		tapRow(search, R.id.favourites_mainListView, 0);
		// With no weigh-in the tap is refused with a toast and no screen is started.
		assertEquals(search.getString(R.string.error_activitypleaseweightin), toast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		weighIn(tabs);
		// After a weigh-in the same tap opens the exercise form.
		tapRow(search, R.id.favourites_mainListView, 0);
		Activity form = open(search);
		assertTrue(AppHost.screenText(form).contains("Swimming, Butterfly"));
		type(form, R.id.exercise_edt_duration, "30");
		save(form);
		back(form, search);
		back(search, tabs);
		// high intensity: 176.32 lbs x 30 min x 0.001161 = 6.14
		assertEquals("6", text(tabs, R.id.diary_txt_activityearned_val));
	}

	@Test
	public void estimatorsAddTheirValueToTheDiaryAndToFavourites() throws Exception {
		TabsFragmentActivity tabs = diary();
		weighIn(tabs);
		add(tabs, "Breakfast - Total", "Value estimator");
		Activity estimator = open(tabs);
		// The estimator recalculates as the calories are typed.
		type(estimator, R.id.input_calc_propoint_calories, "100");
		estimator.findViewById(R.id.high_fat_carbs).performClick();
		// 100 / 35 = 2.86 rounds to 3, and the ticked box adds 1
		assertEquals("4.0", text(estimator, R.id.text_calc_propoint_pointval));
		// Add to diary opens the entry form, which is given a name before Save.
		estimator.findViewById(R.id.btn_calc_propoints_adddiary).performClick();
		Activity form = open(estimator);
		type(form, R.id.edit_edt_scan_name, "Cake");
		save(form);
		back(form, estimator);
		// The estimator stays open after its form returns, so it is finished here.
		estimator.finish();
		back(estimator, tabs);
		// A daily allowance of 26 less the 4 used leaves 22.
		assertEquals("4", text(tabs, R.id.diary_txt_dailyused_val));
		assertEquals("22", text(tabs, R.id.diary_txt_dailyleft_val));
		assertTrue(diaryText(tabs).contains("Breakfast - Total Value : 4"));

		// From the activity divider the estimator's favourites button stores an activity
		// favourite.
		add(tabs, "Activity - Total", "Value estimator");
		estimator = open(tabs);
		type(estimator, R.id.input_calc_propoint_calories, "250");
		// 250 calories with no box ticked gives 3.0, and the favourite stored below keeps that
		// 3.0.
		assertEquals("3.0", text(estimator, R.id.text_calc_propoint_pointval));
		estimator.findViewById(R.id.btn_calc_propoints_addfavs).performClick();
		form = open(estimator);
		type(form, R.id.exercise_edt_name, "Gardening");
		save(form);
		back(form, estimator);
		// Only the favourites table is checked on this path.
		assertEquals(1, db(tabs).DBFavourites.numberOfActItemsSorted());
		// Column 1 of the activity favourite holds the name and column 5 the value.
		assertEquals("Gardening", db(tabs).DBFavourites.getActString(0, 1));
		assertEquals(3f, db(tabs).DBFavourites.getActFloat(0, 5), 0);
	}

	@Test
	public void dailyNoteIsSavedAndShownInTheNotesRow() throws Exception {
		TabsFragmentActivity tabs = diary();
		// The notes row is found by its placeholder text for a day with no note.
		tapRow(tabs, R.id.diary_mainListView, tabs.getString(R.string.generate_nonoteselect));
		Activity notes = open(tabs);
		type(notes, R.id.note, "Walked to work");
		// a note not yet saved stays in the editor when the screen pauses and resumes
		controller(notes).pause().resume();
		// Saving and going back shows the note in the diary and removes the placeholder.
		notes.findViewById(R.id.notes_save_btn).performClick();
		back(notes, tabs);
		assertTrue(diaryText(tabs).contains("Walked to work"));
		assertFalse(diaryText(tabs).contains(tabs.getString(R.string.generate_nonoteselect)));
	}

	@Test
	public void healthyChecksAreStoredAndShownUpToEachMaximum() throws Exception {
		TabsFragmentActivity tabs = diary();
		// On a new day the liquids count in the healthy-checks row reads 0/8.
		tapRow(tabs, R.id.diary_mainListView, "0/8");
		Activity checks = open(tabs);
		// Three taps take liquids to 3/8.
		for (int i = 0; i < 3; i++) {
			checks.findViewById(R.id.btn_plus_liquids).performClick();
		}
		// A second multivitamin tap stays at 1/1, its maximum.
		checks.findViewById(R.id.btn_plus_multivit).performClick();
		checks.findViewById(R.id.btn_plus_multivit).performClick();
		checks.findViewById(R.id.btn_plus_milk).performClick();
		// One plus and two minuses on milk end at 0, not below.
		checks.findViewById(R.id.btn_minus_milk).performClick();
		checks.findViewById(R.id.btn_minus_milk).performClick();
		assertEquals("3/8", text(checks, R.id.health_liquids_txt_stats));
		// Back is the only way out here, with no save button tapped, and the counts are still
		// stored.
		checks.onBackPressed();
		back(checks, tabs);
		String diary = diaryText(tabs);
		// Each check shows as count/maximum in the diary row; the two runs hold liquids at 3/8 and
		// multivitamin at its cap of 1/1.
		assertTrue(diary, diary.contains("3/8\n0/3\n0/8\n"));
		assertTrue(diary, diary.contains("1/1\n0/3\n0/1\n"));

		tapRow(tabs, R.id.diary_mainListView, "3/8");
		checks = open(tabs);
		// Reopening the screen reads the stored counts back.
		assertEquals("3/8", text(checks, R.id.health_liquids_txt_stats));
		assertEquals("1/1", text(checks, R.id.health_multi_txt_stats));
	}

	/** The diary after switching, subscribed by the test itself, to smart calories with carry-over. */
	private static TabsFragmentActivity carryOverDiary() throws Exception {
		TabsFragmentActivity tabs = diary();
		// The test sets the subscription flag itself, with no sign-in.
		TabsFragmentActivity.setSubscribedToParse(true);
		// AsyncTasks run where they start, so the plan switch is complete before the diary is
		// checked.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The tabs are paused and stopped as if the plan screen had been started over them.
		controller(tabs).pause().stop();
		Activity select = Robolectric.buildActivity(Form_SmartSelectPlan.class).setup().get();
		// The plan ticked here and the confirm screen's checkBox1 set up the plan the header
		// totals below assume.
		select.findViewById(R.id.checkBox6).performClick();
		select.findViewById(R.id.btn_picked_plan).performClick();
		Activity confirm = open(select);
		// The select screen is destroyed once the confirm screen is up.
		controller(select).destroy();
		confirm.findViewById(R.id.checkBox1).performClick();
		confirm.findViewById(R.id.btn_switch_plan).performClick();
		idle();
		// back resumes the tabs under the new plan.
		back(confirm, tabs);
		return tabs;
	}

	/**
	 * A known value eaten today, stored as the plan's add screen stores it, then the diary resumed
	 * as on coming back from that screen.
	 */
	private static void eat(TabsFragmentActivity tabs, int value) {
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// The row layout follows the stored values type: 0 uses the pro-points insert, any other
		// value the smart-points one; both rows use OVERRIDE_FIXED.
		if (Utils.getValuesTypeForDataBase() == 0) {
			db(tabs).DBPointsDiary.insertProPointsEntry("Snack", today, Utils.TIME_OF_DAY_BREAKFAST, value, 0, 0, 0, 0, 0, 0, -1,
					Utils.OVERRIDE_FIXED, 1, 0);
		} else {
			db(tabs).DBPointsDiary.insertSmartPointsEntry("Snack", today, Utils.TIME_OF_DAY_BREAKFAST, value, 0, 0, 0, 0, 0, 0, 0, 0,
					Utils.OVERRIDE_FIXED, 1.0);
		}
		// comeBack resumes the diary so it shows the new entry.
		comeBack(tabs);
	}

	private static void completeDay(TabsFragmentActivity tabs, String amount) {
		// The complete-day button offers its amounts as an alert list.
		row(tabs, R.id.diary_mainListView, tabs.getString(R.string.label_complete_day)).findViewById(R.id.btn_complete_day).performClick();
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Clicks the entry whose text equals the amount; if none matches, nothing is clicked.
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			if (amount.equals(choices.getAdapter().getItem(i))) {
				choices.performItemClick(null, i, i);
			}
		}
		idle();
	}

	/** The diary's header: used, daily left, weekly left. */
	private static String header(TabsFragmentActivity tabs) {
		// Joined with spaces so one assertion covers all three values.
		return text(tabs, R.id.diary_txt_dailyused_val) + " " + text(tabs, R.id.diary_txt_dailyleft_val) + " "
				+ text(tabs, R.id.diary_txt_weeklyleft_val);
	}

	@Test
	public void completeDayCarriesTheUnusedDailyIntoTheWeekAndNoMoreThanIsLeft() throws Exception {
		// The week starts yesterday, so tomorrow is in the same week whatever day the test runs.
		int yesterday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// The stored start is a zero-based weekday, Sunday 0; with DAY_OF_WEEK d from 1 to 7, (d +
		// 5) % 7 is yesterday, so Wednesday 4 gives 2, Tuesday.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("dayOfWeekStart", Integer.toString(yesterday)).commit();
		TabsFragmentActivity tabs = carryOverDiary();
		// 20 eaten out of a daily 26 leaves 6 unused.
		eat(tabs, 20);
		completeDay(tabs, "4");
		// Carrying 4 counts as used, 20 + 4 = 24, leaving 26 - 24 = 2; the weekly figures here and
		// below equal 49 plus the carried amount less any daily overspend: 53, then 49 + 4 - 1 =
		// 52, then 49 + 2 = 51.
		assertEquals("24 2 53", header(tabs));

		// 3 more is 1 over the daily with the carry-over, taken from the week
		eat(tabs, 3);
		assertEquals("27 -1 52", header(tabs));
		completeDay(tabs, "4");
		// The 23 actually eaten leave 26 - 23 = 3, so a carry of 4 is refused and the header keeps
		// its values.
		assertEquals("Sorry you only have 3 daily remaining", toast());
		assertEquals("27 -1 52", header(tabs));
		completeDay(tabs, "2");
		// The carry of 2 replaces the earlier 4 rather than adding to it: 23 + 2 = 25 used, 1
		// left.
		assertEquals("25 1 51", header(tabs));

		// The plus-day button moves to tomorrow, which is in the same week, so the day restarts at
		// 0 used and 26 left while the weekly keeps 51.
		tabs.findViewById(R.id.diary_btn_plusday).performClick();
		idle();
		assertEquals("0 26 51", header(tabs));
	}

	/**
	 * Plays the home screen's part: runs the update service the widget asked for and reads the
	 * given views of the widget.
	 */
	private static String widget(ShadowAppWidgetManager widgets, int id, Class<? extends Service> service, int... views) {
		Intent started = null;
		// Drains every started service and keeps the last one whose class matches, so the newest
		// request is the one run.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (next.getComponent().getClassName().equals(service.getName())) {
				started = next;
			}
		}
		// The service is built and started with that intent; if none matched, the intent passed is
		// null.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
		StringBuilder out = new StringBuilder();
		for (int view : views) {
			// Reads each given view, in order, from the RemoteViews the manager holds for the
			// widget id.
			out.append(((TextView) widgets.getViewFor(id).findViewById(view)).getText()).append(' ');
		}
		return out.toString().trim();
	}

	/** The home screen shows a provider's views on each of its widgets, as Robolectric's manager leaves undone. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to the per-id overload for every widget id of the provider, so an update
			// addressed to the component reaches each widget.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = HomeScreen.class)
	public void widgetsShowTheDayTheWeekAndTheLatestWeightAfterAnEntry() throws Exception {
		// The week starts today, the day whose week the widget must not mistake for the one before.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// Today, zero-based, is the week start, so today begins a new week.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("dayOfWeekStart", Integer.toString(today)).commit();
		TabsFragmentActivity tabs = diary();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(tabs));
		int diaryWidget = widgets.createWidget(Widget.class, R.layout.widget);
		int[] values = { R.id.widget_dailyused_value, R.id.widget_dailyremaining_value, R.id.widget_weeklyremaining_value,
				R.id.widget_activityearned_value, R.id.widget_activityremaining_value };
		// A new day shows 0 used, 26 daily left and 49 weekly, with no activity.
		assertEquals("0 26 49 0 0", widget(widgets, diaryWidget, Widget.UpdateService.class, values));

		eat(tabs, 30);
		// Eating 30 leaves 26 - 30 = -4 daily, and the 4 over comes off the weekly: 49 - 4 = 45.
		assertEquals("30 -4 45 0 0", widget(widgets, diaryWidget, Widget.UpdateService.class, values));

		int weightWidget = widgets.createWidget(WeightWidget.class, R.layout.weightwidget);
		int[] weights = { R.id.weightwidget_totallost_info, R.id.weightwidget_totallost_value, R.id.weightwidget_lastlost_info,
				R.id.weightwidget_lastlost_value };
		// Opens the goals tab and the first tracker type.
		tabs.findViewById(R.id.tab_btn_goals).performClick();
		tapRow(tabs, R.id.goaltracker_typesList, 0);
		Activity tracker = open(tabs);
		// The first weigh-in is dated a week ago and the second today, 7 days later.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, -7);
		for (String kgs : new String[] { "90", "88.5" }) {
			tracker.findViewById(R.id.goal_btn_plusbutton).performClick();
			idle();
			Dialog weighIn = ShadowDialog.getLatestDialog();
			// The weight is typed in kilograms, and the dialog's date picker sets the entry's
			// date.
			weighIn.<EditText>findViewById(R.id.addedit_goalweight_weight_lbskgs).setText(kgs);
			weighIn.<DatePicker>findViewById(R.id.add_favs_to_points_datepicker).updateDate(date.get(Calendar.YEAR),
					date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			weighIn.findViewById(R.id.addedit_goalweight_okbtn).performClick();
			idle();
			date.add(Calendar.DAY_OF_MONTH, 7);
		}
		// 90 then 88.5 gives -1.5 kg both in total and as the last change, since there are only
		// two weigh-ins.
		assertEquals("Total change -1.5kg Last change -1.5kg", widget(widgets, weightWidget, WeightWidget.UpdateService.class, weights));
	}

	@Test
	public void oneTimeScreensShowOnceEachInTurn() throws Exception {
		// Launched without diary() so the what's-new screen itself can be checked.
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		idle();
		Activity whatsNew = open(tabs);
		// The what's-new screen loads a bundled HTML asset, which must not be empty.
		assertEquals("file:///android_asset/whatsnew.html",
				shadowOf(whatsNew.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(whatsNew.getAssets().open("whatsnew.html").available() > 0);
		whatsNew.finish();
		back(whatsNew, tabs);
		// After what's-new closes, the tooltip overlay shows, and one tap hides it.
		View tips = tabs.findViewById(R.id.activity_main_tooltipRelativeLayout);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertTrue(AppHost.screenText(tabs).contains("Select to scan a barcode"));
		tips.performClick();
		assertEquals(View.GONE, tips.getVisibility());

		// The latest dialog is kept so the next resume can be shown to add none.
		AlertDialog goingBack = ShadowAlertDialog.getLatestAlertDialog();
		// A plain resume starts nothing and brings back neither the tooltip nor a prompt.
		comeBack(tabs);
		assertEquals(null, shadowOf(tabs).getNextStartedActivity());
		assertEquals(View.GONE, tips.getVisibility());
		assertTrue(goingBack == ShadowAlertDialog.getLatestAlertDialog());

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		long now = System.currentTimeMillis();
		// An install date three days back makes the next resume show the first social prompt,
		// whose positive button starts an ACTION_VIEW page.
		tabs.getPreferences(0).edit().putString("InstallDate", day.format(new Date(now - 3 * DAY))).commit();
		comeBack(tabs);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(prompt.getWindow().getDecorView()).contains(tabs.getString(R.string.facebook_alert_title)));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent page = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().contains("facebook.com"));

		// Five days back gives the second social prompt, which opens through an app-scheme link.
		tabs.getPreferences(0).edit().putString("InstallDate", day.format(new Date(now - 5 * DAY))).commit();
		comeBack(tabs);
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(prompt.getWindow().getDecorView()).contains(tabs.getString(R.string.instagram_alert_title)));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("instagram://user?username=samplepage", shadowOf(tabs).getNextStartedActivity().getDataString());

		// the rate prompt: the seventh launch three days after the first
		tabs.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 5)
				.putLong("date_firstlaunch", now - 3 * DAY).commit();
		// Each comeBack counts a launch: the stored 5 plus this one is six and shows nothing, and
		// the next makes seven, which shows the rate prompt.
		comeBack(tabs);
		assertTrue(prompt == ShadowAlertDialog.getLatestAlertDialog());
		comeBack(tabs);
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the store page for AppRater.APP_PNAME.
		assertEquals("market://details?id=" + AppRater.APP_PNAME, shadowOf(tabs).getNextStartedActivity().getDataString());
		comeBack(tabs);
		// Once the rate prompt has been answered, a further resume shows no new dialog.
		assertTrue(prompt == ShadowAlertDialog.getLatestAlertDialog());
	}
}
