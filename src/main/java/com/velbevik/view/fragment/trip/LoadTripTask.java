/*
 * Rebuilds the list for this fragment's page. The background step asks the fragment for a cursor
 * of header and place rows for pageNumber + 1. The UI step wraps that cursor in a new
 * TripActivityAdapter, replaces the sticky header decoration and restores any saved scroll
 * position.
 */
package com.velbevik.view.fragment.trip;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.view.adapter.header.HeaderWrapperAdapter;
import com.reor_global.barbados.guide.R;

final class LoadTripTask extends AsyncTask {
    final TripPagerFragment outer;

    LoadTripTask(TripPagerFragment outer) {
        this.outer = outer;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadTripCursor();
    }

    @Override
    protected final void onPostExecute(Object object) {
        Cursor cursor = (Cursor) object;
        super.onPostExecute(cursor);
        if (!outer.isReleased() && outer.itemList != null) {
            try {
                TripActivityAdapter adapter = new TripActivityAdapter(outer, cursor);
                outer.itemList.setAdapter(adapter);
                // Walks backwards so that removing a decoration does not shift the indices still
                // to be checked; otherwise header decorations from earlier loads would pile up.
                for (int i = outer.itemList.getItemDecorationCount() - 1; i >= 0; i--) {
                    if (outer.itemList.getItemDecorationAt(i) instanceof HeaderWrapperAdapter) {
                        outer.itemList.removeItemDecoration(outer.itemList.getItemDecorationAt(i));
                    }
                }
                HeaderWrapperAdapter overlay = new HeaderWrapperAdapter(adapter, outer.getResources().getDimension(R.dimen.edge_lenght));
                // Inserted at index 0, ahead of the spacing decoration added in onCreateView.
                outer.itemList.addItemDecoration(overlay, 0);
                String key = outer.getGuideName();
                // The position saved by onMoreInfoRequested is applied once and then removed, so
                // later reloads do not jump back to it; a stored 0 means there is nothing to
                // restore.
                if (outer.preferences.getInt(key) > 0) {
                    outer.itemList.scrollToPosition(outer.preferences.getInt(key));
                    outer.preferences.remove(key);
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    private Cursor loadTripCursor() {
        new DebugLog("LoadTripAsyncTask");
        try {
            return outer.buildPoiCursor(outer.pageNumber + 1);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return null;
    }
}
