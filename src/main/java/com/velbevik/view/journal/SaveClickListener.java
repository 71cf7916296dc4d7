/*
 * Save-button handler for the note editor. It copies the note text into the shared entry and, when
 * the text is blank, closes through the activity's cancel path. Otherwise it fills in a location
 * if needed, saves the entry and finishes with RESULT_OK, putting the entry's time and group in
 * the result.
 */
package com.velbevik.view.journal;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.velbevik.location.LocationProvider;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.EditTextMtrip;

final class SaveClickListener
implements View.OnClickListener {
    final GuideTripJournalEditNoteOnlyActivity activity;
    final EditTextMtrip noteField;

    SaveClickListener(GuideTripJournalEditNoteOnlyActivity guideTripJournalEditNoteOnlyActivity, EditTextMtrip editTextMtrip) {
        this.activity = guideTripJournalEditNoteOnlyActivity;
        this.noteField = editTextMtrip;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        Location location;
        // The label is written before the blank check, so even a cancelled entry object holds the
        // blank text.
        this.activity.journal.label = this.noteField.getText().toString();
        if (AppUtils.isBlankString(this.activity.journal.label)) {
            this.activity.onLocationCheckRequired();
        } else {
            // Fall back to the current position when the entry has none
            if (!this.activity.journal.hasLocation() && (location = LocationProvider.getInstance().getLastLocation()) != null) {
                this.activity.journal.setLatitude(location.getLatitude());
                this.activity.journal.setLongitude(location.getLongitude());
            }
            // The result puts the entry's time under "date" and its groupId under "KY_ID_JOURNAL".
            // Both are read after saveEntry has run.
            this.activity.getTripDataManager().saveEntry(this.activity.journal, this.activity, this.activity.getDatabase());
            intent = new Intent();
            intent.putExtra("date", this.activity.journal.getTimeMillis());
            intent.putExtra("KY_ID_JOURNAL", this.activity.journal.groupId);
            // The caller gets RESULT_OK only on this branch; the blank branch ends with
            // RESULT_CANCELED.
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
        }
    }
}
