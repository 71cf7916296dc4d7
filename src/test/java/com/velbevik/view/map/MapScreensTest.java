package com.velbevik.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.views.balloon.ExplorationMapView;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.map.AbstractMapFragment;
import com.velbevik.view.fragment.map.MapFragment;
import com.reor_global.barbados.guide.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The map screens as the guide opens them, on the shipped guide.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	@Before
	public void unpackGuide() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
	}

	@Test
	public void explorationMapShowsTheGuidesPlaces() throws Exception {
		Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
		GuideNavigator.getInstance().openExploration(guide);
		Intent intent = shadowOf(guide).getNextStartedActivity();
		MapViewActivity screen = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		MapFragment page = (MapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_ex_fragment);
		assertNotNull(page);
		AbstractMapFragment content = (AbstractMapFragment) page.getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		java.lang.reflect.Field overlay = com.velbevik.osm.views.balloon.MapIntentFactory.class.getDeclaredField("itemOverlay");
		overlay.setAccessible(true);
		List items = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			if (content.getMap() instanceof ExplorationMapView
					&& !(items = ((com.velbevik.osm.views.overlay.ItemOverlay) overlay.get(content.getMap())).getItems()).isEmpty())
				break;
		}
		assertFalse(items.isEmpty());
	}

	@Test
	public void routingMapRoutesBetweenTheChosenPlaces() throws Exception {
		android.support.v4.app.FragmentActivity place = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		// From the Harbour Museum to Carlisle Bay, as a place page asks for the way.
		GuideNavigator.getInstance().saveMapPreferences(8, 1, com.velbevik.enums.RouteType.ROUTAGE, place);
		Intent intent = shadowOf(place).getNextStartedActivity();
		MapViewRoutingActivity screen = Robolectric.buildActivity(MapViewRoutingActivity.class, intent).setup().get();
		android.widget.TextView destination = null, time = null;
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			destination = (android.widget.TextView) screen.findViewById(R.id.destinationFinalTV);
			time = (android.widget.TextView) screen.findViewById(R.id.estimatedTime);
			if (time != null && time.getText().length() > 0)
				break;
		}
		assertEquals("Carlisle Bay", destination.getText().toString());
		assertTrue(time.getText().toString().startsWith(" ~"));
	}
}
