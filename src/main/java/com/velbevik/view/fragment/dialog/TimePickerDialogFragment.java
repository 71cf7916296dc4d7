/*
 * Shows a time picker seeded with the hour and minute passed to showTimePicker, or with the
 * current time when either argument is missing. The chosen time goes to a TimeChangeListener, the
 * parent fragment in preference to the activity, and the dialog then dismisses itself. The
 * location callbacks do nothing, and location is reported as disabled.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.reor_global.barbados.guide.R;

import java.util.Calendar;

public class TimePickerDialogFragment extends LocationDialogFragment implements TimePickerDialog.OnTimeSetListener {

	public static TimePickerDialogFragment showTimePicker(FragmentManager fm, int hourOfDay, int minute) {
		// Removing any fragment with the same tag first keeps only one picker showing.
		LoadingDialog.removeFragmentByTag(fm, TimePickerDialogFragment.class.toString());
		TimePickerDialogFragment dialog = new TimePickerDialogFragment();
		Bundle args = new Bundle();
		// These key strings must match those in onCreateDialog, which declares its own copies.
		final String KEY_HOUR_OF_DAY = "KEY_HOUR_OF_DAY";
		final String KEY_MINUTE = "KEY_MINUTE";
		args.putInt(KEY_HOUR_OF_DAY, hourOfDay);
		args.putInt(KEY_MINUTE, minute);
		args.putInt("facebook-session", -1);
		dialog.setArguments(args);
		dialog.show(fm, TimePickerDialogFragment.class.toString());
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default time in the picker
		final Calendar cal = Calendar.getInstance();
		final String KEY_HOUR_OF_DAY = "KEY_HOUR_OF_DAY";
		final String KEY_MINUTE = "KEY_MINUTE";
		// The calendar values are used only when a key is absent; getArguments must not be null
		// here, so the fragment has to be created with arguments, as showTimePicker does.
		int hour = getArguments().getInt(KEY_HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		int minute = getArguments().getInt(KEY_MINUTE, cal.get(Calendar.MINUTE));
		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), R.style.Theme_datePiker, this, hour, minute, DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public final void onLocationResult(int requestCode, final int resultCode, final Location location) {
	}

	@Override
	public final boolean isLocationEnabled() {
		return false;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (getParentFragment() instanceof TimeChangeListener) {
			TimeChangeListener listener = (TimeChangeListener) getParentFragment();
			getArguments().getInt("facebook-session", -1);
			listener.onTimeChosen(hourOfDay, minute);
		} else if (getActivity() instanceof TimeChangeListener) {
			TimeChangeListener listener = (TimeChangeListener) getActivity();
			getArguments().getInt("facebook-session", -1);
			listener.onTimeChosen(hourOfDay, minute);
		}
		// dismiss runs even when no listener is found, in which case the chosen time goes nowhere.
		dismiss();
	}

}
