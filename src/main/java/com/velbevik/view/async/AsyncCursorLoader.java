package com.velbevik.view.async;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the cursor of loadCursor off the main thread and keeps it until the loader is reset:
 * a new cursor replaces and closes the previous one, and a restarted loader delivers the kept
 * cursor before loading again only when its content changed.
 */
public abstract class AsyncCursorLoader extends AsyncTaskLoader {
    private Cursor cursor;

    public AsyncCursorLoader(Context context) {
        super(context);
    }

    public abstract Cursor loadCursor();

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public void deliverResult(Object data) {
        final Cursor loaded = (Cursor) data;
        if (isReset()) {
            // A result that arrives after a reset is not wanted any more.
            if (loaded != null) {
                loaded.close();
            }
            return;
        }
        final Cursor old = cursor;
        cursor = loaded;
        if (isStarted()) {
            super.deliverResult(loaded);
        }
        if (old != null && old != loaded && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data) {
        final Cursor loaded = (Cursor) data;
        if (loaded != null && !loaded.isClosed()) {
            loaded.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
