/* Stand-in for Google Play services' GeofencingEvent (the client library is not served): what GeofencingApi sent. */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

	private final int transition;
	private final List<Geofence> triggering;

	private GeofencingEvent(int transition, List<Geofence> triggering) {
		this.transition = transition;
		this.triggering = triggering;
	}

	/** The event that the intent carries, or null when it carries none. */
	public static GeofencingEvent fromIntent(Intent intent) {
		if (intent == null || !intent.hasExtra(GeofencingApi.EXTRA_TRANSITION)) {
			return null;
		}
		List<Geofence> triggering = new ArrayList<Geofence>();
		ArrayList<String> ids = intent.getStringArrayListExtra(GeofencingApi.EXTRA_REQUEST_IDS);
		if (ids != null) {
			for (String id : ids) {
				triggering.add(new Geofence.Circle(id, 0, 0, 0, -1));
			}
		}
		return new GeofencingEvent(intent.getIntExtra(GeofencingApi.EXTRA_TRANSITION, -1), triggering);
	}

	/** The stand-in sends no error events. */
	public boolean hasError() {
		return false;
	}

	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return triggering;
	}
}
