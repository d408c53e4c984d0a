/*
 * Checks where the app's launchers lead and how the tab host swaps fragments. AppHost.launch
 * starts the first-time setup until setup has been saved, and goes to TabsFragmentActivity
 * afterwards. The PointCalculator launcher follows the same rule. The shown tab is read from the
 * fragment in the realtabcontent container. tearDown resets AppHost so each test starts unset-up.
 */
package com.lansatec.ultimatelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.lansatec.ultimatevaluediary.PointCalculator;

/** The launchers, the first-time setup and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static Fragment shownTab(TabsFragmentActivity tabs) {
		// Whatever fragment currently fills the tab content area, or null if there is none.
		return tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	@Test
	public void firstLaunchRunsSetupThenOpensTheDiaryAndTheNextLaunchGoesStraightToTheTabs() {
		Activity first = AppHost.launch();
		assertTrue(first instanceof Form_FirstTimeSetup);
		// Prints the screen's text to the test output. Nothing asserts on it.
		System.out.println("-- first-time setup --\n" + AppHost.screenText(first));

		// Picks the UK radio button and enters 30 and 42. The daily allowance stored for today
		// then reads 30.
		TabsFragmentActivity tabs = AppHost.launchThroughSetup(R.id.setup_rdo_plan_uk, "30", "42");
		System.out.println("-- diary --\n" + AppHost.screenText(tabs));
		assertTrue(shownTab(tabs) instanceof Tab1Fragment);
		// The UK choice is stored as the PROVALUES plan number, both in the preference as a string
		// and in DBGeneral.
		assertEquals(Integer.toString(Utils.PROVALUES_VALUES_SELECTED),
				PreferenceManager.getDefaultSharedPreferences(tabs).getString("countrySelected", ""));
		DataBase_Manager db = TabsFragmentActivity.mainDataBases(tabs);
		assertEquals(Utils.PROVALUES_VALUES_SELECTED, db.DBGeneral.returnTypeToLaunch());
		assertEquals(30, db.DBGeneral.getUsersDailyAllowance(Utils.getTodaysDate(), PreferenceManager.getDefaultSharedPreferences(tabs)));

		assertTrue(AppHost.launch() instanceof TabsFragmentActivity);
	}

	@Test
	public void setupRefusesAnEmptyDailyAllowance() {
		Form_FirstTimeSetup setup = (Form_FirstTimeSetup) AppHost.launch();
		setup.<android.widget.EditText>findViewById(R.id.setup_edt_daily).setText("");
		setup.findViewById(R.id.setup_btn_save).performClick();
		// An empty allowance is not saved and no screen follows, so the next launch still opens
		// the setup.
		assertEquals(null, AppHost.next(setup));
		assertTrue(AppHost.launch() instanceof Form_FirstTimeSetup);
	}

	@Test
	public void pointCalculatorHandsOffTheSameWay() {
		Activity launcher = Robolectric.buildActivity(PointCalculator.class).setup().get();
		// Before setup the launcher hands off to the setup screen. After launchToTabs it hands off
		// to the tabs.
		assertTrue(AppHost.next(launcher) instanceof Form_FirstTimeSetup);
		AppHost.launchToTabs();
		launcher = Robolectric.buildActivity(PointCalculator.class).setup().get();
		assertTrue(AppHost.next(launcher) instanceof TabsFragmentActivity);
	}

	@Test
	public void eachTabOpensAndTheCalculatorTabSwitchesCalculators() {
		TabsFragmentActivity tabs = AppHost.launchToTabs();
		tabs.findViewById(R.id.tab_btn_calc).performClick();
		assertTrue(shownTab(tabs) instanceof Tab2Fragment);
		// replaceCalcTab's first argument picks the calculator. With 2, the weight unit decides
		// between the stones and lbs exercise screens. With 0 on the smart plan, it shows the
		// smart food screen.
		TabsFragmentActivity.group.replaceCalcTab(1, Utils.WEIGHT_TYPE_KGS, 0);
		assertTrue(shownTab(tabs) instanceof Tab2BFragmentAlch);
		TabsFragmentActivity.group.replaceCalcTab(2, Utils.WEIGHT_TYPE_STONES, 0);
		assertTrue(shownTab(tabs) instanceof Tab2CFragmentExerciseStones);
		TabsFragmentActivity.group.replaceCalcTab(2, Utils.WEIGHT_TYPE_LBS, 0);
		assertTrue(shownTab(tabs) instanceof Tab2CFragmentExerciseLbs);
		TabsFragmentActivity.group.replaceCalcTab(0, Utils.WEIGHT_TYPE_LBS, Utils.SMARTCALORIE_VALUES_SELECTED);
		assertTrue(shownTab(tabs) instanceof Tab2SmartFoodFragment);

		tabs.findViewById(R.id.tab_btn_database).performClick();
		assertTrue(shownTab(tabs) instanceof Tab3SmartFragment);
		tabs.findViewById(R.id.tab_btn_goals).performClick();
		assertTrue(shownTab(tabs) instanceof Tab4Fragment);
		tabs.findViewById(R.id.tab_btn_diary).performClick();
		assertTrue(shownTab(tabs) instanceof Tab1Fragment);
	}
}
