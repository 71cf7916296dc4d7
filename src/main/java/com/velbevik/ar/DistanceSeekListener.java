/*
 * Seek-bar listener for the AR distance bar. Whenever the value changes, and again when the user
 * lets go, it asks the activity to refresh its overlay and redraw the camera view. Any exception
 * is logged rather than thrown, including one from a camera view already cleared by onDestroy.
 */
package com.velbevik.ar;

import android.widget.SeekBar;

import com.velbevik.util.AppUtils;

final class DistanceSeekListener implements SeekBar.OnSeekBarChangeListener {

    final AugmentedActivity activity;

    DistanceSeekListener(AugmentedActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged (android.widget.SeekBar, int, boolean)
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // The base refreshOverlay does nothing, so any visible effect depends on the subclass.
            this.activity.refreshOverlay();
            // invalidate asks for the camera view to be redrawn with the new distance.
            this.activity.cameraView.invalidate();
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // does nothing
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch (android.widget.SeekBar)
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Refreshes once more when dragging ends so the final value is drawn even if no further
        // change arrives.
        try {
            this.activity.refreshOverlay();
            this.activity.cameraView.invalidate();
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

}
