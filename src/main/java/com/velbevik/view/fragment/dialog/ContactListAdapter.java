/*
 * Adapter for the contact picker. Each row's views are inflated once and an IconItemViewHolder is
 * kept in the view's tag; on every bind, the title and icon columns are copied into that holder.
 * The two column positions are cached for each cursor.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;

final class ContactListAdapter extends ResourceCursorAdapter {

    final ContactListFragment fragment;

    private int titleIndex;
    private int iconIndex;

    ContactListAdapter(ContactListFragment fragment) {
        super(fragment.getActivity().getApplicationContext(), R.layout.list_view_v3_item, null, 0);

        this.fragment = fragment;

        // No cursor exists yet, so the indexes keep their default of 0 until one is supplied.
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

        result.setTag(new IconItemViewHolder(result));

        return result;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        final IconItemViewHolder viewHolder =
                (IconItemViewHolder) view.getTag();

        viewHolder.title.setText(cursor.getString(titleIndex));
        viewHolder.icon.setText(cursor.getString(iconIndex));
    }

    @Override
    public final void changeCursor(final Cursor cursor) {
        // The cached positions are updated before the superclass takes the cursor, so rows bound
        // afterwards read the correct columns.
        updateColumnIndexes(cursor);
        super.changeCursor(cursor);
    }

    @Override
    public final Cursor swapCursor(final Cursor newCursor) {
        updateColumnIndexes(newCursor);
        return super.swapCursor(newCursor);
    }
}
