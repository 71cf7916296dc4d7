package com.velbevik.view.component.list;

import android.database.Cursor;

/**
 * A row holder that shows the cursor's current row.
 */
public interface CursorItemView {

	void bindDefaultView(Cursor cursor);
}
