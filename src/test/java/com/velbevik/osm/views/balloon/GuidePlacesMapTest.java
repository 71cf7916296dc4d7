package com.velbevik.osm.views.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.SessionUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The exploration map on the shipped guide: it centres on the guide and its places become the
 * markers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidePlacesMapTest {

	private AttractionDao dao;

	@Before
	public void unpackGuide() throws Exception {
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		dao = new AttractionDao(context, sku);
	}

	@After
	public void close() {
		dao.release();
	}

	@Test
	public void theGuidesPlacesBecomeMarkersAroundTheCentre() throws Exception {
		ExplorationMapView map = new ExplorationMapView(RuntimeEnvironment.getApplication(), dao);
		map.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 1080, 1920);
		MapArea guide = dao.getOrCreateBoundingBox(true, true);
		map.showRegion(guide, false, false);
		assertEquals(guide.getCenter(), map.getMapCenter());

		List items = map.itemOverlay.getItems();
		for (long end = System.currentTimeMillis() + 10000; items.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
		}
		assertFalse(items.isEmpty());
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : items) {
			MapItem item = (MapItem) o;
			assertTrue(item.poiId > 0);
			assertFalse(ids.contains(item.poiId));
			ids.add(item.poiId);
			assertTrue(guide.containsLocation(item.getLocation()));
		}
		assertEquals(dao.getPoi(ids.get(0)).name, ((MapItem) items.get(0)).title);
	}
}
