/*
 * Finds the title and photo views once per inflated row so SuggestedTourAdapter can rebind
 * recycled rows; poiId and position are rewritten on each bind.
 */
package com.velbevik.view.poi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

/**
 * Holds the views of one suggested tour row.
 */
final class SuggestedTourViewHolder {

    public int poiId;

    public int position;

    public final TextView titleView;

    public ImageView photoView;

    public SuggestedTourViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.titlePoiTv);
        photoView = (ImageView) view.findViewById(R.id.photoSuggestedTourIV);
    }
}
