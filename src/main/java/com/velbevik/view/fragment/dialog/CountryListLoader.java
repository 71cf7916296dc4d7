/*
 * Builds, on a loader thread, a Locale for every ISO country code, sorts them by display name and
 * records in the owning dialog where the saved or device country sits in that order. The dialog
 * reads savedCountryIndex and localeCountryIndex in onLoadFinished to preselect the spinner, so
 * savedCountryCode must already be set when the load starts.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

final class CountryListLoader extends AsyncTaskLoader {
    final RegisterGuideDialog owner;

    CountryListLoader(RegisterGuideDialog owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        // The loader keeps no cached result to deliver, so each start runs a fresh load.
        forceLoad();
    }

    @Override
    public final Object loadInBackground() {
        return loadCountries();
    }

    private ArrayList<Locale> loadCountries() {
        final ArrayList<Locale> countries = new ArrayList<Locale>();

        try {
            final String localeCountryCode = Locale.getDefault().getCountry();
            final String[] countryCodes = Locale.getISOCountries();

            // A saved code takes precedence: when one is present the device country is never
            // searched, even if the saved code matches no entry.
            final boolean isSavedCountry = !AppUtils.isBlankString(this.owner.savedCountryCode);
            final boolean isLocaleCountry = !AppUtils.isBlankString(localeCountryCode);

            for (String countrycode : countryCodes) {
                final Locale obj = new Locale("", countrycode);
                countries.add(obj);
            }

            Collections.sort(countries, new CountryNameComparator(this));

            int i = 0;
            // Indexes refer to the sorted list; for example, if the saved code equals the country
            // of the entry at sorted position 3, savedCountryIndex becomes 3 and the full list is
            // returned at once.
            for (final Locale locale : countries) {
                final String currentCountryCode = locale.getCountry();
                if (isSavedCountry) {
                    // The index is written only while it is still -1, so a value from an earlier
                    // load is kept.
                    if (this.owner.savedCountryIndex < 0 && this.owner.savedCountryCode.equalsIgnoreCase(currentCountryCode)) {
                        this.owner.savedCountryIndex = i;
                        return countries;
                    }
                } else if (isLocaleCountry) {
                    if (this.owner.localeCountryIndex < 0 && localeCountryCode.equalsIgnoreCase(currentCountryCode)) {
                        this.owner.localeCountryIndex = i;
                        return countries;
                    }
                }
                i++;
            }
        } catch (Exception ex) {
            // On failure, whatever was added so far is returned, possibly empty or unsorted.
            AppUtils.logException(ex, false);
        }

        return countries;
    }
}
