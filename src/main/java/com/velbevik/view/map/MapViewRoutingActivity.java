/*
 * Hosts the routing map screen and turns category choices into dialogs: onItemSelected opens
 * CategoryDialog for a position, and onCategorySelected opens the selection dialog for the chosen
 * subject type and category. onLocationCheckRequired lets the routing fragment consume the event
 * first. Otherwise it pops the back stack, and only when popBackOrContinue returns true does it
 * handle the stored map mode and reload data.
 */
package com.velbevik.view.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.RouteType;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.velbevik.view.fragment.dialog.CategoryDialog;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.SubjectSelectListener;
import com.reor_global.barbados.guide.R;

public class MapViewRoutingActivity extends AbstractFacebookActivity implements
	CategoryListener, SubjectSelectListener {

	@Override
	protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
	}
	
	@Override
	protected final void onSetup(Bundle arg0) {
		super.onSetup(arg0);

		setContentView(R.layout.map_view_routing_activity);
	
		if (!isFinishing()) {
			// Screen tracking is skipped when setup has already decided to finish.
			trackScreenIfEnabled("Map", true);
		}
	}
	
	@Override
	public final void onLocationResult(int messageKey, int status,
			Location result) {

	}
	
	@Override
	public final void onLocationCheckRequired() {

		final Fragment existingFragment = getSupportFragmentManager().findFragmentById(
				R.id.map_ex_routing_fragment);

		if (existingFragment == null || !((PoiSelectionListener)existingFragment).onBackPressed()) {
			getApplicationContext();
			if (GuideNavigator.popBackOrContinue(this, getSupportFragmentManager())) {
				// Unlike MapViewActivity, the mode is read fresh from preferences on each call,
				// not cached at setup.
				RouteType currentTrip = RouteType.fromValue(AppPreferences.getMapMode(getApplicationContext(), 
						RouteType.EXPLORATION.value));
				switch (currentTrip) {
				case STREETS:
					AppPreferences.setMapMode(2, -1, getApplicationContext());
					break;
				case LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME:
					GuideNavigator.getInstance().openAroundMe(this);
					break;
				default:
					break;		
				} 
				GuideNavigator.getInstance().loadDataAsync(this, getDatabase());		
			}
		}
	}

	@Override
	public final void onItemSelected(int position) {
		CategoryDialog.show2(getSupportFragmentManager(), position);
	}

	@Override
	public final void onCategorySelected(int subjectType, int category) {
		GuideNavigator.getInstance().showSelectionDialog(
				-1, subjectType, category,
				-1, getSupportFragmentManager());
	}

}
