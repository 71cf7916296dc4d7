/*
 * Lets a flight form enable its host's validate button, refresh its label and close it.
 */
package com.velbevik.view.fragment.flight;

public interface FlightFormHost {

	void setValidateEnabled(boolean fromContent);

	void refreshValidateLabel();

	void closeDialog();
}
