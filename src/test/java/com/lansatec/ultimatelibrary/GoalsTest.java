/*
 * Drives the goal tracker screens from the goals tab: weigh-ins, the weight goal, a body
 * measurement, the chart and its saved picture, the BMI line and the free-build limits. The
 * helpers are layered: open taps the goals tab and a category row and returns the tracker started
 * from it, press taps a button, runs queued tasks and returns the latest dialog, and enter and add
 * fill that dialog and press OK. Results are read back from the screen text, from every adapter
 * row, from the stats dialog's message, from the weight widget built from its update service, and
 * from the circles drawn on a canvas. Month arguments count from zero, as DatePicker's do.
 */
package com.lansatec.ultimatelibrary;

import static com.lansatec.ultimatelibrary.AppHost.idleNow;
import static com.lansatec.ultimatelibrary.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

/** Weigh-ins, the weight goal, body measurements and the chart, from the goals tab. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

	/**
	 * Positions in the goal types list, passed both to AppHost.tapRow and to performItemClick.
	 */
	private static final int WEIGHT = 0;
	private static final int WAIST = 1;

	/** The gallery the saved chart is linked into (the host's media store cannot read the picture). */
	@Implements(MediaStore.Images.Media.class)
	public static class ShadowGallery {
		@Implementation
		protected static String insertImage(ContentResolver cr, String path, String name, String description) {
			// Returns a fixed content URI for every picture, so the chart test can save and link
			// its snapshot without the media store reading the file.
			return "content://media/external/images/media/1";
		}
	}

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static Form_GoalTracker open(TabsFragmentActivity tabs, int category) {
		// Taps the tab and the category row on every call, so each call starts a new tracker that
		// reads settings changed since the last one, such as the weight unit or height.
		tabs.findViewById(R.id.tab_btn_goals).performClick();
		AppHost.tapRow(tabs, R.id.goaltracker_typesList, category);
		return (Form_GoalTracker) AppHost.next(tabs);
	}

	private static Dialog press(Activity screen, int button) {
		screen.findViewById(button).performClick();
		// Runs the main looper's queued tasks, so a dialog opened by the click has been shown
		// before the latest one is read.
		idleNow();
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the entry dialog (one value, or stones and pounds), dates it and presses OK. */
	private static Dialog enter(Dialog dialog, int y, int m, int d, String... values) {
		// Two values mean stones and pounds; any other count uses the single kilograms-or-pounds
		// field, so passing three values would overrun the one-element array.
		int[] fields = values.length == 2 ? new int[] { R.id.addedit_goalweight_weight_stones, R.id.addedit_goalweight_weight_lbs }
				: new int[] { R.id.addedit_goalweight_weight_lbskgs };
		for (int i = 0; i < values.length; i++) {
			dialog.<EditText>findViewById(fields[i]).setText(values[i]);
		}
		// The entry's date is set on the dialog's own picker; y, m, d follow DatePicker's
		// zero-based months.
		dialog.<DatePicker>findViewById(R.id.add_favs_to_points_datepicker).updateDate(y, m, d);
		dialog.findViewById(R.id.addedit_goalweight_okbtn).performClick();
		idleNow();
		return dialog;
	}

	private static void add(Form_GoalTracker form, int y, int m, int d, String... values) {
		enter(press(form, R.id.goal_btn_plusbutton), y, m, d, values);
	}

	/** Taps a row and picks Edit (0) or Delete (1) from its pop-up. */
	private static void onRow(Form_GoalTracker form, int row, int action) {
		AppHost.tapRow(form, R.id.goal_weight_mainListView, row);
		// Row 0 is the newest entry, so in the first test onRow(form, 0, 1) deletes the latest
		// weigh-in.
		AppHost.popupItem(action).performClick();
		idleNow();
	}

	private static Dialog setGoal(Form_GoalTracker form, int valueField, String value) {
		Dialog dialog = press(form, R.id.goal_btn_goalbutton);
		dialog.<EditText>findViewById(valueField).setText(value);
		return dialog;
	}

	/** Every row of the entry list, scrolled or not. */
	private static String rows(Form_GoalTracker form) {
		ListView list = form.findViewById(R.id.goal_weight_mainListView);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no convertView builds each row, so rows scrolled out of view are read
			// as well.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			for (int j = 0; j < row.getChildCount(); j++) {
				// Only TextViews directly under the row are collected, one per line; text held in
				// nested layouts is not included.
				if (row.getChildAt(j) instanceof TextView) {
					out.append(((TextView) row.getChildAt(j)).getText()).append('\n');
				}
			}
		}
		return out.toString();
	}

	private static int pointsDrawn(Activity chart) {
		View graph = chart.<ViewGroup>findViewById(R.id.chart).getChildAt(0);
		// Gives the graph an 800 by 600 layout before drawing, since the chart is never laid out
		// in the test.
		graph.layout(0, 0, 800, 600);
		Canvas canvas = new Canvas();
		graph.draw(canvas);
		// Counts the drawCircle calls that the shadow canvas recorded during the one draw call.
		return shadowOf(canvas).getCirclePaintHistoryCount();
	}

	private static String stats(Form_GoalTracker form) {
		press(form, R.id.goal_btn_statsbutton);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The weight widget as the home screen shows it: total change, last change, to goal. */
	private static String widget() {
		WeightWidget.UpdateService service = Robolectric.buildService(WeightWidget.UpdateService.class).create().get();
		// buildUpdate returns the widget's RemoteViews, and apply inflates them into a view whose
		// text fields can be read.
		View view = service.buildUpdate(service).apply(service, null);
		return ((TextView) view.findViewById(R.id.weightwidget_totallost_value)).getText() + "|"
				+ ((TextView) view.findViewById(R.id.weightwidget_lastlost_value)).getText() + "|"
				+ ((TextView) view.findViewById(R.id.weightwidget_togoal_value)).getText();
	}

	@Test
	public void weighInsAreAddedEditedAndDeletedWithTheirStatsAndTheWidgetFollows() {
		Form_GoalTracker form = open(AppHost.launchToTabs(), WEIGHT);
		add(form, 2025, 0, 1, "80");
		add(form, 2025, 0, 15, "78.5");
		add(form, 2025, 1, 1, "77");
		// From 80 to 77 the total change is -3.0 and the last change -1.5. With no goal the
		// to-goal figure is N/A, and the latest weight is 77.0.
		assertTrue(AppHost.screenText(form).contains("-3.0kg\n-1.5kg\nN/A\n77.0 kg\n"));

		onRow(form, 1, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("78.5", edit.<EditText>findViewById(R.id.addedit_goalweight_weight_lbskgs).getText().toString());
		// Row 1 is the 78.5 weigh-in of January 15; it is re-entered on the same date as 79.
		enter(edit, 2025, 0, 15, "79");
		// Deletes row 0, the newest weigh-in of 77, once the confirmation's positive button is
		// pressed.
		onRow(form, 0, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleNow();

		String screen = AppHost.screenText(form);
		assertTrue(screen, screen.contains("-1.0kg\n-1.0kg\nN/A\n79.0 kg\n"));
		assertTrue(screen.contains("-1 kg : 2025-01-15\n80.0 kg\n"));
		assertFalse(screen.contains("77.0 kg"));
		// The widget follows the database straight away, showing the same -1.0 total, -1.0 last
		// and N/A to goal as the screen.
		assertEquals("-1.0kg|-1.0kg|N/A", widget());
	}

	@Test
	public void aWeightGoalWithADateIsShownInTheStatsAndDeleted() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		Form_GoalTracker form = open(tabs, WEIGHT);
		add(form, 2025, 0, 25, "80");
		add(form, 2025, 1, 22, "78");
		Dialog goal = setGoal(form, R.id.goal_weight_value, "70");
		goal.findViewById(R.id.goal_with_date).performClick();
		goal.<DatePicker>findViewById(R.id.goal_set_datepicker).updateDate(2099, 5, 1);
		goal.findViewById(R.id.goal_weight_okbtn).performClick();
		idleNow();

		// 78 against a 70 goal gives -8.0 still to go.
		assertTrue(AppHost.screenText(form).contains("-2.0kg\n-2.0kg\n-8.0 kg\n"));
		String stats = stats(form);
		// From January 25 to February 22 is four weeks, so the 2 kg lost averages -0.5 a week, and
		// 8 kg at that rate gives the 16.0 weeks to goal.
		assertTrue(stats, stats.contains("Average : -0.5 kg"));
		assertTrue(stats.contains("To Goal : -8.0 kg"));
		assertTrue(stats.contains("Weeks to goal : 16.0"));
		// The picker's month 5 is June.
		assertTrue(stats.contains("Goal date : June 01, 2099"));

		// opening the goal while weighing in pounds and cancelling leaves the kilogram goal set
		DataBase_Manager db = TabsFragmentActivity.mainDataBases(tabs);
		db.DBGeneral.changeWeightSetting(Utils.WEIGHT_TYPE_LBS);
		press(open(tabs, WEIGHT), R.id.goal_btn_goalbutton).findViewById(R.id.goal_weight_cancelbtn).performClick();
		db.DBGeneral.changeWeightSetting(Utils.WEIGHT_TYPE_KGS);
		form = open(tabs, WEIGHT);
		assertTrue(AppHost.screenText(form).contains("-2.0kg\n-2.0kg\n-8.0 kg\n"));

		goal = press(form, R.id.goal_btn_goalbutton);
		assertEquals("70.0", goal.<EditText>findViewById(R.id.goal_weight_value).getText().toString());
		goal.findViewById(R.id.goal_weight_deletegoal).performClick();
		// Deleting the goal takes the to-goal figure back to N/A on screen and to n/a in the
		// stats.
		idleNow();
		assertTrue(AppHost.screenText(form).contains("-2.0kg\n-2.0kg\nN/A\n"));
		assertTrue(stats(form).contains("To Goal : n/a"));
	}

	@Test
	public void measurementsAreAddedEditedDeletedAndGetAGoal() {
		Form_GoalTracker form = open(AppHost.launchToTabs(), WAIST);
		add(form, 2025, 0, 1, "90");
		add(form, 2025, 1, 1, "88");
		add(form, 2025, 2, 1, "86");
		onRow(form, 0, 0);
		// Row 0 is the newest measurement, March's 86, which is re-entered on the same date as 87.
		enter(ShadowDialog.getLatestDialog(), 2025, 2, 1, "87");
		// Row 2 is the oldest, January's 90, which the confirmation deletes.
		onRow(form, 2, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		setGoal(form, R.id.goal_measurement_value, "80").findViewById(R.id.goal_weight_okbtn).performClick();
		idleNow();

		String screen = AppHost.screenText(form);
		// 88 then 87 gives -1.0 in total and -1.0 last, and 87 against the 80 goal leaves -7.0.
		assertTrue(screen, screen.contains("-1.0 cm\n-1.0 cm\n-7.0 cm\n87.0 cm\n2025-03-01\n88.0 cm\n2025-02-01\n"));
		assertFalse(screen.contains("90.0 cm"));
	}

	@Test
	@Config(shadows = ShadowGallery.class)
	public void theChartShowsTheWeightsAndTheGoalLineAndIsSavedAsAPicture() {
		// Every media source gets a duration of 100 and no preparation delay, so a MediaPlayer the
		// screens set up can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Form_GoalTracker form = open(AppHost.launchToTabs(), WEIGHT);
		add(form, 2025, 0, 1, "80");
		add(form, 2025, 1, 1, "78");
		setGoal(form, R.id.goal_weight_value, "70").findViewById(R.id.goal_weight_okbtn).performClick();
		idleNow();

		press(form, R.id.goal_btn_graphlbutton);
		// Item 9 of the graph dialog's list is the choice that opens the chart screen returned
		// below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		Activity chart = AppHost.next(form);
		assertEquals("-2.0kg|-2.0kg|-8.0 kg", widget());
		// the two weights and the last one carried on to today, then the goal line's two ends
		assertEquals(4, pointsDrawn(chart));
		chart.<Spinner>findViewById(R.id.spinner_showgoal).setSelection(1);
		idleNow();
		// The showgoal spinner's position 1 adds two more circles to the chart.
		assertEquals(6, pointsDrawn(chart));

		chart.findViewById(R.id.chart_snapshot).performClick();
		idleNow();
		// The snapshot is written into a named folder on external storage. Checking for exactly
		// one file also shows that a single tap saves a single picture.
		String[] saved = new File(Environment.getExternalStorageDirectory(), "com.lansatec.upcp").list();
		assertEquals(1, saved.length);
		assertTrue(saved[0], saved[0].startsWith("weight kg-") && saved[0].endsWith(".png"));
		assertEquals(saved[0] + " saved to your pictures folder", toast());
	}

	@Test
	public void weightsConvertBetweenStonesKilogramsAndPounds() {
		Form_FirstTimeSetup setup = (Form_FirstTimeSetup) AppHost.launch();
		setup.<RadioGroup>findViewById(R.id.setup_rgp_weight).check(R.id.setup_rdo_stones);
		setup.<EditText>findViewById(R.id.setup_edt_daily).setText("26");
		setup.findViewById(R.id.setup_btn_save).performClick();
		// The first-time setup in stones saves and starts the tabs screen, so its database is
		// reached through mainDataBases.
		TabsFragmentActivity tabs = (TabsFragmentActivity) AppHost.next(setup);
		DataBase_Manager db = TabsFragmentActivity.mainDataBases(tabs);

		Form_GoalTracker form = open(tabs, WEIGHT);
		// Two values go to the stones and pounds fields, so this entry is 12 st 6 lbs, which is
		// 174 lbs.
		add(form, 2025, 0, 1, "12", "6");
		assertTrue(AppHost.screenText(form).contains("12.0 st 6.0 lbs"));
		db.DBGeneral.changeWeightSetting(Utils.WEIGHT_TYPE_KGS);
		form = open(tabs, WEIGHT);
		add(form, 2025, 1, 1, "80");
		// Kilograms are shown once the setting changes: the new 80 sits 1.2 above the earlier
		// weigh-in, which reads 78.8 kg here.
		assertTrue(AppHost.screenText(form).contains("80.0 kg\nSet your height to see your BMI\n1.2 kg : 2025-02-01\n78.8 kg\n"));
		db.DBGeneral.changeWeightSetting(Utils.WEIGHT_TYPE_LBS);
		// In pounds the latest entry of 80 kg shows as 176.3 lbs.
		assertTrue(AppHost.screenText(open(tabs, WEIGHT)).contains("176.3 lbs\n"));
		db.DBGeneral.changeWeightSetting(Utils.WEIGHT_TYPE_STONES);
		form = open(tabs, WEIGHT);
		// 176.3 lbs is 12 st 8.3 lbs, about 2 lbs over the 174 lbs first entered, so both change
		// figures read +0st 2lbs.
		assertTrue(AppHost.screenText(form).contains("+0st 2lbs\n+0st 2lbs\nN/A\n12.0 st 8.3 lbs\n"));
		onRow(form, 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("12.0", edit.<EditText>findViewById(R.id.addedit_goalweight_weight_stones).getText().toString());
		// The edit dialog splits the stored weight back into its stones and pounds fields.
		assertEquals("8.3", edit.<EditText>findViewById(R.id.addedit_goalweight_weight_lbs).getText().toString());
	}

	@Test
	public void bmiIsBandedFromTheHeightSetting() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		Form_GoalTracker form = open(tabs, WEIGHT);
		add(form, 2025, 0, 1, "70");
		assertTrue(AppHost.screenText(form).contains("Set your height to see your BMI"));

		PreferenceManager.getDefaultSharedPreferences(tabs).edit().putString("heightMeasure", "1")
				.putString("heightPrimary", "5").putString("heightSecondary", "10").commit();
		form = open(tabs, WEIGHT);
		String[] kgs = { "50", "58", "85", "100", "120", "130" };
		for (int i = 0; i < kgs.length; i++) {
			// Six more weigh-ins on later days, together with the first 70, give one weight in
			// each of the seven bands checked below.
			add(form, 2025, 0, 2 + i, kgs[i]);
		}
		String screen = rows(form);
		for (String band : new String[] { "15.82 (severely underweight)", "18.35 (underweight)", "22.14 (normal)",
				"26.89 (overweight)", "31.63 (obese class I)", "37.96 (obese class II)", "41.12 (obese class III)" }) {
			assertTrue(band, screen.contains("BMI: " + band));
		}

		PreferenceManager.getDefaultSharedPreferences(tabs).edit().putString("heightMeasure", "0")
				.putString("heightPrimary", "200").commit();
		// With heightMeasure "0" and 200, the 70 kg weigh-in gives 17.5, which is 70 / 2.0².
		assertTrue(rows(open(tabs, WEIGHT)).contains("70.0 kg\nBMI: 17.5 (underweight)\n"));
	}

	@Test
	public void aFutureEntryAndAPastGoalDateAreRefused() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar months also count from zero, so these values can be passed straight to the
		// dialog's DatePicker.
		int y = tomorrow.get(Calendar.YEAR), m = tomorrow.get(Calendar.MONTH), d = tomorrow.get(Calendar.DAY_OF_MONTH);
		for (int category : new int[] { WEIGHT, WAIST }) {
			Form_GoalTracker form = open(tabs, category);
			Dialog dialog = enter(press(form, R.id.goal_btn_plusbutton), y, m, d, "80");
			// The dialog stays open and no entry is stored, for the weight list and the waist list
			// alike.
			assertTrue(dialog.isShowing());
			assertEquals("The date cannot be in the future", toast());
			assertTrue(AppHost.screenText(form).contains("No entries yet"));
		}

		Form_GoalTracker form = open(tabs, WEIGHT);
		add(form, 2025, 0, 1, "80");
		Dialog goal = setGoal(form, R.id.goal_weight_value, "70");
		goal.findViewById(R.id.goal_with_date).performClick();
		goal.<DatePicker>findViewById(R.id.goal_set_datepicker).updateDate(2025, 0, 1);
		goal.findViewById(R.id.goal_weight_okbtn).performClick();
		idleNow();
		assertEquals("The goal date must be in the future", toast());
		// The refused goal leaves the to-goal figure at N/A. With a single weigh-in both change
		// figures read =0.0kg.
		assertTrue(AppHost.screenText(form).contains("=0.0kg\n=0.0kg\nN/A\n"));
	}

	@Test
	public void theFreeVersionStopsAtTenWeighInsAndLocksGoalsAndMeasurements() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// Set after launch and before the tracker opens. tearDown calls AppHost.reset after the
		// test.
		Utils.FREE_VERSION = 1;
		Form_GoalTracker form = open(tabs, WEIGHT);
		for (int day = 1; day <= 10; day++) {
			add(form, 2025, 0, day, "80");
		}
		// Exactly ten weigh-ins were stored, and each further press below meets a paid offer
		// rather than the entry dialog.
		assertEquals(10, ((MyApplication) form.getApplication()).DBaseManager[12].DBDailyValues.searchGoalDatabase(Utils.GOAL_TYPE_WEIGHT, true));
		assertTrue(paidOffer(press(form, R.id.goal_btn_plusbutton)).contains("Adding more weigh-ins"));
		assertTrue(paidOffer(press(form, R.id.goal_btn_goalbutton)).contains("Setting a weight goal"));

		tabs.findViewById(R.id.tab_btn_goals).performClick();
		ListView list = tabs.findViewById(R.id.goaltracker_typesList);
		// Clicks the waist row on the list itself, after which no tracker screen is started.
		list.performItemClick(null, WAIST, WAIST);
		idleNow();
		assertNull(AppHost.next(tabs));
		assertTrue(paidOffer(ShadowDialog.getLatestDialog()).contains("Body measurement tracking"));
	}

	private static String paidOffer(Dialog shown) {
		// The cast to AlertDialog throws if the latest dialog is of any other type.
		return shadowOf((AlertDialog) shown).getMessage().toString();
	}
}
