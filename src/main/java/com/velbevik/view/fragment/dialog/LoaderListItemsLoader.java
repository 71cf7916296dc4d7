/*
 * Loads the owning fragment's items by calling its getItems() in loadInBackground, which runs off
 * the main thread.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.util.DebugLog;

final class LoaderListItemsLoader extends AsyncTaskLoader {

    final LoaderListDialogFragment fragment;

    LoaderListItemsLoader(LoaderListDialogFragment owner, Context context) {
        super(context);
        fragment = owner;
    }

    @Override
    public final Object loadInBackground() {
        new DebugLog("AbstractListItemIconTVDialog.getItems()");
        return fragment.getItems();
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        // AsyncTaskLoader starts no load by itself; forcing one here means every start reloads,
        // since no result is kept.
        forceLoad();
    }
}
