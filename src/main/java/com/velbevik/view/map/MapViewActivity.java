/*
 * Hosts the exploration map screen. onSetup inflates the layout, highlights the map tab in the
 * toolbar and caches the stored map mode. onLocationCheckRequired first lets the map fragment
 * consume the event; otherwise it applies mode-specific handling and reloads data.
 * onActivityResult turns a start point returned for request codes 645 or 923 into a routing map.
 */
package com.velbevik.view.map;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.RouteType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

public class MapViewActivity extends AbstractFacebookActivity {
	
	/**
	 * Null before onSetup and after onDestroy; onLocationCheckRequired skips the mode switch when
	 * it is null.
	 */
	private RouteType mode;
	
	@Override
	public final void onLocationResult(int messageKey, int status,
			Location result) {

	}
	
	@Override
	protected final ImageLoader createUiComponent() {
		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
	}
	
	@Override
	protected final void onSetup(Bundle arg0) {
		super.onSetup(arg0);

		setContentView(R.layout.map_view_exploration_activity);
		
		final ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.toolbarFragment);
		toolBarFragment.highlightTab(R.id.mapRL);
		
		mode = RouteType.fromValue(AppPreferences.getMapMode(getApplicationContext(), 
				RouteType.EXPLORATION.value));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mode = null;
	}
	
	@Override
	public final void onLocationCheckRequired() {

		final Fragment existingFragment = getSupportFragmentManager().findFragmentById(
				R.id.map_ex_fragment);

		// The fragment under map_ex_fragment is cast to PoiSelectionListener; when its
		// onBackPressed returns true, it has handled the event and nothing else runs.
		if (existingFragment == null || !((PoiSelectionListener)existingFragment).onBackPressed()) {

			getApplicationContext();
			if (mode != null) {
				switch (mode) {
				case STREETS:
					// Leaving streets mode writes a new stored map mode; leaving around-me mode
					// reopens that screen instead.
					AppPreferences.setMapMode(2, -1, getApplicationContext());
					break;
				case LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME:
					GuideNavigator.getInstance().openAroundMe(this);
					break;
				default:
					break;
				}
			}
			GuideNavigator.getInstance().loadDataAsync(this, getDatabase());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (resultCode == RESULT_OK) {
			  switch (requestCode) {
			  case 645:
			  case 923:
			   // Missing extras default to -500, outside valid coordinate ranges, matching the
			   // start_lat and start_lon extras LocateOnMapActivity sends; the route ends at the
			   // stored end POI id.
			   a_2 start = new a_2(data.getDoubleExtra("start_lat", -500.0), data.getDoubleExtra("start_lon", -500.0));
			   int subjectId = AppPreferences.getEndPoiId(getApplicationContext());
				  GuideNavigator.getInstance().saveLocationAndOpenMap(
					   subjectId, start, RouteType.ROUTAGE,
					   this);
			   break;
			  default:
			   break;
			  }
			 }
		 super.onActivityResult(requestCode, resultCode, data);
	}
}
