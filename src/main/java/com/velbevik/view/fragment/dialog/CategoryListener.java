/*
 * Receives the chosen category id along with its subject id.
 */
package com.velbevik.view.fragment.dialog;

public interface CategoryListener{
	void onCategorySelected(int categoryId,int subjectId);
}
