/*
 * Edits one visit of the main trip: its period type through a radio group, its day through a child
 * TripDateFragment calendar, or its deletion after a yes/no confirmation. Each edit is written
 * through the DAO and then reported to a VisitListener, looked for first on the parent fragment
 * and then on the activity. A closed marker shows when the attraction is not open at the selected
 * date and period.
 */
package com.velbevik.view.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velbevik.util.FontLoader;
import com.velbevik.model.DayPlan;
import com.velbevik.model.Poi;
import com.velbevik.enums.Category;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.datepicker.DaySelectionListener;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

import java.util.List;

public class VisitPeriodDialog extends LoadingDialog implements DaySelectionListener, PageActionListener {

	/**
	 * Read from KY_ID_VISIT; used as the attraction id for the title, loadAttraction and the
	 * getVisitId lookup.
	 */
	int	visitId;
	/**
	 * Result of getVisitId for this visit, selected day, period and day number; it is the key for
	 * period and day changes.
	 */
	int	visitPeriod;
	int	subjectId;
	private RadioGroup	periodGroup;

	TripDateFragment	calendar;

	private DayPlan		trip;
	Poi			visitRule;
	View				closedButton;

	/**
	 * Removes an earlier dialog with the same tag first; each argument reads back as -1 when
	 * missing.
	 */
	public static VisitPeriodDialog showVisitDialog(FragmentManager fragmentManager, int visitType, int idSubject, int visitId) {

		removeFragmentByTag(fragmentManager, VisitPeriodDialog.class.toString());

		final VisitPeriodDialog aod = new VisitPeriodDialog();
		aod.setStyle(STYLE_NO_TITLE, 0);
		final Bundle temp = new Bundle();
		temp.putInt("facebook-session", -10000);
		temp.putInt("KY_PERIOD", visitType);
		temp.putInt("KY_CURRENT_SUBJECT", idSubject);
		temp.putInt("KY_ID_VISIT", visitId);

		aod.setArguments(temp);
		aod.show(fragmentManager, VisitPeriodDialog.class.toString());

		return aod;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View main = inflater.inflate(R.layout.trip_activity_switch_poi_dialog, container, false);
		
		int pType = getArguments().getInt("KY_PERIOD", -1);
		subjectId = getArguments().getInt("KY_CURRENT_SUBJECT", -1);
		visitId= getArguments().getInt("KY_ID_VISIT", -1);
		
		FragmentManager fm = getChildFragmentManager();
		// A calendar that the child fragment manager already holds under "date_container" is
		// reused, so recreating the view does not add a second one.
		Fragment frag = fm.findFragmentByTag("date_container");
		if (frag == null) {
			calendar = new TripDateFragment();
			fm.beginTransaction().add(R.id.dateContainer, calendar, "date_container").commit();
		} else {
			calendar = (TripDateFragment) frag;
		}
		calendar.setSelectedIndex(calendar.getSelectedIndex());

		TextView title = (TextView) main.findViewById(R.id.poiNameTV);

		title.setText(getDao().getAttractionName2(visitId));

		periodGroup = (RadioGroup) main.findViewById(R.id.periodRG);
		main.findViewById(R.id.deleteRow).setOnClickListener(new DeleteClickListener(this, fm));
		trip = getDao().getMainTrip();

		visitRule = getDao().loadAttraction(visitId);
		closedButton = main.findViewById(R.id.closedBtn2);

		visitPeriod = getDao().getVisitId(visitId, trip.selectedDay, pType, trip.dayNumber);

		List<Integer> periodTypeIds = getDao().getPeriodTypeIds(subjectId);
		// Each period type gets a radio button whose view id is the type id, so a checked id maps
		// straight to a period type and a Category value. The button matching KY_PERIOD starts
		// checked.
		for (Integer time : periodTypeIds) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.trip_journal_poi_radiobutton, null);
			rb.setTypeface(FontLoader.robotoCondensedBoldFont(getActivity().getApplicationContext()));
			rb.setId(time);
			rb.setText(getDao().getPeriodTypeName(time));
			rb.setChecked(pType == time);
			rb.setOnClickListener(new PeriodClickListener(this));

			periodGroup.addView(rb);
		}

		// Hidden until a period change or a day selection re-evaluates it.
		closedButton.setVisibility(View.GONE);
		// Registered after the buttons are added, so the initial selection does not trigger the
		// open check.
		periodGroup.setOnCheckedChangeListener(new PeriodCheckedListener(this));

		
		return main;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		trip = null;
		periodGroup = null;
		calendar = null;
		closedButton = null;
		visitRule = null;
	}

	@Override
	public final void onPageSelected(int operationType, String payload) {
		// Reacts only to the delete confirmation, whose operation type is the question's resource
		// id used by DeleteClickListener.
		if (operationType == R.string.Do_you_want_to_delete_this_visit_from_your_trip__) {
			final int day = calendar.getSelectedDayNumber();
			// Subject 900000 always deletes as accommodation; otherwise the checked radio button
			// gives the period type.
			final int periodType = subjectId == 900000 ? Category.ACCOMMODATION.value : periodGroup.getCheckedRadioButtonId();
			// An accommodation type deletes every visit for the trip's day number; any other type
			// deletes only this visit on the calendar's selected day.
			if (getDao().isAccommodation(periodType)) {
				getDao().deleteTripVisits(trip.dayNumber);
			} else {
				getDao().deleteVisit(visitId, day, periodType, true, true, trip.dayNumber, true, null);
			}

			if (getParentFragment() instanceof VisitListener) {
				((VisitListener) getParentFragment()).onVisitDeleted();
			} else {
				if (getActivity() instanceof VisitListener) {
					((VisitListener) getActivity()).onVisitDeleted();
				}
			}

			dismiss();
		}
	}

	@Override
	public final void onPageAction(int operationType, String payload) {
	}

	@Override
	public final void onPageClosed(int operationType) {
	}

	@Override
	public final void onPrevious(int day) {
		// The picker's day is stored one higher, e.g. day 2 becomes 3.
		getDao().setVisitDayNumber(visitPeriod, day + 1);
		notifyParent();
	}

	private void notifyParent() {
		if (getParentFragment() instanceof VisitListener) {
			((VisitListener) getParentFragment()).onVisitsReordered();
		} else {
			if (getActivity() instanceof VisitListener) {
				((VisitListener) getActivity()).onVisitsReordered();
			}
		}
	}

	@Override
	public final void onNext(int day) {
		getDao().setVisitDayNumber(visitPeriod, day + 1);
		notifyParent();
	}

	@Override
	public final void onSelected(int i) {
		// These fields are nulled in onDestroy, so a late calendar callback returns early.
		if (closedButton == null || visitRule == null || calendar == null || this.isActivityGone()) {
			return;
		}
		// Uses the period from the arguments, not the radio button currently checked.
		closedButton.setVisibility(visitRule.isOpenAtTime(calendar.getSelectedDate(), getDao(), Category.fromValue(getArguments().getInt("KY_PERIOD", -1))) ? View.GONE : View.VISIBLE);
	}

}
