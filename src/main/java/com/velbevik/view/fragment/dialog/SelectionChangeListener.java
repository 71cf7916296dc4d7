/*
 * Callback that SubjectToggleFragment calls after toggling one subject or all of them.
 */
package com.velbevik.view.fragment.dialog;

public interface SelectionChangeListener {
	public void onSelectionChanged();
}
