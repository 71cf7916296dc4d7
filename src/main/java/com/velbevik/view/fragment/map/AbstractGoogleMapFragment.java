/*
 * Runs a Google Play services map inside a map fragment. onCreateView finds the child map and
 * onViewCreated waits for the Google map. It then loads the guide's bounding box on a background
 * thread, and on the UI thread wires marker and info-window listeners, shows the region and moves
 * the camera to a pending reset area or the last saved position. Marker snippets hold
 * comma-separated fields that the info window, the info-window click and the marker click each
 * parse by index. Subclasses get a second, restartable load through DataLoadTask via
 * cancelLoadTask, onPreLoad and onDataLoaded. The map, the cached area and the running task are
 * shared state that onDestroy clears.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velbevik.GuideNavigator;
import com.velbevik.map.MtripMap;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.MarkerAnnotation;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.map.SKAnnotation;

import org.mapsforge.a.a.a_2;
import org.mapsforge.a.a.b;

/**
 * Base map fragment backed by the Google Play Services map implementation.
 */
public abstract class AbstractGoogleMapFragment extends AbstractMapFragment implements
        GoogleMap.OnMarkerClickListener {

    // Cache map data to return it on multiple callbacks.
    protected MapArea cachedMapData;
    /**
     * The latest task started by startDataLoad, kept so a restart or onDestroy can cancel it;
     * onDestroy sets it back to null.
     */
    DataLoadTask dataLoadTask;

    /**
     * @return the Google map fragment hosted by this fragment.
     */
    @Override
    public final MtripMap createMapView() {
        // Returns the same child fragment that onCreateView stores in map, looked up by
        // R.id.mapViewId; the lookup gives null if the layout holds no such fragment.
        return getMapFragment();
    }

    /**
     * Converts the given drawable to a bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable returns the bitmap it already wraps, so no drawing is done.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        // Other drawables are drawn onto a new ARGB_8888 bitmap sized to their intrinsic width and
        // height; a drawable with no intrinsic size reports -1, which createBitmap rejects with an
        // exception.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would draw at whatever bounds it had
        // before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Cancels a running {@link DataLoadTask}, if any, and starts a new one.
     */
    protected final void startDataLoad() {
        // Any earlier task is handed to AppUtils.cancelTask before a new one starts, so the field
        // always points at the newest task.
        if (dataLoadTask != null) {
            AppUtils.cancelTask(dataLoadTask);
        }
        dataLoadTask = new DataLoadTask(this);
        // An AsyncTask can execute only once, so each restart needs a fresh DataLoadTask;
        // execute() runs onPreLoad on the UI thread, then cancelLoadTask in the background.
        dataLoadTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending load and drops map and the cached area; getMapData would query the
        // data source again on its next call.
        AppUtils.cancelTask(dataLoadTask);
        dataLoadTask = null;
        map = null;
        cachedMapData = null;
    }

    /**
     * Left empty and final, because this class starts map data loading from the map-ready callback
     * set up in onViewCreated.
     */
    @Override
    protected final void startLoading() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // prepareViews runs first so prefs is set before the later map callbacks read it; map is
        // then taken from the child fragment found by id.
        View v = inflater.inflate(getLayoutId(), container, false);
        prepareViews();
        hideZoomButtons(v);
        map = getMapFragment();
        return v;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Load the map data once the Google map is ready.
        ((GoogleMtripMap) map).requestMap(new OnMapReadyCallback() {
            // Holds the outer fragment so the nested AsyncTask can check isGone and map on it once
            // the map is ready.
            final AbstractGoogleMapFragment fragment = AbstractGoogleMapFragment.this;
            @Override
            public final void onMapReady(final GoogleMap googleMap) {
                new AsyncTask<Void, Void, MapArea>() {
                    @Override
                    protected void onPreExecute() {
                    }
                    @Override
                    protected MapArea doInBackground(final Void... params) {
                        // Runs off the UI thread; a null result, from a failure or an empty data
                        // source, makes onPostExecute do nothing.
                        return loadMapData();
                    }

                    @Override
                    protected final void onPostExecute(final MapArea result) {
                        // The fragment may have been left, or the load may have failed, while the
                        // background step ran; either case stops here.
                        if (fragment.isGone() || result == null) {
                            return;
                        }
                        // Order matters: attachMapView sets listeners and a first camera position,
                        // showRegion shows the area, and saveMapState then may animate to a reset
                        // area or the saved position, overriding the earlier camera moves.
                        if (fragment.map != null && !fragment.isGone()) {
                            // applying map data to the view here.
                            fragment.attachMapView();
                            ((GoogleMtripMap) fragment.map).showRegion(result,
                                    false, false);
                            fragment.saveMapState();
                            fragment.notifyHost();
                            ((GoogleMtripMap) fragment.map).refresh();
                            ((GoogleMtripMap) fragment.map).resume();
                        } else if (fragment.map == null && !fragment.isGone()) {
                            // A missing map leads only to the Play services check in
                            // onMapUnavailable.
                            fragment.onMapUnavailable();
                        }
                    }

                    private MapArea loadMapData() {
                        MapArea result = null;
                        try {
                            // Settings and onMapPrepared run on this background thread before the
                            // bounding box is read; any exception is logged and leaves the result
                            // null.
                            fragment.loadMapSettings();
                            fragment.onMapPrepared();
                            result = fragment.getDataSource().findBoundingBox(true, true);

                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                        return result;
                    }
                }.execute();
            }
        });
    }

    /**
     * Builds the custom info window from the marker's snippet split on commas: field 1 is the
     * rating, field 3 the background colour as a decimal int and field 4 the subject icon text.
     * For example, "7,3.5,2,-65536,a" gives rating 3.5, colour -65536 and text "a".
     */
    protected GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
        return new GoogleMap.InfoWindowAdapter() {
            // Balloon view reused for every marker.
            View balloonView;

            @Override
            public View getInfoWindow(final Marker marker) {
                View view = null;
                try {
                    // A null snippet, or one with fewer than five fields, throws here or below and
                    // is caught.
                    String[] details = marker.getSnippet().split(",");
                    // The balloon is inflated once and reused, so each marker overwrites the
                    // previous marker's colour, text, title and rating.
                    if (balloonView == null) {
                        balloonView = getActivity().getLayoutInflater()
                                .inflate(R.layout.custom_balloon_overlay_osm,
                                        null);
                    }
                    final View linLay = balloonView
                            .findViewById(R.id.iconSubject1BkgLL);
                    // Integer.valueOf accepts only a decimal int such as -65536; a colour written
                    // as "#FF0000" throws and falls into the catch.
                    linLay.setBackgroundColor(Integer.valueOf(details[3]));
                    final TextView txtView = (TextView) balloonView
                            .findViewById(R.id.iconSubject1ITV);
                    txtView.setTypeface(FontLoader
                            .mtripSubjectsFont(getAppContext()));
                    txtView.setText(details[4]);

                    ((TextView) balloonView
                            .findViewById(R.id.balloon_item_title)).setText(marker
                            .getTitle());
                    final RatingTextView rating = ((RatingTextView) balloonView
                            .findViewById(R.id.poiRatingBarRB));

                    // The second field is parsed as the rating, so "3.5" gives 3.5f.
                    float rate = Float.valueOf(details[1]);
                    rating.setRating(rate, true);
                    view = balloonView;
                } catch (Exception e) {
                    // a malformed snippet gets the map's default info window (below)
                    AppUtils.logException(e, false);
                }

                return view;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                return null;
            }
        };
    }

    /**
     * Called from the info-window click. It stores the marker's fields under keys from
     * getPageUrlSource(): field 0 as an int under getFileName() and field 2 under getFormat(),
     * with getGuideName() reset to 0, and then opens the HTML POI screen. With "7,3.5,2,…" it
     * stores 7 and 2. A non-numeric field throws before the screen opens, after the two booleans
     * are already written.
     */
    protected void applyMarkerSettings(final Marker m) {
        PageUrlSource priObj = getPageUrlSource();
        prefs.setBoolean(priObj.getHash(), false);
        prefs.setBoolean(priObj.getBaseUrl(), true);
        String[] details = m.getSnippet().split(",");
        prefs.setInt(priObj.getFileName(), Integer.valueOf(details[0]));
        prefs.setInt(priObj.getFormat(), Integer.valueOf(details[2]));
        prefs.setInt(priObj.getGuideName(), 0);
        GuideNavigator.getInstance().openHtmlPoi(getActivity(),
                GuideHtmlPoiNavigationMapActivity.class);
    }

    @Override
    protected void prepareViews() {
        prefs = AppPreferences.getInstance(getAppContext());
    }

    private GoogleMtripMap getMapFragment() {
        return (GoogleMtripMap) getChildFragmentManager().findFragmentById(R.id.mapViewId);
    }

    @Override
    protected final boolean shouldLoadMap() {
        return false;
    }

    /**
     * Sets up the marker listeners, the start camera position and the info
     * windows of the Google map.
     */
    @Override
    protected void attachMapView() {
        // Does nothing until both the wrapper and its Google map exist.
        if (map != null) {
            GoogleMap m = ((GoogleMtripMap) map).getGoogleMap();
            if (m != null) {
                m.setOnMarkerClickListener(this);
                // The my-location layer is turned on only when requestLocationPermission(false,
                // 51) returns 1147; any other value leaves it off.
                if (((AbstractMtripActivity) getActivity()).requestLocationPermission(false, 51)
                        == 1147) {
                    m.setMyLocationEnabled(true);
                }
                // The bounding box is read again here rather than through getMapData. With no area
                // or no centre the camera stays where it is; otherwise it jumps to zoom 11 without
                // animation.
                MapArea area = getDataSource().findBoundingBox(true, true);
                a_2 center = area != null ? area.getCenter() : null;
                if (center != null) {
                    m.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            center.g(), 11.0F));
                }
                // Each attach sets a new adapter, which has its own reused balloon view.
                m.setInfoWindowAdapter(createInfoWindowAdapter());
                m.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public final void onInfoWindowClick(final Marker m) {
                        try {
                            // Parse errors from a malformed snippet are logged here, so tapping
                            // such an info window does nothing.
                            applyMarkerSettings(m);
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Called by the implementation when the map is not available.
     */
    @Override
    protected final void onMapUnavailable() {
        super.onMapUnavailable();
        // Only a Play services status other than SUCCESS shows the toast and backs out of the
        // activity; otherwise only the base handling runs.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getAppContext()) != ConnectionResult.SUCCESS) {
            MtripUtils.showStartToastResource((AbstractMtripActivity) getActivity(),
                    R.string.can_t_find_google_api);
            ((AbstractMtripActivity) getActivity()).onBackPressed();
        }
    }

    /**
     * Moves the camera to the guide area after a pending reset, otherwise to
     * the last saved position.
     */
    @Override
    protected void saveMapState() {
        // Needs a live map and a fragment that is not gone; apart from clearing the two reset
        // flags it only reads preferences and animates the camera.
        if (map == null || isGone()) {
            return;
        }
        Context context = getAppContext();
        AppPreferences prefs = this.prefs;
        // a pending reset moves the camera back to the guide area
        SessionUtils.initSession(context);
        // Either the session flag or the reset preference selects the reset branch, which takes
        // priority over a saved position.
        if (prefs.isFlagSet(SessionUtils.getFlagKey())
                || AppPreferences.isResetGmap(context)) {
            // This area supplies both the centre and the zoom through its order field, so order 13
            // animates to zoom 13 at the area's centre.
            MapArea currentArea = getDataSource().findBoundingBoxTile(false, false, false);
            a_2 center = currentArea != null ? currentArea
                    .getCenter() : null;
            if (center != null) {
                ((GoogleMtripMap) map).animateCamera(CameraUpdateFactory
                        .newLatLngZoom(center.g(), currentArea.order));
                // Both flags are cleared only after the camera moved; with no area or no centre
                // the reset stays pending for the next call.
                SessionUtils.initSession(context);
                prefs.setSecureBoolean(SessionUtils.getFlagKey(), false);
                AppPreferences.setResetGmap(context, false);
            }
        } else if (hasSavedPosition()) {
            // restore the last saved camera position
            SessionUtils.initSession(getAppContext());
            String prefix = SessionUtils.getKeyPrefix();
            // Values from getMapPosition() serve as the preference defaults, so a missing key
            // keeps that part of the current position; a null position means no move.
            b oldPos = ((GoogleMtripMap)map).getMapPosition();
            if (oldPos != null) {
                float lat = prefs.getFloat(latitudeKey(prefix),
                        (float) oldPos.a.getLatitude());
                float lon = prefs.getFloat(longitudeKey(prefix),
                        (float) oldPos.a.getLongitude());
                int zoom = prefs.getInt(zoomLevelKey(prefix), oldPos.b);
                ((GoogleMtripMap) map).animateCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(lat, lon), zoom));
            }
        }
    }

    @Override
    public final Class getFragmentClass() {
        return MapViewActivity.class;
    }

    /**
     * Get the maps center coordination.
     */
    @Override
    public final a_2 getCenter() {
        // Requires getGoogleMap() to be non-null; the camera target is read twice, once for each
        // coordinate.
        return new a_2(((GoogleMtripMap)map).getGoogleMap().getCameraPosition().target.latitude, ((GoogleMtripMap)map).getGoogleMap().getCameraPosition().target.longitude);
    }

    /**
     * Extracts the map zoom level.
     * @return value of the zoom level.
     */
    @Override
    public final int getZoomLevel() {
        // The float zoom is truncated, so 11.8 becomes 11.
        return (int) ((GoogleMtripMap)map).getGoogleMap().getCameraPosition().zoom;
    }

    /**
     * Move the camera to the given area.
     * 
     * @param cu
     *            the area to move the camera to.
     */
    public final void moveCamera(final CameraUpdate cu) {
        ((GoogleMtripMap)map).animateCamera(cu);
    }

    /**
     * @return the cached map area, loaded on first use.
     */
    protected final MapArea getMapData() {
        // Only a non-null area is cached; while the data source returns null, each call queries it
        // again.
        if (cachedMapData == null) {
            cachedMapData = getDataSource().findBoundingBox(true, true);
        }
        return cachedMapData;
    }

    /**
     * Called by DataLoadTask on its background thread while the fragment is not gone; the result
     * goes to onDataLoaded, and a thrown exception is logged and dropped.
     */
    protected abstract Object[] cancelLoadTask();

    /**
     * Called by DataLoadTask on the UI thread before the background step.
     */
    protected abstract void onPreLoad();

    /**
     * Called on the UI thread, only with a non-null result and only while the fragment is not
     * gone.
     */
    protected abstract void onDataLoaded(Object[] data);

    /**
     * Handles the callback if any for a click on the marker.
     */
    @Override
    public boolean onMarkerClick(final Marker m) {
        boolean consumed = false;
        // Field 0 of the snippet is parsed as the annotation number given to MarkerAnnotation.
        String[] mInfo = m.getSnippet().split(",");
        SKAnnotation ann = new MarkerAnnotation(m, Integer.valueOf(mInfo[0]));
        // The host activity is asked before the parent fragment. When neither handles the click,
        // false lets the map apply its default click behaviour of centring on the marker and
        // opening its info window.
        if (getActivity() instanceof MapHostCallbacks) {
            consumed = ((MapHostCallbacks) getActivity()).onMenuAction(ann
                    .getUniqueID());
        } else if (getParentFragment() instanceof MapHostCallbacks) {
            consumed = ((MapHostCallbacks) getParentFragment())
                    .onMenuAction(ann.getUniqueID());
        }

        return consumed;
    }
}
