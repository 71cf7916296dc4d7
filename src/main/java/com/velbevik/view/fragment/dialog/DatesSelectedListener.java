/*
 * Callback that receives a POI id with the chosen first and last day numbers, both 1-based.
 */
package com.velbevik.view.fragment.dialog;

public abstract interface DatesSelectedListener {
	public abstract void onDatesSelected(int idPoi, int fromIndex,
			int toIndex);
}
