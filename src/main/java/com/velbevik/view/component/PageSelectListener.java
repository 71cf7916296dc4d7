package com.velbevik.view.component;

/**
 * Called with the page that was selected.
 */
public interface PageSelectListener {
	
	/**
	 * @param page selected
	 */
	void onPageSelected(int page);

}
