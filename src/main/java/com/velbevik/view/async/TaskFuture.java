package com.velbevik.view.async;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * When the work ends, hands its result to the main thread (message 1), or tells it that the task
 * was cancelled (message 3). A failure in doInBackground is thrown again on the pool thread.
 */
final class TaskFuture<Result> extends FutureTask<Result> {
    private final BackgroundTask<?, ?, Result> owner;

    TaskFuture(BackgroundTask<?, ?, Result> owner, Worker<?, Result> worker) {
        super(worker);
        this.owner = owner;
    }

    @Override
    protected final void done() {
        Result result;
        try {
            result = get();
        } catch (InterruptedException e) {
            return;
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            BackgroundTask.handler.obtainMessage(3, new TaskMessage(owner, (Object[]) null)).sendToTarget();
            return;
        }
        BackgroundTask.handler.obtainMessage(1, new TaskMessage(owner, (Object) result)).sendToTarget();
    }
}
