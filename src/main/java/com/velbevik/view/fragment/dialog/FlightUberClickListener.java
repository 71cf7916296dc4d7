/*
 * Does the same place-based destination building as for an address, but only when the task's label
 * is not blank; a blank label makes the click do nothing.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;

final class FlightUberClickListener implements View.OnClickListener {

    final FlightUberCheckTask task;

    FlightUberClickListener(FlightUberCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        if (!AppUtils.isBlankString(task.label)) {
            String address = task.json.optString("street1");
            // When street1 is blank, the place name doubles as the address.
            if (AppUtils.isBlankString(address))
                address = AppUtils2.defaultIfEmpty(task.json.optString("name"), "");
            String city = task.json.optString("city");
            // Example: street1 "A" and city "B" give "A, B"; a blank city keeps "A".
            if (!AppUtils.isBlankString(city))
                address = (new StringBuilder()).append(address).append(", ").append(city).toString();
            String name = AppUtils2.defaultIfEmpty(task.json.optString("name"), "");
            address = AppUtils2.defaultIfEmpty(address, "");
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
            // The coordinates were cast from double to float; -500 lies outside both the valid
            // latitude and longitude ranges.
            destination = (new com.d.a.a.a.e()).a().a(latitude, longitude, name, address).b();
            (new com.d.a.a.a.b()).a(task.label).a(destination).a().a(task.dialog.getContext());
        }
    }
}
