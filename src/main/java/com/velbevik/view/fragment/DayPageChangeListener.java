/*
 * Follows a day-page swipe and, once the pager comes to rest, selects the day it settled toward in
 * the date strip. onPageScrolled keeps targetPage current as the offset changes, and
 * onPageScrollStateChanged reads it when the state turns idle. The hosting TripPagerFragment is
 * reached through the LoadDaysTask that created this listener, and all work stops once that
 * fragment's UI is gone.
 */
package com.velbevik.view.fragment;

import android.support.v4.view.ViewPager;

import com.velbevik.view.component.calendar.TripDateFragment;

final class DayPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final LoadDaysTask owner;

    private int settledPage;

    private int targetPage;

    DayPageChangeListener(final LoadDaysTask loadDaysTask) {
        owner = loadDaysTask;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (!owner.owner.isUiGone()) {
            // Past 5% of the way toward the next page, that page becomes the target: position 2 at
            // offset 0.3 targets page 3, and at offset 0.02 it targets page 2. Both settledPage
            // branches apply this rule.
            if (position == settledPage) {
                if (positionOffset > 0.05) {
                    if (position + 1 != targetPage) {
                        targetPage = position + 1;
                    }
                } else {
                    if (position != targetPage) {
                        targetPage = position;
                    }
                }
            } else {
                if (positionOffset > 0.05) {
                    if (position + 1 != targetPage) {
                        targetPage = position + 1;
                    }
                } else {
                    if (position != targetPage) {
                        targetPage = position;
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if (!owner.owner.isUiGone() && state == ViewPager.SCROLL_STATE_IDLE) {

            if (owner.owner.calendarFragment == null) {
                owner.owner.calendarFragment = (TripDateFragment) owner.owner.getChildFragmentManager().findFragmentByTag(TripDateFragment.class.toString());
            }
            final TripDateFragment calendarFragment = owner.owner.calendarFragment;
            if (calendarFragment != null) {
                calendarFragment.setSelectedIndex(targetPage);
            }
        }
    }
}
