/*
 * Stand-in for Google Play services' places Geo Data API, a Google server that can't be had
 * here. It hands on to the platform's Geocoder: predictions are the addresses that it finds for
 * the typed text, and a place is looked up by the id of a prediction given before.
 */
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GeoDataApi {

	static final int NETWORK_ERROR = 7;
	static final int PLACE_NOT_FOUND = 9012;

	private final Map<String, Address> found = new HashMap<String, Address>();

	/**
	 * The filter argument is ignored here, unlike the real API, which restricts the predictions by
	 * it.
	 */
	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
			String query, LatLngBounds bounds, AutocompleteFilter filter) {
		List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
		Status status = new Status(Status.SUCCESS);
		try {
			Geocoder geocoder = new Geocoder(client.getContext(), Locale.getDefault());
			List<Address> addresses = bounds == null ? geocoder.getFromLocationName(query, 5)
					: geocoder.getFromLocationName(query, 5, bounds.southwest.latitude, bounds.southwest.longitude,
							bounds.northeast.latitude, bounds.northeast.longitude);
			if (addresses != null) {
				for (Address address : addresses) {
					// Ids are built here from the coordinates and address lines, so getPlaceById
					// finds only ids this object handed out before, while the real API resolves
					// any place id.
					String id = address.getLatitude() + "," + address.getLongitude() + "," + lines(address, 0);
					synchronized (found) {
						found.put(id, address);
					}
					String primary = address.getFeatureName() != null ? address.getFeatureName() : lines(address, 0);
					predictions.add(new AutocompletePrediction(id, primary, lines(address, 1), query));
				}
			}
		} catch (IOException e) {
			status = new Status(NETWORK_ERROR, e.getMessage(), null);
		}
		return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(status, predictions));
	}

	public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
		List<Place> places = new ArrayList<Place>();
		for (String id : placeIds) {
			Address address;
			synchronized (found) {
				address = found.get(id);
			}
			if (address != null) {
				places.add(new Place(id, address.getFeatureName(), lines(address, 0), address.getPhone(),
						new LatLng(address.getLatitude(), address.getLongitude())));
			}
		}
		Status status = places.isEmpty() ? new Status(PLACE_NOT_FOUND) : new Status(Status.SUCCESS);
		return new PendingResult<PlaceBuffer>(new PlaceBuffer(status, places));
	}

	private static String lines(Address address, int from) {
		StringBuilder text = new StringBuilder();
		for (int i = from; i <= address.getMaxAddressLineIndex(); i++) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(address.getAddressLine(i));
		}
		return text.toString();
	}
}
