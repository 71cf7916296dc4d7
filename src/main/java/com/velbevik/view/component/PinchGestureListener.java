/*
 * Forwards gestures to a PinchPdfImageView. Scrolls and flings go to the view's handlers, and a
 * long press fires only when no pinch is in progress. A double tap zooms toward the tap point.
 */
package com.velbevik.view.component;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class PinchGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PinchPdfImageView view;

    public PinchGestureListener(final PinchPdfImageView view) {
		this.view = view;
	}

	@Override
	public final void onLongPress(MotionEvent motionEvent) {
		if (view.isLongClickable()) {
			if (!view.scaleDetector.isInProgress()) {
				view.setPressed(true);
				view.performLongClick();
			}
		}
	}

	@Override
	public final boolean onScroll(MotionEvent motionEvent1,
			MotionEvent motionEvent2, float distanceX, float distanceY) {
		return view.handleScroll(motionEvent1, motionEvent2, distanceX,
                distanceY);
	}

	@Override
	public final boolean onFling(MotionEvent motionEvent1,
			MotionEvent motionEvent2, float velocityX, float velocityY) {
		return view.handleFling(motionEvent1, motionEvent2, velocityX,
				velocityY);
	}

	@Override
	public final boolean onDoubleTap(MotionEvent motionEvent) {
        // The target zoom comes from the view and is clamped into its minimum and maximum before
        // the animated zoom. The super call returns false, so the tap is not reported as consumed.
        if(this.view.doubleTapZoomEnabled){
        	this.view.prepareDoubleTapZoom();
    		float oldZoom = view.getZoom();
    		float newZoom = view.getDoubleTapZoom(oldZoom, view.getMaxZoom());
    		newZoom = Math.min(view.getMaxZoom(), Math.max(newZoom,
    				view.getMinZoom()));
    		view.animateZoomTo(newZoom, motionEvent.getX(),
    				motionEvent.getY());
    		view.invalidate();
        }
		return super.onDoubleTap(motionEvent);
	}
}
