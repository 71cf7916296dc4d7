/*
 * Receives the subject id that a user picks from the navigation list.
 */
package com.velbevik.view.fragment.dialog;

public interface ItemSelectListener {
	public void onSubjectSelected(String subjectId);
}
