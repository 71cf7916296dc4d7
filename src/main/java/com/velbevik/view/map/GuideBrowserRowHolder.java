/*
 * Caches the views of one guide browser row so the adapter can fill them without searching the
 * layout again. The poi id, coordinates, cursor row and trip flag that the adapter writes are
 * inherited from RowHolderBase.
 */
package com.velbevik.view.map;

import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.reor_global.barbados.guide.R;

final class GuideBrowserRowHolder extends RowHolderBase {
    /** Row view. */
    public View rowView;

    /** Title label. */
    public TextView titleView;
    /** Rating bar. */
    public RatingTextView ratingView;
    /** Address label. */
    public TextView addressView;
    /** Picture thumb. */
    public PositionImageView pictureView;
    /** Add to trip button. */
    public final AddRemoveButtonTextView addButton;
    /** Price Range. */
    public PriceIconTextView priceView;

    public GuideBrowserRowHolder(final View rowViewNew) {
        this.rowView = rowViewNew;
        // Each view is looked up once in the inflated row. An id missing from the layout leaves
        // its field null.
        addButton = (AddRemoveButtonTextView) rowView.findViewById(R.id.addToPoiListTB);
        titleView = (TextView) rowView.findViewById(R.id.poiTitleTV);
        ratingView = (RatingTextView) rowView.findViewById(R.id.poiRatingBarRB);
        addressView = (TextView) rowView.findViewById(R.id.poiAdressTV);
        priceView = (PriceIconTextView) this.rowView.findViewById(R.id.priceRangeIV);
        pictureView = (PositionImageView) rowViewNew.findViewById(R.id.pictureThumbPIV);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // This returns the current title text when the title view exists, so the result changes as
        // the row is rebound. Otherwise it falls back to the inherited toString.
        if (titleView != null) {
            return titleView.getText().toString();
        } else {
            return super.toString();
        }
    }
}
