package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDao;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Loading the voyage: with a voyage of the account stored as the voyage list stores it, the
 * load screen finds the main voyage and opens it, and the voyage screen shows its name.
 */
@RunWith(RobolectricTestRunner.class)
public class VoyageLoadTest {

	private static Intent next(Activity from) throws InterruptedException {
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("nothing opened", next);
		return next;
	}

	@Before
	public void freshPaths() throws Exception {
		// the paths are fixed by the first context that asks; each test has its own files
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
	}

	@Test
	public void theMainVoyageOpensWithItsName() throws Throwable {
		Application app = RuntimeEnvironment.getApplication();
		// the start as the splash does it: the shipped guide unpacked, its database opened
		String sku = SessionUtils.getSessionId(app);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, app, null));
		AppPreferences.getInstance(app).setDatabase(new AttractionDao(app, sku));
		TripDao trips = new TripDao(app);
		ContentValues voyage = new ContentValues();
		voyage.put("zidmtrip", "7");
		voyage.put("zname", "Caribbean week");
		voyage.put("zismain", "1");
		trips.insert("ZVOYAGE", voyage);
		trips.release();

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GuideNavigator.getInstance().openLoadVoyage(host, false);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(GuideLoadVoyageActivity.class.getName(), intent.getComponent().getClassName());
		GuideLoadVoyageActivity load = Robolectric.buildActivity(GuideLoadVoyageActivity.class, intent).setup().get();
		load.onBackPressed();

		Intent opened = next(load);
		assertEquals(GuideVoyageActivity.class.getName(), opened.getComponent().getClassName());
		GuideVoyageActivity screen = Robolectric.buildActivity(GuideVoyageActivity.class, opened).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.titleDestinationTV);
		for (long end = System.currentTimeMillis() + 10000; !"Caribbean week".equals(title.getText().toString())
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Caribbean week", title.getText().toString());
	}
}
