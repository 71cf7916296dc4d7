package com.velbevik.dao.services;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.NotificationDatabase;
import com.velbevik.model.Attraction;
import com.velbevik.services.GeofenceReceiver;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Geofences: with a category's notifications on and geofencing switched on as the settings
 * dialog does, the location service registers the places, and a position near one of them
 * stores the "near a place" notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofenceTest {

	private Context context;
	private String sku;

	@Before
	public void prepareGuide() throws Exception {
		FreshStorage.reset();
		context = RuntimeEnvironment.getApplication();
		sku = SessionUtils.getSessionId(context);
		Intent intent = new Intent(context, DownloadManadgerIntentService.class);
		intent.putExtra("action", 4);
		intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", sku);
		intent.putExtra("BCD_DL_NCP", false);
		Robolectric.buildService(DownloadManadgerIntentService.class, intent).create().get().handleIntent(intent);
		ShadowLooper.idleMainLooper();
		shadowOf((Application) context).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
	}

	private static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void nearAPlaceOfAWatchedCategoryStoresItsNotification() throws Exception {
		AttractionDao dao = new AttractionDao(context, sku);
		Attraction place;
		String name;
		try {
			// the settings dialog's switch of every category (UpdateGeofenceTask's update)
			dao.execSql("update zsubject set ZA_GEOFENCE_ACTIVE=1");
			assertTrue(dao.getActiveState());
			place = dao.getClosestAttractions().get(0);
			name = dao.getAttractionName(place.id);
		} finally {
			dao.release();
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(at(place.getLatitude() + 1, place.getLongitude()));

		// GeofenceSettingsFragment.enableGeofence
		AppPreferences.getInstance(context).setBoolean("IS_GEOFENCE_ACTIVED", true);
		Intent start = new Intent(context, LocationService.class);
		start.putExtra("mode", 233342343);
		start.putExtra("LOCATION_SERVICE_REQUEST_CODE", 399221);
		Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
		Intent transition = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && transition == null; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			if (System.currentTimeMillis() > end - 9000) {
				// the user walks up to the place
				shadowOf(manager).simulateLocation(at(place.getLatitude(), place.getLongitude()));
			}
			Intent started = shadowOf((Application) context).getNextStartedService();
			if (started != null && GeofenceReceiver.class.getName().equals(started.getComponent().getClassName())) {
				transition = started;
			}
		}
		assertNotNull("no geofence transition", transition);
		Robolectric.buildIntentService(GeofenceReceiver.class, transition).create().handleIntent();
		ShadowLooper.idleMainLooper();

		NotificationDatabase notifications = new NotificationDatabase(context, "notif");
		try {
			Cursor stored = notifications.getNotifications();
			assertTrue(stored.moveToFirst());
			assertEquals(name, stored.getString(stored.getColumnIndex("TITLE")));
			assertEquals(place.id, stored.getInt(stored.getColumnIndex("NOTIFICATION_ID")));
			stored.close();
		} finally {
			notifications.close();
		}
	}
}
