/*
 * Feeds the trip journal cursor into a RecyclerView with one extra row at position 0 for the
 * publish button, so adapter position p maps to cursor row p - 1. getItemViewType picks a layout
 * code from the row's type, note, image and place columns. onCreateViewHolder inflates the holder
 * for that code, and bindCursor casts it back by the same code. Column indices are read once per
 * cursor in bindColumnIndices, which swapCursor calls before passing the new cursor on, and the
 * holders read those fields directly. The owning TripJournalFragment is shared with every holder
 * for its edit mode, selection, time format and managers.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

/**
 * Adapter for journal entries. Works with the provided cursor; the first position holds the
 * publish button, the following positions hold the journal entries.
 */
final class JournalAdapter extends CursorRecyclerAdapter {

    /** Outer class instance. */
    final TripJournalFragment fragment;

    /**
     * Column indices for the current cursor, filled by bindColumnIndices. getColumnIndex gives -1
     * for a column the query lacks, and a null cursor leaves the previous values in place (0 at
     * first).
     */
    int idColumn2;
    int typeColumn;
    int journalColumn;
    int imageFileColumn;
    int textColumn;
    int poiIdMtripColumn;
    int poiNameColumn;
    int shareIdColumn;
    int shareOnFacebookColumn;
    int dateColumn;
    int longitudeColumn;
    int latitudeColumn;
    int sharedAtColumn;
    int poiIdLocalColumn;
    int idLocalColumn;
    int subjectIdColumn;
    int categoryNameColumn;
    int journalShareIdColumn;

    /**
     * Creates new instance of adapter.
     * 
     * @param fragment Owning fragment
     * @param c Cursor
     */
    public JournalAdapter(TripJournalFragment fragment, Cursor c) {
        super(c);
        this.fragment = fragment;
        // Indices must be set before any bind, because holders and getItemViewType use these
        // fields instead of looking columns up by name.
        bindColumnIndices(c);
    }

    /**
     * Bind column indices according to given cursor.
     * 
     * @param c The cursor to read column indices from
     */
    private void bindColumnIndices(Cursor c) {
        // A null cursor, such as the one onLoaderReset passes, leaves the old indices unchanged.
        if (c != null) {
            typeColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZTYPE");
            idColumn2 = c.getColumnIndex("_id");
            imageFileColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME");
            textColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT");
            poiNameColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZPOINAME");
            poiIdMtripColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDMTRIP");
            shareIdColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE");
            shareOnFacebookColumn =
                    c.getColumnIndex("ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK");
            journalColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZJOURNAL");
            dateColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZDATE");
            latitudeColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZLATITUDE");
            longitudeColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZLONGITUDE");
            sharedAtColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZSHAREDAT");
            poiIdLocalColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDLOCAL");
            idLocalColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZIDLOCAL");
            subjectIdColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP");
            categoryNameColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZCATEGORYNAME");
            // The publish row reads this column to choose between the Sync and Publish labels.
            journalShareIdColumn = c.getColumnIndex("ZJOURNAL_ZIDSHARE");
        }
    }

    /**
     * Collects the ids of the photo entries and moves the cursor back to the given position.
     */
    public final int[] getPhotoIds(int pos) {
        // Stays null only when count is not positive; otherwise the result is an array that may be
        // empty.
        int[] ids = null;
        int count = super.getItemCount() + 1;
        if (count > 0) {
            Cursor cursor = getCursor();
            // Walks the cursor from its first row and keeps the ids of rows whose type column is
            // 1, the raw type that getItemViewType also turns into layout codes 1, 3 and 4.
            cursor.moveToPosition(-1);
            ArrayList<Integer> idsList = new ArrayList<Integer>();
            for (int i = 0; i < count; i++) {
                // moveToPosition returns false past the last row, so loop steps beyond the cursor
                // add nothing.
                if (cursor.moveToPosition(i)) {
                    int viewType = cursor.getInt(typeColumn);
                    if (viewType == 1) {
                        idsList.add(cursor.getInt(idColumn2));
                    }
                }
            }
            // Puts the shared cursor back on the caller's row, because the walk above moved the
            // same cursor that binding reads.
            cursor.moveToPosition(pos);
            ids = AppUtils2.toIntArray(idsList);
        }
        return ids;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Adapter position 0 is the publish row, so entry rows bind cursor row position - 1; for
        // example, adapter position 3 binds cursor row 2.
        int pos = position - 1;
        // If the cursor cannot reach that row, the holder is left with its old contents.
        if ((position != 0) && (!moveCursorTo(pos))) {
            return;
        }
        Cursor c = getCursor();
        // For the publish row, the cursor is placed on its first row so the share id can be read,
        // and an empty cursor is passed on as null so the label keeps its current text.
        if ((c != null) && (position == 0)) {
            if (!c.moveToFirst()) c = null;
        }
        bindCursor(holder, c, position);
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public final void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // Dispatches on getItemViewType(position). The cast must match the holder class that onCreateViewHolder
        // creates for the same type.
        switch (getItemViewType(position)) {
            case 1: {
                PhotoHolder photo = (PhotoHolder) holder;
                photo.bind(cursor);
                break;
            }
            case 4: {
                NoteHolder note = (NoteHolder) holder;
                note.bind(cursor);
                break;
            }
            case 2:
            case 22: {
                ArticleHolder article = (ArticleHolder) holder;
                article.bind(cursor);
                break;
            }
            case 3: {
                TripHolder trip = (TripHolder) holder;
                trip.bind(cursor);
                break;
            }
            case 5: {
                PublishHolder publishHolder = (PublishHolder) holder;
                if (cursor != null && cursor.getPosition() != -1) {
                    // A positive share id on the first row shows Sync, and zero or less shows
                    // Publish.
                    int id =
                            cursor.getInt(publishHolder.adapter.journalShareIdColumn) > 0 ? R.string.Sync
                                    : R.string.Publish;
                    publishHolder.publishText.setText(id);
                }
                break;
            }
        }

    }

