/*
 * Starts a pull-to-refresh: it hides the empty view, shows the spinner and calls refreshTrips on
 * the parent fragment or else the activity, whichever implements TripListCallback first.
 */
package com.velbevik.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{

	final  TripListFragment fragment;  
	
	RefreshListener(TripListFragment t){
		fragment = t;
	}
	
	@Override
	public final void onRefresh() {
		fragment.listView.hideEmptyView();
		fragment.swipeRefresh.setRefreshing(true);		
		if(fragment.getParentFragment() instanceof TripListCallback){
			((TripListCallback)fragment.getParentFragment()).refreshTrips();
		} else if(fragment.getActivity() instanceof TripListCallback){
			((TripListCallback)fragment.getActivity()).refreshTrips();
		}
	}

}
