/*
 * Asks the user, through a yes/no dialog, whether to delete the visit shown in a
 * VisitPeriodDialog. The question's string resource id also serves as the dialog's operation tag.
 * VisitPeriodDialog.onPageSelected deletes the visit only when it receives that same id.
 */
package com.velbevik.view.trip;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

final class DeleteClickListener implements View.OnClickListener {
	private final VisitPeriodDialog visitPeriodDialog;
	final FragmentManager fragmentManager;
	

	DeleteClickListener(VisitPeriodDialog dialog, FragmentManager mgr) {
		this.visitPeriodDialog = dialog;
		this.fragmentManager = mgr;
	}
	
	@Override
	public final void onClick(View view) {
		GuideNavigator.getInstance().showDialogWithTag(fragmentManager,
				visitPeriodDialog.getString(R.string.YES),
				visitPeriodDialog.getString(R.string.NO),
				visitPeriodDialog.getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__),
				R.string.Do_you_want_to_delete_this_visit_from_your_trip__, null);

	}

	
}
