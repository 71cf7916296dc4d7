/*
 * CoordinatorLayout behavior that keeps the attached view above a showing Snackbar; it depends
 * only on Snackbar layouts and only where view translation exists.
 */
package com.sa90.materialarcmenu;

import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

public class MoveUpwardBehaviour extends CoordinatorLayout.Behavior<View> {

    private static final boolean supportsTranslation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View layout) {
        return supportsTranslation && layout instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Lifts by the Snackbar's visible height: height 120 at translationY 0 gives −120, while
        // translationY 120 (fully off screen) gives 0.
        child.setTranslationY(Math.min(0f, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }
}
