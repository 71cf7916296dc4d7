/*
 * Keeps the intensity label in step with the seek bar while it moves, and stores the chosen
 * intensity only when the drag ends.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;

final class GeniusIntensitySeekListener implements SeekBar.OnSeekBarChangeListener {
    final TripGeniusActivity activity;
    final TextView label;
    final int max;
    final double minIntensity;

    GeniusIntensitySeekListener(TripGeniusActivity activity, TextView label, int max, double minIntensity) {
        this.activity = activity;
        this.label = label;
        this.max = max;
        this.minIntensity = minIntensity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Uses the max captured at setup, not a value read from the bar.
        TripGeniusActivity.updateIntensityLabel(this.label, progress, this.max);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        Context context = this.activity.getApplicationContext();
        double progress = (double)bar.getProgress();
        // Inverse of the mapping in onSetup: progress 18 with minimum 0.85 gives 18 / 120 + 0.85 =
        // 1.0.
        float intensity = (float)(progress / 120.0D + this.minIntensity);
        AppPreferences.setFloat(context, "U_DO_INTENSITY", intensity);
    }
}
