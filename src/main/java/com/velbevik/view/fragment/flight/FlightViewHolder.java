/*
 * Caches the three child views of one airline row plus that row's name and codes, which
 * FlightResultsAdapter.bindView fills and the tap handlers read back.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

/**
 * This is a view holder for flight item
 */
final class FlightViewHolder {
    public TextView airlineNameView, referenceIdView;
    public ImageView logoView;
    public String airlineName;
    public String iataCode;
    public String icaoCode;

    public FlightViewHolder(final View view) {
        airlineNameView = (TextView) view.findViewById(R.id.airLineNameTV);
        referenceIdView = (TextView) view.findViewById(R.id.refIdTV);
        logoView = (ImageView) view.findViewById(R.id.hearderTransportLogoIV);
    }
}
