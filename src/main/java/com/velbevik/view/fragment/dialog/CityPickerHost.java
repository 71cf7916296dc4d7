/*
 * Lets the hosting screen supply the current city and receive the chosen label.
 */
package com.velbevik.view.fragment.dialog;

public interface CityPickerHost
{
	String getSelectedCity();
	void onCitySelected( String selectedCity );
}
