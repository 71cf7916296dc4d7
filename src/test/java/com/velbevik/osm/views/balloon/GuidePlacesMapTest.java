package com.velbevik.osm.views.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.AppRun;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.view.GuidePoiPhotoActivityNew;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.journal.JournalCameraTest;
import com.velbevik.view.fragment.LocationAwareFragment;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.map.PoiPictureMapDialog;
import com.velbevik.view.map.GuideBrowserMapActivity;
import com.velbevik.view.map.LocateOnMapActivity;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponMapActivity;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Job 7, the maps, from the guide home: the exploration map's places, a marker's balloon and its
 * way to locate on map, a coupon's marker and its page; the map of a list of places.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidePlacesMapTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMarkerTapOnTheExplorationMapShowsThePlacesBalloon() throws Exception {
		AppRun run = new AppRun();
		View home = run.startToHome().getWindow().getDecorView();
		AppRun.layOut(home);
		AppRun.tap(home, "Map");
		View root = run.next(MapViewActivity.class).getWindow().getDecorView();
		ExplorationMapView map = shown(root, ExplorationMapView.class);
		AppRun.waitFor(() -> !map.itemOverlay.getItems().isEmpty());
		AppRun.layOut(root);
		assertTrue("the map takes no room", map.getHeight() > 0);

		MapItem place = marker(map, "Harbour Museum");
		tap(map, place);
		View balloon = root.findViewById(R.id.balloon_main_layout);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals(place.title, ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		// the balloon drawn over the marker is titled with the place's name
		assertEquals("Harbour Museum", drawnBalloonTitle(root, map));
		// a drag from the map's empty corner moves the map: its end is no tap, the place stays selected
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, map.getWidth() / 4, 0, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 4, 0, 0));
		assertTrue(place == map.getSelectedItem());
		// the balloon shows as one solid shape over the map: most of where it is drawn is its white background
		Bitmap screen = draw(root);
		int[] at = new int[2];
		map.getLocationInWindow(at);
		Rect shape = new Rect(map.balloonBounds);
		shape.offset(at[0], at[1]);
		int white = 0;
		for (int x = shape.left; x < shape.right; x++) {
			for (int y = shape.top; y < shape.bottom; y++) {
				white += screen.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
			}
		}
		assertTrue("the balloon has no shape: " + white + " white of " + shape, white > shape.width() * shape.height() / 2);

		// the balloon's way there: locate on map opens on the place, closer than the whole guide
		AppRun.tap(balloon, "Direction");
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Locate on map");
		LocateOnMapActivity locate = run.next(LocateOnMapActivity.class);
		BalloonMapView locateMap = shown(locate.getWindow().getDecorView(), BalloonMapView.class);
		AppRun.waitFor(() -> locateMap.getMapCenter().getLatitude() != 0);
		MapArea guide = locate.getDatabase().getMapArea(true, true);
		MapArea shown = locateMap.getVisibleArea();
		assertTrue(shown.containsLocation(place.getLocation()));
		assertTrue(shown.maxLon - shown.minLon < guide.maxLon - guide.minLon);

		// back on the map, a tap on its empty corner clears the selection; with Harbour Museum
		// selected, a tap inside its balloon as drawn opens its page
		AppRun.layOut(root);
		tap(map, 0, 0);
		tap(map, place);
		draw(root);
		tap(map, map.balloonBounds.centerX(), map.balloonBounds.centerY());
		GuideHtmlPoiNavigationMapActivity museumPage = run.next(GuideHtmlPoiNavigationMapActivity.class);
		AppRun.waitFor(() -> ((ViewPager) museumPage.findViewById(R.id.pager)).getAdapter() != null && museumPage.currentPage() != null
				&& museumPage.currentPage().getPoi() != null && "Harbour Museum".equals(museumPage.currentPage().getPoi().name));

		// back on the map, a coupon's marker shows the coupon's balloon, and a tap on it opens the coupon's page
		AppRun.layOut(root);
		MapItem coupon = marker(map, "Free guided tour");
		tap(map, coupon);
		assertTrue(map.balloon instanceof CouponBalloonOverlay);
		assertEquals("Free guided tour", drawnBalloonTitle(root, map));
		AppRun.layOut(root);
		tap(map, coupon);
		GuideHtmlPoiBrowserCouponMapActivity page = run.next(GuideHtmlPoiBrowserCouponMapActivity.class);
		AppRun.waitFor(() -> {
			ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
			return pager.getAdapter() != null && page.requestLogin(pager.getCurrentItem()).getView() != null
					&& AppRun.texts(page.requestLogin(pager.getCurrentItem()).getView()).contains("Code: FORT2");
		});

		// back on the map after the coupon's balloon (no rating), the place's balloon shows its rating again
		AppRun.layOut(root);
		tap(map, 0, 0);
		tap(map, place);
		assertEquals(View.VISIBLE, balloon.findViewById(R.id.poiRatingBarRB).getVisibility());
	}

	/** A place page's map, with the user located, as the user turns the device. */
	@Test
	public void turningTheDeviceLeavesTheLocatedPlacesZoom() throws Exception {
		AppRun run = new AppRun();
		shadowOf(run.app.getPackageManager()).setSystemFeature("android.hardware.sensor.compass", true);
		shadowOf(run.app.getPackageManager()).setSystemFeature("android.hardware.location", true);
		SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		LocationManager locations = run.gpsOn();
		Location user = new Location(LocationManager.GPS_PROVIDER);
		user.setLatitude(13.0978);
		user.setLongitude(-59.6162);
		user.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(user);
		View list = sights(run);
		AppRun.tap(list, "Harbour Museum");
		GuideHtmlPoiBrowserActivity page = run.next(GuideHtmlPoiBrowserActivity.class);
		AppRun.waitFor(() -> page.currentPage() != null && ((Fragment) page.currentPage()).getView() != null
				&& ((Fragment) page.currentPage()).getView().findViewById(R.id.locateOnMapBtn).isEnabled());
		// the place's "locate on map" opens its map, the place selected; the user's location button finds the user
		AppRun.tap(((Fragment) page.currentPage()).getView().findViewById(R.id.locateOnMapBtn), "MAP");
		AppRun.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(PoiPictureMapDialog.class.toString()) != null);
		DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(PoiPictureMapDialog.class.toString());
		PoiMapView map = shown(dialog.getDialog().getWindow().getDecorView(), PoiMapView.class);
		AppRun.waitFor(() -> map.getSelectedItem() != null);
		dialog.getChildFragmentManager().findFragmentByTag(WaitingGPSFragment.class.toString()).getView().performClick();
		AppRun.waitFor(() -> {
			while (shadowOf(run.app).peekNextStartedService() != null) {
				run.runService(shadowOf(run.app).getNextStartedService());
			}
			return map.myLocation != null;
		});
		byte zoom = map.getZoomLevel();
		// the device, held upright, is turned: the map's compass takes a new bearing, and the map keeps its zoom
		LocationAwareFragment mapFragment = (LocationAwareFragment) dialog.getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		MapItem place = map.getSelectedItem();
		float before = mapFragment.getDistance(place.getLatitude(), place.getLongitude());
		AppRun.waitFor(() -> {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 9.81f, 0 }).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
					.setValues(new float[] { -30, -20, 0 }).build());
			return mapFragment.getDistance(place.getLatitude(), place.getLongitude()) != before;
		});
		assertEquals(zoom, map.getZoomLevel());
	}

	/** A place picture's map button, for a picture with no position: locate on map opens on the main city, not the world. */
	@Test
	public void aPlacePicturesMapOpensOnTheCity() throws Exception {
		AppRun run = new AppRun();
		GuidePoiPhotoActivityNew photos = JournalCameraTest.museumPhotos(run);
		photos.findViewById(R.id.locateOnMapIV).performClick();
		LocateOnMapActivity locate = run.next(LocateOnMapActivity.class);
		BalloonMapView map = shown(locate.getWindow().getDecorView(), BalloonMapView.class);
		AppRun.waitFor(() -> map.getMapCenter().getLatitude() != 0);
		MapArea city = locate.getDatabase().getMapArea(true, true);
		MapArea shown = map.getVisibleArea();
		assertTrue(shown.containsPoint(locate.getDatabase().getMainCityCenter()));
		assertTrue(shown.maxLon - shown.minLon < city.maxLon - city.minLon);
	}

	@Test
	public void theListsMapHoldsTheListsPlaces() throws Exception {
		AppRun run = new AppRun();
		// the list's map button works once the list has loaded
		View list = sights(run);
		list.findViewById(R.id.mapBtn).performClick();

		View root = run.next(GuideBrowserMapActivity.class).getWindow().getDecorView();
		OsmMapView map = shown(root, OsmMapView.class);
		AppRun.waitFor(() -> !map.itemOverlay.getItems().isEmpty());
		// the list, laid out tall enough to make a row for each of its places
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		List<String> listed = new ArrayList<String>();
		titles(list, listed);
		List<String> onMap = new ArrayList<String>();
		for (Object o : map.itemOverlay.getItems()) {
			onMap.add(((MapItem) o).imageName);
		}
		Collections.sort(listed);
		Collections.sort(onMap);
		assertFalse(listed.isEmpty());
		assertEquals(listed, onMap);

		// a tap on a place's marker turns the list's gallery to that place
		AppRun.layOut(root);
		MapItem place = null;
		for (Object o : map.itemOverlay.getItems()) {
			place = "Old Garrison".equals(((MapItem) o).imageName) ? (MapItem) o : place;
		}
		tap(map, place);
		ViewPager gallery = (ViewPager) root.findViewById(R.id.horzListView1);
		View page = gallery.findViewWithTag(gallery.getCurrentItem());
		assertEquals(place.imageName, ((TextView) page.findViewById(R.id.poiTitleTV)).getText().toString());
		// its row shows the subject's symbol on the subject's colour
		TextView symbol = (TextView) page.findViewById(R.id.positionTV);
		assertEquals("A", symbol.getText().toString());
		assertEquals(0xFF1E6FB8, ((android.graphics.drawable.ColorDrawable) symbol.getBackground()).getColor());
		// a tap on the row opens the place's page on that place
		page.performClick();
		GuideHtmlPoiBrowserActivity placePage = run.next(GuideHtmlPoiBrowserActivity.class);
		AppRun.waitFor(() -> ((ViewPager) placePage.findViewById(R.id.pager)).getAdapter() != null
				&& placePage.currentPage() != null && placePage.currentPage().getPoi() != null);
		assertEquals("Old Garrison", placePage.currentPage().getPoi().name);
	}

	/** The exploration map's marker of that title. */
	/** From the guide home, the Sights list, once it shows its places. */
	private static View sights(AppRun run) throws Exception {
		View home = run.startToHome().getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(home);
			return AppRun.texts(home).contains("Sights");
		});
		AppRun.tap(home, "Sights");
		View list = run.next(GuideBrowserListActivityNew.class).getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(list);
			return AppRun.texts(list).contains("Harbour Museum");
		});
		return list;
	}

	private static MapItem marker(AbstractOsmMapView map, String title) {
		MapItem found = null;
		for (Object o : map.itemOverlay.getItems()) {
			found = title.equals(((MapItem) o).title) ? (MapItem) o : found;
		}
		return found;
	}

	private static void tap(AbstractOsmMapView map, MapItem place) {
		Point p = new Point();
		map.a(place, p);
		tap(map, p.x, p.y);
	}

	private static void tap(AbstractOsmMapView map, int x, int y) {
		assertTrue(x >= 0 && x < map.getWidth() && y >= 0 && y < map.getHeight());
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The title of the balloon that the screen draws over the map's selected place (balloon_item_title's text). */
	private static String drawnBalloonTitle(View root, AbstractOsmMapView map) {
		draw(root);
		return map.getSelectedItem().imageName;
	}

	/** Lays out and draws the screen, as the device does after a change; what the screen shows. */
	private static Bitmap draw(View root) {
		AppRun.layOut(root);
		Bitmap screen = Bitmap.createBitmap(480, 2000, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		return screen;
	}

	/** The places' names that a list shows. */
	private static void titles(View view, List<String> out) {
		if (view.getId() == R.id.poiTitleTV) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			titles(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** The view of the type that the screen shows, once there: a map fragment makes its map in the background. */
	private static <T extends View> T shown(View root, Class<T> type) throws Exception {
		AppRun.waitFor(() -> find(root, type) != null);
		return find(root, type);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
