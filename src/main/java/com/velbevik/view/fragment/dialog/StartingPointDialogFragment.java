/*
 * Offers three starting points for a route (the device's current location, a spot picked on the
 * map, or the stored accommodation) and reports the choice through StartingPointListener.
 * onViewCreated wires the choices and seeds the location from the provider's last known fix.
 * onActivityCreated requests a location and, on a background thread, checks for an accommodation
 * with coordinates to decide whether its row is shown. Location results update the shared location
 * field and gpsFixed flag, which drive the current-location button. Each choice goes to the parent
 * fragment if it implements StartingPointListener, otherwise to the activity, and the dialog then
 * dismisses itself; onPageAction opens browser directions for three page ids.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.location.LocationProvider;
import com.velbevik.dao.services.LocationService;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.Dismissable;
import com.velbevik.view.component.OnClickWhenDisableButton;
import com.velbevik.view.fragment.MediumGreenGpsWaitingFragment;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

/**
 * Ask for user to tell if he/she wants to start from his/her current location,
 * locate on map or start from the accommodation
 */
public class StartingPointDialogFragment extends LocationDialogFragment implements View.OnClickListener, PageActionListener {

    /**
     * Shows a new instance under a tag built from the class name. The arguments bundle starts
     * empty, so the end_location_id and previous_location_id lookups in onPageAction fall back to
     * -1 unless the caller fills the bundle, which getArguments() on the returned dialog exposes.
     */
    public static StartingPointDialogFragment show4(final FragmentManager manager) {
        final StartingPointDialogFragment dialog = new StartingPointDialogFragment();
        final Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.show(manager, StartingPointDialogFragment.class.toString());
        return dialog;

    }

    /**
     * Its Dismissable handler disables it while the activity checks the location and enables it
     * again when the check fails.
     */
    OnClickWhenDisableButton currentLocationButton;

    View yourAccommodationRow;

    /**
     * Row whose click hands control to the listener's map-picking flow and then dismisses the
     * dialog.
     */
    View locateOnMapView;

    /**
     * Starts the background accommodation lookup when clicked; enabled only after
     * onActivityCreated's task finds an accommodation with coordinates.
     */
    View yourAccoButton;

    /**
     * Location last accepted by onLocationResult or read from the provider on click; stays null
     * while no fix is known.
     */
    protected Location location;

    protected MapArea mapHelper;

    /**
     * Set by the first location result that differs from the stored one and never cleared here;
     * accessed through the synchronized helpers below.
     */
    boolean gpsFixed = false;


    /**
     * Drops view and location references once the fragment is destroyed; the accommodation task's
     * callbacks test the view fields for null for this reason.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapHelper = null;
        currentLocationButton = null;
        location = null;
        yourAccoButton = null;
        yourAccommodationRow = null;
        locateOnMapView = null;
    }


    /**
     * Inflates the layout only; buttons are looked up and wired in onViewCreated once the view
     * exists.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.genius_stating_point_dialog_fragment, container, false);
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the GPS waiting fragment is hosted by the child fragment manager
        final FragmentManager fm = getChildFragmentManager();
        // Adds the waiting fragment only when none is registered under its tag, so a recreated
        // view does not stack a second copy.
        if (fm.findFragmentByTag("gps_container") == null) {
            final MediumGreenGpsWaitingFragment fragment = new MediumGreenGpsWaitingFragment();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.gpsContainer, fragment, "gps_container").commit();
        }


        currentLocationButton = (OnClickWhenDisableButton)view.findViewById(R.id.currentLocationBtn);
        // Runs only while no fix is recorded. onLocationResult ignores its two int arguments, so
        // -1 is passed for both.
        if (!isLocationFixed()) {
            onLocationResult(-1, -1, LocationProvider.getInstance().getLastKnownLocation());
        }

        currentLocationButton.setOnClickListener(this);
        // The button starts enabled only when the device has a location provider and a location is
        // already known; a later location result can still enable it.
        if (AppUtils.hasLocationProvider(getActivity().getApplicationContext()) && (location != null)) {
                currentLocationButton.setEnabled(true);
        }
        else {
            currentLocationButton.setEnabled(false);
        }
        // Before the dialog may close from this button, the button is disabled while checkLocation
        // runs, and enabled again when that check fails so the user can retry.
        final Dismissable fromCurrentActionHandler = new Dismissable() {

            @Override
            public final boolean canDismiss() {
                currentLocationButton.setEnabled(false);
                if (((AbstractMtripActivity)getActivity()).checkLocation(StartingPointDialogFragment.this.location)) {
                    return true;
                }
                else {
                    currentLocationButton.setEnabled(true);
                    return false;
                }
            }
        };
        currentLocationButton.setDismissable(fromCurrentActionHandler);


        locateOnMapView = view.findViewById(R.id.locateOnMapTR);
        locateOnMapView.setOnClickListener(this);

        yourAccoButton = view.findViewById(R.id.yourAccoBtn);
        yourAccoButton.setOnClickListener(this);
        yourAccommodationRow = view.findViewById(R.id.yourAccommodationTR);
        // Hidden by default; the task started in onActivityCreated shows it only when an
        // accommodation with coordinates exists.
        yourAccommodationRow.setVisibility(View.GONE);
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests a location tied to the current-location button's id.
        LocationService.requestLocation((AbstractMtripActivity)getActivity(), true, R.id.currentLocationBtn);
        final Context appContext = getActivity().getApplicationContext();
        // The database lookup runs off the main thread; the answer is packed as a one-element
        // array holding a Boolean.
        new AsyncTask<Void, Void, Object[]>() {

            @Override
            protected final Object[] doInBackground(final Void... params) {
                // With accommodations turned off in preferences the answer is false and the
                // database is not queried.
                if (AppPreferences.getInstance(appContext).accommodationEnabled) {
                    final Poi pOI = StartingPointDialogFragment.this.getDb().loadCurrentAccommodation();
                    return new Object[] {(pOI != null) && pOI.hasCoordinates()};
                }
                return new Object[] {false};
            }


            @Override
            protected final void onPostExecute(final Object[] result) {
                super.onPostExecute(result);
                // The task can finish after the activity or view is gone, so each level is checked
                // before any view is touched.
                if (!isActivityGone()) {
                    if (result != null) {
                        if (result.length == 1) {
                            final View view = getView();
                            if (view != null) {
                                // Turns the packed value back into a Boolean through its string
                                // form; true enables the button and shows the row, false hides the
                                // row.
                                final Boolean isSelectable = Boolean.valueOf(result[0].toString());
                                view.findViewById(R.id.yourAccoBtn).setEnabled(isSelectable);
                                view.findViewById(R.id.yourAccommodationTR).setVisibility(isSelectable ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                }
            }
        }.execute();
    }


    /**
     * Both helpers synchronize on the fragment instance, so reads of gpsFixed see its one-way
     * change consistently.
     */
    private synchronized boolean isLocationFixed() {
        return gpsFixed;
    }


