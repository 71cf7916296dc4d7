/*
 * Saves the clicked radio button's id as the new period type of the dialog's visit. It then tells
 * the parent fragment, or failing that the activity, through VisitListener.onVisitChanged.
 */
package com.velbevik.view.trip;

import android.view.View;

final class PeriodClickListener implements View.OnClickListener {
	private final VisitPeriodDialog visitPeriodDialog;

	PeriodClickListener(VisitPeriodDialog pane) {
		this.visitPeriodDialog = pane;
	}
	
	@Override
	public final void onClick(View v) {
		visitPeriodDialog.getDao().setVisitPeriodType(visitPeriodDialog.visitPeriod, v.getId());
		if (visitPeriodDialog.getParentFragment() instanceof VisitListener) {
			((VisitListener) visitPeriodDialog.getParentFragment()).onVisitChanged();
		} else {
			if (visitPeriodDialog.getActivity() instanceof VisitListener) {
				((VisitListener) visitPeriodDialog.getActivity()).onVisitChanged();
			}
		}
	}

}
