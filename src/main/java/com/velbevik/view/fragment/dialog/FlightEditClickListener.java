/*
 * Opens FlightResultDialog with a voyage's JSON, passed as a string with true as the last
 * argument, but only for a Plane transport.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import org.json.JSONObject;

import com.velbevik.view.fragment.flight.FlightResultDialog;

final class FlightEditClickListener implements View.OnClickListener {

    final VoyageDetailDialog dialog;
    final JSONObject json;

    /**
     * Compared case-insensitively with Plane, so a value such as plane also matches; a null value
     * never matches, because equalsIgnoreCase returns false for null.
     */
    final String transport;

    FlightEditClickListener(VoyageDetailDialog owner, String transportType, JSONObject json) {
        dialog = owner;
        transport = transportType;
        this.json = json;
    }

    @Override
    public final void onClick(View view) {
        // Only Plane reacts. The result dialog goes to the child fragment manager, under this
        // dialog.
        if ("Plane".equalsIgnoreCase(transport)) {
            FlightResultDialog.showFlightResultDialog(dialog.getChildFragmentManager(), json.toString(), true);
        }
    }
}
