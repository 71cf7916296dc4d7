/*
 * Extends the base POI row with price range, visited mark, address, separator and distance.
 * bindDefaultView first lets the superclass bind the shared columns, then fills these views from
 * the same cursor row. Address and separator appear only in details mode, which is when the
 * fragment's getDateFormat returns false. Distance text comes straight from the cursor, from a
 * stored distance column, or from the fragment's location.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.PriceIconTextView;
import com.reor_global.barbados.guide.R;

class GuideBrowserPoiViewHolder extends AbstractPoiViewHolder {
    /**
     * Refers to the same adapter the superclass stores; subclasses add further copies of it.
     */
    final GuideBrowserAdapter adapter5;
    public PriceIconTextView priceRangeView;
    public View separatorView;
    public TextView cityAreaView;
    public final TextView addressView;
    public final TextView visitedView;
    public final TextView distanceView;

    public GuideBrowserPoiViewHolder(GuideBrowserAdapter adapter, View v) {
        super(adapter, v);
        this.adapter5 = adapter;
        this.priceRangeView = (PriceIconTextView) v.findViewById(R.id.priceRangeIV);
        this.separatorView = v.findViewById(R.id.separatorPointTV);
        this.cityAreaView = (TextView) v.findViewById(R.id.cityAreaTV);
        this.distanceView = (TextView) v.findViewById(R.id.poiDistanceTV);
        this.addressView = (TextView) v.findViewById(R.id.poiAdressTV);
        this.visitedView = (TextView) v.findViewById(R.id.checkVisiteIV);
    }

    @Override
    public void bindDefaultView(final Cursor c) {
        super.bindDefaultView(c);
        new DebugLog(getClass().toString() + ".ViewCacheAdapterNoPicture.bindDefaultView");
        c.getInt(adapter5.idColumn);
        final int priceRange = c.getInt(adapter5.priceRangeColumn);
        // Details mode shows address and city area; otherwise those views and the separator are
        // all hidden.
        boolean isDetails = !adapter5.fragment.getDateFormat();
        // A price range of 0 or less hides the icon with INVISIBLE rather than GONE, so the row
        // keeps its space.
        if (priceRange > 0) {
            this.priceRangeView.setPriceRange(priceRange, false);
            this.priceRangeView.setVisibility(View.VISIBLE);
        } else {
            this.priceRangeView.setVisibility(View.INVISIBLE);
        }
        this.distanceView.setVisibility(View.VISIBLE);
        // Example: visitedColumn 1 with visitTripColumn 3 shows the mark only when the fragment's
        // tripCategory is also 3.
        boolean visitedInThisTrip = c.getInt(adapter5.visitedColumn) == 1 && adapter5.fragment.tripCategory == c.getInt(adapter5.visitTripColumn);
        if (visitedInThisTrip) {
            this.visitedView.setVisibility(View.VISIBLE);
        } else {
            this.visitedView.setVisibility(View.GONE);
        }
        this.visitedView.setTextColor(AppUtils.getColor(adapter5.fragment.getContext(), R.color.darkGreyColor));
        if (isDetails) {
            // The address text comes from categoryNameColumn; blank text hides the view so an
            // empty line takes no room.
            String address = c.getString(adapter5.categoryNameColumn);
            this.addressView.setText(address);
            if (AppUtils.isBlankString(address)) {
                this.addressView.setVisibility(View.GONE);
            } else {
                this.addressView.setVisibility(View.VISIBLE);
            }

            // The city area view and the adapter's showDistance are passed to
            // DialogUtils.shouldShowSeparator, whose result decides the separator dot.
            boolean hasSeperator = isDetails && DialogUtils.shouldShowSeparator(this.cityAreaView, adapter5.showDistance, c, adapter5.municipalityColumn, adapter5.cityAreaColumn);
            // Outside guide mode the separator is left as the recycled view had it.
            if (GuideBrowserFilteredFragment.isGuideMode) {
                if (hasSeperator) {
                    this.separatorView.setVisibility(View.VISIBLE);
                } else {
                    this.separatorView.setVisibility(View.GONE);
                }
            }
        } else {
            this.cityAreaView.setVisibility(View.GONE);
            this.separatorView.setVisibility(View.GONE);
            this.addressView.setVisibility(View.GONE);
        }
        // A MatrixCursor already holds display-ready distance text. Otherwise the stored distance
        // column is used when both a location and that column exist. With a location but no
        // column, distance is computed from the row's coordinates, and invalid coordinates or no
        // location give empty text.
        if (c instanceof MatrixCursor) {
            this.distanceView.setText(c.getString(adapter5.distanceColumn));
        } else if (adapter5.fragment.location == null || adapter5.distanceColumn == -1) {
            if (adapter5.fragment.location != null) {
                double longitude = c.getDouble(adapter5.longitudeColumn);
                double latitude = c.getDouble(adapter5.latitudeColumn);
                if (GeoUtils.isValidLocation(latitude, longitude)) {
                    this.distanceView.setText(GeoUtils.formatDistance(adapter5.fragment.getContext(), GeoUtils.distanceBetween(adapter5.fragment.location.getLatitude(), adapter5.fragment.location.getLongitude(), latitude, longitude), adapter5.fragment.isPremium));
                } else {
                    this.distanceView.setText("");
                }
            } else {
                this.distanceView.setText("");
            }
        } else {
            this.distanceView.setText(GeoUtils.formatDistance(adapter5.fragment.getContext(), GeoUtils.convertDistance(c.getDouble(adapter5.distanceColumn)), adapter5.fragment.isPremium));
        }
    }
}
