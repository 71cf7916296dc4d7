/*
 * Shows the closed marker of a VisitPeriodDialog when its attraction is not open on the calendar's
 * selected date for the newly checked period, and hides it otherwise.
 */
package com.velbevik.view.trip;

import android.view.View;
import android.widget.RadioGroup;

import com.velbevik.enums.Category;

final class PeriodCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final VisitPeriodDialog visitPeriodDialog;

	PeriodCheckedListener(VisitPeriodDialog pane) {
		this.visitPeriodDialog = pane;
		
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId works as a Category value because VisitPeriodDialog gives each radio button
		// its period type id as its view id.
		visitPeriodDialog.closedButton.setVisibility(visitPeriodDialog.visitRule.isOpenAtTime(visitPeriodDialog.calendar.getSelectedDate(), visitPeriodDialog.getDao(), Category.fromValue(checkedId)) ? View.GONE : View.VISIBLE);

	}

}
