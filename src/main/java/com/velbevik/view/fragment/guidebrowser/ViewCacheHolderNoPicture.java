/*
 * Binds a place row without a photo. After the base holder fills the title, rating and markers, it
 * adds the price range, visited mark, category and city area text, and the distance. Which text
 * fields show depends on the fragment's getDateFormat flag. The distance is taken, in order of
 * preference, from a text column, then from a stored distance column, then computed from
 * coordinates against the fragment's location.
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

class ViewCacheHolderNoPicture extends AbstractViewCacheHolder {
    /**
     * Holds the same adapter that was passed to the base constructor.
     */
    final ViewCacheAdapter adapter4;
    public final TextView addressView;
    public final TextView distanceView;
    public PriceIconTextView priceRangeView;
    public final TextView visitedIcon;
    public View separatorView;
    public  TextView cityAreaView;

    public ViewCacheHolderNoPicture(final ViewCacheAdapter adapter4, final View view) {
        super(adapter4, view);
        this.adapter4 = adapter4;
        this.priceRangeView = (PriceIconTextView) view.findViewById(R.id.priceRangeIV);
        this.separatorView = view.findViewById(R.id.separatorPointTV);
        this.cityAreaView = (TextView) view.findViewById(R.id.cityAreaTV);
        this.distanceView = (TextView) view.findViewById(R.id.poiDistanceTV);
        this.addressView = (TextView) view.findViewById(R.id.poiAdressTV);
        this.visitedIcon = (TextView) view.findViewById(R.id.checkVisiteIV);
    }

    @Override
    public void bindDefaultView(final Cursor cursor) {
        super.bindDefaultView(cursor);
        new DebugLog(this.getClass().toString() + ".ViewCacheAdapterNoPicture.bindDefaultView");

        // the minimal layout leaves out the category, city area and separator
        final boolean city = !adapter4.fragment.getDateFormat();

        final int priceRange = cursor.getInt(this.adapter4.priceRangeColumn);

        // A range of 0 or less hides the view with INVISIBLE, which keeps its space in the layout,
        // unlike GONE.
        if (priceRange > 0) {
            this.priceRangeView.setPriceRange(priceRange, false);
            this.priceRangeView.setVisibility(View.VISIBLE);
        } else {
            this.priceRangeView.setVisibility(View.INVISIBLE);
        }
        this.distanceView.setVisibility(View.VISIBLE);

        // Both must hold: the visited flag is 1 and the row's trip column equals the fragment's
        // tripCategory. Example: flag 1 and trip 5 with tripCategory 3 stays hidden.
        final boolean visited = cursor.getInt(this.adapter4.visitedColumn) == 1 && this.adapter4.fragment.tripCategory == cursor.getInt(this.adapter4.tripColumn);
        if (visited) {
            this.visitedIcon.setVisibility(View.VISIBLE);
        } else {
            this.visitedIcon.setVisibility(View.GONE);
        }
        // The color is set on every bind, whether or not the mark shows.
        this.visitedIcon.setTextColor(AppUtils.getColor(adapter4.fragment.getHostActivity(), R.color.darkGreyColor));


        boolean hasCityArea = false;
        // When city is false, that is when getDateFormat is true, the category, city area and
        // separator are all hidden.
        if (!city) {
            this.cityAreaView.setVisibility(View.GONE);
            this.separatorView.setVisibility(View.GONE);
            this.addressView.setVisibility(View.GONE);
        } else {
            String categoryName = cursor.getString(this.adapter4.categoryNameColumn);
            this.addressView.setText(categoryName);
            if (AppUtils.isBlankString(categoryName)) {
                this.addressView.setVisibility(View.GONE);
            } else {
                this.addressView.setVisibility(View.VISIBLE);
            }
            if (city) {
                // showCityArea fills the city area view and reports whether one was shown; only
                // the new layout ties the separator to that result.
                hasCityArea = DialogUtils.showCityArea(this.cityAreaView, this.adapter4.showPrices, cursor, this.adapter4.municipalityColumn, this.adapter4.cityAreaColumn);
                if (GuideBrowserGeofenceFragment.useNewLayout) {
                    if (hasCityArea) {
                        this.separatorView.setVisibility(View.VISIBLE);
                    } else {
                        this.separatorView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // A MatrixCursor row carries its distance as text, which is shown unformatted.
        if (cursor instanceof MatrixCursor) {
            this.distanceView.setText(cursor.getString(this.adapter4.distanceColumn));
        } else if (this.adapter4.fragment.location != null && this.adapter4.distanceColumn != -1) {
            // A stored distance column is converted and formatted using the fragment's isPremium
            // flag.
            this.distanceView.setText(GeoUtils.formatDistance(this.adapter4.fragment.getHostActivity(), GeoUtils.toDistance(cursor.getDouble(this.adapter4.distanceColumn)), this.adapter4.fragment.isPremium));
        } else if (this.adapter4.fragment.location != null) {
            final double longitude = cursor.getDouble(this.adapter4.longitudeColumn);
            final double latitude = cursor.getDouble(this.adapter4.latitudeColumn);
            // Coordinates that fail the validity check leave the distance blank rather than
            // showing a wrong value.
            if (GeoUtils.isValidCoordinate(latitude, longitude)) {
                this.distanceView.setText(GeoUtils.formatDistance(this.adapter4.fragment.getHostActivity(), GeoUtils.distanceBetween(this.adapter4.fragment.location.getLatitude(), this.adapter4.fragment.location.getLongitude(), latitude, longitude), this.adapter4.fragment.isPremium));
            } else {
                this.distanceView.setText("");
            }
        } else {
            // Without a location no distance can be computed, so the text is cleared for the
            // recycled view.
            this.distanceView.setText("");
        }

    }


}
