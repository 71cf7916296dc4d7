/*
 * Exercises OsmMapView under Robolectric on a fixed 1080x1920 layout. A cursor of three places
 * goes through showRoute, and the test checks the markers, the single route, the centre and the
 * zoom. Synthetic ACTION_UP events then select a marker or clear the selection, as reported to a
 * recording listener. MapIntentFactory.zoomForSpan is checked at its limits, and getVisibleArea is
 * checked after showRegion.
 */
package com.velbevik.osm.views.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.overlay.ItemOverlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The map of a list of places: the places become markers, the map fits them, a tap selects one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OsmMapViewTest {

	/**
	 * Records the last callback arguments so assertions can read them after a tap.
	 */
	static class Listener implements MapViewListener {
		MapItem selected;
		MapItem tapped;
		org.mapsforge.android.maps.c.f marker;
		ItemOverlay balloon;
		/**
		 * Counts clearOverlays calls, so the test can tell it ran exactly once and not more.
		 */
		int cleared;

		public void onItemSelected(MapItem item) {
			selected = item;
		}

		public void showOverlayItem(org.mapsforge.android.maps.c.f source, MapItem item, ItemOverlay overlay) {
			marker = source;
			tapped = item;
			balloon = overlay;
		}

		public void clearOverlays() {
			cleared++;
		}
	}

	private static OsmMapView layOut(OsmMapView map) {
		// EXACTLY specs give the map the same 1080x1920 size that the expected zoom is computed
		// for, so the zoom assertion compares like with like.
		map.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 1080, 1920);
		return map;
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_UP is sent, straight to onTouchEvent, so a single up event is enough to make
		// a selection.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void placesOfTheDayBecomeMarkersAndATapSelectsOne() {
		OsmMapView map = layOut(new OsmMapView(RuntimeEnvironment.getApplication(), null));
		Listener listener = new Listener();
		map.setListener(listener);
		// Each row carries an id, latitude, longitude and name under the column names the map
		// reads.
		MatrixCursor places = new MatrixCursor(new String[] { "_id", "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZA_ZNAME" });
		places.addRow(new Object[] { 11, 13.10, -59.62, "Fort" });
		places.addRow(new Object[] { 12, 13.08, -59.60, "Beach" });
		places.addRow(new Object[] { 13, 13.12, -59.58, "Garden" });
		map.showRoute(places, 1, null, true, -1);

		List items = map.itemOverlay.getItems();
		assertEquals(3, items.size());
		assertEquals(1, map.routes.size());
		assertEquals(3, map.routes.get(0).size());
		// Centred on the box of the three places, zoomed as far as they all fit.
		assertEquals(13.10, map.getMapCenter().getLatitude(), 1e-9);
		assertEquals(-59.60, map.getMapCenter().getLongitude(), 1e-9);
		// The latitude box 13.08 to 13.12 and the longitude box -59.62 to -59.58 have the
		// midpoints 13.10 and -59.60 asserted above; the zoom must equal the fit for that box on
		// this view size.
		assertEquals(MapIntentFactory.zoomForSpan(13.08, 13.12, -59.62, -59.58, 1080, 1920), map.getZoomLevel());
		Point p = new Point();
		for (Object o : items) {
			map.a((MapItem) o, p);
			// Each place's point p must lie inside the view, which shows the chosen zoom keeps
			// every place on screen.
			assertTrue(p.x >= 0 && p.x <= 1080 && p.y >= 0 && p.y <= 1920);
		}

		MapItem beach = (MapItem) items.get(1);
		map.a(beach, p);
		// The tap lands 5 pixels right of and 5 above the beach's point, so selection tolerates a
		// small miss.
		tap(map, p.x + 5, p.y - 5);
		assertSame(beach, listener.tapped);
		assertSame(beach, map.getSelectedItem());
		assertTrue(beach.selected);
		assertTrue(listener.marker instanceof AttractionOverlayItem);
		assertTrue(listener.balloon instanceof PoiBalloonOverlay);

		// A tap at (5,5) hits no marker: the selection is cleared and clearOverlays fires once.
		tap(map, 5, 5);
		assertNull(map.getSelectedItem());
		assertEquals(1, listener.cleared);
	}

	@Test
	public void zoomFitsTheSpanInTheView() {
		// 0.1 degree of longitude on 1080 pixels: 2^13 tiles of 256 pixels hold it, 2^14 do not.
		assertEquals(13, MapIntentFactory.zoomForSpan(13.0, 13.01, -59.7, -59.6, 1080, 1920));
		// The narrower side decides.
		assertEquals(12, MapIntentFactory.zoomForSpan(13.0, 13.6, -59.7, -59.6, 1080, 1920));
		// One point, or a world-wide span, stays within the levels of the map.
		assertEquals(MapIntentFactory.MAX_ZOOM, MapIntentFactory.zoomForSpan(13.0, 13.0, -59.6, -59.6, 1080, 1920));
		// The span of -80..80 and -180..180 is wider than the lowest level can show, so the result
		// is clamped to MIN_ZOOM.
		assertEquals(MapIntentFactory.MIN_ZOOM, MapIntentFactory.zoomForSpan(-80, 80, -180, 180, 1080, 1920));
	}

	@Test
	public void visibleAreaIsTheBoxAroundTheCentre() {
		OsmMapView map = layOut(new OsmMapView(RuntimeEnvironment.getApplication(), null));
		MapArea region = new MapArea(13.0, 13.2, -59.7, -59.5);
		map.showRegion(region, false, false);
		MapArea visible = map.getVisibleArea();
		assertTrue(visible.minLat <= 13.0 && visible.maxLat >= 13.2);
		assertTrue(visible.minLon <= -59.7 && visible.maxLon >= -59.5);
		// The visible box must cover the region in both directions and stay centred on its middle
		// latitude, 13.1, within 0.01.
		assertEquals(13.1, (visible.minLat + visible.maxLat) / 2, 0.01);
	}
}
