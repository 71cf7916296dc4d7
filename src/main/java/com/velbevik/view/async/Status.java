package com.velbevik.view.async;

/**
 * The states of a BackgroundTask: waiting to run, running, and finished (onPostExecute done).
 */
final class Status {
    static final int PENDING = 1;
    static final int RUNNING = 2;
    static final int FINISHED = 3;

    private Status() {
    }
}
