/*
 * Runs a queue of BackgroundTask objects one after another on a single AsyncTask and shows their
 * progress in two bars: the main bar for tasks added with addTask, the secondary bar for tasks put
 * at the head with addTaskFirst. Subclasses queue tasks and then call startTasks. The worker
 * drains the queue while holding its monitor and publishes counters to the UI thread. When it
 * ends, the result code picks between onAllTasksFinished, a NOTOK result, or the cancel path. The
 * shared running flag, cleared by cancel2 and onDestroy, stops the loop before the next task.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevik.model.BackgroundTask;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.LinkedList;

public abstract class AbstractMtripProgressActivity extends
		AbstractMtripActivity {

	/**
	 * Set again at the start of each run; once cleared, the worker stops before it takes another
	 * task.
	 */
	protected boolean running = true;

	private String title = "";
	private String primaryTitle = "";
	private String secondaryTitle = "";

	ProgressBar mainBar;
	ProgressBar secondaryBar;

	private TextView mainTitleView;
	TextView primaryTitleView;
	TextView secondaryView;
	private TextView speedView;

	/**
	 * Non-null once startTasks has created it, so the tasks start only once; onDestroy cancels it
	 * and clears it.
	 */
	private AsyncTask<Integer, Integer, Integer> progressTask;

	/**
	 * Shared by the UI thread (addTask, addTaskFirst) and the worker, guarded by its own monitor;
	 * it is set to null after a run, and from then on new tasks are dropped.
	 */
	LinkedList<BackgroundTask> taskQueue = new LinkedList<BackgroundTask>();
	private View cancelButton;

	/**
	 * Inflates the progress layout and binds its views.
	 */
	@Override
	protected void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);

		setContentView(R.layout.mtrip_progress_activity);
		// Stays hidden until startTasks calls setVisible(true).
		setVisible(false);

		mainTitleView = (TextView) findViewById(R.id.mainTitleTV);
		mainTitleView.setText(getMainTitle());

		primaryTitleView = (TextView) findViewById(R.id.primaryTitleTV);
		primaryTitleView.setText(primaryTitle);

		secondaryView = (TextView) findViewById(R.id.secondaryTV);
		secondaryView.setText(secondaryTitle);

		speedView = (TextView) findViewById(R.id.speedTV);

		if (speedView != null) {
			speedView.setText("");
		}

		mainBar = (ProgressBar) findViewById(R.id.main_bar);
		secondaryBar = (ProgressBar) findViewById(R.id.secondary_bar);

		mainBar.setMax(100);
		// Both bars start at 2 of 100 so a sliver shows before the first update arrives.
		mainBar.setProgress(2);
		secondaryBar.setMax(100);
		secondaryBar.setProgress(2);

		secondaryBar.setVisibility(View.INVISIBLE);

		cancelButton = findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Goes through clearLocalData to cancel2, which clears running and finishes with
				// RESULT_CANCELED.
				clearLocalData();
			}
		});
	}

	/**
	 * Runs the queued tasks in the background; started only once.
	 */
	protected final void startTasks() {
		setVisible(true);

		if (this.progressTask == null) {

			progressTask = new AsyncTask<Integer, Integer, Integer>() {

				@Override
				protected final void onPreExecute() {
					if (!this.isCancelled() && !isFinishing()) {
						super.onPreExecute();
					}
				}

				@Override
				protected final void onProgressUpdate(Integer... vals) {
					if (!this.isCancelled() && !isFinishing()) {
						if (mainBar != null && secondaryBar != null) {

							// vals holds (mode, max, progress); the mode selects which bar and
							// label to update.
							switch (vals[0]) {
							case XPROG_ENABLED: {
								mainBar.setMax(vals[1]);
								mainBar.setProgress(vals[2]);

								// Percent from a double division, truncated: progress 3 of max 8
								// gives 37.5, shown as 37%; 0% hides the bar and its label.
								int ui = (int) ((double) vals[2] / vals[1] * 100.);

								primaryTitleView.setText(ui + "%");
								if (ui == 0) {
									mainBar.setVisibility(View.GONE);
									primaryTitleView.setVisibility(View.GONE);
								} else {
									mainBar.setVisibility(View.VISIBLE);
									primaryTitleView.setVisibility(View.VISIBLE);
								}

								// Each main update hides the urgent bar again, so it shows only
								// until the next regular task reports.
								secondaryBar.setVisibility(View.INVISIBLE);
								secondaryView.setVisibility(View.INVISIBLE);

								break;
							}
							case XURGENT_ENABLED: {
								secondaryBar.setMax(vals[1]);
								secondaryBar.setProgress(vals[2]);

								int ui = (int) ((double) vals[2] / vals[1] * 100.);

								if (ui == 0) {
									secondaryBar.setVisibility(View.GONE);
									secondaryView.setVisibility(View.GONE);
								} else {
									secondaryBar.setVisibility(View.VISIBLE);
									secondaryView.setVisibility(View.VISIBLE);
								}
								secondaryView.setText(ui + "%");
								break;
							}
							default:
								break;
							}

							super.onProgressUpdate(vals);
						}
					}
				}

				@Override
				protected final void onPostExecute(Integer af_task_id) {
					if (!this.isCancelled() && !isFinishing()) {
						// IDLE means nothing ran and leads to the cancel result through
						// clearLocalData.
						switch (af_task_id) {
						case IDLE:
							clearLocalData();
							break;
						case ALLOK:
							onAllTasksFinished();
							break;
						case NOTOK:
							new StringBuilder("CALL OFF FINISH IN ")
									.append(AbstractMtripProgressActivity.this.getClass().toString())
									.append(".onAllTaskFinishWithError() ");
							AppUtils.doNothingI();
							// The NOTOK code (-9) itself is passed as the activity result.
							setResult(NOTOK);
							finish();
							break;
						default: break;
						}
					}
				}

				@Override
				protected final Integer doInBackground(Integer... vals) {
					return runTasks();
				}

				private final Integer runTasks() {
					boolean allOk = true;
					// Set to true before the loop so that a later cancel2 or onDestroy can stop
					// this run.
					running = true;

					if (!this.isCancelled() && !isFinishing() //
							&& secondaryBar != null && taskQueue != null
							&& !taskQueue.isEmpty()) {

						try {
							// Shows 1 of totalCount at once, for example 25% when four tasks are
							// queued.
							publishProgress(XPROG_ENABLED, totalCount, 1);

							// The monitor is held for the whole run, so addTask calls from other
							// threads wait and then find the queue null; calls made from inside a
							// task on this thread re-enter the lock and are queued.
							synchronized (taskQueue) {

								while ((running //
										&& taskQueue != null //
										&& !taskQueue.isEmpty() //
								) && (!this.isCancelled() || !isFinishing())) {

									BackgroundTask runner = taskQueue
											.removeFirst();

									runner.run();
									// allOk turns false as soon as any task, urgent or not, leaves
									// enabled false.
									allOk &= runner.enabled;

									// finished is set by addTaskFirst and marks an urgent task,
									// which counts toward urgentDoneCount and the secondary bar.
									if (runner.finished) {
										urgentDoneCount++;
									} else {
										doneCount++;
									}

									if (runner.finished) {
										publishProgress(XURGENT_ENABLED,
												urgentCount,
												urgentDoneCount);
									} else if (runner.enabled) {
										publishProgress(XPROG_ENABLED,
												totalCount, doneCount);
									}

									// A regular task that ends with enabled false fills the main
									// bar, empties and nulls the queue, and ends the run with
									// NOTOK. An urgent task that fails lets the loop go on.
									if (runner.finished || runner.enabled) {
										continue;
									} else {
										publishProgress(XPROG_ENABLED,
												totalCount, totalCount);

										// break from loop
										if (taskQueue != null) {
											synchronized (taskQueue) {
												if (taskQueue != null) {
													taskQueue.clear();
												}
												taskQueue = null;
											}
										}
										break;
									}
								}

								// drop the remaining tasks once no longer running
								while (!((running //
										&& !this.isCancelled()
										&& !isFinishing()) //
										|| taskQueue == null //
										|| taskQueue.isEmpty())) {
									taskQueue.removeFirst();
								}

								// The queue is nulled after every run, so tasks cannot be added
								// once the run is over.
								if (taskQueue != null) {
									synchronized (taskQueue) {
										if (taskQueue != null) {
											taskQueue.clear();
										}
										taskQueue = null;
									}
								}

								// For example, three tasks where one ends with enabled false give
								// NOTOK.
								if (allOk) {
									return ALLOK;
								} else {
									return NOTOK;
								}
							}
						} catch (Exception ex) {
							// Any exception thrown by a task ends the run with NOTOK.
							return NOTOK;
						}
					}

					return IDLE;
				}
			};
			progressTask.execute();
		}
	}

	/**
	 * Default end of a successful run: finishes with RESULT_OK. Subclasses may override it.
	 */
	protected void onAllTasksFinished() {
		new StringBuilder("CALL OFF FINISH IN ").append(getClass().toString()).append(".onAllTaskFinish() ");
		AppUtils.doNothingI();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public final void clearLocalData() {
		cancel2();
	}

	protected final void cancel2() {
		// The task that is running now completes; the loop then sees the flag and stops.
		running = false;
		new StringBuilder("CALL OFF FINISH IN ").append(getClass().toString()).append(".cancel() ");
		AppUtils.doNothingI();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Queues a task at the end of the queue.
	 * 
	 * @param task
	 */
	public final void addTask(BackgroundTask task) {

		// Reads the field once because the worker may null it; it is checked again under the lock.
		LinkedList<BackgroundTask> queue = taskQueue;
		if (!isFinishing() && queue != null) {
			synchronized (queue) {
				if (taskQueue == null) {
					return;
				}
				queue.addLast(task);
				totalCount++;
				queue.notify();
			}
		}
	}

	/**
	 * Queues a task at the head of the queue and marks it as urgent.
	 * 
	 * @param task
	 */
	public final void addTaskFirst(BackgroundTask task) {
		LinkedList<BackgroundTask> queue = taskQueue;
		if (!isFinishing() && queue != null) {
			// Marks the task as urgent before queuing it, so the worker routes its progress to the
			// secondary bar.
			task.finished = true;
			synchronized (queue) {
				if (taskQueue == null) {
					return;
				}
				queue.addFirst(task);
				urgentCount++;
				queue.notify();
			}
		}
	}

	@Override
	public final void onLocationCheckRequired() {
		new StringBuilder("CALL OFF FINISH IN ").append(getClass().toString()).append(".backButton() ");
		AppUtils.doNothingI();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Clean no more used progress ressources
	 */
	@Override
	protected void onDestroy() {
		// Cleared before the task is cancelled so the worker loop stops at its next check.
		this.running = false;

		if (this.progressTask != null) {
			AppUtils.cancelTask(this.progressTask);
		}
		this.progressTask = null;

		this.title = null;
		this.primaryTitle = null;
		this.secondaryTitle = null;

		this.mainBar = null;
		this.secondaryBar = null;
		this.mainTitleView = null;
		this.primaryTitleView = null;
		this.secondaryView = null;
		this.cancelButton = null;

		super.onDestroy();
	}

	public CharSequence getMainTitle() {
		return title;
	}

	/**
	 * Result codes returned by runTasks; the two below are progress modes passed in the first slot
	 * of publishProgress.
	 */
	protected final static int IDLE = 0;
	protected final static int ALLOK = -1;
	protected final static int NOTOK = -9;

	private final static int XURGENT_ENABLED = -3;
	private final static int XPROG_ENABLED = -5;

	/**
	 * Regular-task counters; urgentCount and urgentDoneCount track head-inserted tasks. They are
	 * written from both the UI thread and the worker.
	 */
	int totalCount = 0;
	int doneCount = 0;

	int urgentCount = 0;
	int urgentDoneCount = 0;
}
