/*
 * Receives a picked date in milliseconds and the caller's first-day flag.
 */
package com.velbevik.view.fragment.dialog;

public interface DateSelectListener{
	void onDateSelected(long date, boolean flightToDate);
}
