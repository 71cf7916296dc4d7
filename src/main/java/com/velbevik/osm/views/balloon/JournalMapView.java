package com.velbevik.osm.views.balloon;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.osm.items.MapItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of the journal: the entries of one day, with the map fitted around them.
 */
public final class JournalMapView extends AbstractOsmMapView {

	private final JournalDatabase journal;

	public JournalMapView(Context context, AttractionDao dataSource, JournalDatabase journal) {
		super(context, dataSource);
		this.journal = journal;
	}

	/**
	 * Shows the entries of the day of the given time in place of the places shown.
	 */
	public final void setDate(long date) {
		List<org.mapsforge.android.maps.c.f> markers = journal.getEntriesForDayOnMap(date,
				new ArrayList<org.mapsforge.android.maps.c.f>(), this);
		List<MapItem> items = new ArrayList<MapItem>();
		for (org.mapsforge.android.maps.c.f marker : markers) {
			items.add((MapItem) marker.a());
		}
		clearSelection();
		itemOverlay.update(items);
		fitPoints(items);
		refresh();
	}

	/**
	 * The journal shows its entries, not the places around the centre.
	 */
	@Override
	public final void loadItems() {
	}
}
