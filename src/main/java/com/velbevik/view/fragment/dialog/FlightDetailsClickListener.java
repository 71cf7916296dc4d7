/*
 * Opens FlightDetailsDialog with the flight JSON serialized to a string, using the activity's
 * support fragment manager.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import org.json.JSONObject;

import com.velbevik.util.AppUtils;

final class FlightDetailsClickListener implements View.OnClickListener {

    final VoyageDetailDialog dialog;
    final JSONObject json;

    FlightDetailsClickListener(VoyageDetailDialog owner, JSONObject json) {
        dialog = owner;
        this.json = json;
    }

    @Override
    public final void onClick(View view) {
        try {
            FlightDetailsDialog.showDetails(dialog.getActivity().getSupportFragmentManager(), json.toString());
        } catch (Exception exception) {
            // Any exception while showing the dialog, such as a null activity, is only logged and
            // the click has no other effect.
            AppUtils.logException(exception, false);
        }
    }
}
