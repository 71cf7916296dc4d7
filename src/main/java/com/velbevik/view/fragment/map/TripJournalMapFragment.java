/*
 * Shows a single POI or picture location on a PoiMapView. It reads its settings from the fragment
 * arguments when present and falls back to the hosting activity's intent otherwise.
 * loadMapSettings resolves the POI from the mode and the keys. notifyHost then selects it, with a
 * journal thumbnail in the journal modes, and refreshes the view. Overlay taps select or clear
 * overlays on the view, and preparation or selection failures are only logged.
 */
package com.velbevik.view.fragment.map;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velbevik.enums.RouteType;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.map.MtripMap;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.osm.views.balloon.MapViewListener;
import com.velbevik.osm.views.balloon.PoiMapView;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.reor_global.barbados.guide.R;

public final class TripJournalMapFragment extends AbstractMapFragment implements MapViewListener {

    /**
     * Set in loadMapSettings and used by notifyHost, so loadMapSettings must run before notifyHost
     * for a POI to be selected.
     */
    private Poi poi;
    private RouteType mode;
    private View balloonLayout;

    @Override
	public MtripMap createMapView() {
		return new PoiMapView(getContext(), getDatabase());
	}

    @Override
	public void onDestroy() {
    	super.onDestroy();
        poi = null;
        mode = null;
        // These references are cleared after the superclass teardown so no view or POI is kept
        // past destruction.
        balloonLayout = null;
    }
    
    @Override
    protected int getLayoutId() {
    	return R.layout.map_view;
    }
    
    @Override
    protected void prepareViews() {
    }

    @Override
    protected void hideZoomButtons(View aView) {
        /* Ignore balloon related gui items */
        balloonLayout = aView.findViewById(R.id.balloon_main_layout);
        // The balloon stays hidden for this fragment, as nothing here shows it.
        balloonLayout.setVisibility(View.GONE);
    	aView.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
		aView.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
    }

    @Override
	protected boolean loadMapSettings() {
        // Arguments take priority: if a bundle was supplied, the intent is not read at all.
        Bundle args = getArguments();

        if (args != null) {
            boolean isPicture = args.getBoolean("is_picture", false);
            // Without a mode entry the mode is LOCATE_POI, and a missing POI key or picture key
            // defaults to -10.
            mode = RouteType.fromValue(args.getInt("com.velbevik.map.mode", RouteType.LOCATE_POI.value));

            int poiKey = args.getInt("ID_POI_KEY", -10);
            // TRIP_JOURNAL uses a journal entry, and LOCATE_POI with a picture still reads the POI
            // directly. LOCATE_POI_PICTURE reads the picture named by ID_PICTURE, while other
            // picture modes treat the POI key as a picture id.
            if (mode == RouteType.TRIP_JOURNAL) {
                poi = new Poi(getJournalDatabase().getEntry(poiKey), getDatabase());
            } else if (mode == RouteType.LOCATE_POI && isPicture) {
                poi = getDatabase().getPoi(poiKey);
            } else if (mode == RouteType.LOCATE_POI_PICTURE && isPicture) {
                int pictureId = args.getInt("ID_PICTURE", -10);
                poi = new Poi(getDatabase().getPictureInfo(null, pictureId, true), getDatabase());
            } else if (isPicture) {
                poi = new Poi(getDatabase().getPictureInfo(null, poiKey, true), getDatabase());
            } else {
                poi = getDatabase().getPoi(poiKey);
            }
        } else {
            // With no arguments the same keys and branch rules are read from the activity intent.
            Intent intent = getActivity().getIntent();
            boolean isPicture = intent.getBooleanExtra("is_picture", false);
            mode = RouteType.fromValue(intent.getIntExtra("com.velbevik.map.mode", RouteType.LOCATE_POI.value));
            int poiKey = intent.getIntExtra("ID_POI_KEY", -10);
            if (mode == RouteType.TRIP_JOURNAL) {
                poi = new Poi(getJournalDatabase().getEntry(poiKey), getDatabase());
            } else if (mode == RouteType.LOCATE_POI && isPicture) {
                poi = getDatabase().getPoi(poiKey);
            } else if (mode == RouteType.LOCATE_POI_PICTURE && isPicture) {
                int pictureId = intent.getIntExtra("ID_PICTURE", -10);
                poi = new Poi(getDatabase().getPictureInfo(null, pictureId, true), getDatabase());
            } else if (isPicture) {
                poi = new Poi(getDatabase().getPictureInfo(null, poiKey, true), getDatabase());
            } else {
                poi = getDatabase().getPoi(poiKey);
            }
        }
        return true;
	}