    @Override
    public final Cursor swapCursor(Cursor c) {
        // Indices are read from the new cursor before the base class swaps it in, so a query with
        // a different column order is still read correctly.
        bindColumnIndices(c);
        return super.swapCursor(c);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each code here must match a code from getItemViewType, and codes 2 and 22 both build an
        // ArticleHolder but with different layouts.
        switch (viewType) {
            case 1: {
                holder =
                        new PhotoHolder(this, fragment.getInflater().inflate(
                                R.layout.guide_trip_journal_trip_photo_items_new_2, parent, false));
                break;
            }
            case 2: {
                holder =
                        new ArticleHolder(this, fragment.getInflater().inflate(
                                R.layout.guide_trip_journal_trip_article_items_new_2, parent, false));
                break;
            }
            case 3: {
                holder =
                        new TripHolder(this, fragment.getInflater().inflate(
                                R.layout.guide_trip_journal_trip_photo_items_poi_new_2, parent, false));
                break;
            }
            case 4: {
                holder =
                        new NoteHolder(this, fragment.getInflater().inflate(
                                R.layout.guide_trip_journal_trip_photo_items_with_comment, parent, false));
                break;
            }
            case 5: {
                holder =
                        new PublishHolder(this, fragment.getInflater().inflate(R.layout.publish_btn_layout, parent,
                                false));
                break;
            }
            case 22: {
                holder =
                        new ArticleHolder(this, fragment.getInflater().inflate(
                                R.layout.guide_trip_journal_trip_article_poi_with_note, parent, false));
                break;
            }
        }
        return holder;
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is always the publish row with code 5.
        if(position==0) {
            return 5;
        }
        int pos = position -1;
        int viewType = -1;
        try {
            // getItem moves the shared cursor to row pos, and the checks below read that row.
            Cursor cursor = (Cursor) getItem(pos);
            viewType = cursor.getInt(typeColumn);
            boolean hasComment = !AppUtils.isBlankString(cursor.getString(textColumn));
            // The checks run in order. A photo row (type 1) with a note gets 4 before any place
            // check, and a non-photo row with a note and a positive place id gets 22. A photo row
            // with a place, or any row with an image file and a place, gets 3. Anything else
            // returns its raw type, for example 2.
            if ((viewType == 1) && hasComment) {
                return 4;
            }
            if (hasComment && (cursor.getInt(poiIdMtripColumn) > 0)) {
                return 22;
            }
            if ((viewType == 1) && (cursor.getInt(poiIdMtripColumn) > 0)) {
                return 3;
            }
            if ((!AppUtils.isBlankString(cursor.getString(imageFileColumn)))
                    && (cursor.getInt(poiIdMtripColumn) > 0)) {
                return 3;
            }
        } catch (Exception e) {
            // Any failure while reading the row yields -1.
            viewType = -1;
        }
        return viewType;
    }

    /** Binds every row again, e.g. when the edit mode changes. */
    public final void refresh() {
        // notifyDataSetChanged makes every holder bind again, and that is how bind() picks up new
        // editMode and selectedId values.
        notifyDataSetChanged();
    }

    /** Loads the journal's entries again, e.g. after one was deleted. */
    public final void reloadEntries() {
        // Skipped when isActivityGone reports true; otherwise loader 0 restarts and onLoadFinished
        // swaps in the new cursor.
        if (!fragment.isActivityGone())
            fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
