/*
 * Tells a poi fragment whether its point is in the active trip. onPreExecute calls the fragment's
 * onRefresh, and doInBackground returns computeVisibility. onPostExecute hands the Boolean to
 * onVisibilityChanged unless the fragment has become unavailable.
 */
package com.velbevik.view.poi;

import com.velbevik.session.AppSession;
import com.velbevik.enums.BrowserMode;
import com.velbevik.util.AppUtils;
import com.velbevik.view.async.BackgroundTask;

public final class PoiVisibilityTask extends BackgroundTask {
    final AbstractPoiFragment fragment;
    protected PoiVisibilityTask(final AbstractPoiFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    protected final Object doInBackground() {
        return computeVisibility();
    }
    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean visible = (Boolean) result;
        if (!fragment.isUnavailable()) {
            fragment.onVisibilityChanged(visible);
        }
    }
    /**
     * Tells whether the point is in the trip, for the browser modes that add to it
     */
    private Boolean computeVisibility() {
        boolean isFavorite = false;
        try {
            if (!fragment.isUnavailable()) {
                final BrowserMode browserMode = AppSession.getInstance().browserMode;
                if (browserMode != null) {
                    // Only GUIDE_BROWSER_ACCO and the two add-to-trip modes ask the fragment. Any
                    // other mode, a null mode, an unavailable fragment or an exception leaves the
                    // answer false, so the cast in onPostExecute never sees null.
                    switch (browserMode) {
                        case GUIDE_BROWSER_ACCO:
                        case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                        case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                            isFavorite = fragment.isFavorite();
                            break;
                        default:
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return isFavorite;
    }
    @Override
    protected final void onPreExecute() {
        fragment.onRefresh();
    }
}
