/*
 * Pages the trip by day, with one VisitListFragment per day of the owning activity's itinerary.
 * Each page receives its zero-based position as the num argument. Reporting every page as changed
 * makes the pager rebuild all pages whenever the data set changes.
 */
package com.velbevik.view.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.velbevik.view.fragment.trip.VisitListFragment;

public final class TripDaysPagerAdapter 
		extends FragmentStatePagerAdapter 
{

	final TripActivitySwitchActivity activity;
	
	public TripDaysPagerAdapter(
			TripActivitySwitchActivity activity_,
			FragmentManager fragmentManager
	) {
		super(fragmentManager);
		this.activity = activity_;
	}

	@Override
	public final int getCount() {
		// getNumberOfDays is narrowed to int. A null itinerary gives 0 pages, so the pager stays
		// empty until one is loaded.
		return this.activity.itinerary != null ? (int)this.activity.itinerary.getNumberOfDays() : 0;
	}
	
	@Override
	public final int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
		// day pages reflect itinerary edits.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public final Fragment getItem(int position) {
		VisitListFragment fragment = new VisitListFragment();
        Bundle args = new Bundle();
        // position is zero-based, so the first day's fragment gets num 0.
        args.putInt(
        			"num", 
        			position
        		);
        fragment.setArguments(args);
        return fragment;
	}

}
