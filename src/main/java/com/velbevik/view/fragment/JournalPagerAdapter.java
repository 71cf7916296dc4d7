/*
 * Feeds the journal ViewPager one TripJournalFragment per date in the parent fragment's
 * journalDates list, which it reads from the parent on every call. The count is 0 while that list
 * is null.
 */
package com.velbevik.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class JournalPagerAdapter extends FragmentStatePagerAdapter {
    final TripJournalPagerFragment fragment;

    public JournalPagerAdapter(final TripJournalPagerFragment parent, final FragmentManager fm) {
        super(fm);
        fragment = parent;
    }
    @Override
    public int getCount() {return fragment.journalDates != null ? fragment.journalDates.size() : 0;}

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged rather
        // than keeping the old fragments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(final int position) {
            final long dateMillis = fragment.journalDates.get(position).getTime();
        return TripJournalFragment.newInstance(dateMillis);
    }

}
