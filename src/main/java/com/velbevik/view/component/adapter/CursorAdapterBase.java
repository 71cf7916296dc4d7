package com.velbevik.view.component.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velbevik.view.adapter.header.ActivityListener;

import java.util.ArrayList;

/**
 * Recycler adapter over a cursor whose rows can be grouped in sections, each shown under a
 * header row (type 0), with an optional footer row (type -1003) after the last one (none without
 * rows, so that an empty list counts no item, as its callers test). Plain rows
 * are of type 1001. Adapter positions count the header rows; getCursorPosition gives the cursor
 * row of a position (for a header, the first row of its section).
 * <p>
 * The sections come from the map set by setSectionMap when its sizes add up to the cursor's
 * row count, otherwise from the rows themselves: a new section starts wherever getItemId of a
 * row differs from that of the row before.
 */
public abstract class CursorAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements ActivityListener {

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ITEM = 1001;
	public static final int TYPE_FOOTER = -1003;

	private Cursor cursor;
	private final int columnCount;
	private boolean headerMode;
	private boolean footerEnabled = true;
	private volatile SparseArray<SectionInfo> sectionMap;
	/** Adapter positions of the header rows, ascending; empty without header mode. */
	private int[] headerPositions = new int[0];

	public CursorAdapterBase() {
		this(null, 1);
	}

	public CursorAdapterBase(Cursor cursor, int columnCount) {
		this.cursor = cursor;
		this.columnCount = columnCount;
		rebuildSections();
	}

	public abstract VH createItemHolder(ViewGroup parent, int viewType);

	/** Binds the row at this adapter position; the row may be a header or the footer. */
	public abstract void bindViewHolder(VH holder, Cursor cursor, int position);

	/** The section key of the cursor's current row. */
	protected abstract long getItemId(Cursor cursor);

	/** Whether this adapter shows header rows at all. */
	protected boolean hasHeader() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		return viewType == TYPE_HEADER ? (VH) onCreateHeaderViewHolder(parent) : createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {
		bindViewHolder(holder, cursor, position);
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * The adapter's cursor moved to this cursor row, or null without a usable cursor.
	 */
	public Object getItem(int cursorPosition) {
		if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(cursorPosition))
			return null;
		return cursor;
	}

	private int getRowCount() {
		return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
	}

	@Override
	public int getItemCount() {
		final int rows = getRowCount();
		return rows + headerPositions.length + (footerEnabled && rows > 0 ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (footerEnabled && getRowCount() > 0 && position == getItemCount() - 1)
			return TYPE_FOOTER;
		return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean isHeader(int position) {
		return java.util.Arrays.binarySearch(headerPositions, position) >= 0;
	}

	public int getCursorPosition(int position) {
		int before = 0;
		while (before < headerPositions.length && headerPositions[before] < position)
			before++;
		return position - before;
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = -1;
		while (section + 1 < headerPositions.length && headerPositions[section + 1] <= position)
			section++;
		return Math.max(section, 0);
	}

	@Override
	public int getPositionForSection(int section) {
		return section >= 0 && section < headerPositions.length ? headerPositions[section] : 0;
	}

	@Override
	public long getHeaderId(int position) {
		if (getItemViewType(position) == TYPE_FOOTER)
			return -1;
		final Object row = getItem(getCursorPosition(position));
		return row == null ? -1 : getItemId((Cursor) row);
	}

	@Override
	public long getSectionId(int position) {
		return headerPositions.length == 0 ? -1 : getSectionForPosition(position);
	}

	@Override
	public boolean hasStickyHeaders() {
		return headerPositions.length > 0;
	}

	@Override
	public int getHeaderSpan() {
		return columnCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setHeaderMode(boolean headerMode) {
		this.headerMode = headerMode;
		rebuildSections();
		notifyDataSetChanged();
	}

	/** Turns the sections on from the start, for an adapter whose rows are always grouped. */
	protected final void initSections() {
		headerMode = true;
		rebuildSections();
	}

	public void setFooterEnabled(boolean footerEnabled) {
		this.footerEnabled = footerEnabled;
	}

	/**
	 * May be called from a loader's thread; the map is used from the next swap or refresh.
	 */
	public void setSectionMap(SparseArray<SectionInfo> sectionMap) {
		this.sectionMap = sectionMap;
	}

	public void refreshItems() {
		rebuildSections();
		notifyDataSetChanged();
	}

	/**
	 * Takes the new cursor and returns the old one, not closed.
	 */
	public Cursor swapCursor(Cursor newCursor) {
		if (newCursor == cursor)
			return null;
		final Cursor old = cursor;
		cursor = newCursor;
		rebuildSections();
		notifyDataSetChanged();
		return old;
	}

	/** Takes the new cursor and closes the old one. */
	public void changeCursor(Cursor newCursor) {
		final Cursor old = swapCursor(newCursor);
		if (old != null && !old.isClosed())
			old.close();
	}

	private void rebuildSections() {
		final int rows = getRowCount();
		if (!headerMode || !hasHeader() || rows == 0) {
			headerPositions = new int[0];
			return;
		}
		final SparseArray<SectionInfo> map = sectionMap;
		if (map != null && map.size() > 0) {
			int total = 0;
			for (int i = 0; i < map.size(); i++)
				total += map.valueAt(i).count;
			if (total == rows) {
				// An empty section gets no header, so the headers after it move up by one.
				final ArrayList<Integer> starts = new ArrayList<Integer>();
				int empty = 0;
				for (int i = 0; i < map.size(); i++) {
					if (map.valueAt(i).count > 0)
						starts.add(map.valueAt(i).start - empty);
					else
						empty++;
				}
				headerPositions = toArray(starts);
				return;
			}
		}
		final ArrayList<Integer> starts = new ArrayList<Integer>();
		long previous = 0;
		for (int row = 0; row < rows; row++) {
			cursor.moveToPosition(row);
			final long id = getItemId(cursor);
			if (row == 0 || id != previous)
				starts.add(row + starts.size());
			previous = id;
		}
		headerPositions = toArray(starts);
	}

	private static int[] toArray(ArrayList<Integer> list) {
		final int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i);
		return array;
	}
}
