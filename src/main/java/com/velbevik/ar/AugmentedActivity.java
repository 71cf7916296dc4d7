/*
 * Base screen for the augmented-reality view. It lays out a full-screen camera preview, a marker
 * overlay and a distance seek bar. Compass updates from the parent class trigger an overlay
 * redraw. The bar's maximum comes from the app preferences and its start position from saved
 * settings, and DistanceSeekListener calls back into refreshOverlay when it moves. Touches on the
 * overlay are hit-tested against the shared marker list in CompassState, and subclasses react
 * through the onMarkerSelected and onNoMarkerTouched hooks.
 */
package com.velbevik.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.velbevik.ar.views.CameraSurfaceView;
import com.velbevik.ar.views.MarkerView;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppPreferences;
import com.reor_global.barbados.guide.R;

public abstract class AugmentedActivity extends CompassActivity implements View.OnTouchListener {

	protected CameraSurfaceView cameraView = null;
	public SeekBar distanceBar = null;
	protected AugmentedLayout overlayLayout = null;
	private SeekBar.OnSeekBarChangeListener distanceListener = new DistanceSeekListener(this);

	@Override
	protected void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.augmented_reality_activity);
		this.cameraView = (CameraSurfaceView) this.findViewById(R.id.cameraSV);
		this.overlayLayout = (AugmentedLayout) this.findViewById(R.id.arLayoutARL);
		this.overlayLayout.setOnTouchListener(this);

		this.distanceBar = (SeekBar) findViewById(R.id.distanceSB);
		this.distanceBar.setMax(AppPreferences.getInstance(getApplicationContext()).maxDistance);
		// With no saved value the bar starts halfway; for example a maximum of 1000 gives 500.
		this.distanceBar.setProgress(settings.getInt("com.velbevik.pref.key.ar.distance"
				, this.distanceBar.getMax() / 2));
		this.distanceBar.setOnSeekBarChangeListener(this.distanceListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera before dropping the reference so the preview stops holding the
		// device camera.
		if (this.cameraView != null) {
			this.cameraView.release();
			this.cameraView = null;
		}
		if (this.overlayLayout != null) {
			this.overlayLayout.release();
		}
		this.overlayLayout = null;
		this.distanceBar = null;
		// Clearing these lets late listener calls fail inside their try blocks instead of touching
		// a destroyed screen.
		this.distanceListener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		try {
			// The parent updates orientation state first, so the redraw below sees the newest
			// values.
			super.onSensorChanged(evt);
			if (!this.isFinishing() && this.overlayLayout != null && evt != null) {
				switch (evt.sensor.getType()) {
				case Sensor.TYPE_MAGNETIC_FIELD:
				case Sensor.TYPE_ACCELEROMETER:
					// postInvalidate only queues a redraw, so it works even if sensor callbacks
					// are not on the UI thread.
					this.overlayLayout.postInvalidate();
					break;
				}
			}
		} catch (Exception e) { AppUtils.logException(e, false); }
	}

	/**
	 * Hook called by DistanceSeekListener when the distance changes; this base version does
	 * nothing.
	 */
	protected void refreshOverlay() {
		// do nothing
	}

	//
	// all the touch events go here
	//

	@Override
    public boolean onTouch(View v, MotionEvent e) {
        // Checks the markers in CompassState's order and stops at the first one under the finger,
        // so overlapping markers resolve to the earliest in the list.
        for (MarkerView mv : CompassState.getMarkers()) {
            if (mv.containsPoint(e.getX(), e.getY())) {
                // Down and move events over a marker are consumed without selecting it, so the
                // gesture stays with this view until the finger lifts.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    onMarkerSelected(mv);
                }
                return true;
            }
        }
        // With no marker hit, the subclass hook runs and the event falls through to the activity's
        // default touch handling.
        onNoMarkerTouched();
        return super.onTouchEvent(e);
	}

	protected void onMarkerSelected(MarkerView marker) {
        // no default implementation
		// do nothing
	}

	protected void onNoMarkerTouched() {
        // no default implementation
		// do nothing
	}

}
