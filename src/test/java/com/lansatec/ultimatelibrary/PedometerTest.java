/*
 * Robolectric tests drive the pedometer from the diary's activity pop-up through set-up, hand
 * entry and Google Fit or Fitbit syncs, then check the stored config, the pedometer records,
 * today's activity diary rows and the text on screen. Each test calls start first. openAndChoose
 * or setUpManually then builds the pedometer root activity, and backToRoot cycles its controller
 * so the screen refreshes after each child screen closes. The helpers share the tabs, rootCtl and
 * root fields, so root-based helpers work only after openAndChoose. tearDown clears the injected
 * Google Fit steps and resets AppHost after every test.
 */
package com.lansatec.ultimatelibrary;

import static com.lansatec.ultimatelibrary.AppHost.db;
import static com.lansatec.ultimatelibrary.AppHost.idle;
import static com.lansatec.ultimatelibrary.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.fitness.Fitness;

/**
 * The pedometer, opened from the diary's activity pop-up by a subscriber who is 180 cm
 * tall and last weighed in at 80 kg: at a 29.3 in stride, 4704 steps before exercise is earned,
 * then a point each 1568 steps.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerTest {

	private TabsFragmentActivity tabs;
	/**
	 * Kept so backToRoot can replay the root's lifecycle; both it and root are null until
	 * openAndChoose runs.
	 */
	private ActivityController<Form_PedometerRoot> rootCtl;
	private Form_PedometerRoot root;

	@After
	public void tearDown() {
		// Clears the step map googleFitSteps... injected with setStepsForTest, so a later test
		// does not sync the previous one's steps.
		Fitness.setStepsForTest(null);
		AppHost.reset();
	}

	/** Lets background syncs run until done holds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Stops after 400 rounds of about 25 ms, roughly 10 s, even if done never holds. The final
		// idle still runs, so a timeout shows up as a failed assertion afterwards rather than
		// here.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(25);
		}
		idle();
	}

	private static void answer(int button) {
		// Clicks a button of whichever alert dialog was shown last, so it must be called right
		// after the step that raised the prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** The tabs, for a user who gave the settings their height and the weight tracker a weigh-in. */
	private void start(boolean subscribed) {
		tabs = AppHost.launchToTabs();
		TabsFragmentActivity.setSubscribedToParse(subscribed);
		PreferenceManager.getDefaultSharedPreferences(tabs).edit().putString("heightPrimary", "180").commit();
		AppHost.weightEntryToday(tabs);
		idle();
		// Each call removes one started intent from the queue, so this drains whatever the tabs
		// opened at launch; without it, tapPedometer would return one of those intents instead of
		// the pedometer's.
		while (shadowOf(tabs).getNextStartedActivity() != null) {
			// what the diary opened on its first start (what's new), closed by the user
		}
	}

	/** Taps the plus of the diary's activity row, then the pop-up's "Pedometer"; gives what that started. */
	private Intent tapPedometer() {
		ListView list = tabs.findViewById(R.id.diary_mainListView);
		// Every child row is checked, and only rows whose divider text starts with "Activity" get
		// their plus tapped; rows without a divider return null and are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.row_diary_divider_txt);
			if (text != null && text.getText().toString().startsWith("Activity"))
				list.getChildAt(i).findViewById(R.id.divider_plus_icon).performClick();
		}
		AppHost.tapPopup("Pedometer");
		idle();
		// Null when nothing was started, as for a non-subscriber, who gets a dialog instead.
		return shadowOf(tabs).getNextStartedActivity();
	}

	/** Opens the pedometer the first time: its set-up prompt leads to the choice, where button is pressed. */
	private Activity openAndChoose(int button) {
		// setup takes the root through create, start and resume, which raises the first-time
		// set-up prompt that the next line accepts.
		rootCtl = Robolectric.buildActivity(Form_PedometerRoot.class, tapPedometer()).setup();
		root = rootCtl.get();
		answer(DialogInterface.BUTTON_POSITIVE);
		Activity choice = AppHost.next(root);
		choice.findViewById(button).performClick();
		idle();
		return choice;
	}

	/** The screen on top has closed: the pedometer screen shows again. */
	private void backToRoot() {
		// Replays leaving and returning to the screen, so whatever the root does on restart and
		// resume runs: redrawing the totals and starting any sync.
		rootCtl.pause().stop().restart().start().resume();
		idle();
	}

	/** Back on the tabs, the diary redraws. */
	private String diaryScreen() {
		// Pausing and resuming the tabs makes the diary reload, so screen text reflects rows
		// written while the pedometer was on top.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
		idle();
		return AppHost.screenText(tabs);
	}

	/** Today's activity diary entries: description and points. */
	private List<String> diaryToday() {
		List<String> out = new ArrayList<String>();
		DBase_ActivityDiary diary = db(tabs).DBActivityDiary;
		// Reads the rows below the index searchDatabaseTimeOfDay gives for the current time, from
		// the highest index down to 0; points are cast to int, so 4.0 prints as 4.
		for (int i = diary.searchDatabaseTimeOfDay(Calendar.getInstance()) - 1; i >= 0; i--)
			out.add(diary.getArrayString(i, DBase_ActivityDiary.POS_DESCRIPTION) + " = " + (int) diary.getArrayFloat(i, DBase_ActivityDiary.POS_TOTALPOINTS));
		return out;
	}

	/** The pedometer records, newest first: date, steps and exercise earned. */
	private List<String> records() {
		List<String> out = new ArrayList<String>();
		// At most 100 records are read; a null result is treated as no records.
		ArrayList<DBase_DailyValues.PedometerRecord> all = db(tabs).DBDailyValues.getPedometerRecords(100);
		for (int i = 0; all != null && i < all.size(); i++)
			out.add(Utils.makeDateString(all.get(i).entrydate) + " " + all.get(i).numberofsteps + " " + all.get(i).exerciseearned);
		return out;
	}

	private static String day(int daysAgo) {
		return LocalDate.now().minusDays(daysAgo).toString();
	}

	/** Manual set-up as the user leaves it, on the pedometer screen. */
	private void setUpManually() {
		Activity manual = AppHost.next(openAndChoose(R.id.btn_manual_choice));
		manual.findViewById(R.id.btn_pedometer_save).performClick();
		backToRoot();
	}

	/** Gives the Fitbit stand-in's steps (lines "yyyy-MM-dd,steps"), after clearing them. */
	private static void fitbitHolds(String lines) throws Exception {
		// Both requests carry the same body. Each must answer 200, so a failed load stops the test
		// here and not at a later sync assertion.
		for (String method : new String[] { "DELETE", "POST" }) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.fitbit.com/test/steps").openConnection();
			c.setRequestMethod(method);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(lines.getBytes("UTF-8"));
			}
			assertEquals(200, c.getResponseCode());
		}
	}

	/** Chooses Fitbit and authorizes it in the browser (the stand-in's authorize page); gives the Fitbit set-up. */
	private Activity connectFitbit() throws Exception {
		Activity choice = openAndChoose(R.id.btn_manual_fitbit);
		final ActivityController<Form_Pedometer_FitBitConnect> connect = Robolectric.buildActivity(Form_Pedometer_FitBitConnect.class,
				shadowOf(choice).getNextStartedActivity()).setup();
		// The connect screen opens the authorize URL in a browser; the test fetches that URL
		// itself and does not follow the redirect, so it can capture the 302's Location.
		Intent browser = shadowOf(connect.get()).getNextStartedActivity();
		HttpURLConnection c = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// Delivers the redirect target to the connect screen as a new VIEW intent, as a browser
		// returning to the app would; the token exchange then runs in the background until the
		// screen finishes.
		connect.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location"))));
		waitFor(() -> connect.get().isFinishing());
		return AppHost.next(connect.get());
	}

	private Activity addSteps(String steps) {
		root.findViewById(R.id.pedometer_btn_manual_add).performClick();
		Activity add = AppHost.next(root);
		// The steps are only typed, not saved, so callers can read the live exercise and distance
		// fields before saving.
		add.<EditText>findViewById(R.id.edt_num_steps).setText(steps);
		return add;
	}

	@Test
	public void manualSetUpStoresStrideTargetAndAutoAdd() {
		start(true);
		Activity manual = AppHost.next(openAndChoose(R.id.btn_manual_choice));
		String shown = AppHost.screenText(manual);
		assertTrue(shown, shown.contains("29.3\n") && shown.contains("4704\n") && shown.contains("1568\n"));

		// One tap of each plus takes the daily target from the shown default to 10100 and the
		// stride from 29.3 to 29.4 in.
		manual.findViewById(R.id.btn_num_steps_plus).performClick();
		manual.findViewById(R.id.btn_num_stride_plus).performClick();
		EditText daily = manual.findViewById(R.id.edt_num_steps_daily);
		assertEquals("10100", daily.getText().toString());
		// a daily target typed over the stepped one is the one kept
		daily.setText("12000");
		manual.<CheckBox>findViewById(R.id.chk_autoadd).setChecked(false);
		manual.findViewById(R.id.btn_pedometer_save).performClick();
		assertTrue(manual.isFinishing());

		DBase_DailyValues.PedometerConfig config = db(tabs).DBDailyValues.getPedometerConfig();
		assertEquals(12000, (int) config.numberOfSteps);
		// The threshold keeps its distance: 4704 × 29.3 and 4688 × 29.4 both give about 137827 in.
		// The step per point follows the same rule: 1568 × 29.3 / 29.4 ≈ 1562.7, truncated to
		// 1562.
		assertEquals(29.4, config.strideLengthInches, 0.001);
		assertEquals(4688, (int) config.numberStepsTillEarn);
		assertEquals(1562, (int) config.numberStepsPerExercise);
		assertEquals(Utils.PEDOMETER_TYPE_MANUAL, tabs.getSharedPreferences("pedometer", 0).getInt("pedometerType", -1));
		assertEquals(false, tabs.getSharedPreferences("pedometer", 0).getBoolean("pedometerAutoAdd", true));

		backToRoot();
		shown = AppHost.screenText(root);
		assertTrue(shown, shown.contains("4688 steps until you earn exercise") && shown.contains("steps, 0.0 mi"));
	}

	@Test
	public void stepsAddedEditedAndDeletedByHandFollowOnThePedometerAndInTheDiary() {
		start(true);
		setUpManually();
		Activity add = addSteps("12000");
		// 12000 × 29.3 in = 351600 in, divided by 63360 in per mile ≈ 5.549, shown as 5.55.
		assertTrue(AppHost.screenText(add).contains("5.55 Miles\n"));
		add.findViewById(R.id.btn_pedometer_addedit_save).performClick();
		backToRoot();
		String shown = AppHost.screenText(root);
		// With the defaults 4704 and 1568: (12000 − 4704) / 1568 ≈ 4.65 gives 4 points. The next
		// point comes at 4704 + 5 × 1568 = 12544, which is 544 steps away.
		assertTrue(shown, shown.contains("12000\nsteps, 5.55 mi\nExercise earned: 4\n544 steps until the next reward"));
		assertEquals("[" + day(0) + " 12000 4]", records().toString());
		assertEquals(1, diaryToday().size());
		assertTrue(diaryToday().get(0), diaryToday().get(0).startsWith("Pedometer : 12000 steps, 5.55 mi") && diaryToday().get(0).endsWith(" = 4"));
		shown = diaryScreen();
		assertTrue(shown, shown.contains("49\n4\n4\n") && shown.contains("Activity - Total Value : 4"));

		ListView list = root.findViewById(R.id.pedometer_mainListView);
		// Clicking the newest record opens its pop-up, where item 0 edits it and item 1 deletes
		// it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppHost.popupItem(0).performClick();
		Activity edit = AppHost.next(root);
		edit.<EditText>findViewById(R.id.edt_num_steps).setText("6000");
		edit.findViewById(R.id.btn_pedometer_addedit_save).performClick();
		backToRoot();
		// Editing rewrites the same day's record and diary row rather than adding one: 6000 − 4704
		// = 1296 is below 1568, so 0 points.
		assertEquals("[" + day(0) + " 6000 0]", records().toString());
		assertEquals(1, diaryToday().size());
		assertTrue(diaryToday().get(0), diaryToday().get(0).endsWith(" = 0"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		AppHost.popupItem(1).performClick();
		idle();
		assertEquals("[]", records().toString());
		assertEquals(0, diaryToday().size());
		assertTrue(AppHost.screenText(root).contains("No data, press sync"));
	}

	@Test
	public void googleFitStepsOfTheLastYearBecomeRecordsAndTheDiaryRefreshes() throws Exception {
		start(true);
		Activity choice = openAndChoose(R.id.btn_manual_googlefit);
		answer(DialogInterface.BUTTON_POSITIVE);
		Activity config = AppHost.next(choice);
		config.findViewById(R.id.btn_pedometer_save).performClick();
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(config.isFinishing());

		// Each injected time is an offset from the start of today. The +1 sample counts for today.
		// Both the −12 h and the −12 h −1 ms samples fall on yesterday, so they add up to 7700. 59
		// half-days, 29.5 days back, lands on the day 30 days ago.
		long today = Utils.getStartOfDay(Calendar.getInstance()).getTimeInMillis(), hours12 = 12 * 3600 * 1000L;
		Map<Long, Integer> steps = new HashMap<Long, Integer>();
		steps.put(today + 1, 9000);
		steps.put(today - hours12, 7000);
		steps.put(today - hours12 - 1, 700);
		steps.put(today - 59 * hours12, 8000);
		Fitness.setStepsForTest(steps);
		backToRoot();
		waitFor(() -> AppHost.screenText(root).contains("9000\nsteps, 4.16 mi\nExercise earned: 2\n"));
		// 9000 gives (9000 − 4704) / 1568 ≈ 2.7, so 2 points. 7700 gives 1 point and 8000 gives 2.
		// The day 30 back is kept, unlike in the Fitbit test.
		assertEquals("[" + day(0) + " 9000 2, " + day(1) + " 7700 1, " + day(30) + " 8000 2]", records().toString());
		assertEquals(1, diaryToday().size());
		assertTrue(diaryToday().get(0), diaryToday().get(0).endsWith(" = 2"));
		assertTrue(AppHost.screenText(tabs).contains("Activity - Total Value : 2"));
	}

	@Test
	public void fitbitStepsOfTheLastWeekBecomeRecordsAndALaterSyncReplacesTheDay() throws Exception {
		start(true);
		fitbitHolds(day(0) + ",11000\n" + day(2) + ",4000\n" + day(30) + ",8000\n");
		Activity config = connectFitbit();
		// The authorize round trip must have stored a refresh token before the config is saved.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(tabs).getString("refreshToken", "").startsWith("standin-refresh-"));
		config.findViewById(R.id.btn_pedometer_save).performClick();
		idle();
		answer(DialogInterface.BUTTON_NEGATIVE);
		backToRoot();
		waitFor(() -> AppHost.screenText(root).contains("11000\nsteps, 5.09 mi\nExercise earned: 4\n"));
		// The day 30 back is not stored. 11000 gives (11000 − 4704) / 1568 ≈ 4.02, so 4 points,
		// and 11000 × 29.3 / 63360 ≈ 5.09 mi.
		assertEquals("[" + day(0) + " 11000 4, " + day(2) + " 4000 0]", records().toString());
		assertTrue(AppHost.screenText(tabs).contains("Activity - Total Value : 4"));

		fitbitHolds(day(0) + ",13000\n" + day(2) + ",100\n");
		backToRoot();
		waitFor(() -> AppHost.screenText(root).contains("13000\nsteps, 6.01 mi\nExercise earned: 5\n"));
		// After the second sync only today changes, to 13000: 8296 / 1568 ≈ 5.3, so 5 points. The
		// day two back keeps 4000, not the new 100.
		assertEquals("[" + day(0) + " 13000 5, " + day(2) + " 4000 0]", records().toString());
		assertEquals(1, diaryToday().size());
		assertTrue(diaryToday().get(0), diaryToday().get(0).endsWith(" = 5"));
	}

	@Test
	public void earningStartsPastTheThresholdAndDistanceFollowsTheStrideUnit() {
		start(true);
		Activity manual = AppHost.next(openAndChoose(R.id.btn_manual_choice));
		// Switching the stride to cm shows 74.5 cm, about 29.33 in. That stride turns the same
		// distances into thresholds of about 137827 / 29.33 ≈ 4699 and 45942 / 29.33 ≈ 1566.
		manual.findViewById(R.id.btn_cms_seg_right).performClick();
		String shown = AppHost.screenText(manual);
		assertTrue(shown, shown.contains("Your stride (cm)\n-\n74.5\n") && shown.contains("4699\n") && shown.contains("1566\n"));
		manual.findViewById(R.id.btn_pedometer_save).performClick();
		backToRoot();
		root.findViewById(R.id.pedometer_btn_manual_sync).performClick();
		// With the manual type, sync fetches nothing and only shows this toast.
		assertEquals(root.getString(R.string.pedometer_syncing_manual), toast());

		Activity add = addSteps("4699");
		TextView earned = add.findViewById(R.id.txt_exercise_earned);
		// Points are the whole count of 1566-step blocks past 4699. So 6264 (1565 past) still
		// earns 0 and 6265 earns 1, while 10000, at 5301 past, earns 3.
		assertEquals("0", earned.getText().toString());
		add.<EditText>findViewById(R.id.edt_num_steps).setText("6264");
		assertEquals("0", earned.getText().toString());
		add.<EditText>findViewById(R.id.edt_num_steps).setText("6265");
		assertEquals("1", earned.getText().toString());
		add.<EditText>findViewById(R.id.edt_num_steps).setText("10000");
		assertEquals("3", earned.getText().toString());
		// In cm mode distance is 10000 × 74.5 cm = 745000 cm, shown as 7.45 Kms.
		assertEquals("7.45 Kms", add.<TextView>findViewById(R.id.txt_distance_travelled).getText().toString());
		add.findViewById(R.id.btn_pedometer_addedit_save).performClick();
		backToRoot();
		shown = AppHost.screenText(root);
		assertTrue(shown, shown.contains("10000\nsteps, 7.45 km\nExercise earned: 3\n"));
	}

	@Test
	public void thePedometerIsForSubscribersAndAFitbitSyncWithoutAGoodTokenStoresNothing() throws Exception {
		start(false);
		assertNull(tapPedometer());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		TabsFragmentActivity.setSubscribedToParse(true);
		Activity refused = Robolectric.buildActivity(Form_Pedometer_FitBitConnect.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("ufvdfitbit://handleoauthlogin?error=access_denied"))).setup().get();
		// A callback carrying an error starts no further screen and stores no access token.
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertNull(PreferenceManager.getDefaultSharedPreferences(tabs).getString("accessToken", null));

		fitbitHolds(day(0) + ",9000\n");
		Activity config = connectFitbit();
		config.<CheckBox>findViewById(R.id.chk_autosync).setChecked(false);
		config.<EditText>findViewById(R.id.edt_num_steps_daily).setText("8000");
		config.findViewById(R.id.btn_pedometer_save).performClick();
		idle();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(8000, (int) db(tabs).DBDailyValues.getPedometerConfig().numberOfSteps);
		PreferenceManager.getDefaultSharedPreferences(tabs).edit().remove("refreshToken").commit();
		backToRoot();
		root.findViewById(R.id.pedometer_btn_manual_sync).performClick();
		// With no refresh token stored, sync shows the reconnect toast at once instead of
		// contacting Fitbit.
		assertEquals(root.getString(R.string.pedometer_fitbit_disconnected_reconnect), toast());

		PreferenceManager.getDefaultSharedPreferences(tabs).edit().putString("refreshToken", "").commit();
		root.findViewById(R.id.pedometer_btn_manual_sync).performClick();
		// With an empty refresh token the sync does run in the background, so the test waits for
		// its failure toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(root.getString(R.string.pedometer_fitbit_sync_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("[]", records().toString());
		// The failed week stays due: the stored last sync goes back to the week's start.
		Calendar weekStart = Utils.getStartOfDay(Calendar.getInstance());
		// Seven days before the start of today is the start of the week-long sync window.
		weekStart.add(Calendar.DATE, -7);
		assertEquals(weekStart.getTimeInMillis(), root.getSharedPreferences("pedometer", 0).getLong("pedometerSyncLastDate", -1));
	}
}
