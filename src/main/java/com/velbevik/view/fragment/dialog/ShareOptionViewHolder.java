/*
 * Row view for one share option: it hides the icon and centers and colors the label. On click it
 * runs the action named by type, which ShareOptionsAdapter sets while binding.
 */
package com.velbevik.view.fragment.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velbevik.location.LocationProvider;
import com.reor_global.barbados.guide.R;

final class ShareOptionViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    final com.velbevik.view.fragment.dialog.ShareOptionsAdapter adapter;
    public String type;
    public TextView label;

    public ShareOptionViewHolder(com.velbevik.view.fragment.dialog.ShareOptionsAdapter adapter,
            View itemView) {
        super(itemView);

        this.adapter = adapter;

        itemView.setOnClickListener(this);

        itemView.findViewById(R.id.iconITV)
                .setVisibility(View.GONE);

        this.label = (TextView) itemView
                .findViewById(R.id.itemBtn1);
        this.label.setTextColor(adapter.textColor);
        this.label.setGravity(Gravity.CENTER);
    }

    @Override
    public final void onClick(View v) {

        // LOC_TYPE passes the last known location, which may be null; shareLocation then starts a
        // location request instead of sharing. SHARE_TYPE builds the itinerary intent in a
        // background task. Any other or unset type does nothing.
        if ("LOC_TYPE".equals(type)) {
            adapter.fragment.shareLocation(LocationProvider
                    .getInstance().getLastLocation());
        } else if ("SHARE_TYPE".equals(type)) {
            new ItineraryShareTask(adapter.fragment)
                    .execute(new Void[0]);
        }
    }
}
