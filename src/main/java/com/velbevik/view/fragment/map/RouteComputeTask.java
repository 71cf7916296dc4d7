/*
 * Computes the route from the current start to the destination in the background while a progress
 * dialog is shown. onPostExecute applies it: it zooms and centres the map, shows the estimated
 * time, and restarts loader 0 so RouteDataLoader fetches the instructions for the banners. The
 * owner's routeRequest is created here when missing, read by both phases, and reset and nulled in
 * the finally block, so a later run builds a new RouteComputer. Failures end in owner.onReset,
 * mostly with an error message chosen from the request's resultCode.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.velbevik.GuideNavigator;
import com.velbevik.model.Poi;
import com.velbevik.osm.views.balloon.OsmMap;
import com.velbevik.storage.RouteComputer;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

/**
 * Current user route computation asynchronously
 */
final class RouteComputeTask extends AsyncTask<Uri, Void, Double[]> {

    private final MapNavigationFragment owner;

    RouteComputeTask(MapNavigationFragment mapNavigationFragment) {
        super();
        owner = mapNavigationFragment;
    }

    @Override
    protected Double[] doInBackground(Uri... arguments) {
        return computeRouteSummary();
    }

    /**
     * Compute the summary route data
     * 
     * @return double array that holds the zoom level, the center latitude and the center longitude
     */
    private Double[] computeRouteSummary() {
        // Stays null on any failure, including OutOfMemoryError, which leaves onPostExecute no
        // zoom or centre to apply.
        Double[] results = null;
        try {
            System.gc();
            Poi end = owner.findRouteItem();
            a_2 start = null;
            Context context = owner.getAppContext();
            // With geolocation on and a known own location, that location becomes the start and is
            // saved as the start coordinates in preferences; otherwise getStartPoint supplies the
            // start.
            if (AppPreferences.isGeoLoc(context)) {
                Location location = ((OsmMap) owner.map).getMyLocation();
                if (location != null) {
                    start = new a_2(location);
                    AppPreferences.setStartLat((float) start.getLatitude(), context);
                    AppPreferences.setStartLon((float) start.getLongitude(), context);
                }
            }
            if (start == null) {
                start = owner.getStartPoint();
            }
            // No route is computed when start and end are equal, including when both are null,
            // since Objects.equals returns true then.
            if (!java.util.Objects.equals(end, start)) {
                // Only one RouteComputer is kept on the owner; a new one is made only when none
                // exists and the owner is not stopped.
                if (!owner.isStopped() && owner.routeRequest == null) {
                    owner.routeRequest = new RouteComputer(context, owner.getGuideDao());
                }
                owner.routeRequest.computeRoute2(context, end, start, owner.poiDao, owner.routeModeOn);
                // The route is drawn only if the request still exists, has not been cancelled by
                // onReset, and is valid. drawRoute's values (zoom, centre latitude and longitude)
                // are boxed into results.
                if (owner.routeRequest != null && !owner.routeRequest.isCancelled() && owner.routeRequest.routeValid) {
                    ((OsmMap) owner.map).prepareRoute();
                    results = AppUtils.toBoxedArray(((OsmMap) owner.map).drawRoute(
                            owner.poiDao.getRoutePoints(owner.routeRequest.requestId), owner.routeRequest.ready));
                }
            }
        } catch (OutOfMemoryError exception) {
            System.gc();
        } catch (Exception exception) {
            AppUtils.logException(exception, false);
        }
        return results;
    }

