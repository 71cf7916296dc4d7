package com.velbevik.view.fragment.guidebrowser;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemAccessChecker;

/**
 * Saves the holder's POI as accommodation off the UI thread, then opens the trip on the UI thread.
 */
final class AddPoiTask extends AsyncTask<Void, Void, Void> {

    final PoiViewHolder viewHolder;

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

        // This runs even when saveToTrip caught and logged an exception.
        GuideNavigator.getInstance().loadDataAsync(viewHolder.adapter.fragment.getActivity(),
                viewHolder.adapter.fragment.getDao()
        );
    }

    private Void saveToTrip() {
        try {
            viewHolder.adapter.fragment.getDao()
                    .addAccommodation(viewHolder.poiId,
                            (ItemAccessChecker) (AbstractMtripActivity) viewHolder.adapter.fragment.getActivity()
                    );
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        return null;
    }
}
