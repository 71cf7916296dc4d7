/*
 * Concrete map fragment that builds an OsmMapView. On the startup background thread it reads the
 * stored map mode and street id from AppPreferences, then prepares the map, shows the current
 * accommodation and, in STREETS mode, the chosen street's routes. On the main thread it adds the
 * view to the layout, wires the listener and zoom buttons, and tells whichever of the activity or
 * parent fragment implements MapHostCallbacks. Cursor data is drawn as a trip route by a load task
 * over the visible area, and tapping an overlay item forwards its id to the same host.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;

import com.velbevik.map.MtripMap;
import com.velbevik.model.DayPlan;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.balloon.AbstractOsmMapView;
import com.velbevik.osm.views.balloon.MapViewListener;
import com.velbevik.osm.views.balloon.OsmMapView;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.enums.RouteType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.reor_global.barbados.guide.R;

public final class MapViewFragment extends AbstractMapFragment implements MapViewListener {
	/**
	 * Set by loadMapSettings before onMapPrepared reads it on the same background thread; cleared
	 * in onDestroy.
	 */
	private RouteType mapMode;
	/**
	 * -1 means no street is chosen, so no routes are set.
	 */
	private int mapId;

	@Override
	public final MtripMap createMapView() {
		return new OsmMapView(getAppContext(), getDao());
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		mapMode = null;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.trip_activity_map_view;
	}

	@Override
	protected final void prepareViews() {

	}

	@Override
	protected final void hideZoomButtons(final View theView) {
		theView.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
		theView.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
	}

	@Override
	protected final boolean loadMapSettings() {
		final Context context = getAppContext();
		// EXPLORATION's value is passed as the default to getMapMode.
		mapMode = RouteType.fromValue(
				AppPreferences.getMapMode(context, RouteType.EXPLORATION.value));
		mapId = AppPreferences.getStreetUserEntry(context);
		// Always true, so startup continues to attachMapView.
		return true;
	}

	@Override
	protected final void onMapPrepared() {
		super.onMapPrepared();
		if (map != null) {
			try {
				((OsmMapView) map).prepareMap();
				((OsmMapView) map).showAccommodation(getDao().loadCurrentAccommodation());

				// Only STREETS adds anything; every other mode keeps just the accommodation.
				switch (mapMode) {
				case STREETS:
					if (mapId != -1) {
						((OsmMapView) map).setRoutes(
								getDao().getStreet(mapId, getAppContext()));
					}
					break;
				default:
					break;
				}

			} catch (final Exception e) {
				// A failure here is logged, and startup still attaches the map.
				AppUtils.logException(e, false);
			}
		}
	}

	@Override
	protected final void attachMapView() {
		if (map != null) {
			final LinearLayout content = (LinearLayout) getView().findViewById(
					R.id.mapContentView);
			// The map must also be an Android View; OsmMapView, built in createMapView, is added
			// directly.
			content.addView((View) map);
			((OsmMapView) map).setListener(this);
			((OsmMapView) map).setZoomButtons(getView().findViewById(R.id.zoomPlusIB), getView()
					.findViewById(R.id.zoomMinusIB));
		}
	}

	@Override
	protected final void saveMapState() {
		// hasSavedPosition tells applyMapPosition whether this user's position keys are all
		// stored.
		DialogUtils.applyMapPosition((AbstractOsmMapView) map, getClass(), hasSavedPosition(), imageLoader);
	}

	@Override
	protected final void notifyHost() {
		final Object host;
		// The activity takes priority over the parent fragment; with neither implementing
		// MapHostCallbacks, no call is made.
		if (getActivity() instanceof MapHostCallbacks) {
			host = getActivity();
		} else if (getParentFragment() instanceof MapHostCallbacks) {
			host = getParentFragment();
		} else {
			host = null;
		}
		if (host != null)
			((MapHostCallbacks) host).onHostReady();
	}

	@Override
	public final boolean isSuppressed() {
		// Unlike the base version this ignores isClosing and is true whenever nothing is selected
		// on the map.
		return map == null || ((OsmMapView) map).getSelectedItem() == null;
	}

	@Override
	protected final MapLoadTask createLoadTask(final MapArea where) {
		// Built with useCache and useNetwork both false.
		return new MapLoadTask<Object>(this, where, false, false) {

			@Override
			protected final Object doInBackground(final Object... args) {
				try {
					// args[0] is the Cursor from loadCursorData. showRoute runs on the task's
					// background thread, and any failure is logged; the task returns null.
					final DayPlan dayPlan = getDao()
							.queryTrip(true, true, false);
					((OsmMapView) map).showRoute(((Cursor) args[0]),
							dayPlan.selectedDay,
							getDao(), true,
							dayPlan.endIndex);
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}

				return null;
			}
		};
	}

	/**
	 * Sets the zoom level.
	 * 
	 * @param level
	 *            the new zoom level.
	 */
	@Override
	public final void setZoom(final float level) {
		if (map != null) {
			((OsmMapView) map).setZoomLevel((float) Math.round(level));
		}
	}

	/**
	 * Shows the location to the user on the map.
	 */
	@Override
	public final void showLocation(final Location loc, final String userId,
			final int zoomLevel, final int markerId, final String label,
			final boolean hidden, final boolean animate) {
		if (map != null) {
			((OsmMapView) map).showLocation(loc, userId, zoomLevel, markerId, label, hidden);
		}
	}

	@Override
	public final void loadCursorData(final Cursor cur) {
		if (map != null) {
			// The current visible area becomes the task's query area and the cursor its only
			// argument.
			executeLoadTask(((OsmMapView) map).getVisibleArea(),
					new Object[] { cur });
		}
	}

	@Override
	public final void onItemSelected(MapItem mapItem) {

	}

	@Override
	public final void showOverlayItem(final org.mapsforge.android.maps.c.f point,
			final MapItem mapItem, final ItemOverlay itemizedOverlay) {
		if (map != null && mapItem != null) {
			((OsmMapView) map).showLocation(mapItem.getLocation(),
					String.valueOf(mapItem.startIndex),
					mapItem.markerType, mapItem.hidden, String.valueOf(mapItem.order), false);

			final Object host;
			if (getActivity() instanceof MapHostCallbacks) {
				host = getActivity();
			} else if (getParentFragment() instanceof MapHostCallbacks) {
				host = getParentFragment();
			} else {
				host = null;
			}
			if (host != null)
				((MapHostCallbacks) host).onMenuAction(mapItem.id);
		}

	}

	@Override
	public final void clearOverlays() {
		if (map != null) {
			((OsmMapView) map).clearSelection();
		}
	}

	@Override
	public final void onBearingChanged(float newBearing) {
	}
}
