/*
 * Animates a row of three dots, lighting one at a time and moving the light on every STEP_MS while
 * started. The view is its own Runnable: start posts it, and each run advances lit, repaints and
 * posts itself again. stop or detaching clears running and removes the pending post, which ends
 * the loop.
 */
package com.velbevik.view.component.waiting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Three dots of which one at a time is lit, the light moving on while the view is started.
 */
public class DotProgressView extends View implements Runnable {

	static final int DOTS = 3;
	static final long STEP_MS = 300;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int lit;
	private boolean running;

	public DotProgressView(Context context) {
		super(context);
	}

	public DotProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		if (running)
			return;
		running = true;
		setVisibility(View.VISIBLE);
		postDelayed(this, STEP_MS);
	}

	public void stop() {
		running = false;
		removeCallbacks(this);
	}

	public boolean isRunning() {
		return running;
	}

	int getLitDot() {
		return lit;
	}

	@Override
	public void run() {
		// A run already taken from the queue when stop was called ends here without posting itself
		// again.
		if (!running)
			return;
		// With three dots, lit cycles 0, 1, 2, 0.
		lit = (lit + 1) % DOTS;
		invalidate();
		postDelayed(this, STEP_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float step = getWidth() / (float) DOTS;
		// A 300 by 40 view gives step 100, radius min(100, 40) / 4 = 10, and dot centres at 50,
		// 150 and 250.
		final float radius = Math.min(step, getHeight()) / 4f;
		final int on = isInEditMode() ? Color.GREEN : AppUtils.getColor(getContext(), R.color.mainColor);
		for (int i = 0; i < DOTS; i++) {
			paint.setColor(i == lit ? on : Color.LTGRAY);
			canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
