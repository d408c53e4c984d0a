package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared constants, plan formulas and small conversion helpers.
 */
public class Utils {

	// Plans, as stored in the general table (country) and in each entry's typeofpoints column.
	// The *_POINTS_SELECTED names are the older names of the same values.
	public static final int UK_VALUES_SELECTED = 0;
	public static final int USA_VALUES_SELECTED = 1;
	public static final int OZ_VALUES_SELECTED = 2;
	public static final int PROVALUES_VALUES_SELECTED = 3;
	public static final int MANUAL_VALUES_SELECTED = 4;
	public static final int USAPROVALUES_VALUES_SELECTED = 5;
	public static final int OZPROVALUES_VALUES_SELECTED = 6;
	/**
	 * These are Integer: == against an int unboxes, but == between two Integers compares
	 * references.
	 */
	public static final Integer SMARTCALORIE_VALUES_SELECTED = 7;
	public static final Integer SMARTKILOJOULES_VALUES_SELECTED = 8;

	public static final int UK_POINTS_SELECTED = UK_VALUES_SELECTED;
	public static final int USA_POINTS_SELECTED = USA_VALUES_SELECTED;
	public static final int OZ_POINTS_SELECTED = OZ_VALUES_SELECTED;
	public static final int PROPOINTS_POINTS_SELECTED = PROVALUES_VALUES_SELECTED;
	public static final int MANUAL_POINTS_SELECTED = MANUAL_VALUES_SELECTED;
	public static final int USAPROPOINTS_POINTS_SELECTED = USAPROVALUES_VALUES_SELECTED;
	public static final int OZPROPOINTS_POINTS_SELECTED = OZPROVALUES_VALUES_SELECTED;

	/** The current plan; the launcher sets mValueType from DBGeneral.returnTypeToLaunch(). */
	public static int mValueType = USAPROVALUES_VALUES_SELECTED;
	/**
	 * Kept equal to mValueType; getValuesTypeForDataBase copies it in again on every call.
	 */
	public static int TYPEOFVALUES = USAPROVALUES_VALUES_SELECTED;
	public static int TYPEOFPROPOINTS = USAPROVALUES_VALUES_SELECTED;

	// Entry overrides (the override column)
	public static final Integer OVERRIDE_NONE = 0;
	public static final Integer OVERRIDE_FIXED = 1;
	public static final Integer OVERRIDE_ZERO = 2;
	public static final Integer OVERRIDE_FIXED_FREE = 3;
	public static final Integer OVERRIDE_OLD_DATA = 4;

	// Time of day: the spinner positions, then the diary's own sections
	public static final int TIME_OF_DAY_BREAKFAST = 0;
	public static final int TIME_OF_DAY_LUNCH = 1;
	public static final int TIME_OF_DAY_DINNER = 2;
	public static final int TIME_OF_DAY_ANYTIME = 3;
	public static final int TIME_OF_DAY_ACTIVITY = 4;
	public static final int TIME_OF_DAY_HEALTHY = 5;
	public static final int TIME_OF_DAY_NOTES = 6;
	public static final int TIME_OF_DAY_CARRYOVER = 7;

	// Food weight types: positions of R.array.fixedFoodWeights
	public static final int FOOD_WEIGHT_TYPE_GRAMS = 0;
	public static final int FOOD_WEIGHT_TYPE_OZS = 1;
	/**
	 * Positions 2, 4 and 5 have no constant here. MIN and MAX span the whole array, 0 to 7.
	 */
	public static final int FOOD_WEIGHT_TYPE_ITEMS = 3;
	public static final int FOOD_WEIGHT_TYPE_ML = 6;
	public static final int FOOD_WEIGHT_TYPE_FLOZ = 7;
	public static final int FOOD_WEIGHT_TYPE_MIN = FOOD_WEIGHT_TYPE_GRAMS;
	public static final int FOOD_WEIGHT_TYPE_MAX = FOOD_WEIGHT_TYPE_FLOZ;
	/** Lengths of R.array.fixedFoodWeights and R.array.fixedServingTypes. */
	public static final int TOTALFIXEDFOODWEIGHTS = 8;
	public static final int TOTALFIXEDFOODTYPES = 10;

