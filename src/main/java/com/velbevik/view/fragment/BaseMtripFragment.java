package com.velbevik.view.fragment;

import com.velbevik.dao.AttractionDao;

/**
 * Base of the fragments of the main screens. Besides BaseFragment's helpers it gives the guide
 * data under the two names these screens use; BaseFragment cannot, since some of its other
 * subclasses use these names for other sources (a picture loader, a cursor source).
 */
public class BaseMtripFragment extends BaseFragment {

	public AttractionDao getDao() {
		return getDatabase();
	}

	public AttractionDao getDataSource() {
		return getDatabase();
	}

	/** The key under which this screen keeps its state. */
	public String getScreenName() {
		return getClass().getSimpleName();
	}
}
