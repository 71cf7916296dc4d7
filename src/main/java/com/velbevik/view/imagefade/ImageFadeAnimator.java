/*
 * Fades an ImageView in while its drawable's colour matrix changes, using three animators started
 * together. The alpha animator runs for half the duration, the colour-filter animator for three
 * quarters, and the saturation tracker for the full duration. The saturation listener writes the
 * shared saturation field, and the colour-filter listener reads that field on each frame, so the
 * two depend on running at the same time.
 */
package com.velbevik.view.imagefade;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ImageFadeAnimator {

    /**
     * The duration in milliseconds.
     */
    int durationMillis = 500;

    /**
     * Running saturation
     */
    float saturation;

    ValueAnimator saturationAnimator;
    ValueAnimator colorFilterAnimator;
    ObjectAnimator alphaAnimator;

    public final void animate(final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // With the default 500 ms, alpha runs for 250 ms and the colour filter for 375 ms (3 * 500
        // / 4 in integer arithmetic).
        int d = this.durationMillis;
        this.saturationAnimator = ValueAnimator.ofFloat(0.2f, 1.0f);
        this.saturationAnimator.setDuration(d);
        this.saturationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // Stores the animated fraction, which goes from 0 to 1 over the run.
                saturation = animation.getAnimatedFraction();
            }
        });

        this.colorFilterAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.colorFilterAnimator.setDuration(3 * d / 4);
        this.colorFilterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                if (imageView != null) {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        // Contrast rises from 1 to 2, and translate offsets each channel so that
                        // mid grey 127.5 maps to itself: contrast 1.5 gives translate -63.75, and
                        // 127.5 * 1.5 - 63.75 = 127.5.
                        float contrast = 1.0f + animator.getAnimatedFraction();
                        float translate = (-0.5f * contrast + 0.5f) * 255.0f;

                        ColorMatrix cm = new ColorMatrix(new float[]{
                                contrast, 0, 0, 0, translate,
                                0, contrast, 0, 0, translate,
                                0, 0, contrast, 0, translate,
                                0, 0, 0, 1.0f, 0
                        });

                        cm.setSaturation(saturation);
                        // A new filter is built on each frame because the matrix changes with
                        // every update; the last filter stays on the drawable after the animation
                        // ends.
                        drawable.setColorFilter(new ColorMatrixColorFilter(cm));
                    }
                }
            }
        });
        // Animates the view's "alpha" property by name, from fully transparent to opaque.
        this.alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f);
        this.alphaAnimator.setDuration(d / 2);

        this.saturationAnimator.start();
        this.colorFilterAnimator.start();
        this.alphaAnimator.start();
    }
}
