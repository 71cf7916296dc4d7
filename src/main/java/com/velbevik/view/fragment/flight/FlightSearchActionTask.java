/*
 * Runs a flight schedule lookup for the airline and flight number entered in the owning
 * FlightSearchFragment, following the ActionTask lifecycle. canExecute checks the input and
 * connectivity, onPreExecute disables both input fields, and doInBackground sends the HTTP request
 * and wraps the parsed JSON in an HttpResponse. onPostExecute then routes that result to the UI.
 * The codes, the flight number, the selected date and the API credentials are all read from the
 * fragment. Unless the fragment is finishing, handleResponse re-enables both fields in its finally
 * block on every path.
 */
package com.velbevik.view.fragment.flight;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.police.ActionTask;
import com.reor_global.barbados.guide.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

final class FlightSearchActionTask implements ActionTask {

    private final FlightSearchFragment fragment;

    FlightSearchActionTask(FlightSearchFragment fragment) {
        this.fragment = fragment;
    }

    /*
     * (non-Javadoc)
     * @see com.velbevik.view.component.police.ActionTask#onPostExecute(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean onPostExecute(Object result) {
        // The unchecked cast holds because doInBackground always returns the
        // HttpResponse<JSONObject> built by fetchSchedule.
        return handleResponse((HttpResponse<JSONObject>) result);
    }

    /*
     * (non-Javadoc)
     * @see com.velbevik.view.component.police.ActionTask#doInBackground()
     */
    @Override
    public Object doInBackground() {
        return fetchSchedule();
    }

    /*
     * (non-Javadoc)
     * @see com.velbevik.view.component.police.ActionTask#canExecute()
     */
    @Override
    public boolean canExecute() {
        boolean conditionOK = true;

        // Either code is enough. With both blank, an error is set on the airline field and the
        // connectivity check is skipped.
        if (AppUtils.isBlankString(fragment.getAirlineIata()) && AppUtils.isBlankString(fragment.getAirlineIcao())) {
            fragment.airlineEditText.setError(fragment.getString(R.string.Please_fill_every_fields));
            conditionOK = false;
        } else {
            // The result comes from the hosting activity's connectivity check, which is given the
            // message for the offline case.
            conditionOK = ((AbstractMtripActivity) fragment.getActivity())
                .ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
        }
        return conditionOK;
    }

    /*
     * (non-Javadoc)
     * @see com.velbevik.view.component.police.ActionTask#onPreExecute()
     */
    @Override
    public void onPreExecute() {
        fragment.airlineEditText.setEnabled(false);
        fragment.flightNumberEditText.setEnabled(false);
    }

