package com.velbevik.view.poi;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

/**
 * Holds the views of one coupon related poi row.
 */
public final class CouponPoiViewHolder {

    /**
     * Rewritten on every bind and read by the click listener at tap time.
     */
    public int poiId;

    public int position;

    public final TextView titleView;

    public CouponPoiViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.titlePoiTv);
    }
}
