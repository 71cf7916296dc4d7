package com.velbevik.view.fragment;

/**
 * The host of the route mode picker: told which way of travel the user chose (1 on foot, 2 by
 * public transport, 3 route mode off, 4 a ride app).
 */
public interface RouteListener {

	void onRouteModeSelected(int routeMode);
}
