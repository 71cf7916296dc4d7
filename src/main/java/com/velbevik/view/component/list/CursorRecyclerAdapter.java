package com.velbevik.view.component.list;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * An adapter backed by a Cursor. While a position is selected, the item count is one lower than
 * the row count, e.g. 10 rows give 9 items.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    boolean dataValid;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private Cursor cursor;
    private int idColumn;
    private DataSetObserver changeObserver;

    public CursorRecyclerAdapter(Cursor c) {
        cursor = c;
        dataValid = cursor != null;
        // Unlike swapCursor, a missing "_id" column does not throw here and leaves idColumn at -1.
        idColumn = dataValid ? cursor.getColumnIndex("_id") : -1;
        changeObserver = new CursorDataObserver(this, (byte) 0);
        if (cursor != null) {
            cursor.registerDataSetObserver(changeObserver);
        }
    }

    public final Cursor getCursor() {
        return cursor;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public final void setSelectedPosition(int position) {
        // Any position of 0 or more lowers getItemCount by one. A row hidden before shows again.
        if (this.selectedPosition != RecyclerView.NO_POSITION)
            notifyItemInserted(this.selectedPosition);
        this.selectedPosition = position;
        if (position != RecyclerView.NO_POSITION)
            notifyItemRemoved(position);
    }

    /**
     * While a position is selected, the item count is one lower and the rows
     * around it are bound with their cursor position shifted accordingly.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (selectedPosition != RecyclerView.NO_POSITION) {
            if (selectedPosition == position
                    && (selectedPosition + 1) <= getItemCount()) {
                if (moveCursorTo(position + 1))
                    bindCursor(holder, cursor, position + 1);
            } else if (position < selectedPosition) {
                if (moveCursorTo(position))
                    bindCursor(holder, cursor, position);
            } else if (position > selectedPosition) {
                if (moveCursorTo(position + 1))
                    bindCursor(holder, cursor, position + 1);
            }
        } else {
            if (moveCursorTo(position))
                bindCursor(holder, cursor, position);
        }
    }

    public abstract void bindCursor(VH holder, Cursor cursor, int position);


    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no valid cursor or the position is out of range. The cursor is
        // moved as a side effect.
        return dataValid
                && cursor != null
                && cursor.moveToPosition(position)
                ? cursor.getLong(idColumn)
                : 0;
    }


    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            final int count = cursor.getCount();
            return count - (selectedPosition >= 0 ? 1 : 0);
        } else
            return 0;
    }

    protected final boolean moveCursorTo(int position) {
        // This relies on dataValid being false whenever the cursor is null, which the constructor
        // and swapCursor maintain.
        return dataValid
                && cursor.moveToPosition(position);
    }

    /**
     * Swap in a new Cursor, returning the old Cursor. The returned old Cursor
     * is <em>not</em> closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = null;
        // The selection is cleared even when the same cursor is passed in again.
        selectedPosition = RecyclerView.NO_POSITION;
        if (newCursor == this.cursor) {
            return null;
        } else {
            oldCursor = this.cursor;
            if (oldCursor != null && this.changeObserver != null) {
                oldCursor.unregisterDataSetObserver(this.changeObserver);
            }

            this.cursor = newCursor;
            if (cursor != null) {
                if (this.changeObserver != null) {
                    this.cursor.registerDataSetObserver(this.changeObserver);
                }

                // This throws if there is no "_id" column. At that point the new cursor is already
                // stored and observed, while dataValid and idColumn keep their old values.
                int id = newCursor.getColumnIndexOrThrow("_id");
                this.idColumn = id;
                this.dataValid = true;
                this.notifyDataSetChanged();
            } else {
                this.idColumn = -1;
                this.dataValid = false;
                this.notifyDataSetChanged();
            }

            return oldCursor;
        }
    }

    public final void clearSelectedPosition() {
        // Only the field is reset; no change notification is sent here.
        this.selectedPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Returns the adapter's own cursor moved to the row, so a later move by any caller changes
     * what it points at. The position is not range-checked.
     */
    public final Object getItem(int position) {
        if (dataValid && this.cursor != null) {
            this.cursor.moveToPosition(position);
            return this.cursor;
        } else {
            return null;
        }
    }
}
