package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.parse.ParseUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The main screen: four tabs (diary, calculators, food database, goals) over a tab bar. Only the
 * shown tab's fragment is attached; the others are detached and keep their instance.
 *
 * The statics keep the daily and weekly rows of DBase_DailyValues in step with the diaries. They
 * use database slot MAIN_DATABASE, run on worker threads too (so touch no views) and are
 * synchronized, as that slot's cursors are shared.
 */
public class TabsFragmentActivity extends BaseActivity implements View.OnClickListener {

	/** The running main screen, null when there is none. */
	public static TabsFragmentActivity group = null;

	/**
	 * totalDataRefresh sets this and bTotalRefresh together.
	 */
	public static boolean bFullRefresh = false;
	public static boolean bTotalRefresh = false;

	// Scan hand-off: Form_ScanFragment sets these, the database tabs read and clear them.
	public static boolean bBarCodeResult = false;
	public static boolean bBarCodeCancelled = false;
	public static String mBarCodeString = "";

	/**
	 * Either source unlocks the paid features; see bHasSubscription.
	 */
	private static boolean bSubscribedToPro = false;
	private static boolean bSubscribedByParse = false;
	/**
	 * A one-shot flag that the next calculateAndUpdateDay uses and then clears.
	 */
	private static boolean bWeekFromDiaries = false;
	private static MyApplication appState = null;

	/**
	 * The DBaseManager slot that every static below uses.
	 */
	private static final int MAIN_DATABASE = 19;

	private static final int TAB_DIARY = 0;
	private static final int TAB_CALC = 1;
	private static final int TAB_DATABASE = 2;
	/**
	 * Restored fragments are found again by these tags, so they must stay the same from one run to
	 * the next.
	 */
	private static final String[] TAB_TAGS = { "tab1", "tab2", "tab3", "tab4" };

