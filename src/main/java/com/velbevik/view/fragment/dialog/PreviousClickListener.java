/*
 * Handles the preview or download button of GuideInAppDialog. When purchased is set, it archives
 * trip files and sends action 42; otherwise it sends 41. In both cases it checks the parent
 * fragment before the activity and then dismisses.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.View;

import com.velbevik.util.AppPreferences;

final class PreviousClickListener implements android.view.View.OnClickListener {

	final GuideInAppDialog owner;
	final Context context;

	PreviousClickListener(GuideInAppDialog dialog,
			Context context) {
		owner = dialog;
		this.context = context;
	}

	public final void onClick(View view) {
		
		if (owner.purchased) {
			// Archiving runs before the listener is told, and only on the purchased path.
			AppPreferences.archiveTripFiles(context);
			if ((owner.getParentFragment() instanceof GuideActionListener)) {
				((GuideActionListener) owner.getParentFragment()).onGuideAction(42);
			} else if ((owner.getActivity() instanceof GuideActionListener)) {
				((GuideActionListener) owner.getActivity()).onGuideAction(42);
			}
			owner.dismiss();
		} else {
			if ((owner.getParentFragment() instanceof GuideActionListener)) {
				((GuideActionListener) owner.getParentFragment()).onGuideAction(41);
			} else if ((owner.getActivity() instanceof GuideActionListener)) {
				((GuideActionListener) owner.getActivity()).onGuideAction(41);
			}
			owner.dismiss();
		}
		
	}
}
