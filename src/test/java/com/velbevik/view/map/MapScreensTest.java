/*
 * Checks the routing map as a place page opens it, on the guide's own database. Before each test,
 * the storage-path singleton is cleared, the trip database is copied for the session id, and an
 * AttractionDao on it is registered with AppPreferences. The test asks GuideNavigator for a route
 * from a bare host activity and rebuilds the activity it started into a MapViewRoutingActivity. It
 * then waits for the estimated time to be filled in before it reads the screen.
 */
package com.velbevik.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.velbevik.AppRun;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The routing map as a place page opens it, on the shipped guide (the other maps: GuidePlacesMapTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	@Before
	public void unpackGuide() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		// Clearing the static instance field makes StoragePaths rebuild its paths from this test's
		// application on the next call, not from an earlier test's context.
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
		// The copy must succeed here, or the test stops in setup rather than failing later on an
		// empty screen.
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
	}

	@Test
	public void routingMapRoutesBetweenTheChosenPlaces() throws Exception {
		android.support.v4.app.FragmentActivity place = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		// From the Harbour Museum to Carlisle Bay, as a place page asks for the way.
		GuideNavigator.getInstance().saveMapPreferences(8, 1, com.velbevik.enums.RouteType.ROUTAGE, place);
		// The intent that saveMapPreferences started from the host is fed to buildActivity, so the
		// routing screen gets exactly the extras the navigator put in.
		Intent intent = shadowOf(place).getNextStartedActivity();
		MapViewRoutingActivity screen = Robolectric.buildActivity(MapViewRoutingActivity.class, intent).setup().get();
		// The route is computed after setup, so the asserts below only read the views once
		// estimatedTime holds text.
		AppRun.waitFor(() -> screen.findViewById(R.id.estimatedTime) != null
				&& ((android.widget.TextView) screen.findViewById(R.id.estimatedTime)).getText().length() > 0);
		android.widget.TextView destination = (android.widget.TextView) screen.findViewById(R.id.destinationFinalTV);
		android.widget.TextView time = (android.widget.TextView) screen.findViewById(R.id.estimatedTime);
		assertEquals("Carlisle Bay", destination.getText().toString());
		assertTrue(time.getText().toString().startsWith(" ~"));
		// The "computing the route" waiting dialog is gone once the route is shown.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNull(screen.getSupportFragmentManager().findFragmentByTag("loading"));
	}
}
