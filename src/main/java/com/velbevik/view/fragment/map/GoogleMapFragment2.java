/*
 * Shows the guide's points of interest as markers on a Google map and positions the camera for
 * them. notifyHost schedules startDataLoad one second later. cancelLoadTask reads the POI cursor
 * and builds marker options, reusing bitmap icons from the markerIcons cache, and returns them
 * with the first non-null option. onDataLoaded adds those markers to the map and moves the camera
 * to one of three places: the selected POI, a position saved in preferences, or the centre of the
 * data source's bounding box. saveMapState picks selectedPoi from the activity intent, and that
 * field then feeds both marker building and camera placement.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.EventOrTour;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.enums.RouteType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;

public final class GoogleMapFragment2 extends AbstractGoogleMapFragment {

    protected boolean showFavorites;
    /**
     * Read in loadMapSettings, defaulting to true, and checked in cancelLoadTask to decide whether
     * picture markers are added after the POI markers.
     */
    protected boolean showYourPicture;
    protected boolean showTopTen;

    /**
     * Set in saveMapState from the intent's ID_POI_KEY. cancelLoadTask passes its dbId to
     * createPoiMarker, or -1 when it is null, and onDataLoaded zooms to it when it has
     * coordinates.
     */
    private Poi selectedPoi;

    /**
     * Passed as the key to the AppPreferences latitude, longitude and zoom lookups in
     * onDataLoaded.
     */
    private int prefKey = 947381;

    /**
     * Icon cache keyed by the ZIDMTRIP column, plus the fixed picture-marker key, so each bitmap
     * is built once per fragment. onDestroy sets it to null, so a later cancelLoadTask call throws
     * inside its outer try, logs the exception and returns null.
     */
    private SparseArray<BitmapDescriptor> markerIcons = new SparseArray<BitmapDescriptor>();

    @Override
    protected final int getLayoutId() {
        return R.layout.map_view_google;
    }

    @Override
    protected final void hideZoomButtons(View view) {

    }

    @Override
    protected final boolean loadMapSettings() {
        // Each flag defaults to true when the preference has never been written.
        showFavorites = prefs.getBoolean("SHOW_FAVORITE", true);
        showYourPicture =  prefs.getBoolean("SHOW_YOUR_PICTURE", true);
        showTopTen = prefs.getBoolean("SHOW_TOP_TEN_ATTRATIONS", true);

        return true;
    }

    @Override
    protected final void notifyHost() {
        // new Handler() binds to the looper of the calling thread, so startDataLoad runs on that
        // same thread after the 1000 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                startDataLoad();

            }
        }, 1000);
    }

    @Override
    public final void onResult(int requestCode) {
        super.onResult(requestCode);

        // When there is no region the camera is left where it is. A padding of 0 fits the min/max
        // corners exactly to the view edges.
        MapArea region = ((GoogleMtripMap)map).getRegion();
        if (region != null) {
            ((GoogleMtripMap)map).moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new com.google.android.gms.maps.model.LatLng(region.minLat, region.minLon),
                    new com.google.android.gms.maps.model.LatLng(region.maxLat, region.maxLon)), 0));
        }
    }

    @Override
    public final boolean isSuppressed() {
        return false;
    }

    @Override
    protected final MapLoadTask createLoadTask(MapArea mapArea) {
        return null;
    }

    @Override
    public final void setZoom(float zoom) {

    }

    @Override
    public final void showLocation(Location location, String bearing, int radius, int colorRgb,
            String status, boolean keepZoom, boolean clockwise) {

    }

    @Override
    public final boolean onOptionSelected(int position) {

        // The position indexes into the data source's POI list. The camera always animates to a
        // fixed zoom of 17, regardless of the current zoom.
        LatLng latLng = getDataSource().getPoi(position).g();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 17f);
        ((GoogleMtripMap)map).animateCamera(update);

        return true;
    }

    @Override
    protected final Object[] cancelLoadTask() {
        // A cancelled load returns null, which onDataLoaded treats as nothing to add.
        if (!isCancelled()) {
            try {
                ArrayList<com.google.android.gms.maps.model.MarkerOptions> markersArray = new ArrayList<com.google.android.gms.maps.model.MarkerOptions>();

                Cursor cursor = null;
                com.google.android.gms.maps.model.MarkerOptions selectedPoiMarkerOptions = null;
                try {
                    cursor = getDataSource().getMapPoisCursor();
                    // A null cursor skips the loop, leaving markersArray empty but still returned.
                    while (cursor != null && cursor.moveToNext()) {
                        com.google.android.gms.maps.model.MarkerOptions mo = null;
                        int id = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                        int showOnMap = cursor.getInt(cursor.getColumnIndex("ZSHOW_ON_MAP"));
                        // Rows whose ZSHOW_ON_MAP is anything other than 1 are skipped entirely
                        // and get no icon or marker.
                        if (showOnMap == 1) {
                            com.google.android.gms.maps.model.BitmapDescriptor descriptor;
                            // marker icons are cached by id
                            int ix = markerIcons.indexOfKey(id);
                            // indexOfKey returns a negative value for an absent key. A colour
                            // string that cannot be parsed becomes 0 through parseColorOrZero.
                            if (ix < 0) {
                                descriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(toBitmap(
                                        MarkerDrawables.createMarker(AppUtils.parseColorOrZero(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"))),
                                        cursor.getString(cursor.getColumnIndex("ZSYMBOL")),
                                        getAppContext(), null)));
                                markerIcons.put(id, descriptor);
                            } else {
                                descriptor = markerIcons.get(id);
                            }

                            // This reads the SHOW_FAVORITE preference here with a default of
                            // false, separate from the showFavorites field.
                            mo = getDataSource().createPoiMarker(id, markersArray, prefs.getBoolean("SHOW_FAVORITE", false), descriptor, selectedPoi == null ? -1 : selectedPoi.dbId);
                            // Only the first non-null options object is kept, and it is returned
                            // as element 1 of the result.
                            if (selectedPoiMarkerOptions == null && mo != null) {
                                selectedPoiMarkerOptions = mo;
                            }
                        }

                    }
                } catch (Exception ex) {
                    // An exception stops the scan, but the markers built so far are still
                    // returned. The finally block closes the cursor in both cases.
                    AppUtils.logException(ex, false);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (showYourPicture) {
                    com.google.android.gms.maps.model.BitmapDescriptor descriptor;
                    // The picture icon shares the markerIcons cache under this fixed key. Its
                    // colour argument comes from the event's sortIndex and its symbol from
                    // imageUrl.
                    int id = 900002;
                    int ix = markerIcons.indexOfKey(id);
                    if (ix < 0) {
                        EventOrTour eot = getDataSource().getEventOrTour(900002);
                        descriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(toBitmap(
                                MarkerDrawables.createMarker(eot.sortIndex, eot.imageUrl, getAppContext(), null)));
                        markerIcons.put(id, descriptor);
                    } else {
                        descriptor = markerIcons.get(id);
                    }

                    // Picture markers are appended to the same list after every POI marker.
                    getDataSource().addPictureMarkers(markersArray, descriptor);
                }
                // onDataLoaded reads this array by position: index 0 holds the marker list and
                // index 1 holds the kept option.
                return new Object[] { markersArray, selectedPoiMarkerOptions };
            } catch (Exception ex) {
                // A failure outside the cursor loop, such as a missing event for the picture icon,
                // yields null, and then no markers are added.
                AppUtils.logException(ex, false);
            }
        }
        return null;
    }

    @Override
    protected final void onDataLoaded(Object[] objects) {
        if (!isCancelled() && objects != null) {
            // Unchecked cast that relies on cancelLoadTask always putting the ArrayList at index
            // 0.
            ArrayList<com.google.android.gms.maps.model.MarkerOptions> markersArray = (ArrayList<com.google.android.gms.maps.model.MarkerOptions>)objects[0];
            for (com.google.android.gms.maps.model.MarkerOptions mo : markersArray) {
                // Fractions of the icon image: 0.5 and 1 place the info window's tip at the bottom
                // centre of the marker.
                mo.infoWindowAnchor(0.5f, 1);
                ((GoogleMtripMap)map).addMarker(mo);
            }

            Context context = getAppContext();

            // A selected POI overrides any saved position. IS_OPEN_BALOON is set before the camera
            // animates to Constants.DEFAULT_ZOOM.
            if (selectedPoi != null && selectedPoi.hasCoordinates()) {
                prefs.setBoolean("IS_OPEN_BALOON", true);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(selectedPoi.getLatitude(), selectedPoi.getLongitude()), Constants.DEFAULT_ZOOM);
                ((GoogleMtripMap)map).animateCamera(update);
                if (objects[1] != null) {
                }
            }
            else {
                // init must run before getFlagKey. When the flag is unset and no reset is pending,
                // the saved coordinates are tried.
                SessionUtils.init(context);
                boolean flagSet = prefs.isFlagSet(SessionUtils.getFlagKey());
                if (!flagSet && !AppPreferences.isResetGmap(context)) {
                    float latitude = AppPreferences.getLatitude(prefKey, context);
                    float longitude = AppPreferences.getLongitude(prefKey, context);
                    int zoom = AppPreferences.getZoom(prefKey, context);
                    // && binds tighter than ||, so this reads (both coordinates are -1) or (zoom
                    // is -1) or (the point lies outside the map data). For example, lat 13.1, lon
                    // -59.6 and zoom -1 falls back. The bounding-box centre is used only when
                    // hasSavedPosition() is false; otherwise the camera is left unchanged here.
                    if (longitude == latitude && latitude == -1.0f || zoom == -1 || !getMapData().containsCoords(latitude, longitude)) {
                        if (!hasSavedPosition()) {
                            MapArea mapArea = getDataSource().findBoundingBoxTile(false, false, false);
                            if (mapArea != null) {
                                a_2 geoPoint = mapArea.getCenter();
                                if (geoPoint != null) {
                                    ((GoogleMtripMap)map).animateCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.g(), mapArea.order));
                                }
                            }
                        }
                    } else {
                        ((GoogleMtripMap)map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
                    }
                } else {
                    // A set flag or a pending reset recentres on the bounding box at mapArea.order
                    // as the zoom.
                    MapArea mapArea = getDataSource().findBoundingBoxTile(false, false, false);
                    if (mapArea != null) {
                        a_2 geoPoint = mapArea.getCenter();
                        if (geoPoint != null) {
                            ((GoogleMtripMap)map).animateCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.g(), mapArea.order));

                            // Both markers are cleared only after a successful recentre, so the
                            // next load tries the saved position again. A missing area or centre
                            // leaves them set.
                            SessionUtils.init(context);
                            prefs.setSecureBoolean(SessionUtils.getFlagKey(), false);
                            AppPreferences.setResetGmap(context, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final void onPreLoad() {
        // Existing markers are removed so that each load starts from an empty map.
        if (map != null) {
            ((GoogleMtripMap)map).clearMap();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the cached descriptors. Any use of markerIcons after this point meets null.
        if (markerIcons != null) {
            markerIcons.clear();
            markerIcons = null;
        }
    }

    @Override
    protected final void attachMapView() {
        super.attachMapView();
    }

    @Override
    protected final void saveMapState() {
        // Does nothing until the GoogleMap instance exists.
        if (map != null && ((GoogleMtripMap)map).getGoogleMap() != null) {
            Context context = getAppContext();
            RouteType mapMode = RouteType.fromValue(AppPreferences.getMapMode(context, RouteType.EXPLORATION.value));
            // -10 is used when the intent carries no ID_POI_KEY extra.
            Integer thumbId = -10;
            Intent intent = getActivity().getIntent();
            thumbId = intent.getIntExtra("ID_POI_KEY", thumbId);
            // In picture-exploration mode the id names a picture, whose info is wrapped in a Poi.
            // Otherwise it is looked up as a POI.
            if (mapMode == RouteType.LOCATE_POI_PICTURE_EXPLORATION) {
                selectedPoi = new Poi(getDataSource().getPictureInfo(null, thumbId, true), getDataSource());
            } else {
                selectedPoi = getDataSource().getPoi(thumbId);
            }
            // Unlike onDataLoaded, this does not check hasCoordinates before building the LatLng.
            if (selectedPoi != null) {
                prefs.setBoolean("IS_OPEN_BALOON", true);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(selectedPoi.getLatitude(), selectedPoi.getLongitude()), Constants.DEFAULT_ZOOM);
                ((GoogleMtripMap)map).animateCamera(update);
            } else {
                SessionUtils.init(context);
                boolean flagSet = prefs.isFlagSet(SessionUtils.getFlagKey());

                // A saved position is applied only when the reset flag is unset and no reset is
                // pending.
                if (!flagSet && !AppPreferences.isResetGmap(context)) {
                    if (hasSavedPosition()) {
                        SessionUtils.init(getAppContext());
                        String sessionStr = SessionUtils.getSessionKey();
                        org.mapsforge.a.a.b mapPosition = ((GoogleMtripMap)map).getMapPosition();
                        if (mapPosition != null) {
                            // Preference keys are derived from the session key. Each missing value
                            // falls back to what getMapPosition() reports, so a first run keeps
                            // the current view.
                            float latitude = prefs.getFloat(latitudeKey(sessionStr), (float)mapPosition.a.getLatitude());
                            float longitude = prefs.getFloat(longitudeKey(sessionStr), (float)mapPosition.a.getLongitude());
                            int zoom = prefs.getInt(zoomLevelKey(sessionStr), mapPosition.b);
                            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
                            ((GoogleMtripMap)map).animateCamera(update);
                        }
                    }
                } else {
                    // Same reset path as in onDataLoaded: recentre on the bounding box, then clear
                    // the flag and the reset marker.
                    MapArea mapArea = getDataSource().findBoundingBoxTile(false, false, false);
                    if (mapArea != null) {
                        a_2 geoPoint = mapArea.getCenter();
                        if (geoPoint != null) {
                            ((GoogleMtripMap)map).animateCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.g(), mapArea.order));

                            SessionUtils.init(context);
                            prefs.setSecureBoolean(SessionUtils.getFlagKey(), false);
                            AppPreferences.setResetGmap(context, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onBearingChanged(float bearing) {

    }
}
