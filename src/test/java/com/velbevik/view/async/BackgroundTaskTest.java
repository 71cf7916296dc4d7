/*
 * Runs a BackgroundTask subclass that records its progress and result, and checks which thread
 * each step runs on and that a task executes only once. CountTask notes its worker thread in
 * doInBackground and publishes two progress values. On completion it records the result and
 * whether it ran on the main looper's thread. finish first waits on the future, then polls until
 * the status is FINISHED, because the main-thread step lands after the work itself.
 */
package com.velbevik.view.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import com.velbevik.AppRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundTaskTest {

    static final class CountTask extends BackgroundTask<Void, Integer, String> {
        final List<Object> seen = new ArrayList<>();
        Thread worker;

        @Override
        protected String doInBackground() {
            worker = Thread.currentThread();
            publishProgress(1, 2);
            return "done";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Records how many values each call carries, so publishProgress(1, 2) adds 2, which
            // the test reads as seen.get(0).
            seen.add(values.length);
        }

        @Override
        protected void onPostExecute(String result) {
            seen.add(result);
            seen.add(Thread.currentThread() == Looper.getMainLooper().getThread());
        }
    }

    /** The result reaches the main thread just after the work ends, from the pool thread. */
    static void finish(BackgroundTask<?, ?, ?> task) throws Exception {
        task.future.get();
        AppRun.waitFor(() -> task.status == Status.FINISHED);
    }

    @Test
    public void runsInTheBackgroundAndReportsOnTheMainThread() throws Exception {
        CountTask task = new CountTask();
        task.execute();
        finish(task);

        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        // Three entries in order: the progress count 2, the result "done", then true because
        // onPostExecute ran on the main thread.
        assertEquals(3, task.seen.size());
        assertEquals(2, task.seen.get(0));
        assertEquals("done", task.seen.get(1));
        assertEquals(true, task.seen.get(2));
        assertEquals(Status.FINISHED, task.status);
    }

    @Test
    public void aTaskRunsOnlyOnce() throws Exception {
        CountTask task = new CountTask();
        task.execute();
        // A second execute before finish must throw IllegalStateException, and so must one made
        // after finish.
        try {
            task.execute();
            fail("a running task started again");
        } catch (IllegalStateException expected) {
        }
        finish(task);
        try {
            task.execute();
            fail("a finished task started again");
        } catch (IllegalStateException expected) {
        }
    }
}
