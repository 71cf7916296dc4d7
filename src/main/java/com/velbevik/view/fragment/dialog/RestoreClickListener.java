/*
 * Handles the restore button of GuideInAppDialog. It acts only when ensureInternetConnected
 * returns true; in that case it reports a restore status event, sends action 44 to the parent
 * fragment or activity, and dismisses. Otherwise the dialog stays open.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

final class RestoreClickListener implements android.view.View.OnClickListener {

	final GuideInAppDialog owner;

	RestoreClickListener(GuideInAppDialog dialog) {
		owner = dialog;
	}

	public final void onClick(View view) {
		if (((AbstractMtripActivity) owner.getActivity())
				.ensureInternetConnected(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet)) {

			((AbstractMtripActivity) owner.getActivity()).checkStatus(
					"Container", "Container_Restore", "");

			if ((owner.getParentFragment() instanceof GuideActionListener)) {
				 ((GuideActionListener) owner.getParentFragment())
				.onGuideAction(44);
			} else if ((owner.getActivity() instanceof GuideActionListener)) {
				((GuideActionListener) owner.getActivity())
				.onGuideAction(44);
			}
			
			owner.dismiss();
		}
	}
}
