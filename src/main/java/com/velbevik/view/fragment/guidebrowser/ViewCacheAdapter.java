/*
 * Adapts a cursor of nearby places to the geofence browser list. Column indexes are looked up by
 * name each time a cursor is swapped in and kept in fields that the row holders read while
 * binding. getItemViewType turns plain rows into picture rows when the picture column holds text,
 * and createItemHolder maps each view type to a holder class and layout picked by the fragment's
 * flags. Section headers and item ids come from the city area or the municipality column,
 * depending on the fragment's selected key.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velbevik.model.PlaceLabel;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.DebugLog;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.component.list.CursorItemView;
import com.reor_global.barbados.guide.R;

import java.text.NumberFormat;

final class ViewCacheAdapter extends CursorAdapterBase<RecyclerView.ViewHolder> {
    final GuideBrowserGeofenceFragment fragment;
    final PlaceLabel selectedCity;
    final NumberFormat numberFormat;
    final PlaceLabel currentCity;
    /**
     * True only when a city is selected and it differs, by equals, from the database's current
     * city; false when none is selected.
     */
    final boolean cityChanged;
    boolean showPrices;
    int idColumn;
    int municipalityColumn;
    int pictureColumn;
    int nameColumn;
    int ratingColumn;
    int categoryNameColumn;
    int distanceColumn;
    int latitudeColumn;
    int longitudeColumn;
    int priceRangeColumn;
    int usedInTripColumn;
    int cityAreaColumn;
    int featuredColumn;
    int symbolColumn;
    int priceCategoryColumn;
    int bookingIdColumn;
    int pictureIdTripColumn;
    int favoriteColumn;
    int visitedColumn;
    int tripColumn;
    private int tripIdColumn;
    private int typeColumn;
    private int poiTripIdColumn;
    private int showPictureColumn;
    private int yelpColumn;

    public ViewCacheAdapter(final GuideBrowserGeofenceFragment fragment, final int columnCount) {
        super(null, columnCount);
        this.fragment = fragment;
        // Passing null changes nothing, so every index stays at its default 0 until swapCursor
        // delivers a real cursor.
        this.loadColumnIndexes(null);
        this.selectedCity = AppPreferences.getSelectedCity(fragment.getDatabase());
        if (this.selectedCity != null) {
            this.numberFormat = MtripUtils.getNumberFormat(this.selectedCity.label, fragment.getHostActivity());
        } else {
            // Stays null whenever no city is selected.
            this.numberFormat = null;
        }
        this.showPrices = AppPreferences.getInstance(fragment.getHostActivity()).useKilometers;
        this.currentCity = fragment.getDatabase().getCurrentCity(false);
        this.cityChanged = (this.selectedCity != null && !this.selectedCity.equals(this.currentCity));
    }

    private void loadColumnIndexes(final Cursor cursor) {
        // A null cursor or a stopped fragment keeps the previous indexes; a column missing from
        // the cursor gets -1 from getColumnIndex.
        if (cursor != null && !this.fragment.isStopped()) {
            this.idColumn = cursor.getColumnIndex("_id");
            this.municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
            this.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            this.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            this.categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            this.distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
            this.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            this.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            this.priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
            this.usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
            this.cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
            this.tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
            this.typeColumn = cursor.getColumnIndex("ZTYPE");
            this.poiTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
            this.favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
            this.visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
            this.tripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
            this.showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
            this.featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
            this.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            this.priceCategoryColumn = cursor.getColumnIndex("ZA_ZPRICECAT");
            this.bookingIdColumn = cursor.getColumnIndex("ZA_ZBOOKINGID");
            this.pictureIdTripColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
            this.yelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
        }
    }

    @Override
    public final RecyclerView.ViewHolder createItemHolder(final ViewGroup viewGroup, final int viewType) {
        RecyclerView.ViewHolder holder;
        // -1003 is the footer and 0 the section header; 1009 and 1011 are tour rows; 1010 is a
        // place row with a picture, set by getItemViewType; any other type is a place row without
        // a picture.
        if (viewType == -1003) {
            holder = this.fragment.createFooter();
        } else if (viewType == 0) {
            holder = this.onCreateHeaderViewHolder(viewGroup);
        } else if (viewType == 1009) {
            // Inflated with no parent and not attached; the RecyclerView attaches the row itself.
            holder = new TourViewCache(this, this.fragment.getInflater().inflate(GuideBrowserGeofenceFragment.useNewLayout ? R.layout.guide_browser_list_activity_tour_row_new : R.layout.guide_browser_list_activity_tour_row, null, false));
        } else if (viewType == 1011) {
            holder = new NoPictureTourViewCache(this, this.fragment.getInflater().inflate(GuideBrowserGeofenceFragment.useNewLayout ? R.layout.guide_browser_list_activity_tour_row_new : R.layout.guide_browser_list_activity_tour_row, null, false));
        } else if (viewType == 1010) {
            // With the new layout, getDateFormat true picks the minimal row and false the new row;
            // otherwise the older shared row layout is used.
            holder = new ViewCacheHolderPicture(this, this.fragment.getInflater().inflate(GuideBrowserGeofenceFragment.useNewLayout ? (this.fragment.getDateFormat() ? R.layout.guide_browser_list_activity_row_minimal : R.layout.guide_browser_list_activity_row_new) : R.layout.guide_browser_list_activity_row, null, false));
        } else if (GuideBrowserGeofenceFragment.useNewLayout) {
            // Here the test is the other way round: getDateFormat false gives the new no-picture
            // row, true gives the minimal one.
            holder = new ViewCacheHolderNoPicture(this, this.fragment.getInflater().inflate(!this.fragment.getDateFormat() ? R.layout.guide_browser_list_activity_row_new_no_picture : R.layout.guide_browser_list_activity_row_minimal, null, false));
        } else {
            holder = new DefaultViewCache(this, this.fragment.getInflater().inflate(R.layout.guide_browser_list_activity_row, null, false));
        }
        return holder;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup viewGroup) {
        return new SeparatorViewHolder(this.fragment.getInflater().inflate(R.layout.trip_activity_header_row, null));
    }

    @Override
    public final void onBindHeaderViewHolder(final RecyclerView.ViewHolder cursorItemView, final int position) {
        String separator;
        int sectionColumn;
        // The selected key decides whether sections follow the city area or the municipality
        // column.
        if ("cityArea.name".equalsIgnoreCase(this.fragment.selectedKey)) {
            sectionColumn = this.cityAreaColumn;
        } else {
            sectionColumn = this.municipalityColumn;
        }
        if (sectionColumn != -1) {
            // position is already a cursor position, converted in bindViewHolder; an empty section
            // value shows the Others string.
            separator = ((Cursor) this.getItem(position)).getString(sectionColumn);
            ((SeparatorViewHolder) cursorItemView).separatorText.setText(AppUtils2.defaultIfEmpty(separator, this.fragment.getString(R.string.Others)));
        } else {
            // Without a section column every header reads Others.
            separator = AppUtils2.defaultIfEmpty(this.fragment.getString(R.string.Others), "");
            ((SeparatorViewHolder) cursorItemView).separatorText.setText(separator);
        }
    }


    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder cursorItemView, final Cursor cursor, final int position) {
        try {
            if (DebugFlags.enabled) {
                new StringBuilder("onBindViewHolder.position").append(position).append(" results.position: ")
                        .append(cursor.getPosition());
                AppUtils.doNothingG();
            }
            new DebugLog(this.getClass().toString() + ".onBindViewHolder");
            // The view type comes from the adapter position, while the cursor row is taken from
            // getCursorPosition(position).
            final int itemViewType = this.getItemViewType(position);
            // The footer type gets no binding here.
            if (itemViewType != -1003) {
                if (itemViewType == 0) {
                    if (DebugFlags.enabled) {
                        AppUtils.doNothingG();
                    }

                    this.onBindHeaderViewHolder(cursorItemView, this.getCursorPosition(position));
                } else {
                    if (DebugFlags.enabled) {
                        AppUtils.doNothingG();
                    }
                    // Holders that do not implement CursorItemView are left unbound.
                    if (cursorItemView instanceof CursorItemView) {
                        ((CursorItemView) cursorItemView).bindDefaultView((Cursor) this.getItem(this.getCursorPosition(position)));
                    }
                }
            }
        } catch (Exception e) {
            // A failure is logged and the row keeps whatever it showed before.
            AppUtils.logException(e, false);
        }
    }


    @Override
    public final int getItemViewType(final int position) {
        int itemViewType = super.getItemViewType(position);
        // Only base type 1001 is refined: a non-blank picture string makes it 1010. A blank value
        // or a failed read keeps 1001, which createItemHolder treats as a no-picture row.
        if (itemViewType == 1001) {
            final Cursor cursor = (Cursor) this.getItem(this.getCursorPosition(position));
            boolean hasPicture = false;
            try {
                // differentiate views without pictures
                hasPicture = !AppUtils.isBlankString(cursor.getString(this.pictureColumn));
                if (hasPicture) {
                    itemViewType = 1010;
                }
            } catch (Exception e) {
                hasPicture = false;
            }
        }
        return itemViewType;
    }

    @Override
    protected final long getItemId(final Cursor cursor) {
        int sectionColumn;
        if ("cityArea.name".equalsIgnoreCase(this.fragment.selectedKey)) {
            sectionColumn = this.cityAreaColumn;
        } else {
            sectionColumn = this.municipalityColumn;
        }
        if (sectionColumn != -1) {
            return AppUtils2.defaultIfEmpty(cursor.getString(sectionColumn), this.fragment.getString(R.string.Others)).hashCode();
        }
        return AppUtils2.defaultIfEmpty(this.fragment.getString(R.string.Others), "").hashCode();
    }


    @Override
    public final Cursor swapCursor(final Cursor cursor) {
        // Indexes are loaded before the base class swaps the cursor in, so they already match the
        // new cursor when it is used.
        this.loadColumnIndexes(cursor);
        return super.swapCursor(cursor);
    }
}
