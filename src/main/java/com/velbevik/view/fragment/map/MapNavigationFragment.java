/*
 * Shows a route on the map together with swipeable direction banners. Settings are read from
 * AppPreferences in loadMapSettings and views are bound in hideZoomButtons. notifyHost either
 * selects a POI or starts PoiLocateTask, which in ROUTAGE mode runs RouteComputeTask through
 * cancelLoadTask. That task fills the shared routeRequest, draws the route and restarts loader 0;
 * the list its RouteDataLoader returns becomes the banner adapter in onLoadFinished.
 * Package-private fields such as bannerGallery, poiDao, routeRequest and mapMode are read and
 * written directly by the listener, task and loader classes of this package, and onReset and
 * onDestroy undo that state.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.NotificationDatabase;
import com.velbevik.location.LocationProvider;
import com.velbevik.map.MtripMap;
import com.velbevik.enums.RouteType;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.osm.views.balloon.MapViewListener;
import com.velbevik.osm.views.balloon.OsmMap;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.storage.RouteComputer;
import com.velbevik.storage.RouteInstruction;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.fragment.RouteListener;
import com.velbevik.view.fragment.RouteModeFragment;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;

/**
 * A fragment that shows a route on the map together with its direction banners.
 *
 * @see MtripMap
 * @see MapViewListener
 * @see OsmMap
 */
public final class MapNavigationFragment extends AbstractMapFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<RouteInstruction>>, MapViewListener, RouteListener {

    /**
     * POI ids and start coordinates loaded in loadMapSettings; getStartPoint compares them with -1
     * and -500 before building a point from them.
     */
    private int startPoiId;

    private double startLatitude;

    private double startLongitude;

    /**
     * Container of the child RouteModeFragment, looked up only in onActivityCreated, which is why
     * onReset checks it for null before hiding it.
     */
    private View routeModeContainerView;

    /**
     * Banner pager of directions; package-private so MapPageChangeListener can read its adapter
     * and the loader callbacks can swap it; nulled in onDestroy.
     */
    BannerGallery bannerGallery;

    View destinationInfoLayout;

    TextView estimatedTimeText;

    TextView destinationText;

    /**
     * Opened in loadMapSettings and closed in onDestroy; RouteComputeTask reads route points from
     * it and RouteDataLoader reads instructions from it, so it must stay open while they run.
     */
    NotificationDatabase poiDao;

    /**
     * Route type built from the stored map mode; it selects the behaviour of onMapPrepared,
     * notifyHost and PoiLocateTask, and gates findRouteItem and getStartPoint to ROUTAGE.
     */
    RouteType mapMode;

    /**
     * Street drawn in STREETS mode; -1 means no street is drawn.
     */
    int streetId;

    /**
     * Index of the banner to restore; onLoadFinished reads it from preferences and leaves it at -1
     * afterwards.
     */
    private int currentBannerIndex;

    /**
     * Passed to computeRoute2, and chooses the error message when no route request exists; forced
     * false whenever the route mode feature is disabled.
     */
    boolean routeModeOn;

    /**
     * Shared route computation: created by RouteComputeTask, cancelled in onReset, and reset and
     * nulled by RouteComputeTask.onPostExecute and onDestroy.
     */
    RouteComputer routeRequest;

    LinearLayout bottomBannerLayout;

    /**
     * Read by PoiLocateTask to fetch the POI shown as one of the route ends.
     */
    int endPoiId;

    @Override
    protected int getLayoutId() {
        return R.layout.map_navigation_view;
    }

    @Override
    protected void prepareViews() {
        // Does nothing, for now
    }

