/*
 * Holds the child views of one visit row and fills them from the adapter's cursor row.
 * TripSwitchCursorAdapter creates one for each inflated visit row in newView, stores it as the
 * row's tag, and calls bind from bindView. Bind reads every column through the index fields that
 * the adapter resolved for its current cursor, so those indexes must match the cursor passed in.
 * The id that bind stores is the value the drag handle later hands to the list when a drag starts.
 */
package com.velbevik.view.fragment.trip;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.mapsforge.a.a.a_2;

import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.reor_global.barbados.guide.R;

final class PoiRowHolder extends VisitTag {

    final TripSwitchCursorAdapter owner;

	public View visitedView = null;
	public RatingTextView ratingView = null;
	public TextView titleView = null;
	public TextView categoryView = null;
	public TextView cityAreaView = null;

	public PositionImageView thumbView = null;

	/** The row's trip, place position and subject, as bind read them. */
	public int tripId;
	public a_2 location;
	public int poiId;

	public PoiRowHolder(TripSwitchCursorAdapter owner, View base) {
        this.owner = owner;
        visitedView = base.findViewById(R.id.visitedPoiTV);
		titleView = (TextView) base.findViewById(R.id.poiTitleTV);
		ratingView = (RatingTextView) base.findViewById(R.id.poiRatingBarRB);
		categoryView = (TextView) base.findViewById(R.id.poiCategoryTV);
		cityAreaView = (TextView) base.findViewById(R.id.cityAreaTV);
		thumbView = (PositionImageView) base.findViewById(R.id.pictureThumbPIV);
	}

	@Override
	public String toString() {
		// Falls back to Object's form only when the title view was not found in the row layout.
		return titleView != null ? titleView.getText().toString() : super
				.toString();
	}

	/**
	 * The visited marker, trip id, location, id, day and period are refreshed for every row. The
	 * remaining views are filled only when the row id is greater than zero.
	 */
	public void bind(Cursor cur) {
		
		visitedView.setVisibility(cur.getInt(owner.visitedColumn)==1?View.VISIBLE:View.INVISIBLE);
		
		tripId = cur.getInt(owner.tripIdColumn);
		location = GeoUtils.toGeoPoint(cur.getDouble(owner.latitudeColumn),
				cur.getDouble(owner.longitudeColumn));
		id = cur.getInt(owner.idColumn);
		dayNumber = cur.getInt(owner.dayNumberColumn);
		dayPeriod = cur.getInt(owner.periodTypeColumn);
		boolean grouping = cur.getInt(owner.groupColumn) == 1;

		if (id > 0) {
			PositionImageView thumb = thumbView;
			// A thumbnail is drawn as selected only when three things hold: the fragment has a
			// selected place, the row's group column equals 1, and the row id equals that place's
			// dbId.
			boolean selected = owner.fragment.selectedPoi != null && grouping
					&& id == owner.fragment.selectedPoi.dbId;
			thumb.highlighted = false;
			int subjectId = cur.getInt(owner.poiIdColumn);
			if (selected) {
				
				thumb.symbol = "J";
				thumb.setTypeface(FontLoader.mtripFont(owner.fragment.getActivity().getApplicationContext()));
				// A selected thumbnail uses the trip font with color index -1 instead of a
				// subject-based color.
				thumb.setColorIndex(-1);
			} else {
				thumb.symbol = cur.getString(owner.symbolColumn);
				thumb.setTypeface(FontLoader.mtripSubjectsFont(owner.fragment.getActivity().getApplicationContext()));

				// The subject id is read from the column that the fragment names in
				// orderInViewColumn. It serves as the thumbnail's color index and is also kept in
				// poiId at the end of bind.
				thumb.setColorIndex(subjectId);
			}
			String picture = cur.getString(owner.pictureColumn);
            VisitListFragment.showPicture(owner.fragment, thumb, picture);
			titleView.setText(cur.getString(owner.nameColumn));

            ratingView.setVisibility(View.VISIBLE);
            float rating = cur.getFloat(owner.ratingColumn);
            ratingView.setRating(rating, true);

			String category = cur.getString(owner.categoryNameColumn);
			categoryView.setText(category);
			cityAreaView.setText(cur.getString(owner.cityAreaColumn));
			poiId = subjectId;
		}
	}
}
