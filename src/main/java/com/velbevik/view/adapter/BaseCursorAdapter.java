package com.velbevik.view.adapter;

import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter with one page per cursor row: a page is made by newView and filled by bindView
 * with the cursor moved to its row.
 */
public abstract class BaseCursorAdapter extends PagerAdapter {

	private Cursor cursor;

	public BaseCursorAdapter(Cursor cursor) {
		this.cursor = cursor;
	}

	/** Reads the column indexes of a new cursor; called before it is bound. */
	public abstract void bindColumns(Cursor cursor);

	public abstract View newView(Cursor cursor, ViewGroup parent);

	public abstract void bindView(View view, Cursor cursor);

	public Cursor getDataCursor() {
		return cursor;
	}

	/**
	 * Takes the new cursor and closes the old one.
	 */
	public void changeCursor(Cursor newCursor) {
		if (newCursor == cursor)
			return;
		final Cursor old = cursor;
		bindColumns(newCursor);
		cursor = newCursor;
		notifyDataSetChanged();
		if (old != null && !old.isClosed())
			old.close();
	}

	@Override
	public int getCount() {
		return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		cursor.moveToPosition(position);
		final View view = newView(cursor, container);
		bindView(view, cursor);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are made again after a change, since their rows may have moved. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
