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
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		app.createAndResumeDbase(5, activity, app);
		DBase_PointsDiary diary = app.DBaseManager[5].DBPointsDiary;

		diary.insertProPointsEntry("Apple", java.sql.Date.valueOf("2026-12-12"), Utils.TIME_OF_DAY_LUNCH, 3, 1, 20, 0, 2, 100, 100, 0, Utils.OVERRIDE_NONE, 1, 0);

		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.DECEMBER, 12);
		assertEquals(1, diary.searchDatabaseGrabDay(day));
		assertEquals("Apple", diary.getArrayString(0, 4));
		assertEquals(3f, diary.getArrayFloat(0, 5), 0);
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(0, diary.searchDatabaseGrabDay(day));

		app.pauseAndDestroyDbase(5);
		assertNull(app.DBaseManager[5].DBPointsDiary);
	}
}
