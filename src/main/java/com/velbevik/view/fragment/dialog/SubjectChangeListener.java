/*
 * Callback that SubjectSelectionFragment calls after saving changed subject selections to the
 * database.
 */
package com.velbevik.view.fragment.dialog;

public interface SubjectChangeListener {
	public void onSubjectsChanged();
}
