package com.velbevik.view.trip;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.enums.Category;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 10: the genius builds an itinerary for the dates given and hands it back to the trip. */
@RunWith(RobolectricTestRunner.class)
public class TripGeniusTest {

	private static final long DAY = 24L * 3600 * 1000;

	private String sku;

	@Before
	public void prepareGuide() throws Exception {
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		// as the splash does once the guide is in place
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
	}

	@After
	public void closeGuide() {
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAttractionDao(null).release();
	}

	@Test
	public void geniusFillsTheTripDays() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openTripGenius(host, false, 30);
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		TripGeniusActivity screen = Robolectric.buildActivity(TripGeniusActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();

		long start = System.currentTimeMillis() + 10 * DAY;
		screen.dateFragment.onDateSelected(start, true);
		screen.dateFragment.onDateSelected(start + 2 * DAY, false);
		screen.findViewById(R.id.launchBtn).performClick();
		for (long end = System.currentTimeMillis() + 20000; !screen.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
		}

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// each of the three days holds places from the guide
		for (int day = 1; day <= 3; day++) {
			Cursor visits = screen.getDatabase().queryVisitsByDay(day, Category.MORNING.value, Category.AFTERNOON.value);
			try {
				assertTrue("day " + day, visits.getCount() > 0);
			} finally {
				visits.close();
			}
		}
	}
}
