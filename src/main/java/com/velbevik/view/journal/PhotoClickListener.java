package com.velbevik.view.journal;

import android.content.Intent;
import android.view.View;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;

/**
 * Opens the note's pictures full screen at the tapped one: the album screen reads its position
 * under "current_selection_" + its class name + "_" + the session id.
 */
final class PhotoClickListener implements View.OnClickListener {
    final PhotoCursorAdapter adapter;
    final PhotoViewHolder holder;

    PhotoClickListener(PhotoCursorAdapter adapter, PhotoViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        final GuideTripJournalEditNoteActivityNEW activity = adapter.activity;
        if (activity.isFinishing())
            return;
        SessionUtils.initialize(activity.getApplicationContext());
        AppPreferences.getInstance(activity.getApplicationContext()).setInt("current_selection_"
                + GuideTripJournalEditNoteAlbumActivity.class.getName() + "_" + SessionUtils.getSessionId(), holder.position);
        final Intent intent = new Intent(activity, GuideTripJournalEditNoteAlbumActivity.class);
        intent.putExtras(activity.getIntent());
        activity.startActivity(intent);
    }
}
