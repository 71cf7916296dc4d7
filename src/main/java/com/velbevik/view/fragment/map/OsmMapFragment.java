/*
 * Shows guide places and routes on an OSM map view and forwards taps on matching items to the host
 * as menu actions. loadMapSettings reads the map type that createMapView and showOverlayItem rely
 * on, and onMapPrepared then shows the current accommodation. Places arrive as a cursor through
 * loadCursorData, which runs a load task that passes the cursor straight through and draws it in
 * onPostExecute; cancelLoadTask drops such a pending load. The host is sought as the activity
 * first, then the parent fragment, for readiness and menu callbacks.
 */
package com.velbevik.view.fragment.map;

import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;

import com.velbevik.enums.RouteType;
import com.velbevik.map.MtripMap;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.balloon.AttractionOverlayItem;
import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.osm.views.balloon.MapViewListener;
import com.velbevik.osm.views.balloon.OsmMapView;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DialogUtils;
import com.velbevik.view.PageUrlSource;
import com.reor_global.barbados.guide.R;

/**
 * A view to show the route based on the OSM.
 *
 */
public final class OsmMapFragment extends AbstractMapFragment implements
		MapViewListener {
	
	/**
	 * Read in loadMapSettings; an item whose own map type equals this value gets the context menu
	 * in showOverlayItem.
	 */
	private int mapType;
	private int routeIndex;
	private RouteType routeType;
	
	@Override
	public MtripMap createMapView() {
		PageUrlSource source = getPageUrlSource();
		
		// The view gets the map type, an id list parsed from the guide-id preference and the email
		// preference, each preference defaulting to an empty string; if mapType is not yet loaded,
		// the int default 0 is passed.
		return new OsmMapView(getActivity(), getDataSource(), mapType,
				AppUtils2.parseIntList(prefs.getPref(source.getGuideId(), ""), null), 
				prefs.getPref(source.getEmail(), ""));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		routeType = null;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.guide_browser_map_activity_map_view;
	}
	
	@Override
	protected void prepareViews() {
	}
	
	@Override
	protected void hideZoomButtons(final View parent) {
		// Both zoom buttons are hidden here, yet attachMapView still wires them to the map view.
		parent.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
		parent.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
	}
	
	@Override
	protected boolean loadMapSettings() {
		mapType = prefs.getInt(getPageUrlSource().getFormat());
		
		return true;
	}
	
	@Override
	protected void onMapPrepared() {
		super.onMapPrepared();
		
		if (map != null) {
			// A failure while preparing the map or loading accommodation or street routes is
			// logged, leaving the map without those layers rather than propagating.
			try {
				((OsmMapView)map).prepareMap();
				((OsmMapView)map).showAccommodation(getDataSource().loadCurrentAccommodation());
				
				if (routeType != null) {
				switch (routeType) {
					case STREETS:

						// A routeIndex of -1 means no street is chosen, so no route is loaded.
						if (routeIndex != -1) {
							((OsmMapView)map).setRoutes(getDataSource().
									getStreet(routeIndex, getAppContext()));
						}
						
						break;
					default:
						break;
				}
				}
			}
			catch (Exception ex) {
				AppUtils.logException(ex, false);
			}
		}
	}
	
	@Override
	protected void attachMapView() {
		((LinearLayout)getView().findViewById(R.id.mapContentView)).
			addView((View)map);
		((OsmMapView)map).setListener(this);
		((OsmMapView)map).setZoomButtons(getView().findViewById(R.id.zoomPlusIB),
                getView().findViewById(R.id.zoomMinusIB));
	}
	
	@Override
	protected void saveMapState() {
		// configure parameters
		DialogUtils.configureMapIntent((MapIntentFactory)map, 
				getClass(), hasSavedPosition(), prefs);
	}
	
	@Override
	protected void notifyHost() {
		// Only one host is told, the activity before the parent fragment; unlike the Google map,
		// no data load starts here.
		if (getActivity() instanceof MapHostCallbacks) {
			((MapHostCallbacks)getActivity()).onHostReady();
		}
		else if (getParentFragment() instanceof MapHostCallbacks) {
			((MapHostCallbacks)getParentFragment()).onHostReady();
		}
	}
	
	@Override
	public boolean isSuppressed() {
		// Suppressed whenever no map exists or nothing is selected on it.
		return map == null || 
				((OsmMapView)map).getSelectedItem() == null;
	}

	@Override
	protected MapLoadTask createLoadTask(final MapArea area) {
		return new MapLoadTask(this, area, false, false) {
			@Override
			protected Object doInBackground(Object... params) {
				// The cursor from loadCursorData is returned unchanged, so no rows are read off
				// the main thread.
				return params[0];
			}

			/** Shows the list's places, on the main thread, where the list's gallery reads the same cursor. */
			@Override
			protected void onPostExecute(Object places) {
				if (map != null) {
					((OsmMapView)map).showRoute((Cursor) places, -1, getDataSource(), false, -1);
				}
			}
		};
	}

	/**
	 * Rounded to a whole level before reaching the view, so 7.5 becomes 8.
	 */
	@Override
	public void setZoom(final float level) {
		((OsmMapView)map).setZoomLevel((float)Math.round(level));
	}

	@Override
	public void showLocation(final Location loc, final String tag, 
			final int idx, final int size, final String type, 
			final boolean streets, final boolean validate) {
		// check if it is forced
		if (validate) {
			// A forced call moves to the location through updateLocation and refreshes the view;
			// otherwise the view shows it with an empty tag and street display on, ignoring the
			// tag and streets arguments.
			updateLocation(loc);
			
			// update content
			((OsmMapView)getMap()).refresh();
		}
		else {
			((OsmMapView)map).
				showLocation(loc, "", idx, size, type, true);
		}
	}

	@Override
	public void loadCursorData(Cursor data) {
		// The cursor is wrapped as the task's single parameter, so doInBackground finds it at
		// params[0]; the area is the map view's visible area.
		executeLoadTask(((OsmMapView)map).getVisibleArea(), new Object[] {data});
	}

	@Override
	public void onItemSelected(MapItem item) {
		
	}

	/**
	 * Nothing happens when the fragment is unavailable or the item or point is missing. Otherwise
	 * the overlay is selected, and the host gets onMenuAction with the point's id when the item is
	 * an attraction or its map type matches mapType; the activity's boolean result is not used.
	 */
	@Override
	public void showOverlayItem(org.mapsforge.android.maps.c.f item, MapItem point, ItemOverlay overlay) {
		// return, if not available
		if (isUnavailable() || point == null || item == null) return;
		
		// select overlay every time
		((OsmMapView)map).selectOverlay(overlay);
		
		// check if the item needs the context menu
		if (item instanceof AttractionOverlayItem ||
				point.mapType == mapType) {
			// show context menu
			if (getActivity() instanceof MapHostCallbacks) {
				if (!((MapHostCallbacks)getActivity()).onMenuAction(point.id)) {
				}
			}
			else if (getParentFragment() instanceof MapHostCallbacks) {
				((MapHostCallbacks)getParentFragment()).onMenuAction(point.id);
			}
		}
	}

	@Override
	public void clearOverlays() {
		// The null check lets this run before the map view exists.
		if (map != null) {
			((OsmMapView)map).clearSelection();
		}
	}
	@Override
	public void onBearingChanged(final float angle) {
	}

	/**
	 * Drops the places still loading, before the host selects a row.
	 */
	public void cancelLoadTask() {
		cancelLoad();
	}

	/**
	 * Turns on touch interaction; the map view must already exist, as the cast is made without a
	 * null check.
	 */
	public void enableMapInteraction() {
		((OsmMapView)map).setInteractive(true);
	}
}
