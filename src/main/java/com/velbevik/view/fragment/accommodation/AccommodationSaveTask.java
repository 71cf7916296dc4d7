/*
 * Saves an AccommodationFragment's form as an ActionTask. canExecute checks the place text, the
 * date range and the connection, showing a Snackbar for a missing place or bad dates; onPreExecute
 * then disables the inputs. doInBackground builds a JSON body from the fields, creates or updates
 * the accommodation depending on ID_POI_KEY, and fetches the trip again. onPostExecute notifies
 * the AccommodationHost and closes the FlightFormHost dialog on success, shows a failure toast
 * otherwise, and re-enables the inputs.
 */
package com.velbevik.view.fragment.accommodation;

import android.location.Address;
import android.support.design.widget.Snackbar;

import com.google.android.gms.maps.model.LatLng;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.TravelHelper;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.police.ActionTask;
import com.velbevik.view.fragment.flight.FlightFormHost;
import com.reor_global.barbados.guide.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class AccommodationSaveTask implements ActionTask {

    /**
     * Read directly for its package-private views, geocoder and arguments.
     */
    final AccommodationFragment fragment;

    AccommodationSaveTask(AccommodationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object doInBackground() {
        return buildRequest();
    }

    @Override
    public boolean onPostExecute(Object result) {
        // The cast holds because doInBackground only returns buildRequest's HttpResponse or null.
        return handleResponse((HttpResponse<String>) result);
    }

    @Override
    public boolean canExecute() {
        boolean result = false;

        // Checks run in order, and only the first failing one is reported.
        if (AppUtils.isBlankString(fragment.cityField.getText().toString())) {
            Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Please_fill_every_fields), Snackbar.LENGTH_LONG).show();
        } else {
            long startDate = fragment.dateFragment.getStartMillis();
            long endDate = fragment.dateFragment.getEndMillis();
            // A start below 2 means no start date was chosen.
            if (startDate < 2) {
                Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Please_select_your_trip_start_date_and_end_date), Snackbar.LENGTH_LONG).show();
            } else if (endDate > 2 && new Date(startDate).after(new Date(endDate))) { // year will be < 1970 if cleared -> no not check in this case
                Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Your_departure_date_must_be_after_your_arrival_date), Snackbar.LENGTH_LONG).show();
            } else {
                AbstractMtripActivity host = (AbstractMtripActivity) fragment.getActivity();
                // The connection decides the result only once every field check has passed.
                result = host.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
            }
        }
        return result;
    }

    @Override
    public void onPreExecute() {

        // Disable components
        fragment.dateFragment.setDatesEnabled(false);
        // The inputs stay disabled until the finally block in handleResponse re-enables them.
        fragment.addressField.setEnabled(false);
        fragment.phoneField.setEnabled(false);
        fragment.reservationField.setEnabled(false);
        fragment.typeOfRoomField.setEnabled(false);
        fragment.commentField.setEnabled(false);
        fragment.cityField.setEnabled(false);

    }

    private HttpResponse<String> buildRequest() {
        HttpResponse<String> res = null;

        try {
            JSONObject mainJsonObj = new JSONObject();

            mainJsonObj.put("name", fragment.cityField.getText().toString());
            mainJsonObj.put("address", fragment.addressField.getText().toString());
            mainJsonObj.put("active_for_every_traveler", false);

            // Locale.US keeps the digits ASCII; the millis are formatted in the device's default
            // time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            mainJsonObj.put("from_date", df.format(fragment.dateFragment.getStartMillis()));
            // An end below 2 is still sent, formatted as a date at the 1970 epoch.
            mainJsonObj.put("to_date", df.format(fragment.dateFragment.getEndMillis()));

            mainJsonObj.put("phone", fragment.phoneField.getText().toString());

            // The tag is cast to LatLng; null means no coordinates, so location and city are left
            // out.
            LatLng coord = (LatLng) fragment.cityField.getTag();

            if (coord != null) {
                final JSONObject location = new JSONObject();
                location.put("latitude", coord.latitude);
                location.put("longitude", coord.longitude);
                mainJsonObj.put("location", location);

                // Get city from geo localisation of lat/lng
                List<Address> adresses = fragment.geocoder.getFromLocation(coord.latitude, coord.longitude, 1);
                if (adresses != null && adresses.size() > 0) {
                    Address addr = adresses.get(0);
                    String ville = addr.getLocality();
                    String province = addr.getAdminArea();
                    String codePostal = addr.getPostalCode();
                    // The city falls back from locality to admin area to postal code. Example: a
                    // blank locality with an admin area present sends the admin area as city, and
                    // if all three are blank, city is omitted.
                    if (!AppUtils.isBlankString(ville)) {
                        mainJsonObj.put("city", ville);
                    } else if (!AppUtils.isBlankString(province)) {
                        mainJsonObj.put("city", province);
                    } else if (!AppUtils.isBlankString(codePostal)) {
                        mainJsonObj.put("city", codePostal);
                    }
                }
            }

            String tempVal = fragment.reservationField.getText().toString();
            mainJsonObj.put("booking_number", tempVal);
            String typeOfRoom = fragment.typeOfRoomField.getText().toString();
            mainJsonObj.put("type_of_room", typeOfRoom);
            String info = fragment.commentField.getText().toString();
            mainJsonObj.put("info", info);

            JSONArray jT = new JSONArray();
            // travelers_details always holds exactly one object: empty when booking number, room
            // type and info are all blank, otherwise those three values.
            if (AppUtils.isBlankString(tempVal) &&
                    AppUtils.isBlankString(typeOfRoom) &&
                    AppUtils.isBlankString(info)) {
                JSONObject jo1 = new JSONObject();
                jT.put(jo1);
            } else {
                JSONObject jo1 = new JSONObject();
                jo1.put("booking_number", tempVal);
                jo1.put("type_of_room", typeOfRoom);
                jo1.put("info", info);
                jT.put(jo1);
            }
            mainJsonObj.put("travelers_details", jT);

            int tripId = fragment.getTrip().getMainVoyageId();
            int poiId = fragment.getArguments().getInt("ID_POI_KEY");
            // A positive ID_POI_KEY means the existing accommodation is updated; 0 or an absent
            // key means a new one is created.
            if (poiId > 0) {
                AppPreferences settings = ((AbstractMtripActivity) fragment.getActivity()).getSettings();
                SessionUtils.refreshSession(fragment.getAppContext());
                String rel = settings.getPref("HACK_ACCO_ID_RELATION_POI_" + SessionUtils.getSessionId() + "_" + SessionUtils.getSessionKey(fragment.getAppContext()));

                if (!AppUtils.isBlankString(rel)) {
                    JSONObject jO = new JSONObject(rel);
                    // If the relation has no entry for this POI, accoId is 0. No request is sent
                    // and res stays null, which later shows the failure toast.
                    int accoId = jO.optInt("" + fragment.getDatabase().getPoiAttribute(poiId, "zattraction"));
                    if (accoId > 0) {
                        res = AuthService.updateAccommodation(fragment.getAppContext(), mainJsonObj, tripId, accoId);
                    }
                }
            } else {
                res = AuthService.createAccommodation(fragment.getAppContext(), mainJsonObj, tripId);
            }

            // refresh then update the database
            try {
                // Runs after create or update even when res is null; its own catch keeps a fetch
                // failure from discarding the response.
                TravelHelper.fetchVoyage(tripId,
                        ((AbstractMtripActivity) fragment.getActivity()),
                        new AuthService(fragment.getAppContext(), fragment.getTrip()));
            } catch (Throwable e) {
                AppUtils.logException(e, true);
            }

        } catch (Throwable e) {
            // Throwable is caught, so any error while saving becomes a null response and the failure toast.
            AppUtils.logException(e, true);
            res = null;
        }

        return res;
    }

    private boolean handleResponse(HttpResponse<String> res) {
        // Returns before the try, so a gone fragment's inputs are not re-enabled.
        if (fragment.isFragmentGone()) {
            return false;
        }
        try {
            // A null response covers every failure in buildRequest, including a skipped update.
            if (res == null || !res.isSuccess()) {
                ((AbstractMtripActivity) fragment.getActivity()).showToast(R.string.The_connection_to_the_authentication_server_failed);
            } else {
                int poiId = fragment.getArguments().getInt("ID_POI_KEY");

                // Both branches close the host dialog and differ only in which AccommodationHost
                // callback runs; the activity is checked before the parent fragment.
                if (poiId > 0) {
                    // Callback
                    if (fragment.getActivity() instanceof AccommodationHost) {
                        ((AccommodationHost) fragment.getActivity()).onAccommodationUpdated();
                    } else if (fragment.getParentFragment() instanceof AccommodationHost) {
                        ((AccommodationHost) fragment.getParentFragment()).onAccommodationUpdated();
                    }
                    // Notify host that data was updated
                    if (fragment.getParentFragment() instanceof FlightFormHost) {
                        ((FlightFormHost) fragment.getParentFragment()).closeDialog();
                    } else if (fragment.getActivity() instanceof FlightFormHost) {
                        ((FlightFormHost) fragment.getActivity()).closeDialog();
                    }
                } else {
                    // Callback
                    if (fragment.getActivity() instanceof AccommodationHost) {
                        ((AccommodationHost) fragment.getActivity()).onAccommodationAdded();
                    } else if (fragment.getParentFragment() instanceof AccommodationHost) {
                        ((AccommodationHost) fragment.getParentFragment()).onAccommodationAdded();
                    }
                    // Notify host that data was updated
                    if (fragment.getParentFragment() instanceof FlightFormHost) {
                        ((FlightFormHost) fragment.getParentFragment()).closeDialog();
                    } else if (fragment.getActivity() instanceof FlightFormHost) {
                        ((FlightFormHost) fragment.getActivity()).closeDialog();
                    }
                }
            }
        } catch (Exception e) {
            ((AbstractMtripActivity) fragment.getActivity()).showToast(R.string.The_connection_to_the_authentication_server_failed);
            // An exception from a host callback also ends in the failure toast.
            AppUtils.logException(e, false);
        } finally {
            // Enable components
            if (fragment.dateFragment != null) {
                // Each field is null-checked because onDestroy may already have cleared it.
                fragment.dateFragment.setDatesEnabled(true);
            }
            if (fragment.reservationField != null) {
                fragment.reservationField.setEnabled(true);
            }
            if (fragment.addressField != null) {
                fragment.addressField.setEnabled(true);
            }
            if (fragment.phoneField != null) {
                fragment.phoneField.setEnabled(true);
            }
            if (fragment.reservationField != null) {
                fragment.reservationField.setEnabled(true);
            }
            if (fragment.typeOfRoomField != null) {
                fragment.typeOfRoomField.setEnabled(true);
            }
            if (fragment.commentField != null) {
                fragment.commentField.setEnabled(true);
            }
            if (fragment.cityField != null) {
                fragment.cityField.setEnabled(true);
            }
        }
        // Always false, whatever the outcome.
        return false;
    }
}
