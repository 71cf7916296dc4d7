package com.velbevik.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velbevik.ar.math.Matrix3;
import com.velbevik.ar.views.MarkerView;

/**
 * The layer over the camera: on each draw it places every marker of CompassState with the
 * current rotation and draws those in view, the selected one framed.
 */
public final class AugmentedLayout extends FrameLayout {

	/** Horizontal field of view of the camera, in degrees. */
	static final float FIELD_OF_VIEW = 60;

	public AugmentedLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public AugmentedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * Places the markers for this layer's size; a view with no size yet places none.
	 */
	final void placeMarkers() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		Matrix3 rotation = CompassState.getMatrix();
		for (MarkerView marker : CompassState.getMarkers()) {
			marker.update(rotation, getWidth(), getHeight(), FIELD_OF_VIEW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		placeMarkers();
		int selected = CompassState.getSelectedMarker();
		for (MarkerView marker : CompassState.getMarkers()) {
			if (marker.isInView()) {
				marker.draw(canvas, marker.getId() == selected);
			}
		}
	}

	public final void release() {
		CompassState.clearMarkers();
	}
}
