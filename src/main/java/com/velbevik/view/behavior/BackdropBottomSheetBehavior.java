/*
 * CoordinatorLayout behaviour for an ArcMenu child. It closes an open menu when a finger lifts on
 * a spot the menu does not handle. It also accepts any nested scroll that is purely vertical or
 * purely horizontal.
 */
package com.velbevik.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.sa90.materialarcmenu.ArcMenu;

public class BackdropBottomSheetBehavior<V extends View> extends android.support.design.widget.CoordinatorLayout.Behavior {

    private final static Interpolator interpolator = new FastOutSlowInInterpolator();

    private boolean dismissed = false;
    boolean touchHandled = false;

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        // The cast requires this behaviour to be attached to an ArcMenu; with any other child type
        // it throws ClassCastException.
        ArcMenu menu = (ArcMenu) child;
        boolean retVal = super.onInterceptTouchEvent(parent, menu, event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // close an open menu when the touch lands outside of it
            if (menu.isOpen() && !menu.dispatchTouchEvent(event)) {
                menu.close();
                // Returning true intercepts the event, so the tap that closed the menu is not
                // passed on.
                return true;
            }
        }
        return retVal;
    }

    public BackdropBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                           View directTargetChild, View target, int nestedScrollAxes) {
        // This is an exact equality test, so an axes mask with both the vertical and horizontal
        // bits set matches neither and is refused.
        if ((nestedScrollAxes == View.SCROLL_AXIS_VERTICAL)||(nestedScrollAxes == View.SCROLL_AXIS_HORIZONTAL)) {
            return true;
        }
        return false;
    }

}
