/*
 * Callbacks that PoiDialog sends to its parent fragment or activity when one of its rows is
 * tapped. Each carries the visit id.
 */
package com.velbevik.view.trip;

public interface PoiActionListener {
	
	public void onMoreInfoRequested(int idVisit, int idSubject);
	
	public void onVisitedClick(int idVisit);
	
	public void onRateClick(int idVisit);
	
	public void onDirectionsClick(int idVisit);

}
