/*
 * Base for list dialogs whose rows come from a cursor that the subclass builds in createCursor.
 * onCreateDialog starts loader 0, and the loader's background load calls createCursor. The result
 * is swapped into the adapter and the list is refreshed; the adapter must be a
 * ResourceCursorAdapter for the cast to work. onLoaderReset swaps in null, and onDestroyView
 * destroys the loader.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.widget.BaseAdapter;

import com.velbevik.view.async.AsyncCursorLoader;

public abstract class CursorPickerDialog extends ListDialogFragment<BaseAdapter>
        implements LoaderCallbacks<Cursor> {

    protected abstract Cursor createCursor();

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // Skips the swap once the activity is gone or while no adapter exists yet.
        if (!isActivityGone() && (adapter != null)) {
            ((ResourceCursorAdapter) adapter).swapCursor(cursor);
            refresh();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog d = super.onCreateDialog(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
        return d;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return new AsyncCursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {
                Cursor c = null;
                try {
                    // Any exception from createCursor is dropped, so the loader delivers null and
                    // the adapter shows no rows.
                    c = createCursor();
                } catch (final Exception ignore) {
                }
                return c;
            }
        };
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onLoaderReset(final Loader loader) {
        if (!isActivityGone() && (adapter != null)) {
            ((ResourceCursorAdapter) adapter).swapCursor(null);
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(0);
    }

}
