/*
 * Shows a horizontally scrolling row of text tabs, one per page of a ViewPager, and keeps it in
 * step with that pager. setViewPager rebuilds the strip from the adapter's titles, has each tab's
 * click call pager.setCurrentItem, and registers a page listener that calls select. select bolds
 * the current tab and scrolls it into view. A listener attached to an earlier pager is removed
 * first, so only the latest pager drives the strip.
 */
package android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page, titled with the pager adapter's page titles. A
 * tap on a tab shows its page; the tab of the page shown is bold and scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final LinearLayout strip;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener pageListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the view's width, so the weighted tabs share it when they fit.
		setFillViewport(true);
		strip = new LinearLayout(context);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows the tabs of the pager's pages and follows the pager from now on. */
	public void setViewPager(ViewPager viewPager) {
		// Detaching first stops the previous pager from calling select on tabs that now belong to
		// another pager.
		if (pager != null && pageListener != null) {
			pager.removeOnPageChangeListener(pageListener);
		}
		pager = viewPager;
		strip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// A pager without an adapter gives an empty strip, but the listener is still attached.
		int count = adapter != null ? adapter.getCount() : 0;
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title != null ? title : "");
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Each tab's click listener captures its own copy of the index.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the strip's width evenly between the tabs.
			strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		pageListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		};
		viewPager.addOnPageChangeListener(pageListener);
		// Marks the current page's tab before any page change happens.
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			TextView tab = (TextView) strip.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
		}
		// getChildAt gives null outside 0..count-1, for example on an empty strip, and then
		// nothing scrolls.
		View selected = strip.getChildAt(position);
		if (selected != null) {
			smoothScrollTo(selected.getLeft(), 0);
		}
	}
}
