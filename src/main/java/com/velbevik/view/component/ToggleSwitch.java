package com.velbevik.view.component;

import android.view.View;
import android.widget.ToggleButton;

/**
 * Two toggle buttons of which exactly one is checked. Touches go to the listeners the caller
 * sets; the pair moves only through setFirstChecked.
 */
public class ToggleSwitch {

	private final ToggleButton first;
	private final ToggleButton second;

	public ToggleSwitch(ToggleButton first, ToggleButton second) {
		this.first = first;
		this.second = second;
	}

	public void setFirstChecked(boolean firstChecked) {
		first.setChecked(firstChecked);
		second.setChecked(!firstChecked);
	}

	public boolean isFirstChecked() {
		return first.isChecked();
	}

	public boolean isSecondChecked() {
		return second.isChecked();
	}

	public void setFirstTouchListener(View.OnTouchListener listener) {
		first.setOnTouchListener(listener);
	}

	public void setSecondTouchListener(View.OnTouchListener listener) {
		second.setOnTouchListener(listener);
	}

	public void setFirstText(String text) {
		setLabel(first, text);
	}

	public void setSecondText(String text) {
		setLabel(second, text);
	}

	private static void setLabel(ToggleButton button, String text) {
		button.setTextOn(text);
		button.setTextOff(text);
		button.setText(text);
	}
}
