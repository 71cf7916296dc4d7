/*
 * Binds a cursor of guide items to rows of a map list. newView inflates a row, styles its position
 * badge from the activity's subject info, and wires the add and row clicks. bindView then fills
 * the row from the cursor's current row through the holder stored on the view. getPositionForId
 * scans the cursor for an item id and returns its row index.
 */
package com.velbevik.view.map;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.view.adapter.BaseCursorAdapter;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.SquareColorIconTextView;
import com.velbevik.view.fragment.map.OsmMapFragment;
import com.reor_global.barbados.guide.R;
import org.mapsforge.a.a.a_2;

final class GuideBrowserMapAdapter extends BaseCursorAdapter {

    int idColumn;
    private int usedInTripColumn;
    int ratingColumn;
    int nameColumn;
    int pictureColumn;
    int categoryColumn;
    int latitudeColumn;
    int longitudeColumn;
    int usedInDayColumn;
    int dayNumberColumn;
    int orderColumn;
    int priceRangeColumn;
    int hasYelpColumn;

    private int savedPosition;

    final AbstractGuideBrowserMapActivity activity;

    /** Own position as a map point. */
    a_2 position;

    public GuideBrowserMapAdapter(final AbstractGuideBrowserMapActivity activity) {
        super(null);
        this.activity = activity;
        // Passing null returns at once, so the column fields keep their default of zero until a
        // real cursor is bound.
        bindColumns(null);
        if (activity.currentLocation != null) {
            // The map point is only built when the activity already knows its location; otherwise
            // position stays null.
            this.position = new a_2(activity.currentLocation.getLatitude(), activity.currentLocation.getLongitude());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void bindColumns(final Cursor cur) {
        // Nothing is resolved without a cursor or while the activity is finishing. getColumnIndex
        // gives -1 for any column missing from the query.
        if (cur == null || activity.isFinishing()) {
            return;
        }
        idColumn = cur.getColumnIndex("_id");
        ratingColumn = cur.getColumnIndex("ZA_ZRATING");
        nameColumn = cur.getColumnIndex("ZA_ZNAME");
        pictureColumn = cur.getColumnIndex("ZA_ZPICTURE");
        categoryColumn = cur.getColumnIndex("ZCATEGORY_ZNAME");
        dayNumberColumn = cur.getColumnIndex("ZVISIT_ZDAYNUMBER");
        latitudeColumn = cur.getColumnIndex("ZA_ZLATITUDE");
        longitudeColumn = cur.getColumnIndex("ZA_ZLONGITUDE");
        orderColumn = cur.getColumnIndex("ZVISIT_ZORDERINPERIOD");
        usedInTripColumn = cur.getColumnIndex("ZA_ZUSEDINTRIP");
        priceRangeColumn = cur.getColumnIndex("ZA_ZPRICERANGE");
        usedInDayColumn = cur.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
        hasYelpColumn = cur.getColumnIndex("ZA_HAS_YELP");
    }

    /** {@inheritDoc} */
    @Override
    public View newView(final Cursor cur, final ViewGroup parent) {
        final View rowView = activity.getInflater().inflate(R.layout.guide_browser_map_activity_map_row, parent, false);
        final GuideBrowserRowHolder holder = new GuideBrowserRowHolder(rowView);

        final SquareColorIconTextView positionTV = (SquareColorIconTextView) rowView.findViewById(R.id.positionTV);
        Typeface tempTf = null;
        // The subject id picks the icon font: that one value uses the general font, and any other
        // id uses the subject font.
        if (activity.subjectId == 900000) {
            tempTf = FontLoader.mtripFont(activity.getApplicationContext());
        } else {
            tempTf = FontLoader.mtripSubjectsFont(activity.getApplicationContext());
        }
        positionTV.setTypeface(tempTf);
        // The badge text comes from the subject's imageUrl and its color from sortIndex. The same
        // text is kept as the picture's symbol.
        positionTV.setText(activity.subjectInfo.imageUrl);
        positionTV.setBackgroundColor(activity.subjectInfo.sortIndex);
        holder.pictureView.setVisibility(View.VISIBLE);
        holder.pictureView.symbol = activity.subjectInfo.imageUrl;

        AddRemoveButtonTextView addToTripButton = holder.addButton;
        addToTripButton.setVisibility(View.VISIBLE);
        addToTripButton.setAddMode(true);
        addToTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The click is ignored while finishing or without a map fragment. An OSM map
                // fragment has its load task cancelled before the activity handles the selection.
                if (!activity.isFinishing() && activity.mapFragment != null) {
                    if (activity.mapFragment instanceof OsmMapFragment) {
                        ((OsmMapFragment) activity.mapFragment).cancelLoadTask();
                    }
                    activity.onItemSelected(holder);
                }
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This stores a flag, the row's poi id and its cursor row in settings under keys
                // the activity supplies, then rebinds the header from this row. The holder values
                // are those set by the latest bindView.
                activity.settings.putBoolean(activity.getBaseUrl(), true);
                final int poiIndex = holder.poiId;
                activity.settings.putInt(activity.getFileName(), poiIndex);
                activity.settings.putInt(activity.getGuideName(), holder.cursorPosition);
                activity.bindHeader(rowView);
            }
        });
        // The holder is kept under key -111, which bindView reads back. The plain tag holds the
        // cursor row at the time the view was created.
        rowView.setTag(-111, holder);
        rowView.setTag(cur.getPosition());
        return rowView;
    }

    /** {@inheritDoc} */
    @Override
    public void bindView(final View view, final Cursor cursor) {
        // The holder tagged in newView is reused, so each bind only reads the cursor's current
        // row.
        final GuideBrowserRowHolder holder = (GuideBrowserRowHolder) view.getTag(-111);
        final int id = cursor.getInt(idColumn);
        holder.latitude = cursor.getDouble(latitudeColumn);
        holder.longitude = cursor.getDouble(longitudeColumn);
        holder.poiId = id;
        holder.cursorPosition = cursor.getPosition();

        final String pictureUrl = cursor.getString(pictureColumn);
        final ImageView pictureView = holder.pictureView;
        try {
            pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Local pictures are read from the pictures folder; otherwise the image loader
            // displays the URL. An OutOfMemoryError here is logged and the rest of the row is
            // still bound.
            if (activity.useLocalPictures()) {
                activity.getImageLoader().loadFromFolder(pictureUrl, "pictures", pictureView, activity.getApplicationContext());
            } else {
                activity.getImageLoader().display(pictureUrl, pictureView, activity.getApplicationContext(), false, false, false, true);
            }
        } catch (OutOfMemoryError e) {
            AppUtils.logException(e, false);
        }

        holder.titleView.setText(cursor.getString(nameColumn));
        holder.ratingView.setVisibility(View.VISIBLE);
        holder.ratingView.setRating(cursor.getFloat(ratingColumn), true);

        final String category = cursor.getString(categoryColumn);
        holder.addressView.setText(category);
        AddRemoveButtonTextView addToTripButton = holder.addButton;
        addToTripButton.setVisibility(View.VISIBLE);
        // usedInTrip is true only when the column holds exactly 1.
        holder.usedInTrip = (cursor.getInt(this.usedInTripColumn) == 1);
        // Add mode unless the item is already used in the current day period
        addToTripButton.setAddMode(!(holder.usedInTrip && cursor.getInt(usedInDayColumn) == 1));

        final int priceRange = cursor.getInt(this.priceRangeColumn);
        // A positive price range shows the price view. Zero or a negative value hides it with
        // INVISIBLE, so its space is kept.
        if (priceRange > 0) {
            holder.priceView.setPriceRange(priceRange, false);
            holder.priceView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Get the position of the guide's item in the map adapter.
     * @param id id of the guide's item.
     * @return  position of the guide's item in the map adapter.
     */
    public int getPositionForId(final int id) {
        // Ids of zero or below return -1 without touching the cursor.
        if (id > 0) {
            int result = -1;
            final Cursor cursor = getDataCursor();
            // The cursor position is saved, then rows are walked from the first. A match returns
            // its index at once; for example, an id found in row 3 returns 3.
            savedPosition = getDataCursor().getPosition();
            cursor.moveToPosition(-1);
            final int count = getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                if (cursor.getInt(idColumn) == id) {
                    result = cursor.getPosition();
                    return result;
                }
            }
            // When no row matches, the saved position is restored if it is still within the row
            // count, and -1 is returned.
            if (savedPosition >= 0 && savedPosition < getCount()) {
                getDataCursor().moveToPosition(savedPosition);
            }
            return result;
        }
        return -1;
    }
}
