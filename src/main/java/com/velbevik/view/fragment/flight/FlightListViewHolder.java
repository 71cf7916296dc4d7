/*
 * Holds the views of one flight row and turns a tap on the row into a flight selection. The click
 * looks up the item through the fragment's current adapter by position, passes its code to a
 * listener and then dismisses the fragment.
 */
package com.velbevik.view.fragment.flight;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

final class FlightListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public  TextView labelView;
	public TextView iconView;
    final FlightScheduleFragment dialog;

	public FlightListViewHolder(FlightScheduleFragment dialog, View view) {
		super(view);
        this.dialog = dialog;
        view.setOnClickListener(this);
		iconView = (TextView) view.findViewById(R.id.iconITV);
		labelView = (TextView) view.findViewById(R.id.itemBtn1);
		iconView.setTypeface(FontLoader.mtripFont(view.getContext()));
		labelView.setTextColor(AppUtils.getColor(view.getContext(), R.color.TGDarkGreyColor));
	}
	
	@Override
	public final void onClick(final View v) {
		// Ignores taps once the fragment's activity is gone or its list view has been cleared.
		if (dialog.isActivityGone() || dialog.recyclerView == null) {
			return;
		}
		final int position = getAdapterPosition();
		// getAdapterPosition is negative while the row has no adapter position, so such taps are
		// dropped.
		if (position >= 0) {
			final RecyclerView.Adapter adapter = dialog.recyclerView.getAdapter();
			if (adapter != null) {
				final FlightItem flight = ((FlightListAdapter) adapter).getFlight(position);
				if (flight != null) {
					// Notify the parent fragment first, the hosting activity otherwise
					if (dialog.getParentFragment() instanceof FlightSelectionListener) {
						((FlightSelectionListener) dialog.getParentFragment()).onFlightSelected(flight.code);
					} else if (dialog.getActivity() instanceof FlightSelectionListener) {
						((FlightSelectionListener) dialog.getActivity()).onFlightSelected(flight.code);
					}
					// The fragment is dismissed even when neither the parent fragment nor the
					// activity implements the listener.
					dialog.dismiss();
				}
			}
		}
	}

}
