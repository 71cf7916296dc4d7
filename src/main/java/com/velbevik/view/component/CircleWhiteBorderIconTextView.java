package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Draws a circle outline around the icon text in the colour returned by getBorderColor, which
 * subclasses can override. The setBackgroundColor override discards its argument, sets the real
 * background to transparent and reapplies the padding, so only the outline is painted behind the
 * text.
 */
public class CircleWhiteBorderIconTextView extends IconTextView {

	private Paint borderPaint;

	public CircleWhiteBorderIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleWhiteBorderIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleWhiteBorderIconTextView(Context context) {
		super(context);
	}
	
	@Override
	protected final void setupTextView() {
		super.setupTextView();
		this.borderPaint = new Paint();
		this.borderPaint.setAntiAlias(true);
		this.borderPaint.setColor(getBorderColor());
		// STROKE paints only the outline of the circle, leaving its inside empty.
		this.borderPaint.setStyle(Paint.Style.STROKE);
		if (!isInEditMode()) {
			setBackgroundColor(AppUtils.getColor(getContext(), R.color.guideButtonsRoundBkg));
		} else {
			setBackgroundColor(android.graphics.Color.RED);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// The colour argument is not stored anywhere; the background is always set to transparent.
		super.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		applyPadding();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		int viewWidthHalf = this.getMeasuredWidth()/2;
		int viewHeightHalf = this.getMeasuredHeight()/2;

		// The radius is half the smaller side. For example, a 80×120 view gives centre (40,60) and
		// radius 40.
		float radius = viewWidthHalf;
		if (viewHeightHalf < radius)
			radius = viewHeightHalf;

		canvas.drawCircle(viewWidthHalf,viewHeightHalf, radius, this.borderPaint);

		super.onDraw(canvas);

	}
	
	/**
	 * The default outline colour is white; an override returns any ARGB colour int.
	 */
	protected int getBorderColor() {
		return android.graphics.Color.WHITE;
	}

}
