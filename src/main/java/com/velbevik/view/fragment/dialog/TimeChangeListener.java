package com.velbevik.view.fragment.dialog;

/**
 * Receives the time picked in TimePickerDialogFragment.
 */
public interface TimeChangeListener {
	/**
	 * hour is 0 to 23 and min is 0 to 59, as reported by TimePicker.
	 */
	public void onTimeChosen(int hour, int min);
}
