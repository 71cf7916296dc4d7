/*
 * Background loader for the help fragment. It reads the help records from the fragment's database
 * off the main thread and hands them to the fragment's loader callbacks.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.model.Record;

import java.util.ArrayList;

final class HelpItemsLoader extends AsyncTaskLoader<ArrayList<Record>>
{
    final MorePanelHelpFragment fragment;
    
    HelpItemsLoader(final MorePanelHelpFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
    
    @Override
    public final ArrayList<Record> loadInBackground() {
        return this.loadHelpItems();
    }
    
    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        // Because forceLoad runs on every start, the help records are read again each time the
        // loader starts; no earlier result is reused.
        this.forceLoad();
    }
    
    private ArrayList<Record> loadHelpItems() {
        ArrayList<Record> helpItems = null;
        try {
            // Any exception while reading leaves the result null. The fragment's onLoadFinished
            // ignores a null result, so the list keeps what it had.
            helpItems = this.fragment.getDatabase().getHelpItems();
        }
        catch (Exception ex) {}
        return helpItems;
    }
}
