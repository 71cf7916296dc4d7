package com.velbevik.view.component.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rows of the guide lists: section headers, the cursor row of each position and the footer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CursorAdapterBaseTest {

	/** Places grouped by municipality, as the guide browser lists them. */
	static final class MunicipalityAdapter extends CursorAdapterBase<RecyclerView.ViewHolder> {
		MunicipalityAdapter() {
			super(null, 1);
		}

		@Override
		public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
			return new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {
			};
		}

		@Override
		public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		}

		@Override
		protected long getItemId(Cursor cursor) {
			return cursor.getString(1).hashCode();
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			return null;
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		}
	}

	private static Cursor places(String... municipalities) {
		final MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "ZA_ZMUNICIPALITY" });
		for (int i = 0; i < municipalities.length; i++)
			cursor.addRow(new Object[] { i + 1, municipalities[i] });
		return cursor;
	}

	private static int[] types(CursorAdapterBase<?> adapter) {
		final int[] types = new int[adapter.getItemCount()];
		for (int i = 0; i < types.length; i++)
			types[i] = adapter.getItemViewType(i);
		return types;
	}

	@Test
	public void headerModeStartsASectionWhereTheGroupChanges() {
		final MunicipalityAdapter adapter = new MunicipalityAdapter();
		adapter.setHeaderMode(true);
		adapter.swapCursor(places("Bridgetown", "Bridgetown", "Holetown", "Oistins"));

		// header, 2 rows, header, row, header, row, footer
		assertArrayEquals(new int[] { 0, 1001, 1001, 0, 1001, 0, 1001, -1003 }, types(adapter));
		// A header stands for the first row of its section.
		assertEquals(0, adapter.getCursorPosition(0));
		assertEquals(1, adapter.getCursorPosition(2));
		assertEquals(2, adapter.getCursorPosition(3));
		assertEquals(2, adapter.getCursorPosition(4));
		assertEquals(3, adapter.getCursorPosition(6));
		assertEquals(1, adapter.getSectionForPosition(4));
		assertEquals(5, adapter.getPositionForSection(2));
		assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(0));
		assertTrue(adapter.hasStickyHeaders());
	}

	@Test
	public void withoutHeaderModeOrFooterEveryPositionIsItsRow() {
		final MunicipalityAdapter adapter = new MunicipalityAdapter();
		adapter.setFooterEnabled(false);
		adapter.swapCursor(places("Bridgetown", "Holetown"));
		assertArrayEquals(new int[] { 1001, 1001 }, types(adapter));
		assertEquals(1, adapter.getCursorPosition(1));
		assertTrue(!adapter.hasStickyHeaders());
	}

	@Test
	public void aSectionMapIsUsedOnlyWhenItCountsTheRows() {
		final MunicipalityAdapter adapter = new MunicipalityAdapter();
		adapter.setFooterEnabled(false);
		final SparseArray<SectionInfo> map = new SparseArray<SectionInfo>();
		// Sizes 3 and 1 start at 0 and 4; the rows' own groups would give 2 and 2.
		map.put(0, new SectionInfo(3, 0));
		map.put(1, new SectionInfo(1, 4));
		adapter.setSectionMap(map);
		adapter.setHeaderMode(true);
		adapter.swapCursor(places("A", "A", "B", "B"));
		assertArrayEquals(new int[] { 0, 1001, 1001, 1001, 0, 1001 }, types(adapter));

		// An empty section gets no header; the loader still counts a slot for it (start 5).
		map.put(1, new SectionInfo(0, 4));
		map.put(2, new SectionInfo(1, 5));
		adapter.refreshItems();
		assertArrayEquals(new int[] { 0, 1001, 1001, 1001, 0, 1001 }, types(adapter));

		// A map that does not count the rows gives way to the rows' groups.
		map.put(2, new SectionInfo(5, 5));
		adapter.refreshItems();
		assertArrayEquals(new int[] { 0, 1001, 1001, 0, 1001, 1001 }, types(adapter));
	}
}
