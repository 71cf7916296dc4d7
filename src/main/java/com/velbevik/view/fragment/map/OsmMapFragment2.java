/*
 * Shows an OSM map in a BalloonMapView and drives it from intent extras and the view's callbacks.
 * loadMapSettings stores a centre and a zoom from the activity intent, and notifyHost applies them
 * to the map controller when they were supplied. A search result starts a background load of
 * street points that are then drawn as routes. Overlay selection and clearing are passed straight
 * on to the view. saveMapState hands positioning to DialogUtils.positionMap.
 */
package com.velbevik.view.fragment.map;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velbevik.map.MtripMap;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.balloon.BalloonMapView;
import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.osm.views.balloon.MapViewListener;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;

public final class OsmMapFragment2 extends AbstractMapFragment implements MapViewListener {

    private double centerLatitude;
    /**
     * Marks an absent centre extra. -500 is outside any valid latitude or longitude, so it cannot
     * clash with a real position.
     */
    final double unsetCoordinate = -500;
    private double centerLongitude;

    /**
     * -100 is stored when the zoom extra is missing. notifyHost applies only non-negative values.
     */
    private int zoomLevel;

    @Override
    public final MtripMap createMapView() {
        return new BalloonMapView(getAppContext(), getDataSource());
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.map_view;
    }

    @Override
    protected final void prepareViews() {

    }

    @Override
    protected final void hideZoomButtons(View view) {
        // Hides the balloon layout and both zoom buttons found in the given view.
        View layout = view.findViewById(R.id.balloon_main_layout);
        layout.setVisibility(View.GONE);
        view.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
        view.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);

    }

    @Override
    protected final boolean loadMapSettings() {
        Intent intent = getActivity().getIntent();
        Bundle b = intent.getExtras();

        // Reads getExtras() directly, so it requires the activity intent to carry an extras
        // bundle.
        centerLatitude = b.getDouble("center_latitude_key", unsetCoordinate);
        centerLongitude = b.getDouble("center_longitude_key", unsetCoordinate);
        zoomLevel = b.getInt("com.velbevik.osm.views.zoom", -100);

        return true;
    }

    @Override
    protected final void onMapPrepared() {
        super.onMapPrepared();
        try {
            // prepareMap runs only once the map exists. A failure is logged rather than thrown.
            if (map != null) {
                ((BalloonMapView)map).prepareMap();
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
    }

    @Override
    protected final void attachMapView() {
        // The map object is added as a View to the content layout. Registering this fragment as
        // listener routes the view's MapViewListener callbacks here.
        LinearLayout ll = (LinearLayout)getView().findViewById(R.id.mapContentView);
        ll.addView((View)map);
        ((BalloonMapView)map).setZoomButtons(getView().findViewById(R.id.zoomPlusIB), getView().findViewById(R.id.zoomMinusIB));
        ((BalloonMapView)map).setListener(this);
    }

    @Override
    protected final void saveMapState() {
        DialogUtils.positionMap((MapIntentFactory)map, getClass(), hasSavedPosition(), prefs);
    }

    @Override
    protected final void notifyHost() {
        try {
            // The zoom is narrowed to a byte. For example, 14 stays 14, and the -100 default is
            // skipped by the check.
            if (this.zoomLevel >= 0) {
                ((BalloonMapView)map).getMapController().setZoom((byte) this.zoomLevel);
            }
            // The centre is set only when both coordinates were supplied.
            if (!(this.centerLatitude == unsetCoordinate || this.centerLongitude == unsetCoordinate)) {
                ((BalloonMapView)map).getMapController().setCenter(new a_2(this.centerLatitude, this.centerLongitude));
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
    }

    @Override
    public final boolean isSuppressed() {
        // Suppressed while there is no map or no map source to draw from.
        return map == null || ((BalloonMapView)map).getMapSource() == null;
    }

    @Override
    protected final MapLoadTask createLoadTask(final MapArea mapArea) {

        MapLoadTask loadTask = new MapLoadTask(this, mapArea, false, false) {
            @Override
            protected Object doInBackground(Object[] params) {
                // The background step does no work and yields null.
                return null;
            }
        };
        return loadTask;
    }

    @Override
    public final void setZoom(float zoom) {
        // Rounds to the nearest whole level, so 12.6 becomes 13.0 and 12.4 becomes 12.0.
        if (map != null) {
            ((BalloonMapView)map).setZoomLevel((float) Math.round(zoom));
        }
    }

    @Override
    public final void showLocation(Location location, String bearing, int radius, int colorRgb,
            String status, boolean keepZoom, boolean clockwise) {

    }

    @Override
    public final void onSearchResult(SKSearchResult result) {

        // getStreet runs off the UI thread and drawRoutes runs on it in onPostExecute. The result
        // id is narrowed from long to int for execute.
        new AsyncTask<Integer, Integer, ArrayList<ArrayList<a_2>>>() {

            @Override
            protected ArrayList<ArrayList<a_2>> doInBackground(Integer... params) {

                return loadRoutePoints(params);
            }

            @Override
            protected void onPostExecute(ArrayList<ArrayList<a_2>> result) {

                super.onPostExecute(result);

                ((BalloonMapView)map).drawRoutes(result, true);
            }

            private ArrayList<ArrayList<a_2>> loadRoutePoints(Integer... params) {

                try {

                    return getDataSource().getStreet(params[0], getAppContext());

                } catch (Exception ex) {
                    AppUtils.logException(ex, false);
                }

                // After a logged failure this null result is still passed to drawRoutes.
                return null;
            }

        }.execute((int)result.getId());
    }

    @Override
    public final void onItemSelected(MapItem item) {

    }

    @Override
    public final void showOverlayItem(org.mapsforge.android.maps.c.f point, MapItem item, ItemOverlay overlay) {
        // The tapped item and point are not used; only the overlay is selected.
        if (map != null) {
            ((BalloonMapView)map).selectOverlay(overlay);
        }
    }

    @Override
    public final void clearOverlays() {
        // Clears the view's current selection when it exists.
        if (map != null) {
            ((BalloonMapView)map).clearSelection();
        }
    }

    @Override
    public final void onBearingChanged(float bearing) {
    }
}
