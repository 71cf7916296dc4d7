/*
 * Shows the coupon list fragment. When a location check is required, the guide opens unless the
 * fragment consumes it as a back step.
 */
package com.velbevik.view.browse;

import android.support.v4.app.Fragment;

import com.velbevik.GuideNavigator;
import com.velbevik.view.fragment.guidebrowser.GuideBrowserCouponListFragment;

/**
 * Guide Browser Coupon List
 * 
 */
public class GuideBrowserCouponListActivityNew extends
		AbstractGuideBrowserListActivityNew {

	@Override
	protected final Fragment createFragment() {
		return new GuideBrowserCouponListFragment();
	}

	@Override
	public final void onLocationCheckRequired() {
		if (browserFragment != null && browserFragment.onBackPressed()) {
			return;
		}
		
		GuideNavigator.getInstance().openGuide(this);
	}

}