	// Built-in database categories
	public static final int CATEGORY_SOFTDRINKS = 15;
	public static final int CATEGORY_EATING_OUT = 22;
	public static final int CATEGORY_BRANDED = 23;

	// Where an online item came from
	public static final Integer DATASOURCE_FATSECRET = 2;
	public static final int USER_CREATED_SEED_DATA = 0;
	public static final int USER_CREATED_USER_SUBMITTED = 1;
	public static final int USER_CREATED_FROM_FATSECRET = 2;
	public static final int USER_CREATED_NUTRIONIX = 3;

	// Activity intensity: spinner positions
	public static final int ACTIVITY_LOW = 0;
	public static final int ACTIVITY_MEDIUM = 1;
	public static final int ACTIVITY_HIGH = 2;

	// Weight, height and measurement units
	public static final Integer WEIGHT_TYPE_KGS = 0;
	public static final Integer WEIGHT_TYPE_LBS = 1;
	public static final Integer WEIGHT_TYPE_STONES = 2;
	public static final Integer HEIGHT_TYPE_CM = 0;
	public static final Integer GOAL_MEASURE_CM = 0;
	public static final Integer GOAL_MEASURE_INCHES = 1;

	// Goals: the goal ids of the tracker and the goalset flag
	public static final Integer GOAL_TYPE_WEIGHT = 0;
	public static final Integer GOAL_TYPE_WAIST = 1;
	public static final Integer GOAL_TYPE_CHEST = 2;
	public static final Integer GOAL_TYPE_CALVES = 3;
	public static final Integer GOAL_TYPE_NECK = 4;
	public static final Integer GOAL_TYPE_UPPERARMS = 5;
	public static final Integer GOAL_TYPE_THIGHS = 6;
	public static final Integer GOAL_TYPE_HIPS = 7;
	public static final Integer GOAL_NOT_SET = 0;
	public static final Integer GOAL_SET = 1;
	public static final int MAX_WEIGHT_ENTRIES = 10;

	// Allowance settings (preferences usersSex, loseMaintain, general data 7)
	public static final Integer MALE_USER = 0;
	public static final int CALC_DAILY_LOSEWEIGHT = 0;
	public static final int NURSING_MOTHER_NO = 0;
	public static final int CARRYOVER_DISABLED = 0;
	public static final int CARRYOVER_ENABLED = 1;
	public static final int EARN_ACTIVITY_WEEKLY = 0;
	public static final int EARN_ACTIVITY_DAILY = 1;
	public static final int EARN_ACTIVITY_NOTUSING = 2;
	public static final int USE_WEEKLY_FIRST = 1;

	// Pedometer
	public static final int PEDOMETER_TYPE_NONE = 0;
	public static final int PEDOMETER_TYPE_MANUAL = 1;
	public static final int PEDOMETER_TYPE_GOOGLEFIT = 2;
	public static final int PEDOMETER_TYPE_FITBIT_NEW = 3;
	public static final int PEDOMETER_STRIDE_INCHES = 0;
	public static final int PEDOMETER_STRIDE_CMS = 1;
	public static final int PEDOMETER_GOOGLE_READ_TYPE_ESTIMATE = 0;
	public static final int PEDOMETER_GOOGLE_READ_TYPE_ACTUAL = 1;

	// Cloud backup frequency (preference autoBackupFrequency)
	public static final int AUTO_BACKUP_FREQ_NEVER = 0;
	public static final int AUTO_BACKUP_FREQ_DAILY = 1;
	public static final int AUTO_BACKUP_FREQ_WEEKLY = 2;

	// Subscription product ids
	public static final String NEW_MONTHLY = "premium_monthly";
	public static final String NEW_ANNUAL = "premium_annual";
	public static final String OLD_SKU_INFINITE_GAS = "premium_monthly_old";
	public static final String OLD_SKU_INFINITE_GAS_ANNUAL = "premium_annual_old";

