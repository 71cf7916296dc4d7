/*
 * Shows one trip day's stops on Google Maps as numbered markers joined by a polyline, and centers
 * the camera on an item chosen from the launching intent. loadMapSettings reads the intent's mode,
 * picture flag and ids and stores the resolved Poi in centerItem, which saveMapState later reads.
 * attachMapView starts loading; cancelLoadTask queries the selected day and returns a two-element
 * array of marker options and polyline options, which is the layout onDataLoaded casts back before
 * drawing and fitting the camera. Several overrides are empty or return fixed values.
 */
package com.velbevik.view.fragment.map;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velbevik.enums.RouteType;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.storage.TripCursorQuery;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.GeoUtils;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;

public final class GoogleMapFragment3 extends AbstractGoogleMapFragment {

    /**
     * Set by loadMapSettings and read by saveMapState, which falls back to the database bounding
     * box when it is null or has no coordinates.
     */
    private Poi centerItem;

    @Override
    protected int getLayoutId() {
        return R.layout.map_view_google;
    }

    protected void hideZoomButtons(View view) {
    }

    @Override
    protected boolean loadMapSettings() {
        Intent intent = getActivity().getIntent();
        boolean isPicture = intent.getBooleanExtra("is_picture", false);
        RouteType showMode = RouteType.fromValue(intent.getIntExtra("com.velbevik.map.mode", RouteType.LOCATE_POI.value));
        // Missing extras default to -10.
        int idPoi = intent.getIntExtra("ID_POI_KEY", -10);

        // Branches are tried in order. For example, LOCATE_POI with isPicture false fails the
        // third and fourth tests and reaches the final else, which uses findPoi(idPoi).
        // TRIP_JOURNAL uses findMapMarker whatever the picture flag is.
        if (showMode == RouteType.LOCATE_POI_TRIP_JOURNAL && isPicture) {
            centerItem = new Poi(getTripDataManager().getPictureInfo("", idPoi, true), getDatabase());
        } else if (showMode == RouteType.TRIP_JOURNAL) {
            centerItem = new Poi(getTripDataManager().findMapMarker(idPoi), getDatabase());
        } else if (showMode == RouteType.LOCATE_POI && isPicture) {
            centerItem = getDatabase().findPoi(idPoi);
        } else if (showMode == RouteType.LOCATE_POI_PICTURE && isPicture) {
            // The picture id comes from its own extra, also defaulting to -10.
            int picId = intent.getIntExtra("ID_PICTURE", -10);
            centerItem = new Poi(getDatabase().query(null, picId, true), getDatabase());
        } else {
            if (isPicture) {
                centerItem = new Poi(getDatabase().query(null, idPoi, true), getDatabase());
            } else {
                centerItem = getDatabase().findPoi(idPoi);
            }
        }
        // Returns true on every path.
        return true;
    }

    @Override
    protected void notifyHost() {
        // The activity is checked first, so if both the activity and the parent fragment implement
        // the callbacks, only the activity is notified.
        if (getActivity() instanceof MapHostCallbacks) {
            ((MapHostCallbacks) getActivity()).onHostReady();
        } else if (getParentFragment() instanceof MapHostCallbacks) {
            ((MapHostCallbacks) getParentFragment()).onHostReady();
        }
    }

    public boolean isSuppressed() {
        return false;
    }

    protected MapLoadTask createLoadTask(MapArea mapArea) {
        return null;
    }

    public void setZoom(float zoomLevel) {
    }

    public void showLocation(Location location, String name, int id, int image, String description, boolean animate, boolean firstShow) {
    }

    /**
     * The passed cursor is not read; the call restarts loading, which runs its own query.
     */
    public void loadCursorData(Cursor cursor) {
        startDataLoad();
    }

    /**
     * Removes earlier markers and the polyline so a reload does not draw them twice.
     */
    protected void onPreLoad() {
        // Clear the map before loading
        if (map != null) {
            ((GoogleMtripMap) map).clearMap();
        }
    }

