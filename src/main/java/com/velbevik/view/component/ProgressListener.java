/*
 * Callback for a running task's progress counts and offset, and for its end.
 */
package com.velbevik.view.component;

public interface ProgressListener {
	public void onProgress(int progress, int total, long offset);
	public void onFinished();
}
