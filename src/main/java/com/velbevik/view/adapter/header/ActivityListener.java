package com.velbevik.view.adapter.header;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A recycler adapter whose rows fall into sections, each under a header row: what the header
 * decorations, spacings and header view factories ask of it.
 */
public interface ActivityListener {

	/** Rows with the same header id share one header. */
	long getHeaderId(int position);

	int getSectionForPosition(int position);

	RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

	void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

	/** Whether the row at this position is itself a header row. */
	boolean isHeader(int position);

	/** Whether the header of the top section stays pinned while its rows scroll. */
	boolean hasStickyHeaders();

	/** How many grid columns a header takes. */
	int getHeaderSpan();

	int getPositionForSection(int section);

	long getSectionId(int position);
}
