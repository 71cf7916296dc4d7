/*
 * Background loader that runs the owning RecyclerLoaderDialogFragment's loadData off the main
 * thread and hands its result to the loader callbacks.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

final class DataLoader extends AsyncTaskLoader {
	final RecyclerLoaderDialogFragment fragment;
	final int id;
	final Bundle args;

	DataLoader(final RecyclerLoaderDialogFragment fragment, final Context context, final int id, final Bundle args) {
		super(context);
		this.fragment = fragment;
		this.id = id;
		this.args = args;
	}

	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
		// AsyncTaskLoader does not load on start by itself, so each start triggers a fresh load.
		forceLoad();
	}

	@Override
	public final Object loadInBackground() {
		return fragment.loadData();
	}
}