    private synchronized void markLocationFixed() {
        gpsFixed = true;
    }


    /**
     * Returns true unconditionally.
     */
    @Override
    public final boolean isLocationEnabled() {
        return true;
    }


    @Override
    public final void onLocationResult(final int locationId, final int placeIdx, final Location location) {
        // Acts only while the activity is alive and when the new location differs from the stored
        // one; markLocationFixed then stops later onViewCreated calls from seeding the last known
        // fix.
        if (!isActivityGone()) {
            if (!GeoUtils.isSameLocation(this.location, location)) {
                this.location = location;
                markLocationFixed();
                // A null location disables the button. Its text turns dark grey when checkArrival
                // accepts the location, called here with false as its last argument, unlike in
                // onClick, and light grey otherwise.
                currentLocationButton.setEnabled(this.location != null);
                currentLocationButton.setTextColor(((AbstractMtripActivity)getActivity()).checkArrival(this.location, getDb(), false)
                        ? AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor) : AppUtils
                                .getColor(getActivity().getApplicationContext(), R.color.lightGreyColor));
            }
        }
    }


    @Override
    public void onClick(final View v) {
        // Any exception thrown while handling a click is logged and swallowed, so the dialog stays
        // open when the failure comes before dismiss.
        try {
            switch (v.getId()) {
            case R.id.currentLocationBtn:
                // Falls back to the provider's last known fix when no location result has been
                // stored yet.
                if (location == null) {
                    location = LocationProvider.getInstance().getLastKnownLocation();
                }
                // The choice is reported only when checkLocation returns false and checkArrival
                // returns true; otherwise nothing is reported and the dialog stays open.
                if (!((AbstractMtripActivity)getActivity()).checkLocation(location)) {
                    if (((AbstractMtripActivity)getActivity()).checkArrival(location, getDb(), true)) {
                        // The parent fragment takes priority over the activity as the listener; if
                        // neither implements StartingPointListener the choice is not delivered,
                        // yet the dialog still dismisses.
                        if (getParentFragment() instanceof StartingPointListener) {
                            ((StartingPointListener)getParentFragment()).onLocationSelected(location);
                        } else
                        if (getActivity() instanceof StartingPointListener) {
                            ((StartingPointListener)getActivity()).onLocationSelected(location);
                        }

                        dismiss();
                    }
                }
                break;
            case R.id.locateOnMapTR:
                // Choosing the map has no precondition: the listener is told, then the dialog
                // dismisses.
                if (getParentFragment() instanceof StartingPointListener) {
                    ((StartingPointListener)getParentFragment()).onLocateOnMapRequested();
                } else
                if (getActivity() instanceof StartingPointListener) {
                    ((StartingPointListener)getActivity()).onLocateOnMapRequested();
                }
                dismiss();
                break;
            case R.id.yourAccoBtn:
                // Loads the accommodation off the main thread; any failure, including a missing
                // accommodation, is logged and yields null.
                new AsyncTask<Void, Void, Location>() {

                    @Override
                    protected final Location doInBackground(final Void... params) {
                        Location location = null;
                        try {
                            location = StartingPointDialogFragment.this.getDb().loadCurrentAccommodation().f();
                        }
                        catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                        return location;
                    }


                    // Disables the map and accommodation choices before the lookup starts, so they
                    // cannot be tapped while it runs.
                    @Override
                    protected final void onPreExecute() {
                        super.onPreExecute();
                        if (locateOnMapView != null) {
                            locateOnMapView.setEnabled(false);
                        }
                        if (yourAccommodationRow != null) {
                            yourAccommodationRow.setEnabled(false);
                        }
                        if (yourAccoButton != null) {
                            yourAccoButton.setEnabled(false);
                        }
                    }


                    // The listener is told without the loaded location. Listener errors are
                    // logged, and the finally block leaves the choices disabled and dismisses the
                    // dialog whatever happened.
                    @Override
                    protected void onPostExecute(final Location location) {
                        super.onPostExecute(location);
                        try {
                            if (getParentFragment() instanceof StartingPointListener) {
                                ((StartingPointListener)getParentFragment()).onYourAccommodationSelected();
                            } else
                            if (getActivity() instanceof StartingPointListener) {
                                ((StartingPointListener)getActivity()).onYourAccommodationSelected();
                            }
                        }
                        catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                        finally {
                            if (locateOnMapView != null) {
                                locateOnMapView.setEnabled(false);
                            }
                            if (yourAccommodationRow != null) {
                                yourAccommodationRow.setEnabled(false);
                            }
                            if (yourAccoButton != null) {
                                yourAccoButton.setEnabled(false);
                            }

                            dismiss();
                        }
                    }
                }.execute();
                break;
            }
        }
        catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Page selection and closing need no handling; only onPageAction reacts.
     */
    @Override
    public final void onPageSelected(final int id, final String messageId) {
    }


    @Override
    public final void onPageClosed(final int id) {
    }


    /**
     * Each handled id dismisses first, then opens map directions in the browser: the out-of-bounds
     * message from the last known fix, 1001 from the previous_location_id Poi and 100 from the
     * current accommodation, all to the end_location_id Poi.
     */
    @Override
    public final void onPageAction(final int id, final String messageId) {
        // Requires an Internet connection; with no last known fix it returns after dismissing
        // without opening anything.
        if (id == R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) {
            dismiss();
            if (((AbstractMtripActivity)getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                try {
                    final Location location = LocationProvider.getInstance().getLastKnownLocation();
                    if (location == null) {
                        return;
                    }
                    final Poi endPoi = getDb().getPoi(getArguments().getInt("end_location_id", -1));
                    // Each coordinate becomes text through String.valueOf, with any comma turned
                    // into a dot, and fills the start and destination pairs; a start of 13.1,-59.6
                    // and an end of 13.2,-59.5 give saddr=13.1,-59.6&daddr=13.2,-59.5.
                    final String uri = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
                            String.valueOf(location.getLatitude()).replace(',', '.'),
                            String.valueOf(location.getLongitude()).replace(',', '.'),
                            String.valueOf(endPoi.getLatitude()).replace(',', '.'),
                            String.valueOf(endPoi.getLongitude()).replace(',', '.'));
                    GuideNavigator.getInstance();
                    GuideNavigator.openUrlInBrowser(uri, (AbstractMtripActivity)getActivity());
                }
                catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
        }
        // A missing Poi for either argument id ends in an exception that the catch logs, after the
        // dialog has already been dismissed.
        if (id == 1001) {
            dismiss();
            if (((AbstractMtripActivity)getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                try {
                    final Poi previousLocation = getDb().getPoi(getArguments().getInt("previous_location_id", -1));
                    final Poi endLocation = getDb().getPoi(getArguments().getInt("end_location_id", -1));
                    final String uri = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
                            String.valueOf(previousLocation.getLatitude()).replace(',', '.'),
                            String.valueOf(previousLocation.getLongitude()).replace(',', '.'),
                            String.valueOf(endLocation.getLatitude()).replace(',', '.'),
                            String.valueOf(endLocation.getLongitude()).replace(',', '.'));
                    GuideNavigator.getInstance();
                    GuideNavigator.openUrlInBrowser(uri, (AbstractMtripActivity)getActivity());
                }
                catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
        }
        // Opens directions from the current accommodation only when the destination Poi exists;
        // any exception, such as one from a missing accommodation, is logged.
        if (id == 100) {
            dismiss();
            try {
                final Poi destPoi = getDb().getPoi(getArguments().getInt("end_location_id", -1));
                final a_2 startGP = getDb().loadCurrentAccommodation();
                if (destPoi != null) {
                    final String uri = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
                            String.valueOf(startGP.getLatitude()).replace(',', '.'),
                            String.valueOf(startGP.getLongitude()).replace(',', '.'),
                            String.valueOf(destPoi.getLatitude()).replace(',', '.'),
                            String.valueOf(destPoi.getLongitude()).replace(',', '.'));
                    GuideNavigator.getInstance();
                    GuideNavigator.openUrlInBrowser(uri, (AbstractMtripActivity)getActivity());
                }
            }
            catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }


}
