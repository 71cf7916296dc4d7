/*
 * Holds references to the subviews of one POI list row. They are looked up once when the row is
 * created, so binding a recycled row only sets values.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.reor_global.barbados.guide.R;

/**
 * POI row holder
 */
final class PoiRowHolder {
	/**
	 * Each lookup is cast to its widget type, so a layout that gives one of these ids to a
	 * different view type makes construction throw.
	 */
	public PoiRowHolder(View rowView) {
		cityAreaView = (TextView) rowView.findViewById(R.id.cityAreaTV);
		distanceView = (TextView) rowView.findViewById(R.id.poiDistanceTV);
		titleView = (TextView) rowView.findViewById(R.id.poiTitleTV);
		ratingView = (RatingTextView) rowView.findViewById(R.id.poiRatingBarRB);
		addressView = (TextView) rowView.findViewById(R.id.poiAdressTV);
		priceRangeView = (PriceIconTextView) rowView.findViewById(R.id.priceRangeIV);
		thumbView = (ViewGroup) rowView.findViewById(R.id.poiThumbRL);
		favoriteView = rowView.findViewById(R.id.favoriteIV);
		useInTripView = rowView.findViewById(R.id.useInTripIV);
		photoView = (PositionImageView) rowView.findViewById(R.id.photoIV);
		checkVisitedView = (TextView) rowView.findViewById(R.id.checkVisiteIV);
		chevronView = (TextView) rowView.findViewById(R.id.chevronTV);
	}

	/**
	 * Overwritten by the adapter on every bind, so they always describe the POI currently shown in
	 * a recycled row.
	 */
	public int poiId;
	public int tripId;

	public TextView cityAreaView;
	public final TextView distanceView;
	public final TextView titleView;
	public RatingTextView ratingView;
	public final TextView addressView;
	public PriceIconTextView priceRangeView;
	public final ViewGroup thumbView;
	public View favoriteView;
	public View useInTripView;
	public final PositionImageView photoView;
	public final TextView checkVisitedView;
	public final TextView chevronView;
}
