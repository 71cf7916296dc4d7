/*
 * Binds a cursor of trip stops to map list rows and numbers them in cursor order. bindColumns
 * resolves the column indexes. newView inflates a row sized to the activity's map padding and
 * wires a click that saves the chosen stop on a background task, then opens the poi dialog.
 * bindView fills the row and computes a walking time from the previous stop or from the selected
 * poi. Several methods move the shared data cursor to read other rows and put it back through
 * saveCursorPosition and restoreCursorPosition, which share lastPosition.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.adapter.BaseCursorAdapter;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.trip.PoiDialog;
import com.reor_global.barbados.guide.R;
import org.mapsforge.a.a.a_2;

public final class TripMapAdapter extends BaseCursorAdapter {

    int idColumn;
    int ratingColumn;
    int nameColumn;
    int pictureColumn;
    int categoryColumn;
    int periodTypeColumn;
    int tripIdColumn;
    int subjectColumn;
    int latitudeColumn;
    int longitudeColumn;
    int symbolColumn;
    int yelpColumn;

    int mainColorColumn;
    private int lastPosition;
    final AbstractTripMapActivity activity;
    
    public TripMapAdapter(final AbstractTripMapActivity activity, final Cursor cursor) {
        super(cursor);
        this.activity = activity;
        // Columns are resolved from the constructor's cursor, so rows can be bound right away.
        bindColumns(cursor);
    }

    /** {@inheritDoc} */
    @Override
    public void bindColumns(final Cursor cur) {
        // Nothing is resolved without a cursor or while the activity is finishing. Missing columns
        // get -1 from getColumnIndex.
        if (cur != null && !activity.isFinishing()) {
            idColumn = cur.getColumnIndex("_id");
            ratingColumn = cur.getColumnIndex("ZA_ZRATING");
            nameColumn = cur.getColumnIndex("ZA_ZNAME");
            pictureColumn = cur.getColumnIndex("ZA_ZPICTURE");
            categoryColumn = cur.getColumnIndex("ZCATEGORY_ZNAME");
            periodTypeColumn = cur.getColumnIndex("ZVISIT_ZPERIODTYPE");
            tripIdColumn = cur.getColumnIndex("ZIDMTRIP");
            subjectColumn = cur.getColumnIndex("ZA_ZSUBJECT");
            latitudeColumn = cur.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = cur.getColumnIndex("ZA_ZLONGITUDE");
            symbolColumn = cur.getColumnIndex("ZSYMBOL");
            mainColorColumn = cur.getColumnIndex("ZA_MAINCOLOR");
            yelpColumn = cur.getColumnIndex("ZA_HAS_YELP");
        }
    }

    /** {@inheritDoc} */
    @Override
    public View newView(final Cursor cur, final ViewGroup parent) {
        View rowView = activity.layoutInflater.inflate(R.layout.trip_activity_map_row, parent, false);
        // The width is forced to the activity's map padding. Inflating against the parent is what
        // gives the row layout params to change.
        rowView.getLayoutParams().width = activity.mapPadding;
        final TripRowHolder holder = new TripRowHolder(rowView);

        holder.pictureView.setVisibility(View.VISIBLE);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int poiId = holder.poiId;
                // Only rows with a non-negative id react. The yelp value is the one bindView last
                // stored under key -112.
                if (poiId >= 0) {
                    final String rowYelpValue = (String) v.getTag(-112);
                    // Position 1 sets showFacebook. For later stops, the selected index becomes
                    // the id of the previous row, because getIdAtPosition takes a one-based
                    // position. For example, a click on position 3 passes 2, which reads cursor
                    // row 1.
                    activity.showFacebook = holder.position == 1;
                    if (!activity.showFacebook) {
                        activity.selectedPoiIndex = getIdAtPosition(holder.position - 1);
                    }
                    activity.dayPlan.durationDays = holder.dayPeriod;
                    // Database and settings writes run off the main thread. The dialog opens in
                    // onPostExecute, after the save, and only if the activity is not finishing.
                    new AsyncTask<Void, Integer, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            return saveSelectedPoi(poiId);
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (!activity.isFinishing()) {
                                PoiDialog.show(activity.getSupportFragmentManager(), holder.tripId, poiId, rowYelpValue, holder.cursorPosition);
                            }
                        }

                        private Void saveSelectedPoi(int poiId) {
                            try {
                                // The stored day plan takes the activity's selected day and this
                                // row's period and is written back with the selection keys, zoom,
                                // trip id and cursor row. A failure is only logged, and the dialog
                                // still opens.
                                final DayPlan dayPlan = activity.getDatabase().getDayPlan();
                                dayPlan.selectedDay = activity.getSelectedDay();
                                dayPlan.durationDays = holder.dayPeriod;

                                activity.getDatabase().updateDayPlan(dayPlan.selectedDay, dayPlan.durationDays, dayPlan.dayNumber, dayPlan.endIndex);
                                activity.settings.putBoolean(activity.getHash(), true);
                                activity.settings.putBoolean(activity.getBaseUrl(), true);
                                activity.settings.putInt(activity.getFileName(), poiId);
                                activity.settings.putInt(activity.getZoomKey(), activity.mapFragment.getZoomLevel());
                                activity.settings.putInt(activity.getFormat(), holder.tripId);
                                activity.settings.putInt(activity.getGuideName(), holder.cursorPosition);
                            } catch (Exception e) {
                                AppUtils.logException(e, false);
                            }
                            return null;
                        }
                    }.execute();
                }
            }
        });
        rowView.setTag(-111, holder);
        rowView.setTag(cur.getPosition());
        return rowView;
    }

    @Override
    public void bindView(final View view, final Cursor cursor) {
        final TripRowHolder holder = (TripRowHolder) view.getTag(-111);
        final Context context = activity.getApplicationContext();

        /*Get basic values from cursor*/
        final int poiId = cursor.getInt(idColumn);
        // The trip id column is used first; when it holds 0, the subject column is used instead.
        int iSubject = cursor.getInt(tripIdColumn);
        iSubject = (iSubject == 0) ? cursor.getInt(subjectColumn) : iSubject;

        holder.cursorPosition = cursor.getPosition();
        holder.tripId = iSubject;
        holder.symbol = cursor.getString(symbolColumn);
        holder.mainColor = AppUtils.parseColorOrZero(cursor.getString(mainColorColumn));
        holder.latitude = cursor.getDouble(latitudeColumn);
        holder.longitude = cursor.getDouble(longitudeColumn);
        // nearby records whether this row's own coordinates are a valid location. Walking times
        // are only shown for such rows.
        holder.nearby = GeoUtils.isValidLocation(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));

        holder.poiId = poiId;
        holder.dayPeriod = cursor.getInt(this.periodTypeColumn);

        holder.positionView.setVisibility(View.VISIBLE);

        // Rows with an id of zero or below keep only the visible position view and are not bound
        // further.
        if (poiId > 0) {
            final int position = cursor.getPosition();
            final int positionOneBased = position + 1;
            final PositionImageView pictureView = holder.pictureView;
            boolean isSelected = false;
            
            // A row is selected when its id matches the activity's selected poi. A null selection
            // leaves every row unselected.
            isSelected = activity.selectedPoi!=null && poiId == activity.selectedPoi.dbId;
            
            // Set the background color.
            pictureView.setBackgroundColor(AppUtils.getColor(context, R.color.shadow_light_light));
            pictureView.symbol = cursor.getString(this.symbolColumn);

            // The selected row shows its symbol in the subject font with padding and sets the
            // picture position to -1. Other rows show the one-based number, so cursor row 0 shows
            // 1.
            if (isSelected) {
                holder.positionView.setBackgroundColor(holder.mainColor);
                holder.positionView.setTypeface(FontLoader.mtripSubjectsFont(context));
                holder.positionView.setText(pictureView.symbol);
                holder.positionView.setPadding(4, 4, 4, 4);
                pictureView.setPosition(-1);
            } else {
                holder.positionView.setPadding(0, 0, 0, 0);
                holder.positionView.setBackgroundColor(holder.mainColor);
                holder.positionView.setTypeface(FontLoader.robotoCondensedRegularFont(context));
                holder.positionView.setText(String.valueOf(positionOneBased));
                pictureView.setPosition(positionOneBased);
            }
            
            final String pictureUrl = cursor.getString(pictureColumn);
            activity.loadPicture(pictureView, pictureUrl);

            holder.titleView.setText(cursor.getString(nameColumn));
            // The yelp value is kept on the row view so the click handler can pass it to the
            // dialog.
            view.setTag(-112, cursor.getString(yelpColumn));
            holder.ratingView.setVisibility(View.VISIBLE);
            holder.ratingView.setRating(cursor.getFloat(ratingColumn), true);

            final String category = cursor.getString(categoryColumn);
            holder.addressView.setText(category);

            // The walk icon and time start hidden and empty, and are only filled when a duration
            // is computed below.
            holder.walkView.setVisibility(View.INVISIBLE);
            holder.position = positionOneBased;
            holder.timeView.setText("");
            // The first row measures from the selected poi. This happens only when the row is not
            // itself selected, the selection is enabled and the row is nearby.
            if (positionOneBased == 1) { // if current location the first POI
                if (!isSelected) {
                    // If Current location check the enabled status
                    if (activity.selectedPoi != null && holder.nearby && activity.selectedPoi.enabled) {
                        int time = (int) GeoUtils.walkingTime(activity.selectedPoi.a(cursor.getDouble(latitudeColumn),
                                cursor.getDouble(longitudeColumn)));
                        final String distance = AppUtils.formatDuration(time, context);
                        // A blank formatted duration keeps the walk icon hidden.
                        holder.walkView.setVisibility(AppUtils.isBlankString(distance) ? View.INVISIBLE : View.VISIBLE);
                        holder.timeView.setText(distance);
                    }
                }
            } else {
                a_2 geoPoint = null;
                // Later rows read the previous cursor row's coordinates. A previous row with a
                // negative id yields no point. The cursor is moved back afterwards so the
                // adapter's current row is left as it was.
                if (position > 0) {
                    if (getCount() > 1) { // if POI then show the eta
                        // Get the previous item
                        final Cursor c = getDataCursor();
                        saveCursorPosition();
                        AppUtils.beforeCursorMove();
                        c.moveToPosition(position - 1);
                        geoPoint = (c.getInt(idColumn) >= 0) ? new a_2(c.getDouble(latitudeColumn), c.getDouble(longitudeColumn)) : null;
                        restoreCursorPosition();
                    }
                }

                // If Current location and current POI has position check the enabled status
                if (geoPoint != null && holder.nearby) {
                    // The previous point must also be valid before the walking time from it to
                    // this row is computed and formatted.
                    if (GeoUtils.isValidPoint(geoPoint.getLatitude(), geoPoint.getLongitude())) {
                        final int time = (int) GeoUtils.walkingTime(geoPoint.a(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn)));
                        final String distance = AppUtils.formatDuration(time, context);
                        holder.walkView.setVisibility(AppUtils.isBlankString(distance) ? View.INVISIBLE : View.VISIBLE);
                        holder.timeView.setText(distance);
                    }
                }
            }
        }
    }

    /**
     * Save the current cursor position.
     */
    private void saveCursorPosition(){
        //Saving last position
        final Cursor cursor = getDataCursor();
        // Without a cursor nothing is saved, so lastPosition keeps the value from the previous
        // save.
        if (cursor!=null){
            lastPosition = cursor.getPosition();
        }
    }

    /**
     * Restore the current cursor position.
     */
    private void restoreCursorPosition(){
        // Only positions within the current row count are restored. The -1 of a cursor before its
        // first row is skipped.
        if (lastPosition>=0 && lastPosition<getCount()){
            //Restoring last position
            final Cursor c = getDataCursor();
            AppUtils.beforeCursorMove();
            if (c!=null){
                c.moveToPosition(lastPosition);
            }
        }
    }

    /**
     * Get the poiID at position
     * @param position the one-based position
     * @return  the poiID
     */
    public int getIdAtPosition(final int position) {
        // Position 0 has no row and returns -1. Any other one-based position maps to cursor row
        // position - 1, and a failed move leaves -1. The id column is looked up by name here
        // rather than through idColumn.
        if (position != 0) {
            final Cursor cursor = getDataCursor();
            saveCursorPosition();
            int id = -1;
            AppUtils.beforeCursorMove();
            cursor.moveToPosition(-1);
            if (cursor.moveToPosition(position - 1)) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            restoreCursorPosition();
            return id;
        }
        return -1;
    }

    /**
     * Get the position of the poi adapter.
     * @param poiId Id of the poi.
     * @return  position of the poi.
     */
    public int getPositionForId(final int poiId) {
        // Ids of zero or below, or a missing cursor, give -1. Rows are scanned from the first and
        // the index of the first match is returned; when none match, the saved position is
        // restored.
        if (poiId > 0) {
            int result = -1;
            final Cursor cursor = getDataCursor();
            if (cursor != null){
                saveCursorPosition();
                AppUtils.beforeCursorMove();
                cursor.moveToPosition(-1);
                final int count = getCount();
                for (int i = 0; i < count; i++) {
                    AppUtils.beforeCursorMove();
                    cursor.moveToPosition(i);
                    if (cursor.getInt(idColumn) == poiId) {
                        result = cursor.getPosition();
                        return  result;
                    }
                }
                restoreCursorPosition();
            }
            return result;
        }
        return -1;
    }
}
