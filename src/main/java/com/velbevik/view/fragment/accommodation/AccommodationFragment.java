/*
 * Edits one accommodation of the current trip. The form has a place field with Google Places
 * autocomplete, a date range child fragment, and text fields for address, phone, booking, room
 * type and comment. When the arguments carry a positive ID_POI_KEY, the form is filled from the
 * stored POI and a delete button appears; otherwise it starts empty. The place field's tag holds
 * the chosen place's coordinates. updateVisibility shows the extra fields and enables the host's
 * validate action only when a place with a tag and a start date both exist. AccommodationSaveTask
 * saves by reading these package-private fields, and deletion runs in the delete button's task.
 */
package com.velbevik.view.fragment.accommodation;

import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.TravelHelper;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.TextChangeListener;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.component.police.ActionTask;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.dialog.DateSelectListener;
import com.velbevik.view.fragment.flight.FlightFormHost;
import com.reor_global.barbados.guide.R;

import org.json.JSONObject;

import java.util.Date;
import java.util.Locale;

public class AccommodationFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        GoogleApiClient.OnConnectionFailedListener,
        DateSelectListener {

    /**
     * Child fragment holding the start and end millis; here and in the save task, a start below 2
     * counts as no date chosen.
     */
    TowDateFragment dateFragment;

    /** The guide's data, which holds the trip the accommodation belongs to. */
    final com.velbevik.dao.TripDao getTrip() {
        return getTripDao();
    }
    EditTextMtrip addressField;
    EditTextMtrip phoneField;
    EditTextMtrip reservationField;
    EditTextMtrip typeOfRoomField;
    EditTextMtrip commentField;
    /**
     * Place name field whose tag is the place's coordinates, or null when no place was chosen or
     * the text was erased.
     */
    EditTextAutoCompleteTVMtrip cityField;

    public Trip trip;

    // Google places api
    protected GoogleApiClient apiClient;
    /**
     * Feeds predictions to cityField; suggestionClickListener reads the prediction at the clicked
     * position from it to get the place id.
     */
    private PlaceAutocompleteAdapter placesAdapter;

    /**
     * Used by the save task to look up the city from the tag's coordinates.
     */
    Geocoder geocoder;


    /**
     * Stays hidden unless loadInitialData returns a stored POI.
     */
    WaitingButton deleteButton;
    private View additionalInfoLayout;
    /**
     * Anchor view for the save task's Snackbar messages.
     */
    View coordinatorLayout;

    @Override
    public void onDestroy() {
        super.onDestroy();
        trip = null;
        placesAdapter = null;
        coordinatorLayout = null;
        // The client was registered with enableAutoManage on the activity under client id 0.
        // Stopping it here lets a later instance register again with the same id, which Play
        // services refuses while one is still managed.
        if (apiClient != null) {
            apiClient.stopAutoManage(getActivity());
            apiClient = null;
        }
        // Views and listeners are dropped so the destroyed fragment no longer references them.
        addressField = null;
        phoneField = null;
        reservationField = null;
        typeOfRoomField = null;
        commentField = null;
        geocoder = null;
        additionalInfoLayout = null;
        deleteButton = null;
        dateFragment = null;
        cityField = null;
        placeResultCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_acco_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        additionalInfoLayout = view.findViewById(R.id.additionalAccoInfoLL);
        dateFragment = (TowDateFragment) getChildFragmentManager().findFragmentById(R.id.dateFragment);
        addressField = (EditTextMtrip) view.findViewById(R.id.addressETM);
        phoneField = (EditTextMtrip) view.findViewById(R.id.phoneETM);
        reservationField = (EditTextMtrip) view.findViewById(R.id.reservationETM);
        typeOfRoomField = (EditTextMtrip) view.findViewById(R.id.typeOfRoomETM);
        commentField = (EditTextMtrip) view.findViewById(R.id.commentETM);
        cityField = (EditTextAutoCompleteTVMtrip) view.findViewById(R.id.depCityET);
        coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);

        // Set related info are on click, as from user input
        cityField.setOnItemClickListener(suggestionClickListener);
        // Clearing the place also drops its coordinates and empties every text field, so a new
        // place starts from a blank form; the dates are kept.
        cityField.setClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityField.setTag(null);
                addressField.clearText();
                phoneField.clearText();
                reservationField.clearText();
                typeOfRoomField.clearText();
                commentField.clearText();

                updateVisibility();
            }
        });
        // If user erase input reset lat/lng to empty
        cityField.setChangeListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (AppUtils.isEmptyText(s)) {
                    cityField.setTag(null);
                }
                // Runs on every edit, so typed text keeps any earlier tag until the text becomes
                // empty.
                updateVisibility();
            }
        });

        deleteButton = (WaitingButton) view.findViewById(R.id.waitingDeleteBtn);
        // Made visible only in the load task's onPostExecute when a stored POI was found.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setActionTask(new ActionTask() {
            @Override
            public Object doInBackground() {
                return deleteAccommodation();
            }

            @Override
            public boolean onPostExecute(Object o) {
                // Never null here: deleteAccommodation starts from false and keeps false on any
                // exception.
                Boolean result = (Boolean) o;
                if (isFragmentGone()) {
                    return false;
                }
                if (result) { // if success
                    MtripUtils.showStartToast(getActivity(), getString(R.string.The_accommodation_has_been_deleted));

                    // The activity is asked first and only then the parent fragment, the reverse
                    // of the FlightFormHost order just below.
                    if (getActivity() instanceof AccommodationHost) {
                        ((AccommodationHost) getActivity()).onAccommodationDeleted();
                    } else if (getParentFragment() instanceof AccommodationHost) {
                        ((AccommodationHost) getParentFragment()).onAccommodationDeleted();
                    }

                    if (getParentFragment() instanceof FlightFormHost) {
                        ((FlightFormHost) getParentFragment()).closeDialog();
                    } else if (getActivity() instanceof FlightFormHost) {
                        ((FlightFormHost) getActivity()).closeDialog();
                    }
                } else {
                    ((AbstractMtripActivity) getActivity()).showToast(R.string.The_connection_to_the_authentication_server_failed);
                }
                return result;
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public boolean canExecute() {
                // Deletion needs no validation, so every press starts the task.
                return true;
            }

            private Boolean deleteAccommodation() {
                Boolean result = false;
                try {
                    // Bundle.getInt gives 0 when the key is absent, so a new accommodation has
                    // nothing to delete and the method returns false.
                    int poiId = getArguments().getInt("ID_POI_KEY");
                    if (poiId > 0) {
                        AppPreferences settings = ((AbstractMtripActivity) getActivity()).getSettings();
                        SessionUtils.refreshSession(getAppContext());
                        // The relation is a JSON object stored in preferences under a key built
                        // from the session id and session key; refreshSession runs first so those
                        // values are current.
                        String rel = settings.getPref("HACK_ACCO_ID_RELATION_POI_" + SessionUtils.getSessionId() + "_" + SessionUtils.getSessionKey(getAppContext()));

                        if (!AppUtils.isBlankString(rel)) {
                            JSONObject jO = new JSONObject(rel);
                            // The POI's zattraction attribute, turned into a string, is the JSON
                            // key; optInt gives 0 when that key is missing.
                            int accoId = jO.optInt("" + getDatabase().getPoiAttribute(poiId, "zattraction"));
                            int tripId = getTrip().getMainVoyageId();
                            HttpResponse<String> res = AuthService.linkAccommodation(getAppContext(), tripId, accoId);
                            // Any non-null response counts as success: the POI attribute is reset,
                            // the trip is fetched again and true is returned.
                            if (res != null) {
                                getDatabase().setPoiAttribute(poiId, "");

                                TravelHelper.fetchVoyage(tripId,
                                        ((AbstractMtripActivity) getActivity()),
                                        new AuthService(getAppContext(), getTrip()));
                                result = true;
                            }
                        }

                    }
                } catch (Exception e) {
                    // Errors are logged and false is returned, which leads to the
                    // connection-failure toast.
                    AppUtils.logException(e, false);
                }
                return result;
            }
        });


        // When the fragment is not visible yet, visibility is still computed at the end of the
        // load task started in onActivityCreated.
        if (getUserVisibleHint()) {
            updateVisibility();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup geolocator adapter
        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        // PlaceAutocomplete places data adapter
        apiClient = new GoogleApiClient.Builder(getAppContext())
                .enableAutoManage(getActivity(), 0 /* clientId */, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        // Restricts autocomplete predictions to establishments.
        AutocompleteFilter fr = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT).build();
        placesAdapter = new PlaceAutocompleteAdapter(getAppContext(), apiClient, fr);
        // Attached here because the adapter needs the client built just above.
        cityField.setAdapter(placesAdapter);

        // Notify parent
        if (getParentFragment() instanceof FlightFormHost) {
            ((FlightFormHost) getParentFragment()).refreshValidateLabel();
        } else if (getActivity() instanceof FlightFormHost) {
            ((FlightFormHost) getActivity()).refreshValidateLabel();
        }

        // Load initial data
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... args) {
                return loadInitialData();
            }

            @Override
            protected void onPostExecute(Object[] argsdata) {
                super.onPostExecute(argsdata);
                // The task can finish after the fragment is gone, and its views must not be
                // touched then.
                if (isFragmentGone()) {
                    return;
                }
                if (argsdata != null) {
                    if (argsdata.length > 0) {
                        // Element 0 is updatedDates of the trip's getDefaultGuideName(); dates[0]
                        // and dates[1] become the start and end of the range.
                        Date[] dates = (Date[]) argsdata[0];
                        if (dates != null) {
                            dateFragment.setDates(dates[0].getTime(), dates[1].getTime(), getAppContext());
                        }
                    }
                    if (argsdata.length > 1) {
                        // Element 1 exists only when ID_POI_KEY was positive. Its fields fill the
                        // form, and the value of poi.g() becomes the place tag.
                        Poi poi = (Poi) argsdata[1];
                        if (poi != null) {
                            addressField.setText(poi.address);
                            phoneField.setText(poi.phone);
                            reservationField.setText(poi.label4);
                            cityField.setText(poi.name);
                            cityField.setTag(poi.g());
                            typeOfRoomField.setText(poi.label5);
                            commentField.setText(poi.label2);

                            // Show delete btn
                            deleteButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Runs even when loading failed, so the panel and validate state match whatever
                // the fields now hold.
                updateVisibility();
            }

            private Object[] loadInitialData() {
                Object[] result = null;
                try {
                    int poiId = getArguments().getInt("ID_POI_KEY");
                    // Example: ID_POI_KEY 12 gives {dates, poi}, while an absent key or 0 gives
                    // {dates} only and leaves the form empty.
                    result = poiId > 0 ? new Object[]{getTrip().getDefaultGuideName().updatedDates, getDatabase().getPoi(poiId)}
                            : new Object[]{getTrip().getDefaultGuideName().updatedDates};
                } catch (Exception e) {
                    // On failure the result stays null, and onPostExecute only updates visibility.
                    AppUtils.logException(e, false);
                }

                return result;
            }
        }.execute();
    }

    /**
     * Shows the panel only when the place text is non-blank, the tag is set and a start date
     * exists. Example: text typed without picking a suggestion leaves the tag null, so the panel
     * stays hidden. A picked place with start 0 is hidden too. When dateFragment is null, the date
     * check is skipped.
     */
    final void updateVisibility() {
        boolean visible = true;
        if (AppUtils.isBlankString(cityField.getText().toString()) ||
                cityField.getTag() == null) {
            visible = false;
        } else if (dateFragment != null && dateFragment.getStartMillis() < 2) { // 1 == time 0 ! Then it is not date
            visible = false;
        } else {
            visible = true;
        }
        setAdditionalInfoVisible(visible);
    }

    private void setAdditionalInfoVisible(boolean visible) {
        // INVISIBLE keeps the panel's space in the layout. The host's validate action is enabled
        // or disabled along with it, with the parent fragment tried before the activity.
        additionalInfoLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (getParentFragment() instanceof FlightFormHost) {
            ((FlightFormHost) getParentFragment()).setValidateEnabled(visible);
        } else if (getActivity() instanceof FlightFormHost) {
            ((FlightFormHost) getActivity()).setValidateEnabled(visible);
        }
    }

    @Override
    public final void onDateSelected(long date, boolean start) {
        // A date change can cross the start-below-2 threshold, so visibility is recomputed.
        updateVisibility();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (isFragmentGone()) {
            return;
        }
        updateVisibility();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Callback for results from a Places Geo Data API query that shows the first place result in
     * the details view on screen.
     */
    ResultCallback<PlaceBuffer> placeResultCallback = new ResultCallback() {
        @Override
        public void onResult(Result result) {
            // The buffer is released on every path, including both early returns.
            PlaceBuffer places = (PlaceBuffer) result;
            if (isFragmentGone()) {
                places.release();
                return;
            }
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            Place place = places.get(0);
            CharSequence ss = place.getAddress();
            if (!AppUtils.isEmptyText(ss)) {
                // Address and phone overwrite the fields only when the place has them; otherwise
                // the existing text is kept.
                addressField.setText(ss.toString());
            }
            ss = place.getPhoneNumber();
            if (!AppUtils.isEmptyText(ss)) {
                phoneField.setText(ss.toString());
            }
            // This LatLng tag lets updateVisibility show the panel, and the save task sends it as
            // the location.
            cityField.setTag(place.getLatLng());

            updateVisibility();

            places.release();
        }
    };

    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The clicked position indexes the adapter's predictions, and the lookup result
            // arrives later in placeResultCallback.
            final String placeId = placesAdapter.getPrediction(i).getPlaceId();
            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(apiClient, placeId);
            placeResult.setResultCallback(placeResultCallback);
        }
    };

    public final void refresh() {
        // Public entry for hosts to re-run the visibility check.
        updateVisibility();
    }
}
