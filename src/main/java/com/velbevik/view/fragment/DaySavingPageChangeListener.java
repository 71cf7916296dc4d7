/*
 * Watches the trip day pager for the load task that added it. When a scroll settles, it asks the
 * fragment to load the current trip again. While the user drags, it tracks which page the drag
 * leans toward.
 */
package com.velbevik.view.fragment;

import android.support.v4.view.ViewPager;

final class DaySavingPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    /**
     * The page the drag leans toward. It is the next page once the offset passes 0.05, otherwise
     * the current one.
     */
    private int targetPage;
    private int lastPage;

    final CurrentTripLoadTask owner;

    DaySavingPageChangeListener(CurrentTripLoadTask task) {
        super();
        owner = task;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if (!owner.owner.isInvalidState()) {
            boolean isScrolling = state != ViewPager.SCROLL_STATE_IDLE;
            // store the shown day once scrolling has stopped
            if (!isScrolling) {
                owner.owner.loadCurrentTrip();
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (!owner.owner.isInvalidState()) {
            if (position == lastPage) {
                // For example, position 2 at offset 0.3 sets the target to 3, and at offset 0.02
                // it keeps 2.
                if (positionOffset > .05) {
                    if (position + 1 != targetPage)
                        targetPage = position + 1;
                } else {
                    if (position != targetPage)
                        targetPage = position;
                }
            } else {
                if (positionOffset > .05) {
                    if (position + 1 != targetPage)
                        targetPage = position + 1;
                } else {
                    if (position != targetPage)
                        targetPage = position;
                }
            }

        }

    }

}
