package com.velbevik.view.component.list;

import android.database.DataSetObserver;

/**
 * Tells a CursorRecyclerAdapter when its cursor's data changes or becomes invalid.
 */
final class CursorDataObserver extends DataSetObserver {

	private final CursorRecyclerAdapter<?> adapter;

	CursorDataObserver(CursorRecyclerAdapter<?> adapter, byte unused) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.dataValid = true;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		adapter.dataValid = false;
		adapter.notifyDataSetChanged();
	}
}
