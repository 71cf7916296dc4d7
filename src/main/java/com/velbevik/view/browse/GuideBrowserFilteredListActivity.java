/*
 * Shows the filtered list fragment and routes by the accommodation type held in AppState. Page
 * action 45 records that type and opens Trip Genius or loads trip data. A location check that the
 * fragment does not take as a back step navigates by the same type.
 */
package com.velbevik.view.browse;

import android.support.v4.app.Fragment;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.session.AppState;
import com.velbevik.view.fragment.guidebrowser.GuideBrowserFilteredFragment;

/**
 * GuideBrowserFilteredListActivity
 * 
 */
public class GuideBrowserFilteredListActivity extends
		AbstractGuideBrowserListActivityNew {

	/** requested type */
    private AccommodationType requestedType;
	
	@Override
	protected final Fragment createFragment() {
		return new GuideBrowserFilteredFragment();
	}

	@Override
	public final void onPageAction(int action, String userData) {
		super.onPageAction(action, userData);
		
		switch (action) {
			// For this action a null requestedType counts as GUIDE; only ACCOMODATION_GENIUS opens
			// Trip Genius, every other type loads the trip (loadDataAsync).
			case 45:
				// The type is copied into the field here, and onDestroy clears it.
				requestedType = AppState.getInstance().accommodationType;
				switch(requestedType != null ? requestedType : AccommodationType.GUIDE) {
				case ACCOMODATION_GENIUS:
					GuideNavigator.getInstance().openTripGenius(this, true, -1);
					break;
				default:
					GuideNavigator.getInstance().loadDataAsync(this, getDatabase());
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestedType = null;
	}

	@Override
	public final void onLocationCheckRequired() {
		if (browserFragment != null && browserFragment.onBackPressed()) {
			return;
		}

	    AccommodationType type = AppState.getInstance().accommodationType;
	    if (type == null) {
	        type = AccommodationType.GUIDE;
	    }

	    // A null type is handled as GUIDE, so FAVORITE_LIST and a missing type both open the
	    // guide.
	    switch (type) {
	        case FAVORITE_LIST:
	        case GUIDE:
	            GuideNavigator.getInstance().openGuide(this);
	            break;
	        case ACCOMODATION:
	            GuideNavigator.getInstance().openTripList(this, true);
	            break;
	        case ACCOMODATION_GENIUS:
	            GuideNavigator.getInstance().openTripGenius(this, true, -1);
	            break;
	        case ADD_TO_MY_TRIP:
	        	case ADD_TO_MY_TRIP_FROM_FAVORITE:
	            GuideNavigator.getInstance().openTrip(this, true);
	            break;
	        // Any type not listed here ends the screen and reports RESULT_CANCELED to the activity
	        // that started it.
	        default:
	            this.setResult(RESULT_CANCELED);
	            finish();
	    }
	}

}
