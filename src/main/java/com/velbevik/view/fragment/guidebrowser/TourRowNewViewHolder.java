package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

/**
 * Tour row of PoiListAdapter (view type 1011): instead of a price range it shows the tour's
 * price, in the active trip's currency, converted to the cached trip's when the two differ.
 */
class TourRowNewViewHolder extends PoiViewHolder {
	final PoiListAdapter tourAdapter;
	public final TextView priceView;

	TourRowNewViewHolder(PoiListAdapter adapter, View itemView) {
		super(adapter, itemView);
		this.tourAdapter = adapter;
		this.priceView = (TextView) itemView.findViewById(R.id.priceRangeIV);
	}

	@Override
	public void bindDefaultView(Cursor cursor) {
		super.bindDefaultView(cursor);
		// Without the price or the booking column the price view is left as it is.
		if (tourAdapter.priceCatColumn == -1 || tourAdapter.bookingIdColumn == -1 || priceView == null)
			return;
		priceView.setVisibility(View.VISIBLE);
		final double price = cursor.getString(tourAdapter.priceCatColumn) == null ? -1 : cursor.getDouble(tourAdapter.priceCatColumn);
		if (price <= 0 || tourAdapter.activeTrip == null) {
			priceView.setText("");
			return;
		}
		if (!tourAdapter.differsFromActive || tourAdapter.priceFormat == null) {
			String text = String.valueOf(price);
			if (text.endsWith(".0"))
				text = text.substring(0, text.length() - 2);
			priceView.setText(text + " " + (MtripUtils.showCurrencyCode(tourAdapter.activeTrip) ? tourAdapter.activeTrip.code : tourAdapter.activeTrip.description));
		} else {
			// Converted from the active trip's rate to the cached trip's.
			priceView.setText(tourAdapter.priceFormat.format((int) (tourAdapter.currentTrip.distance * price / tourAdapter.activeTrip.distance)));
		}
	}
}
