/*
 * Binds a list of flight items to rows of a RecyclerView inside the flight schedule fragment. Each
 * row is inflated from a layout and wrapped in a holder that reports taps back to that fragment.
 * Only the label is bound, and getFlight lets the holder map a tapped adapter position back to its
 * item.
 */
package com.velbevik.view.fragment.flight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public final class FlightListAdapter extends RecyclerView.Adapter {

	private final ArrayList<FlightItem> flights;
    final FlightScheduleFragment dialog;

	FlightListAdapter(FlightScheduleFragment dialog, ArrayList<FlightItem> flights) {
		super();
        this.dialog = dialog;
        this.flights = flights;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// Uses the fragment's activity as the context, so the fragment must still be attached when
		// rows are created.
		final Context appCtx = dialog.getActivity();
		LayoutInflater inflater = (LayoutInflater) appCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return new FlightListViewHolder(dialog, inflater.inflate(R.layout.select_a_flight_fragment_row, parent, false));
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		((FlightListViewHolder) viewHolder).labelView.setText(flights.get(position).label);
	}

	@Override
	public final int getItemCount() {
		// A null list is treated as empty rather than failing.
		return flights != null ? flights.size() : 0;
	}

	public final FlightItem getFlight(final int position) {
		// Returns null for a missing list or a position past the end; negative positions are not
		// checked here because the holder drops them first.
		return flights != null && position < flights.size() ? flights.get(position) : null;
	}

}
