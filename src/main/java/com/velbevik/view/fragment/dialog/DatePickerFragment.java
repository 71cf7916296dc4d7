/*
 * Builds a date picker from the "KY_d" millisecond argument and keeps the picked date in year,
 * month and day. On a pick it sends that date's millis and the "KY_IS_FIRST_DAY" flag to the
 * parent fragment if it implements DateSelectListener, or else to the activity if it does.
 */
package com.velbevik.view.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class DatePickerFragment extends LocationDialogFragment implements DatePickerDialog.OnDateSetListener {
	protected int year, month, day;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		long mDate = arguments.getLong("KY_d", -1L);
		// A missing key gives -1 and is replaced by now. Any other value of 1 or less falls to the
		// else branch, so KY_d=0 shows tomorrow.
		if(mDate == -1){
			mDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
		}
		final Calendar c = Calendar.getInstance();
		if(mDate > 1){
			c.setTimeInMillis(mDate);
		}else{
			c.add(Calendar.DATE, 1);//tomorrow
		}
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Create a new instance of DatePickerDialog and return it
	    return new ValidatingDatePickerDialog(this, getActivity(), this, year, month, day);
	}
	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
		
	}
	@Override
	public final boolean isLocationEnabled() {
		return false;
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		this.year = year;
		month = monthOfYear;
		day = dayOfMonth;
		if(getParentFragment() instanceof DateSelectListener){
			((DateSelectListener)getParentFragment()).onDateSelected(toMillis(), getArguments().getBoolean("KY_IS_FIRST_DAY"));
		}else if(getActivity() instanceof DateSelectListener){
			((DateSelectListener)getActivity()).onDateSelected(toMillis(), getArguments().getBoolean("KY_IS_FIRST_DAY"));
		}
	}
	private long toMillis(){
		final Calendar selectedDate = Calendar.getInstance();
		selectedDate.set(Calendar.YEAR, year);
		selectedDate.set(Calendar.MONTH, month);
		selectedDate.set(Calendar.DAY_OF_MONTH, day);
		// Only the date fields are set, so the result keeps the current time of day.
		return selectedDate.getTimeInMillis();
	}
}
