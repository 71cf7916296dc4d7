package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

/**
 * List whose rows can be dragged to another place: startDrag picks up a row, its picture follows
 * the finger, and each time the finger reaches another row the adapter, when it is a
 * ProgressListener, is told to move the dragged row there (onProgress(from, to, id)); lifting the
 * finger ends the drag (onFinished).
 */
public class TouchInterceptor extends ListView {

	private boolean dragging;
	private long dragItemId;
	private int dragPosition;
	private Bitmap dragImage;
	private float dragY;
	private float grabOffset;

	public TouchInterceptor(Context context) {
		super(context);
	}

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isDragging() {
		return dragging;
	}

	/** Picks up the row, whose item has this id, at the point of the event. */
	public void startDrag(View row, long itemId, MotionEvent event) {
		final int position = getPositionForView(row);
		if (position == INVALID_POSITION)
			return;
		dragging = true;
		dragItemId = itemId;
		dragPosition = position;
		dragY = event.getRawY() - getLocationOnScreenY();
		grabOffset = dragY - row.getTop();
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			dragImage = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(dragImage));
		}
		invalidate();
	}

	private int getLocationOnScreenY() {
		final int[] location = new int[2];
		getLocationOnScreen(location);
		return location[1];
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return dragging || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging)
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				dragY = event.getY();
				final int target = pointToPosition(getWidth() / 2, (int) dragY);
				if (target != INVALID_POSITION && target != dragPosition) {
					final ProgressListener listener = getProgressListener();
					if (listener != null)
						listener.onProgress(dragPosition, target, dragItemId);
					dragPosition = target;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
		}
		return true;
	}

	private void stopDrag() {
		dragging = false;
		if (dragImage != null) {
			dragImage.recycle();
			dragImage = null;
		}
		final ProgressListener listener = getProgressListener();
		if (listener != null)
			listener.onFinished();
		invalidate();
	}

	private ProgressListener getProgressListener() {
		Adapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof ProgressListener ? (ProgressListener) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && dragImage != null)
			canvas.drawBitmap(dragImage, 0, dragY - grabOffset, null);
	}
}
