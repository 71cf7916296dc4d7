/*
 * Builds a name and an address from the place JSON and pairs them with the dialog's current
 * location, or -500 for both coordinates. It passes these through the com.d.a.a.a call chain with
 * the task's label and the dialog's context.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;

final class AddressUberClickListener implements View.OnClickListener {

    final AddressUberCheckTask task;

    AddressUberClickListener(AddressUberCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        String address = task.json.optString("street1");
        // A blank street falls back to the place name, so the name can appear both as name and as
        // address.
        if (AppUtils.isBlankString(address))
            address = AppUtils2.defaultIfEmpty(task.json.optString("name"), "");
        String city = task.json.optString("city");
        // Example: street1 "A" and city "B" give "A, B"; a blank city leaves the street alone.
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
        destination = (new com.d.a.a.a.e()).a().a(latitude, longitude, name, address).b();
        (new com.d.a.a.a.b()).a(task.label).a(destination).a().a(task.dialog.getContext());
    }
}
