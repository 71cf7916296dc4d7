package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose header picture (the view of the parallax id) moves up at half the scroll speed,
 * and which tells its PageSelectListener every new scroll position.
 */
public class ScrollViewParallaxAnim extends ScrollView {

	private PageSelectListener pageSelectListener;
	private int parallaxViewId = View.NO_ID;

	public ScrollViewParallaxAnim(Context context) {
		super(context);
	}

	public ScrollViewParallaxAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageSelectListener(PageSelectListener listener) {
		this.pageSelectListener = listener;
	}

	public void setParallaxViewId(int viewId) {
		this.parallaxViewId = viewId;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (parallaxViewId != View.NO_ID) {
			final View parallaxView = findViewById(parallaxViewId);
			if (parallaxView != null)
				parallaxView.setTranslationY(t / 2f);
		}
		if (pageSelectListener != null)
			pageSelectListener.onPageSelected(t);
	}
}
