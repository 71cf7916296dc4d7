/*
 * Radial speed-dial menu built on a FrameLayout. A child with id mainMenu is pinned near the
 * bottom-right corner, and every other enabled, non-GONE child is placed on an arc around it.
 * Clicking the main button calls toggle. Toggle animates the background between closedColor and
 * openColor and drives offset between 0 and radius. Each offset update calls requestLayout, so
 * onLayout moves the items to the new distance. A child's enabled flag decides whether it takes
 * part in measuring, layout, visibility changes and animation.
 */
package com.sa90.materialarcmenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.velbevik.util.AppUtils;
import com.velbevik.view.component.CircleMainColorIconTextView;
import com.velbevik.view.component.police.TextViewKelsonBold;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The attached MoveUpwardBehaviour lets a parent CoordinatorLayout lift the menu while a Snackbar
 * is showing.
 */
@CoordinatorLayout.DefaultBehavior(MoveUpwardBehaviour.class)
public class ArcMenu extends FrameLayout {

    /**
     * Sweep of the arc in degrees, 90 from the attribute constructor; items spread evenly from 0
     * (left of the main button) up to this angle (straight above it).
     */
    double angle;
    /**
     * radius is the distance items reach when fully open and only ever grows through updateRadius;
     * offset is the current animated distance that onLayout reads.
     */
    float radius, baseRadius, elevation, offset;
    long duration;
    ColorStateList itemTint;
    /**
     * margin is twice the md_icon_margin dimension and insets the main button from the right and
     * bottom edges; closedColor 0 is fully transparent.
     */
    int closedColor, highlightColor, margin;
    private int openColor;
    int mainLeft, mainTop;
    /**
     * Flipped before any animation starts, so listeners that run when an animation ends see the
     * latest requested state.
     */
    boolean isOpen = false;
    View mainButton;
    private OnClickListener mainClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            toggle();
        }
    };
    private Handler handler = new Handler();
    private VisibilityRunnable visibilityRunnable = new VisibilityRunnable(this);
    private int measuredItems = 0;
    private boolean touchUpPending = false;

    /**
     * Leaves every attribute-derived field at its Java default, so duration, radius and angle are
     * 0: animations finish at once and items never move out.
     */
    public ArcMenu(Context context) {
        super(context);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to a resource dimension, a 300 ms duration or a theme color
        // when the XML leaves it out.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcMenu, 0, 0);
        Resources res = getResources();
        closedColor = 0;
        openColor = AppUtils.getColor(getContext(), R.color.shadow_light_light3);
        itemTint = a.getColorStateList(R.styleable.ArcMenu_arcMenuItemTint);
        baseRadius = a.getDimension(R.styleable.ArcMenu_arcMenuRadius, res.getDimension(R.dimen.default_radius));
        radius = baseRadius;
        elevation = a.getDimension(R.styleable.ArcMenu_arcMenuElevation, res.getDimension(R.dimen.default_elevation));
        duration = a.getInteger(R.styleable.ArcMenu_arcMenuDuration, 300);
        offset = 0;
        highlightColor = a.getColor(R.styleable.ArcMenu_arcMenuHighlightColor, resolveThemeColor(getContext(), R.attr.colorControlHighlight));
        a.recycle();
        if (itemTint == null) {
            itemTint = ColorStateList.valueOf(resolveThemeColor(getContext(), R.attr.colorAccent));
        }
        angle = 90;
        margin = ((int) getResources().getDimension(R.dimen.md_icon_margin)) * 2;
    }

    /**
     * Disabling the view as well as hiding it keeps it out of onMeasure, onLayout,
     * setChildrenVisibility and both animations, so opening the menu does not show it again.
     */
    public static void hideView(View v) {
        if (v != null) {
            v.setVisibility(GONE);
            v.setEnabled(false);
        }
    }

    /**
     * Measures each enabled child with a spec of 0 (unspecified size) and raises radius to twice
     * the widest one; radius never shrinks, e.g. radius 100 with a widest item of 60 px becomes
     * 120.
     */
    public final void updateRadius() {
        measuredItems = 0;
        int d0 = 0, t;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (item.isEnabled()) {
                t = 0;
                item.measure(0, t);
                t = item.getMeasuredWidth();
                d0 = Math.max(d0, t);
            }
        }
        radius = Math.max(radius, d0 * (float) 2);
    }

    /**
     * After the given listener runs, MenuItemClickListener closes the menu; a disabled view is
     * hidden first, and nothing is set if either argument is null.
     */
    public final void setItemOnClickListener(View view, final OnClickListener listener) {
        if (view != null && listener != null) {
            if (!view.isEnabled())
                view.setVisibility(View.GONE);
            view.setOnClickListener(new MenuItemClickListener(this) {
                @Override
                public final void onItemClick(View view) {
                    if (listener != null)
                        listener.onClick(view);
                }
            });
        }
    }

    private static int resolveThemeColor(Context context, int attrId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrId, value, true);
        return value.data;
    }

    /**
     * Once inflation has found the main button, the listener goes to it and takes the place of the
     * toggle listener; before that it goes to this layout.
     */
    @Override
    public void setOnClickListener(OnClickListener c) {
        if (mainButton != null)
            mainButton.setOnClickListener(c);
        else
            super.setOnClickListener(c);
    }

    /**
     * For n shown items, theta = angle/(n−1), and the items get the angles 0, theta, 2·theta and
     * so on. With angle 90 and three items, theta is 45, giving 0°, 45° and 90°. A single item
     * gets theta 0 and sits straight to the left.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mainLeft = this.getMeasuredWidth() - mainButton.getMeasuredWidth() - margin;
        mainTop = this.getMeasuredHeight() - mainButton.getMeasuredHeight() - margin;
        mainButton.layout(mainLeft, mainTop, mainLeft + mainButton.getMeasuredWidth(), mainTop + mainButton.getMeasuredHeight());
        // enabledChildCount ends up counting the excluded children (main button, GONE or
        // disabled), so div below is the number of shown items minus one.
        int childCount = getChildCount(), enabledChildCount = 0;
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v == mainButton || v.getVisibility() == View.GONE || !v.isEnabled())
                enabledChildCount++;
        }
        double div = (double) getChildCount() - enabledChildCount - 1;
        double theta = div > 0 ? (angle) / div : 0;
        double startAngle = 0;
        int mainTopCenter = mainTop + mainButton.getMeasuredHeight() / 2;
        int mainLeftCenter = mainLeft + mainButton.getMeasuredWidth() / 2;
        int verticalItemOffset = 0;
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v == mainButton || v.getVisibility() == View.GONE || !v.isEnabled())
                continue;
            // Cosine moves the item left and sine moves it up; at angle 0 with offset 100 the item
            // shifts 100 px left and 0 px up.
            int xOffset = (int) (offset * Math.cos(Math.toRadians(theta * verticalItemOffset + startAngle)));
            int yOffset = (int) (offset * Math.sin(Math.toRadians(theta * verticalItemOffset + startAngle)));
            // At offset 0 every item is centred horizontally on mainLeft plus margin and
            // vertically on the main button's centre, which is the collapsed position.
            int l0 = mainLeft - xOffset - v.getMeasuredWidth() / 2 + margin;
            verticalItemOffset++;
            v.layout(l0, mainTopCenter - v.getMeasuredHeight() / 2 - yOffset, l0 + v.getMeasuredWidth(), mainTopCenter - v.getMeasuredHeight() / 2 - yOffset + v.getMeasuredHeight());
        }
    }

    /**
     * Measuring and layout dereference mainButton, so the inflated children must include id
     * mainMenu; items start hidden because isOpen is still false.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainButton = findViewById(R.id.mainMenu);
        mainButton.setOnClickListener(mainClickListener);
        setChildrenVisibility(isOpen);
    }

    /**
     * Measures the same children that onLayout places, plus the main button in every case.
     */
    @Override
    protected void onMeasure(int length, int width) {
        measureChild(mainButton, length, width);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v == mainButton || v.getVisibility() == View.GONE || !v.isEnabled()) {
                continue;
            }
            measureChild(v, length, width);
        }
        setMeasuredDimension(length, width);
    }

    /**
     * The main button and disabled children are left untouched.
     */
    void setChildrenVisibility(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v == mainButton || !v.isEnabled()) continue;
            if (visible)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of opening, on an accelerate curve. The background fades to closedColor and offset
     * shrinks from radius to 0. Items scale and fade to nothing. Icon views inside item groups
     * spin from 1440° back to 0°, while labels are hidden at once instead of animated.
     */
    private void animateClose() {
        int childCount = this.getChildCount();
        List<Animator> animators = new ArrayList<Animator>(childCount + 1);
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), openColor, closedColor);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                ArcMenu.this.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        animators.add(anim.setDuration(duration));
        anim = ValueAnimator.ofFloat(radius, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                ArcMenu.this.offset = (Float) valueAnimator.getAnimatedValue();
                requestLayout();
            }
        });
        AnimatorSet anim0 = new AnimatorSet();
        anim0.setInterpolator(new AccelerateInterpolator());
        animators.add(anim.setDuration(duration));
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v == mainButton || !v.isEnabled())
                continue;
            animators.add(ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f).setDuration(duration));
            animators.add(ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f).setDuration(duration));
            animators.add(ObjectAnimator.ofFloat(v, "alpha", 1f, 0f).setDuration(duration));
            if (v instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                    View v0 = ((ViewGroup) v).getChildAt(j);
                    if (v0 instanceof TextViewKelsonBold) {
                        v0.setAlpha(0f);
                    } else if (v0 instanceof CircleMainColorIconTextView) {
                        animators.add(ObjectAnimator.ofFloat(v0, "rotation", 1440f, 0f).setDuration(duration));
                    }
                }
            }
        }
        anim0.playTogether(animators);
        anim0.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Reads isOpen at the end instead of assuming closed, so a menu reopened
                // mid-animation keeps its items visible.
                ArcMenu.this.setChildrenVisibility(isOpen);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim0.start();
    }

    public final void close() {
        isOpen = false;
        animateClose();
    }

    /**
     * Opening plays two sets in order. anim0, with an overshoot curve of tension 3, grows offset,
     * fades in the background and scales the items up, spinning icons 360° in a quarter of the
     * duration. When anim0 ends, anim1 fades the labels in over 50 ms.
     */
    public final void toggle() {
        isOpen = !isOpen;
        if (isOpen) {
            final int childCount = this.getChildCount();
            final List<Animator> animators = new ArrayList<Animator>(childCount + 1);
            final List<Animator> animators2 = new ArrayList<Animator>(childCount + 1);
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), closedColor, openColor);
            anim.setDuration(duration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animator) {
                    ArcMenu.this.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            animators.add(anim.setDuration(duration));

            anim = ValueAnimator.ofFloat(0f, radius);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ArcMenu.this.offset = (Float) valueAnimator.getAnimatedValue();
                    requestLayout();
                }
            });
            animators.add(anim.setDuration(duration));
            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                if (v == mainButton || !v.isEnabled())
                    continue;
                animators.add(ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f).setDuration(duration));
                animators.add(ObjectAnimator.ofFloat(v, "scaleY", 0f, 1f).setDuration(duration));
                animators.add(ObjectAnimator.ofFloat(v, "alpha", 0f, 1f).setDuration(duration));
                if (v instanceof ViewGroup) {
                    for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                        View v0 = ((ViewGroup) v).getChildAt(j);
                        if (v0 instanceof TextViewKelsonBold) {
                            v0.setAlpha(0f);
                            // Labels are zeroed now and animated in a separate set, so they appear
                            // only after the items have settled.
                            animators2.add(ObjectAnimator.ofFloat(v0, "alpha", 0f, 1f));
                        } else if (v0 instanceof CircleMainColorIconTextView) {
                            animators.add(ObjectAnimator.ofFloat(v0, "rotation", 0f, 360f).setDuration(duration / 4));
                        }
                    }
                }
            }
            final AnimatorSet anim0 = new AnimatorSet(), anim1 = new AnimatorSet();
            anim1.setInterpolator(new LinearInterpolator());
            anim1.playTogether(animators2);
            anim1.setDuration(50);
            anim0.setInterpolator(new OvershootInterpolator(3));
            anim0.playTogether(animators);
            anim0.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                    // Items must be VISIBLE before the first frame; while GONE they are neither
                    // drawn nor placed by onLayout.
                    ArcMenu.this.setChildrenVisibility(isOpen);
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    anim1.start();
                }

                @Override
                public final void onAnimationCancel(Animator animator) {
                }

                @Override
                public final void onAnimationRepeat(Animator animator) {
                }
            });
            anim0.start();
        } else
            animateClose();
    }

    public final boolean isOpen() {
        return isOpen;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Interception runs inside super.dispatchTouchEvent, so the value dispatchTouchEvent stores
     * afterwards for the same ACTION_UP wins.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP)
            touchUpPending = false;
        return super.onInterceptTouchEvent(ev);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchUpPending = super.dispatchTouchEvent(ev);
            return touchUpPending;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
