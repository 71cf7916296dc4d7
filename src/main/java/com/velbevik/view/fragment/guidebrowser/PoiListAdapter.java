/*
 * Cursor-backed RecyclerView adapter for the guide browser's list of points of interest, with
 * group header rows. swapCursor first caches the new cursor's column indexes in fields that the
 * row holders read while binding. getItemViewType picks a row kind per item from its picture and
 * type, createItemHolder inflates the matching holder, and bindViewHolder routes headers to
 * onBindHeaderViewHolder and items to the holder's bindDefaultView. Trip data (cached trip, active
 * trip, price format) is read once in the constructor.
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

final class PoiListAdapter extends CursorAdapterBase<RecyclerView.ViewHolder> {

    /**
     * The owning fragment; holders reach its modes (editMode, tripMode, addMode) and its selection
     * through this field.
     */
    final GuideBrowserListFragment fragment;

    /**
     * Trip cached in preferences when the adapter was built, or null when none is cached.
     */
    final PlaceLabel currentTrip;

    final PlaceLabel activeTrip;

    /**
     * True only when a cached trip exists and is not equal to the DAO's active trip.
     */
    final boolean differsFromActive;

    private int lastPosition = 0;

    /**
     * Column indexes of the current cursor, set by bindColumns; a column the query lacks gets -1,
     * because getColumnIndex returns -1 for an unknown name.
     */
    int cityAreaColumn;
    int municipalityColumn;
    int latitudeColumn;
    int longitudeColumn;
    int nameColumn;
    int ratingColumn;
    int distanceColumn;
    int categoryNameColumn;
    int pictureColumn;
    int priceRangeColumn;
    int priceCatColumn;
    int bookingIdColumn;
    int usedInTripColumn;
    int usedInTripDayColumn;
    int featuredColumn;
    int idColumn;
    int visitedColumn;
    int visitTripColumn;
    int symbolColumn;
    int favoriteColumn;
    private int showPictureColumn;
    int pictureIdColumn;
    private int tripIdColumn;
    private int poiIdColumn;
    private int typeColumn;
    private int votesColumn;// votes column
    private int hasYelpColumn;// has yelp column

    /**
     * The initial value comes from the app preferences; rows pass it to DialogUtils.bindCityArea.
     */
    boolean compactMode;

    /**
     * Built from the cached trip's label through MtripUtils.getCurrencyFormat; null when no trip
     * is cached.
     */
    final NumberFormat priceFormat;

    public PoiListAdapter(GuideBrowserListFragment pFragment, int pFlags) {
        super(null, pFlags);
        fragment = pFragment;

        // Passing null returns at once, so every column field keeps its default 0 until swapCursor
        // brings a real cursor.
        bindColumns(null);
        initSections();

        currentTrip = AppPreferences.getCachedTrip(fragment.getDao());
        if (currentTrip != null) {
            priceFormat = MtripUtils.getCurrencyFormat(currentTrip.label,
                    fragment.getAppContext());
        } else {
            priceFormat = null;
        }
        compactMode = AppPreferences.getInstance(fragment.getAppContext()).compactMode;

        activeTrip = fragment.getDao().getActiveTrip(false);
        differsFromActive = currentTrip != null
                && !currentTrip.equals(activeTrip);
    }

    /**
     * Resolves each column name to its index in the given cursor and stores it in the fields
     * above. For a null cursor, or while the fragment is closing, the whole lookup is skipped and
     * the earlier indexes stay in place.
     */
    private void bindColumns(Cursor cursor) {
        if (cursor == null || fragment.isClosing()) {
            return;
        }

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
        tripIdColumn = cursor
                .getColumnIndex("ZIDMTRIP");

        typeColumn = cursor.getColumnIndex("ZTYPE");

        poiIdColumn = cursor
                .getColumnIndex("ZA_ZIDMTRIP");

        favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
        visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
        visitTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");

        showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
        featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
        symbolColumn = cursor.getColumnIndex("ZSYMBOL");
        priceCatColumn = cursor.getColumnIndex("ZA_ZPRICECAT");
        bookingIdColumn = cursor.getColumnIndex("ZA_ZBOOKINGID");

        pictureIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
        usedInTripDayColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
        votesColumn = cursor.getColumnIndex("ZA_ZNUMBEROFVOTES");
        hasYelpColumn=cursor.getColumnIndex("ZA_HAS_YELP");
    }

    // -1003: empty, 0: header, 1009 and 1011: tour rows, 1010: row with picture, others: plain row
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {

        if (viewType == -1003) {
            return fragment.createEmptyViewHolder();
        } else if (viewType == 0) {
            return onCreateHeaderViewHolder(parent);
        } else if (viewType == 1009) {
            // Types 1009 and 1011 inflate the same layout but build different holder classes.
            return new TourRowViewHolder(this, fragment.getInflater()
                    .inflate(GuideBrowserListFragment.useNewLayout ? R.layout.guide_browser_list_activity_tour_row_new : R.layout.guide_browser_list_activity_tour_row, null,
                            false));
        } else if (viewType == 1011) {
            return new TourRowNewViewHolder(this, fragment.getInflater().inflate(GuideBrowserListFragment.useNewLayout ? R.layout.guide_browser_list_activity_tour_row_new : R.layout.guide_browser_list_activity_tour_row, null, false));
        } else if (viewType == 1010) {
            // Picture rows choose among three layouts. With useNewLayout set, the minimal layout
            // is used when the fragment reports a minimal layout, and the new row layout
            // otherwise. Without it, the original row layout is used.
            return new PoiPictureRowViewHolder(
                    this,
                    fragment.getInflater()
                            .inflate(GuideBrowserListFragment.useNewLayout ? fragment.isMinimalLayout() ? R.layout.guide_browser_list_activity_row_minimal : R.layout.guide_browser_list_activity_row_new : R.layout.guide_browser_list_activity_row, null, false));
        } else {
            // Under the new layout, plain rows use PoiRowViewHolder with either the no-picture or
            // the minimal layout. Under the original layout they use PoiAltPictureRowViewHolder
            // with the original row layout.
            return GuideBrowserListFragment.useNewLayout ? new PoiRowViewHolder(this, fragment.getInflater()
                    .inflate(!fragment.isMinimalLayout() ? R.layout.guide_browser_list_activity_row_new_no_picture : R.layout.guide_browser_list_activity_row_minimal,
                            null, false))
                    : new PoiAltPictureRowViewHolder(
                            this, fragment.getInflater().inflate(R.layout.guide_browser_list_activity_row, null, false));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new GroupSeparatorViewHolder(fragment.getInflater().inflate(R.layout.trip_activity_header_row, null));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GroupSeparatorViewHolder headerViewHolder = (GroupSeparatorViewHolder) viewHolder;
        if (headerViewHolder == null || headerViewHolder.titleView == null) {
            return;
        }

        try {
            // Headers show the city area when groupBy equals "cityArea.name" ignoring case, and
            // the municipality otherwise. A missing column (-1) or an empty value falls back to
            // the localized Others string; e.g. groupBy "CITYAREA.NAME" with an empty city area
            // shows Others.
            int groupColumn = "cityArea.name".equalsIgnoreCase(fragment.groupBy) ? cityAreaColumn
                    : municipalityColumn;
            if (groupColumn != -1) {
                Cursor cursor = (Cursor) getItem(position);

                headerViewHolder.titleView
                        .setText(AppUtils2.defaultIfEmpty(cursor.getString(groupColumn), fragment.getString(R.string.Others)));
            } else {
                headerViewHolder.titleView.setText(AppUtils2.defaultIfEmpty(fragment.getString(R.string.Others), ""));
            }

        } catch (Exception e) {
            // On any failure while reading the cursor, the error is logged and the header still
            // gets the Others title, so it does not keep text from a recycled holder.
            AppUtils.logException(e, false);
            if (headerViewHolder != null && headerViewHolder.titleView != null) {
                headerViewHolder.titleView.setText(AppUtils2.defaultIfEmpty(fragment.getString(R.string.Others), ""));
            }
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        try {
            if (DebugFlags.debugEnabled) {
                new StringBuilder("onBindViewHolder.position").append(position).append(" results.position: ").append(cursor.getPosition());

                AppUtils.logDebug();
            }

            new DebugLog(getClass() + ".onBindViewHolder");

            // The view type comes from the adapter position, which is then translated through
            // getCursorPosition before data is fetched. Empty-view items (-1003) get no binding.
            int type = getItemViewType(position);
            if (type != -1003) {
                position = getCursorPosition(position);

                if (type == 0) {
                    if (DebugFlags.debugEnabled) {
                        AppUtils.logDebug();
                    }

                    onBindHeaderViewHolder(viewHolder, position);
                } else {
                    if (DebugFlags.debugEnabled) {
                        AppUtils.logDebug();
                    }

                    // Only holders that implement CursorItemView are bound; others are left as
                    // created.
                    if (viewHolder instanceof CursorItemView) {
                        ((CursorItemView) viewHolder).bindDefaultView((Cursor) getItem(position));
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a failure on one row does not propagate out
            // of the bind.
            AppUtils.logException(e, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the base type 1001 is refined here; headers, the empty view and any other type pass
        // through unchanged.
        int viewType = super.getItemViewType(position);
        if (viewType == 1001) {
            Cursor cursor = (Cursor) getItem(getCursorPosition(position));
            try {

                // A picture is shown only when the picture column is non-empty and at least one of
                // these holds: the new layout is on, the guide model asks for pictures, or the
                // fragment is in trip mode and the row's show-picture flag equals 1.
                boolean showPicture = !AppUtils.isEmpty(cursor
                        .getString(pictureColumn))
                        && (GuideBrowserListFragment.useNewLayout || (fragment.guideModel != null && fragment.guideModel.showPictures)
                        || (fragment.tripMode && cursor.getInt(showPictureColumn) == 1));
                // Non-tour rows become 1010 or 1001. A row is non-tour when there is no tour guide
                // model and either trip mode is off or the row's type is not "tour". Tour rows
                // become 1010 or 1011, so a picture takes precedence over the tour layout; e.g.
                // trip mode with type "TOUR" and an empty picture gives 1011.
                if ((fragment.guideModel == null || !fragment.guideModel.isTour())
                        && (!fragment.tripMode || !"tour".equalsIgnoreCase(cursor.getString(typeColumn)))) {
                    return showPicture ? 1010 : 1001;
                }

                return showPicture ? 1010 : 1011;
            } catch (Exception e) {

            }
        }

        // Reached for types other than 1001, and also when reading the row threw; in that case the
        // row stays a plain 1001 row.
        return viewType;
    }

    @Override
    protected long getItemId(Cursor cursor) {
        // The id is the hash code of the row's group name, chosen as for the header, with Others
        // used when the column is missing or the value is empty; every row in the same group
        // therefore yields the same id.
        int groupColumn = "cityArea.name".equalsIgnoreCase(fragment.groupBy) ? cityAreaColumn : municipalityColumn;
        if (groupColumn == -1) {
            return AppUtils2.defaultIfEmpty(fragment.getString(R.string.Others), "").hashCode();
        }
        String prev = AppUtils2.defaultIfEmpty(cursor.getString(groupColumn), fragment.getString(R.string.Others));
        return prev.hashCode();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Column indexes are refreshed before the base class takes the new cursor, so any binding
        // that follows reads the right columns.
        bindColumns(cursor);
        return super.swapCursor(cursor);
    }
}
