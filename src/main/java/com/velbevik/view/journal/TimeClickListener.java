package com.velbevik.view.journal;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.view.fragment.dialog.TimePickerDialogFragment;

import java.util.Calendar;
import java.util.Date;

final class TimeClickListener
implements View.OnClickListener {
    final GuideTripJournalEditNoteOnlyActivity activity;

    TimeClickListener(GuideTripJournalEditNoteOnlyActivity guideTripJournalEditNoteOnlyActivity) {
        this.activity = guideTripJournalEditNoteOnlyActivity;
    }

    @Override
    public final void onClick(View view) {
        Date date = this.activity.journal.getDate();
        // Seeds the picker with the entry's hour and minute. When
        // the entry has no date, the current time is used.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        GuideNavigator.getInstance();
        TimePickerDialogFragment.showTimePicker(this.activity.getSupportFragmentManager(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
}
