package com.velbevik.view.browse;

import android.support.v4.app.Fragment;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.guidebrowser.GuideBrowserPassTourFragment;

/**
 * Wrapper to show pass tours guide browser list
 * 
 */
public class GuideBrowserListPassTourActivityNew extends
		AbstractGuideBrowserListActivityNew {

	@Override
	protected final Fragment createFragment() {
		return new GuideBrowserPassTourFragment();
	}

	@Override
	public final void onLocationCheckRequired() {
		if (browserFragment != null && browserFragment.onBackPressed()) {
			return;
		}
		// Reloads the session so the guide id used in the preference key is current.
		SessionUtils.load(getApplicationContext());
		// Reopens the guide list at the saved subject, under the list's key: the class name that
		// GuideBrowserListFragment.getFormat names and the guide id.
		GuideNavigator.getInstance().openBrowserList(this
				, true
				, AccommodationType.GUIDE
				, settings.getInt("KY_CURRENT_SUBJECT_" //$NON-NLS-1$
						+ GuideBrowserCheckInListActivityNew.class.getName() //$NON-NLS-1$
						+ "_" + SessionUtils.getGuideId()) //$NON-NLS-1$
				, -1);
	}

}
