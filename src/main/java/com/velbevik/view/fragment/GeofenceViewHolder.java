/*
 * Row holder for the geofence switch. A tap reads the IS_GEOFENCE_ACTIVED boolean from
 * fragment3.imageLoader. If it is true, the tap sets it false, starts LocationService and reloads
 * the subjects. Otherwise it passes the activity's support FragmentManager to
 * GeofenceSettingsFragment.newInstance and leaves the flag unchanged. GuideActivityAdapter sets
 * the switch's checked state from the same flag on each bind.
 */
package com.velbevik.view.fragment;

import android.content.Intent;
import android.view.View;

import com.velbevik.dao.services.LocationService;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.fragment.dialog.GeofenceSettingsFragment;
import com.reor_global.barbados.guide.R;

final class GeofenceViewHolder extends GuideActivityViewHolder {

	final GuideActivityFragment	fragment3;

	public final SwitchButton activeSwitch;

	public GeofenceViewHolder(GuideActivityFragment fragment, View v) {
		super(fragment, v);
		fragment3 = fragment;
		activeSwitch = (SwitchButton) v.findViewById(R.id.activeSB);
		activeSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				if (fragment3.imageLoader.getBoolean("IS_GEOFENCE_ACTIVED", false)) {
					fragment3.imageLoader.setBoolean("IS_GEOFENCE_ACTIVED", false);
					fragment3.getActivity().startService(new Intent(fragment3.getActivity(), LocationService.class));
					fragment3.reloadSubjects();
				} else {
					GeofenceSettingsFragment.newInstance(fragment3.getActivity().getSupportFragmentManager());
				}

			}
		});
	}

}
