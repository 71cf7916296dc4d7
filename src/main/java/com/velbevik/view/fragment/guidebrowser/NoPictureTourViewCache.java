/*
 * Adds the price text to the base holder's binding of a tour row. The price appears only when the
 * adapter has both the price and booking id columns. For booked rows it is multiplied by the
 * current city's distance value when the fragment's convertBookingPrice is set. It is then written
 * either as plain text with a currency label or through the adapter's number format.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

class NoPictureTourViewCache extends AbstractViewCacheHolder {

	final ViewCacheAdapter parentAdapter;
    public TextView priceRangeText;
    
	public NoPictureTourViewCache(final ViewCacheAdapter parentAdapter, final View rowView) {
		super(parentAdapter, rowView);
		this.parentAdapter = parentAdapter;
        priceRangeText = ((TextView)(rowView.findViewById(R.id.priceRangeIV)));
	}

	@Override
    public void bindDefaultView(final Cursor cursor) {
        super.bindDefaultView(cursor);
        new DebugLog(getClass().toString()+".ViewCacheTourAdapterNoPicture.bindDefaultView");
		// When either column is missing, the price view's visibility and text are left as they
		// were.
		if (parentAdapter.priceCategoryColumn != -1 && parentAdapter.bookingIdColumn != -1) {
			priceRangeText.setVisibility(View.VISIBLE);
			double price = -1.0;
			// A null price cell leaves -1, which, like 0, clears the text.
			if (cursor.getString(parentAdapter.priceCategoryColumn) != null) {
				if (cursor.getInt(parentAdapter.bookingIdColumn) > 0 && parentAdapter.fragment.convertBookingPrice) {
					price = cursor.getDouble(parentAdapter.priceCategoryColumn)* parentAdapter.currentCity.distance;
				} else {
					price = cursor.getDouble(parentAdapter.priceCategoryColumn);
				}
			}
			if (price > 0.0) {
				try {
					if (parentAdapter.selectedCity.equals(parentAdapter.currentCity) || parentAdapter.numberFormat == null) {
						String doubleText = String.valueOf(price);
						// Drops a trailing ".0": 12.0 becomes "12", while 12.5 stays "12.5".
						int indexPoint = doubleText.length() - 2;
						if (doubleText.charAt(indexPoint) == '.' && doubleText.charAt(indexPoint + 1) == '0') {
							doubleText = doubleText.substring(0, indexPoint);
						}
						String currency = parentAdapter.currentCity.description;
						if (MtripUtils.showCurrencyCode(parentAdapter.currentCity)) {
							doubleText = doubleText + " " + parentAdapter.currentCity.code ;
						}
						else {
							doubleText = doubleText + " " + currency;
						}
						priceRangeText.setText(doubleText);
					} else {
						// Scaled by selected over current distance and truncated to an int: a
						// price of 10 with distances 2 and 4 shows 5.
						priceRangeText.setText(parentAdapter.numberFormat.format((int) (price* parentAdapter.selectedCity.distance / parentAdapter.currentCity.distance)));
					}
				} catch (Exception ex) {
					priceRangeText.setText("");
				}

			} else {
				priceRangeText.setText("");
			}
		}
	}
    
}
