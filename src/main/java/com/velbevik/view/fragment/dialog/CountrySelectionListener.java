/*
 * Persists the country picked in the spinner under the preference key country_c_sp, the same key
 * RegisterGuideDialog reads into savedCountryCode when its view is created, so the choice can be
 * preselected the next time the country list loads.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.velbevik.view.AbstractMtripActivity;

import java.util.Locale;

final class CountrySelectionListener implements AdapterView.OnItemSelectedListener {
    final RegisterGuideDialog owner;

    CountrySelectionListener(RegisterGuideDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The item is the Locale that CountryAdapter.getItem returns for this position.
        final Locale locale = (Locale) adapterView.getItemAtPosition(position);
        ((AbstractMtripActivity) this.owner.getActivity()).getSettings().setString("country_c_sp", locale.getCountry());
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