    @Override
    protected void hideZoomButtons(View view) {
        // The RouteModeFragment is added only when no fragment with its tag exists, so a recreated
        // view does not get a second copy in the container.
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag("route_mode_container");
        if (fragment == null) {
            Fragment routeModeFragment = new RouteModeFragment();
            fm.beginTransaction().add(R.id.routeModeContainer, routeModeFragment, "route_mode_container").commit();
        }
        view.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);// we hide zoom + icon
        view.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);// we hide zoom - icon
        // These views are kept in fields because onReset, PoiLocateTask and RouteComputeTask show,
        // hide and fill them later; the banners stay hidden until a route destination is known.
        bottomBannerLayout = (LinearLayout) view.findViewById(R.id.bottomBannerLL);
        bottomBannerLayout.setVisibility(View.GONE);
        destinationInfoLayout = view.findViewById(R.id.destinationInfoLL);
        destinationInfoLayout.setVisibility(View.INVISIBLE);
        bannerGallery = (BannerGallery) view.findViewById(R.id.directionBannerGallery1);
        estimatedTimeText = (TextView) view.findViewById(R.id.estimatedTime);
        destinationText = (TextView) view.findViewById(R.id.destinationFinalTV);
        BannerGallery.reset();
        // Page changes store the selected direction, recentre and rezoom the map through
        // MapPageChangeListener.
        bannerGallery.addPageListener(new MapPageChangeListener(MapNavigationFragment.this));

        // The cancel icon runs onReset through CancelClickListener.
        view.findViewById(R.id.cancelIV).setOnClickListener(new CancelClickListener(this));
    }

    @Override
    protected boolean loadMapSettings() {
        Context context = getAppContext();
        AppPreferences preferences = AppPreferences.getInstance(getAppContext());
        // Ids, start coordinates, map mode and street come from AppPreferences; EXPLORATION's
        // value is passed as the fallback argument for the map mode.
        startPoiId = AppPreferences.getEndPoiId(context);
        endPoiId = AppPreferences.getStartPoiId(context);
        startLatitude = AppPreferences.getStartLat(context);
        startLongitude = AppPreferences.getStartLon(context);
        int mode = AppPreferences.getMapMode(context, RouteType.EXPLORATION.value);
        mapMode = RouteType.fromValue(mode);
        // Route mode follows the second button only while routeModeEnabled is set; otherwise it is
        // off.
        if (preferences.routeModeEnabled) {
            routeModeOn = AppPreferences.isSecondBtnChecked(context);
        } else {
            routeModeOn = false;
        }
        streetId = AppPreferences.getStreetUserEntry(context);
        // The DAO opened here is used by every task and loader that reads owner.poiDao; onDestroy
        // closes it.
        this.poiDao = new NotificationDatabase(getAppContext());
        return true;
    }

    @Override
    protected void onMapPrepared() {
        super.onMapPrepared();
        // Map items are shown and, in STREETS mode with a street id other than -1, the street
        // routes are drawn; any exception is logged instead of thrown, so the map view still
        // appears.
        if (map != null) {
            try {
                ((OsmMap) map).prepareMap();
                ((OsmMap) map).showItems(getGuideDao().getMapItems());
                switch (mapMode) {
                    case STREETS:
                        if (streetId != -1) {
                            ((OsmMap) map).setRoutes(getGuideDao().getStreet(streetId, getAppContext()));
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    /**
     * The returned RouteOverlayTask does no background work and returns null.
     */
    @Override
    protected MapLoadTask createLoadTask(MapArea mapArea) {
        return new RouteOverlayTask(this, mapArea, false, false);
    }

    @Override
    public MtripMap createMapView() {
        return new OsmMap(getAppContext(), getGuideDao());
    }

    /**
     * The map is added to the content layout and given this fragment as listener, plus the zoom
     * buttons that hideZoomButtons hides.
     */
    @Override
    protected void attachMapView() {
        ((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) map);
        ((OsmMap) map).setListener(this);
        ((OsmMap) map).setZoomButtons(getView().findViewById(R.id.zoomPlusIB), getView().findViewById(R.id.zoomMinusIB));
    }

    @Override
    protected void saveMapState() {
        DialogUtils.storeMapState((MapIntentFactory) map, getClass(), getScreenName(), extras);
    }

    @Override
    protected void notifyHost() {
        // In LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME mode the map is only centred on the last
        // known location, and nothing happens if there is none.
        if (mapMode == RouteType.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
            Location location = LocationProvider.getInstance().getLastLocation();
            if (location != null) {
                ((OsmMap) map).getMapController().setCenter(location.getLatitude(), location.getLongitude());
            }
        } else {

            // Otherwise a POI id from the intent extra is tried first; for example, a missing
            // extra gives -1, skips selection and goes straight to PoiLocateTask.
            int id = getActivity().getIntent().getIntExtra("ID_POI_KEY_TO_CENTER", -1);
            if (id > 0) {
                boolean hasBeenLoaded = false;
                // Trip journal entries are wrapped in a Poi and selected with their thumbnail;
                // other ids are looked up in the guide DAO.
                if (mapMode == RouteType.LOCATE_POI_TRIP_JOURNAL) {
                    Poi poi = new Poi(getJournalDao().getEntry(id), getGuideDao());
                    hasBeenLoaded = ((OsmMap) map).selectPoiWithImage(poi, getJournalDao().loadThumbnail(poi.name));
                } else {
                    hasBeenLoaded = ((OsmMap) map).selectPoi(getGuideDao().getPoi(id));
                }
                // A successful selection ends here, so PoiLocateTask runs only when there is no id
                // or the selection fails.
                if (hasBeenLoaded) {
                    return;
                }
            }
            new PoiLocateTask(this).execute();
        }
    }

    /**
     * Get the destination POI of the route
     *
     * @return the destination POI, or null
     */
    public Poi findRouteItem() {
        // Reads preferences afresh rather than the fields. A POI is returned only in ROUTAGE mode
        // with an end id other than -1 and either both start coordinates other than -500 or a
        // start id other than -1. For example, end 7, coordinates -500 and start id 3 take the
        // second branch and return POI 7.
        final int endPoiId = AppPreferences.getEndPoiId(getAppContext());
        final int startPoiId = AppPreferences.getStartPoiId(getAppContext());
        final double startLat = AppPreferences.getStartLat(getAppContext());
        final double startLon = AppPreferences.getStartLon(getAppContext());
        boolean isRoutage = (mapMode == RouteType.ROUTAGE);
        Poi endPoi = null;
        if (isRoutage && startLat != -500D && startLon != -500D && endPoiId != -1) {
            endPoi = getGuideDao().getPoi(endPoiId);
        } else {
            if (isRoutage && endPoiId != -1 && startPoiId != -1) {
                endPoi = getGuideDao().getPoi(endPoiId);
            }
        }
        return endPoi;
    }

    @Override
    public void onReset() {
        // A running computation is cancelled first; RouteComputeTask checks isCancelled before
        // drawing or applying the route.
        if (routeRequest != null) {
            routeRequest.cancel();
        }
        bottomBannerLayout.setVisibility(View.GONE);
        destinationInfoLayout.setVisibility(View.INVISIBLE);
        if (routeModeContainerView != null) {
            routeModeContainerView.setVisibility(View.GONE);
        }
        ((OsmMap) map).clearRoute();
        bannerGallery.setAdapter(null);
        AppPreferences.setRouteMode(2, RouteType.EXPLORATION.value, getAppContext());
        AppPreferences.setCurrentDirection(-1, getAppContext());
    }

    @Override
    public boolean isSuppressed() {
        // Suppressed while there is no map or the map has no own location.
        return map == null || ((OsmMap) map).getMyLocation() == null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loader 0 is the one RouteComputeTask restarts, so destroying it ends instruction
        // deliveries to this fragment.
        LoaderManager lm = getLoaderManager();
        lm.destroyLoader(0);
        mapMode = null;

        // The DAO is closed and the adapter, views and route request are dropped; the tasks'
        // onPostExecute and the loader callbacks check isStopped before using them.
        if (poiDao != null) {
            poiDao.close();
            this.poiDao = null;
        }

        if (bannerGallery != null) {
            bannerGallery.setAdapter(null);
            bannerGallery = null;
        }

        if (bottomBannerLayout != null) {
            bottomBannerLayout.removeAllViews();
            bottomBannerLayout = null;
        }
        destinationInfoLayout = null;
        routeModeContainerView = null;
        estimatedTimeText = null;

        if (routeRequest != null) {
            routeRequest.reset();
            routeRequest = null;
        }

        mapMode = null;

    }

    /**
     * Rounds to a whole zoom level, for example 12.6 becomes 13.
     */
    @Override
    public void setZoom(float mZoomLevelToApply) {
        ((OsmMap) map).setZoomLevel((float) Math.round(mZoomLevelToApply));
    }

    @Override
    public void showLocation(Location location, String title, int iconId, int mMainColor, String meters, boolean selectThisPlace,
            boolean setCenterThisPlace) {
        // Not implemented

    }

    /**
     * Get the starting point of the route
     *
     * @return the starting point, or null
     */
    public a_2 getStartPoint() {
        // Uses the fields from loadMapSettings. In ROUTAGE mode with both coordinates other than
        // -500 and startPoiId other than -1, the stored coordinates are returned. Failing that,
        // with both ids other than -1, the POI for endPoiId is returned. Otherwise it returns
        // null, which makes PoiLocateTask skip the route ends.
        boolean isRoutage = (mapMode == RouteType.ROUTAGE);
        a_2 geoPoint = null;
        if (isRoutage && startLatitude != -500D && startLongitude != -500D && startPoiId != -1) {
            geoPoint = new a_2(startLatitude, startLongitude);
        } else {
            if (isRoutage && startPoiId != -1 && endPoiId != -1) {
                Poi poi = getGuideDao().getPoi(endPoiId);
                geoPoint = poi;
            }
        }
        return geoPoint;
    }

    @Override
    public void onItemSelected(MapItem mapItem) {
        // Two flags, the POI id and type, and 0 are stored in extras under keys taken from
        // PageUrlSource before the HTML POI activity opens.
        PageUrlSource pageSource = getPageUrlSource();
        extras.putBoolean(pageSource.getHash(), false);
        extras.putBoolean(pageSource.getBaseUrl(), true);
        extras.putInt(pageSource.getFileName(), mapItem.poiId);
        extras.putInt(pageSource.getFormat(), mapItem.poiType);
        extras.putInt(pageSource.getGuideName(), 0);
        GuideNavigator.getInstance().openHtmlPoi(getActivity(), GuideHtmlPoiNavigationMapActivity.class);
    }

    @Override
    public void showOverlayItem(org.mapsforge.android.maps.c.f tapPosition, MapItem mapItem, ItemOverlay overlay) {
        if (map != null) {
            ((OsmMap) map).selectOverlay(overlay);
        }
    }

    @Override
    public void clearOverlays() {
        if (map != null) {
            ((OsmMap) map).clearSelection();
        }
    }

    @Override
    public void onBearingChanged(float bearing) {
    }

    @Override
    public boolean onOptionSelected(int poiId) {
        // If the POI can be selected, the map zooms out two levels (for example from 15 to 13) and
        // true is returned; otherwise false.
        Poi item = getGuideDao().getPoi(poiId);
        boolean accepted = false;
        if (((OsmMap) map).selectPoi(item)) {
            ((OsmMap) map).getMapController().setZoom((byte) (((OsmMap) map).getZoomLevel() - 2));
            accepted = true;
        }
        return accepted;
    }

    @Override
    public void onRouteModeSelected(int routeMode) {
        // Modes 1 and 2 turn route mode off or on, clear the stored direction so no old banner is
        // restored, and recompute the route through cancelLoadTask. Mode 3 turns it off without
        // recomputing, and other values change nothing.
        if (AppPreferences.getInstance(getAppContext()).routeModeEnabled) {
            switch (routeMode) {
                case 1:
                    routeModeOn = false;
                    currentBannerIndex = 0;
                    AppPreferences.setCurrentDirection(-1, getAppContext());
                    cancelLoadTask();
                    break;
                case 2:
                    routeModeOn = true;
                    currentBannerIndex = 0;
                    AppPreferences.setCurrentDirection(-1, getAppContext());
                    cancelLoadTask();
                    break;
                case 3:
                    routeModeOn = false;
                    break;
                default:
                    break;
            }
        } else {
            // With the feature disabled, the chosen mode is ignored and route mode stays off.
            routeModeOn = false;
        }
    }

    /**
     * Starts computing the route
     */
    public void cancelLoadTask() {
        // Each call starts a new RouteComputeTask, which shows a progress dialog and computes the
        // route to findRouteItem's POI.
        new RouteComputeTask(this).execute();
    }

    @Override
    public Loader<ArrayList<RouteInstruction>> onCreateLoader(int id, Bundle dataBundle) {
        // The bundle carries the route request id under KY_DATA, set by RouteComputeTask.
        return new RouteDataLoader(this, getActivity(), dataBundle);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<RouteInstruction>> loader, ArrayList<RouteInstruction> data) {
        ArrayList<RouteInstruction> list = data;
        if (!isStopped()) {
            // A non-empty list becomes the banner adapter. A null or empty list, which the loader
            // returns on a missing bundle or a DAO error, clears it.
            if (list != null && !list.isEmpty()) {
                bannerGallery.setAdapter(new DirectionsBannerAdapter(this, list));
                // The stored direction is restored only when it is a valid page. For example, 2
                // with five instructions selects page 2 and centres the map on its point, while -1
                // selects nothing.
                currentBannerIndex = AppPreferences.getCurrentDirection(getAppContext());
                if (list != null && (currentBannerIndex >= 0 && bannerGallery.getAdapter() != null && bannerGallery
                        .getAdapter().getCount() > currentBannerIndex)) {
                    bannerGallery.setCurrentItem(currentBannerIndex);
                    RouteInstruction route = list.get(currentBannerIndex);
                    if (route != null && route.point != null) {
                        ((OsmMap) map).centerOn(route.point.f());
                        ((OsmMap) map).refresh();
                    }
                }
            } else {
                bannerGallery.setAdapter(null);
            }
            // The index is left at -1 after every delivery that arrives while not stopped.
            currentBannerIndex = -1;
        }

    }

    @Override
    public void onLoaderReset(Loader<ArrayList<RouteInstruction>> loader) {
        // Drops the adapter so the banners no longer show the released instruction list.
        if (!isStopped()) {
            bannerGallery.setAdapter(null);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View localView = getView();
        if (localView != null) {
            routeModeContainerView = localView.findViewById(R.id.routeModeContainer);
            if (routeModeContainerView != null) {
                routeModeContainerView.setVisibility(View.GONE);
            }
            // The route mode container is shown only when routeModeEnabled is set.
            routeModeContainerView.setVisibility(AppPreferences.getInstance(getAppContext()).routeModeEnabled ? View.VISIBLE : View.GONE);
        }
    }

}
