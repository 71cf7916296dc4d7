/*
 * Draws a round picture whose circle is the largest one centred in the view. initView, called by
 * each constructor, sets up the ground and shape paints, and setShape stores the character and
 * asks for a redraw. onDraw then takes one of two paths: with no drawable it paints the filled
 * circle and the centred character itself, and with a drawable it lets ImageView draw through a
 * circular clip.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

/**
 * Round picture: the image is clipped to the largest centred circle; without an image the circle
 * is filled and shows the shape character in the icon font.
 */
public class CircleImageView extends ImageViewWithCallBack {

	private final Path clip = new Path();
	private Paint groundPaint;
	private Paint shapePaint;
	private String shape;

	public CircleImageView(Context context) {
		super(context);
		initView();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView() {
		groundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		groundPaint.setColor(isInEditMode() ? Color.GRAY : AppUtils.getColor(getContext(), R.color.lightGreyColor));
		shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shapePaint.setColor(Color.WHITE);
		shapePaint.setTextAlign(Paint.Align.CENTER);
		if (!isInEditMode())
			shapePaint.setTypeface(FontLoader.mtripFont(getContext().getApplicationContext()));
		invalidate();
	}

	public void setShape(String shape) {
		this.shape = shape;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side, so a 100 by 60 view gives centre 50,30 and radius
		// 30.
		final float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		if (getDrawable() == null) {
			canvas.drawCircle(cx, cy, r, groundPaint);
			if (shape != null) {
				shapePaint.setTextSize(r);
				// The ascent is negative, so shifting the baseline by half of ascent plus descent
				// centres the glyph vertically on cy.
				canvas.drawText(shape, cx, cy - (shapePaint.ascent() + shapePaint.descent()) / 2f, shapePaint);
			}
			return;
		}
		// The path is rebuilt on every draw, so a change of size is picked up.
		clip.reset();
		clip.addCircle(cx, cy, r, Path.Direction.CW);
		// Restoring to the saved count keeps the clip on ImageView's drawing only.
		final int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
