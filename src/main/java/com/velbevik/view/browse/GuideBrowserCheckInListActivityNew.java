/*
 * Shows the check-in list fragment. When a location check is required and the fragment does not
 * take the back step, a background task asks the trip data manager whether entries exist. On the
 * main thread it then opens the journal when entries exist, or otherwise the journal edit or main
 * screen.
 */
package com.velbevik.view.browse;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.guidebrowser.GuideBrowserCheckInFragment;

/**
 * Guide browser check-in list
 * 
 */
public class GuideBrowserCheckInListActivityNew extends AbstractGuideBrowserListActivityNew {
	
	@Override
	protected final Fragment createFragment() {
		return new GuideBrowserCheckInFragment();
	}

	@Override
	public final void onLocationCheckRequired() {
		// A true result from the fragment means it consumed the step, so the activity does not
		// navigate.
		if (browserFragment != null && browserFragment.onBackPressed()) {
			return;
		}
		
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected final Boolean doInBackground(Void... params) {
				return queryCheckInState();
			}

			@Override
			protected final void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				// The activity may have started finishing while the query ran, and navigating from
				// it then is skipped.
				if (!isFinishing() && result != null) {
					if (result) {
						GuideNavigator.getInstance().openJournal(GuideBrowserCheckInListActivityNew.this, true);
					} else {
						GuideNavigator.getInstance().openJournalEditOrMain(GuideBrowserCheckInListActivityNew.this);
					}
				}

			}

			private Boolean queryCheckInState() {
				try {
					// Any exception is logged and read as FALSE, so a failed query leads to
					// openJournalEditOrMain.
					return getTripDataManager().hasEntries();
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				
				return Boolean.FALSE;
			}
			
		}.execute();
	}

}
