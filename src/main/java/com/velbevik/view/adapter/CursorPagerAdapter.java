package com.velbevik.view.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager adapter with one fragment per cursor row, made by createFragment with the cursor moved
 * to that row. The fragments shown are kept so that callers can reach them by position.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {

	private Cursor cursor;
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public CursorPagerAdapter(FragmentManager fm, Cursor cursor) {
		super(fm);
		this.cursor = cursor;
	}

	public abstract Fragment createFragment(Cursor cursor);

	public Cursor getCursor() {
		return cursor;
	}

	@Override
	public Fragment getItem(int position) {
		if (cursor == null || !cursor.moveToPosition(position))
			return null;
		return createFragment(cursor);
	}

	@Override
	public int getCount() {
		return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/** The fragment shown at this position, or null when it is not instantiated. */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	/** Closes the cursor and forgets the fragments. */
	public void release() {
		fragments.clear();
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		cursor = null;
	}
}
