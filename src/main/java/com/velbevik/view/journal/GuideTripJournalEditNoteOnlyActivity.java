/*
 * Screen for writing or editing a text-only journal entry with its date and time. onSetup loads
 * the entry whose id arrives in the "facebook-session" extra, or creates a new MapMarker. It fills
 * the note field and the four date labels, and wires the back, date, time and save buttons to
 * listener classes that read the shared journal field. Picks from the date and time dialogs arrive
 * through onDateSelected and onTimeChosen. Both go through applyDate, which stores the time on the
 * entry and redraws the labels. A map location is copied onto the entry in onActivityResult;
 * SaveClickListener saves the entry.
 */
package com.velbevik.view.journal;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.velbevik.model.MapMarker;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.fragment.dialog.DateSelectListener;
import com.velbevik.view.fragment.dialog.TimeChangeListener;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuideTripJournalEditNoteOnlyActivity
extends AbstractMtripActivity
implements DateSelectListener, TimeChangeListener {
    /**
     * Entry being edited; the click listeners read and change it directly. It is non-null once
     * onSetup has run.
     */
    MapMarker journal;
    private TextView dayNameView;
    private TextView dayView;
    private TextView datePeriodView;
    private TextView hourView;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat dayNameFormat;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat periodFormat;

    @Override
    public final boolean shouldRegisterLocalReceiver() {
        return false;
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {}

    @Override
    public final void onDateSelected(long date, boolean flightToDate) {
        this.applyDate(date);
    }

    /**
     * Both picker callbacks come through here, so the stored time and the four labels always
     * change together.
     */
    private void applyDate(long timeMillis) {
        this.journal.setPositiveTimeMillis(timeMillis);
        this.updateDateViews(new Date(timeMillis));
    }

    private void updateDateViews(Date date) {
        if (date != null) {
            this.dayView.setText(this.dayFormat.format(date));
            this.dayNameView.setText(this.dayNameFormat.format(date));
            this.hourView.setText(this.hourFormat.format(date));
            this.datePeriodView.setText(this.periodFormat.format(date));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result, whatever its code, still reaches super below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 923: {
                    // Location picked on the map
                    if (intent == null) break;
                    Bundle bundle = intent.getBundleExtra("LOCATION_BUNDLE_KEY");
                    if (bundle == null) break;
                    // Bundle.getDouble returns 0.0 for a missing key, so a bundle without the
                    // centre keys sets the entry to 0,0.
                    this.journal.setLatitude(bundle.getDouble("center_latitude_key"));
                    this.journal.setLongitude(bundle.getDouble("center_longitude_key"));
                    break;
                }
                default: {
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onTimeChosen(int hour, int min) {
        // Ignores the pick when there is no entry or the screen is finishing.
        if (this.journal == null || this.isFinishing()) {
            return;
        }
        // Starts from the entry's date so that only hour and minute change. For example, an entry
        // at 10:15:30 with 14 and 40 picked becomes 14:40:30 on the same day. Without a date, the
        // current moment is the base.
        Calendar calendar = Calendar.getInstance();
        Date date = this.journal.getDate();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        this.applyDate(calendar.getTimeInMillis());
    }

    @Override
    public final void onLocationCheckRequired() {
        // The back button and a blank-note save both leave this way.
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    @Override
    protected final void onSetup(Bundle bundle) {
        super.onSetup(bundle);
        this.setContentView(R.layout.guide_trip_journal_edit_note_only_activity);
        this.findViewById(R.id.backBtn).setOnClickListener(new CancelClickListener(this));
        // All four formats use the settings locale. For the 7th at 21:05 on a Tuesday in an
        // English locale they give 07, Tue, 9:05 and PM.
        this.dayFormat = new SimpleDateFormat("dd", this.settings.locale);
        this.dayNameFormat = new SimpleDateFormat("EEE", this.settings.locale);
        this.hourFormat = new SimpleDateFormat("h':'mm", this.settings.locale);
        this.periodFormat = new SimpleDateFormat("a", this.settings.locale);
        // The entry id arrives in the "facebook-session" extra. Only a value above 0 loads an
        // existing entry; -1, the default, or any value up to 0 means a new one.
        int entryId = this.getIntent().getIntExtra("facebook-session", -1);
        TextView textView = (TextView)this.findViewById(R.id.saveBtn);
        // A loaded entry labels the button Save; a new one labels it Add.
        if (this.journal == null && entryId > 0) {
            this.journal = this.getTripDataManager().getEntry(entryId);
            textView.setText(R.string.Save);
        } else {
            textView.setText(R.string.Add);
        }
        // Also covers a lookup that returned null, so a missing entry opens as a blank one while
        // the button still reads Save.
        if (this.journal == null) {
            this.journal = new MapMarker(2);
        }
        this.dayView = (TextView)this.findViewById(R.id.dayTV);
        this.dayNameView = (TextView)this.findViewById(R.id.dayNameTV);
        this.hourView = (TextView)this.findViewById(R.id.hourTV);
        this.datePeriodView = (TextView)this.findViewById(R.id.datePeriodTV);
        EditTextMtrip editTextMtrip = (EditTextMtrip)this.findViewById(R.id.noteET);
        DialogUtils.configureEditText(editTextMtrip);
        if (this.journal.label != null) {
            editTextMtrip.setText(this.journal.label);
        }
        editTextMtrip.setTypeface(FontLoader.openSansRegularFont(this.getApplicationContext()));
        // The labels show the entry's own date, else the "KY_d" extra, else now. Only the labels
        // take the fallback time; applyDate is not called, so the entry's time stays as it is
        // until the user picks one.
        Date date = this.journal.getDate();
        if (date != null) {
            this.updateDateViews(date);
        } else {
            long dateMillis = this.getIntent().getLongExtra("KY_d", -1L);
            if (dateMillis != -1L) {
                this.updateDateViews(new Date(dateMillis));
            } else {
                this.updateDateViews(new Date());
            }
        }
        this.findViewById(R.id.changeDateLL).setOnClickListener(new DateClickListener(this));
        this.findViewById(R.id.changeTimeLL).setOnClickListener(new TimeClickListener(this));
        // The save listener gets the note field so it can copy the text into the entry when
        // clicked.
        textView.setOnClickListener(new SaveClickListener(this, editTextMtrip));
    }
}
