/*
 * Keeps a LinearListView's children in step with its adapter: a change rebuilds every child
 * through getView, passing the previous children back in order as convert views, and an
 * invalidation removes them all. Only the list field is read by the methods.
 */
package com.velbevik.view.component.list;

import android.database.DataSetObserver;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ListDataObserver extends DataSetObserver {

    final LinearListView listView;
    LinearListView list;

    public ListDataObserver(LinearListView linearlistview, LinearListView list) {
        listView = linearlistview;
        this.list = list;
    }

    /**
     * Rebuilds the child views from the adapter, offering the previous
     * children for reuse.
     */
    @Override
    public final void onChanged() {
        List oldViews = new ArrayList(list.getChildCount());

        // The children are snapshotted before removeAllViews; with three old children and five
        // items, positions 0 to 2 get an old view and positions 3 and 4 get null.
        for (int i = 0; i < list.getChildCount(); i++)
            oldViews.add(list.getChildAt(i));

        Iterator iterator = oldViews.iterator();
        list.removeAllViews();

        for (int i = 0; i < list.adapter.getCount(); i++) {
            View oldView = null;
            if (iterator.hasNext())
                oldView = (View) iterator.next();
            View newView = list.adapter.getView(i, oldView, list);
            list.addView(newView);
        }

        super.onChanged();
    }

    @Override
    public final void onInvalidated() {
        list.removeAllViews();
        super.onInvalidated();
    }
}
