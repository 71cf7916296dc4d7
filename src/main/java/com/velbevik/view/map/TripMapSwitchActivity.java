/*
 * A trip map activity with its own layout, an empty toolbar setup and TripMapActivity as subject
 * class. Its edit action and location check navigate to the trip switch or to the journal.
 */
package com.velbevik.view.map;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

public class TripMapSwitchActivity extends TripMapActivity {
	@Override
	protected final int getLayoutRes() {
		return R.layout.trip_map_switch_activity;
	}
	
	@Override
	public final Class getSubjectClass() {
		return TripMapActivity.class;
	}
	
	@Override
	protected final void setupToolBar() {

	}
	
	@Override
	protected final void onEditModeClicked() {
		// Edit mode is turned off before the trip switch opens.
		settings.putBoolean("trip_is_edit_mode", false);
		GuideNavigator.getInstance().openTripSwitch(this);
	}
	
	/**
	 * Switching activity
	 */
	@Override
	public final void onLocationCheckRequired(){
		// This clears the detail-view flag, the selection key and the keys the trip and guide
		// adapters write, before choosing where to go.
		settings.removeKeys(new String[]{"KY_IS_DETAIL_VIEW_OPEN",
				getFileName(),
				getZoomKey(), 
				getFormat(), 
				getSelectionKey(),
				getGuideName(),
				getHash(),
				getBaseUrl()});

		// A null day plan falls back to the journal, the same as its flag being false.
		if(dayPlan!=null && dayPlan.isDeleted){
			GuideNavigator.getInstance().openTripSwitch(this);
		}
		else {
			GuideNavigator.getInstance().openJournal(this, true);
		}
	}
}
