/*
 * Shows a cursor of journal photos as image rows for the note editor activity. newView inflates
 * each row, sets a PhotoViewHolder as its tag and puts a PhotoClickListener on the image. bindView
 * stores the cursor position in the holder and loads the image file named in the row. Both
 * cursor-swap paths cache the image column index first, so bindView never looks it up for each
 * row.
 */
package com.velbevik.view.journal;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;

final class PhotoCursorAdapter
extends ResourceCursorAdapter {
    /**
     * Set from each new non-null cursor before it is installed; a cursor without the column gives
     * -1.
     */
    private int imageColumnIndex;
    final GuideTripJournalEditNoteActivityNEW activity;

    public PhotoCursorAdapter(GuideTripJournalEditNoteActivityNEW guideTripJournalEditNoteActivityNEW, Context context) {
        // Starts with no cursor; rows appear once a cursor is changed or swapped in.
        super(context, R.layout.guide_trip_journal_edit_note_photo_items, null, 0);
        this.activity = guideTripJournalEditNoteActivityNEW;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        View view = layoutInflater.inflate(R.layout.guide_trip_journal_edit_note_photo_items, viewGroup, false);
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
        view.setTag(photoViewHolder);
        photoViewHolder.photoView.setOnClickListener(new PhotoClickListener(this, photoViewHolder));
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder)view.getTag();
        // Stored on every bind because recycled views move between rows; the click listener holds
        // this same holder.
        photoViewHolder.position = cursor.getPosition();
        this.activity.getImageLoader().display(cursor.getString(this.imageColumnIndex), photoViewHolder.photoView, this.activity.getApplicationContext(), false, false, true, true);
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // A null cursor keeps the old index, which no row reads while the adapter has no cursor.
        if (cursor != null) {
            this.imageColumnIndex = cursor.getColumnIndex("ZJOURNALENTRY_ZIMAGEFILENAME");
        }
        super.changeCursor(cursor);
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            this.imageColumnIndex = cursor.getColumnIndex("ZJOURNALENTRY_ZIMAGEFILENAME");
        }
        return super.swapCursor(cursor);
    }
}
