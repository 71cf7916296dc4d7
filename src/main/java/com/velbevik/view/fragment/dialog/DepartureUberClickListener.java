/*
 * Builds a departure address from the voyage JSON, pairs it with the dialog's current location or
 * -500 sentinels, and passes it with the label through the com.d.a.a.a call chain.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;

final class DepartureUberClickListener implements View.OnClickListener {

    final DepartureUberCheckTask task;

    DepartureUberClickListener(DepartureUberCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        String address = task.json.optString("departure_address");
        String city = task.json.optString("departure_city");
        // Example: "A" and "B" give "A, B". There is no fallback when departure_address is empty,
        // so the city still gets the separator.
        if (!AppUtils.isBlankString(city))
            address = (new StringBuilder()).append(address).append(", ").append(city).toString();
        // The arrival_airport value is used as the destination name, next to the departure
        // address.
        String airport = AppUtils2.defaultIfEmpty(task.json.optString("arrival_airport"), "");
        String fullAddress = AppUtils2.defaultIfEmpty(address, "");
        float latitude;
        float longitude;
        com.d.a.a.a.d destination;
        // -500 marks an unknown position
        if (task.hasLocation)
            latitude = (float) task.dialog.location.getLatitude();
        else
            latitude = -500F;
        if (task.hasLocation)
            longitude = (float) task.dialog.location.getLongitude();
        else
            longitude = -500F;
        destination = (new com.d.a.a.a.e()).a().a(latitude, longitude, airport, fullAddress).b();
        (new com.d.a.a.a.b()).a(task.label).a(destination).a().a(task.dialog.getContext());
    }
}
