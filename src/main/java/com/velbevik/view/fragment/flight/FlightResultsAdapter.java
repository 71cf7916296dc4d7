/*
 * Binds each cursor row of the airline search results to a list item, and on tap copies that
 * airline into the owning search fragment's airline field. Cursor columns 1, 2 and 3 are read as
 * IATA code, airline name and ICAO code. bindView stores these values on the FlightViewHolder that
 * newView attached as the view's tag. The click listener reads them back from that same holder, so
 * it always sees the row last bound to the view. Both paths use the IATA code first and fall back
 * to ICAO for the shown code, the cached logo file name and the logo URL.
 */
package com.velbevik.view.fragment.flight;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class FlightResultsAdapter extends ResourceCursorAdapter {

    /**
     * Fixed column indexes set in the constructor; column 0 of the cursor is never read here.
     */
    private int iataColumn, icaoColumn, airlineNameColumn;
    final FlightSearchFragment fragment;

    FlightResultsAdapter(FlightSearchFragment fragment, Cursor c) {
        // Flags of 0 register no auto-requery and no content observer, so the cursor changes only
        // through swapCursor or changeCursor.
        super(fragment.getActivity().getApplicationContext(), R.layout.flight_item_layout, c, 0);
        this.iataColumn = 1;
        this.airlineNameColumn = 2;
        this.icaoColumn = 3;
        this.fragment = fragment;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.widget.CursorAdapter#newView(android.content.Context ,
     * android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.flight_item_layout, parent, false);
        // One holder is made per inflated view and reused on every rebind. The listener below
        // captures it, so a tap reads the values from the latest bindView, not from the row at
        // creation.
        final FlightViewHolder holder = new FlightViewHolder(view);
        view.setTag(holder);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing once the fragment is finishing, because its view fields may already
                // be cleared in onDestroyView.
                if (!fragment.isFinishing()) {
                    // The watcher is detached while the text is set in code. Otherwise
                    // afterTextChanged would clear the code tags set just below and restart the
                    // search loader.
                    fragment.airlineEditText.removeTextWatcher(fragment.airlineTextWatcher);
                    fragment.airlineEditText.setText(holder.airlineName);
                    fragment.airlineEditText.setTag(R.id.IATA_KEY, holder.iataCode);
                    fragment.airlineEditText.setTag(R.id.ICAO_KEY, holder.icaoCode);
                    fragment.airlineEditText.addTextWatcher(fragment.airlineTextWatcher);
                    fragment.searchListView.setVisibility(View.GONE);
                    String iataOrIcao = holder.iataCode;
                    String logoProviderUrl = "";
                    // For example, a blank IATA with ICAO present uses the ICAO code in the cache
                    // name and builds the URL from the other logo directory, keyed by ICAO.
                    if (AppUtils.isBlankString(iataOrIcao)) {
                        iataOrIcao = holder.icaoCode;
                    }
                    // The URL stays empty when both codes are blank.
                    if (!AppUtils.isBlankString(holder.iataCode)) {
                        logoProviderUrl = "https://cdn.travelguide.example/assets/images/manage/airline-logos-small/"
                                + holder.iataCode + ".png";
                    } else {
                        if (!AppUtils.isBlankString(holder.icaoCode)) {
                            logoProviderUrl = "https://cdn.travelguide.example/assets/images/manage/airline-logos/"
                                    + holder.icaoCode + ".png";
                        }
                    }
                    /* Load the airline logo */
                    fragment.getImageLoader().loadImage("picture_company_logo_img_" + iataOrIcao + ".png",
                            logoProviderUrl, fragment.airlineIconView, fragment.getAppContext(), false,
                            StoragePaths.getInstance(fragment.getAppContext()).getGraphicsDataDir(), true);
                    // Afterwards the fragment refreshes the number and date fields, hides the
                    // keyboard, and the airline is marked recent in the trip DAO by both codes.
                    fragment.updateDateVisibility();
                    fragment.trackFlightNumber();
                    fragment.getTripDao().markAirlineRecent(holder.iataCode, holder.icaoCode);
                }
            }
        });
        return view;
    }

    /*
     * (non-Javadoc)
     * android.support.v4.widget.CursorAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /*
     * (non-Javadoc)
     * android.support.v4.widget.CursorAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.widget.CursorAdapter#bindView(android.view .View,
     * android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is always the FlightViewHolder set in newView for this view.
        final FlightViewHolder holder = (FlightViewHolder) view.getTag();
        // The values are kept on the holder, not only shown, because the click listener needs them
        // after binding.
        holder.airlineName = cursor.getString(airlineNameColumn);
        holder.airlineNameView.setText(holder.airlineName);
        holder.iataCode = cursor.getString(iataColumn);
        holder.icaoCode = cursor.getString(icaoColumn);
        String iataOrIcao = holder.iataCode;
        if (AppUtils.isBlankString(iataOrIcao)) {
            iataOrIcao = holder.icaoCode;
        }
        // The row shows IATA when present, otherwise ICAO.
        holder.referenceIdView.setText(iataOrIcao);

        String logoProviderUrl = "";
        if (!AppUtils.isBlankString(holder.iataCode)) {
            logoProviderUrl = "https://cdn.travelguide.example/assets/images/manage/airline-logos-small/"
                    + holder.iataCode + ".png";
        } else {
            if (!AppUtils.isBlankString(holder.icaoCode)) {
                logoProviderUrl = "https://cdn.travelguide.example/assets/images/manage/airline-logos/"
                        + holder.icaoCode + ".png";
            }
        }
        /* Load the airline logo */
        fragment.getImageLoader().loadImage("picture_company_logo_img_" + iataOrIcao + ".png", logoProviderUrl,
                holder.logoView, context, false,
                StoragePaths.getInstance(fragment.getAppContext()).getGraphicsDataDir(), true);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ResourceCursorAdapter#swapCursor(android.database.Cursor)
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        return super.swapCursor(c);
    }
}