    /**
     * Builds base/carrier/number/departing/year/month/day with query parameters for the
     * credentials, local times, code type and language, then parses the reply. Calendar.MONTH is
     * zero-based, hence the +1: a March date gives month 3.
     */
    private HttpResponse<JSONObject> fetchSchedule() {
        final HttpResponse<JSONObject> result = new HttpResponse<JSONObject>();
        try {
            String fsApiUrl = "https://api.flightstats.com/flex/schedules/rest/v1/json/flight/";
            Calendar start = Calendar.getInstance();
            // The tag holds epoch millis set by the fragment's date load or by onDateSelected. If
            // the tag is missing, the cast throws and is handled by the catch below.
            start.setTimeInMillis((Long) fragment.dateTextView.getTag());

            String flightResponse = null;
            String departingQS = "/departing/";

            String iata = fragment.getAirlineIata();
            // ICAO is sent only when IATA is blank, and codeType tells the service which kind of
            // code the path contains.
            if (AppUtils.isBlankString(iata)) {
                flightResponse = AppUtils.fetchTextWithCharset(fsApiUrl
                    + fragment.getAirlineIcao()
                    + "/"
                    + fragment.getFlightNumber()
                    + departingQS
                    + start.get(Calendar.YEAR)
                    + "/"
                    + (start.get(Calendar.MONTH) + 1)
                    + "/"
                    + start.get(Calendar.DAY_OF_MONTH)
                    + "?appId="
                    + fragment.getString(R.string.af_api)
                    + "&appKey="
                    + fragment.getString(R.string.af_appKey)
                    + "&utc=false&codeType=icao&extendedOptions=languageCode:"
                    + ((AbstractMtripActivity) fragment.getActivity()).getSettings().locale.getLanguage()
                    + ",useInlinedReferences",
                        "UTF-8", fragment.getAppContext());
            } else {
                flightResponse = AppUtils.fetchTextWithCharset(fsApiUrl
                    + iata
                    + "/"
                    + fragment.getFlightNumber()
                    + departingQS
                    + start.get(Calendar.YEAR)
                    + "/"
                    + (start.get(Calendar.MONTH) + 1)
                    + "/"
                    + start.get(Calendar.DAY_OF_MONTH)
                    + "?appId="
                    + fragment.getString(R.string.af_api)
                    + "&appKey="
                    + fragment.getString(R.string.af_appKey)
                    + "&utc=false&codeType=iata&extendedOptions=languageCode:"
                    + ((AbstractMtripActivity) fragment.getActivity()).getSettings().locale.getLanguage()
                    + ",useInlinedReferences",
                        "UTF-8", fragment.getAppContext());
            }
            final JSONObject json = new JSONObject(flightResponse);
            // An error object replaces the body and supplies the status code; a missing
            // httpStatusCode gives 0 through optInt.
            if (json.has("error") == true) {
                final JSONObject error = json.optJSONObject("error");
                result.body = error;
                result.statusCode = error.optInt("httpStatusCode");
            } else {
                result.body = json;
                // Any reply without an error key is treated as status 200.
                result.statusCode = 200;
            }
        } catch (Exception e) {
            // -500 marks a local failure, such as network, parsing or the date tag, so
            // handleResponse falls through to the generic error message.
            result.statusCode = -500;
            AppUtils.logException(e, true);
        }
        return result;
    }

    /**
     * A 200 reply with several scheduled flights opens a picker dialog with the whole body,
     * exactly one goes straight to onFlightSelected, and none shows a not-found dialog. Returns
     * false on every path.
     */
    private boolean handleResponse(final HttpResponse<JSONObject> response) {
        if (!fragment.isFinishing()) {
            try {
                if (response.statusCode == 200 && response.body != null) {
                    JSONArray scheduledFlights;
                    scheduledFlights = response.body.optJSONArray("scheduledFlights");
                    // If scheduledFlights is absent, optJSONArray gives null, length() throws, and
                    // the catch shows the generic error.
                    int scheduledFlightsCount = scheduledFlights.length();
                    if (scheduledFlightsCount > 1) {
                        FlightScheduleFragment.newInstance(response.body.toString()).show(
                                fragment.getChildFragmentManager(), FlightScheduleFragment.class.toString());
                    } else if (scheduledFlightsCount == 1) {
                        fragment.onFlightSelected(scheduledFlights.optJSONObject(0).toString());
                    } else {
                        ((AbstractMtripActivity) fragment.getActivity()).showErrorDialog(
                                R.string.Please_verify_your_flight_number_and_airline_information,
                                R.string.Cannot_find_flight);
                    }
                } else if (response.statusCode == 400 && response.body != null
                    && !AppUtils.isBlankString(response.body.toString())) {
                    // A 400 reply with a body shows the service's own errorMessage text in an OK
                    // dialog.
                    GuideNavigator.showOkDialog(((AbstractMtripActivity) fragment.getActivity()),
                            response.body.optString("errorMessage"));
                } else {
                    ((AbstractMtripActivity) fragment.getActivity())
                        .showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
                }
            } catch (Exception e) {
                ((AbstractMtripActivity) fragment.getActivity())
                    .showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
                AppUtils.logException(e, false);
            } finally {
                // Null checks are needed because onDestroyView clears these fields if the view
                // goes away during the request.
                if (fragment.airlineEditText != null) {
                    fragment.airlineEditText.setEnabled(true);
                }
                if (fragment.flightNumberEditText != null) {
                    fragment.flightNumberEditText.setEnabled(true);
                }
            }
        }
        return false;
    }
}
