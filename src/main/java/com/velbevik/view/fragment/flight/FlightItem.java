/*
 * Plain data holder for one flight row: a code, a display label and a rank.
 */
package com.velbevik.view.fragment.flight;

public final class FlightItem {

	public String code;
	public String label;
	public int rank;

}
