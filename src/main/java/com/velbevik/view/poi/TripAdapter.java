/*
 * Binds the shared-POI cursor of LinkedPoiDetailFragment to trip rows that show a title and a
 * symbol. A tap writes preference entries, keyed by PageUrlSource values plus the trip activity's
 * class name, then opens the trip-related POI screen. newView creates the holder and listener once
 * per row view; bindView refreshes the holder's count and index, which the listener reads at tap
 * time.
 */
package com.velbevik.view.poi;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.view.PageUrlSource;
import com.reor_global.barbados.guide.R;

public final class TripAdapter extends ResourceCursorAdapter {

    final LinkedPoiDetailFragment fragment;

    public TripAdapter(final LinkedPoiDetailFragment fragmentParent, Cursor c, Context context) {
        super(context, R.layout.trip_activity_fragment_travel_row, c, 0);
        fragment = fragmentParent;
    }

    /**
     * Column positions are fixed at 2 for the title and 1 for the symbol and are never looked up
     * by name, so every cursor given to this adapter needs that layout.
     */
    private int titleColumnIndex = 2;

    private int symbolColumnIndex = 1;

    @Override
    public final View newView(final Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.trip_activity_fragment_travel_row, parent, false);
        final PoiViewHolder holder = new PoiViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PageUrlSource dataSource = fragment.getPageUrlSource();

                StringBuilder sb = new StringBuilder();
                sb.append(dataSource.getHash());
                sb.append(GuideHtmlPoiTripActivity.class.getName());
                fragment.preferences.setBoolean(sb.toString(), true);

                StringBuilder sb1 = new StringBuilder();
                sb1.append(dataSource.getBaseUrl());
                sb1.append(GuideHtmlPoiTripActivity.class.getName());
                fragment.preferences.setBoolean(sb1.toString(), false);

                StringBuilder sb2 = new StringBuilder();
                sb2.append(dataSource.getFileName());
                sb2.append(GuideHtmlPoiTripActivity.class.getName());
                // Stores column 0 of the tapped row, which bindView read into holder.count, rather
                // than the parent POI id.
                fragment.preferences.setInt(sb2.toString(), holder.count);

                StringBuilder sb3 = new StringBuilder();
                sb3.append(dataSource.getGuideName());
                sb3.append(GuideHtmlPoiTripActivity.class.getName());
                // holder.index is the cursor position of the tapped row.
                fragment.preferences.setInt(sb3.toString(), holder.index);

                StringBuilder sb4 = new StringBuilder();
                sb4.append(dataSource.getFormat());
                sb4.append(GuideHtmlPoiTripActivity.class.getName());
                fragment.preferences.setInt(sb4.toString(), fragment.poi.subjectId);

                // This flag's key is fixed and not tied to any activity or source value.
                fragment.preferences.setBoolean("KY_IS_DETAIL_VIEW_OPEN", true);

                StringBuilder sb5 = new StringBuilder();
                sb5.append("ID_SHARE_POI");
                sb5.append(GuideHtmlPoiTripActivity.class.getName());
                fragment.preferences.setInt(sb5.toString(), fragment.poi.serverId);

                final GuideNavigator instance = GuideNavigator.getInstance();
                instance.openHtmlPoi(fragment.getActivity(), GuideHtmlUserPoiRelatedFromTripActivity.class);

            }
        });
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor c) {
        PoiViewHolder holder = (PoiViewHolder) view.getTag();
        // Column 0 must hold an int; its value reaches the tap handler through the holder.
        holder.count = c.getInt(0);
        holder.index = c.getPosition();
        holder.titlePoiView.setText(c.getString(titleColumnIndex));
        holder.subjectView.setText(c.getString(symbolColumnIndex));
    }
}
