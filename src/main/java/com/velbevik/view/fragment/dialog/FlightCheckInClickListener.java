/*
 * On click, shows OnlineCheckingDialog while the flight is more than 24 hours away; otherwise it
 * opens booking for the stored name with -1 and an empty string.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.view.AbstractMtripActivity;

final class FlightCheckInClickListener implements View.OnClickListener {

    final VoyageDetailDialog dialog;
    final long id;
    final String name;

    FlightCheckInClickListener(VoyageDetailDialog owner, long id, String name) {
        dialog = owner;
        this.id = id;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        // Seconds are divided by 3600: 90000 s gives 25, which is over 24, so the dialog shows;
        // exactly 86400 s gives 24 and goes to booking.
        if (FlightCheckingIntentService.remainingSeconds(id) / 60 / 60 > 24)
            OnlineCheckingDialog.showDialog(dialog.getActivity().getSupportFragmentManager());
        else
            GuideNavigator.getInstance().openBooking(-1, (AbstractMtripActivity) dialog.getActivity(), "", name);
    }
}
