/*
 * Binds one photo journal row to a list item. It loads the image through the fragment's
 * ImageLoader, shows the shifted time, and shows the delete button only for the selected entry in
 * edit mode. bind() saves the row's itemId, cursor position and image file name on the holder, and
 * the click handlers use those saved values. A tap either ends edit mode or, outside edit mode,
 * opens the album dialog with the photo ids from JournalAdapter.getPhotoIds. Delete follows the
 * same refresh rules as the article holder, and share stores the saved path in preferences before
 * opening the share screen.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.journal.TripJournalAlbumDialog;
import com.reor_global.barbados.guide.R;

import java.util.Date;

/**
 * Holder for photo journal entry. Contains photo image view, date view, delete and share buttons.
 */
final class PhotoHolder extends JournalEntryHolder implements View.OnClickListener {

    public final TextView dateText;
    final ImageView photoView;

    /** Cached path of displayed image. */
    public String photoPath;
    /** Cached position of cursor. */
    public int position;

    private final View deleteButton;
    private final View shareButton;

    final JournalAdapter adapter3;

    /**
     * Creates new instance.
     * 
     * @param adapter Parent journal adapter
     * @param itemView View
     */
    public PhotoHolder(final JournalAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter3 = adapter;
        itemView.setOnClickListener(this);
        // The photo is capped at a third of the screen height and at the full screen width, using
        // sizes from AppPreferences; on a 1920-pixel-tall screen, for example, the height limit is
        // 640 pixels.
        int screenHeight = AppPreferences.getInstance(itemView.getContext()).screenHeight;
        int screenWidth = AppPreferences.getInstance(itemView.getContext()).screenWidth;
        photoView = (ImageView) itemView.findViewById(R.id.photoIV);
        photoView.setMaxHeight(screenHeight / 3);
        photoView.setMaxWidth(screenWidth);
        shareButton = itemView.findViewById(R.id.shareBtn);
        dateText = (TextView) itemView.findViewById(R.id.dateTV);
        deleteButton = itemView.findViewById(R.id.deleteBtn);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the itemId from the last bind(), and clears the selection and edit mode
                // before the list is refreshed.
                adapter3.fragment.getJournalManager().deleteEntry(itemId);
                adapter3.fragment.selectedId = -1;
                adapter3.fragment.editMode = false;

                try {
                    boolean hasMore =
                            adapter3.fragment.getJournalManager().hasEntries();
                    // The refresh paths match ArticleHolder: recreate the activity when nothing is
                    // left, reselect the trip when the item count is 1, or else restart loader 0.
                    if (!hasMore) {
                        adapter3.fragment.preferences.putBoolean("is_edit_mode", false);
                        ((AbstractMtripActivity) adapter3.fragment.getActivity()).recreateActivity();
                    } else {
                        // When getItemCount() returns 1, the parent fragment reselects the trip instead of
                        // this list reloading.
                        if (adapter3.getItemCount() + 1 == 2) {
                            ((OnTripSelectedListener) adapter3.fragment.getParentFragment())
                                    .onTripSelected(adapter3.fragment.tripId);
                        } else {
                            adapter3.fragment.getLoaderManager().restartLoader(0, null,
                                    adapter3.fragment);
                        }
                    }
                } catch (Exception e1) {
                    // Any exception above, including a parent that does not implement
                    // OnTripSelectedListener, ends in the same reset as an empty journal.
                    adapter3.fragment.preferences.putBoolean("is_edit_mode", false);
                    ((AbstractMtripActivity) adapter3.fragment.getActivity()).recreateActivity();
                }
            }

        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the raw file name saved by bind() to the share screen through preferences
                // before opening that screen.
                adapter3.fragment.preferences.setSharedPhotoPath(photoPath);
                adapter3.fragment.openScreen(3041);
            }
        });
    }

    /**
     * Binds cursor row to views.
     * 
     * @param c Cursor
     */
    public void bind(Cursor c) {
        itemId = c.getInt(adapter3.idColumn2);
        // The cursor position is saved so getPhotoIds can put the shared cursor back on this row
        // after walking all rows.
        position = c.getPosition();
        // The fragment must be attached here, because getActivity() is dereferenced.
        Context ctx = adapter3.fragment.getActivity().getApplicationContext();
        String fileName = c.getString(adapter3.imageFileColumn);
        this.photoPath = fileName;
        ImageLoader imageLoader = adapter3.fragment.getImageLoader();
        // Displays the name after MtripUtils.replaceThumbPrefix, while photoPath keeps the name
        // exactly as the row stores it.
        imageLoader.display(MtripUtils.replaceThumbPrefix(fileName), photoView, ctx,
                false, false, true, true);
        // Same time handling as the article row: shift the stored milliseconds, then format only
        // hours and minutes.
        long date = c.getLong(adapter3.dateColumn);
        Date d = new Date(date);
        date = AppUtils2.shiftToTimezone(d.getTime(), true);
        d = new Date(date);
        dateText.setText(adapter3.fragment.timeFormat.format(d));
        // Delete is shown only while edit mode is on and this entry's id equals the long-pressed
        // selection.
        if (adapter3.fragment.editMode
                && (itemId >= 0)
                && (adapter3.fragment.selectedId == itemId)) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // In edit mode a tap only ends edit mode and rebinds every row, without opening the album.
        if (adapter3.fragment.editMode) {
            adapter3.fragment.editMode = false;
            adapter3.fragment.selectedId = -1;
            adapter3.fragment.adapter.notifyDataSetChanged();
        } else {
            // getPhotoIds collects the photo ids and returns the cursor to this row; the dialog
            // opens with that list and this itemId, and only when the list is not empty.
            int[] photoIds = adapter3.fragment.adapter.getPhotoIds(position);
            if ((photoIds != null) && (photoIds.length > 0)) {
                TripJournalAlbumDialog.newInstance(
                        adapter3.fragment.getChildFragmentManager(), photoIds, itemId);
            }
        }
    }
}
