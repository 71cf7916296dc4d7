/*
 * Shows the near accommodation list fragment. When a location check is required and the fragment
 * does not consume it as a back step, the trip screen opens.
 */
package com.velbevik.view.browse;

import android.support.v4.app.Fragment;

import com.velbevik.GuideNavigator;
import com.velbevik.view.fragment.guidebrowser.GuideBrowserNearAccomodationFragment;

/**
 * Wrapper to show near accomodation list
 * 
 */
public class GuideBrowserNearAccomodationListActivityNew extends
        AbstractGuideBrowserListActivityNew {

    @Override
    public final void onLocationCheckRequired() {
        if (browserFragment != null && browserFragment.onBackPressed()) {
            return;
        }
        GuideNavigator.getInstance().openTrip(this, true);
    }

    @Override
    protected final Fragment createFragment() {
        return new GuideBrowserNearAccomodationFragment();
    }

}
