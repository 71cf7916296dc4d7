/*
 * Forwards a click to the owning dialog's startLocationService with the map route button id and
 * true, the same call the address listener makes.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import com.reor_global.barbados.guide.R;

final class DepartureMapRouteClickListener implements View.OnClickListener {

    final VoyageDetailDialog dialog;

    DepartureMapRouteClickListener(VoyageDetailDialog owner) {
        dialog = owner;
    }

    @Override
    public final void onClick(View view) {
        dialog.startLocationService(R.id.mapRouteBtn, true);
    }
}