    @Override
    protected Object[] cancelLoadTask() {
        // A null result makes onDataLoaded return without drawing.
        if (isFinished()) {
            // If we are already finished, then we do not load
            return null;
        }
        ArrayList<MarkerOptions> markerItems = new ArrayList<MarkerOptions>();
        // Semi-transparent red (alpha 100 of 255), 5 px wide.
        PolylineOptions polylineOptions = new PolylineOptions()
                .color(Color.argb(100, 255, 0, 0))
                .width(5.0f)
                .visible(true);
        try {
            // Load the items that match the current filter
            Cursor cursor = null;
            try {
                TripCursorQuery dao = new TripCursorQuery();
                // Limited to the selected day of the trip returned by queryTrip.
                cursor = dao.query(null, -1, null, null, null, getDatabase(), 0, null, getDatabase().queryTrip(true, true, false).selectedDay, null, -1, null);
                while (cursor != null && cursor.moveToNext()) {
                    double latitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
                    // Skipped rows still take up a cursor position, so labels follow row position
                    // rather than drawn count. If positions 0, 1 and 2 are read and 1 is invalid,
                    // the markers read "1" and "3".
                    if (!GeoUtils.isValidCoords(latitude, longitude)) {
                        // If we do not have a valid location, we simply skip it
                        continue;
                    }

                    // Indexing numbers are 1 based, cursor is 0 based
                    int index = cursor.getPosition() + 1;

                    int poiId = cursor.getInt(cursor.getColumnIndex("_id"));
                    float rating = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
                    String text = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                    int tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                    String mainColor = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                    String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));

                    // The big itinerary marker drawable gets the index drawn on it, with 20 dp
                    // converted to pixels for the current display as the size argument.
                    Bitmap pictureResource = GeoUtils.createNumberedIcon(MarkerDrawables.createItineraryBigMarker(getFragmentContext()), String.valueOf(index), AppUtils.dpToPx(20, getResources().getDisplayMetrics()));
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(pictureResource);

                    LatLng latLng = new LatLng(latitude, longitude);
                    // The snippet joins poiId, rating, tripId, parsed color and symbol with commas
                    // in that order, and the title carries the name.
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .icon(descriptor)
                            .snippet(poiId + ","
                                    + rating + ","
                                    + tripId + ","
                                    + AppUtils.parseColorOrZero(mainColor) + ","
                                            + symbol)
                                    .title(text);
                    markerItems.add(markerOptions);

                    // Vertices follow cursor order and include only rows with valid coordinates,
                    // matching the markers.
                    polylineOptions.add(latLng);
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            } finally {
                // The cursor is closed on every path. A failure partway through is logged here,
                // and whatever markers and vertices were collected are still returned.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return new Object[]{markerItems, polylineOptions};
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return null;
    }

    @Override
    protected void onDataLoaded(Object[] loadedData) {
        // Nothing is drawn when the fragment has finished, the load returned null, or the map is
        // not ready.
        if (isFinished() || loadedData == null || map == null) {
            return;
        }
        try {
            ArrayList<MarkerOptions> markers = (ArrayList<MarkerOptions>) loadedData[0];
            // Every marker position is included. build() is only called when at least one marker
            // exists, because LatLngBounds.Builder throws on an empty build.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MarkerOptions option : markers) {
                ((GoogleMtripMap) map).addMarker(option);
                builder.include(option.getPosition());
            }
            // Fit the camera to all markers
            if (!markers.isEmpty()) {
                LatLngBounds bounds = builder.build();
                ((GoogleMtripMap) map).moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, /* padding */ 100));
            }
            // The polyline is added even when there are no markers.
            PolylineOptions polyOptions = (PolylineOptions) loadedData[1];
            ((GoogleMtripMap) map).addPolyline(polyOptions);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void applyMarkerSettings(Marker marker) {
        if (getParentFragment() instanceof MapHost) {
            getParentFragment();
        } else if (getActivity() instanceof MapHost) {
            getActivity();
        }
    }

    /** {@inheritDoc} */
    public void onBearingChanged(float bearing) {
        // NOOP
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void attachMapView() {
        // The base setup runs before loading starts.
        super.attachMapView();
        // We start loading the data here
        startDataLoad();
    }

    @Override
    protected void saveMapState() {
        if (map == null || isFinished()) {
            // no map is loaded. Does not need to be saved
            return;
        }
        // If the center item has coordinates, the camera goes there at Constants.ZOOM_LEVEL.
        // Otherwise it goes to the center of the database bounding box, using the area's order as
        // the zoom level.
        if (centerItem != null && centerItem.hasCoordinates()) {
            double lat = centerItem.getLatitude();
            double lon = centerItem.getLongitude();
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), Constants.ZOOM_LEVEL);
            ((GoogleMtripMap) map).animateCamera(update);
        } else {
            MapArea mapArea = getDatabase().findBoundingBox(false, false);
            if (mapArea != null) {
                a_2 geoPoint = mapArea.getCenter();
                if (geoPoint != null) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(geoPoint.g(), mapArea.order);
                    ((GoogleMtripMap) map).animateCamera(update);
                }
            }
        }
    }
}
