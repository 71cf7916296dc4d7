/*
 * Forwards page selection in the PDF pager to the viewer fragment, so that its page counter
 * follows the current page; scroll and scroll-state events are ignored.
 */
package com.velbevik.view.fragment.pdf;

import android.support.v4.view.ViewPager;

final class PageSelectionListener implements ViewPager.OnPageChangeListener {

    final PdfViewerFragment fragment;

    PageSelectionListener(PdfViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        fragment.updatePageLabel(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
