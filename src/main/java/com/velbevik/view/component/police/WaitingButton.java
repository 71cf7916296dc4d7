package com.velbevik.view.component.police;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A button that, once pressed, shows a spinner in its place while its ActionTask runs, and the
 * button again when the task has finished. The button is the layout's child, or one made from
 * android:text when the layout gives none.
 */
public class WaitingButton extends FrameLayout implements View.OnClickListener {

	private final ProgressBar progressBar;
	private final CharSequence text;
	private View button;
	private ActionTask actionTask;
	private View.OnClickListener waitingClickListener;
	private AsyncTask<Void, Void, Object> running;

	public WaitingButton(Context context) {
		this(context, null);
	}

	public WaitingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = attrs == null ? null : readText(context, attrs);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		if (attrs == null)
			onFinishInflate();
	}

	private static CharSequence readText(Context context, AttributeSet attrs) {
		final android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		final CharSequence value = a.getText(0);
		a.recycle();
		return value;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount() && button == null; i++) {
			if (getChildAt(i) != progressBar)
				button = getChildAt(i);
		}
		if (button == null) {
			final Button made = new Button(getContext());
			made.setText(text);
			button = made;
			addView(button, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		button.setOnClickListener(this);
	}

	public void setActionTask(ActionTask task) {
		this.actionTask = task;
	}

	/**
	 * A listener told on a press instead of a task: the button waits until stopWaiting.
	 */
	public void setWaitingClickListener(View.OnClickListener listener) {
		this.waitingClickListener = listener;
	}

	public boolean isWaiting() {
		return progressBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		if (isWaiting())
			return;
		if (actionTask != null) {
			final ActionTask task = actionTask;
			if (!task.canExecute())
				return;
			task.onPreExecute();
			startWaiting();
			running = new AsyncTask<Void, Void, Object>() {
				@Override
				protected Object doInBackground(Void... params) {
					return task.doInBackground();
				}

				@Override
				protected void onPostExecute(Object result) {
					running = null;
					if (!task.onPostExecute(result))
						stopWaiting();
				}
			};
			running.execute();
		} else if (waitingClickListener != null) {
			startWaiting();
			waitingClickListener.onClick(this);
		}
	}

	public void startWaiting() {
		button.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the button again; a task still running is cancelled and its result dropped.
	 */
	public void stopWaiting() {
		if (running != null) {
			running.cancel(true);
			running = null;
		}
		progressBar.setVisibility(View.GONE);
		if (button != null)
			button.setVisibility(View.VISIBLE);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (button != null)
			button.setEnabled(enabled);
	}

	/** Stops waiting and lets go of the task and listener. */
	public void release() {
		stopWaiting();
		actionTask = null;
		waitingClickListener = null;
	}
}
