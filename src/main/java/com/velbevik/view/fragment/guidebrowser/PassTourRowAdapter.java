/*
 * Shows a tour cursor in a RecyclerView with a footer and no header. swapCursor refreshes the
 * column index fields that TourHolder reads while binding. bindViewHolder maps the adapter
 * position to a cursor position and binds item rows only. Each holder keeps its row's _id and
 * passes it to the fragment on a tap, together with the cursor position.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.component.list.CursorItemView;
import com.reor_global.barbados.guide.R;

/**
 * Rows of the pass tour list: the tour's name, picture and price. The price is shown in the
 * trip's currency with its code, or formatted with the fragment's number format when the cached
 * trip is not the saved one. A tap opens the tour.
 */
final class PassTourRowAdapter extends CursorAdapterBase<RecyclerView.ViewHolder> {

	final GuideBrowserPassTourFragment fragment;
	int idColumn;
	int nameColumn;
	int pictureColumn;
	int pictureIdTripColumn;
	int symbolColumn;
	int priceColumn;

	PassTourRowAdapter(GuideBrowserPassTourFragment fragment) {
		// The adapter starts with no cursor, and the column indices stay unset until the first
		// non-null cursor is swapped in.
		super(null, 1);
		this.fragment = fragment;
	}

	private void bindColumns(Cursor cursor) {
		if (cursor == null)
			return;
		// getColumnIndex gives -1 for a column the query lacks. Binding checks for that on the
		// price column.
		idColumn = cursor.getColumnIndex("_id");
		nameColumn = cursor.getColumnIndex("ZA_ZNAME");
		pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
		pictureIdTripColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
		symbolColumn = cursor.getColumnIndex("ZSYMBOL");
		priceColumn = cursor.getColumnIndex("ZA_ZPRICECAT");
	}

	@Override
	public final Cursor swapCursor(Cursor cursor) {
		// The indices are read before the base class takes the cursor, so they match it when rows
		// are bound later.
		bindColumns(cursor);
		return super.swapCursor(cursor);
	}

	@Override
	public final RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER)
			return fragment.createFooter();
		return new TourHolder(fragment.getInflater().inflate(R.layout.guide_browser_list_activity_tour_row, parent, false));
	}

	@Override
	public final void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		// Only item rows are bound from the cursor, and the footer is left as created.
		if (holder instanceof CursorItemView && getItemViewType(position) == TYPE_ITEM) {
			final Object row = getItem(getCursorPosition(position));
			if (row != null)
				((CursorItemView) holder).bindDefaultView((Cursor) row);
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return null;
	}

	@Override
	public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	/** The tours are not grouped in sections. */
	@Override
	protected final long getItemId(Cursor cursor) {
		return 0;
	}

	@Override
	protected final boolean hasHeader() {
		return false;
	}

	/** The price text of a tour, empty for no price. */
	final String formatPrice(double price) {
		// A zero, negative or missing price, or no saved trip, gives empty text. For example, 25.0
		// prints as "25" followed by the currency code or description, while 12.5 keeps its
		// decimals.
		if (price <= 0 || fragment.savedTrip == null)
			return "";
		// When numberFormat exists and the trips differ, the price is scaled by
		// currentTrip.distance over savedTrip.distance and then truncated. With 2 over 4, a price
		// of 10 gives 5 and 15 gives 7.
		if (fragment.numberFormat == null || fragment.savedTrip.equals(fragment.currentTrip)) {
			String text = String.valueOf(price);
			if (text.endsWith(".0"))
				text = text.substring(0, text.length() - 2);
			return text + " " + (MtripUtils.showCurrencyCode(fragment.savedTrip) ? fragment.savedTrip.code : fragment.savedTrip.description);
		}
		// Converted from the saved trip's rate to the cached trip's.
		return fragment.numberFormat.format((int) (fragment.currentTrip.distance * price / fragment.savedTrip.distance));
	}

	final class TourHolder extends RecyclerView.ViewHolder implements CursorItemView, View.OnClickListener {
		final TextView titleView;
		final TextView priceView;
		final PositionImageView photoView;
		int poiId;

		TourHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.poiTitleTV);
			priceView = (TextView) itemView.findViewById(R.id.priceRangeIV);
			photoView = (PositionImageView) itemView.findViewById(R.id.photoIV);
			itemView.setOnClickListener(this);
		}

		@Override
		public void bindDefaultView(Cursor cursor) {
			// The id is kept for onClick, which runs later without the cursor.
			poiId = cursor.getInt(idColumn);
			if (titleView != null)
				titleView.setText(cursor.getString(nameColumn));
			if (priceView != null)
				priceView.setText(priceColumn == -1 || cursor.isNull(priceColumn) ? "" : formatPrice(cursor.getDouble(priceColumn)));
			if (photoView != null) {
				photoView.symbol = cursor.getString(symbolColumn);
				fragment.loadImage(photoView, cursor.getString(pictureColumn), cursor.getInt(pictureIdTripColumn));
			}
		}

		@Override
		public void onClick(View view) {
			final int position = getAdapterPosition();
			// NO_POSITION means the holder is no longer in the adapter, so the tap is dropped. The
			// tap is also dropped once the activity is gone.
			if (position != RecyclerView.NO_POSITION && !fragment.isActivityGone())
				fragment.onItemSelected(poiId, getCursorPosition(position));
		}
	}
}
