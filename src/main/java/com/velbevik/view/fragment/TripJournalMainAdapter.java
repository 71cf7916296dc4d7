/*
 * Adapts a cursor of trip journal rows to a RecyclerView, creating a TripJournalViewHolder for
 * each row and letting it bind itself from the cursor. It starts with no cursor, resets the
 * fragment's decoration when constructed, and fixes column indexes 0 to 7 once a non-null cursor
 * is swapped in. removeItem works through the base class's selected position.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.reor_global.barbados.guide.R;

final class TripJournalMainAdapter extends CursorRecyclerAdapter {

    final GuideTripJournalMainFragment fragment;
    int firstColumn;
    int secondColumn;

    int thirdColumn;
    int lastColumn;
    int fourthColumn;
    int fifthColumn;
    int sixthColumn;
    int seventhColumn;


    public TripJournalMainAdapter(final GuideTripJournalMainFragment fragment) {
        super(null);
        this.fragment = fragment;
        bindColumns(null);
        fragment.getDecoration().reset();
    }

    private void bindColumns(final Cursor cursor) {
        if (cursor != null) {
            // Indexes are fixed by position rather than looked up by name, so the query's columns
            // must come in this order.
            firstColumn = 0;
            secondColumn = 1;
            thirdColumn = 2;
            fourthColumn = 3;
            fifthColumn = 4;
            sixthColumn = 5;
            seventhColumn = 6;
            lastColumn = 7;
        }
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // Recycled views keep whatever visibility they last had, so each bind sets it back to
        // visible.
        holder.itemView.setVisibility(View.VISIBLE);
        ((TripJournalViewHolder)holder).bind(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        bindColumns(newCursor);
        return super.swapCursor(newCursor);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final LayoutInflater inflater = (LayoutInflater) fragment.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.guide_trip_journal_main_activity_row, parent, false);
            final RecyclerView.ViewHolder res = new TripJournalViewHolder(this, view);
            return res;

    }

    public final int getCount() {
        return getItemCount();
    }

    /** Binds every row again. */
    public final void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Hides the row at this list position (a swiped journal) until the cursor is swapped. With a
     * row already hidden, the rows from it on sit one cursor row further.
     */
    public final void removeItem(int position) {
        final int hidden = getSelectedPosition();
        // Example: with row 2 already selected, removing list position 3 selects 4, while removing
        // position 1 selects 1; with nothing selected, the position is used as given.
        setSelectedPosition(hidden != RecyclerView.NO_POSITION && position >= hidden ? position + 1 : position);
    }
}
