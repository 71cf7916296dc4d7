package com.velbevik.osm.views.balloon;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapItem;
import com.velbevik.util.AppUtils;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a list of places (a day of the trip, the places of a category): those places, the
 * accommodation, and the walk between the places in their order.
 */
public final class OsmMapView extends AbstractOsmMapView {

	private MapItem accommodation;

	public OsmMapView(Context context, AttractionDao dataSource) {
		super(context, dataSource);
	}

	/**
	 * The map shows the places it is given; the map type, subjects and user of the browser are
	 * not used by the map itself.
	 */
	public OsmMapView(Context context, AttractionDao dataSource, int mapType, List subjects, String user) {
		super(context, dataSource);
	}

	/**
	 * The places of this map come from showRoute, not from around the centre.
	 */
	@Override
	public final void loadItems() {
	}

	public final void showAccommodation(Poi poi) {
		synchronized (itemOverlay.getItems()) {
			if (accommodation != null) {
				itemOverlay.getItems().remove(accommodation);
			}
			accommodation = null;
			if (poi != null && poi.hasCoordinates()) {
				accommodation = new MapItem(poi);
				accommodation.kind = "accommodation";
				itemOverlay.getItems().add(accommodation);
			}
		}
		refresh();
	}

	/**
	 * Shows the places of the cursor, in its order, with the accommodation, and fits the map
	 * around them; with joinPlaces a line runs from each place to the next. The cursor holds the
	 * places of the selected day up to its last one (endIndex).
	 */
	public final void showRoute(Cursor cursor, int selectedDay, AttractionDao dao, boolean joinPlaces, int endIndex) {
		List<MapItem> items = new ArrayList<MapItem>();
		if (cursor != null && cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndex("_id");
			int latColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
			int lonColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
			int nameColumn = cursor.getColumnIndex("ZA_ZNAME");
			int colorColumn = cursor.getColumnIndex("ZA_MAINCOLOR");
			int symbolColumn = cursor.getColumnIndex("ZSYMBOL");
			do {
				MapItem item = new MapItem(cursor.getDouble(latColumn), cursor.getDouble(lonColumn));
				item.id = item.poiId = cursor.getInt(idColumn);
				item.imageName = nameColumn >= 0 ? cursor.getString(nameColumn) : null;
				item.dayId = colorColumn >= 0 ? AppUtils.parseColorOrZero(cursor.getString(colorColumn)) : 0;
				item.iphoneId = symbolColumn >= 0 ? cursor.getString(symbolColumn) : "";
				item.routeIndex = items.size() + 1;
				items.add(item);
			} while (cursor.moveToNext());
		}
		List<List> lines = new ArrayList<List>();
		if (joinPlaces && items.size() > 1) {
			lines.add(new ArrayList<a_2>(items));
		}
		clearSelection();
		List all = new ArrayList(items);
		if (accommodation != null) {
			all.add(accommodation);
		}
		itemOverlay.update(all);
		setRoutes(lines);
		fitPoints(all);
	}

	/**
	 * Centres on the location; with select, selects the place standing there.
	 */
	public final void showLocation(Location loc, String id, int subjectId, int order, String label, boolean select) {
		if (loc == null) {
			return;
		}
		getMapPosition().setCenter(loc.getLatitude(), loc.getLongitude());
		if (select) {
			MapItem found = null;
			synchronized (itemOverlay.getItems()) {
				for (Object o : itemOverlay.getItems()) {
					MapItem item = (MapItem) o;
					if (Math.abs(item.getLatitude() - loc.getLatitude()) < 1e-6
							&& Math.abs(item.getLongitude() - loc.getLongitude()) < 1e-6) {
						found = item;
						break;
					}
				}
			}
			if (found != null) {
				showItem(found, balloonOf(found));
			}
		}
		refresh();
	}

	public final void setInteractive(boolean interactive) {
		setEnabled(interactive);
	}
}
