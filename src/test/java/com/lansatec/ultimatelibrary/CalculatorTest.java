/*
 * Robolectric tests that take a fresh install through first-time setup to the calculator tab, type
 * into one calculator's fields and check the rounded value it shows, then open its add screen,
 * save, and read back what the diary or favourites databases hold. AppHost starts each activity a
 * tap starts, as the host would, and the databases come from TabsFragmentActivity.mainDataBases.
 * After taps the helpers run the main looper's due tasks so posted work is done before assertions.
 * The subscription flags, Parse and the widgets' databases live in statics, so each test ends with
 * AppHost.reset.
 */
package com.lansatec.ultimatelibrary;

import static com.lansatec.ultimatelibrary.AppHost.idleNow;
import static com.lansatec.ultimatelibrary.AppHost.text;
import static com.lansatec.ultimatelibrary.AppHost.toast;
import static com.lansatec.ultimatelibrary.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.RadioGroup;

/** The calculator tab's food, smart food, alcohol and exercise calculators. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * JUnit runs this after every test, pass or fail, so a subscription flag set by smartCalcTab
	 * cannot carry into the next test.
	 */
	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** A fresh install set up on the given plan and weight unit, on the calculator tab. */
	private static TabsFragmentActivity calcTab(int planButtonId, int weightButtonId) {
		Activity setup = AppHost.launch();
		setup.<RadioGroup>findViewById(R.id.setup_rgp_plan).check(planButtonId);
		// The unit chosen here decides which weight fields the exercise calculator offers: a
		// kilogram install takes one field, a stones install takes two.
		setup.<RadioGroup>findViewById(R.id.setup_rgp_weight).check(weightButtonId);
		// Only the daily allowance is typed; the weekly field keeps whatever the form gives it.
		type(setup, R.id.setup_edt_daily, "26");
		setup.findViewById(R.id.setup_btn_save).performClick();
		// The setup screen's Save started the tabs screen; next builds it and takes it to resumed,
		// and the cast fails if Save started anything else.
		TabsFragmentActivity tabs = (TabsFragmentActivity) AppHost.next(setup);
		tabs.findViewById(R.id.tab_btn_calc).performClick();
		// Runs what the tab switch posted, without moving the clock, so the calculator's views
		// exist before the test looks them up.
		idleNow();
		return tabs;
	}

	/** The subscriber's plan switch, from the plan screens, to a smart plan's box (4 kcal, 5 kJ). */
	private static TabsFragmentActivity smartCalcTab(int planBoxId) {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		// Marks the install as subscribed and confirms the switch on the plan screens, which are
		// activities of their own built beside the tabs screen.
		AppHost.subscribeAndSwitchPlan(planBoxId);
		// Lets the plan switch's posted work run before the calculator tab is opened, so the tab
		// is built for the new plan.
		idleNow();
		tabs.findViewById(R.id.tab_btn_calc).performClick();
		idleNow();
		return tabs;
	}

	/** Presses a calculator's add button and returns the add screen it opens. */
	private static Activity add(Activity tabs, int buttonId) {
		tabs.findViewById(buttonId).performClick();
		// next returns null if the button started nothing, and the caller's next step then fails
		// on that null.
		return AppHost.next(tabs);
	}

	/** Names the entry and taps the action bar's Save. */
	private static void save(Activity form, int nameId, String name) {
		type(form, nameId, name);
		// AppHost.save fails the test unless the form's window holds a view reading "Save".
		AppHost.save(form);
		// The save's posted work has to run before a test checks isFinishing or reads the
		// databases.
		idleNow();
	}

	private static DBase_PointsDiary diaryToday(Activity tabs) {
		DBase_PointsDiary diary = TabsFragmentActivity.mainDataBases(tabs).DBPointsDiary;
		// The test expects exactly one entry for today, so index 0 in the reads that follow is the
		// entry just saved.
		assertEquals(1, diary.searchDatabaseGrabDay(Calendar.getInstance()));
		return diary;
	}

	private static DBase_Favourites onlyFavourite(Activity tabs) {
		DBase_Favourites favs = TabsFragmentActivity.mainDataBases(tabs).DBFavourites;
		// As in diaryToday: exactly one favourite, so row 0 is the one just saved.
		assertEquals(1, favs.numberOfItemsSorted());
		return favs;
	}

	@Test
	public void foodCalculatorShowsTheValueAndAddsItToTheDiaryAndFavourites() {
		TabsFragmentActivity tabs = calcTab(R.id.setup_rdo_plan_us, R.id.setup_rdo_kgs);
		// US plan: fat, carbs, protein, fibre.
		type(tabs, R.id.edit_edt_food_nutrion_one, "10");
		type(tabs, R.id.edit_edt_food_nutrion_two, "20");
		type(tabs, R.id.edit_edt_food_nutrion_three, "5");
		assertEquals("5", text(tabs, R.id.calc_points_button_num_points));

		Activity form = add(tabs, R.id.btn_calc_propoints_adddiary);
		// The US plan's food calculator hands off to the plus add screen, which shows the same
		// value.
		assertTrue(form instanceof Form_AddEditFoodValuesPlus);
		assertEquals("5", text(form, R.id.addedit_button_num_points));
		save(form, R.id.edit_edt_scan_name, "Toast");
		// A finishing form means the save was accepted; the empty-name test checks the opposite
		// case.
		assertTrue(form.isFinishing());
		DBase_PointsDiary diary = diaryToday(tabs);
		assertEquals("Toast", diary.getArrayString(0, DBase_PointsDiary.POS_DESCRIPTION));
		assertEquals(5f, diary.getArrayFloat(0, DBase_PointsDiary.POS_POINTS), 0);
		// 10 was typed into the first field, and on the US plan the first field is fat.
		assertEquals(10f, diary.getArrayFloat(0, DBase_PointsDiary.POS_FAT), 0);

		// Favourites are stored apart from the diary, so the same name is saved again here.
		save(add(tabs, R.id.btn_calc_propoints_addfavs), R.id.edit_edt_scan_name, "Toast");
		DBase_Favourites favs = onlyFavourite(tabs);
		assertEquals(5f, favs.getFloat(0, DBase_Favourites.POS_POINTS), 0);
		assertEquals(20f, favs.getFloat(0, DBase_Favourites.POS_CARBS), 0);
	}

	@Test
	public void smartFoodCalculatorShowsTheValueAndAddsItToTheDiary() {
		TabsFragmentActivity tabs = smartCalcTab(R.id.checkBox4);
		type(tabs, R.id.edit_edt_food_nutrion_one, "250");
		type(tabs, R.id.edit_edt_food_nutrion_two, "4");
		type(tabs, R.id.edit_edt_food_nutrion_three, "10");
		type(tabs, R.id.edit_edt_food_nutrion_four, "5");
		assertEquals("9", text(tabs, R.id.calc_points_button_num_points));

		Activity form = add(tabs, R.id.btn_calc_propoints_adddiary);
		assertTrue(form instanceof Form_AddEditFoodSmartValues);
		save(form, R.id.edit_edt_scan_name, "Muffin");
		DBase_PointsDiary diary = diaryToday(tabs);
		assertEquals(9f, diary.getArrayFloat(0, DBase_PointsDiary.POS_POINTS), 0);
		assertEquals(250f, diary.getArrayFloat(0, DBase_PointsDiary.POS_CALS), 0);
		// The entry records that it was counted on a smart-calorie plan.
		assertEquals(Utils.SMARTCALORIE_VALUES_SELECTED.intValue(), diary.getArrayInteger(0, DBase_PointsDiary.POS_TYPEOFPOINTS));
	}

	@Test
	public void alcoholCalculatorCountsCaloriesBeyondTheCarbsAsFatAndAddsAFixedValue() {
		TabsFragmentActivity tabs = calcTab(R.id.setup_rdo_plan_us, R.id.setup_rdo_kgs);
		// The middle segment switches the tab to the alcohol calculator.
		tabs.findViewById(R.id.btn_seg_middle).performClick();
		// 200 kcal less 10 g carbs x 4 leaves 160 kcal, 22.9 g of fat: 1.09 + 5.88.
		type(tabs, R.id.input_calc_propoint_calories, "200");
		type(tabs, R.id.input_alccalc_propoint_carbs, "10");
		assertEquals("7", text(tabs, R.id.calc_alch_button_num_points));

		Activity form = add(tabs, R.id.btn_calc_propoints_adddiary);
		// The add screen shows the calculator's value in a plain value field.
		assertEquals("7", text(form, R.id.edit_edt_item_value));
		save(form, R.id.edit_edt_scan_name, "Wine");
		DBase_PointsDiary diary = diaryToday(tabs);
		assertEquals(7f, diary.getArrayFloat(0, DBase_PointsDiary.POS_POINTS), 0);
		// An alcohol entry is stored with a fixed override, its value as given rather than worked
		// out again from nutrients.
		assertEquals(Utils.OVERRIDE_FIXED.intValue(), diary.getArrayInteger(0, DBase_PointsDiary.POS_OVERRIDE));
	}

	@Test
	public void exerciseCalculatorShowsTheValueAndAddsItToTheActivityDiaryAndFavourites() {
		TabsFragmentActivity tabs = calcTab(R.id.setup_rdo_plan_us, R.id.setup_rdo_kgs);
		// The right segment switches the tab to the exercise calculator.
		tabs.findViewById(R.id.btn_seg_right).performClick();
		// 80 kg is 176 lb; 176 x 60 min x 0.001161 (high) = 12.3.
		type(tabs, R.id.input_activity_weight_fullline, "80");
		type(tabs, R.id.input_activity_duration, "60");
		tabs.findViewById(R.id.radio_activity_high).performClick();
		assertEquals("12", text(tabs, R.id.calc_exercise_button_num_points));

		Activity form = add(tabs, R.id.btn_activity_adddiary);
		assertTrue(form instanceof Form_AddEditExerciseValuesPlus);
		assertEquals("12", text(form, R.id.exercise_button_num_points));
		save(form, R.id.exercise_edt_name, "Running");
		DBase_ActivityDiary diary = TabsFragmentActivity.mainDataBases(tabs).DBActivityDiary;
		// Activity entries are counted by time of day, not with the food diary's day search.
		assertEquals(1, diary.searchDatabaseTimeOfDay(Calendar.getInstance()));
		assertEquals(12f, diary.getArrayFloat(0, DBase_ActivityDiary.POS_TOTALPOINTS), 0);
		assertEquals(80f, diary.getArrayFloat(0, DBase_ActivityDiary.POS_WEIGHT), 0);
		// In a kilogram install the weight is stored as typed, in kilograms.
		assertEquals(Utils.WEIGHT_TYPE_KGS.intValue(), diary.getArrayInteger(0, DBase_ActivityDiary.POS_TYPEOFWEIGHT));

		save(add(tabs, R.id.btn_activity_addfavs), R.id.exercise_edt_name, "Running");
		DBase_Favourites favs = TabsFragmentActivity.mainDataBases(tabs).DBFavourites;
		// Activity favourites are counted and read with their own methods, apart from food
		// favourites.
		assertEquals(1, favs.numberOfActItemsSorted());
		assertEquals(60f, favs.getActFloat(0, DBase_Favourites.POS_ACT_DURATION), 0);
		assertEquals(Utils.ACTIVITY_HIGH, (int) favs.getActInteger(0, DBase_Favourites.POS_ACT_INTENSITY));
	}

	@Test
	public void kilojoulePlanHandsTheKilojoulesToTheAddScreenAndStoresThem() {
		TabsFragmentActivity tabs = smartCalcTab(R.id.checkBox5);
		// 1000 kJ is 238.8 kcal: 7.28 + 2 g saturated fat x 0.275.
		type(tabs, R.id.edit_edt_food_nutrion_one, "1000");
		type(tabs, R.id.edit_edt_food_nutrion_two, "2");
		assertEquals("8", text(tabs, R.id.calc_points_button_num_points));

		Activity form = add(tabs, R.id.btn_calc_propoints_adddiary);
		// The add screen receives the kilojoules as typed, not the 238.8 kcal they convert to.
		assertEquals("1000", text(form, R.id.edit_edt_food_nutrion_one));
		assertEquals("8", text(form, R.id.addedit_button_num_points));
		save(form, R.id.edit_edt_scan_name, "Soup");
		DBase_PointsDiary diary = diaryToday(tabs);
		assertEquals(8f, diary.getArrayFloat(0, DBase_PointsDiary.POS_POINTS), 0);
		assertEquals(1000f, diary.getArrayFloat(0, DBase_PointsDiary.POS_KILOJOULES), 0);
		// On the kilojoule plan the energy is stored only as kilojoules; the calories column stays
		// 0.
		assertEquals(0f, diary.getArrayFloat(0, DBase_PointsDiary.POS_CALS), 0);

		save(add(tabs, R.id.btn_calc_propoints_addfavs), R.id.edit_edt_scan_name, "Soup");
		DBase_Favourites favs = onlyFavourite(tabs);
		assertEquals(8f, favs.getFloat(0, DBase_Favourites.POS_POINTS), 0);
		assertEquals(1000f, favs.getFloat(0, DBase_Favourites.POS_KILOJOULES), 0);
	}

	@Test
	public void exerciseCalculatorsTakeTheWeightInTheirOwnUnitsAndPassItOnInPounds() {
		TabsFragmentActivity tabs = calcTab(R.id.setup_rdo_plan_us, R.id.setup_rdo_stones);
		tabs.findViewById(R.id.btn_seg_right).performClick();
		// 12 st 8 lb is 176 lb, as 80 kg is.
		type(tabs, R.id.input_activity_weight_1, "12");
		type(tabs, R.id.input_activity_weight_2, "8");
		type(tabs, R.id.input_activity_duration, "60");
		tabs.findViewById(R.id.radio_activity_high).performClick();
		assertEquals("12", text(tabs, R.id.calc_exercise_button_num_points));
		save(add(tabs, R.id.btn_activity_adddiary), R.id.exercise_edt_name, "Rowing");
		DBase_ActivityDiary diary = TabsFragmentActivity.mainDataBases(tabs).DBActivityDiary;
		assertEquals(1, diary.searchDatabaseTimeOfDay(Calendar.getInstance()));
		assertEquals(12f, diary.getArrayFloat(0, DBase_ActivityDiary.POS_TOTALPOINTS), 0);
		// Typed as 12 st 8 lb, the weight is stored as 12 x 14 + 8 = 176 in pounds, with the pound
		// unit.
		assertEquals(176f, diary.getArrayFloat(0, DBase_ActivityDiary.POS_WEIGHT), 0);
		assertEquals(Utils.WEIGHT_TYPE_LBS.intValue(), diary.getArrayInteger(0, DBase_ActivityDiary.POS_TYPEOFWEIGHT));

		// Rebuilds the calculator tab with pounds as its weight unit, so the exercise calculator
		// offers the single field and reads it as pounds.
		TabsFragmentActivity.group.replaceCalcTab(2, Utils.WEIGHT_TYPE_LBS, 0);
		type(tabs, R.id.input_activity_weight_fullline, "176");
		type(tabs, R.id.input_activity_duration, "60");
		tabs.findViewById(R.id.radio_activity_high).performClick();
		// Read as kilograms, 176 would give 27.
		assertEquals("12", text(tabs, R.id.calc_exercise_button_num_points));
	}

	@Test
	public void proFieldsFollowThePlanPortionsScaleTheValueAndItNeverGoesBelowZero() {
		// UK plan: protein, carbs, fat, fibre.
		TabsFragmentActivity tabs = calcTab(R.id.setup_rdo_plan_uk, R.id.setup_rdo_kgs);
		type(tabs, R.id.edit_edt_food_nutrion_one, "21.875");
		// 21.875 g in the first field, protein on the UK plan, is expected to give 2.
		assertEquals("2", text(tabs, R.id.calc_points_button_num_points));
		type(tabs, R.id.edit_edt_advanced_nutrion_one, "100");
		type(tabs, R.id.edit_edt_advanced_nutrion_two, "200");
		// With the second advanced field at 200 against 100 in the first, the value doubles from 2
		// to 4.
		assertEquals("4", text(tabs, R.id.calc_points_button_num_points));
		type(tabs, R.id.edit_edt_food_nutrion_four, "100");
		// 100 g of fibre outweighs the rest; the value is clamped at 0 rather than going negative.
		assertEquals("0", text(tabs, R.id.calc_points_button_num_points));

		tabs.findViewById(R.id.btn_seg_middle).performClick();
		// Fewer calories than the carbs carry: the negative extra fat is not shown as a negative value.
		type(tabs, R.id.input_calc_propoint_calories, "0");
		type(tabs, R.id.input_alccalc_propoint_carbs, "10");
		assertEquals("0", text(tabs, R.id.calc_alch_button_num_points));
	}

	@Test
	public void addScreensRefuseAnEntryWithNoName() {
		TabsFragmentActivity tabs = calcTab(R.id.setup_rdo_plan_us, R.id.setup_rdo_kgs);
		type(tabs, R.id.edit_edt_food_nutrion_one, "10");
		Activity form = add(tabs, R.id.btn_calc_propoints_adddiary);
		// An empty name must be refused: the form stays open, shows a toast and stores nothing.
		save(form, R.id.edit_edt_scan_name, "");
		assertFalse(form.isFinishing());
		// toast reads the custom toast's text view, so this fails if the last toast was not the
		// app's custom layout.
		assertEquals(form.getString(R.string.add_food_name_short), toast());
		assertEquals(0, TabsFragmentActivity.mainDataBases(tabs).DBPointsDiary.searchDatabaseGrabDay(Calendar.getInstance()));

		tabs.findViewById(R.id.btn_seg_right).performClick();
		// The exercise add screen is checked the same way, with only a duration typed.
		type(tabs, R.id.input_activity_duration, "30");
		form = add(tabs, R.id.btn_activity_adddiary);
		save(form, R.id.exercise_edt_name, "");
		assertFalse(form.isFinishing());
		assertEquals(form.getString(R.string.add_food_name_short), toast());
		assertEquals(0, TabsFragmentActivity.mainDataBases(tabs).DBActivityDiary.searchDatabaseTimeOfDay(Calendar.getInstance()));
	}
}
