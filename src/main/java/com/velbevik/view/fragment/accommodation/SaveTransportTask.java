/*
 * Action task behind the form's save: canExecute validates the fragment's inputs, and onPreExecute
 * locks the fields. doInBackground builds the transport JSON, adds or updates it through
 * AuthService, and reloads the voyage. onPostExecute notifies the host and unlocks the fields. It
 * reaches into the fragment's package-private views, tags and arguments, so it must only run once
 * those views are bound.
 */
package com.velbevik.view.fragment.accommodation;

import android.location.Address;
import android.support.design.widget.Snackbar;

import com.google.android.gms.maps.model.LatLng;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.TravelHelper;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.police.ActionTask;
import com.velbevik.view.fragment.flight.FlightFormHost;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class SaveTransportTask implements ActionTask {

	/**
	 * Read for every input; this task keeps no copy of the form's state.
	 */
	final AddTransportFragment fragment;

	SaveTransportTask (AddTransportFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean onPostExecute (Object result) {
		return onSaveFinished((HttpResponse<String>) result);
	}

	@Override
	public final Object doInBackground () {
		return buildRequest();
	}

	/**
	 * Checks run in order: departure text, then start date, then date order, then connectivity. An
	 * end value of 2 or less counts as unset. So start 5000 with end 3000 is rejected, while start
	 * 5000 with end 0 passes.
	 */
	@Override
	public final boolean canExecute () {
		boolean canSave = false;
		if (AppUtils.isBlankString(fragment.departurePlace.getInputText().toString())) {
			Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Please_fill_every_fields), Snackbar.LENGTH_LONG).show();
		} else {
			long startDate = fragment.dateFragment.getStartMillis();
			long endDate = fragment.dateFragment.getEndMillis();
			if (startDate < 2L) {
				Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Please_select_your_trip_start_date_and_end_date), Snackbar.LENGTH_LONG).show();
			} else if (endDate > 2L && new Date(startDate).after(new Date(endDate))) {
				Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Your_departure_date_must_be_after_your_arrival_date), Snackbar.LENGTH_LONG).show();
			} else {
				// Connectivity is checked only after the form is valid, and its result becomes the
				// answer.
				canSave = ((AbstractMtripActivity) fragment.getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
			}
		}
		return canSave;
	}

	@Override
	public final void onPreExecute () {
		// Locks the inputs while the request runs. onSaveFinished unlocks them in its finally
		// block.
		fragment.dateFragment.setDatesEnabled(false);
		fragment.departureAddress.setEnabled(false);
		fragment.arrivalAddress.setEnabled(false);
		fragment.confirmationNumber.setEnabled(false);
		fragment.departurePlace.setEnabled(false);
	}

	/**
	 * The place text goes into both "airline_company" and "departure_airport".
	 */
	private HttpResponse<String> buildRequest () {
		HttpResponse<String> response;
		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("active_for_every_traveler", false);
			jsonobject.put("transport_type", fragment.transportType);
			String departurePlaceText = AppUtils2.defaultIfEmpty(fragment.departurePlace.getInputText().toString(), "");
			jsonobject.put("airline_company", departurePlaceText);
			jsonobject.put("departure_airport", departurePlaceText);
			String reference = AppUtils2.defaultIfEmpty(fragment.confirmationNumber.getInputText().toString(), "");
			// Train and bus send the reference as "transport_number". Other types send it inside
			// travelers_details further down.
			if ("train".equalsIgnoreCase(fragment.transportType) || "bus".equalsIgnoreCase(fragment.transportType)) {
				jsonobject.put("transport_number", reference);
			}
			boolean sameAsPickUp;
			if (fragment.sameAsPickedUp != null && fragment.sameAsPickedUp.isChecked()) {
				sameAsPickUp = true;
			} else {
				sameAsPickUp = false;
			}
			// With same-as-pick-up, the departure address is sent as both addresses, and any
			// arrival inputs are ignored.
			if (sameAsPickUp) {
				String address = AppUtils2.defaultIfEmpty(fragment.departureAddress.getInputText().toString(), "");
				jsonobject.put("arrival_address", address);
				jsonobject.put("departure_address", address);
			} else {
				jsonobject.put("arrival_address", AppUtils2.defaultIfEmpty(fragment.arrivalAddress.getInputText().toString(), ""));
				jsonobject.put("departure_address", AppUtils2.defaultIfEmpty(fragment.departureAddress.getInputText().toString(), ""));
			}
			// The tag is a LatLng set either by the Places callback or by the prefill.
			LatLng departureLatLng = (LatLng) fragment.departurePlace.getTag();
			if (departureLatLng != null) {
				JSONObject location = new JSONObject();
				location.put("latitude", departureLatLng.latitude);
				location.put("longitude", departureLatLng.longitude);
				jsonobject.put("departure_location", location);
				if (sameAsPickUp) {
					jsonobject.put("arrival_location", location);
					jsonobject.put("arrival_airport", departurePlaceText);
				}
				// A blocking geocoder lookup, done on the background thread. The city prefers
				// locality, then admin area, then postal code. For example, no locality but an
				// admin area of "Ontario" gives departure_city "Ontario".
				List<Address> addresses = fragment.geocoder.getFromLocation(departureLatLng.latitude, departureLatLng.longitude, 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					String locality = address.getLocality();
					String adminArea = address.getAdminArea();
					String postalCode = address.getPostalCode();
					if (!AppUtils.isBlankString(locality)) {
						jsonobject.put("departure_city", locality);
						if (sameAsPickUp) {
							jsonobject.put("arrival_city", locality);
						}
					} else if (!AppUtils.isBlankString(adminArea)) {
						jsonobject.put("departure_city", adminArea);
						if (sameAsPickUp) {
							jsonobject.put("arrival_city", adminArea);
						}
					} else if (!AppUtils.isBlankString(postalCode)) {
						jsonobject.put("departure_city", postalCode);
						if (sameAsPickUp) {
							jsonobject.put("arrival_city", postalCode);
						}
					}
				}
			}
			// Arrival fields come from the arrival inputs only when the trip does not end at the
			// pick-up.
			if (!sameAsPickUp) {
				jsonobject.put("arrival_airport", AppUtils2.defaultIfEmpty(fragment.arrivalPlace.getInputText().toString(), ""));
				LatLng arrivalLatLng = (LatLng) fragment.arrivalPlace.getTag();
				if (arrivalLatLng != null) {
					JSONObject location = new JSONObject();
					location.put("latitude", arrivalLatLng.latitude);
					location.put("longitude", arrivalLatLng.longitude);
					jsonobject.put("arrival_location", location);
					List<Address> addresses = fragment.geocoder.getFromLocation(arrivalLatLng.latitude, arrivalLatLng.longitude, 1);
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						String locality = address.getLocality();
						String adminArea = address.getAdminArea();
						String postalCode = address.getPostalCode();
						if (!AppUtils.isBlankString(locality)) {
							jsonobject.put("arrival_city", locality);
						} else if (!AppUtils.isBlankString(adminArea)) {
							jsonobject.put("arrival_city", adminArea);
						} else if (!AppUtils.isBlankString(postalCode)) {
							jsonobject.put("arrival_city", postalCode);
						}
					}
				}
			}
			// The 'Z' is a literal suffix. SimpleDateFormat formats in the device's default time
			// zone unless one is set.
			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			try {
				long startDate = fragment.dateFragment.getStartMillis();
				// Unset dates (0 or less) are left out of the request.
				if (startDate > 0L) {
					jsonobject.put("departure_date", simpledateformat.format(Long.valueOf(startDate)));
				}
			} catch (Exception exception) {
				AppUtils.logException(exception, false);
			}
			try {
				long endDate = fragment.dateFragment.getEndMillis();
				if (endDate > 0L) {
					jsonobject.put("arrival_date", simpledateformat.format(Long.valueOf(endDate)));
				}
			} catch (Exception exception) {
				AppUtils.logException(exception, false);
			}
			// travelers_details always holds exactly one object. It is empty when the reference is
			// blank or the type is train or bus.
			JSONArray jsonarray = new JSONArray();
			if (!AppUtils.isBlankString(reference)) {
				JSONObject traveler = new JSONObject();
				if (!"train".equalsIgnoreCase(fragment.transportType) && !"bus".equalsIgnoreCase(fragment.transportType)) {
					traveler.put("reservation_reference", reference);
				}
				jsonarray.put(traveler);
			} else {
				jsonarray.put(new JSONObject());
			}
			jsonobject.put("travelers_details", jsonarray);
			int currentUserId = fragment.getTripDao().getMainVoyageId();
			// Non-blank KY_DATA means an existing item is updated; otherwise a new one is added
			// to the main voyage.
			String data = fragment.getArguments().getString("KY_DATA");
			// An update targets the stored "voyage_id" and "id" (0 when absent); an add goes to
			// the main voyage.
			JSONObject existing = AppUtils.isBlankString(data) ? null : new JSONObject(data);
			response = existing != null
					? AuthService.updateTransport(fragment.getAppContext(), jsonobject, existing.optInt("voyage_id"), existing.optInt("id"))
					: AuthService.addTransport(fragment.getAppContext(), jsonobject, currentUserId);
			// The voyage reload runs whatever the response, including a failed one.
			TravelHelper.fetchVoyage(currentUserId, (AbstractMtripActivity) fragment.getActivity(), new AuthService(fragment.getAppContext(), fragment.getSettings()));
		} catch (Throwable throwable) {
			// Any throwable becomes a null response, which onSaveFinished reports as a server
			// failure.
			AppUtils.logException(throwable, true);
			response = null;
		}
		return response;
	}

	/**
	 * On success, both branches of the ID_POI_KEY test call onAddStarted on the AddItemsCallback
	 * and close the FlightFormHost dialog. Every path returns false.
	 */
	private boolean onSaveFinished (HttpResponse<String> response) {
		if (!fragment.isFragmentDetached()) {
			try {
				if (response != null && response.isSuccess()) {
					if (fragment.getArguments().getInt("ID_POI_KEY") > 0) {
						if (fragment.getActivity() instanceof AddItemsCallback) {
							((AddItemsCallback) fragment.getActivity()).onAddStarted();
						} else if (fragment.getParentFragment() instanceof AddItemsCallback) {
							((AddItemsCallback) fragment.getParentFragment()).onAddStarted();
						}
						if (fragment.getParentFragment() instanceof FlightFormHost) {
							((FlightFormHost) fragment.getParentFragment()).closeDialog();
						} else if (fragment.getActivity() instanceof FlightFormHost) {
							((FlightFormHost) fragment.getActivity()).closeDialog();
						}
					} else {
						if (fragment.getActivity() instanceof AddItemsCallback) {
							((AddItemsCallback) fragment.getActivity()).onAddStarted();
						} else if (fragment.getParentFragment() instanceof AddItemsCallback) {
							((AddItemsCallback) fragment.getParentFragment()).onAddStarted();
						}
						if (fragment.getParentFragment() instanceof FlightFormHost) {
							((FlightFormHost) fragment.getParentFragment()).closeDialog();
						} else if (fragment.getActivity() instanceof FlightFormHost) {
							((FlightFormHost) fragment.getActivity()).closeDialog();
						}
					}
				} else {
					((AbstractMtripActivity) fragment.getActivity()).showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
				}
			} catch (Exception exception) {
				((AbstractMtripActivity) fragment.getActivity()).showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
				AppUtils.logException(exception, false);
			} finally {
				// Null checks cover fields that onDestroy may already have cleared.
				if (fragment.dateFragment != null) {
					fragment.dateFragment.setDatesEnabled(true);
				}
				if (fragment.confirmationNumber != null) {
					fragment.confirmationNumber.setEnabled(true);
				}
				if (fragment.departureAddress != null) {
					fragment.departureAddress.setEnabled(true);
				}
				if (fragment.arrivalAddress != null) {
					fragment.arrivalAddress.setEnabled(true);
				}
				if (fragment.departurePlace != null) {
					fragment.departurePlace.setEnabled(true);
				}
			}
			return false;
		}
		return false;
	}
}