    @Override
    protected void onPreExecute() {
        // The progress dialog shown here is dismissed at the start of onPostExecute.
        GuideNavigator.getInstance().showTextDialog(owner.getActivity().getSupportFragmentManager(),
                owner.getString(R.string.Cancel),
                owner.getString(R.string.We_are_computing_the_route_to_your_destination), 645);
        if (!owner.isStopped()) {
            super.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(Double[] results) {
        // Returns before touching any view when the owner is stopped.
        if (owner.isStopped()) {
            return;
        }
        try {
            AlertDialogFragment.dismissDialog(owner.getActivity().getSupportFragmentManager());
            if (owner.routeRequest != null && !owner.routeRequest.isCancelled() && owner.routeRequest.routeValid) {
                try {
                    // Zoom and centre are applied only when all three values are present; a
                    // failure here is logged without stopping the rest.
                    if (results != null && results.length > 2) {
                        /**
                         * Zooms and centers the map on the route
                         */
                        ((OsmMap) owner.map).getMapController().setZoom(results[0].byteValue());
                        ((OsmMap) owner.map).getMapController().setCenter(new a_2(results[1], results[2]));
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                owner.estimatedTimeText.setText("");
                // The estimated time is shown only when totalDistance is below 90, formatted by
                // AppUtils.formatDuration and prefixed with ~; otherwise the label stays empty.
                if (owner.routeRequest.totalDistance < 90) {
                    String displaTime = AppUtils.formatDuration((int) owner.routeRequest.totalDistance, owner.getAppContext());
                    if (!AppUtils.isBlankString(displaTime)) {
                        owner.estimatedTimeText.setText(" ~" + displaTime);
                    }
                }
                Bundle dataBundle = new Bundle();
                // The request id is copied into the bundle now because the finally block resets
                // and drops routeRequest. Restarting loader 0 makes RouteDataLoader load the
                // instructions and onLoadFinished fill the banners.
                dataBundle.putString("KY_DATA", owner.routeRequest.requestId);
                LoaderManager loaderManager = owner.getLoaderManager();
                loaderManager.restartLoader(0, dataBundle, owner);

                // Even a valid route is cleared, with an error message, for the no-transport and
                // no-foot-path result codes.
                switch (owner.routeRequest.resultCode) {
                    case R.string.No_public_transport_near_POI:
                        owner.onReset();
                        ((AbstractMtripActivity) owner.getActivity()).showErrorMessage(owner.routeRequest.resultCode);

                        break;
                    case R.string.There_is_no_foot_path_between_specified_locations__:
                        owner.onReset();
                        ((AbstractMtripActivity) owner.getActivity()).showErrorMessage(owner.routeRequest.resultCode);
                        break;
                    default:
                        break;
                }
                ((OsmMap) owner.map).refresh();
            } else if (owner.routeRequest != null) {
                // For an invalid or cancelled request, the two listed error codes reset the route
                // and show their message, and result code 1 selects the destination POI before
                // resetting. Any other code only resets.
                switch (owner.routeRequest.resultCode) {
                    case R.string.No_public_transport_near_POI:
                        owner.onReset();
                        ((AbstractMtripActivity) owner.getActivity()).showErrorMessage(owner.routeRequest.resultCode);
                        break;
                    case R.string.We_cannot_calculate_the_routing_between_the_specified_locations:
                        owner.onReset();
                        ((AbstractMtripActivity) owner.getActivity()).showErrorMessage(owner.routeRequest.resultCode);
                        break;
                    case 1:
                        Poi routeDestination = owner.findRouteItem();
                        ((OsmMap) owner.map).selectPoi(routeDestination);
                        owner.onReset();
                        break;
                    default:
                        owner.onReset();
                        break;
                }
            } else {
                // With no request at all, the message depends on routeModeOn: no public transport
                // when on, no route otherwise.
                owner.onReset();
                if (owner.routeModeOn) {
                    ((AbstractMtripActivity) owner.getActivity()).showErrorMessage(R.string.No_public_transport_near_POI);
                } else {
                    ((AbstractMtripActivity) owner.getActivity())
                            .showErrorMessage(R.string.We_cannot_calculate_the_routing_between_the_specified_locations);
                }
            }
        } catch (Exception e1) {
            // We skip all errors here !
        } finally {
            // Dropping the request here lets the next RouteComputeTask create a fresh
            // RouteComputer.
            if (owner.routeRequest != null) {
                owner.routeRequest.reset();
                owner.routeRequest = null;
            }
        }
    }
}
