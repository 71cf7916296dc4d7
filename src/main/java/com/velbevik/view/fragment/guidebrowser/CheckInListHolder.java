/*
 * Displays one check-in row: bindDefaultView copies a cursor row into cached child views, using
 * the column indexes held by CheckInListAdapter and the settings, location and images of its
 * fragment. Each bind also starts a background check of whether the POI was updated. The title is
 * recoloured only if the holder still shows the same POI when that check ends. A click opens a
 * journal note editor for the bound POI with request code 249, whose result
 * GuideBrowserCheckInFragment handles.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.list.CursorItemView;
import com.velbevik.view.fragment.PoiLoadResult;
import com.velbevik.view.journal.GuideTripJournalEditNoteActivityNEW;
import com.velbevik.view.journal.GuideTripJournalEditNoteOnlyActivity;
import com.reor_global.barbados.guide.R;

final class CheckInListHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CursorItemView {
	public final TextView addressView;
	final CheckInListAdapter adapter;
	public View addButton;
	public TextView cityAreaView;
	public final View featuredView;
	public View favoriteIcon;
	/**
	 * Id of the POI currently bound; onClick reads it, and the update check compares against it to
	 * detect that the holder was recycled.
	 */
	public int poiId;
	public RatingTextView ratingView;
	public final TextView distanceView;
	public final TextView titleView;
	public PriceIconTextView priceView;
	public final ViewGroup thumbContainer;
	public final PositionImageView photoView;
	public final TextView visitedView;
	public View useInTripIcon;

	public CheckInListHolder(CheckInListAdapter adapter,
			View view) {
		super(view);
		this.adapter = adapter;
		view.setOnClickListener(this);
		featuredView = view
				.findViewById(R.id.featuredIV);
		cityAreaView = ((TextView) view
				.findViewById(R.id.cityAreaTV));
		distanceView = ((TextView) view
				.findViewById(R.id.poiDistanceTV));
		titleView = ((TextView) view
				.findViewById(R.id.poiTitleTV));
		ratingView = ((RatingTextView) view
				.findViewById(R.id.poiRatingBarRB));
		addressView = ((TextView) view
				.findViewById(R.id.poiAdressTV));
		priceView = ((PriceIconTextView) view
				.findViewById(R.id.priceRangeIV));
		thumbContainer = ((ViewGroup) view
				.findViewById(R.id.poiThumbRL));
		addButton = view
				.findViewById(R.id.addToPoiListTB);
		addButton.setVisibility(View.VISIBLE);
		favoriteIcon = view
				.findViewById(R.id.favoriteIV);
		useInTripIcon = view
				.findViewById(R.id.useInTripIV);
		photoView = ((PositionImageView) view
				.findViewById(R.id.photoIV));
		visitedView = ((TextView) view
				.findViewById(R.id.checkVisiteIV));
		distanceView.setVisibility(View.VISIBLE);
	}

	public final void bindDefaultView(Cursor cursor) {
		// Featured styling is reset first because holders are recycled. The check uses > 0, so an
		// index of 0 or a missing column (-1) leaves the background as a previous bind set it.
		featuredView.setVisibility(View.GONE);
		if (adapter.featuredColumn > 0) {
			if (cursor.getInt(adapter.featuredColumn) == 1) {
				featuredView.setVisibility(View.VISIBLE);
				itemView.setBackgroundColor(AppUtils.getColor(adapter.fragment.getAppContext(),R.color.TGFeaturedColor));
			}else{
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}
		int i = cursor.getInt(adapter.idColumn);
		GuideBrowserCheckInFragment.initStatics();
		// Resetting to grey clears a main colour left on this recycled holder by a previous POI.
		titleView.setTextColor(adapter.fragment.greyColor);

		// highlights the title once the POI turns out to be updated
		AsyncTask task = new AsyncTask() {
			@Override
            protected Object doInBackground(Object[] params) {
				PoiLoadResult result = null;
				Integer[] poiIds = (Integer[]) params;
				// Runs off the main thread and returns null once the fragment is destroyed, so
				// onPostExecute then changes nothing.
				if (!CheckInListHolder.this.adapter.fragment.isDestroyed()) {
					PoiLoadResult loaded = new PoiLoadResult();
					Integer id = poiIds[0];
					if (id != null) {
						loaded.poiId = id;
						loaded.updated = CheckInListHolder.this.adapter.fragment.isPoiUpdated(
								CheckInListHolder.this.adapter.fragment.lastRefreshDate,
								CheckInListHolder.this.adapter.fragment.getDatabase(), id);
						result = loaded;
					}	
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute((PoiLoadResult) result);
				// onPostExecute runs on the main thread after bindDefaultView has returned, so
				// poiId already holds the bound id. A mismatch means the holder was rebound: for
				// example, a check for POI 12 that finishes after the row switched to POI 40
				// leaves the title grey.
				if (!CheckInListHolder.this.adapter.fragment.isDestroyed() && result != null
						&& ((PoiLoadResult) result).updated
						&& ((PoiLoadResult)result).poiId == CheckInListHolder.this.poiId) {
					CheckInListHolder.this.titleView.setTextColor(CheckInListHolder.this.adapter.fragment.mainColor);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		task.execute(new Integer[]{i});

		poiId = i;
		String name = cursor
				.getString(adapter.nameColumn);
		// A row counts as visited only when the visit flag is 1 and the visit trip equals
		// fragment.tripId.
		boolean visited = cursor.getInt(adapter.visitedColumn) == 1;
		// Example: a visit flag of 1 with visit trip 7 while tripId is 5 counts as not visited, so
		// the marker stays invisible.
		if (visited && adapter.fragment.tripId == cursor.getInt(adapter.visitTripColumn)) {
			visited = true;
		} else {
			visited = false;
		}
		boolean showPicture;
		if (adapter.fragment.guideModel != null && adapter.fragment.guideModel.showPictures) {
				showPicture = true;
		} else {
			showPicture = false;
		}
		// The thumbnail is shown only when guideModel exists and enables pictures. The symbol is
		// set on the image view before the image is loaded.
		if (showPicture) {
			thumbContainer.setVisibility(View.VISIBLE);
            photoView.symbol = cursor.getString(adapter.symbolColumn);
            adapter.fragment.loadImage(photoView,cursor.getString(adapter.pictureColumn), cursor.getInt(adapter.pictureIdTripColumn));
		} else {
			thumbContainer.setVisibility(View.GONE);
		}
		if (visited) {
			visitedView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the marker's space in the layout, unlike GONE.
			visitedView.setVisibility(View.INVISIBLE);
		}
		titleView.setText(name);
		if((adapter.fragment.guideModel != null) && (adapter.fragment.guideModel.showRating)) {
			ratingView.setVisibility(View.VISIBLE);
			ratingView.setRating(cursor.getFloat(adapter.ratingColumn), true);
		} else {
			ratingView.setVisibility(View.INVISIBLE);
		}
		// The favorite flag is read as a float, and the icon is shown only for exactly 1.0.
		if (cursor.getFloat(adapter.favoriteColumn) == 1.0F) {
			favoriteIcon.setVisibility(View.VISIBLE);
		} else {
			favoriteIcon.setVisibility(View.INVISIBLE);
		}
		if(cursor.getInt(adapter.usedInTripColumn) == 1) {
			useInTripIcon.setVisibility(View.VISIBLE);
		} else {
			useInTripIcon.setVisibility(View.INVISIBLE);
		}
		addressView.setText(cursor.getString(adapter.categoryNameColumn));
		DialogUtils.bindLocation(cityAreaView, adapter.showPrices, cursor, adapter.municipalityColumn, adapter.cityAreaColumn);
		double distance = 0.0D;
		// A MatrixCursor carries a ready-made distance string. Otherwise a stored distance column
		// is converted and formatted; without that column, the distance from lastLocation to the
		// row's coordinates is computed. With no last location the text is empty.
		if ((cursor instanceof MatrixCursor)) {
			distanceView.setText(cursor.getString(adapter.distanceColumn));
		} else if ((adapter.fragment.lastLocation != null) && (adapter.distanceColumn != -1)) {
			distance = cursor.getDouble(adapter.distanceColumn);
			distanceView.setText(GeoUtils.formatDistance(adapter.fragment.getAppContext(),GeoUtils.convertDistance(distance), adapter.fragment.gpsEnabled));
		} else if(adapter.fragment.lastLocation != null) {
			double longitude = cursor.getDouble(adapter.longitudeColumn);
			double latitude = cursor.getDouble(adapter.latitudeColumn);
			distanceView.setText(GeoUtils.formatDistance(adapter.fragment.getAppContext(),GeoUtils.distanceBetween(adapter.fragment.lastLocation.getLatitude(), adapter.fragment.lastLocation.getLongitude(), latitude, longitude), adapter.fragment.gpsEnabled));
		} else {
			distanceView.setText("");

		}
		int priceRange = cursor.getInt(adapter.priceRangeColumn);
		// A price range of zero or below hides the price view.
		if(priceRange > 0) {
			priceView.setPriceRange(priceRange, false);
			priceView.setVisibility(View.VISIBLE);
		} else {
			priceView.setText("jjj");
			priceView.setVisibility(View.INVISIBLE);
		}
	}

	// opens the journal note editor for this POI
	public final void onClick(View view) {
		GuideNavigator.getInstance();
		Fragment fragment = adapter.fragment;
		int id = poiId;
		// A POI id of 0 or below opens the note-only editor; a positive id opens the full editor.
		Class activityClass = id <= 0 ? GuideTripJournalEditNoteOnlyActivity.class : GuideTripJournalEditNoteActivityNEW.class;
		Intent intent = new Intent(fragment.getActivity(), activityClass);
		intent.putExtra("ID_POI_KEY", id);
		intent.putExtra("facebook-session", -1);
		intent.putExtra("KY_d", -1L);
		intent.putExtra("KY_IS_O_M", false);
		intent.putExtra("KY_F_US_B_P", true);
		// Request code 249 is matched in GuideBrowserCheckInFragment.onActivityResult.
		fragment.startActivityForResult(intent, 249);
	}
}
