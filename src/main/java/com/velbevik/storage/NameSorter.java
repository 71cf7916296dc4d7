package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;

import java.util.ArrayList;
import java.util.Date;

/**
 * The passes and tours of the subject with their price category, by name.
 */
public final class NameSorter implements CursorSource {

	@Override
	public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		return dao.getPois(params, subject, "name", facilities);
	}
}
