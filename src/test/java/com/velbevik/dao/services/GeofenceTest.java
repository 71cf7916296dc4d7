package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.velbevik.AppRun;
import com.velbevik.dao.AttractionDao;
import com.velbevik.services.GeofenceReceiver;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivityNew;
import com.velbevik.view.poi.GuideHtmlPoiGeofenceActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 23: the home's nearby alerts switched on for the guide's sights; walking up to one of them
 * posts its notification, which opens the places nearby, and the app then opens the place's page.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

	private static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The stored switch of a subject's nearby alerts. */
	private static boolean alertOn(AttractionDao dao, int subject) {
		Cursor c = dao.getGeofenceCursor();
		try {
			while (c.moveToNext()) {
				if (c.getInt(c.getColumnIndex("ZIDMTRIP")) == subject) {
					return c.getInt(c.getColumnIndex("ZA_GEOFENCE_ACTIVE")) == 1;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	@Test
	public void walkingUpToAWatchedPlaceNotifiesItAndOpensIt() throws Exception {
		AppRun run = new AppRun();
		LocationManager locations = run.gpsOn();
		// north of the town, away from every place of the guide
		shadowOf(locations).simulateLocation(at(13.20, -59.60));
		final View home = run.startToHome().getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(home);
			return AppRun.texts(home).contains("Nearby alerts");
		});
		AppRun.tap(home, "Nearby alerts");
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sights"));
		// Coupons, listed after the home's own rows, switches on and back off
		final View alerts = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		AttractionDao dao = AppPreferences.getInstance(run.app).getAttractionDao(run.app);
		AppRun.layOut(alerts);
		AppRun.tap(alerts, "Coupons");
		AppRun.waitFor(() -> alertOn(dao, 35));
		AppRun.tap(alerts, "Coupons");
		AppRun.waitFor(() -> !alertOn(dao, 35));
		// the sample guide's sights notify; the settings are saved as they are
		AppRun.tap(alerts, "Save");
		assertTrue(run.step());

		// the user walks to the Harbour Museum
		Intent[] transition = new Intent[1];
		AppRun.waitFor(() -> {
			shadowOf(locations).simulateLocation(at(13.0978, -59.6162));
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(run.app).getNextStartedService();
			if (started != null && GeofenceReceiver.class.getName().equals(started.getComponent().getClassName())) {
				transition[0] = started;
			} else if (started != null) {
				run.runService(started);
			}
			return transition[0] != null;
		});
		run.runService(transition[0]);
		List<Notification> posted = shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Harbour Museum", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

		// back in the app, the next screen shows the place
		AppRun.tap(home, "Share");
		run.next(GuideTripJournalMainActivity.class);
		Activity page = run.next(GuideHtmlPoiGeofenceActivity.class);
		final View shown = page.getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(shown);
			return AppRun.texts(shown).contains("Harbour Museum");
		});

		// the notification opens the watched places, nearest first
		Activity list = run.open(shadowOf(posted.get(0).contentIntent).getSavedIntent());
		assertTrue(list instanceof GuideBrowserGeofenceListActivityNew);
		final View rows = list.getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(rows);
			return AppRun.texts(rows).contains("Signal Station");
		});
		String shownRows = AppRun.texts(rows);
		assertTrue(shownRows, shownRows.indexOf("Harbour Museum") < shownRows.indexOf("Old Garrison")
				&& !shownRows.contains("Fish Market Grill"));
	}
}