	/**
	 * Indexed by tab, 0 to 3. An entry is null until its tab is first shown, or after replaceTab
	 * drops a hidden tab.
	 */
	private final Fragment[] mTabFragments = new Fragment[4];
	private Button[] mTabButtons;
	/**
	 * Stays -1 until the first showTab, so that call detaches nothing.
	 */
	private int mCurrentTab = -1;
	private int mCalcIndex = 0;
	private int mWeightSetting = 0;
	private int mValuesType = 0;
	private boolean bDestroyed = false;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Lets the Calligraphy library apply its fonts to views inflated in this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The plan is set before super restores any tab fragment, as they read it in onCreate.
		DataBase_Manager dbMain = mainDataBases(this);
		setValueType(dbMain);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs);

		group = this;
		checkParseSubscription();

		mTabButtons = new Button[] { (Button) findViewById(R.id.tab_btn_diary), (Button) findViewById(R.id.tab_btn_calc),
				(Button) findViewById(R.id.tab_btn_database), (Button) findViewById(R.id.tab_btn_goals) };
		for (Button tabButton : mTabButtons) {
			tabButton.setOnClickListener(this);
		}

		// Read before the restore, so a saved valuesType replaces it; onResume compares it with
		// the current plan.
		mValuesType = Utils.getValuesTypeForDataBase();
		if (dbMain.DBGeneral != null) {
			mWeightSetting = dbMain.DBGeneral.returnWeightSetting();
		}

		int startTab = TAB_DIARY;
		if (savedInstanceState != null) {
			// Restored fragments are looked up by tag rather than created, so showTab attaches
			// them instead of adding duplicates.
			startTab = savedInstanceState.getInt("currentTab", TAB_DIARY);
			mCalcIndex = savedInstanceState.getInt("calcIndex", 0);
			mWeightSetting = savedInstanceState.getInt("weightSetting", mWeightSetting);
			mValuesType = savedInstanceState.getInt("valuesType", mValuesType);
			FragmentManager fm = getSupportFragmentManager();
			for (int i = 0; i < TAB_TAGS.length; i++) {
				mTabFragments[i] = fm.findFragmentByTag(TAB_TAGS[i]);
			}
		}
		showTab(startTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again here because onDestroy clears group only when this instance owns it.
		group = this;
		mainDataBases(this);

		// A plan changed elsewhere needs the calculator and database tabs of the new plan.
		if (Utils.getValuesTypeForDataBase() != mValuesType) {
			// Index 0 resets the calculator tab to food. The type differs, so replaceCalcTab also
			// rebuilds the database tab.
			replaceCalcTab(0, mWeightSetting, Utils.getValuesTypeForDataBase());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentTab", mCurrentTab);
		outState.putInt("calcIndex", mCalcIndex);
		outState.putInt("weightSetting", mWeightSetting);
		outState.putInt("valuesType", mValuesType);
	}

	@Override
	protected void onDestroy() {
		// Set first, so a replaceCalcTab during or after destruction updates only the fields and
		// makes no fragment transaction.
		bDestroyed = true;
		super.onDestroy();
		// A newer main screen may already own group; only the owner closes the shared databases.
		if (group == this) {
			group = null;
			DiaryCloseDataBases();
		}
	}

	/**
	 * The tab fragments' databases hand their cursors to this activity; a managed cursor they close
	 * themselves would fail the requery on restart, so cursors are left unmanaged above API 10.
	 */
	@Override
	public void startManagingCursor(Cursor c) {
		if (Build.VERSION.SDK_INT <= 10) {
			super.startManagingCursor(c);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabButtons.length; i++) {
			// Tapping the tab that is already shown does nothing.
			if (mTabButtons[i] == v && i != mCurrentTab) {
				showTab(i);
			}
		}
	}

	/**
	 * Puts calculator index (0 food, 1 alcohol, 2 exercise) in the calculator tab. The exercise
	 * calculator follows weightSetting; the food calculator and the database tab follow valuesType
	 * (0 the values plans, else the smart ones).
	 */
	public void replaceCalcTab(int index, int weightSetting, int valuesType) {
		mCalcIndex = index;
		mWeightSetting = weightSetting;
		// Compared before mValuesType is overwritten.
		boolean bTypeChanged = (valuesType != mValuesType);
		mValuesType = valuesType;

		if (!bDestroyed) {
			replaceTab(TAB_CALC);
			if (bTypeChanged) {
				replaceTab(TAB_DATABASE);
			}
		}
	}

	private void showTab(int tab) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Reshowing the current tab skips the detach, so its fragment is not detached and attached
		// in one transaction.
		if (mCurrentTab >= 0 && mCurrentTab != tab && mTabFragments[mCurrentTab] != null) {
			ft.detach(mTabFragments[mCurrentTab]);
		}
		if (mTabFragments[tab] == null) {
			mTabFragments[tab] = newTabFragment(tab);
			ft.add(R.id.realtabcontent, mTabFragments[tab], TAB_TAGS[tab]);
		} else {
			ft.attach(mTabFragments[tab]);
		}
		// Does not throw after onSaveInstanceState, but then the change can be lost on restore.
		ft.commitAllowingStateLoss();
		// Runs the transaction now, so the fragment exists before mCurrentTab changes and before
		// any following replaceTab reads mTabFragments.
		getSupportFragmentManager().executePendingTransactions();
		mCurrentTab = tab;

		for (int i = 0; i < mTabButtons.length; i++) {
			mTabButtons[i].setSelected(i == tab);
			mTabButtons[i].setBackgroundColor(i == tab ? 0xff33b5e5 : 0xffdddddd);
			mTabButtons[i].setTextColor(i == tab ? 0xffffffff : 0xff333333);
		}
	}

	/**
	 * Drops a tab's fragment; a shown tab gets a new one at once, a hidden one when next shown.
	 */
	private void replaceTab(int tab) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mTabFragments[tab] != null) {
			ft.remove(mTabFragments[tab]);
			mTabFragments[tab] = null;
		}
		if (tab == mCurrentTab) {
			mTabFragments[tab] = newTabFragment(tab);
			ft.add(R.id.realtabcontent, mTabFragments[tab], TAB_TAGS[tab]);
		}
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	private Fragment newTabFragment(int tab) {
		switch (tab) {
		case TAB_DIARY:
			return new Tab1Fragment();
		case TAB_CALC:
			// Index 1 gives alcohol and 2 gives exercise; any other index gives the food
			// calculator of the current plan.
			if (mCalcIndex == 1) {
				return new Tab2BFragmentAlch();
			} else if (mCalcIndex == 2) {
				// WEIGHT_TYPE_* are Integer, so == with the int mWeightSetting unboxes and
				// compares numbers. Kilograms and any unknown setting give the kg calculator.
				if (mWeightSetting == Utils.WEIGHT_TYPE_STONES) {
					return new Tab2CFragmentExerciseStones();
				} else if (mWeightSetting == Utils.WEIGHT_TYPE_LBS) {
					return new Tab2CFragmentExerciseLbs();
				}
				return new Tab2CFragmentExerciseKgs();
			}
			return (mValuesType == 0) ? new Tab2Fragment() : new Tab2SmartFoodFragment();
		case TAB_DATABASE:
			return (mValuesType == 0) ? new Tab3Fragment() : new Tab3SmartFragment();
		default:
			return new Tab4Fragment();
		}
	}

	/**
	 * A Parse user whose subenddate lies after today holds a subscription.
	 */
	private void checkParseSubscription() {
		boolean bSubscribed = false;
		ParseUser currentUser = ParseUser.getCurrentUser();
		// A missing end date means no subscription; an unreadable one is caught below.
		if (currentUser != null && currentUser.getString("subenddate") != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Calendar today = Calendar.getInstance();
				// Today is formatted and parsed back, so both sides are midnight. An end date of
				// today therefore does not count; only later dates do.
				bSubscribed = sdf.parse(currentUser.getString("subenddate")).after(sdf.parse(sdf.format(today.getTime())));
			} catch (ParseException e) {
				bSubscribed = false;
			}
		}
		setSubscribedToParse(bSubscribed);
	}

	// ---------------------------------- subscription ----------------------------------

	/** The free build's paid features stay locked until there is a subscription. */
	public static boolean bFreeLocked() {
		// In the paid build FREE_VERSION is not 1, so nothing is ever locked.
		return (Utils.FREE_VERSION == 1) && !bHasSubscription();
	}

	public static boolean bHasSubscription() {
		return bSubscribedToPro || bSubscribedByParse;
	}

	public static boolean getSubscribedToPro() {
		return bSubscribedToPro;
	}

	public static void setSubscribedToPro(boolean bSubscribed) {
		bSubscribedToPro = bSubscribed;
	}

	public static boolean getSubscribedByParse() {
		return bSubscribedByParse;
	}

	public static void setSubscribedToParse(boolean bSubscribed) {
		bSubscribedByParse = bSubscribed;
	}

	// ---------------------------------- databases ----------------------------------

	/**
	 * Opens (if closed) and returns the main screen's databases; null before any context is known.
	 */
	static synchronized DataBase_Manager mainDataBases(Context iContext) {
		if (iContext != null) {
			// Remembers the application, so later calls with a null context (as from worker
			// threads) still reach the databases.
			appState = (MyApplication) iContext.getApplicationContext();
		}
		if (appState == null) {
			return null;
		}
		appState.createAndResumeDbase(MAIN_DATABASE, null, appState);
		return appState.DBaseManager[MAIN_DATABASE];
	}

	/** Sets the current plan from the general database. */
	static void setValueType(DataBase_Manager db) {
		if (db != null && db.DBGeneral != null) {
			Utils.mValueType = db.DBGeneral.returnTypeToLaunch();
			// All three plan fields must agree; getValuesTypeForDataBase also copies mValueType
			// into the other two.
			Utils.TYPEOFVALUES = Utils.mValueType;
			Utils.TYPEOFPROPOINTS = Utils.mValueType;
		}
	}

	/** Closes the main screen's databases, for example before their files are copied. */
	public static synchronized void DiaryCloseDataBases() {
		if (appState != null) {
			appState.pauseAndDestroyDbase(MAIN_DATABASE);
		}
	}

	/** Reopens them; a restored backup may hold another plan. */
	public static synchronized void DiaryOpenDataBases(FragmentActivity iActivity, Context iContext) {
		setValueType(mainDataBases(iContext != null ? iContext : iActivity));
	}

	// ---------------------------------- daily and weekly values ----------------------------------

	/** The next calculateAndUpdateDay rereads the other days of its week from the diaries. */
	public static void refreshWeek(boolean bFromDiaries) {
		bWeekFromDiaries = bFromDiaries;
	}

	/**
	 * Stores the day's food and exercise totals, as the diary counted them, and recomputes its week.
	 */
	public static synchronized void calculateAndUpdateDay(Calendar iCal, boolean bUpdateWidgets, float iFoodCounted, float iActivityCounted) {
		// A null context relies on appState from an earlier call; before any such call nothing is
		// stored.
		DataBase_Manager db = mainDataBases(null);
		if (db != null) {
			updateWeek(db, iCal, new float[] { iFoodCounted, iActivityCounted }, bWeekFromDiaries);
			// Cleared after a single use, so only the next update rereads the whole week.
			bWeekFromDiaries = false;
			if (bUpdateWidgets) {
				Utils.updateMyWidgets(appState);
			}
		}
	}

	/** Recomputes one day from its diaries, and its week, after an entry changed. */
	public static synchronized void refreshDaysValues(Calendar iCal, Activity iActivity, Context iContext) {
		DataBase_Manager db = mainDataBases(iContext != null ? iContext : iActivity);
		if (db != null) {
			updateWeek(db, iCal, null, false);
			Utils.updateMyWidgets(appState);
		}
	}

	/** Recomputes this week, for example after the allowance changed. */
	public static void refreshAllData() {
		// With null activity and context, the remembered application is used.
		refreshDaysValues(Calendar.getInstance(), null, null);
	}

	/** Asks for a full rebuild, with the tables dropped first (see refreshDataBase). */
	public static void totalDataRefresh() {
		bFullRefresh = true;
		bTotalRefresh = true;
	}

	/**
	 * Rebuilds, from the diaries, every week that has a daily row for the current plan, and this
	 * week. With bFatRefresh the daily and weekly tables are dropped first.
	 */
	public static synchronized void refreshDataBase(boolean bFatRefresh) {
		DataBase_Manager db = mainDataBases(null);
		if (db == null || db.DBDailyValues == null) {
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		ArrayList<Calendar> days = new ArrayList<Calendar>();
		// The dates are read before any drop, because dropping the tables would lose the list of
		// weeks to rebuild.
		int num = db.DBDailyValues.searchAllDatabaseDayEntries();
		for (int i = 0; i < num; i++) {
			try {
				Calendar day = Calendar.getInstance();
				day.setTime(sdf.parse(db.DBDailyValues.getArrayString(i, DBase_DailyValues.POS_DAILY_DATE)));
				days.add(day);
			} catch (ParseException e) {
				// a row without a readable date is dropped
			}
		}
		// Today is added, so the current week is rebuilt even when no daily rows exist.
		days.add(Calendar.getInstance());

		if (bFatRefresh) {
			db.DBDailyValues.dropDailyTable();
			db.DBDailyValues.dropWeeklyTable();
		}

		int firstDay = firstDayOfWeek(PreferenceManager.getDefaultSharedPreferences(appState));
		HashSet<String> weeksDone = new HashSet<String>();
		for (Calendar day : days) {
			// Keyed by year and week with the same first day that updateWeek uses, so each week is
			// rebuilt once however many of its days have rows.
			if (weeksDone.add(Utils.getYearNum(day, firstDay) + "-" + Utils.getWeekNum(day, firstDay))) {
				updateWeek(db, day, null, true);
			}
		}
		Utils.updateMyWidgets(appState);
	}

	/**
	 * Rewrites the daily rows of the week holding iCal, and that week's row. The day iCal takes
	 * dayTotals {food, exercise} when given, else its diaries; the other days take their diaries
	 * when bFromDiaries, else their stored rows. A day's remaining is its allowance less its food
	 * (carry-over entries included). Food over the allowance is taken from the exercise earned so
	 * far (that day's only when exercise counts daily, none when it is not used) and from the
	 * weekly allowance plus the week's carry-over, in the order of the swapping preference.
	 */
	private static void updateWeek(DataBase_Manager db, Calendar iCal, float[] dayTotals, boolean bFromDiaries) {
		if (db.DBDailyValues == null || db.DBGeneral == null || db.DBPointsDiary == null || db.DBActivityDiary == null) {
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appState);
		int firstDay = firstDayOfWeek(prefs);
		int activityMode = Utils.convertStringToInt(prefs.getString("trackingActivity", "0"));
		boolean bWeeklyFirst = Utils.convertStringToInt(prefs.getString("swappingPreference", "0")) == Utils.USE_WEEKLY_FIRST;
		boolean bCarryOver = db.DBGeneral.returnCarryOver() == Utils.CARRYOVER_ENABLED;

		int weekNum = Utils.getWeekNum(iCal, firstDay);
		int year = Utils.getYearNum(iCal, firstDay);
		int weeklyAllowance = db.DBGeneral.getUsersWeeklyAllowance(iCal.getTime(), prefs);
		db.DBDailyValues.getWeek(weekNum, year, weeklyAllowance);

		int[] dayNums = new int[7];
		float[] dailies = new float[7];
		float[] foods = new float[7];
		float[] activities = new float[7];

		Calendar day = (Calendar) iCal.clone();
		// Steps back to the first day of the week. Example: the week starts Monday (2) and iCal is
		// a Sunday (1), so (1 - 2 + 7) % 7 = 6 days back. The + 7 keeps the modulo from going
		// negative.
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7));
		for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			// Matched on year and day of year, so the time of day plays no part.
			boolean bThisDay = (day.get(Calendar.YEAR) == iCal.get(Calendar.YEAR))
					&& (day.get(Calendar.DAY_OF_YEAR) == iCal.get(Calendar.DAY_OF_YEAR));
			dayNums[i] = Utils.getDayNum(day);
			dailies[i] = db.DBGeneral.getUsersDailyAllowance(day.getTime(), prefs);
			// Loads the day's stored row, which getDayArrayFloat(0, ...) reads below.
			db.DBDailyValues.getDay(day, dailies[i]);

			// Totals passed in by the diary replace the database values for iCal only.
			if (bThisDay && dayTotals != null) {
				foods[i] = dayTotals[0];
				activities[i] = dayTotals[1];
			} else if (bThisDay || bFromDiaries) {
				float[] totals = diaryTotals(db, day, bCarryOver);
				foods[i] = totals[0];
				activities[i] = totals[1];
				if (bCarryOver) {
					db.DBDailyValues.setCarryOverAmount(weekNum, year, dayNums[i], totals[2]);
				}
			} else {
				foods[i] = db.DBDailyValues.getDayArrayFloat(0, DBase_DailyValues.POS_DAILY_POINTSUSED);
				activities[i] = db.DBDailyValues.getDayArrayFloat(0, DBase_DailyValues.POS_DAILY_ACTIVITYEARNED);
			}
			// The remaining amount may go negative; the second loop splits the overspend.
			db.DBDailyValues.setDayValues(day, foods[i], dailies[i] - foods[i], activities[i]);
		}

		// Read again after the daily loop, which may have stored new carry-over amounts, before
		// the week's carry-over is taken.
		db.DBDailyValues.getWeek(weekNum, year, weeklyAllowance);
		float weeklyLeft = weeklyAllowance;
		if (bCarryOver) {
			weeklyLeft += db.DBDailyValues.getCarryOverWeek();
		}
		// Exercise builds up across days only in weekly mode. Daily mode resets it to the day's
		// own exercise, and not-using keeps it at 0.
		float activityLeft = 0;

		for (int i = 0; i < 7; i++) {
			if (activityMode == Utils.EARN_ACTIVITY_DAILY) {
				activityLeft = activities[i];
			} else if (activityMode == Utils.EARN_ACTIVITY_NOTUSING) {
				activityLeft = 0;
			} else {
				activityLeft += activities[i];
			}

			// Only food above the daily allowance draws on exercise or the weekly allowance; a day
			// under its allowance saves nothing.
			float over = Math.max(0, foods[i] - dailies[i]);
			float fromWeekly = 0;
			float fromActivity;
			if (bWeeklyFirst) {
				fromWeekly = Math.min(over, Math.max(0, weeklyLeft));
			}
			// Example: over 5, activityLeft 3, weeklyLeft 4. With weekly first, weekly pays 4 and
			// exercise pays 1. Otherwise exercise pays 3 and weekly pays 2.
			fromActivity = Math.min(over - fromWeekly, Math.max(0, activityLeft));
			// Whatever exercise cannot cover is charged to weekly with no limit, so weeklyLeft can
			// go below zero.
			fromWeekly = over - fromActivity;

			weeklyLeft -= fromWeekly;
			activityLeft -= fromActivity;

			db.DBDailyValues.setWeeklyUsedAmount(weekNum, year, dayNums[i], fromWeekly);
			// Exercise earned is stored in every mode; only the amount used depends on the mode.
			db.DBDailyValues.setActivityEarnedAmount(weekNum, year, dayNums[i], activities[i]);
			db.DBDailyValues.setActivityUsedAmount(weekNum, year, dayNums[i], fromActivity);
		}
	}

	/**
	 * A day's {food, exercise, carried over} as the diary counts them: the meals, and the
	 * carry-over entries when carry-over is on.
	 */
	private static float[] diaryTotals(DataBase_Manager db, Calendar day, boolean bCarryOver) {
		float food = 0;
		float carry = 0;
		float activity = 0;

		int rows = db.DBPointsDiary.searchDatabaseGrabDay(day);
		for (int i = 0; i < rows; i++) {
			int timeOfDay = db.DBPointsDiary.getArrayInteger(i, DBase_PointsDiary.POS_TIMEOFDAY);
			// Carry-over rows count as food, and as carried, only when carry-over is on; otherwise
			// they add nothing.
			if (timeOfDay == Utils.TIME_OF_DAY_CARRYOVER) {
				if (bCarryOver) {
					float value = entryValue(db.DBPointsDiary, i);
					food += value;
					carry += value;
				}
			} else if (timeOfDay == Utils.TIME_OF_DAY_BREAKFAST || timeOfDay == Utils.TIME_OF_DAY_LUNCH
					|| timeOfDay == Utils.TIME_OF_DAY_DINNER || timeOfDay == Utils.TIME_OF_DAY_ANYTIME) {
				food += entryValue(db.DBPointsDiary, i);
			}
		}

		rows = db.DBActivityDiary.searchDatabaseTimeOfDay(day);
		for (int i = 0; i < rows; i++) {
			activity += db.DBActivityDiary.getArrayFloat(i, DBase_ActivityDiary.POS_TOTALPOINTS);
		}
		return new float[] { food, activity, carry };
	}

	/**
	 * One points-diary row of the last search, valued the way the diary values it: from its
	 * nutrients, or its fixed value times the portions.
	 */
	private static float entryValue(DBase_PointsDiary diary, int i) {
		int overRide = diary.getArrayInteger(i, DBase_PointsDiary.POS_OVERRIDE);
		int pointType = diary.getArrayInteger(i, DBase_PointsDiary.POS_TYPEOFPOINTS);
		float portions = diary.getArrayFloat(i, DBase_PointsDiary.POS_NUMITEMS);
		float points = diary.getArrayFloat(i, DBase_PointsDiary.POS_POINTS);
		boolean bFixed = (overRide == Utils.OVERRIDE_FIXED);

		// Fixed smart entries, and fixed values entries marked with 40000 kilojoules, count as given.
		if (Utils.getValuesTypeForDataBase() == 0
				? (bFixed && diary.getArrayInteger(i, DBase_PointsDiary.POS_KILOJOULES) == 40000) : bFixed) {
			// Rounded to whole points even on the UK and Oz plans, unlike calcManualPoints below.
			return Math.round(points * portions);
		}
		if (overRide == Utils.OVERRIDE_FIXED_FREE || overRide == Utils.OVERRIDE_ZERO) {
			return 0;
		}
		// Types 3, 7 and 8 are the pro, smart-calorie and smart-kilojoule plans of Utils; only
		// these are recomputed from their nutrients.
		if (overRide == Utils.OVERRIDE_NONE && (pointType == 3 || pointType == 7 || pointType == 8)) {
			float perSize = diary.getArrayFloat(i, DBase_PointsDiary.POS_PERSIZE);
			float portionSize = diary.getArrayFloat(i, DBase_PointsDiary.POS_PORTIONSIZE);
			// Nutrients are multiplied by portions here, and the formula then scales them by
			// portionSize/perSize.
			float protein = diary.getArrayFloat(i, DBase_PointsDiary.POS_PROTEIN) * portions;
			if (pointType == 3) {
				return Utils.calculateProPoints(protein, diary.getArrayFloat(i, DBase_PointsDiary.POS_CARBS) * portions,
						diary.getArrayFloat(i, DBase_PointsDiary.POS_FAT) * portions,
						diary.getArrayFloat(i, DBase_PointsDiary.POS_FIBER) * portions, perSize, portionSize);
			}
			float satFat = diary.getArrayFloat(i, DBase_PointsDiary.POS_SATFAT) * portions;
			float sugar = diary.getArrayFloat(i, DBase_PointsDiary.POS_SUGAR) * portions;
			if (pointType == 7) {
				return Utils.calculateSmartPointsCalories(diary.getArrayFloat(i, DBase_PointsDiary.POS_CALS) * portions,
						satFat, sugar, protein, perSize, portionSize);
			}
			return Utils.calculateSmartPointsKilojoules(diary.getArrayFloat(i, DBase_PointsDiary.POS_KILOJOULES) * portions,
					satFat, sugar, protein, perSize, portionSize);
		}
		// Reached by other overrides, such as OVERRIDE_OLD_DATA, and by entries of other plans.
		// Pro entries round to whole points.
		if (pointType == 3) {
			return Math.round(points * portions);
		}
		// Rounded according to the current plan (mValueType), not the entry's own type.
		return Utils.calcManualPoints(Utils.mValueType, points, portions);
	}

	/** The preference "dayOfWeekStart" (0 Sunday) as a Calendar day, as the diary reads it. */
	private static int firstDayOfWeek(SharedPreferences prefs) {
		// The default "1" gives Calendar.MONDAY (2); any value outside 0 to 6 falls back to
		// Sunday.
		int pref = Utils.convertStringToInt(prefs.getString("dayOfWeekStart", "1"));
		return (pref >= 0 && pref <= 6) ? Calendar.SUNDAY + pref : Calendar.SUNDAY;
	}
}
