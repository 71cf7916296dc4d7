/*
 * Binds rows of a POI search cursor to list rows. When a new cursor arrives, bindColumns caches
 * its column indexes, and bindView then reads each row by those indexes into the PoiRowHolder
 * stored as the view tag. Binding also reads state from the owning fragment on every call: search
 * type, location, tablet flag, inactive state and image loader. While the fragment is inactive,
 * changeCursor closes incoming cursors instead of using them.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.PositionImageView;
import com.reor_global.barbados.guide.R;

final class PoiSearchAdapter extends ResourceCursorAdapter {
	final PoiSearchFragment fragment;
	
	
	public PoiSearchAdapter(PoiSearchFragment fragment) {
		// The adapter starts with no cursor, and the row layout id given here is not used for
		// inflation, because newView inflates through the fragment.
		super(fragment.getActivity().getApplicationContext(), R.layout.more_search_poi_list_activity_row, null, 0);
		this.fragment = fragment;
		// With a null cursor this returns at once, so every index stays 0 until the first real
		// cursor arrives.
		bindColumns(null);
		// The unit preference is read once, so a change made later shows up only in a new adapter.
		metricUnits = AppPreferences.getInstance(fragment.getAppContext()).useKilometers;
	}
	
	/**
	 * Caches column indexes for the given cursor. It must run before the cursor is handed to
	 * super, so bindView never reads with indexes from another cursor. It is skipped for a null
	 * cursor, leaving the previous indexes in place.
	 */
	private void bindColumns(Cursor cursor) {
        // Make sure we have a valid cursor
        if ( cursor == null ) {
            return;
        }
        else {
        	idColumn = cursor.getColumnIndex("_id");
        	municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
			pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
			nameColumn = cursor.getColumnIndex("ZA_ZNAME");
			ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
			categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
			distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
			latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
			longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
			priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
			usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
			cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
			tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
			poiTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
			favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
			visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
			poiTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
			symbolColumn = cursor.getColumnIndex("ZSYMBOL");
			hasYelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
			pictureTripIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
        }
    }
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = fragment.getInflater().inflate(R.layout.more_search_poi_list_activity_row, null, false);
		// The holder is stored as the tag so bindView can reuse the looked-up subviews of recycled
		// rows.
		view.setTag(new PoiRowHolder(view));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final PoiRowHolder rowHolder = (PoiRowHolder) view.getTag();

		rowHolder.poiId = cursor.getInt(idColumn);
		rowHolder.distanceView.setVisibility(View.VISIBLE);
		String poiName = cursor.getString(nameColumn);
		// The visited check shows only for visits in the trip being searched. For example, visited
		// 1 with visit trip 42 counts only when searchType is 42.
		boolean poiTripExists = cursor.getInt(visitedColumn) == 1 && fragment.searchType == cursor.getInt(poiTripColumn);
		rowHolder.thumbView.setVisibility(View.VISIBLE);
		rowHolder.tripId = cursor.getInt(tripIdColumn);

		rowHolder.photoView.symbol = cursor.getString(symbolColumn);
		final PositionImageView photoIv = rowHolder.photoView;
		String pictureName = cursor.getString(pictureColumn);
		int pictureTripId = cursor.getInt(pictureTripIdColumn);
		// Images are not requested while the fragment is inactive, so the row keeps whatever
		// bitmap the recycled view already had.
		if ( !fragment.isInactive() ) {
			if (pictureTripId > 0) {
				// A positive picture trip id means a remote image: its URL is built from that id
				// and the URL-encoded picture name, and the file is stored in the active pictures
				// directory.
				fragment.getImageLoader().loadImageFromUrl(pictureName, "https://cdn.example/img/" + pictureTripId + "/original/" + Synchronisation.urlEncode(pictureName),
						photoIv, fragment.getAppContext(), false, StoragePaths.getInstance(fragment.getAppContext()).getActivePicturesDir(fragment.getAppContext()), true);
			}
			else {
				fragment.getImageLoader().loadImage(pictureName, photoIv, fragment.getAppContext(), false, false,
						false, true);
			}
		}

		if ( poiTripExists ) {
			rowHolder.checkVisitedView.setVisibility(View.VISIBLE);
		}
		else {
			rowHolder.checkVisitedView.setVisibility(View.INVISIBLE);
		}

		rowHolder.titleView.setText(poiName);
		// rating
		rowHolder.ratingView.setVisibility(View.VISIBLE);
		rowHolder.ratingView.setRating(cursor.getFloat(ratingColumn), true);
		// favourite
		if ( cursor.getFloat(favoriteColumn) == 1 ) {
			rowHolder.favoriteView.setVisibility(View.VISIBLE);
		} else {
			rowHolder.favoriteView.setVisibility(View.INVISIBLE);
		}

		rowHolder.useInTripView.setVisibility(cursor.getInt(usedInTripColumn) == 1 ? View.VISIBLE : View.INVISIBLE);
		rowHolder.addressView.setText(cursor.getString(categoryNameColumn));

		DialogUtils.bindCityArea(rowHolder.cityAreaView, metricUnits, cursor, municipalityColumn,
				cityAreaColumn);

		// getColumnIndex returns -1 when a column is absent. With a distance column the stored
		// value is converted and formatted. Without one, the distance is computed from the
		// fragment's location. Without a location, the text is cleared.
		if (fragment.location != null && distanceColumn != -1) {
			rowHolder.distanceView.setText(GeoUtils.formatDistance(context,
					GeoUtils.convertDistance(cursor.getDouble(distanceColumn)), fragment.isTablet));

		} else if (fragment.location != null) {
			// if we have location but no distance value from DB
			// we will try to calculate by our own algorithm
			double longitude = cursor.getDouble(longitudeColumn);
			double latitude = cursor.getDouble(latitudeColumn);
			double calculatedDistance = GeoUtils.distanceBetween(fragment.location.getLatitude(),
					fragment.location.getLongitude(), latitude, longitude);
			rowHolder.distanceView.setText(GeoUtils.formatDistance(context, calculatedDistance, fragment.isTablet));
		} else {
			rowHolder.distanceView.setText("");
		}

		// Price range
		int priceRange = cursor.getInt(priceRangeColumn);
		// A zero or negative range hides the icon but keeps its space with INVISIBLE, so row
		// layouts stay aligned.
		if ( priceRange > 0 ) {
			rowHolder.priceRangeView.setPriceRange(priceRange, false);
			rowHolder.priceRangeView.setVisibility(View.VISIBLE);
		} else {
			rowHolder.priceRangeView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// While the fragment is inactive, the passed cursor is not adopted but closed, and the
		// adapter keeps its current one.
		if ( !fragment.isInactive() ) {
			bindColumns(cursor);
			super.changeCursor(cursor);
		} else if ( cursor != null && cursor != getCursor() ) {
			// The identity check keeps the adapter from closing the cursor it is still displaying.
			cursor.close();
		}
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Unlike changeCursor, this also adopts cursors while inactive. The returned old cursor is
		// not closed here, so the caller owns it.
		bindColumns(cursor);
		return super.swapCursor(cursor);
	}
	
	/**
	 * These indexes belong to the current cursor. Each is -1 for a column the query did not
	 * return, and bindView reads them without rechecking.
	 */
	private int idColumn;
	private int municipalityColumn;
	private int pictureColumn;
	private int nameColumn;
	private int ratingColumn;
	private int categoryNameColumn;
	private int distanceColumn;
	private int latitudeColumn;
	private int longitudeColumn;
	private int priceRangeColumn;
	private int usedInTripColumn;
	private int cityAreaColumn;
	private int tripIdColumn;
	private int poiTripIdColumn;
	private int favoriteColumn;
	private int visitedColumn;
	private int poiTripColumn;
	private int symbolColumn;
	private int pictureTripIdColumn;
	private int hasYelpColumn;
	/**
	 * Passed to bindCityArea for every row.
	 */
	private boolean metricUnits;

	
}
