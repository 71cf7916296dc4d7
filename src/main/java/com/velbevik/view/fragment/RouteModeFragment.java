package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * The route mode picker placed in a map's or a route dialog's routeModeContainer. A choice goes to
 * the parent fragment, a RouteListener: 1 on foot, 2 by public transport, 3 route mode off, 4 a
 * ride app, offered only when the app has its key.
 */
public class RouteModeFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.route_mode_fragment, container, false);
		view.findViewById(R.id.routeWalkBtn).setOnClickListener(this);
		view.findViewById(R.id.routeTransitBtn).setOnClickListener(this);
		view.findViewById(R.id.routeOffBtn).setOnClickListener(this);
		final View rideButton = view.findViewById(R.id.routeRideBtn);
		rideButton.setOnClickListener(this);
		rideButton.setVisibility(AppUtils.isBlankString(getString(R.string.uber_api_key)) ? View.GONE : View.VISIBLE);
		return view;
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		final int routeMode = id == R.id.routeWalkBtn ? 1 : id == R.id.routeTransitBtn ? 2 : id == R.id.routeOffBtn ? 3 : 4;
		((RouteListener) getParentFragment()).onRouteModeSelected(routeMode);
	}
}