	// Build flags, set by the launchers
	public static int FREE_VERSION = 0;
	public static int GOOGLE_RELEASE = 1;
	public static int SLIDEME_RELEASE = 0;
	public static int NOOK_RELEASE = 0;
	public static final int TOTAL_FAVS_ALLOWED = 20;

	/** kJ per kcal, as the smart screens convert. */
	private static final double KJ_PER_KCAL = 4.1868;

	/**
	 * The plan type rows are filed under: the smart plan itself, or 0 for every other plan.
	 * Also keeps TYPEOFVALUES and TYPEOFPROPOINTS in step with mValueType.
	 */
	public static int getValuesTypeForDataBase()
	{
		// This runs on every call, so reading the type also brings the other two plan fields back
		// in step.
		TYPEOFVALUES = mValueType;
		TYPEOFPROPOINTS = mValueType;
		if (mValueType == SMARTCALORIE_VALUES_SELECTED || mValueType == SMARTKILOJOULES_VALUES_SELECTED)
			return mValueType;
		return 0;
	}

	/** portion/per when both are given, else 1. */
	private static double portionScale(double perSize, double portionSize)
	{
		// A size of zero or below means no scaling, so there is never a division by zero. Example:
		// 30 g portion of a per-100 g value gives 0.3.
		if (perSize > 0 && portionSize > 0)
			return portionSize / perSize;
		return 1;
	}

	private static float roundToHalf(double value)
	{
		// Example: 3.3 becomes round(6.6) = 7, so 3.5; 3.2 becomes 6, so 3.0. A negative result
		// becomes 0.
		return Math.max(0, Math.round(value * 2) / 2f);
	}

	/** Pro plans: protein/10.9375 + carbs/9.2105 + fat/3.8889 - fiber/12.5, rounded, not below 0. */
	public static float calculateProPoints(float protein, float carbs, float fat, float fiber, float perSize, float portionSize)
	{
		double scale = portionScale(perSize, portionSize);
		// Example: protein 10.9375 and fat 3.8889, nothing else, no sizes: 1 + 1 = 2.
		double points = (protein / 10.9375 + carbs / 9.2105 + fat / 3.8889 - fiber / 12.5) * scale;
		return Math.max(0, Math.round(points));
	}

	/** Smart plans: kcal*0.0305 + satfat*0.275 + sugar*0.12 - protein*0.098, rounded, not below 0. */
	public static float calculateSmartPointsCalories(double calories, double satFat, double sugar, double protein, double perSize, double portionSize)
	{
		double scale = portionScale(perSize, portionSize);
		// Example: 100 kcal and nothing else: 3.05, which rounds to 3.
		double points = (calories * 0.0305 + satFat * 0.275 + sugar * 0.12 - protein * 0.098) * scale;
		return Math.max(0, Math.round(points));
	}

	/** The calorie formula on kilojoules / 4.1868. */
	public static float calculateSmartPointsKilojoules(double kilojoules, double satFat, double sugar, double protein, double perSize, double portionSize)
	{
		// Example: 418.68 kJ is 100 kcal, so the result is 3.
		return calculateSmartPointsCalories(kilojoules / KJ_PER_KCAL, satFat, sugar, protein, perSize, portionSize);
	}

	/** UK points: calories/70 + saturated fat/4, to the nearest half. */
	public static float calculateUKPoints(float calories, float satFat, float perSize, float portionSize)
	{
		// Example: 140 kcal and 2 g saturated fat: 2 + 0.5 = 2.5.
		return roundToHalf((calories / 70.0 + satFat / 4.0) * portionScale(perSize, portionSize));
	}

	/** USA points: calories/50 + fat/12 - (fiber, at most 4)/5, rounded, not below 0. */
	public static float calculateUSAPoint(float calories, float totalFat, float fiber, float perSize, float portionSize)
	{
		double scale = portionScale(perSize, portionSize);
		// Fibre is scaled first and then capped at 4. Example: 100 kcal, 6 g fat, 10 g fibre: 2 +
		// 0.5 - 0.8 = 1.7, which rounds to 2.
		double points = (calories / 50.0 + totalFat / 12.0) * scale - Math.min(fiber * scale, 4) / 5.0;
		return Math.max(0, Math.round(points));
	}

