package com.velbevik.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A periodic task that continually invokes the provided runnable after an amount
 * of time that has elapsed between successive executions. 
 */
public final class RepeatingTask {
	Handler handler = new Handler(Looper.getMainLooper());
	private static final int DELAY = 1000;
	int delayMillis = DELAY;
	private boolean running = false;
	private Runnable task;
	
	public RepeatingTask(final Runnable runnable) {
		this(runnable, -1);
	}

	public RepeatingTask(final Runnable runnable, int delay) {
		// Non-positive delays, including the -1 from the one-argument constructor, keep the 1000
		// ms default.
		if (delay > 0) {
			delayMillis = delay;
		}
		task = new Runnable() {

			@Override
			public void run() {
				runnable.run();
				synchronized (RepeatingTask.this) {
					if (running) {
						handler.removeCallbacks(this);
						handler.postDelayed(this, delayMillis);
					}
				}
			}
			
		};
	}

	public synchronized void start() {
		if (!running) {
			// The first run happens at once on the caller's thread. Each run then reposts itself
			// to the main looper until stop is called.
			running = true;
			task.run();
		}
	}

	public synchronized void stop() {
		handler.removeCallbacks(task);
		running = false;
	}
}
