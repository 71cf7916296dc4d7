/*
 * Keeps a section header row's title view and empty-state view, so the adapter can rebind a
 * recycled header without looking the views up again.
 */
package com.velbevik.view.fragment.trip;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class HeaderRowHolder {

    final TripSwitchCursorAdapter owner;

	public TextView titleView = null;
	public View emptyView = null;

	public HeaderRowHolder(TripSwitchCursorAdapter owner, View base) {
        this.owner = owner;
        titleView = (TextView) base.findViewById(R.id.separatorLL);
		emptyView = base.findViewById(R.id.emptyView);
	}
}
