package com.velbevik.view.component.adapter;

/**
 * A section of a CursorAdapterBase: how many rows it holds, and the adapter position of its
 * header row.
 */
public final class SectionInfo {

	public final int count;
	public final int start;

	public SectionInfo(int count, int start) {
		this.count = count;
		this.start = start;
	}
}
