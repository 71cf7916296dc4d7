/*
 * ViewPager whose touch interception catches any exception thrown by the standard handling. When
 * that happens it reports no interception, so the event goes on to the child views.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager
{
	public HackyViewPager(Context context)
	{
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean intercept = false;
		try
		{
			intercept = super.onInterceptTouchEvent(event);
		}
		catch (Exception e)
		{
		}
		return intercept;
	}
}
