/*
 * Handles the row the adapter creates for items with id -8. Tapping it resets the trip host and
 * opens the trip dialog, and any exception is logged instead of reaching the click dispatcher.
 */
package com.velbevik.view.fragment.trip;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;

final class NoAccommodationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	final TripActivityAdapter adapter;
	public NoAccommodationViewHolder(TripActivityAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		itemView.setOnClickListener(this);
	}
	@Override
	public void onClick(View view)
	{
		try
		{
			adapter.fragment.getTripHost().reset();
			GuideNavigator.getInstance().showTripDialog(adapter.fragment.getChildFragmentManager());
		}
		catch (final Exception e)
		{
			AppUtils.logException(e, false);
		}
	}
}
