/*
 * Handles the coupon button of GuideInAppDialog. It starts the session and reports a status event
 * with the session id through the host activity. It then sends action 40 to the parent fragment
 * or, failing that, to the activity, and dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.View;

import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;

final class CouponClickListener implements android.view.View.OnClickListener {

	final GuideInAppDialog owner;
	final Context context;

	CouponClickListener(GuideInAppDialog dialog, Context context) {
		owner = dialog;
		this.context = context;
	}

	public final void onClick(View view) {
					
		// The cast requires the host to be an AbstractMtripActivity; any other activity throws
		// here before anything is sent.
		AbstractMtripActivity activity = (AbstractMtripActivity) owner.getActivity();
		// The session is initialised first so that getSessionId has a value to return.
		SessionUtils.initSession(context);
		activity.checkStatus("Container", "Container_Coupon", SessionUtils.getSessionId(context));

		if ((owner.getParentFragment() instanceof GuideActionListener)) {
			((GuideActionListener) owner.getParentFragment()).onGuideAction(40);
		} else if ((owner.getActivity() instanceof GuideActionListener)) {
			((GuideActionListener) owner.getActivity()).onGuideAction(40);
		} 
		
		owner.dismiss();
	}
}
