/*
 * Binds one trip journal row from a cursor and handles its touches, clicks, long presses and
 * delete button. Delete mode lives on adapter.fragment as isDeleteMode plus selectedTripId; a long
 * press sets both to this row's tripId, and notifyDataSetChanged makes every visible row rebind,
 * so bind shows the delete layout only on the matching row. A touch down, a click or the undo
 * button while in delete mode clears that state instead of opening anything. Outside delete mode a
 * click marks the trip as the active journal on a background task, then opens the journal on the
 * UI thread.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import java.util.Date;
import java.util.Locale;

final class TripJournalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set only in bind from adapter.firstColumn; holders are recycled, so every handler acts on
     * whichever trip was bound last.
     */
    protected int tripId;
    final TripJournalMainAdapter adapter;

    private View deleteButton;
    public final TextView titleView;
    public TextView placeCountView;
    public TextView noteCountView;
    public TextView pictureCountView;
    public TextView userPathView;
    public TextView tripDateView;
    private ViewGroup deleteLayout;
    public ImageView photoView;

    public View swipingLayout;
    public View undoLayout;

    public TripJournalViewHolder(final TripJournalMainAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        swipingLayout = itemView.findViewById(R.id.swiping_layout);
        undoLayout = itemView.findViewById(R.id.undo);
        undoLayout.setVisibility(View.GONE);

        itemView.findViewById(R.id.undo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // -1 stands for no selection; clearing both fields and rebinding hides the delete
                // layout on every row.
                adapter.fragment.selectedTripId = -1;
                adapter.fragment.isDeleteMode = false;
                adapter.notifyDataSetChanged();
                undoLayout.setVisibility(View.GONE);
            }
        });

        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN in delete mode is consumed; returning true there keeps the view
                // from handling that gesture, so it just leaves delete mode and does not also
                // trigger the click listener.
                boolean resultTouch = false;
                AppUtils.trace();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (adapter.fragment.isDeleteMode) {
                        adapter.fragment.isDeleteMode = false;
                        adapter.fragment.selectedTripId = -1;
                        adapter.notifyDataSetChanged();
                        resultTouch = true;
                    }
                }

                return resultTouch;
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppUtils.trace();
                if (adapter.fragment.isDeleteMode) {
                    // Cancel the Delete Action.
                    adapter.fragment.isDeleteMode = false;
                    adapter.fragment.selectedTripId = -1;
                    adapter.fragment.journalAdapter.notifyDataSetChanged();
                } else {
                    // open the trip journal
                    AppPreferences.getInstance(adapter.fragment.getAppContext()).setBoolean("PREF_IS_NEW_JOURNAL", false);
                    // setActiveJournalId runs in doInBackground off the UI thread, and
                    // onPostExecute runs on the UI thread afterwards, so openJournal starts only
                    // after the attempt to set the active id has finished, whether or not it
                    // threw.
                    new AsyncTask<Void, Void, Void>() {
                        private Void selectTrip() {
                            try {
                                adapter.fragment.getTripDataManager().setActiveJournalId(tripId);
                            } catch (Exception e) {
                            }

                            return null;
                        }

                        @Override
                        protected final Void doInBackground(Void... params) {
                            return selectTrip();
                        }

                        @Override
                        protected final void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            GuideNavigator.getInstance().openJournal(adapter.fragment.getActivity(), true);
                        }
                    }.execute();
                }
            }
        });

        itemView.setOnLongClickListener(this);

        this.deleteLayout = (ViewGroup) itemView.findViewById(R.id.deleteLL);
        this.deleteButton = itemView.findViewById(R.id.deleteBtn);

        this.deleteButton.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.titleTripJournalTV);
        photoView = (ImageView) itemView.findViewById(R.id.photoIV);

        // Photo height is a third of the screen width, e.g. 1080 px wide gives 360 px.
        photoView.getLayoutParams().height = (adapter.fragment.prefs.screenWidth / 3);

        placeCountView = (TextView) itemView.findViewById(R.id.numberOfPlaceTV);
        noteCountView = (TextView) itemView.findViewById(R.id.numberOfNoteTV);
        pictureCountView = (TextView) itemView.findViewById(R.id.numberOfPictureTV);
        userPathView = (TextView) itemView.findViewById(R.id.userPathTV);

        tripDateView = (TextView) itemView.findViewById(R.id.tripDateTV);

    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning true consumes the long press, so the click listener does not run for the same
        // gesture.
        adapter.fragment.isDeleteMode = true;
        adapter.fragment.selectedTripId = tripId;
        adapter.fragment.journalAdapter.notifyDataSetChanged();
        return true;
    }

    public final void bind(Cursor cursor) {
        // Resets swipe and undo state first, since a recycled holder may still be translated or
        // showing undo from its previous row.
        undoLayout.setVisibility(View.GONE);
        swipingLayout.setVisibility(View.VISIBLE);
        swipingLayout.setTranslationX(0);

        tripId = cursor.getInt(adapter.firstColumn);
        new StringBuilder("ViewCacheAdapter.onBindView:").append(tripId);
        AppUtils.trace();

        titleView.setText(cursor.getString(adapter.secondColumn));
        // Counts come from fixed column indices on the adapter: places from lastColumn, notes from
        // thirdColumn, pictures from fourthColumn.
        this.placeCountView.setText(String.valueOf(cursor.getInt(adapter.lastColumn)));
        this.noteCountView.setText(String.valueOf(cursor.getInt(adapter.thirdColumn)));

        int picNum = cursor.getInt(adapter.fourthColumn);

        this.pictureCountView.setText(String.valueOf(picNum));

        // Both stored millisecond values pass through AppUtils2.shiftToTimezone(..., true) before
        // the day comparison below, so it compares the shifted times.
        Date startDate = new Date(AppUtils2.shiftToTimezone(new Date(cursor.getLong(adapter.fifthColumn)).getTime(), true));
        Date endDate = new Date(AppUtils2.shiftToTimezone(new Date(cursor.getLong(adapter.sixthColumn)).getTime(), true));

        // Same day, month and year shows one upper-cased date; otherwise both dates appear as
        // "START | END", e.g. a trip on two different days gives two dates with " | " between
        // them.
        if (startDate.getDate() == endDate.getDate() && startDate.getMonth() == endDate.getMonth() && startDate.getYear() == endDate.getYear()) {
            tripDateView.setText(adapter.fragment.dateFormat.format(startDate).toUpperCase(Locale.getDefault()));
        } else {
            tripDateView.setText(adapter.fragment.dateFormat.format(startDate).toUpperCase(Locale.getDefault()) + " | " + adapter.fragment.dateFormat.format(endDate).toUpperCase(Locale.getDefault()));
        }

        // selectedTripId is -1 when nothing is selected, which can never equal a non-negative
        // tripId, so only the long-pressed row shows its delete layout.
        if (adapter.fragment.isDeleteMode && tripId >= 0 && adapter.fragment.selectedTripId == tripId) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        String gfxFile = cursor.getString(adapter.seventhColumn);

        // if there is a user picture
        if (picNum > 0) {
            // update the image view with the thumbnail
            photoView.setVisibility(View.VISIBLE);
            // picNum drives the choice: with at least one picture the thumbnail path built by
            // MtripUtils.replaceThumbPrefix from the cursor's graphics file is loaded.
            adapter.fragment.getImageLoader().displayImage(MtripUtils.replaceThumbPrefix(gfxFile), photoView, adapter.fragment.getAppContext(), false, false, true, true);
        } else {
            // Clears background and bitmap before hiding, so a recycled view does not keep the
            // previous trip's picture.
            photoView.setBackgroundDrawable(null);
            photoView.setImageBitmap(null);
            photoView.setBackgroundResource(0);
            photoView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {
        new StringBuilder("ViewCacheAdapter.onClick.onClick:").append(v.getId());
        AppUtils.trace();
        switch (v.getId()) {
            case R.id.deleteBtn:

                // After deleting, delete mode is cleared and reloadLoader requeries, so a fresh
                // cursor no longer contains the removed trip.
                adapter.fragment.getTripDataManager().deleteJournal(tripId);
                adapter.fragment.selectedTripId = -1;
                adapter.fragment.isDeleteMode = false;
                adapter.fragment.reloadLoader();

                break;

            default:
                break;
        }
    }
}
