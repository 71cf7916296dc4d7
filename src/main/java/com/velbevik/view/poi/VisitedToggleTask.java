/*
 * Flips the poi's visited state. The background thread writes the opposite of
 * visitedToggle.checked for the main trip's dayNumber. The UI thread then flips the toggle and,
 * for a new visit, calls checkStatus on the activity. The toggle is disabled while the write runs
 * and enabled again afterwards while the activity exists.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class VisitedToggleTask extends AsyncTask<Void, Object, Boolean> {
    final PoiDetailFragment owner;

    VisitedToggleTask(PoiDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    protected  Boolean doInBackground (Void ... params) {
        return toggleVisited();
    }

    private Boolean toggleVisited() {
        try {
            AttractionDao attractionDao = owner.getDao();
            attractionDao.setPoiVisited(!owner.visitedToggle.checked,
                    owner.poi.dbId, attractionDao.getMainTrip().dayNumber);
            // Returns the new state, worked out from checked, which has not changed yet. It
            // returns null when the write or the main-trip lookup throws.
            return !owner.visitedToggle.checked;
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean visited) {
        super.onPostExecute(visited);
        if (!owner.isActivityGone()) {
            try {
                // When the write failed, visited is null. Unboxing it throws into the catch, so
                // the toggle is not flipped and only the finally block runs.
                if (visited) {
                    ((AbstractMtripActivity)owner.getActivity()).checkStatus("poi", "visited", owner.poi.name);
                }
                // The toggle is flipped locally instead of being read back from the dao.
                owner.visitedToggle.setChecked(!owner.visitedToggle.checked);
            } catch(Exception e) {
                AppUtils.logException(e, false);
            } finally {
                if(owner.visitedToggle != null) {
                    // This is in finally so the toggle works again even when checkStatus or
                    // setChecked throws.
                    owner.visitedToggle.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(owner.visitedToggle != null) {
            // Disabled before the background write, so a second tap cannot read checked while a
            // flip is pending.
            owner.visitedToggle.setEnabled(false);
        }
    }
}
