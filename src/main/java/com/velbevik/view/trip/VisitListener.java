/*
 * Callbacks that VisitPeriodDialog and its listeners use to report that a trip visit was deleted,
 * had its period changed, or was moved to another day.
 */
package com.velbevik.view.trip;

public interface VisitListener {
	
	public void onVisitDeleted();
	public void onVisitChanged();
	public void onVisitsReordered();
}
