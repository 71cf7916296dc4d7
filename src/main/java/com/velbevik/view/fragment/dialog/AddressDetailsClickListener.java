/*
 * Opens the flight details dialog for a stored JSON record when a view is clicked, passing the
 * record as text through the owning dialog's activity fragment manager.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import org.json.JSONObject;

import com.velbevik.util.AppUtils;

final class AddressDetailsClickListener implements View.OnClickListener {

    final VoyageDetailDialog dialog;
    /**
     * Kept by reference and turned into text on each click, so later changes to this object appear
     * in the details.
     */
    final JSONObject json;

    AddressDetailsClickListener(VoyageDetailDialog owner, JSONObject json) {
        dialog = owner;
        this.json = json;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Without an attached activity this throws. The error is only logged.
            FlightDetailsDialog.showDetails(dialog.getActivity().getSupportFragmentManager(), json.toString());
        } catch (Exception exception) {
            AppUtils.logException(exception, false);
        }
    }
}
