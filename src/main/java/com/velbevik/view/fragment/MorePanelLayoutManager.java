/*
 * Linear layout manager for the More panel list whose canScrollVertically always returns true,
 * whatever the list holds.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

final class MorePanelLayoutManager extends LinearLayoutManager
{
    final MorePanelFragment fragment;
    
    MorePanelLayoutManager(final MorePanelFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
    
    @Override
    public final boolean canScrollVertically() {
        return true;
    }
}
