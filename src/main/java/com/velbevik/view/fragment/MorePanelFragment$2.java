package com.velbevik.view.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager for the More panel list. It keeps the fragment passed in by the caller.
 */
final class MorePanelFragment$2 extends LinearLayoutManager
{
    final MorePanelFragment fragment;
    
    MorePanelFragment$2(final MorePanelFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
    
    @Override
    public final boolean canScrollVertically() {
        // The override always answers true.
        return true;
    }
}
