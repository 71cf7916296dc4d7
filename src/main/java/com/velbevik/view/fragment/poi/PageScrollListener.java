/*
 * Tracks which POI page a swipe is heading for and settles on that page when scrolling stops.
 * While the pager scrolls, extraIntTwo follows the page the user is moving toward. When the scroll
 * state returns to idle, optionsEnabled is cleared and that page is passed to selectPosition. Each
 * newly selected page also decides whether the share and Facebook buttons show, and refreshes the
 * bar colours.
 */
package com.velbevik.view.fragment.poi;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.view.poi.PoiActionListener;

final class PageScrollListener implements ViewPager.OnPageChangeListener {

    final PoiPagerFragment fragment;

    PageScrollListener(final PoiPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // In either branch, a page moved more than 5% past its left edge targets the next page,
        // and otherwise the page itself: at position 3, offset 0.2 gives target 4 and offset 0.02
        // gives target 3.
        if (position == fragment.extraIntOne) {
            if (positionOffset > 0.05) {
                if (position + 1 != fragment.extraIntTwo) {
                    fragment.extraIntTwo = position + 1;
                }
            } else if (position != fragment.extraIntTwo) {
                fragment.extraIntTwo = position;
            }
        } else {
            if (positionOffset > 0.05) {
                if (position + 1 != fragment.extraIntTwo) {
                    fragment.extraIntTwo = position + 1;
                }
            } else if (position != fragment.extraIntTwo) {
                fragment.extraIntTwo = position;
            }
        }
    }

    @Override
    public final void onPageSelected(final int position) {
        final PoiActionListener poiFragment = fragment.getPage(position);
        if (poiFragment != null && fragment.shareButton != null && fragment.facebookButton != null && poiFragment.getPoi() != null) {
            // The buttons show only for a POI with a positive server id; a page with no fragment
            // or no POI leaves the buttons as they were.
            final boolean hasSocialNetworkId = poiFragment.getPoi().serverId > 0;
            fragment.shareButton.setVisibility(hasSocialNetworkId ? View.VISIBLE : View.GONE);
            fragment.facebookButton.setVisibility(hasSocialNetworkId ? View.VISIBLE : View.GONE);
        }
        // A negative scrollbar position is clamped to 0 before the bar colours are updated.
        fragment.updateBarColors(Math.max(0, fragment.viewPager.getVerticalScrollbarPosition()));
        fragment.viewPager.forceLayout();
        fragment.viewPager.postInvalidate();
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        new StringBuilder().append(state).append("  <state ");
        AppUtils.doNothingI();
        // State 0 is the idle state; any other state counts as a scroll in progress.
        fragment.optionsEnabled = state != 0;
        if (!fragment.optionsEnabled) {
            fragment.selectPosition(fragment.extraIntTwo);
        }
    }

}