	/** Australian points: the USA calorie and fat terms on kilojoules / 4.1868, to the nearest half. */
	public static float calculateOzPoint(float kilojoules, float totalFat, float perSize, float portionSize)
	{
		// Example: 209.34 kJ (50 kcal) and 6 g fat: 1 + 0.5 = 1.5.
		return roundToHalf((kilojoules / KJ_PER_KCAL / 50.0 + totalFat / 12.0) * portionScale(perSize, portionSize));
	}

	/** A known value times portions: to the nearest half on the UK and Oz plans, else whole. */
	public static float calcManualPoints(int valueType, float points, float portions)
	{
		if (valueType == UK_VALUES_SELECTED || valueType == OZ_VALUES_SELECTED)
			return Math.round(points * portions * 2) / 2f;
		return Math.round(points * portions);
	}

	/** Pro activity: lbs x minutes x intensity factor; a fraction above .5 rounds up. */
	public static float calculateActivityProPoints(int intensity, double duration, double weightInLbs)
	{
		// Example: 150 lbs, 60 minutes, medium: 150 x 60 x 0.000457 = 4.113, which gives 4.
		return roundActivity(weightInLbs * duration * activityFactor(intensity));
	}

	/** Smart activity: twice the pro value (the estimator's calories/35 against /70). */
	public static float calculateActivitySmartPoints(int intensity, double duration, double weightInLbs)
	{
		// Doubled before rounding, so the result can differ from twice the pro value: a pro value
		// of 3.4 gives 3, while 6.8 here gives 7.
		return roundActivity(2 * weightInLbs * duration * activityFactor(intensity));
	}

	private static double activityFactor(int intensity)
	{
		if (intensity == ACTIVITY_LOW)
			return 0.000329;
		if (intensity == ACTIVITY_MEDIUM)
			return 0.000457;
		// Any intensity other than low or medium counts as high.
		return 0.001161;
	}

	private static float roundActivity(double points)
	{
		double floored = Math.floor(points);
		// Exactly .5 rounds down, unlike Math.round: 2.5 gives 2 and 2.51 gives 3.
		if (points - floored > 0.5)
			floored += 1;
		return (float) Math.max(0, floored);
	}

	/** Daily energy use (kcal): the TEE formulas with PA 1.12 for men, 1.14 for women. */
	private static double totalEnergy(boolean male, double age, double heightCms, double weightKgs)
	{
		// Example: a man of 40, 180 cm, 80 kg: 864 - 388.8 + 1.12 x 2041.4 ≈ 2761.6 kcal.
		double metres = heightCms / 100;
		if (male)
			return 864 - 9.72 * age + 1.12 * (14.2 * weightKgs + 503 * metres);
		return 387 - 7.31 * age + 1.14 * (10.9 * weightKgs + 660.7 * metres);
	}

	/** kcal a day to eat: TEE, +10% with the boost, +500/+250 nursing (fully/partly), -1000 to lose. */
	private static double dailyEnergy(boolean male, double age, double heightCms, double weightKgs, int nursingMother, boolean bMaintain, boolean bExtraBoost)
	{
		double energy = totalEnergy(male, age, heightCms, weightKgs);
		// The boost comes before the nursing additions and the loss deduction, so it scales only
		// the TEE.
		if (bExtraBoost)
			energy *= 1.1;
		// Nursing values other than 1 or 2 add nothing, and men never get the addition.
		if (!male && nursingMother == 1)
			energy += 500;
		else if (!male && nursingMother == 2)
			energy += 250;
		if (!bMaintain)
			energy -= 1000;
		return energy;
	}

	/** Points less the 7 a day that the weekly 49 covers, kept within 26 to 71. */
	private static int dailyAllowance(double points)
	{
		// Rounded first, then reduced by 7 and clamped: 50.3 becomes 50, then 43.
		int daily = (int) Math.round(points) - 7;
		return Math.min(71, Math.max(26, daily));
	}

