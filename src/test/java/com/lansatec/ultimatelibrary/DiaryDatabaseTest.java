/*
 * Exercises the diary's database layer directly, with no screens driven. The first test opens slot
 * 5 through MyApplication, writes one lunch entry and reads it back by day. It then closes the
 * slot, and checks that a favourites database that cannot be opened leaves its handle null and
 * shows an error toast. The second test builds an earlier "pointcalculator" database by hand, at
 * versions 1 and 2, and checks that opening it with DBase_General keeps the stored settings.
 */
package com.lansatec.ultimatelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

import com.parse.ParseReset;

/** The database layer as MyApplication opens it for a screen's slot. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDatabaseTest {

	@After
	public void tearDown() {
		ParseReset.reset();
	}

	@Test
	public void diaryEntryIsReadBackForItsDayOnly() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// createAndResumeDbase takes an activity as well as the application, so a bare
		// FragmentActivity is built only to pass in.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		// Opening slot 5 fills app.DBaseManager[5] with that slot's handles, and the diary handle
		// is read from there.
		app.createAndResumeDbase(5, activity, app);
		DBase_PointsDiary diary = app.DBaseManager[5].DBPointsDiary;

		diary.insertProPointsEntry("Apple", java.sql.Date.valueOf("2026-12-12"), Utils.TIME_OF_DAY_LUNCH, 3, 1, 20, 0, 2, 100, 100, 0, Utils.OVERRIDE_NONE, 1, 0);

		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.DECEMBER, 12);
		// searchDatabaseGrabDay loads the day's rows and returns their count, so it must run
		// before getArrayString and getArrayFloat index those rows by row and column; here column
		// 4 holds the name and column 5 the value.
		assertEquals(1, diary.searchDatabaseGrabDay(day));
		assertEquals("Apple", diary.getArrayString(0, 4));
		assertEquals(3f, diary.getArrayFloat(0, 5), 0);
		day.add(Calendar.DAY_OF_MONTH, 1);
		// The following day finds no rows, so the entry belongs to its own date only.
		assertEquals(0, diary.searchDatabaseGrabDay(day));

		app.pauseAndDestroyDbase(5);
		// Pausing and destroying the slot leaves its diary handle null.
		assertNull(app.DBaseManager[5].DBPointsDiary);

		// A database that can't be opened is named to the user.
		app.deleteDatabase("favouritesdb");
		// A directory at the database file's path makes the open fail.
		app.getDatabasePath("favouritesdb").mkdirs();
		app.createAndResumeDbase(5, activity, app);
		assertNull(app.DBaseManager[5].DBFavourites);
		// Idling the looper lets any queued toast be shown before it is read.
		AppHost.idle();
		assertEquals(app.getString(R.string.error_unableopenfavouritesdbase), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsOfAnEarlierVersionAreKeptWhenTheAppIsUpgraded() {
		// Version 1 has only the general table; version 2 also has the allowances table.
		for (int version = 1; version <= 2; version++) {
			Context app = RuntimeEnvironment.getApplication();
			app.deleteDatabase("pointcalculator");
			SQLiteDatabase earlier = app.openOrCreateDatabase("pointcalculator", 0, null);
			earlier.execSQL("create table general (_id integer primary key, country real not null, weight real not null, daily real not null,"
					+ " curweight real not null, targetweight real not null, firstrundate text not null, measurement real not null)");
			if (version == 2) {
				earlier.execSQL("create table allowances (_id INTEGER PRIMARY KEY AUTOINCREMENT, entrydate date not null,"
						+ " dailyallowance real not null, weeklyallowance real not null)");
			}
			earlier.execSQL("insert into general values (1, 6, 2, 30, 49, 1, 'Mon Jan 05 2015', 1)");
			// The stored version marks the earlier schema that DBase_General's open then meets.
			earlier.setVersion(version);
			earlier.close();

			// The first constructor argument is null here; the database is opened under the
			// application context.
			DBase_General general = new DBase_General(null, app).open();
			assertEquals(Utils.OZPROVALUES_VALUES_SELECTED, general.returnTypeToLaunch());
			assertEquals((int) Utils.WEIGHT_TYPE_STONES, general.returnWeightSetting());
			assertEquals(Utils.CARRYOVER_DISABLED, general.returnCarryOver());
			general.close();
		}
	}
}
