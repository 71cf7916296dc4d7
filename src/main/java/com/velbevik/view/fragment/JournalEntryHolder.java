package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base holder class for journal entry item. Stores data (e.g. POI ID, item ID) required for
 * functional actions (e.g. share, delete) and toggles the edit mode on long click and touch.
 */
class JournalEntryHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    /** Journal item ID */
    public int itemId;
    /** POI Item attraction ID */
    public int poiId;

    /** Outer class instance. */
    final JournalAdapter adapter;

    /**
     * Creates new instance.
     * 
     * @param adapter Parent journal adapter
     * @param itemView View
     */
    public JournalEntryHolder(final JournalAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // A long click enters edit mode for this entry. The next touch down on any row leaves edit
        // mode.
        itemView.setOnLongClickListener(this);
        itemView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the tap that ends
                // edit mode triggers no click.
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && (adapter.fragment.editMode)) {
                    adapter.fragment.editMode = false;
                    adapter.fragment.selectedId = -1;
                    // The fragment's adapter is null after onDestroy.
                    if(adapter.fragment.adapter!=null) {
                        adapter.fragment.adapter.notifyDataSetChanged();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.fragment.editMode = true;
        // Only the entry whose itemId equals selectedId shows its delete button.
        adapter.fragment.selectedId = itemId;
        if(adapter.fragment.adapter!=null) {
            adapter.fragment.adapter.notifyDataSetChanged();
        }
        return true;
    }

}
