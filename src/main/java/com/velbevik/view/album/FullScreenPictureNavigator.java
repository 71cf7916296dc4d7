/*
 * Pages through a Cursor of picture paths for the full-screen album activity. It loads each
 * picture into the activity's photoImageView and keeps the page counter, comment text and
 * next/previous controls in step. It writes directly into the activity's fields, so the activity's
 * image loader and views must be ready before construction, because the constructor loads the base
 * class's initialPath at once. swapCursor, moveTo, refresh and reload each load the current
 * picture and then update the indicator and the comment.
 */
package com.velbevik.view.album;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.dao.JournalDatabase;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.CursorPager;
import com.reor_global.barbados.guide.R;

final class FullScreenPictureNavigator extends CursorPager {

    final AbstractAlbumPictureFullScreenActivity activity;


    public FullScreenPictureNavigator(AbstractAlbumPictureFullScreenActivity activity, Cursor cursor, View nextView, View previousView, int position, String columnName) {
        super(cursor, nextView, previousView, position, columnName);
        this.activity = activity;
        loadPicture(initialPath);
    }

    private final void loadPicture(String loadUrl) {
        // One display flag depends on the cache type: it is true only when getPictureCache()
        // returns a JournalDatabase, and the other flags are fixed.
        activity.getImageLoader().display(MtripUtils.replaceThumbPrefix(loadUrl), activity.photoImageView, activity.getApplicationContext(),
                false, false, activity.getPictureCache() instanceof JournalDatabase, true);
    }

    final void updatePageIndicator() {
        int numberOfPhotos = cursor.getCount();
        // The position is zero-based, so it is shifted to a one-based label: position 2 in a
        // cursor of 5 rows shows "3/5".
        int currentIndex = getPosition() + 1;
        // An empty cursor, or a position past the end, clears the label instead of showing
        // something like "6/5".
        if (numberOfPhotos > 0 && currentIndex <= numberOfPhotos) {
            this.activity.numberOfPhotosTV.setText("" + currentIndex + "/" + numberOfPhotos);
        } else {
            this.activity.numberOfPhotosTV.setText("");
        }
    }

    final void updateComment() {
        // In full-screen mode the comment is always hidden and bindSubtitle is not called.
        if (this.activity.isFullScreen) {
            this.activity.commentTV.setVisibility(View.GONE);
            return;
        }
        String path = getCurrentPath();
        this.activity.bindSubtitle(path, this.activity.commentTV);
    }

    /**
     * @see com.velbevik.view.component.CursorPager#swapCursor(android.database.Cursor, int)
     */
    @Override
    public final void swapCursor(Cursor cursor, int index) {
        // A null or empty cursor and an out-of-range index are ignored, and the current cursor and
        // picture stay as they were; for example, index 5 on a 5-row cursor does nothing.
        if (cursor == null || cursor.getCount() == 0 || index < 0 || index >= cursor.getCount()) {
            return;
        }

        cursor.moveToPosition(index);
        loadPicture(cursor.getString(cursor.getColumnIndex(columnName)));
        super.swapCursor(cursor, index);

        // These updates run only after super.swapCursor, so they read the new cursor and its
        // position.
        updatePageIndicator();
        updateComment();
    }


    /**
     * @see com.velbevik.view.component.CursorPager#setNextEnabled(android.view.View, boolean)
     */
    @Override
    public final void setNextEnabled(View nextView, boolean isEnabled) {
        // Only a ViewGroup is searched for the nextPictureIV label to recolour with the base
        // class's enabled or disabled colour; any view still has its enabled state set.
        if (nextView instanceof ViewGroup) {
            TextView nextPictureIV = (TextView) ((ViewGroup) nextView).findViewById(R.id.nextPictureIV);
            if (isEnabled) {
                nextPictureIV.setTextColor(enabledColor);
            } else {
                nextPictureIV.setTextColor(disabledColor);
            }
        }
        nextView.setEnabled(isEnabled);
    }

    /**
     * @see com.velbevik.view.component.CursorPager#setPreviousEnabled(android.view.View, boolean)
     */
    @Override
    public final void setPreviousEnabled(View previousView, boolean isEnabled) {
        // Does the same as setNextEnabled, but for the previousPictureIV label.
        if (previousView instanceof ViewGroup) {
            TextView previousPictureIV = (TextView) ((ViewGroup) previousView).findViewById(R.id.previousPictureIV);
            if (isEnabled) {
                previousPictureIV.setTextColor(enabledColor);
            } else {
                previousPictureIV.setTextColor(disabledColor);
            }
        }
        previousView.setEnabled(isEnabled);
    }

    /**
     * @see com.velbevik.view.component.CursorPager#release()
     */
    @Override
    public final void release() {
        // Cancels the activity's uiComponent, when there is one, before the base class releases
        // its own state.
        if (this.activity.uiComponent != null) {
            this.activity.uiComponent.cancel();
        }
        super.release();
    }

    @Override
    public final void moveTo(final int position) {
        // Unlike swapCursor, this does not range-check the position; only a null or empty cursor
        // is skipped, so callers must pass an index within the cursor.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        cursor.moveToPosition(position);
        loadPicture(cursor.getString(cursor.getColumnIndex(columnName)));
        updatePageIndicator();
        updateComment();
        super.moveTo(position);
    }

    @Override
    public final void refresh() {
        // Reloads the picture at getCurrentPath() without moving the cursor, then refreshes the
        // label and comment; reload performs the same steps.
        loadCurrent();

        updatePageIndicator();
        updateComment();
    }

    @Override
    public final void reload() {
        loadCurrent();

        updatePageIndicator();
        updateComment();
    }

    private void loadCurrent() {
        String loadUrl = getCurrentPath();
        loadPicture(loadUrl);
    }
}
