package com.velbevik.view.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Horizontal pager of banners under a map (places of a trip or of a list, steps of a route).
 * The page last shown is kept for the next adapter, until reset.
 */
public class BannerGallery extends ViewPager {

	static int lastItem;

	public BannerGallery(Context context) {
		super(context);
		init();
	}

	public BannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				lastItem = position;
			}
		});
	}

	/** The next adapter starts at its first page. */
	public static void reset() {
		lastItem = 0;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		final int item = lastItem;
		super.setAdapter(adapter);
		if (adapter != null && item > 0 && item < adapter.getCount())
			setCurrentItem(item, false);
	}

	public void addPageListener(OnPageChangeListener listener) {
		addOnPageChangeListener(listener);
	}

	public int getPageCount() {
		return getAdapter() == null ? 0 : getAdapter().getCount();
	}
}
