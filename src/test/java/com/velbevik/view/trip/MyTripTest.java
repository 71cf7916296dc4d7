package com.velbevik.view.trip;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.reor_global.barbados.guide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 9: the trip's settings screen stores the name and dates given. */
@RunWith(RobolectricTestRunner.class)
public class MyTripTest {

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
	public void settingsStoreTheTripNameAndDates() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openTripSettings(host);
		Intent started = shadowOf(host).getNextStartedActivity();
		TripSettingActivity screen = Robolectric.buildActivity(TripSettingActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();

		long start = System.currentTimeMillis() + 10 * DAY;
		TowDateFragment dates = (TowDateFragment) screen.getSupportFragmentManager().findFragmentById(R.id.dateFragment);
		dates.onDateSelected(start, true);
		dates.onDateSelected(start + 3 * DAY, false);
		screen.tripNameEdit.setText("Island week");
		screen.findViewById(R.id.saveBtn).performClick();
		ShadowLooper.idleMainLooper();

		DayPlan trip = screen.getDatabase().getMainTrip();
		assertEquals("Island week", trip.title);
		assertEquals(4.0, trip.getNumberOfDays(), 0.01);
	}

	@Test
	public void departureBeforeArrivalIsRefused() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openTripSettings(host);
		TripSettingActivity screen = Robolectric.buildActivity(TripSettingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		String before = screen.getDatabase().getMainTrip().title;

		long start = System.currentTimeMillis() + 10 * DAY;
		TowDateFragment dates = (TowDateFragment) screen.getSupportFragmentManager().findFragmentById(R.id.dateFragment);
		dates.onDateSelected(start, true);
		dates.onDateSelected(start - 2 * DAY, false);
		screen.tripNameEdit.setText("Backwards");
		screen.findViewById(R.id.saveBtn).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(before, screen.getDatabase().getMainTrip().title);
	}
}
