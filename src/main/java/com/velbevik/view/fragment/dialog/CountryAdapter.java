/*
 * Supplies the country spinner with one row per Locale, showing its display country name. getView
 * and getDropDownView follow the same pattern: inflate a layout when no recycled view is given,
 * attach a CountryItemHolder as the view's tag, then bind the Locale at that position. The closed
 * spinner uses spinner_item and the open list uses spinner_drop_down_item, so the two can be
 * styled separately. A null list behaves as an empty one.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.reor_global.barbados.guide.R;

import java.util.List;
import java.util.Locale;

final class CountryAdapter extends BaseAdapter implements SpinnerAdapter {
    final RegisterGuideDialog owner;
    /**
     * Assigned from the raw List in the constructor without copying; may be null.
     */
    private final List<Locale> countries;

    public CountryAdapter(RegisterGuideDialog owner, final List countries) {
        this.owner = owner;
        this.countries = countries;
    }

    @Override
    public final int getCount() {
        // A null list reports zero rows, so the spinner never asks getLocaleAt for an item.
        return this.countries != null ? this.countries.size() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return getLocaleAt(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        CountryItemHolder holder;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.spinner_item, parent, false);
            holder = new CountryItemHolder(this, view);
            // The tag carries the holder so a recycled view is rebound without another
            // findViewById lookup.
            view.setTag(holder);
        } else {
            holder = (CountryItemHolder) view.getTag();
        }

        final Locale locale = getLocaleAt(position);
        holder.bind(locale);

        return view;
    }

    @Override
    public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        CountryItemHolder holder;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Same steps as getView, but with the drop-down row layout.
            view = inflater.inflate(R.layout.spinner_drop_down_item, parent, false);
            holder = new CountryItemHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (CountryItemHolder) view.getTag();
        }

        final Locale locale = getLocaleAt(position);
        holder.bind(locale);

        return view;
    }

    private Locale getLocaleAt(final int index) {
        // Returns null only when the list is null; an index outside the list still throws from
        // List.get.
        return (this.countries != null) ? this.countries.get(index) : null;
    }
}
