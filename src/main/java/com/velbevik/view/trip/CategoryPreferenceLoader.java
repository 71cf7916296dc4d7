/*
 * Loads the category cursor for the Genius screen's preference list on a loader thread;
 * TripGeniusActivity creates it for loader id 0 and turns a null result into an empty list.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.view.async.AsyncCursorLoader;

final class CategoryPreferenceLoader extends AsyncCursorLoader {
    final TripGeniusActivity activity;

    CategoryPreferenceLoader(TripGeniusActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Cursor loadCursor() {
        try {
            AttractionDao dao = this.activity.getDatabase();
            Cursor categories = dao.queryCategories();
            return AppUtils.ensureCursorLoaded(categories);
        } catch (Exception ex) {
            // A failure is logged and yields null, which onLoadFinished turns into a null adapter.
            AppUtils.logException(ex, false);
            return null;
        }
    }

    @Override
    public final Cursor loadInBackground() {
        return this.loadCursor();
    }
}
