/*
 * Checks how AsyncCursorLoader handles the cursors it is given. The registered listener copies
 * each delivered result into delivered, so a test can read what the loader passed on. One test
 * stops and restarts the loader and expects the last cursor back, still open. The other expects
 * three cursors to end up closed: one that a newer cursor replaced, the current one on reset, and
 * any cursor delivered after reset.
 */
package com.velbevik.view.async;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncCursorLoaderTest {

    /**
     * A one-slot array, so the anonymous listener can store the delivery that the test reads
     * afterwards.
     */
    final Object[] delivered = new Object[1];

    AsyncCursorLoader newLoader() {
        AsyncCursorLoader loader = new AsyncCursorLoader(RuntimeEnvironment.getApplication()) {
            @Override
            public Cursor loadCursor() {
                return new MatrixCursor(new String[] {"_id"});
            }
        };
        loader.registerListener(0, new Loader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(Loader l, Object data) {
                delivered[0] = data;
            }
        });
        return loader;
    }

    @Test
    public void aRestartedLoaderDeliversItsKeptCursor() {
        AsyncCursorLoader loader = newLoader();
        Cursor kept = new MatrixCursor(new String[] {"_id"});
        loader.startLoading();
        loader.deliverResult(kept);
        loader.stopLoading();
        // Cleared so the assertion sees only what the second startLoading delivers, not the
        // earlier deliverResult.
        delivered[0] = null;
        loader.startLoading();
        assertSame(kept, delivered[0]);
        assertFalse(kept.isClosed());
    }

    @Test
    public void replacedAndResetCursorsAreClosed() {
        AsyncCursorLoader loader = newLoader();
        Cursor first = new MatrixCursor(new String[] {"_id"});
        Cursor second = new MatrixCursor(new String[] {"_id"});
        loader.startLoading();
        loader.deliverResult(first);
        loader.deliverResult(second);
        assertTrue(first.isClosed());
        assertFalse(second.isClosed());

        loader.reset();
        assertTrue(second.isClosed());
        Cursor late = new MatrixCursor(new String[] {"_id"});
        // After reset the loader is expected to close a late cursor rather than keep or deliver
        // it.
        loader.deliverResult(late);
        assertTrue(late.isClosed());
    }
}
