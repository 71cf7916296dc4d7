/*
 * Holds the inputs SaveReviewClickListener validated and reaches the activity and POI id through
 * that listener. The background step writes to the database and preferences and returns a status.
 * The main-thread steps send handler messages before and after the work and turn the status into
 * the activity result.
 */
package com.velbevik.view;

import android.app.Activity;
import android.os.AsyncTask;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

/**
 * Saves the rating, name and review off the main thread, then closes the activity, with RESULT_OK when the save succeeded.
 */
final class SaveReviewTask extends AsyncTask<Object, Object, Object> {
    final float rating;
    final String name;
    final String description;
    final SaveReviewClickListener clickListener;

    SaveReviewTask(SaveReviewClickListener clickListener, float rating, String name, String description)
    {
        this.clickListener = clickListener;
        this.rating = rating;
        this.name = name;
        this.description = description;
    }

    private Integer submitReview()
    {
        try
        {
            AttractionDao attractionDao = clickListener.activity.getDatabase();
            // The bar's 0-based index becomes a 1-based rating, so index 3 is stored as 4; the max
            // guards against a negative index.
            attractionDao.rate(clickListener.poiId, Math.max(0.0F, this.rating) + 1.0F);
            // Saving the name here is what PrefillReviewerNameTask reads back on the next visit.
            AppPreferences.setAgencyName(this.name, clickListener.activity.getApplicationContext());
            // The flag is true when the new text differs from the stored text ignoring case, so
            // "Nice" against a stored "nice" gives false.
            attractionDao.addReview(clickListener.poiId, this.description, clickListener.activity.getApplicationContext(), !this.description.equalsIgnoreCase(attractionDao.getReviewText(clickListener.poiId)), clickListener.activity);
        }
        catch (Exception e)
        {
            // Errors are logged, and the activity finishes with RESULT_CANCELED instead of RESULT_OK.
            AppUtils.logException(e, false);
            return Integer.valueOf(0);
        }
        // Success returns -1 and failure 0; if a later step throws, the writes made by earlier
        // steps stay in place.
        return Integer.valueOf(-1);

    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return submitReview();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Integer status = (Integer)result;
        super.onPostExecute(status);
        // Nothing is set or finished if the activity is already closing.
        if (!clickListener.activity.isFinishing())
        {
            if (status.intValue() == 1) {
                AutoSyncHelper.startAutoSync(clickListener.activity, 1);
            }
            clickListener.activity.sendProgressMessage(95);
            // Any status other than 0, including the -1 success value, gives RESULT_OK.
            clickListener.activity.setResult(status.intValue() == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
            clickListener.activity.finish();
        }
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        clickListener.activity.sendHandlerMessage(95);
    }
}
