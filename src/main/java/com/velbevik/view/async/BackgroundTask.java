/*
 * Runs a subclass's doInBackground on a shared thread pool and sends progress and results back
 * through one static MainHandler. execute moves the task from PENDING to RUNNING and calls
 * onPreExecute on the calling thread. It then gives the params to the worker and submits the
 * future, so a task can start only once. publishProgress posts the values as a message of type 2.
 */
package com.velbevik.view.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask<Params, Progress, Result> {
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(10);
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * Every task shares this pool. It has one core thread, then up to 10 waiting tasks in the
     * queue. Only when the queue is full are extra threads started, up to 128, and idle ones end
     * after 10 seconds.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 128, 10L, TimeUnit.SECONDS, workQueue, threadFactory);
    /**
     * Handler() binds to the Looper of the thread that initialises this class, so that thread must
     * have a Looper.
     */
    static final MainHandler handler = new MainHandler((byte)0);
    volatile int status= Status.PENDING;
    private final Worker<Params, Result> worker= new TaskWorker(this);
    final FutureTask<Result> future = new TaskFuture(this, this.worker);

    protected abstract Result doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... result) {
    }

    protected static void onFinished() {
    }

    protected final void publishProgress(Progress... values) {
       handler.obtainMessage(2, new TaskMessage(this, values)).sendToTarget();
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        if(this.status != Status.PENDING) {
            switch(StatusSwitchMap.map[this.status - 1]) {
                case 1:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case 2:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
            }
        }

        this.status = Status.RUNNING;
        this.onPreExecute();
        worker.params = params;
        executor.execute(future);
        return this;
    }



}
