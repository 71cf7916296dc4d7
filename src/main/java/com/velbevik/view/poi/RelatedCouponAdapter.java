/*
 * Binds a cursor of POIs related to a coupon to rows that show a title and a symbol. A tap writes
 * preference entries for the coupon-related POI screen and then opens it. Column positions are
 * looked up by name when the adapter is built and on every swapCursor, so bindView reads the
 * current cursor's layout. newView creates the holder and its click listener once per row view,
 * and bindView refreshes the count and index the listener reads.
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

public final class RelatedCouponAdapter extends ResourceCursorAdapter {

    final PoiCouponFragment fragment;

    public RelatedCouponAdapter(PoiCouponFragment fragmentParent, Cursor c, Context context) {
        // Flags 0 registers no content observer or auto-requery; newView also inflates the same
        // layout explicitly.
        super(context, R.layout.guide_html_poi_related_to_coupon, c, 0);
        fragment = fragmentParent;
        // Runs after the field initializers, so a non-null cursor replaces the default indices.
        updateColumnIndices(c);
    }

    /**
     * Fallback positions used until a cursor is seen; a null cursor leaves the current values.
     */
    private int titleColumnIndex = 2;

    private int symbolColumnIndex = 1;

    private void updateColumnIndices(Cursor c) {
        if (c != null) {
            // getColumnIndex returns -1 for a column the cursor lacks.
            titleColumnIndex = c.getColumnIndex("ZA_ZNAME");
            symbolColumnIndex = c.getColumnIndex("ZSYMBOL");
        }
    }

    @Override
    public final View newView(final Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.guide_html_poi_related_to_coupon, parent, false);
        final PoiViewHolder holder = new PoiViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageUrlSource dataSource = fragment.getPageUrlSource();

                StringBuilder sb = new StringBuilder();
                // Each key joins one PageUrlSource value with the activity class name.
                sb.append(dataSource.getHash());
                sb.append(GuideHtmlCouponRelatedActivity.class.getName());
                fragment.preferences.setBoolean(sb.toString(), true);

                StringBuilder sb1 = new StringBuilder();
                sb1.append(dataSource.getBaseUrl());
                sb1.append(GuideHtmlCouponRelatedActivity.class.getName());
                fragment.preferences.setBoolean(sb1.toString(), false);

                StringBuilder sb2 = new StringBuilder();
                sb2.append(dataSource.getFileName());
                sb2.append(GuideHtmlCouponRelatedActivity.class.getName());
                fragment.preferences.setInt(sb2.toString(), fragment.poi.dbId);

                StringBuilder sb3 = new StringBuilder();
                sb3.append(dataSource.getGuideName());
                sb3.append(GuideHtmlCouponRelatedActivity.class.getName());
                // holder.index is the cursor position of the row last bound to this view, read at
                // click time.
                fragment.preferences.setInt(sb3.toString(), holder.index);

                StringBuilder sb4 = new StringBuilder();
                sb4.append(dataSource.getFormat());
                sb4.append(GuideHtmlCouponRelatedActivity.class.getName());
                fragment.preferences.setInt(sb4.toString(), fragment.poi.subjectId);

                StringBuilder sb5 = new StringBuilder();
                sb5.append("ID_SHARE_POI");
                sb5.append(GuideHtmlCouponRelatedActivity.class.getName());
                fragment.preferences.setInt(sb5.toString(), fragment.poi.serverId);
                final GuideNavigator instance = GuideNavigator.getInstance();
                instance.openHtmlPoi(fragment.getActivity(), GuideHtmlCouponRelatedActivity.class);

            }
        });
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        PoiViewHolder holder = (PoiViewHolder) view.getTag();
        // Column 0 is always read as an int into holder.count, independent of the name lookup.
        holder.count = cursor.getInt(0);
        holder.index = cursor.getPosition();
        holder.titlePoiView.setText(cursor.getString(titleColumnIndex));
        holder.subjectView.setText(cursor.getString(symbolColumnIndex));
    }

    @Override
    public final Cursor swapCursor(Cursor newCursor) {
        updateColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }
}
