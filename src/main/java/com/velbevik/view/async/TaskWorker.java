package com.velbevik.view.async;

import android.os.Process;

/**
 * Runs the task's doInBackground on a pool thread at background priority.
 */
final class TaskWorker<Params, Result> extends Worker<Params, Result> {
    private final BackgroundTask<Params, ?, Result> owner;

    TaskWorker(BackgroundTask<Params, ?, Result> owner) {
        this.owner = owner;
    }

    @Override
    public final Result call() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return owner.doInBackground();
    }
}
