/*
 * Checks Utils' static plan rules directly, with no Android screens: food values by plan, activity
 * values, the daily and weekly allowances and the date helpers. Each case gives inputs whose
 * result can be seen, such as a doubled portion doubling the value or a changed fibre amount that
 * does not change it.
 */
package com.lansatec.ultimatelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The plan rules that the diary, the calculators and the allowance screens rest on. */
public class UtilsTest {

	@Test
	public void proPointsScaleByPortionAndNeverGoBelowZero() {
		// Doubling the last argument doubles the value, from 2 to 4. The fourth argument alone
		// would push the value below zero, and it is held at 0.
		assertEquals(2f, Utils.calculateProPoints(21.875f, 0, 0, 0, 100, 100), 0);
		assertEquals(4f, Utils.calculateProPoints(21.875f, 0, 0, 0, 100, 200), 0);
		assertEquals(0f, Utils.calculateProPoints(0, 0, 0, 50, 100, 100), 0);
	}

	@Test
	public void smartKilojoulesGiveTheSameValueAsTheirCalories() {
		float cals = Utils.calculateSmartPointsCalories(250, 4, 10, 5, 100, 100);
		// 250 kcal is 250 × 4.1868 kJ. The kilojoule form converts back and gives the same 9.
		assertEquals(cals, Utils.calculateSmartPointsKilojoules(250 * 4.1868, 4, 10, 5, 100, 100), 0);
		assertEquals(9f, cals, 0);
	}

	@Test
	public void ukAndOzPointsRoundToHalvesUsaToWholeWithFibreCapped() {
		// UK points keep halves (1.5), while the Oz plan rounds 418.68 kJ, which is 100 kcal, to a
		// whole 2.
		assertEquals(1.5f, Utils.calculateUKPoints(100, 0, 100, 100), 0);
		assertEquals(2f, Utils.calculateOzPoint(418.68f, 0, 100, 100) + 0, 0);
		// Fibre is capped, so 4 and 40 give the same USA value.
		assertEquals(Utils.calculateUSAPoint(250, 0, 4, 100, 100), Utils.calculateUSAPoint(250, 0, 40, 100, 100), 0);
		// 0.75 × 2 = 1.5. The UK plan keeps the half, while PROVALUES rounds it up to 2.
		assertEquals(1.5f, Utils.calcManualPoints(Utils.UK_VALUES_SELECTED, 0.75f, 2), 0);
		assertEquals(2f, Utils.calcManualPoints(Utils.PROVALUES_VALUES_SELECTED, 0.75f, 2), 0);
	}

	@Test
	public void activityPointsRiseWithIntensityAndSmartDoublesPro() {
		float low = Utils.calculateActivityProPoints(Utils.ACTIVITY_LOW, 60, 200);
		float high = Utils.calculateActivityProPoints(Utils.ACTIVITY_HIGH, 60, 200);
		// Same other inputs: low gives 4 and high gives 14. The smart form doubles high to 28, and
		// a 0 second argument gives 0.
		assertEquals(4f, low, 0);
		assertEquals(14f, high, 0);
		assertEquals(28f, Utils.calculateActivitySmartPoints(Utils.ACTIVITY_HIGH, 60, 200), 0);
		assertEquals(0f, Utils.calculateActivityProPoints(Utils.ACTIVITY_MEDIUM, 0, 200), 0);
	}

	@Test
	public void dailyAllowanceFollowsSexGoalAndStaysInItsBand() {
		int male = Utils.calculateMaleDPA(40, 180, 90, false, false);
		int female = Utils.calculateFemaleDPA(40, 180, 90, Utils.NURSING_MOTHER_NO, false, false);
		assertTrue(male > female);
		assertTrue(Utils.calculateMaleDPA(40, 180, 90, true, false) > male);
		assertTrue(Utils.calculateFemaleDPA(40, 180, 90, 1, false, false) > female);
		// Small inputs hit the daily floor of 26. Large ones with maintain and boost hit the
		// ceiling of 71.
		assertEquals(26, Utils.calculateFemaleDPA(90, 140, 40, Utils.NURSING_MOTHER_NO, false, false));
		assertEquals(71, Utils.calculateMaleDPA(18, 210, 250, true, true));
		// Without the sixth argument the weekly allowance is 49. A sixth argument of 35 gives 35.
		assertEquals(49, Utils.calculateWeeklyAllowance(200, 70, 40, Utils.PROVALUES_VALUES_SELECTED, true, 0, 0, 0));
		assertEquals(35, Utils.calculateWeeklyAllowance(200, 70, 40, Utils.PROVALUES_VALUES_SELECTED, true, 35, 0, 0));
	}

	@Test
	public void datesAreStoredAsTheInsertsStoreThemAndWeeksFollowTheFirstDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(2026, Calendar.MARCH, 29, 23, 30);
		// Dates are stored as yyyy-MM-dd. The Date overload matches java.sql.Date's local-date
		// text.
		assertEquals("2026-03-29", Utils.makeDateString(cal));
		assertEquals(new java.sql.Date(cal.getTimeInMillis()).toString(), Utils.makeDateString(cal.getTime()));
		Calendar later = (Calendar) cal.clone();
		later.set(2026, Calendar.APRIL, 2, 0, 5);
		// 23:30 on 29 March to 00:05 on 2 April is under 3 days 1 hour, yet counts as 4, so
		// calendar dates are counted rather than 24-hour spans.
		assertEquals(4, Utils.daysBetween(cal.getTime(), later.getTime()));
		// Sunday 29 March: a Sunday week starts that day, a Monday week holds it with the days before.
		assertEquals(Utils.getWeekNum(later, Calendar.SUNDAY), Utils.getWeekNum(cal, Calendar.SUNDAY));
		assertTrue(Utils.getWeekNum(later, Calendar.MONDAY) > Utils.getWeekNum(cal, Calendar.MONDAY));
		Calendar newYearsWeek = Calendar.getInstance();
		newYearsWeek.set(2025, Calendar.DECEMBER, 30);
		// With Sunday as the first day, 30 December 2025 is in the week that belongs to 2026.
		assertEquals(2026, Utils.getYearNum(newYearsWeek, Calendar.SUNDAY));
	}
}
