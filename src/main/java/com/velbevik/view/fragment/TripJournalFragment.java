/*
 * Shows one trip's journal entries in a RecyclerView, loading them from the journal manager
 * through a background loader with id 0. onCreate reads the trip id from the arguments and builds
 * the time format, onActivityCreated starts the loader, and onLoadFinished creates the
 * JournalAdapter from the first cursor and swaps later cursors in. editMode, selectedId, tripId,
 * timeFormat and adapter are package fields that the adapter and holders read and write directly,
 * so the holders' delete and tap handlers change this fragment's state. onDestroy destroys the
 * loader and clears these references.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.adapter.header.ActivityListener;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TripJournalFragment extends BaseMtripFragment implements LoaderManager.LoaderCallbacks {

    /**
     * True while a long press has selected an entry; holders clear it on delete, on a photo tap or
     * on a touch down.
     */
    boolean editMode;
    /**
     * Id of the entry whose delete button is shown, or -1 for none; each holder compares it with
     * its itemId.
     */
    protected long selectedId;
    /**
     * Set in onCreate from the arguments, and used both by the loader query and by the trip
     * reselect after a delete.
     */
    long tripId;

    /** Adapter for trip journal items. */
    JournalAdapter adapter;

    /** List view to display trip journal items. */
    private StickyListHeadersRecyclerGridView listView;

    private String language;
    private LayoutInflater layoutInflater;

    /**
     * Time-only pattern built in onCreate: 12-hour hh:mm for English and 24-hour HH:mm for every
     * other language.
     */
    SimpleDateFormat timeFormat;

    /**
     * Creates new fragment instance.
     */
    public static TripJournalFragment newInstance(long tripId) {
        TripJournalFragment f = new TripJournalFragment();
        Bundle args = new Bundle();
        // Stores the trip id under the same key that onCreate reads back.
        args.putLong("KY_d", tripId);
        f.setArguments(args);
        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trip_activity_list_pager, container, false);

        listView = (StickyListHeadersRecyclerGridView) v.findViewById(R.id.itemsLV);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(
                getActivity().getApplicationContext()));
        // Every non-header item gets this bottom margin, and position 0 also gets it on top; with
        // a 16-pixel dimension, for example, the publish row has 16 pixels above and below it.
        final int marginBottom = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.Adapter currentAdapter = parent.getAdapter();
                // Only adapters that implement ActivityListener can mark header positions, and
                // those headers get no offsets.
                if (currentAdapter instanceof ActivityListener) {
                    if (((ActivityListener) currentAdapter).isHeader(position)) {
                        return;
                    }
                }
                outRect.bottom = marginBottom;
                outRect.left = 0;
                outRect.right = 0;
                if (position == 0) {
                    outRect.top = marginBottom;
                }
            }
        });
        // If an adapter already exists when the view is recreated, it is attached at once instead
        // of waiting for the next load.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        return v;
    }

    @Override
    public final Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // start loading trip journal data in asynchronous mode
        getLoaderManager().initLoader(0, null, this);
    }

    public final LayoutInflater getInflater() {
        // Created from the activity on first use and cached until onDestroy clears it.
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return layoutInflater;
    }

    @Override
    public final AbstractFacebookActivity getFacebookActivity() {
        return (AbstractFacebookActivity) getActivity();
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AsyncCursorLoader(getActivity().getApplicationContext()) {

            @Override
            public Cursor loadInBackground() {
                return loadCursor();
            }

            /** {@inheritDoc} */
            @Override
            public Cursor loadCursor() {
                Cursor cursor = null;
                try {
                    // Queries the entries for tripId; any exception is logged and a null cursor is
                    // returned instead.
                    cursor = getJournalManager().getEntries(tripId);
                    cursor = AppUtils.ensureCursorLoaded(cursor);
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                    cursor = null;
                }
                return cursor;
            }
        };
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language comes from the stored app locale and is normalized before the English check
        // below.
        Locale l = AppPreferences.getLocale(getActivity().getApplicationContext());
        language = l.getLanguage();
        language = AppPreferences.normalizeLanguage(language);
        // Sets the edit-mode preference to true on each creation, and the delete handlers set it
        // to false before recreating the activity.
        preferences.putBoolean("is_edit_mode", true);
        if ("en".equalsIgnoreCase(language)) {
            timeFormat = new SimpleDateFormat("hh':'mm", preferences.locale);
        } else {
            timeFormat = new SimpleDateFormat("HH':'mm", preferences.locale);
        }
        ((AbstractFacebookActivity) getActivity()).getImageLoader().reset();
        // retrieve passed parameters
        if (getArguments() != null) {
            // Without arguments, tripId stays 0.
            tripId = getArguments().getLong("KY_d");
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final Cursor cursor = (Cursor) data;
        // A cursor that arrives after the fragment became inactive is ignored.
        if (isFragmentInactive()) {
            return;
        }
        // The list has no adapter until the first load; later loads swap the cursor, which also
        // rebinds the column indices.
        if (adapter == null) {
            adapter = new JournalAdapter(this, cursor);
            listView.setAdapter(adapter);
        } else {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        if (isFragmentInactive()) {
            return;
        }
        // Swapping in null keeps the adapter's column indices from the last cursor.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    /**
     * Forwards a screen key to the hosting activity's shareOrQueue, which the holders' share
     * buttons use.
     */
    public final void openScreen(int fragmentKey) {
        ((AbstractFacebookActivity) getActivity()).shareOrQueue(fragmentKey);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Loader 0 is destroyed before the references below are nulled.
        getLoaderManager().destroyLoader(0);
        // release references when fragment is destroyed
        listView = null;
        language = null;
        timeFormat = null;
        layoutInflater = null;
        adapter = null;
    }

    @Override
    public final ImageLoader getImageLoader() {
        return ((AbstractFacebookActivity) getActivity()).getImageLoader();
    }

}