    @Override
    protected void onMapPrepared() {
        super.onMapPrepared();
        if (map != null) {
            try {
                ((PoiMapView) map).prepareMap();
            } catch (Exception ex) {
                AppUtils.logException(ex, false);
            }
        }
    }

    @Override
    protected void attachMapView() {
        LinearLayout root = (LinearLayout) getView().findViewById(R.id.mapContentView);
        root.addView((View) map);
        View zoomIn = getView().findViewById(R.id.zoomPlusIB);
        View zoomOut = getView().findViewById(R.id.zoomMinusIB);
        ((PoiMapView) map).setZoomButtons(zoomIn, zoomOut);
        ((PoiMapView) map).setListener(this);
    }

    @Override
    protected void saveMapState() {
    	DialogUtils.persistMapState((MapIntentFactory) map, getClass(), getScreenName(), imageLoader);
    }

    @Override
	protected void notifyHost() {
        try {
            // TRIP_JOURNAL and LOCATE_POI_TRIP_JOURNAL select the POI with a thumbnail loaded by
            // its name; other modes select the POI alone.
            if (mode != null && (mode == RouteType.TRIP_JOURNAL || mode == RouteType.LOCATE_POI_TRIP_JOURNAL)) {
                PoiMapView mapView = (PoiMapView) map;
                JournalDatabase journalDatabase = getJournalDatabase();
                String name = poi.name;
                getContext();
                mapView.selectPoiWithImage(poi, journalDatabase.loadThumbnail(name));
            } else {
                ((PoiMapView) map).selectPoi(poi);
            }
            if (map != null) ((PoiMapView) map).refresh();
        } catch (Exception e) {
            // Exceptions here, including a POI that could not be resolved, are logged and the map
            // is left unchanged.
            AppUtils.logException(e, false);
        }
	}

	@Override
	public boolean isSuppressed() {
		boolean suppressed = true;
		if (map != null) {
			// The map counts as suppressed while no item is selected.
			suppressed = ((PoiMapView) map).getSelectedItem() == null;
		}
		return suppressed;
	}
	
	@Override
    protected MapLoadTask createLoadTask(MapArea mapArea) {
		// The task's background step loads nothing and returns null.
		return new MapLoadTask(this, mapArea, false, false) {
			@Override
			protected Object doInBackground(Object[] params) {
				return null;
			}
		};
	}

    @Override
	public void setZoom(float newzoom) {
		((PoiMapView) map).setZoomLevel(Math.round(newzoom));
	}

    @Override
	public void showLocation(Location location, String title, int infoMode, int key, String address, boolean noInfos, boolean isPicture) {
		/* Not required */
	}

    @Override
	public void showOverlayItem(org.mapsforge.android.maps.c.f source, MapItem selectedItem, ItemOverlay overlay) {
		if (map != null) {
			((PoiMapView) map).selectOverlay(overlay);
		}
	}

    @Override
	public void clearOverlays() {
		if (map != null) {
			((PoiMapView) map).clearSelection();
		}
	}

    @Override
	public void onBearingChanged(float bearing) {
	}

    @Override
    public void onItemSelected(MapItem item) {
    }

}