	/** Pro plans' daily allowance: the day's kcal at 35 kcal a point. */
	public static int calculateMaleDPA(float age, float heightCms, float weightKgs, boolean bMaintain, boolean bExtraBoost)
	{
		// Example: 2761.6 - 1000 = 1761.6 kcal; / 35 = 50.3, which gives 43.
		return dailyAllowance(dailyEnergy(true, age, heightCms, weightKgs, NURSING_MOTHER_NO, bMaintain, bExtraBoost) / 35);
	}

	public static int calculateFemaleDPA(float age, float heightCms, float weightKgs, int nursingMother, boolean bMaintain, boolean bExtraBoost)
	{
		return dailyAllowance(dailyEnergy(false, age, heightCms, weightKgs, nursingMother, bMaintain, bExtraBoost) / 35);
	}

	/** Smart plans' daily allowance: the day's kcal at the smart 0.0305 a kcal. */
	public static int calculateSmartDailyAllowance(double weightInLbs, double heightInInches, double age, boolean bMaintain, boolean bExtraBoost, boolean bMale, int nursingMother, int carryOver)
	{
		// Inches x 2.54 give cm and lbs x 0.453 give kg. Example: 1761.6 kcal x 0.0305 = 53.7,
		// which gives 54 - 7 = 47.
		double energy = dailyEnergy(bMale, age, heightInInches * 2.54, weightInLbs * 0.453, nursingMother, bMaintain, bExtraBoost);
		return dailyAllowance(energy * 0.0305);
	}

	/** The weekly allowance stays as given (49 when none is set) on every plan. */
	public static int calculateWeeklyAllowance(double weightInLbs, double heightInInches, double age, int valueType, boolean bMale, int currentWeekly, int nursingMother, int carryOver)
	{
		// Zero or a negative value counts as unset.
		if (currentWeekly > 0)
			return currentWeekly;
		return 49;
	}

	public static float floatToOneDecPlace(float value)
	{
		return Math.round(value * 10f) / 10f;
	}

	public static float floatToTwoDecPlace(float value)
	{
		return Math.round(value * 100f) / 100f;
	}

	public static double DoubleToTwoDecPlace(double value)
	{
		return Math.round(value * 100.0) / 100.0;
	}

	/** Drops the fraction: 176.32 gives 176. */
	public static float truncate(float value)
	{
		// The cast truncates toward zero, so -2.7 gives -2.
		return (float) (long) value;
	}

	public static int convertStringToInt(String value)
	{
		try {
			// Whole numbers parse here. "3.7" or "3,7" falls through to the double parse and
			// truncates to 3. Null or text with no number gives 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return (int) convertStringToDouble(value);
		}
	}

	public static float convertStringToFloat(String value)
	{
		return (float) convertStringToDouble(value);
	}

