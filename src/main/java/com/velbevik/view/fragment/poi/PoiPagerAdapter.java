/*
 * Supplies the pager with one POI detail fragment per cursor row, built from the integer id in
 * that row's first column, while the base adapter handles paging and cursor ownership.
 */
package com.velbevik.view.fragment.poi;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.poi.PoiDetailFragment;

public final class PoiPagerAdapter extends CursorPagerAdapter {


    public PoiPagerAdapter(final FragmentManager fm, final Cursor cursor) {
        super(fm, cursor);
    }

    @Override
    public final synchronized Fragment createFragment(Cursor cursor) {
        return PoiDetailFragment.newInstance(cursor.getInt(0));
    }

}
