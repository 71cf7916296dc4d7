package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;

import java.util.ArrayList;
import java.util.Date;

/**
 * Gets a cursor for a category and search query
 */
public interface CursorSource {
    /**
     * NearbyCursorSource returns null when its query throws, so callers must handle a null cursor.
     */
    Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd,
            Date ed, AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString);
}
