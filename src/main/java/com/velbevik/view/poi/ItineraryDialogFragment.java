/*
 * Lets the user pick a trip date range in a child date-range fragment and saves it to the DAO's
 * current day plan. Tapping the create button copies the child's start and end millis into the
 * plan, saves it, selects its day, sends action 39 to the parent fragment or activity, and
 * dismisses. refresh() does the reverse: it pushes the plan's start and end day numbers into the
 * same child. Location is reported as disabled.
 */
package com.velbevik.view.poi;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.model.DayPlan;
import com.velbevik.view.component.calendar.CalendarListener;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.fragment.dialog.LocationDialogFragment;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

public class ItineraryDialogFragment extends LocationDialogFragment implements CalendarListener
{

	@Override
	public final void onLocationResult(final int action, final int resultCode, final Location location)
	{

	}

	@Override
	public final boolean isLocationEnabled()
	{
		return false;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.guide_html_set_itinerary_dialog, container);
		final FragmentManager cfm = getChildFragmentManager();
		// The child is found by its class-name tag, so a child restored after recreation is reused
		// instead of a second one being added on top.
		final Fragment dateFragment = cfm.findFragmentByTag(TowDateFragment.class.toString());
		final TowDateFragment fragment;
		if (dateFragment == null)
		{
			fragment = new TowDateFragment();
			// Uses the same tag that refresh() looks up; until this transaction runs, that lookup
			// can return null.
			cfm.beginTransaction().replace(R.id.tripDateFL, fragment, TowDateFragment.class.toString()).commit();
		}
		else
		{
			fragment = (TowDateFragment) dateFragment;
		}
		view.findViewById(R.id.createYourItineraryBtn).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(final View view)
			{
				if (fragment != null)
				{
					// The plan's existing fields are kept; only start and end millis are
					// overwritten before the save.
					final DayPlan dayPlan = getDao().getCurrentDayPlan();
					dayPlan.setStartMillis(fragment.getStartMillis());
					dayPlan.setEndMillis(fragment.getEndMillis());
					
					getDao().saveDayPlan(dayPlan, true);
					getDao().setSelectedDay(dayPlan.dayNumber, false);

					

					// Only one listener gets action 39, and the parent fragment wins over the
					// activity.
					if (getParentFragment() instanceof PageActionListener)
					{
						((PageActionListener) getParentFragment()).onPageAction(39, null);
					}
					else if (getActivity() instanceof PageActionListener)
					{
						((PageActionListener) getActivity()).onPageAction(39, null);
					}
					dismiss();
				}
			}
		});
		return view;
	}

	@Override
	public final void refresh()
	{
		final DayPlan dayPlan = getDao().getCurrentDayPlan();
		// Does nothing when there is no current plan or the child is not attached yet.
		if (dayPlan != null)
		{
			final Fragment dateFragment = getChildFragmentManager().findFragmentByTag(TowDateFragment.class.toString());
			if (dateFragment != null)
			{
				((TowDateFragment) dateFragment).setDates(dayPlan.getStartDayNumber(), dayPlan.getEndDayNumber(), getActivity()
						.getApplicationContext());
			}
		}
	}
}
