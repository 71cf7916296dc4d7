/*
 * Looks up the visit id linked to the fragment's selectedId on a background thread. If a visit id
 * is found and the fragment is still live, it opens the trip step dialog for the stored position
 * with that visit id. The dialog's editable flag comes from showEditable, and the dialog is marked
 * as having a selection only when selectedId is positive.
 */
package com.velbevik.view.fragment.trip;

import android.os.AsyncTask;
import android.util.Log;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.DetailOrigin;

final class LoadLinkedPoiTask extends AsyncTask {
    final TripPagerFragment outer;
    final int position;

    LoadLinkedPoiTask(TripPagerFragment outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchLinkedId();
    }

    @Override
    protected final void onPostExecute(Object object) {
        Integer result = (Integer) object;
        super.onPostExecute(result);

        // A failed lookup returns null, so no dialog is opened.
        if (!outer.isReleased() && result != null) {
            GuideNavigator.getInstance().showTripStepDialog(position, outer.selectedId,
                    result, outer.getActivity(), outer.showEditable, (outer.selectedId > 0) ? true : false, DetailOrigin.TRIP, outer.getChildFragmentManager());
        }
    }

    private Integer fetchLinkedId() {
        try {
            return outer.getDatabase().getVisitIdAt(outer.selectedId);
        } catch (Exception e) {
            Log.e("LoadLinkedPoiTask", "Visit id lookup failed for " + outer.selectedId, e);
        }
        return null;
    }
}
