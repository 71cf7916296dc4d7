/*
 * Adds the views of a trip map row to the trip poi data, so TripMapAdapter.bindView can fill them
 * directly. The views are looked up once in the constructor, and any view missing from the layout
 * stays null.
 */
package com.velbevik.view.map;

import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.reor_global.barbados.guide.R;

final class TripRowHolder extends TripPoiData {
    /** Address. */
    public TextView addressView;
    /** Picture thumb. */
    public PositionImageView pictureView;
    /** Position TextView.*/
    public TextView positionView;
    /** Walk Icon.*/
    public View walkView;
    /** Time TextView.*/
    public TextView timeView;
    /** Rating bar. */
    public RatingTextView ratingView;
    /** Title TextView. */
    public TextView titleView;

    public TripRowHolder(final View view) {


        timeView = (TextView) view.findViewById(R.id.poiTimeTV);
        titleView = (TextView) view.findViewById(R.id.poiTitleTV);
        ratingView = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
        addressView = (TextView) view.findViewById(R.id.poiAdressTV);
        pictureView = (PositionImageView) view.findViewById(R.id.pictureThumbPIV);
        positionView = (TextView) view.findViewById(R.id.positionTV);
        walkView = view.findViewById(R.id.walkIV);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Returns the shown title when the title view exists; otherwise it falls back to the
        // position, id and day period summary from TripPoiData.
        if (titleView != null) {
            return titleView.getText().toString();
        } else {
            return super.toString();
        }
    }
}
