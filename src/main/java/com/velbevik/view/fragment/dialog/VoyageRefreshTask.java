/*
 * Refetches the voyage holding this item as an ActionTask. onPreExecute disables the delete
 * button, doInBackground fetches through TravelHelper, and onPostExecute tells a
 * FlightActionListener the search is cleared and closes the dialog.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.storage.AuthService;
import com.velbevik.storage.TravelHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.police.ActionTask;
import com.velbevik.view.fragment.flight.FlightActionListener;

import org.json.JSONObject;

final class VoyageRefreshTask implements ActionTask {

    final VoyageDetailDialog dialog;
    final JSONObject json;

    VoyageRefreshTask(VoyageDetailDialog owner, JSONObject json) {
        dialog = owner;
        this.json = json;
    }

    @Override
    public final Object doInBackground() {
        try {
            int voyageId = json.optInt("voyage_id");
            // The fetch runs only when AuthService finds the item with this id inside voyage
            // voyage_id; otherwise nothing is fetched.
            if (AuthService.findVoyageItem(dialog.getActivity().getApplicationContext(), voyageId, json.optInt("id")) != null) {
                TravelHelper.fetchVoyage(voyageId, (AbstractMtripActivity) dialog.getActivity(),
                        new AuthService(dialog.getActivity().getApplicationContext(), dialog.getLocalDatabase()));
            }
        } catch (Exception exception) {
            // Any failure is logged with the flag true, and the task still finishes with a null
            // result.
            AppUtils.logException(exception, true);
        }
        return null;
    }

    @Override
    public final boolean onPostExecute(Object result) {
        if (!dialog.isActivityGone()) {
            dialog.deleteBtn.setEnabled(false);

            // A parent fragment listener takes precedence over the activity; when neither
            // implements FlightActionListener, only the dismissal happens.
            if (dialog.getParentFragment() instanceof FlightActionListener)
                ((FlightActionListener) dialog.getParentFragment()).onSearchCleared();
            else if (dialog.getActivity() instanceof FlightActionListener)
                ((FlightActionListener) dialog.getActivity()).onSearchCleared();
            dialog.dismiss();
        }
        // false is returned on every path, including when the activity is gone and nothing else
        // runs.
        return false;
    }

    @Override
    public final void onPreExecute() {
        dialog.deleteBtn.setEnabled(false);
    }

    @Override
    public final boolean canExecute() {
        return true;
    }
}
