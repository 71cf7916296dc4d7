/*
 * Orders Locales by the country name shown in the default locale, using plain String.compareTo, so
 * the order follows character codes: a name starting with Å sorts after one starting with Z.
 */
package com.velbevik.view.fragment.dialog;

import java.util.Comparator;
import java.util.Locale;

final class CountryNameComparator implements Comparator {
    final CountryListLoader owner;

    CountryNameComparator(CountryListLoader owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final Locale l1 = (Locale) o1;
        final Locale l2 = (Locale) o2;
        return l1.getDisplayCountry().compareTo(l2.getDisplayCountry());
    }
}
