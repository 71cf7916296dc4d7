/*
 * Runs when the in-trip button is tapped. The toggle is disabled, owner.isFavorite() is read in
 * the background as the in-trip state, and on the UI thread the toggle is re-enabled and checked
 * by the same rules as updateInTripToggle. Last, buildShareBundle starts AddToTripTask, which does
 * the actual add or removal and any dialog. So this task only refreshes the shown state before the
 * change. When browserType is null, the toggle stays disabled and no AddToTripTask starts.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class InTripToggleTask extends AsyncTask<Void, Object, Boolean> {
    final PoiDetailFragment owner;

    InTripToggleTask(PoiDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(Void ... params) {
        return queryInTrip();
    }

    @Override
    protected void onPostExecute(Boolean visit) {
        super.onPostExecute(visit);
        if(!owner.isActivityGone()) {
            // With no browser mode, for example after onDestroy cleared it, everything below is
            // skipped, including re-enabling the toggle.
            if(owner.browserType != null) {
                if(owner.inTripToggle != null) {
                    owner.inTripToggle.setEnabled(true);
                }
                // The trip activity always shows the real state. Among other modes, only the three
                // add-to-trip modes show it; every other mode shows the toggle unchecked.
                if (((AbstractMtripActivity)owner.getActivity()) instanceof GuideHtmlPoiTripActivity) {
                    if (visit) {
                        // queryInTrip never returns null, so unboxing visit here is safe.
                        owner.inTripToggle.setChecked(true);
                    } else {
                        owner.inTripToggle.setChecked(false);
                    }
                } else if(owner.browserType != null) {
                    switch (owner.browserType) {
                        case GUIDE_BROWSER_ACCO:
                        case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                        case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                            if (visit) {
                                owner.inTripToggle.setChecked(true);
                            } else {
                                owner.inTripToggle.setChecked(false);
                            }
                            break;
                        default:
                            owner.inTripToggle.setChecked(false);
                            break;
                    }
                } else {
                    owner.inTripToggle.setChecked(false);
                }
                switch (owner.browserType) {
                    case GUIDE_BROWSER_ACCO:
                        break;
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                        break;
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                        break;
                    default:
                        break;
                }
                // Starts AddToTripTask on every tap that gets this far, so the trip change always
                // follows the state refresh.
                owner.buildShareBundle();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(owner.inTripToggle != null) {
            owner.inTripToggle.setEnabled(false);
        }

    }

    private Boolean queryInTrip() {
        try {
            // Runs on the background thread. Any exception is logged and counts as not in the
            // trip.
            return owner.isFavorite();
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return false;
    }

}
