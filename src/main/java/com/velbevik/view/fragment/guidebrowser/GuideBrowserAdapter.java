/*
 * Adapts a cursor of place rows to a RecyclerView grid, picking a row layout per item and grouping
 * rows under section headers by city area or municipality. A cursor arrives through swapCursor,
 * which first records that cursor's column indices and then hands it to the base class.
 * getItemViewType refines the base type 1001 into picture or tour rows, and createItemHolder
 * inflates the matching holder. Holders get this adapter and can read its package-visible column
 * indices and trip fields. Header titles and item ids both come from the grouping column.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velbevik.model.PlaceLabel;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.component.list.CursorItemView;
import com.reor_global.barbados.guide.R;

import java.text.NumberFormat;

final class GuideBrowserAdapter extends CursorAdapterBase<RecyclerView.ViewHolder> {
    final GuideBrowserFilteredFragment fragment;
    /**
     * True only when a cached label exists and differs from the item access's label; with no
     * cached label it is false.
     */
    final boolean hasTripChanged;
    final PlaceLabel savedTrip;
    final PlaceLabel currentTrip;
    /**
     * Stays null when there is no cached trip label, because the currency format is derived from
     * that label.
     */
    final NumberFormat priceFormat;
    /**
     * Copied from the useKilometers preference once, at construction.
     */
    boolean showDistance;
    private int lastColumnCount;

    public GuideBrowserAdapter(final GuideBrowserFilteredFragment fragment, final int spanCount) {
        // The adapter starts with no cursor; rows appear only after swapCursor supplies one.
        super(null, spanCount);
        this.fragment = fragment;
        lastColumnCount = 0;
        // With a null cursor this call changes nothing, so every column index keeps its default of
        // 0 until the first swapCursor.
        bindColumnIndices(null);
        // Read first because priceFormat and hasTripChanged below both depend on it.
        currentTrip = AppPreferences.getCachedLabel(fragment.getItemAccess());
        if (currentTrip != null) {
            priceFormat = MtripUtils.getCurrencyFormat(currentTrip.label, fragment.getAppContext());
        } else {
            priceFormat = null;
        }
        showDistance = AppPreferences.getInstance(fragment.getAppContext()).useKilometers;
        savedTrip = fragment.getItemAccess().getLabel(false);
        // For example, a cached label equal to the saved one gives false, and a null cached label
        // gives false without calling equals.
        hasTripChanged = currentTrip != null && !currentTrip.equals(savedTrip);
    }

    /**
     * Each index holds getColumnIndex for the current cursor, which is -1 when the cursor lacks
     * that column.
     */
    int idColumn;
    int categoryNameColumn;
    private int tripIdColumn;
    int municipalityColumn;
    private int typeColumn;
    private int poiTripIdColumn;
    int pictureColumn;
    int nameColumn;
    int ratingColumn;
    int distanceColumn;
    int latitudeColumn;
    int longitudeColumn;
    int priceRangeColumn;
    int usedInTripColumn;
    int favoriteColumn;
    int visitedColumn;
    int visitTripColumn;
    private int showPictureColumn;
    int featuredColumn;
    int symbolColumn;
    int priceCatColumn;
    int bookingIdColumn;
    int pictureIdTripColumn;
    int usedInCurrentDayColumn;
    int cityAreaColumn;
    private int hasYelpColumn;

    /**
     * Skipped when the cursor is null or the fragment's state is lost, so the indices from the
     * previous cursor stay in place.
     */
    private void bindColumnIndices(final Cursor cursor) {
        if (cursor != null && !fragment.isStateLost()) {
            idColumn = cursor.getColumnIndex("_id");
            municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
            pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
            latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
            usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
            cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
            tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");

            typeColumn = cursor.getColumnIndex("ZTYPE");

            poiTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
            favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
            visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
            visitTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
            showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
            featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
            symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            priceCatColumn = cursor.getColumnIndex("ZA_ZPRICECAT");
            bookingIdColumn = cursor.getColumnIndex("ZA_ZBOOKINGID");
            pictureIdTripColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
            usedInCurrentDayColumn = cursor
                    .getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
            hasYelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
        }
    }

    // View types: -1003 footer, 0 section header, 1009 and 1011 tour rows, 1010 row with picture
    @Override
    public final RecyclerView.ViewHolder createItemHolder(final ViewGroup parent, final int viewType) {
        // Any view type not listed falls through to the plain POI row: GuideBrowserPoiViewHolder in guide
        // mode, otherwise PoiPhotoViewHolder. In guide mode with guides loaded, rows use the
        // minimal layout.
        return viewType == -1003 ? fragment.createFooter()
                : viewType == 0 ? onCreateHeaderViewHolder(parent)
                : viewType == 1009 ? new TourPhotoViewHolder(this, fragment.getInflater().inflate(
                GuideBrowserFilteredFragment.isGuideMode ? R.layout.guide_browser_list_activity_tour_row_new
                        : R.layout.guide_browser_list_activity_tour_row, null, false))
                : viewType == 1011 ? new TourViewHolder(this, fragment.getInflater().inflate(
                GuideBrowserFilteredFragment.isGuideMode ? R.layout.guide_browser_list_activity_tour_row_new
                        : R.layout.guide_browser_list_activity_tour_row, null, false))
                : viewType == 1010 ? new PoiPhotoLoaderViewHolder(this, fragment.getInflater().inflate(
                        GuideBrowserFilteredFragment.isGuideMode ? (fragment.getDateFormat() ? R.layout.guide_browser_list_activity_row_minimal
                                : R.layout.guide_browser_list_activity_row_new)
                                : R.layout.guide_browser_list_activity_row,
                        null, false)) : GuideBrowserFilteredFragment.isGuideMode ? new GuideBrowserPoiViewHolder(this, fragment.getInflater().inflate(
                        !fragment.getDateFormat() ? R.layout.guide_browser_list_activity_row_new_no_picture
                                : R.layout.guide_browser_list_activity_row_minimal,
                        null, false)) : new PoiPhotoViewHolder(this, fragment.getInflater().inflate(
                R.layout.guide_browser_list_activity_row, null, false));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
        // Inflates the header row with no parent view.
        return new GroupSeparatorViewHolder(fragment.getInflater().inflate(R.layout.trip_activity_header_row, null));
    }

    @Override
    public final void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The grouping column follows the fragment's selected key: "cityArea.name" in any letter
        // case picks the city area, and any other key, null included, picks the municipality.
        final int columnIndex = "cityArea.name".equalsIgnoreCase(fragment.selectedKey) ? cityAreaColumn : municipalityColumn;
        // A missing column (-1) gives every header the Others label, without reading the cursor.
        if (columnIndex != -1) {
            ((GroupSeparatorViewHolder) holder).titleView.setText(AppUtils2.defaultIfEmpty(
                    ((Cursor) getItem(position)).getString(columnIndex), fragment.getString(R.string.Others)));
        } else {
            ((GroupSeparatorViewHolder) holder).titleView.setText(AppUtils2.defaultIfEmpty(fragment
                    .getString(R.string.Others), ""));
        }
    }

    /**
     * Converts the adapter position to a cursor position before reading the row. The footer type
     * binds nothing here. Any exception is logged and swallowed, so one failing row does not stop
     * binding.
     */
    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, final Cursor cursor, int position) {
        try {
            if (DebugFlags.enabled) {
                new StringBuilder("onBindViewHolder.position").append(position).append(
                        " results.position: ").append(cursor.getPosition());
                AppUtils.doNothingG();
            }
            new DebugLog(getClass().toString() + ".onBindViewHolder");
            // Uses this adapter's own view type, so picture and tour rows are bound through the
            // same path as plain rows.
            int type = getItemViewType(position);
            if (type != -1003) {
                if (type == 0) {
                    if (DebugFlags.enabled) {
                        AppUtils.doNothingG();
                    }
                    onBindHeaderViewHolder(holder, getCursorPosition(position));
                } else {
                    if (DebugFlags.enabled) {
                        AppUtils.doNothingG();
                    }
                    // Holders that are not CursorItemView, such as the header path above excludes,
                    // are left as inflated.
                    if (holder instanceof CursorItemView) {
                        ((CursorItemView) holder).bindDefaultView((Cursor) getItem(getCursorPosition(position)));
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Only the base type 1001 is refined; the header (0), the footer (-1003) and any other type
     * pass through unchanged.
     */
    @Override
    public final int getItemViewType(int position) {
        final int type = super.getItemViewType(position);

        if (type == 1001) {
            final Cursor cursor = (Cursor) getItem(getCursorPosition(position));

            try {
                // A row counts as having a picture only if its picture value is not blank and
                // either guide mode is on or a guide model exists that shows pictures.
                final boolean hasPicture = !AppUtils.isBlankString(cursor.getString(pictureColumn))
                        && (GuideBrowserFilteredFragment.isGuideMode || (fragment.guideModel != null && fragment.guideModel.showPictures));

                // For example, with guides available a row with a picture gives 1010 and one
                // without gives 1011; with no guide available the row without a picture stays
                // 1001.
                if (fragment.guideModel != null && fragment.guideModel.isGuideAvailable()) {
                    return hasPicture ? 1010 : 1011;
                } else {
                    return hasPicture ? 1010 : 1001;
                }
            } catch (Exception e) {
                // Any failure while reading the row, such as a column index that does not fit the
                // cursor, falls back to the plain row type.
                return 1001;
            }
        }

        return type;
    }

    @Override
    protected final long getItemId(final Cursor cursor) {
        // Returns the hash of the group name, so two rows in the same municipality or city area
        // yield the same id.
        final int columnIndex = "cityArea.name".equalsIgnoreCase(fragment.selectedKey) ? cityAreaColumn
                : municipalityColumn;
        if (columnIndex != -1) {
            return AppUtils2.defaultIfEmpty(cursor.getString(columnIndex), fragment.getString(R.string.Others))
                    .hashCode();
        } else {
            return AppUtils2.defaultIfEmpty(fragment.getString(R.string.Others), "").hashCode();
        }
    }

    @Override
    public final Cursor swapCursor(final Cursor cursor) {
        // Indices are updated before the base class takes the cursor, so anything that runs inside
        // super.swapCursor already sees the new cursor's columns.
        bindColumnIndices(cursor);
        return super.swapCursor(cursor);
    }
}
