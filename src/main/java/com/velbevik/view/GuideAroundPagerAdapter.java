/*
 * Supplies a ViewPager with one fragment per TripItem. The owning activity's createFragment builds
 * each fragment, and the page count is the list size. Because this extends
 * FragmentStatePagerAdapter, fragments for pages off screen may be destroyed and later rebuilt
 * through getItem.
 */
package com.velbevik.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velbevik.model.TripItem;

import java.util.ArrayList;

final class GuideAroundPagerAdapter extends FragmentStatePagerAdapter {
    private final AbstractGuideAroundActivity activity;

    final ArrayList<TripItem> items;

    public GuideAroundPagerAdapter(
            final AbstractGuideAroundActivity activity,
            final FragmentManager fragmentManager,
            final ArrayList items
    ) {
        super(fragmentManager);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final Fragment getItem(final int position) {
        // A null list, or a position at or past the end, yields null instead of a fragment.
        return items != null && position < items.size() ? activity.createFragment(items.get(position)) : null;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final int getItemPosition(final Object object) {
        final int res;

        res = super.getItemPosition(object);

        return res;
    }

    public final TripItem getItemAt(final int pos) {
        final TripItem result;

        // A null or empty list, or an index at or past the end, returns null rather than throwing.
        // For example, with 3 items, pos 3 gives null.
        if (items == null || items.isEmpty() || pos >= items.size()) {
            result = null;
        } else {
            result = items.get(pos);
        }

        return result;
    }
}
