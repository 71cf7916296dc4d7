/*
 * Base AsyncTask for map data loads tied to an owning fragment, a query area and cache and network
 * flags. AbstractMapFragment creates one per executeLoadTask call and stops the previous one
 * through cancelLoad. That method sets the volatile cancelled flag and calls cancel(true).
 * Subclasses implement doInBackground.
 */
package com.velbevik.view.fragment.map;

import android.os.AsyncTask;

import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;

/**
 * Abstract Task for loading map.
 */
public abstract class MapLoadTask<J> extends AsyncTask {
	/**
	 * The map owner fragment.
	 */
	final AbstractMapFragment fragment;
	/**
	 * The query area.
	 */
	protected MapArea query;
	protected boolean useCache;
	protected boolean useNetwork;
	/**
	 * Task cancellation flag.
	 */
	protected volatile boolean cancelled;

	public MapLoadTask(final AbstractMapFragment theFragment,
			final MapArea where, final boolean useCache,
			final boolean useNetwork) {
		this.fragment = theFragment;
		this.query = where;
		this.useCache = useCache;
		this.useNetwork = useNetwork;
	}

	public final void cancelLoad() {
		AppUtils.doNothingI();
		// The flag is volatile so the worker thread sees it, and it is set before cancel(true)
		// interrupts that thread.
		cancelled = true;
		cancel(true);
	}

	@Override
	protected void onCancelled(Object result) {
		super.onCancelled((ArrayList) result);
		new StringBuilder("onCancelled ").append(cancelled);
		AppUtils.doNothingI();
	}
}
