package com.velbevik.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.dao.services.NotificationIntentService;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivityNew;
import com.reor_global.barbados.guide.R;

/**
 * Receives the geofence transitions registered by LocationService and GeolocationService. For
 * each place entered (the request id is the place's key) it marks the place notified, so it is
 * not raised twice, stores the "near a place" message (NotificationIntentService, action 111)
 * that the screens open on the place's page, and posts a notification that opens the list of the
 * places nearby.
 */
public class GeofenceReceiver extends IntentService {

	private static final String CHANNEL = "places_nearby";

	public GeofenceReceiver() {
		super("GeofenceReceiver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		if (event == null || event.hasError() || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER
				|| !AppPreferences.getInstance(getApplicationContext()).getBoolean("IS_GEOFENCE_ACTIVED", false)) {
			return;
		}
		AttractionDao dao = null;
		try {
			dao = new AttractionDao(getApplicationContext());
			for (Geofence geofence : event.getTriggeringGeofences()) {
				int id = Integer.parseInt(geofence.getRequestId());
				String name = dao.getAttractionName(id);
				if (name == null) {
					continue;
				}
				dao.setGeofenceNotified(id);
				Intent message = new Intent("com.velbevik.dl");
				message.putExtra("BRODCAST_INFO_NOTIFICATION_ID", id);
				message.putExtra("mode", LocationService.NOTIFICATION_DIALOG_NORMAL);
				message.putExtra("BRODCAST_INFO_BUNDLE_TITLE", name);
				message.putExtra("BRODCAST_INFO_INTENT", id + "###" + dao.getAttractionRemoteId(id));
				Intent store = new Intent(getApplicationContext(), NotificationIntentService.class);
				store.putExtra("action", 111);
				store.putExtra("BRODCAST_INFO_INTENT", message);
				sendBroadcast(store);
				AppPreferences.getInstance(getApplicationContext()).setBoolean("has_message_nis", true);
				postNotification(id, name);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (dao != null) {
				dao.release();
			}
		}
	}

	/** The notification of a place nearby, under the place's key (the id the screens cancel). */
	private void postNotification(int id, String name) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_icone_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent list = new Intent(getApplicationContext(), GuideBrowserGeofenceListActivityNew.class);
		manager.notify(id, new NotificationCompat.Builder(getApplicationContext(), CHANNEL)
				.setSmallIcon(android.R.drawable.ic_dialog_map)
				.setContentTitle(name)
				.setContentText(getString(R.string.app_icone_name))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(getApplicationContext(), id, list,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build());
	}
}
