/*
 * Turns pinch gestures into zoom on a PinchPdfImageView by scaling the current zoom by the
 * detector's factor at the gesture focus.
 */
package com.velbevik.view.component;

import android.view.ScaleGestureDetector;

public final class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    protected boolean pinching = false;
    final PinchPdfImageView view;


    public PinchScaleListener(final PinchPdfImageView view) {
		this.view = view;
	}


	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
        final float deltaSpan = detector.getCurrentSpan()- detector.getPreviousSpan();
			float newZoom = view.getZoom()
					* detector.getScaleFactor();
			
            if(view.pinchZoomEnabled){
    			// Example: a zoom of 2 and a factor of 1.1 give 2.2. The value is clamped to the
    			// range from minZoom - 0.1 to maxZoom, so a pinch can go slightly under the
    			// minimum.
    			if(this.pinching && deltaSpan != 0){
    				view.preparePinchZoom();
    				newZoom = Math.min(view.getMaxZoom(), Math.max(newZoom, view.getMinZoom()-0.1f));
    	            view.zoomTo(newZoom, detector.getFocusX(), detector.getFocusY());
    	    		
    	    		view.zoomMode = 1;
    	            view.invalidate();
    			}else if(!this.pinching){
    				// ignore the first scale event of a gesture
    				this.pinching  = true;
    			}
            }
		// Returning true even for ignored events makes the next factor relative to this event
		// instead of accumulating.
		return true;
	}
}
