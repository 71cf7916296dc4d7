/*
 * Row holder for tours that shows a formatted price instead of a price-range icon. After the
 * shared bind, it reads the row's price and may scale it by the saved trip's distance value. It
 * then shows that price either as plain text with a currency suffix or through the adapter's
 * priceFormat, rescaled to the current trip.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

// row holder for tours: shows the tour price instead of a price range
class TourViewHolder extends AbstractPoiViewHolder {
    public TextView priceView;
    final GuideBrowserAdapter adapter8;

    public TourViewHolder(GuideBrowserAdapter adapter, View v) {
        super(adapter, v);
        this.adapter8 = adapter;
        // The price is shown in the view with the priceRangeIV id, read here as a plain TextView.
        this.priceView = (TextView) v.findViewById(R.id.priceRangeIV);
    }

    @Override
    public void bindDefaultView(Cursor cursor) {
        super.bindDefaultView(cursor);
        new DebugLog(getClass().toString() + ".ViewCacheTourAdapterNoPicture.bindDefaultView");
        // Without a price or booking column the price view is left untouched.
        if (adapter8.priceCatColumn == -1 || adapter8.bookingIdColumn == -1) {
            return;
        }
        this.priceView.setVisibility(View.VISIBLE);
        // -1 stands for no price; a null price cell keeps it, so the view is cleared below.
        double price = -1.0d;
        if (cursor.getString(adapter8.priceCatColumn) != null) {
            // Booked rows are multiplied by savedTrip.distance only when the fragment's
            // convertPrices is set; otherwise the raw value is used.
            if (cursor.getInt(adapter8.bookingIdColumn) <= 0 || !adapter8.fragment.convertPrices) {
                double price2 = cursor.getDouble(adapter8.priceCatColumn);
                price = price2;
            } else {
                double price3 = cursor.getDouble(adapter8.priceCatColumn);
                price = price3 * adapter8.savedTrip.distance;
            }
        }
        if (price > 0.0d) {
            try {
                if (adapter8.currentTrip.equals(adapter8.savedTrip) || adapter8.priceFormat == null) {
                    // Plain text is used when the trips are equal or no formatter exists; for
                    // example, 25.0 becomes "25" followed by a space and the code or description.
                    String priceStr = String.valueOf(price);
                    int length = priceStr.length();
                    // drop a trailing ".0"
                    if (priceStr.charAt(length - 2) == '.' && priceStr.charAt(length - 1) == '0') {
                        priceStr = priceStr.substring(0, length - 2);
                    }
                    String currencyCode = adapter8.savedTrip.description;
                    // MtripUtils.showCurrencyCode decides whether the saved trip's code or its
                    // description follows the number.
                    if (MtripUtils.showCurrencyCode(adapter8.savedTrip)) {
                        priceStr += " " + adapter8.savedTrip.code;
                    } else {
                        priceStr += " " + currencyCode;
                    }
                    this.priceView.setText(priceStr);
                    return;
                }
                // Rescales to the current trip and drops the decimals; for example, price 10 with
                // current distance 2 and saved distance 4 formats (int) 5.
                this.priceView.setText(adapter8.priceFormat.format((int) ((adapter8.currentTrip.distance * price) / adapter8.savedTrip.distance)));
            } catch (Exception e) {
                this.priceView.setText("");
            }
        } else {
            this.priceView.setText("");
        }
    }
}
