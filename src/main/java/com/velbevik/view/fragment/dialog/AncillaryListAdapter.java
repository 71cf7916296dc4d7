/*
 * Binds rows of the ancillary cursor to list items. newView inflates the item layout and stores an
 * AncillaryViewHolder in its tag, and bindView fills the holder's title and icon text from the
 * current row. Column positions are cached and refreshed whenever a cursor is set, so bindView
 * never looks them up per row.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;

final class AncillaryListAdapter extends ResourceCursorAdapter {

    final AncillaryListFragment fragment;

    private int titleIndex;
    private int iconIndex;

    AncillaryListAdapter(AncillaryListFragment fragment) {
        super(fragment.getActivity().getApplicationContext(), R.layout.list_view_v3_item, null, 0);

        this.fragment = fragment;

        // The adapter starts without a cursor, so this call changes nothing and both indexes stay
        // 0 until changeCursor or swapCursor supplies one.
        updateColumnIndexes(null);
    }

    private void updateColumnIndexes(Cursor cursor) {
        if(cursor != null) {
            titleIndex = cursor.getColumnIndex("title");
            iconIndex = cursor.getColumnIndex("icon");
        }
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View result = inflater.inflate(R.layout.list_view_v3_item, parent, false);

        result.setTag(new AncillaryViewHolder(result));

        return result;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        final AncillaryViewHolder viewHolder =
                (AncillaryViewHolder) view.getTag();

        viewHolder.titleView.setText(cursor.getString(titleIndex));
        viewHolder.iconView.setText(cursor.getString(iconIndex));
    }

    @Override
    public final void changeCursor(final Cursor cursor) {
        // The indexes are refreshed before the superclass takes the cursor, because rows bound
        // after the swap must already use the new column positions.
        updateColumnIndexes(cursor);
        super.changeCursor(cursor);
    }

    @Override
    public final Cursor swapCursor(final Cursor newCursor) {
        updateColumnIndexes(newCursor);
        return super.swapCursor(newCursor);
    }
}
