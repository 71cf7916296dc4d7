package com.velbevik.view;

/**
 * Activity/Fragment that extends this implements a refresh mechanism that allows to refresh their content any time.
 */
public interface Refreshable {

    /**
	 * Refreshes the content/UI of this Activity/Fragment.
	 */
	void refresh();
}
