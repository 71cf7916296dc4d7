/*
 * Lets the host of a trip list refresh trips and report empty-view state.
 */
package com.velbevik.view.fragment;

public interface TripListCallback {
	public void refreshTrips();
	public boolean isEmptyView();
}
