/*
 * Lets the user reorder the main trip and choose whether it starts from the accommodation (first
 * toggle) or the current location (second toggle). The listener classes share currentLocation and
 * startingToggles with this dialog. When they lack a location they request one, and the answer
 * arrives in onLocationResult keyed by the id of the asking control. startReorder runs
 * ReorderRunnable on a new thread, which later posts dismissTask to the UI thread. The chosen
 * start is kept under U_ORDER_STARTING_POINT: 0 for the first toggle, 1 for the second.
 */
package com.velbevik.view.trip;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppPreferences;
import com.velbevik.model.DayPlan;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ToggleSwitch;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

public class SwitchOrderDialog extends LoadingDialog {

	/**
	 * Filled from LocationProvider or a location result, and read by ReorderRunnable on its
	 * background thread.
	 */
	protected Location	currentLocation;
	ToggleSwitch	startingToggles;
	/**
	 * Created in onCreateView, so startReorder needs the view to exist first.
	 */
	private Runnable reorderTask;
	final Runnable	dismissTask			= new OrderFinishRunnable(this);
	

	public static SwitchOrderDialog showOrderDialog(FragmentManager fragmentManager) {
		// Removes the fragment tagged "loading" before showing, and passes 1049 as the operation
		// type later handed to page action listeners.
		removeFragmentByTag(fragmentManager, "loading");

		final SwitchOrderDialog aod = new SwitchOrderDialog();
		aod.setStyle(STYLE_NO_TITLE, 0);
		final Bundle temp = new Bundle();
		temp.putInt("facebook-session", 1049);

		aod.setArguments(temp);
		aod.show(fragmentManager, SwitchOrderDialog.class.toString());

		return aod;
	}
	
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.trip_activity_switch_order_dialog, container, false);
		
		View startLl = layout.findViewById(R.id.startingInclude);
		ToggleButton tb1 = (ToggleButton) startLl.findViewById(R.id.firstTB);
		ToggleButton tb2 = (ToggleButton) startLl.findViewById(R.id.secondTB);
		
		startingToggles = new ToggleSwitch(tb1, tb2);
		
		boolean reorderStarting = AppPreferences.getInstance(getActivity().getApplicationContext()).showStartingPoint;
		
		// With starting points off, the toggles and the "starting from" layout are hidden and
		// ReorderRunnable uses the current location.
		if (reorderStarting) {
			startLl.setVisibility(View.VISIBLE);
			int order = AppPreferences.getInt(getActivity().getApplicationContext(), "U_ORDER_STARTING_POINT");
			// A stored 0 checks the first toggle; any other value leaves it unchecked.
			startingToggles.setFirstChecked(order == 0);
			
		} else {
			startLl.setVisibility(View.GONE);
			layout.findViewById(R.id.startingFromLayout).setVisibility(View.GONE);
		}
		
		
		DayPlan trip = getDao().getMainTrip();
		reorderTask = new ReorderRunnable(this, trip);
		layout.findViewById(R.id.reOrderBtn).setOnClickListener(new ReOrderClickListener(this));
		startingToggles.setFirstTouchListener(new FirstTouchListener(this));
		startingToggles.setSecondTouchListener(new SecondTouchListener(this));
		return layout;
	}
	

	/**
	 * Runs the itinerary reordering on a background thread.
	 */
	final void startReorder() {
		new Thread(reorderTask).start();
	}

	
	
	
	@Override
	public final void onLocationResult(int extra, int clicked, Location location) {
		if (clicked == R.id.reOrderBtn) {
			// Exceptions from either branch are caught and dropped.
			try {
				// A passing location becomes currentLocation and the reorder starts. With no
				// location at all, isLocationReady is called and the loading dialog is removed on
				// the UI thread.
				if (((AbstractMtripActivity) getActivity()).checkArrival(location, getDao(), true)) {
					currentLocation = location;
					startReorder();
				} else {
					if (location == null) {
						((AbstractMtripActivity) getActivity()).isLocationReady();
						getActivity().runOnUiThread(dismissProgressTask);
					}
				}
			} catch (Exception e) {}
		} else {
			try {
				if (clicked == R.id.secondTB && !isActivityGone()) {
					if (((AbstractMtripActivity) getActivity()).checkArrival(location, getDao(), true)) {
						
						AppPreferences.setInt(getActivity().getApplicationContext(), "U_ORDER_STARTING_POINT", 1);
						startingToggles.setFirstChecked(false);
					} else {
						// A null location reverts to the first toggle and stores 0; a non-null
						// location that fails checkArrival changes nothing.
						if (location == null) {
							AppPreferences.setInt(getActivity().getApplicationContext(), "U_ORDER_STARTING_POINT", 0);
							startingToggles.setFirstChecked(true);
						}
					}
				}
			} catch (Exception e) {}
		}

	}

	@Override
	public final boolean isLocationEnabled() {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dismissTask is kept, so a ReorderRunnable that finishes later still finds it; it checks
		// isActivityGone before touching the activity.
		startingToggles = null;
		currentLocation = null;
		reorderTask = null;
	}

	/**
	 * As a field initializer it is set at construction, like dismissTask, even though it is
	 * declared last.
	 */
	private final Runnable	dismissProgressTask	= new DismissProgressRunnable(this);
}
