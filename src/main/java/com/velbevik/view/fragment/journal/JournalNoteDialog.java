/*
 * Full-screen dialog that creates or edits a single journal note held as a MapMarker.
 * onViewCreated builds the date formatters, picks or creates the entry, fills the note field and
 * the date labels, and wires the back, date, time and save buttons. The child date and time
 * pickers report back through onDateSelected and onTimeChosen. Both go through setTimestamp, which
 * updates the entry's time and all four labels together. Saving runs on an AsyncTask; on success
 * it notifies a JournalEntryListener parent fragment or activity and then dismisses.
 */
package com.velbevik.view.fragment.journal;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.MapMarker;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.fragment.dialog.DateSelectListener;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.TimeChangeListener;
import com.velbevik.view.fragment.dialog.TimePickerDialogFragment;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JournalNoteDialog extends LoadingDialog implements DateSelectListener, TimeChangeListener {

    /**
     * These labels show the day of month, the weekday, the 12-hour clock time and the AM/PM
     * marker, and updateLabels always writes all four together.
     */
    private TextView dayView;
    private TextView dayNameView;
    private TextView hourView;
    private TextView datePeriodView;

    /**
     * The formatters are built in onViewCreated with the app's preferred locale, and updateLabels
     * needs them, so it must not run before that.
     */
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat dayNameFormat;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat datePeriodFormat;

    /**
     * A note already set here when the view is created is kept; otherwise it is loaded by id or
     * created new.
     */
    MapMarker entry;

    /**
     * Any earlier instance with the same tag is removed before showing, so this method leaves at
     * most one copy attached. Both arguments are -1, so a dialog opened here starts with a new
     * entry and no preset time.
     */
    public static JournalNoteDialog showDialog(FragmentManager fragmentManager) {
        removeFragmentByTag(fragmentManager, JournalNoteDialog.class.toString());

        JournalNoteDialog dialog = new JournalNoteDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle bundle = new Bundle();
        bundle.putInt("facebook-session", -1);
        bundle.putLong("KY_d", -1);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, JournalNoteDialog.class.toString());
        return dialog;
    }

    /**
     * isToday is ignored; the picked timestamp replaces the entry's whole time, including its hour
     * and minute.
     */
    @Override
    public void onDateSelected(long timestamp, boolean isToday) {
        setTimestamp(timestamp);
    }

    /**
     * Stores the time on the entry and refreshes the labels from it. Entry and the label views
     * must already exist, so this is only valid after onViewCreated.
     */
    private void setTimestamp(long time) {
        entry.setTimeMillis(time);
        updateLabels(new Date(time));
    }

    private void updateLabels(Date date) {
        if (date != null) {
            dayView.setText(dayFormat.format(date));
            dayNameView.setText(dayNameFormat.format(date));
            hourView.setText(hourFormat.format(date));
            datePeriodView.setText(datePeriodFormat.format(date));
        }
    }

    /**
     * Keeps the entry's day and seconds and replaces only the hour and minute; with no date yet it
     * starts from the current time. For example, an entry at 14:20:30 given 9 and 5 becomes
     * 09:05:30 on the same day. Nothing happens when there is no entry or the activity is gone.
     */
    @Override
    public void onTimeChosen(int hour, int minute) {
        if (entry != null && !isActivityGone()) {
            Calendar calendar = Calendar.getInstance();
            Date date = entry.getDate();
            if (date != null) {
                calendar.setTime(date);
            }
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            setTimestamp(calendar.getTimeInMillis());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_edit_note_only_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dayFormat = new SimpleDateFormat("dd", AppPreferences.getInstance(getActivity().getApplicationContext()).locale);
        dayNameFormat = new SimpleDateFormat("EEE", AppPreferences.getInstance(getActivity().getApplicationContext()).locale);
        // h is the 12-hour hour, so 14:05 shows as 2:05, while datePeriodFormat supplies the
        // marker, PM in an English locale.
        hourFormat = new SimpleDateFormat("h':'mm", AppPreferences.getInstance(getActivity().getApplicationContext()).locale);
        datePeriodFormat = new SimpleDateFormat("a", AppPreferences.getInstance(getActivity().getApplicationContext()).locale);

        // Only a positive value read from this key loads an existing entry.
        int entryId = getArguments().getInt("facebook-session", -1);

        TextView addBtn = (TextView) view.findViewById(R.id.saveBtn);

        // The Save label appears only when an existing entry is loaded here. An entry set
        // beforehand, or an id of -1 or 0, gets the Add label.
        if (entry == null && entryId > 0) {
            entry = ((AbstractMtripActivity) getActivity()).getTripDataManager().getEntry(entryId);
            addBtn.setText(R.string.Save);
        } else {
            addBtn.setText(R.string.Add);
        }
        // Covers both the case with no id and an id that getEntry could not resolve, so entry is
        // non-null from here on.
        if (entry == null) {
            entry = new MapMarker(2);
        }

        dayView = (TextView) view.findViewById(R.id.dayTV);
        dayNameView = (TextView) view.findViewById(R.id.dayNameTV);
        hourView = (TextView) view.findViewById(R.id.hourTV);
        datePeriodView = (TextView) view.findViewById(R.id.datePeriodTV);

        final EditTextMtrip noteField = (EditTextMtrip) view.findViewById(R.id.noteET);
        DialogUtils.styleEditText(noteField);
        if(entry.label != null) {
            noteField.setText(entry.label);
        }
        noteField.setTypeface(FontLoader.openSansRegularFont(getActivity().getApplicationContext()));

        // The labels fall back in order to the entry's own date, then the KY_d argument if it is
        // not -1, then the current time. Only the labels change; the entry's time stays unset
        // until a picker is used.
        Date date = entry.getDate();
        if (date != null) {
            updateLabels(date);
        } else {
            long timestamp = getArguments().getLong("KY_d", -1);
            if (timestamp != -1) {
                updateLabels(new Date(timestamp));
            } else {
                updateLabels(new Date());
            }
        }

        view.findViewById(R.id.changeDateLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = entry.getDate();
                // -1 tells the date picker there is no current value.
                long timestamp = date != null ? date.getTime() : -1;
                GuideNavigator.getInstance().showDatePicker(getChildFragmentManager(), false, timestamp, true);
            }
        });
        view.findViewById(R.id.changeTimeLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselects the entry's hour and minute, or the current ones when the entry has
                // no date.
                Calendar calendar = Calendar.getInstance();
                Date date = entry.getDate();
                if (date != null) {
                    calendar.setTime(date);
                }
                GuideNavigator.getInstance();
                TimePickerDialogFragment.showTimePicker(getChildFragmentManager(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is copied into the entry before the blank check, so even a discarded
                // blank note changes entry.label in memory.
                entry.label = noteField.getText().toString();

                // A blank note closes the dialog without saving anything.
                if (AppUtils.isBlankString(entry.label)) {
                    dismiss();
                } else {
                    // Only an entry without a location gets one, taken from the last known fix.
                    // When no fix is known, the entry is saved without coordinates.
                    if (!entry.hasLocation()) {
                        Location loc = LocationProvider.getInstance().getLastLocation();
                        if (loc != null) {
                            entry.setLatitude(loc.getLatitude());
                            entry.setLongitude(loc.getLongitude());
                        }
                    }

                    // The save runs off the main thread, and the dialog stays open until the
                    // result arrives.
                    new AsyncTask<Void, Void, MapMarker>() {
                        protected MapMarker doInBackground(Void... params) {
                            return saveInBackground();
                        }

                        protected void onPostExecute(MapMarker session) {
                            super.onPostExecute(session);

                            // A null result from a failed save keeps the dialog open. A gone
                            // activity skips both the callback and the dismiss.
                            if (!isActivityGone() && session != null) {
                                // The parent fragment takes priority over the activity, and only
                                // one listener is told. It receives the group id, and the entry's
                                // time in milliseconds is passed as the entry id.
                                if (getParentFragment() instanceof JournalEntryListener) {
                                    ((JournalEntryListener) getParentFragment()).onEntryChanged(session.groupId, session.getTimeMillis());
                                } else if (getActivity() instanceof JournalEntryListener) {
                                    ((JournalEntryListener) getActivity()).onEntryChanged(session.groupId, session.getTimeMillis());
                                }
                                dismiss();
                            }
                        }

                        private MapMarker saveInBackground() {
                            try {
                                // Any exception is logged and turned into null, so onPostExecute
                                // can tell a failure from a saved entry.
                                return getJournalModel().saveEntry(entry, (AbstractMtripActivity) getActivity(), getDatabase());
                            } catch (Exception e) {
                                Log.e("JournalNoteDialog", "Saving the journal note failed", e);
                            }
                            return null;
                        }
                    }.execute();
                }
            }
        });
    }
}
