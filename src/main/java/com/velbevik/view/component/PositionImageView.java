package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Thumbnail of a place: until a picture is loaded it shows the subject symbol on a coloured
 * ground, and over the picture it can show the place's number in a list or an itinerary.
 */
public class PositionImageView extends ImageViewWithCallBack {

	/** Colours of the symbol ground, chosen by subject id; -1 takes the main colour. */
	private static final int[] COLORS = { 0xFF2D7AB7, 0xFFB7562D, 0xFF2DB75B, 0xFF8E2DB7, 0xFFB7A12D, 0xFF2DB7B3 };

	/** Icon-font character shown while there is no picture. */
	public String symbol;
	/** One-based number drawn over the picture; zero or less draws none. */
	public int position;
	public boolean showPosition = true;
	/** A highlighted thumbnail gets a frame in the main colour. */
	public boolean highlighted;

	private final Paint groundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PositionImageView(Context context) {
		super(context);
		init();
	}

	public PositionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		symbolPaint.setColor(Color.WHITE);
		symbolPaint.setTextAlign(Paint.Align.CENTER);
		badgePaint.setTextAlign(Paint.Align.CENTER);
		setColorIndex(-1);
	}

	public void setTypeface(Typeface typeface) {
		symbolPaint.setTypeface(typeface);
		invalidate();
	}

	public void setColorIndex(int index) {
		groundPaint.setColor(index < 0 ? AppUtils.getColor(getContext(), R.color.mainColor) : COLORS[index % COLORS.length]);
		invalidate();
	}

	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int w = getWidth(), h = getHeight();
		if (getDrawable() == null) {
			canvas.drawRect(0, 0, w, h, groundPaint);
			if (symbol != null) {
				symbolPaint.setTextSize(Math.min(w, h) / 2f);
				canvas.drawText(symbol, w / 2f, (h - symbolPaint.ascent() - symbolPaint.descent()) / 2f, symbolPaint);
			}
		}
		super.onDraw(canvas);
		if (showPosition && position > 0) {
			final float r = Math.min(w, h) / 6f;
			badgePaint.setColor(groundPaint.getColor());
			canvas.drawCircle(r, r, r, badgePaint);
			badgePaint.setColor(Color.WHITE);
			badgePaint.setTextSize(r);
			canvas.drawText(String.valueOf(position), r, r - (badgePaint.ascent() + badgePaint.descent()) / 2f, badgePaint);
		}
		if (highlighted) {
			badgePaint.setColor(AppUtils.getColor(getContext(), R.color.mainColor));
			badgePaint.setStyle(Paint.Style.STROKE);
			badgePaint.setStrokeWidth(4);
			canvas.drawRect(2, 2, w - 2, h - 2, badgePaint);
			badgePaint.setStyle(Paint.Style.FILL);
		}
	}
}
