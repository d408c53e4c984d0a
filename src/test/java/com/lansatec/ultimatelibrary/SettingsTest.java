/*
 * Drives the settings screens under Robolectric and checks their effect through the diary tab's
 * header (used, daily left, weekly left) and through DataBase_Manager. Nearly every test starts
 * with AppHost.launchToTabs or launchWithProfile, which also writes the setup's profile into the
 * default shared preferences. It then builds a settings activity, presses its buttons or answers
 * its dialogs, and calls idle so posted work runs before it reads results back. Tests whose
 * screens use AsyncTasks first swap in a same-thread executor. One test only checks the allowance
 * formulas against Utils.
 */
package com.lansatec.ultimatelibrary;

import static com.lansatec.ultimatelibrary.AppHost.idle;
import static com.lansatec.ultimatelibrary.AppHost.text;
import static com.lansatec.ultimatelibrary.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

/** Preferences, the allowance calculators, plan change, the report and clearing the diary. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs after every test so AppHost's state does not leak into the next one.
	 */
	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** The diary's header once its tab is opened again: used / daily left / weekly left. */
	private static String diary(TabsFragmentActivity tabs) {
		// Switching to another tab and back shows the diary tab again, so its header is read from
		// the current data rather than left from before the change.
		tabs.findViewById(R.id.tab_btn_goals).performClick();
		tabs.findViewById(R.id.tab_btn_diary).performClick();
		idle();
		// The result is always three fields joined by slashes, e.g. "2/24/49" once a 2-value entry
		// is taken from a 26 daily allowance.
		return text(tabs, R.id.diary_txt_dailyused_val) + "/" + text(tabs, R.id.diary_txt_dailyleft_val) + "/"
				+ text(tabs, R.id.diary_txt_weeklyleft_val);
	}

	/** The tabs on the US plan, with the profile the first-time setup keeps: sex, age, height and weight units. */
	private static TabsFragmentActivity launchWithProfile(String sex, String age, String heightType, String height, String inches, String weightType) {
		// The preferences are written after the tabs exist, so they replace whatever the launch
		// stored.
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// Every value is stored as a string, as the setup screen stores them. commit writes
		// synchronously, so the screens built next see the values.
		PreferenceManager.getDefaultSharedPreferences(tabs).edit().putString("usersSex", sex).putString("usersAge", age)
				.putString("heightMeasure", heightType).putString("heightPrimary", height).putString("heightSecondary", inches)
				.putString("weightSelected", weightType).commit();
		idle();
		return tabs;
	}

	/** A 2-value lunch (protein 1, carbs 20, fiber 2) in today's diary. */
	private static DataBase_Manager addApple(TabsFragmentActivity tabs) {
		// Inserted straight into the database, bypassing the add screens. refreshAllData is what
		// makes the open tabs pick the entry up.
		DataBase_Manager db = TabsFragmentActivity.mainDataBases(tabs);
		db.DBPointsDiary.insertProPointsEntry("Apple", Utils.getTodaysDate(), Utils.TIME_OF_DAY_LUNCH, 2, 1, 20, 0, 2, 100, 100, 0, Utils.OVERRIDE_NONE, 1, 0);
		TabsFragmentActivity.refreshAllData();
		return db;
	}

	/** Opens a preference's dialog from the list, as a tap does, and answers it. */
	private static void editPreference(Form_Preferences screen, String key, String value) {
		ListView list = screen.getListView();
		int pos = 0;
		// Walks the adapter until the key matches. The key must be on the list, or pos runs past
		// the last item.
		while (!key.equals(((Preference) list.getAdapter().getItem(pos)).getKey())) {
			pos++;
		}
		// The click opens the preference's dialog, which ShadowDialog then returns as the latest
		// one.
		list.performItemClick(null, pos, pos);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Preference pref = (Preference) list.getAdapter().getItem(pos);
		if (pref instanceof EditTextPreference) {
			((EditTextPreference) pref).getEditText().setText(value);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			// findIndexOfValue looks up the stored value, not the shown label, and gives -1 for a
			// value that is not an entry.
			int index = ((ListPreference) pref).findIndexOfValue(value);
			dialog.getListView().performItemClick(null, index, index);
			// the list posts its dismiss to the dialog's window, which the host does not run
			dialog.dismiss();
		}
		idle();
	}

	/** The weight button's dialog: one field in kgs or lbs, two in stones. */
	private static void enterWeight(Activity screen, String... weight) {
		screen.findViewById(R.id.btn_your_weight).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// One argument fills the kgs/lbs field. Any other count fills stones and lbs from the
		// first two, and further arguments are ignored.
		if (weight.length == 1) {
			dialog.<EditText>findViewById(R.id.addedit_goalweight_weight_lbskgs).setText(weight[0]);
		} else {
			dialog.<EditText>findViewById(R.id.addedit_goalweight_weight_stones).setText(weight[0]);
			dialog.<EditText>findViewById(R.id.addedit_goalweight_weight_lbs).setText(weight[1]);
		}
		dialog.findViewById(R.id.addedit_goalweight_okbtn).performClick();
		idle();
	}

	@Test
	public void preferencesChangeTheAllowancesTheDiaryShowsAndTheMeasurement() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// The freshly launched tabs show 0 used, a daily allowance of 26 and a weekly allowance of
		// 49.
		assertEquals("0/26/49", diary(tabs));

		Form_Preferences settings = Robolectric.buildActivity(Form_Preferences.class).setup().get();
		editPreference(settings, "dailyPoints", "35");
		editPreference(settings, "numberOfWeeklyPoints", "60");
		// Stored as the string "1". The next assertion checks that the same number reaches
		// DBGeneral, not just the preference.
		editPreference(settings, "measurementSelected", "1");
		String screen = AppHost.screenText(settings);
		assertTrue(screen, screen.contains("Current value: 35") && screen.contains("Weekly allowance: 60"));
		assertEquals(1, TabsFragmentActivity.mainDataBases(tabs).DBGeneral.returnMeasurementSetting());

		// Both new allowances reach the diary with nothing used: 35 daily and 60 weekly.
		assertEquals("0/35/60", diary(tabs));
	}

	@Test
	public void allowanceCalculatorsComputeFromTheWeightAndStoreTheAllowance() {
		// Male, 40 years, 180 cm, weight in kgs, so the calculator shows the single-field weight
		// dialog.
		TabsFragmentActivity tabs = launchWithProfile("0", "40", "0", "180", "0", "0");
		Form_CalcDailyAllowance calc = Robolectric.buildActivity(Form_CalcDailyAllowance.class).setup().get();
		enterWeight(calc, "80");
		// (864 - 9.72*40 + 1.12*(14.2*80 + 503*1.8) - 1000) / 35, less 7
		assertEquals("43", text(calc, R.id.txt_calcdpa_dailypoints));
		calc.findViewById(R.id.btn_calcdaily_update).performClick();
		// Update stores the allowance and closes the screen. The diary then shows 43 with the
		// weekly 49 unchanged.
		assertTrue(calc.isFinishing());
		assertEquals("0/43/49", diary(tabs));

		// The smart screen works in lbs and inches: 176.3 lbs, 70.9 in, at 0.0305 a kcal
		Form_SmartCalcDailyAllowance smart = Robolectric.buildActivity(Form_SmartCalcDailyAllowance.class).setup().get();
		idle();
		// Shown as soon as the screen opens, from the stored profile and weight: 1759.98 × 0.0305
		// = 53.68, which rounds to 54, and 54 - 7 gives 47.
		assertEquals("47", text(smart, R.id.edit_edt_daily_allowance));
		// The manual-entry switch makes the typed values, not the computed one, the ones saved.
		// Both daily and weekly are taken.
		smart.findViewById(R.id.switch_manualentry).performClick();
		smart.<EditText>findViewById(R.id.edit_edt_daily_allowance).setText("30");
		smart.<EditText>findViewById(R.id.edit_edt_weekly_allowance).setText("45");
		smart.findViewById(R.id.btn_calcdaily_update).performClick();
		assertEquals("0/30/45", diary(tabs));
	}

	@Test
	public void planChangeRebuildsTheDiaryForTheNewPlanAndBack() {
		// Runs AsyncTasks at once on the calling thread, so the plan change has finished by the
		// time idle returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TabsFragmentActivity tabs = launchWithProfile("0", "40", "0", "180", "0", "0");
		DataBase_Manager db = addApple(tabs);
		AppHost.weightEntryToday(tabs);
		// The apple's 2 values are taken from the 26 left, leaving 24.
		assertEquals("2/24/49", diary(tabs));
		// The subscription flag is static on TabsFragmentActivity and must be set before the plan
		// screens are built.
		TabsFragmentActivity.setSubscribedToParse(true);

		Form_SmartSelectPlan select = Robolectric.buildActivity(Form_SmartSelectPlan.class).setup().get();
		select.findViewById(R.id.checkBox4).performClick();
		select.findViewById(R.id.btn_picked_plan).performClick();
		Form_SmartConfirmPlan confirm = (Form_SmartConfirmPlan) AppHost.next(select);
		// The confirmation box must be ticked.
		// premiumPlansNeedTheSubscriptionAndATickedConfirmation shows the switch does nothing
		// without it.
		confirm.<CheckBox>findViewById(R.id.checkBox1).setChecked(true);
		confirm.findViewById(R.id.btn_switch_plan).performClick();
		idle();
		assertTrue(confirm.isFinishing());
		assertEquals(Utils.SMARTCALORIE_VALUES_SELECTED.intValue(), db.DBGeneral.returnTypeToLaunch());
		// no pedometer: the smart allowance of the 80 kg, 176.3 lbs, 70.9 in:
		// (864 - 9.72*40 + 1.12*(14.2*79.9 + 503*1.8) - 1000) x 0.0305, less 7, is 47
		assertEquals("0/47/49", diary(tabs));

		// Back to a values plan: its entries return and the allowance is worked out from the 80 kg
		select = Robolectric.buildActivity(Form_SmartSelectPlan.class).setup().get();
		select.findViewById(R.id.checkBox1).performClick();
		select.findViewById(R.id.btn_picked_plan).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(select.isFinishing());
		assertEquals(Utils.USAPROVALUES_VALUES_SELECTED, db.DBGeneral.returnTypeToLaunch());
		// The apple is counted again, so 2 is used, and the daily left becomes 41 for the new
		// allowance.
		assertEquals("2/41/49", diary(tabs));
	}

	@Test
	public void reportWritesTheChosenDaysAsTextAndCsvAndSharesBoth() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The report is written to external storage, which must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		idle();
		addApple(tabs);

		Form_GenerateReport report = Robolectric.buildActivity(Form_GenerateReport.class).setup().get();
		Calendar start = Calendar.getInstance();
		// Two days back through today makes three report days.
		start.add(Calendar.DATE, -2);
		report.<DatePicker>findViewById(R.id.generate_datepicker).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		// Clears earlier starts so the next getNextStartedActivity returns the share started by
		// this click.
		shadowOf(report).clearNextStartedActivities();
		report.findViewById(R.id.generate_okbtn).performClick();
		idle();

		// The started intent is a chooser. The ACTION_SEND_MULTIPLE intent it wraps is in its
		// EXTRA_INTENT.
		Intent send = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<android.net.Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		File dir = new File(Environment.getExternalStorageDirectory(), "com.lansatec.upcp");
		// The first stream is the text file and the second the CSV. Both are read back from the
		// app's folder on external storage by file name.
		String csv = new String(Files.readAllBytes(new File(dir, files.get(1).getLastPathSegment()).toPath()));
		String txt = new String(Files.readAllBytes(new File(dir, files.get(0).getLastPathSegment()).toPath()));

		assertTrue(csv.contains("Export between," + Utils.makeDateString(start) + ",&," + Utils.makeDateString(Calendar.getInstance())));
		// Splitting on the "\nDate," lines counts the day blocks: three for the three days.
		assertEquals(3, csv.split("\nDate,").length - 1);
		assertTrue(csv.contains("\nLunch,Apple,1.0,"));
		assertTrue(txt.contains("1.0 x Apple  , Value : 2.0"));
		// the diary keeps the first day as a Calendar day; the preference's default is Monday
		assertTrue(csv.contains("Weight Tracking Day,Monday,"));
		assertTrue(txt.contains("Weight Tracking Day : Monday"));
	}

	@Test
	public void clearingRemovesJustTheTickedParts() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		DataBase_Manager db = addApple(tabs);
		// Adds one food favourite and one activity favourite, so the clear can be seen to keep one
		// kind and remove the other.
		db.DBFavourites.insertProPointsEntry("Pear", 2, 1, 20, 0, 2, 100, 100, 0, Utils.OVERRIDE_NONE, 0);
		db.DBFavourites.insertActItem("Walk", 30, Utils.ACTIVITY_LOW);
		AppHost.weightEntryToday(tabs);
		assertEquals("2/24/49", diary(tabs));

		Form_Clear_Diary clear = Robolectric.buildActivity(Form_Clear_Diary.class).setup().get();
		// Boxes 1 and 5 together clear today's entries and the food favourites. The activity
		// favourite and the weight entry stay, as asserted below.
		clear.findViewById(R.id.checkBox1).performClick();
		clear.findViewById(R.id.checkBox5).performClick();
		clear.findViewById(R.id.btn_cleardiary_all).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("Diary cleared", toast());
		assertEquals(0, db.DBFavourites.numberOfItemsSorted());
		assertEquals(1, db.DBFavourites.numberOfActItemsSorted());
		assertEquals(1, db.DBDailyValues.searchGoalDatabase(Utils.GOAL_TYPE_WEIGHT, true));
		assertEquals(0, db.DBPointsDiary.searchDatabaseGrabDay(Calendar.getInstance()));
		// With the apple gone the header is back to the freshly launched 0/26/49.
		assertEquals("0/26/49", diary(tabs));
	}

	@Test
	public void clearingWithNothingTickedKeepsEverything() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		DataBase_Manager db = addApple(tabs);
		db.DBFavourites.insertActItem("Walk", 30, Utils.ACTIVITY_LOW);

		Form_Clear_Diary clear = Robolectric.buildActivity(Form_Clear_Diary.class).setup().get();
		// Ticking box 6 ticks box 5 as well. Ticking it off again leaves nothing ticked, so the
		// confirmed clear removes nothing and the header stays 2/24/49.
		clear.findViewById(R.id.checkBox6).performClick();
		assertTrue(clear.<CheckBox>findViewById(R.id.checkBox5).isChecked());
		clear.findViewById(R.id.checkBox6).performClick();
		clear.findViewById(R.id.btn_cleardiary_all).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(1, db.DBFavourites.numberOfActItemsSorted());
		assertEquals("2/24/49", diary(tabs));
	}

	@Test
	public void reportRefusesAStartDateInTheFuture() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.launchToTabs();
		idle();
		Form_GenerateReport report = Robolectric.buildActivity(Form_GenerateReport.class).setup().get();
		Calendar tomorrow = Calendar.getInstance();
		// Any start after today is refused. The check runs before anything is written or shared.
		tomorrow.add(Calendar.DATE, 1);
		report.<DatePicker>findViewById(R.id.generate_datepicker).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		shadowOf(report).clearNextStartedActivities();
		report.findViewById(R.id.generate_okbtn).performClick();
		idle();
		assertEquals(report.getString(R.string.generate_generate_future_date), toast());
		// Nothing is started, so no report is shared.
		assertNull(shadowOf(report).getNextStartedActivity());
	}

	@Test
	public void premiumPlansNeedTheSubscriptionAndATickedConfirmation() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		DataBase_Manager db = TabsFragmentActivity.mainDataBases(tabs);
		Form_SmartSelectPlan select = Robolectric.buildActivity(Form_SmartSelectPlan.class).setup().get();
		// Without the subscription this plan stops at the paid dialog. No screen is started and
		// the select screen stays open.
		select.findViewById(R.id.checkBox5).performClick();
		select.findViewById(R.id.btn_picked_plan).performClick();
		assertEquals(select.getString(R.string.paid_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertNull(shadowOf(select).getNextStartedActivity());
		assertFalse(select.isFinishing());

		TabsFragmentActivity.setSubscribedToParse(true);
		select = Robolectric.buildActivity(Form_SmartSelectPlan.class).setup().get();
		select.findViewById(R.id.checkBox7).performClick();
		select.findViewById(R.id.btn_picked_plan).performClick();
		Form_SmartConfirmPlan confirm = (Form_SmartConfirmPlan) AppHost.next(select);
		// Pressed with the confirmation box unticked, so the plan stays on the default US values
		// plan with carryover disabled.
		confirm.findViewById(R.id.btn_switch_plan).performClick();
		assertFalse(confirm.isFinishing());
		assertEquals(Utils.USAPROVALUES_VALUES_SELECTED, db.DBGeneral.returnTypeToLaunch());
		assertEquals(Utils.CARRYOVER_DISABLED, db.DBGeneral.returnCarryOver());
	}

	/** (The TEE of adults of normal and over weight, low active) / 35 a value, less the 7 a day the weekly covers. */
	private static int allowance(double kcal) {
		// Rounds the values, takes off 7 and clamps to 26..71. For 1761.57 kcal: 1761.57 / 35 =
		// 50.33, which rounds to 50, giving 43. Low results rise to 26 and high ones fall to 71.
		return Math.min(71, Math.max(26, (int) Math.round(kcal / 35) - 7));
	}

	@Test
	public void allowanceFormulasForEachSexAgeNursingGoalAndBoost() {
		// Indexed by the nursing setting: none adds 0 kcal, 1 adds 500 and 2 adds 250.
		int[] nursingKcal = { 0, 500, 250 };
		// Every combination of two ages, goal and boost is checked: 8 male cases, each with 3
		// nursing settings for women.
		for (int age : new int[] { 25, 60 }) {
			for (boolean maintain : new boolean[] { false, true }) {
				for (boolean boost : new boolean[] { false, true }) {
					// The boost multiplies the energy by 1.1 before the weight-loss 1000 kcal is
					// taken off. Maintaining takes off nothing.
					double man = (864 - 9.72 * age + 1.12 * (14.2 * 60 + 503 * 1.6)) * (boost ? 1.1 : 1) - (maintain ? 0 : 1000);
					assertEquals(allowance(man), Utils.calculateMaleDPA(age, 160, 60, maintain, boost));
					// the smart plans take lbs and inches and count 0.0305 a kcal
					assertEquals(Math.min(71, Math.max(26, (int) Math.round(man * 0.0305) - 7)),
							Utils.calculateSmartDailyAllowance(60 / 0.453, 160 / 2.54, age, maintain, boost, true, 0, 0));
					for (int nursing = 0; nursing <= 2; nursing++) {
						double woman = (387 - 7.31 * age + 1.14 * (10.9 * 60 + 660.7 * 1.6)) * (boost ? 1.1 : 1)
								+ nursingKcal[nursing] - (maintain ? 0 : 1000);
						assertEquals(allowance(woman), Utils.calculateFemaleDPA(age, 160, 60, nursing, maintain, boost));
					}
				}
			}
		}
	}

	@Test
	public void allowanceScreenTakesImperialUnitsAndRefusesBoostWhileNursing() {
		TabsFragmentActivity tabs = launchWithProfile("1", "35", "1", "5", "6", "2");
		Form_CalcDailyAllowance calc = Robolectric.buildActivity(Form_CalcDailyAllowance.class).setup().get();
		enterWeight(calc, "11", "0");
		// Nursing setting 1 adds 500 kcal, which the traced sum below includes.
		calc.<Spinner>findViewById(R.id.spinner_nursingmother).setSelection(1);
		idle();
		// 154 lbs = 69.8 kg, 5 ft 6 = 167.6 cm: (387 - 7.31*35 + 1.14*(10.9*69.8 + 660.7*1.676) + 500 - 1000) / 35, less 7
		assertEquals("43", text(calc, R.id.txt_calcdpa_dailypoints));

		calc.<Spinner>findViewById(R.id.spinner_extraboost).setSelection(1);
		idle();
		// Choosing the boost while nursing is refused with a toast, and the spinner goes back to
		// 0. The allowance stays 43.
		assertEquals(calc.getString(R.string.daily_extra_boost_nursing), toast());
		assertEquals(0, calc.<Spinner>findViewById(R.id.spinner_extraboost).getSelectedItemPosition());
		assertEquals("43", text(calc, R.id.txt_calcdpa_dailypoints));
		calc.findViewById(R.id.btn_calcdaily_update).performClick();
		assertEquals("0/43/49", diary(tabs));
	}
}
