/*
 * Callback for a chosen index or an index range, plus an active-state query.
 */
package com.velbevik.util;

public interface ValueListener {
	void onSelected(int index);
	void onRangeSelected(int begin, int end);
	boolean isActive();
}
