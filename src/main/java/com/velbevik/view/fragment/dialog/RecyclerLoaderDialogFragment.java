/*
 * Base confirm dialog that shows a RecyclerView filled by a loader. onCreateDialog builds the
 * list, and onActivityCreated starts loader 0, whose DataLoader calls the subclass's loadData in
 * the background. The result passes through buildAdapter into the list, and a loader reset clears
 * the adapter. onDestroy destroys the loader and drops the list reference.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.reor_global.barbados.guide.R;

public abstract class RecyclerLoaderDialogFragment<T extends RecyclerView.Adapter, D> extends ConfirmDialog implements LoaderManager.LoaderCallbacks<D> {

	/**
	 * Created in onCreateDialog and null again after onDestroy; the loader callbacks check it
	 * before use.
	 */
	public RecyclerView recyclerView;

	@Override
	public Dialog onCreateDialog(Bundle data) {

		final android.support.v7.app.AlertDialog.Builder res = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		final View view = ((LayoutInflater) res.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.recycler_view_dialog, null);
		recyclerView = (RecyclerView) view.findViewById(R.id.listView);
		// Fixed size lets the list skip a full relayout when adapter contents change;
		// SpacingDecoration adds the margin between items.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
		final int margin = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
		recyclerView.addItemDecoration(new SpacingDecoration(this, margin));
		final android.support.v7.app.AlertDialog dialog = res.setView(view).create();
		dialog.setOnShowListener(new RecyclerDialogShowListener(this, dialog));
		return dialog;
	}

	@Override
	public Loader<D> onCreateLoader(int id, Bundle args) {
		return new DataLoader(this, getActivity(), id, args);
	}

	@Override
	public void onLoadFinished(Loader<D> loader, D data) {
		
		// Results delivered after the activity is finishing or the list was released are ignored.
		if (!isActivityGone() && recyclerView != null) {
			recyclerView.setAdapter(buildAdapter(data));
		}
	}

	protected abstract T buildAdapter(D data);
	protected abstract D loadData();
	
	@Override
	public void onLoaderReset(Loader<D> loader) {
		if (!isActivityGone() && recyclerView != null) {
			recyclerView.setAdapter((RecyclerView.Adapter) null);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(0);
		recyclerView = null;
	}
}
