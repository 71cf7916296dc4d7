package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arrow in a ring that points to a place: setBearing() turns it to the place's direction,
 * in degrees clockwise from the top of the screen.
 */
public final class CompassView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path arrow = new Path();
	private float bearing = 0;
	private int color = Color.BLACK;

	public CompassView(Context context) {
		super(context);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setBearing(float bearing) {
		this.bearing = bearing;
		invalidate();
	}

	public final float getBearing() {
		return bearing;
	}

	public final void setTextColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy) - 2;
		if (r <= 0) {
			return;
		}
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.FILL);
		arrow.reset();
		arrow.moveTo(cx, cy - r * 0.8f);
		arrow.lineTo(cx + r * 0.35f, cy + r * 0.5f);
		arrow.lineTo(cx, cy + r * 0.25f);
		arrow.lineTo(cx - r * 0.35f, cy + r * 0.5f);
		arrow.close();
		canvas.save();
		canvas.rotate(bearing, cx, cy);
		canvas.drawPath(arrow, paint);
		canvas.restore();
	}
}
