/*
 * Loads the saved review for the POI named by the activity's ID_POI_KEY extra on a background
 * thread and hands it to the activity's loader callbacks.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.model.PoiComment;
import com.velbevik.util.AppUtils;

final class PoiReviewLoader extends AsyncTaskLoader<PoiComment> {
    final GuideRateReviewActivity activity;
    PoiReviewLoader(GuideRateReviewActivity activity, Context ctx)
    {
        super(ctx);
        this.activity = activity;
    }

    private PoiComment loadPoi()
    {
        try
        {
            return this.activity.getDatabase().loadAttractionReview(this.activity.getIntent().getIntExtra("ID_POI_KEY", -10));

        }
        catch (Exception e)
        {
            // Any failure is logged and yields null, which the activity shows as empty fields.
            AppUtils.logException(e, false);
        }
        return null;
    }

    @Override
    public final PoiComment loadInBackground() {
        return loadPoi();
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }
}
