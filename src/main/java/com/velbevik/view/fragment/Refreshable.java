/*
 * Implemented by pages that can refresh themselves in place when asked.
 */
package com.velbevik.view.fragment;

public interface Refreshable {

	void refresh();
}
