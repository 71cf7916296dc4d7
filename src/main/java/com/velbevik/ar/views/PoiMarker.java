/*
 * Draws a marker as its icon instead of the base circle. update keeps the base projection and then
 * widens bounds to the icon's size, so containsPoint hit-tests the whole icon. draw places the
 * bitmap at the top-left of bounds, outlines it in yellow when selected, and writes the name below
 * it. Without an icon, both methods fall back to MarkerView.
 */
package com.velbevik.ar.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A place of the guide in the augmented view: its subject's icon with its name under it, framed
 * when selected.
 */
public final class PoiMarker extends MarkerView {

	private final Bitmap icon;

	public PoiMarker(String name, double latitude, double longitude, Bitmap icon, Typeface typeface, int id) {
		super(name, latitude, longitude, id);
		this.icon = icon;
		paint.setTypeface(typeface);
		paint.setTextSize(28);
	}

	@Override
	public void update(com.velbevik.ar.math.Matrix3 rotation, float width, float height, float fov) {
		super.update(rotation, width, height, fov);
		if (icon != null && isInView()) {
			// For a 64×48 icon at (100, 200), bounds become 68..132 across and 176..224 down.
			bounds.set(getScreenX() - icon.getWidth() / 2f, getScreenY() - icon.getHeight() / 2f,
					getScreenX() + icon.getWidth() / 2f, getScreenY() + icon.getHeight() / 2f);
		}
	}

	@Override
	public void draw(Canvas canvas, boolean selected) {
		if (icon == null) {
			super.draw(canvas, selected);
			return;
		}
		if (selected) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.YELLOW);
			canvas.drawRect(bounds, paint);
			// Sets the style back to fill so the name text is drawn filled.
			paint.setStyle(Paint.Style.FILL);
		}
		canvas.drawBitmap(icon, bounds.left, bounds.top, null);
		if (name != null) {
			// Resets the colour, which the selection outline left yellow.
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(name, getScreenX(), bounds.bottom + paint.getTextSize(), paint);
		}
	}
}
