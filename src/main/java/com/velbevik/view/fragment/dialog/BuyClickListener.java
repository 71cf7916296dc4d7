/*
 * Handles the buy button of GuideInAppDialog: it sends action 43 to the parent fragment if that
 * listens, otherwise to the activity, then dismisses.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

final class BuyClickListener implements android.view.View.OnClickListener {

	final GuideInAppDialog owner;

	BuyClickListener(GuideInAppDialog dialog) {
		owner = dialog;
	}

	public final void onClick(View view) {
		// The parent fragment wins, so at most one listener receives the action.
		if ((owner.getParentFragment() instanceof GuideActionListener)) {
			((GuideActionListener) owner.getParentFragment()).onGuideAction(43);
		} else if ((owner.getActivity() instanceof GuideActionListener)) {
			((GuideActionListener) owner.getActivity()).onGuideAction(43);
		} 
		
		owner.dismiss();
	}
}
