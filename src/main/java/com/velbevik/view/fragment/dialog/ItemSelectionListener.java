/*
 * Callback through which a picker dialog reports a chosen row's id.
 */
package com.velbevik.view.fragment.dialog;

public interface ItemSelectionListener {
	public void onItemSelected2(int selectionType);
}
