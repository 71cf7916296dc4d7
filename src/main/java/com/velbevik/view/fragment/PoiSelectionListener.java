package com.velbevik.view.fragment;

/**
 * A fragment that can take over the back key and the search key of its activity.
 */
public interface PoiSelectionListener {

	/** Shows the fragment's own search; false when it has none. */
	boolean onSearchRequested();

	/** Handles a press of the back key; false lets the activity go back. */
	boolean onBackPressed();
}
