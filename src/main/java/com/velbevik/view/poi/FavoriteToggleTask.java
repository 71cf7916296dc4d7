/*
 * Flips the poi's favorite flag, which is kept in poi.closed, in the dao on a background thread,
 * then mirrors it in favoriteToggle. The toggle is disabled in onPreExecute and enabled again in
 * onPostExecute's finally block, so taps cannot start overlapping flips while one is pending.
 * Tracking is sent only when a favorite is added.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class FavoriteToggleTask extends AsyncTask<Void, Object, Void> {

    final PoiDetailFragment owner;



    FavoriteToggleTask(PoiDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    protected  Void doInBackground(Void ... voids) {
        return toggleFavorite();
    }

    private Void toggleFavorite() {
        try {
            // poi.closed holds the favorite state here. It is written back only when setFavorite
            // reports success, so after a failed write onPostExecute shows the old value again.
            final boolean isSet = owner.poi.closed;
            if (owner.getDao().setFavorite(!isSet, owner.poi.dbId)) {
                owner.poi.closed = !isSet;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if(!owner.isActivityGone()) {
            try {
                owner.favoriteToggle.setChecked(owner.poi.closed);
                // Only setting the flag on a poi with a positive poiId is tracked; removals and
                // pois with poiId 0 are not.
                if(owner.poi.closed && owner.poi.poiId > 0) {
                    ((AbstractMtripActivity)owner.getActivity()).trackEvent("Favorites", "add", owner.poi.name, false, true);
                }
            } catch (Exception ex) {
                AppUtils.logException(ex, false);
            } finally {
                if(owner.favoriteToggle != null) {
                    // This is in finally so the button works again even when setChecked or the
                    // tracking call throws.
                    owner.favoriteToggle.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the button is already off when the dao
        // write starts.
        owner.favoriteToggle.setEnabled(false);
    }


}
