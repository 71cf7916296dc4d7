/*
 * Loads, on a loader thread, the two strings for the trip name field: a hint built from the guide
 * name and the main trip's current title.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.dao.AttractionDao;
import com.reor_global.barbados.guide.R;

final class TripNameLoader extends AsyncTaskLoader<String[]> {
    final TripSettingActivity activity;

    TripNameLoader(TripSettingActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final String[] loadInBackground() {
        String[] result;
        try {
            String[] values = new String[2];
            Object[] formatArgs = new Object[1];
            AttractionDao dao = this.activity.getDatabase();
            this.activity.getApplicationContext();
            formatArgs[0] = dao.getGuideName(true);
            values[0] = this.activity.getString(R.string.My_Itinerary___STRING, formatArgs);
            values[1] = this.activity.getDatabase().getMainTrip().title;
            result = values;
        } catch (Exception e) {
            // Any failure gives null, which onLoadFinished ignores, leaving the field as it was.
            result = null;
        }

        return result;
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        // AsyncTaskLoader does not load by itself; forceLoad runs loadInBackground on every start,
        // since no result is cached.
        this.forceLoad();
    }
}
