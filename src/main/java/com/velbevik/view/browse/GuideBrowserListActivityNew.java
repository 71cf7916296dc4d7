/*
 * Shows the main guide list fragment. When the fragment does not take a location check as a back
 * step, the activity navigates by the AppState accommodation type, treating null as GUIDE.
 * FAVORITE_LIST first marks the guide for refresh and refreshes the database off the main thread,
 * then opens the guide. Each other listed type opens its screen directly, and an unlisted type
 * cancels and finishes.
 */
package com.velbevik.view.browse;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.session.AppState;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.view.fragment.guidebrowser.GuideBrowserListFragment;

/**
 * GuideBrowserListActivityNew
 * 
 */
public class GuideBrowserListActivityNew extends AbstractGuideBrowserListActivityNew {
	
	@Override
	protected final Fragment createFragment() {
		return new GuideBrowserListFragment();
	}

	@Override
	public final void onLocationCheckRequired() {
		if (browserFragment != null && browserFragment.onBackPressed()) {
			return;
		}
		
		AccommodationType requestedType = AppState.getInstance().accommodationType;
	    if (requestedType == null) {
	        requestedType = AccommodationType.GUIDE;
	    }

	    switch (requestedType) {
	        case FAVORITE_LIST:
	            // The refresh runs in the background because it touches the database, and the
	            // guide opens after it ends even when it failed and was logged.
	            new AsyncTask<Void, Void, Void>() {

	                @Override
	                protected final Void doInBackground(Void... params) {
	                    try {
	                        AppPreferences.getInstance(
	                                getApplicationContext())
	                                .setBoolean(
	                                        Constants.REFRESH_GUIDE,
	                                        true);
	                        getDatabase().refresh();
	                    } catch (Exception e) {
	                        AppUtils.logException(e, false);
	                    }
	                    return null;
	                }

	                @Override
	                protected final void onPostExecute(Void result) {
	                    super.onPostExecute(result);
	                    
	                    // The guide is not opened if the activity began finishing while the
	                    // refresh ran.
	                    if (!isFinishing()) {
	                        GuideNavigator.getInstance().openGuide(GuideBrowserListActivityNew.this);
	                    }
	                }
	                
	            }.execute();
	            break;
	        case GUIDE:
	            GuideNavigator.getInstance().openGuide(this);
	            break;
	        case ADD_TO_MY_TRIP:
	        case ADD_TO_MY_TRIP_FROM_FAVORITE:
	            GuideNavigator.getInstance().openTrip(this, true);
	            break;
	        case ACCOMODATION_GENIUS:
	            GuideNavigator.getInstance().openTripGenius(this, true, -1);
	            break;
	        case ACCOMODATION:
	            GuideNavigator.getInstance().openTripList(this, true);
	            break;
	        // Types with no route end the screen and report RESULT_CANCELED to the caller.
	        default:
	            this.setResult(RESULT_CANCELED);
	            finish();
	    }
	    
	}

}
