package com.velbevik.view.adapter.header;

import android.graphics.Canvas;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;

/**
 * Pins the header of the topmost section over a list whose adapter is an ActivityListener: the
 * header is drawn at the given distance from the top until the next section's header row pushes
 * it up, unless the list is a StickyListHeadersRecyclerGridView with sticky headers off. Header
 * views are made once per header id.
 */
public class HeaderWrapperAdapter extends RecyclerView.ItemDecoration {

	private final ActivityListener adapter;
	private final float top;
	private final LongSparseArray<View> headers = new LongSparseArray<View>();

	public HeaderWrapperAdapter(ActivityListener adapter, float top) {
		this.adapter = adapter;
		this.top = top;
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		if (!adapter.hasStickyHeaders() || parent.getChildCount() == 0)
			return;
		if (parent instanceof StickyListHeadersRecyclerGridView && !((StickyListHeadersRecyclerGridView) parent).isStickyHeaders())
			return;
		final int position = parent.getChildAdapterPosition(parent.getChildAt(0));
		if (position == RecyclerView.NO_POSITION)
			return;
		final View header = getHeaderView(parent, position);
		if (header == null)
			return;
		float y = top;
		for (int i = 1; i < parent.getChildCount(); i++) {
			final View child = parent.getChildAt(i);
			final int childPosition = parent.getChildAdapterPosition(child);
			if (childPosition != RecyclerView.NO_POSITION && adapter.isHeader(childPosition)
					&& adapter.getHeaderId(childPosition) != adapter.getHeaderId(position)) {
				y = Math.min(y, child.getTop() - header.getHeight());
				break;
			}
		}
		final int save = canvas.save();
		canvas.translate(parent.getPaddingLeft(), y);
		header.draw(canvas);
		canvas.restoreToCount(save);
	}

	/** The header view of the section of this adapter position, made and laid out once. */
	View getHeaderView(RecyclerView parent, int position) {
		final long id = adapter.getHeaderId(position);
		View header = headers.get(id);
		if (header == null) {
			final RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
			if (holder == null)
				return null;
			// A CursorAdapterBase binds its headers by cursor row.
			adapter.onBindHeaderViewHolder(holder, adapter instanceof CursorAdapterBase
					? ((CursorAdapterBase<?>) adapter).getCursorPosition(position) : position);
			header = holder.itemView;
			final int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
			header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			headers.put(id, header);
		}
		return header;
	}
}
