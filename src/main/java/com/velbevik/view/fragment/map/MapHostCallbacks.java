package com.velbevik.view.fragment.map;

/**
 * Implemented by the activity or parent fragment hosting a map fragment.
 */
public interface MapHostCallbacks {
	/**
	 * Called when the map is ready on screen.
	 */
	boolean onMenuAction(int node);

	/**
	 * Called once the map view has been set up.
	 */
	void onHostReady();
}
