/*
 * Draws a filled circle behind the icon text in the app's main colour. It does this by taking over
 * setBackgroundColor: the colour is stored in a paint, and the view's real background is made
 * transparent. onDraw centres the largest circle that fits the measured size, then lets TextView
 * draw the text on top.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

public class CircleMainColorIconTextView extends IconTextView {

	private float radius = -1;
	private Paint paint;

	public CircleMainColorIconTextView(Context context) {
		super(context);
	}

	public CircleMainColorIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleMainColorIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected final void setupTextView() {
		super.setupTextView();
		// The paint must exist before the setBackgroundColor calls below, because the override
		// writes the colour into it.
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		if (!isInEditMode()) {
			setBackgroundColor(AppUtils.getColor(getContext(), R.color.mainColor));
		} else {
			setBackgroundColor(android.graphics.Color.RED);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// The requested colour is kept only in the paint; the real background goes transparent so
		// nothing paints a rectangle behind the circle.
		this.paint.setColor(color);
		super.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		applyPadding();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int viewWidthHalf = this.getMeasuredWidth() / 2;
		int viewHeightHalf = this.getMeasuredHeight() / 2;

		// The radius is half the smaller side. For example, a 100×60 view gives centre (50,30) and
		// radius 30.
		this.radius = viewWidthHalf;
		if (viewHeightHalf < this.radius)
			this.radius = viewHeightHalf;

		canvas.drawCircle(viewWidthHalf, viewHeightHalf, this.radius, paint);

		// The circle is painted before the text so the glyph lands on top of it.
		super.onDraw(canvas);
	}

}