	/** The number in the text, or 0 when there is none. */
	public static double convertStringToDouble(String value)
	{
		try {
			// A comma counts as the decimal point, so "2,5" gives 2.5. Only commas are replaced,
			// so "1,000.5" becomes "1.000.5" and gives 0.
			return Double.parseDouble(value.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getStringFromEditText(EditText edit)
	{
		return getStringFromTextView(edit);
	}

	public static String getStringFromTextView(TextView view)
	{
		// A null view or null text reads as empty, so the numeric getters give 0.
		if (view == null || view.getText() == null)
			return "";
		return view.getText().toString();
	}

	public static float getValueFromEditText(EditText edit)
	{
		return getValueFromTextView(edit);
	}

	public static float getValueFromTextView(TextView view)
	{
		return convertStringToFloat(getStringFromTextView(view));
	}

	public static int getIntFromEditText(EditText edit)
	{
		return convertStringToInt(getStringFromTextView(edit));
	}

	public static void hideKeyboard(Activity activity, View view)
	{
		if (activity == null || view == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** The meal for the current hour: breakfast before 11, lunch before 15, dinner before 21. */
	public static int getTimeOfDay()
	{
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 21 to 23 count as anytime.
		if (hour < 11)
			return TIME_OF_DAY_BREAKFAST;
		if (hour < 15)
			return TIME_OF_DAY_LUNCH;
		if (hour < 21)
			return TIME_OF_DAY_DINNER;
		return TIME_OF_DAY_ANYTIME;
	}

	public static java.sql.Date getTodaysDate()
	{
		return new java.sql.Date(System.currentTimeMillis());
	}

	/** yyyy-MM-dd, as java.sql.Date.toString() stores dates. */
	public static String makeDateString(Calendar cal)
	{
		// Locale.US keeps the digits ASCII. MONTH counts from 0, hence the + 1.
		return String.format(Locale.US, "%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	public static String makeDateString(Date date)
	{
		return new java.sql.Date(date.getTime()).toString();
	}

	public static String makePrettyDateString(Calendar cal)
	{
		return new SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault()).format(cal.getTime());
	}

	/** Midnight of a yyyy-MM-dd date. */
	public static Calendar dateString2Calendar(String dateString) throws ParseException
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString));
		return cal;
	}

	/** A copy of the calendar at 00:00:00.000 of its day. */
	public static Calendar getStartOfDay(Calendar cal)
	{
		Calendar start = (Calendar) cal.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}

	/** Calendar days from the first date to the second (negative when the second is earlier). */
	public static int daysBetween(Date first, Date second)
	{
		Calendar from = Calendar.getInstance();
		from.setTime(first);
		Calendar to = Calendar.getInstance();
		to.setTime(second);
		long millis = getStartOfDay(to).getTimeInMillis() - getStartOfDay(from).getTimeInMillis();
		// Rounded rather than truncated, so a 23- or 25-hour day across a daylight-saving change
		// still counts as one day.
		return (int) Math.round(millis / 86400000.0);
	}

	/** Calendar.DAY_OF_WEEK, as the weekly table's day columns are keyed. */
	public static int getDayNum(Calendar cal)
	{
		// Sunday is 1 and Saturday is 7, whatever day the week starts on.
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	private static Calendar weekCalendar(Calendar cal, int firstDayOfWeek)
	{
		Calendar week = (Calendar) cal.clone();
		if (firstDayOfWeek < Calendar.SUNDAY || firstDayOfWeek > Calendar.SATURDAY)
			firstDayOfWeek = Calendar.SUNDAY;
		week.setFirstDayOfWeek(firstDayOfWeek);
		// With a minimum of 1 day, the week that holds January 1 is week 1. Late December days can
		// therefore fall in week 1, and getYearNum moves those to the next year.
		week.setMinimalDaysInFirstWeek(1);
		return week;
	}

	/** Week of the year, weeks starting on firstDayOfWeek (a Calendar day constant). */
	public static int getWeekNum(Calendar cal, int firstDayOfWeek)
	{
		return weekCalendar(cal, firstDayOfWeek).get(Calendar.WEEK_OF_YEAR);
	}

	/** The year getWeekNum's week belongs to: late December days in week 1 count to the next year. */
	public static int getYearNum(Calendar cal, int firstDayOfWeek)
	{
		Calendar week = weekCalendar(cal, firstDayOfWeek);
		int year = week.get(Calendar.YEAR);
		// Only December needs the check: early January days belong to the week-1 year as it is.
		if (week.get(Calendar.MONTH) == Calendar.DECEMBER && week.get(Calendar.WEEK_OF_YEAR) == 1)
			return year + 1;
		return year;
	}

	public static boolean isIntentAvailableBool(Context context, String packageName)
	{
		try {
			// Flags of 0 ask only whether the package is installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String isIntentAvailable(Context context, String packageName)
	{
		return isIntentAvailableBool(context, packageName) ? "Installed" : "Not installed";
	}

	/** Asks Widget and WeightWidget to redraw. */
	public static void updateMyWidgets(Context context)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if (manager == null)
			return;
		Class<?>[] widgets = { Widget.class, WeightWidget.class };
		for (Class<?> widget : widgets) {
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, widget));
			// A widget class with no placed widgets gets no broadcast.
			if (ids == null || ids.length == 0)
				continue;
			Intent intent = new Intent(context, widget);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// AppWidgetProvider hands these ids to its onUpdate.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.sendBroadcast(intent);
		}
	}

	/** Decodes nothing: the billing key stays hidden, so this gives an empty key. */
	public static String decode(String encoded, String key)
	{
		return "";
	}
}
