/*
 * Lets the user pick a day in an embedded calendar and swap the visits of the trip's current day
 * with it. onCreateView attaches or reuses the calendar child fragment and loads the active trip,
 * keeping the day it had selected at that moment. Each calendar selection goes through onSelected
 * and is saved with the DAO. The button swaps the saved day with the calendar's day, shows a
 * toast, notifies a PageActionListener with the integer argument set in show, then dismisses.
 */
package com.velbevik.view.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.model.DayPlan;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.datepicker.DaySelectionListener;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

public class SwitchDayDialog extends LoadingDialog implements DaySelectionListener {
	
	DayPlan trip;
	TripDateFragment calendar;
	
	/**
	 * Stores a fixed integer in the arguments that the swap button later passes to onPageAction.
	 */
	public static SwitchDayDialog show(FragmentManager fragmentManager) {
		//Instantiate the fragment
		removeFragmentByTag(
				fragmentManager, 
				"loading"
		);
		SwitchDayDialog dialog = new SwitchDayDialog();
		dialog.setStyle(
			android.support.v4.app.DialogFragment.STYLE_NO_TITLE, 
			0
		);
		//Prepare arguments
		Bundle args = new Bundle();
		//Set arguments
		args.putInt(
				"facebook-session",
				1048
		);
		dialog.setArguments(args);
		//Show fragment
		dialog.show(
				fragmentManager, 
				SwitchDayDialog.class.toString()
		);
		return dialog;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState
	) {
		final View view = inflater.inflate(
				R.layout.trip_activity_switch_day_dialog,  
				container,
				false
		);	
		
		// The child fragment manager keeps the calendar across view recreation. Looking it up by
		// tag first avoids adding a second calendar on top of a restored one.
		FragmentManager fragmentManager = this.getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(
        		"date_container"
        );
        if (fragment == null) {
        	this.calendar = new TripDateFragment();
        	fragmentManager.beginTransaction()
	        	.add(
	        			R.id.dateContainer,
	        			this.calendar,
	        			"date_container"
	        	)
	        	.commit()
	        	;
        } else {
        	this.calendar = (TripDateFragment)fragment;	
        }
        
        // Read once per view creation. The day held before any selection is kept for the swap,
        // because onSelected later overwrites selectedDay with the calendar's choice.
        this.trip = this.getDao()
        		.loadActiveTrip(false)
        		;
        // With no active trip the original day is 0, and the positive check in the click handler
        // then blocks every swap.
        final int originalDay = (this.trip != null) ? this.trip.selectedDay : 0;
        
        view.findViewById(R.id.switchDayBtn).setOnClickListener(
        	new View.OnClickListener() {
			
				@Override
				public final void onClick(View v) {
					//Swap the current day with the selected one
					int currentDay = originalDay;
					// For example, an original day of 2 and a calendar pick of 5 call
					// swapVisitDays(2, 5). If either number is 0 or below, the handler returns
					// with the dialog still open.
					int anotherDay = calendar.getSelectedDayNumber();
					// Both day numbers must be positive. Otherwise no day is swapped and the dialog
					// stays open.
					if ((currentDay > 0) && (anotherDay > 0)) {
						SwitchDayDialog
							.this.getDao()
							.swapVisitDays(
									currentDay, 
									anotherDay
							);
					} else {
						return;
					}
					//Show information about the operation
					MtripUtils.showStartToastResource(
							SwitchDayDialog.this.getActivity(),  
							R.string.Your_days_have_been_switched
					);
					// The listener gets the same integer that show stored, with null data. As
					// elsewhere, the parent fragment comes before the activity.
					if (SwitchDayDialog.this.getParentFragment() instanceof PageActionListener) {
						((PageActionListener) SwitchDayDialog.this.getParentFragment()).onPageAction(
								SwitchDayDialog.this.getArguments().getInt("facebook-session"), null
						);
					} else if (SwitchDayDialog.this.getActivity() instanceof PageActionListener) {
						((PageActionListener) SwitchDayDialog.this.getActivity()).onPageAction(
								SwitchDayDialog.this.getArguments().getInt("facebook-session"), null
						);
					}
					//Close dialog
					SwitchDayDialog.this.dismiss();
				}
        		
        	}
        );
        return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the trip and calendar references with the fragment, so onSelected's null checks
		// stop any later write.
		this.trip = null;
		this.calendar = null;
	}

	@Override
	public final void onPrevious(int previousDay) {
		//Do nothing...
	}

	@Override
	public final void onNext(int nextDay) {
		//Do nothing...
	}

	@Override
	public final void onSelected(int day) {
		// The write needs a loaded trip, an attached calendar and an actual selection. The trip's
		// dayNumber and endIndex are passed through unchanged with the new selected day.
		if (
				(this.trip != null)
				&&
				(this.calendar != null)
				&&
				this.calendar.hasSelection()
		) {
			//Update the currently selected day
			this.trip.selectedDay = this.calendar.getSelectedDayNumber();
			this.getDao().updateCurrentDayNumber(
					this.trip.selectedDay, 
					this.trip.dayNumber, 
					this.trip.endIndex
			);
		}
	}

}
