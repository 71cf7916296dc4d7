package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * A page of a PDF shown as a picture: a pinch zooms it around the fingers (PinchScaleListener),
 * a double tap doubles the zoom up to the maximum and back to the minimum
 * (PinchGestureListener), and a zoomed page pans with a drag or a fling.
 */
public class PinchPdfImageView extends ImageViewTouchBase {

	static final long ZOOM_ANIMATION_MS = 200;

	public boolean pinchZoomEnabled = true;
	public boolean doubleTapZoomEnabled = true;
	/** 0 until the user zooms, 1 once a pinch zoomed, 2 once a double tap did. */
	public int zoomMode;
	public final ScaleGestureDetector scaleDetector;
	private final PinchScaleListener scaleListener;
	private final GestureDetector gestureDetector;

	public PinchPdfImageView(Context context) {
		this(context, null);
	}

	public PinchPdfImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleListener = new PinchScaleListener(this);
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
		gestureDetector = new GestureDetector(context, new PinchGestureListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			scaleListener.pinching = false;
			// A pinch may go a little below the minimum; the page springs back to it.
			if (getZoom() < getMinZoom())
				zoomTo(getMinZoom(), ZOOM_ANIMATION_MS);
		}
		return true;
	}

	public float getZoom() {
		return getScale();
	}

	public float getMaxZoom() {
		return getMaxScale();
	}

	public float getMinZoom() {
		return getMinScale();
	}

	@Override
	public void zoomTo(float scale, float centerX, float centerY) {
		super.zoomTo(scale, centerX, centerY);
	}

	public void animateZoomTo(float scale, float centerX, float centerY) {
		zoomTo(scale, centerX, centerY, ZOOM_ANIMATION_MS);
	}

	/** Twice the zoom, or back to the minimum once the next step would pass the maximum. */
	public float getDoubleTapZoom(float zoom, float maxZoom) {
		return zoom * 2 <= maxZoom ? zoom * 2 : getMinZoom();
	}

	public void preparePinchZoom() {
		stopAllAnimations();
	}

	public void prepareDoubleTapZoom() {
		stopAllAnimations();
		zoomMode = 2;
	}

	/** Pans a zoomed page by the drag; an unzoomed page does not move. */
	public boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (getZoom() <= getMinZoom())
			return false;
		scrollBy(-distanceX, -distanceY);
		invalidate();
		return true;
	}

	/** Carries a zoomed page on after a fling, by a fifth of a second of its speed. */
	public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (getZoom() <= getMinZoom())
			return false;
		scrollBy(velocityX / 5, velocityY / 5, ZOOM_ANIMATION_MS);
		invalidate();
		return true;
	}
}
