/*
 * A LinearLayout that holds one child view per item of a plain Adapter, with no recycling or
 * scrolling of its own; a ListDataObserver rebuilds the children whenever the adapter reports a
 * change.
 */
package com.velbevik.view.component.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {

    ListDataObserver observer = new ListDataObserver(this, this);
    Adapter adapter;

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final Adapter getAdapter() {
        return adapter;
    }

    public final void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first so its later changes no longer rebuild this
        // layout.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // Passing null only unregisters and clears the field; the children remain.
        if (adapter != null) {
            this.adapter.registerDataSetObserver(observer);
            // Removing the children before the first rebuild means none of the old adapter's views
            // are offered for reuse.
            removeAllViews();
            observer.onChanged();
        }
    }
}
