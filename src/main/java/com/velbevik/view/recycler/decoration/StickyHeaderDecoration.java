package com.velbevik.view.recycler.decoration;

import com.velbevik.view.adapter.header.HeaderWrapperAdapter;
import com.velbevik.view.component.adapter.CursorAdapterBase;

/**
 * The pinned section header of the guide lists: a HeaderWrapperAdapter drawn at the top edge.
 */
public final class StickyHeaderDecoration extends HeaderWrapperAdapter {

	public StickyHeaderDecoration(CursorAdapterBase<?> adapter) {
		super(adapter, 0F);
	}
}
