package com.velbevik.view.component.police;

/**
 * The work a WaitingButton runs when it is pressed: checked and prepared on the main thread, done
 * in the background, its result handled on the main thread again.
 */
public interface ActionTask {

	/** @return false to run nothing (the task shows why) */
	boolean canExecute();

	/** Runs on the main thread just before the background work, e.g. to lock the form. */
	void onPreExecute();

	Object doInBackground();

	/**
	 * Runs on the main thread with what doInBackground returned.
	 *
	 * @return true when the button is to keep waiting (its screen closes), false to give it back
	 */
	boolean onPostExecute(Object result);
}
