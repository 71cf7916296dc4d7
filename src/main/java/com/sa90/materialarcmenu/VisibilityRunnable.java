/*
 * Shows or hides an ArcMenu according to the visible flag. It first collapses the menu without
 * animation, then fades the main button in or out over 50 ms. It changes the menu's own visibility
 * when that fade starts (showing) or ends (hiding).
 */
package com.sa90.materialarcmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;

final class VisibilityRunnable implements Runnable {
    final ArcMenu menu;
    public boolean visible;

    public VisibilityRunnable(ArcMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        // Nothing happens when already in the target state,
        // meaning visible with an opaque main button, or already GONE.
        if ((!visible || menu.getVisibility() != View.VISIBLE || menu.mainButton.getAlpha() != 1.0F) && (visible || menu.getVisibility() != View.GONE)) {
            // Reset to closed at once: background back to closedColor and items hidden, so the
            // fade always starts from a collapsed menu.
            menu.isOpen = false;
            menu.setBackgroundColor(menu.closedColor);
            menu.setChildrenVisibility(false);
            ObjectAnimator objectAnimator;
            if (visible)
                objectAnimator = ObjectAnimator.ofFloat(menu.mainButton, View.ALPHA, 0.0F, 1.0F);
            else
                objectAnimator = ObjectAnimator.ofFloat(menu.mainButton, View.ALPHA, 1.0F, 0.0F);
            objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
            objectAnimator.setDuration(50L);
            // Captured so that changing visible later does not alter the outcome of a fade that is
            // already running.
            final boolean targetVisible = visible;
            objectAnimator.addListener(new Animator.AnimatorListener() {
                public final void onAnimationStart(Animator animator) {
                    if (targetVisible) menu.setVisibility(View.VISIBLE);
                }

                // Re-applies item visibility from isOpen, which stays false unless the menu was
                // opened during the fade.
                public final void onAnimationEnd(Animator animator) {
                    menu.setChildrenVisibility(menu.isOpen);
                    menu.setVisibility(targetVisible ? View.VISIBLE : View.GONE);
                }

                public final void onAnimationCancel(Animator animator) {
                }

                public final void onAnimationRepeat(Animator animator) {
                }
            });
            objectAnimator.start();
        }
    }
}
