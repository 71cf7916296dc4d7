/*
 * Shows one coupon row and opens its POI on click. bindRow records the row's cursor position and
 * POI id, styles featured rows, and loads a thumbnail through the fragment when the guide settings
 * allow it. onClick passes both recorded values to the fragment's openPoi.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.view.component.PositionImageView;
import com.reor_global.barbados.guide.R;

final class CouponListHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener {
	/**
	 * Cursor position from the last bind, passed to openPoi together with poiId.
	 */
	public int cursorPosition;
	public final View featuredView;
	public final TextView titleView;
	public int poiId;
	final CouponListAdapter adapter;
	public final ViewGroup thumbContainer;
	public final PositionImageView photoView;

	public CouponListHolder(CouponListAdapter adapter,
			View view) {
		super(view);
		this.adapter = adapter;
		view.setOnClickListener(this);
		featuredView = view
				.findViewById(R.id.featuredIV);
		titleView = (TextView) view
				.findViewById(R.id.poiTitleTV);
		thumbContainer = (ViewGroup) view
				.findViewById(R.id.poiThumbRL);
		photoView = (PositionImageView) view
				.findViewById(R.id.photoIV);
	}

	public final void onClick(View view) {
		adapter.fragment.openPoi(poiId, cursorPosition);
	}

	public void bindRow(Cursor cursor) {
		cursorPosition = cursor.getPosition();
		featuredView.setVisibility(View.GONE);
		// An index of 0 or -1 skips featured styling, leaving the background from any previous
		// bind.
		if (adapter.featuredColumn > 0) {
			if (cursor.getInt(adapter.featuredColumn) == 1) {
				featuredView
						.setVisibility(View.VISIBLE);
				itemView.setBackgroundColor(
						AppUtils.getColor(adapter.fragment.getAppContext(),
								R.color.TGFeaturedColor));
			}else {
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}
		int i = cursor.getInt(adapter.idColumn);
		poiId = i;
		String name = cursor
				.getString(adapter.nameColumn);
		// Pictures need guide settings, and then either the global showPictures flag, or picture
		// support together with a row flag of 1. For example, showPictures false with pictures
		// enabled and a row flag of 0 hides the thumbnail.
		boolean showPicture = adapter.fragment.guideSettings != null
				&& (adapter.fragment.guideSettings.showPictures
				|| (adapter.fragment.guideSettings.isPictureEnabled()
				&& cursor.getInt(adapter.showPictureColumn) == 1));
		if (showPicture ) {
			thumbContainer
					.setVisibility(View.VISIBLE);
			photoView.symbol =
					cursor.getString(adapter.symbolColumn);
            adapter.fragment.loadPicture(photoView,
                    cursor.getString(adapter.pictureColumn),
                    cursor.getInt(adapter.pictureIdTripColumn));
		} else {
			thumbContainer.setVisibility(View.GONE);
		}
		titleView.setText(name);
	}
}
