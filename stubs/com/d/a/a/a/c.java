/*
 * Stand-in for a ride request deep link (see b). The ride app is a device app: the link is handed
 * to it when it is installed, and nothing happens otherwise.
 */
package com.d.a.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class c {

	private final Uri uri;

	c(String clientId, d rideParameters) {
		Uri.Builder builder = new Uri.Builder().scheme("uber").authority("")
				.appendQueryParameter("client_id", clientId)
				.appendQueryParameter("action", "setPickup");
		if (rideParameters != null) {
			if (rideParameters.pickupAtMyLocation) {
				builder.appendQueryParameter("pickup", "my_location");
			}
			// -500 is the app's mark for a drop-off without coordinates.
			if (rideParameters.dropoffLatitude != -500 && rideParameters.dropoffLongitude != -500) {
				builder.appendQueryParameter("dropoff[latitude]", String.valueOf(rideParameters.dropoffLatitude))
						.appendQueryParameter("dropoff[longitude]", String.valueOf(rideParameters.dropoffLongitude));
			}
			builder.appendQueryParameter("dropoff[nickname]", rideParameters.dropoffNickname)
					.appendQueryParameter("dropoff[formatted_address]", rideParameters.dropoffAddress);
		}
		uri = builder.build();
	}

	public void a(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}
