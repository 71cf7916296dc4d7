/*
 * Builds the dialog from getLayoutId(), then onActivityCreated starts loader 0, whose
 * LoaderListItemsLoader calls the subclass's getItems() off the main thread. onLoadFinished either
 * selects a lone item automatically and posts a dismiss through DismissHandler, or reveals the
 * root view and installs createAdapter's adapter. A parent fragment is preferred over the activity
 * as listener. If neither implements the listener, the pick is dropped but the dialog still
 * closes. onDestroy destroys the same loader id.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velbevik.view.adapter.ItemArrayAdapter;
import com.velbevik.view.document.PoiItem;
import com.reor_global.barbados.guide.R;

import java.util.List;

/**
 * A list dialog filled by getItems() through a loader. A pick goes to a parent fragment or
 * activity implementing ListItemSelectionListener, and then the dialog closes.
 */
public abstract class LoaderListDialogFragment<T extends BaseAdapter> extends AlertDialogFragment implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * Set in onCreateDialog and null before it runs, which both loader callbacks check.
     */
    protected ListView listView;
    /**
     * Created in the constructor and set to null in onDestroy, so a load finishing afterward posts
     * no dismiss.
     */
    private DismissHandler handler;

    public LoaderListDialogFragment() {
        handler = new DismissHandler(this);
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        return new LoaderListItemsLoader(this, getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final List<PoiItem> list = (List<PoiItem>)data;
        // Results that arrive before onCreateDialog has run, or once the activity is gone, are
        // dropped.
        if (listView == null || isActivityGone()) {
            return;
        }
        if (list != null && list.size() == 1) {
            // a single item is picked right away and the dialog closes
            PoiItem item = list.get(0);
            if (item != null) {
                if (getParentFragment() instanceof ListItemSelectionListener) {
                    ((ListItemSelectionListener) getParentFragment()).onItemSelected(getListId(), item.order);
                } else  if (getActivity() instanceof ListItemSelectionListener) {
                    ((ListItemSelectionListener) getActivity()).onItemSelected(getListId(), item.order);
                }
                // The dismiss goes through the handler's message queue instead of being called
                // here, so it runs after this callback returns.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
            return;
        } else {
            // Lists with no items or several items, and a null list, land here; the root view
            // becomes visible before the adapter is set.
            View parent = getView();
            if (parent != null) {
                parent.setVisibility(View.VISIBLE);
            }
        }
        listView.setAdapter(createAdapter(list));
    }

    /**
     * LoaderListItemsLoader calls this on its background thread, so implementations must not touch
     * views.
     */
    protected abstract List<PoiItem> getItems();


    @Override
    public void onLoaderReset(Loader loader) {
        if (listView == null || isActivityGone()) {
            return;
        }
        listView.setAdapter(null);
    }

    protected abstract int getListId();

    /**
     * Subclasses may return another layout, but it must contain a ListView with id listView, or
     * onCreateDialog fails when it registers the click listener.
     */
    protected int getLayoutId() {
        return R.layout.list_view_v3;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        View v = ((LayoutInflater) builder.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                .inflate(getLayoutId(), null);
        listView = (ListView)v.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        AlertDialog alertDialog = builder.setView(v).create();
        alertDialog.setOnShowListener(new LoaderListShowListener(this, alertDialog));
        return alertDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isActivityGone()) {
            return;
        }
        // Loader id 0 must match the id destroyed in onDestroy.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Subclasses can override this; the default wraps the items in ItemArrayAdapter with false and
     * the application context.
     */
    protected ArrayAdapter<PoiItem> createAdapter(List<PoiItem> items) {
        return new ItemArrayAdapter(items, false, getActivity().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
        handler = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the adapter's row id cast to int rather than the row position, while the
        // single-item path passes the item's order.
        if (getParentFragment() instanceof ListItemSelectionListener) {
            ((ListItemSelectionListener) getParentFragment()).onItemSelected(getListId(), (int) id);
        } else  if (getActivity() instanceof ListItemSelectionListener) {
            ((ListItemSelectionListener) getActivity()).onItemSelected(getListId(), (int) id);
        }
        dismiss();
    }
}
