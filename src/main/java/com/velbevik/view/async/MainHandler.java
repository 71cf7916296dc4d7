/*
 * Delivers task messages on the handler's Looper thread. Type 1 hands the result to onPostExecute
 * and then marks the task FINISHED, type 2 passes the progress values, and type 3 calls the static
 * onFinished hook.
 */
package com.velbevik.view.async;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {

    private MainHandler() {
    }

    MainHandler(byte unused) {
        this();
    }

    // 1: result, 2: progress, 3: finished
    @Override
    public final void handleMessage(Message msg) {
        TaskMessage task = (TaskMessage) msg.obj;
        switch (msg.what) {
            case 1:
                // A cancelled future gives onPostExecute null instead of data[0].
                task.owner.onPostExecute(task.owner.future.isCancelled() ? null : task.data[0]);
                task.owner.status = Status.FINISHED;
                return;
            case 2:
                task.owner.onProgressUpdate(task.data);
                return;
            case 0x3:
                BackgroundTask.onFinished();
                return;
            default:
                return;
        }
    }
}
