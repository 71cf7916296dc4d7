/*
 * Saves a point of interest as the trip's accommodation off the main thread, then either shows an
 * error toast or reloads the guide data. doInBackground calls saveToTrip, which records the
 * outcome in saveFailed. onPostExecute reads that flag on the main thread, and AsyncTask runs it
 * after the background step has finished.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemAccessChecker;
import com.reor_global.barbados.guide.R;

final class AddPoiTask extends AsyncTask<Void, Void, Void> {

    final PoiViewHolder viewHolder;

    private boolean saveFailed;

    AddPoiTask(PoiViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveToTrip();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // When the save failed, tell the user and do not open the trip.
        if (saveFailed) {
            MtripUtils.showEndToastResource(viewHolder.adapter.fragment.getActivity(),
                    R.string.An_error_has_occured__please_try_later);
            return;
        }
        GuideNavigator.getInstance().loadDataAsync(viewHolder.adapter.fragment.getActivity(),
                viewHolder.adapter.fragment.getDao()
        );
    }

    private Void saveToTrip() {
        try {
            // The DAO's boolean result is inverted, so a false return counts as a failure just as
            // a thrown exception does.
            saveFailed = !viewHolder.adapter.fragment.getDao()
                    .addAccommodation(viewHolder.poiId,
                            (ItemAccessChecker) (AbstractMtripActivity) viewHolder.adapter.fragment.getActivity()
                    );
        } catch (Exception e) {
            AppUtils.logException(e, false);
            saveFailed = true;
        }

        return null;
    }
}
