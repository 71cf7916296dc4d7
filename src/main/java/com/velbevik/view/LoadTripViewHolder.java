/*
 * Holds one trip row. bind fills the title and a date range and records the row's position. A
 * click on the row starts a LoadTripTask for the item at that position, fetched through the
 * adapter.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.model.TravelSummary;
import com.reor_global.barbados.guide.R;

/**
 * holder of Adapter for GuideLoadTripActivity.java
 */
final class LoadTripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TextView titleText;
    public final TextView dateText;
    private int position;

    final LoadTripAdapter adapter;

    public LoadTripViewHolder(LoadTripAdapter adapter, View layout) {
        super(layout);

        this.adapter = adapter;

        titleText = (TextView) layout.findViewById(R.id.titleNameTV);
        dateText = (TextView) layout.findViewById(R.id.dateTV);

        layout.setOnClickListener(this);
    }

    public final void bind(TravelSummary travelSummuary, int position) {
        this.position = position;
        titleText.setText(travelSummuary.title);
        if (adapter.activity.dateFormat != null) {
            // Dates are written only when the activity has a date format, as "start-end" with both
            // dates formatted the same way.
            dateText.setText(adapter.activity.dateFormat.format(travelSummuary.startDate) + "-" + adapter.activity.dateFormat.format(travelSummuary.endDate));
        }
    }

    @Override
    public final void onClick(View v) {
        // Each click runs a fresh task; for a stale position getItem hands null to it, which the
        // task reports as a failed load.
        new LoadTripTask(adapter.activity).execute(adapter.getItem(position));
    }
}
