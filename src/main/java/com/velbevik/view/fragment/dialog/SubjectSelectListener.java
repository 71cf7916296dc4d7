/*
 * Receives the poiId of the subject row a user taps in SubjectDialog.
 */
package com.velbevik.view.fragment.dialog;

public interface SubjectSelectListener {
	public void onItemSelected(int idSubject);
}
