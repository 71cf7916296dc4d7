/*
 * Shows the geofence list fragment. When a location check is required and the fragment does not
 * take the back step, a background task marks the guide for refresh in preferences and refreshes
 * the database. It then opens the guide on the main thread.
 */
package com.velbevik.view.browse;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.Constants;
import com.velbevik.view.fragment.guidebrowser.GuideBrowserGeofenceFragment;

/**
 * Geofence guide browser
 * 
 */
public class GuideBrowserGeofenceListActivityNew extends
		AbstractGuideBrowserListActivityNew {

	@Override
	protected final Fragment createFragment() {
		return new GuideBrowserGeofenceFragment();
	}

	@Override
	public final void onLocationCheckRequired() {
		if (browserFragment != null && browserFragment.onBackPressed()) {
			return;
		}
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected final Void doInBackground(Void... params) {
				try {
					// The flag is set before the refresh in the same try block, so a failure while
					// setting it also skips the refresh.
					AppPreferences
							.getInstance(getApplicationContext())
									.setBoolean(Constants.REFRESH_GUIDE, true);
					getDatabase().refresh();
				} catch (Exception e) {}
				return null;
			}

			@Override
			protected final void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// The guide is only opened if the activity is not already finishing.
				if (!isFinishing()) {
				    GuideNavigator.getInstance().openGuide(GuideBrowserGeofenceListActivityNew.this);
				}
			}
			
		}.execute();
	    
	}

}
