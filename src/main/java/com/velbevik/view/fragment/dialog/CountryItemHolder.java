/*
 * Holds the text view of one country row and fills it from a Locale when CountryAdapter binds a
 * position.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

import java.util.Locale;

final class CountryItemHolder {
    final CountryAdapter adapter;
    public final TextView nameText;
    String countryCode;

    public CountryItemHolder(CountryAdapter adapter, final View view) {
        this.adapter = adapter;
        this.nameText = (TextView) view.findViewById(R.id.itemBtn1);
    }

    public final void bind(final Locale locale) {
        // A null locale leaves the text and code from the row's previous binding in place.
        if (locale != null) {
            this.nameText.setText(locale.getDisplayCountry());
            this.countryCode = locale.getCountry();
        }
    }
}
