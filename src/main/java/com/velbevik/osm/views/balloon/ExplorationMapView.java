package com.velbevik.osm.views.balloon;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapItem;

/**
 * The map to explore the guide: the places around the centre, a balloon view of the fragment's
 * for the selected one, and the map following the user when asked.
 */
public final class ExplorationMapView extends AbstractOsmMapView {

	private View balloonLayout;
	private boolean followLocation = false;

	public ExplorationMapView(Context context, AttractionDao dataSource) {
		super(context, dataSource);
	}

	/**
	 * The fragment's balloon, hidden whenever no place is selected.
	 */
	public final void setBalloonLayout(View balloonLayout) {
		this.balloonLayout = balloonLayout;
	}

	/**
	 * Centres the map on the place; none leaves it where it is.
	 */
	public final void setCenterPoi(Poi poi) {
		if (poi != null && poi.hasCoordinates()) {
			getMapPosition().setCenter(poi);
			loadItems();
		}
	}

	/**
	 * Marks a place the user has visited as the selected one.
	 */
	public final void markVisited(MapItem item) {
		item.visited = true;
		selectOverlay(balloonOf(item));
	}

	public final void setFollowLocation(boolean follow, boolean animate) {
		this.followLocation = follow;
		if (follow && myLocation != null) {
			animateToLocation(myLocation, getZoomLevel());
		}
	}

	@Override
	public final void reportLocation(Location p) {
		super.reportLocation(p);
		if (followLocation && p != null) {
			getMapPosition().setCenter(p.getLatitude(), p.getLongitude());
		}
	}

	@Override
	public final void refresh() {
		if (balloonLayout != null && getSelectedItem() == null) {
			balloonLayout.post(new Runnable() {
				@Override
				public void run() {
					if (balloonLayout != null && getSelectedItem() == null) {
						balloonLayout.setVisibility(View.GONE);
					}
				}
			});
		}
		super.refresh();
	}

	@Override
	public final void destroy() {
		super.destroy();
		balloonLayout = null;
	}
}
