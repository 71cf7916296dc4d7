/*
 * Callback receiving a chosen day together with a request id.
 */
package com.velbevik.view.fragment.dialog;

public interface SelectionListener {

	void onSelected(final int day, final int requestId);

}
