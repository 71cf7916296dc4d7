/*
 * Keeps a state code and a clamped percentage. Each public setter stores them and invalidates the
 * view, and onDraw then draws a grey ring, a coloured arc, and a label chosen by getLabel. The arc
 * appears only while loading or completed.
 */
package com.velbevik.view.component.waiting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Round download indicator: a ring that fills with the percentage done, and in its middle the
 * percentage, or a sign for a download that is idle, queued, waiting to start or completed.
 */
public class CircularDownloadProgressView extends View {

	/**
	 * The state chooses both the label and whether the progress arc is drawn.
	 */
	static final int IDLE = 0;
	static final int QUEUED = 1;
	static final int WAITING = 2;
	static final int LOADING = 3;
	static final int COMPLETED = 4;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int state = IDLE;
	private int progress;

	public CircularDownloadProgressView(Context context) {
		super(context);
		init();
	}

	public CircularDownloadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(isInEditMode() ? Color.GREEN : AppUtils.getColor(getContext(), R.color.mainColor));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.DKGRAY);
	}

	/** Percentage done, 0 to 100; shows the download as running. */
	public void setProgress(int percent) {
		// Clamps the value, so 150 becomes 100 and -5 becomes 0. Any call also switches to
		// LOADING, even from COMPLETED.
		progress = Math.max(0, Math.min(100, percent));
		setState(LOADING);
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Unlike showIdle, this also clears the percentage, which showIdle keeps hidden until the next
	 * LOADING.
	 */
	public void reset() {
		progress = 0;
		setState(IDLE);
	}

	public void showIdle() {
		setState(IDLE);
	}

	public void showQueued() {
		setState(QUEUED);
	}

	public void showWaiting() {
		setState(WAITING);
	}

	public void showLoading() {
		setState(LOADING);
	}

	public void showCompleted() {
		// Setting 100 makes the completed arc a full closed circle.
		progress = 100;
		setState(COMPLETED);
	}

	private void setState(int state) {
		this.state = state;
		invalidate();
	}

	String getLabel() {
		switch (state) {
			case QUEUED:
				return "\u2026";
			case WAITING:
				return "\u231B";
			case LOADING:
				return progress + "%";
			case COMPLETED:
				return "\u2713";
			default:
				// Covers IDLE as well as any other state value.
				return "\u2193";
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws in the largest centred square. For a 120x80 view, size is 80 and stroke about
		// 6.67, so the oval spans 6.67 to 73.33 and is shifted right by 20.
		final float size = Math.min(getWidth(), getHeight());
		final float stroke = Math.max(2f, size / 12f);
		trackPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		bounds.set(stroke, stroke, size - stroke, size - stroke);
		bounds.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
		canvas.drawOval(bounds, trackPaint);
		// The arc starts at the top (-90) and sweeps clockwise 3.6 degrees per percent, so 25
		// gives 90 degrees.
		if (state == LOADING || state == COMPLETED)
			canvas.drawArc(bounds, -90, 360f * progress / 100f, false, arcPaint);
		textPaint.setTextSize(size / 4f);
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// and centres the label vertically.
		canvas.drawText(getLabel(), bounds.centerX(), bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
	}
}
