/*
 * Base dialog that fills a RecyclerView with items loaded off the main thread. onCreateDialog
 * builds the list with a spacing decoration, and onActivityCreated starts loader 0. That loader's
 * AsyncTaskLoader calls the subclass's loadItems in the background, and onLoadFinished hands the
 * result to the subclass's createAdapter. The recyclerView field is shared between these callbacks
 * and is cleared, along with the loader, in onDestroy.
 */
package com.velbevik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.velbevik.view.adapter.header.ActivityListener;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

/**
 * Subclasses supply loadItems and createAdapter and may override getLayoutId, whose layout must
 * contain a RecyclerView with id listView.
 */
public abstract class RecyclerDialogFragment<T> extends AlertDialogFragment implements LoaderManager.LoaderCallbacks {

    protected RecyclerView recyclerView;

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        ArrayList<T> items = (ArrayList<T>)data;

        // Results that arrive after onDestroy, or while isFragmentDetached is true, are dropped.
        if (this.recyclerView != null && !isFragmentDetached()) {
            if (items != null && !items.isEmpty()) {
                this.recyclerView.setAdapter(createAdapter(items));
            } else {
                // A null list and an empty list both leave the dialog with no adapter; a failed
                // load also produces null.
                this.recyclerView.setAdapter((RecyclerView.Adapter)null);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        LayoutInflater factory = (LayoutInflater) alertBuilder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = factory.inflate(getLayoutId(), null);
        this.recyclerView = (RecyclerView) contentView.findViewById(R.id.listView);
        this.recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        final int margin = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                int pos = parent.getChildAdapterPosition(view);
                RecyclerView.Adapter adapter = parent.getAdapter();
                if(adapter instanceof ActivityListener) {
                    // Header rows get no offset at all. Other rows get the margin below and, at
                    // position 0, also above. With a 16 px margin, row 0 gets 16 above and below
                    // and row 3 gets only 16 below.
                    if(((ActivityListener) adapter).isHeader(pos)) {
                        return;
                    }
                }

                outRect.bottom = margin;
                outRect.left = 0;
                outRect.right = 0;

                if(pos == 0) {
                    outRect.top = margin;
                }
            }
        });

        final AlertDialog dialog = alertBuilder.setView(contentView)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                applyButtonColors(dialog);

            }
        });

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onDestroy destroys this same id 0; initLoader reuses an existing loader with this id
        // instead of creating another.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Dynamically creates a new Loader every time it's called.
     */
    @Override
    public Loader<ArrayList<T>> onCreateLoader(int loaderID, Bundle args) {
        return new AsyncTaskLoader<ArrayList<T>>(getActivity()) {

            @Override
            public ArrayList<T> loadInBackground() {
                return loadItemsSafely();
            }

            private ArrayList<T> loadItemsSafely() {
                try {
                    return loadItems();
                } catch (Exception ignored) {
                    // Any exception becomes a null result, which onLoadFinished shows as an empty
                    // list.
                    return null;
                }
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();

                // Each time the loader starts, loadItems runs again.
                forceLoad();
            }

        };
    }

    protected int getLayoutId() {
        return R.layout.recycler_view_dialog;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (this.recyclerView != null && !isFragmentDetached()) {
            this.recyclerView.setAdapter((RecyclerView.Adapter)null);
        }
    }

    /**
     * Runs on the loader's background thread, so it must not touch views; a thrown exception
     * yields an empty list.
     */
    public abstract ArrayList<T> loadItems();

    /**
     * Called on the main thread, and only with a non-empty list.
     */
    protected abstract RecyclerView.Adapter createAdapter(ArrayList<T> items);

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared before the loader is destroyed, so any onLoaderReset that destroyLoader triggers
        // finds no view to touch.
        this.recyclerView = null;

        getLoaderManager().destroyLoader(0);
    }
}
