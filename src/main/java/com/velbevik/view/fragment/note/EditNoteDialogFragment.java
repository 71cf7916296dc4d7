/*
 * Shows a full-screen dialog for editing a note's text and date and time, then hands the result to
 * a NoteSaveListener. newInstance stores the note key under "KY_DATA". onViewCreated reads that
 * key and wires the date and time fields to pickers. onActivityCreated loads the note on a
 * background thread through loadNote. The fields are filled and the save button wired only once
 * that load returns a note, so nothing can be saved before loading finishes; a null result
 * dismisses the dialog. Picker results come back through onDateSelected and onTimeChosen, which
 * write into the shared note and refresh both fields.
 */
package com.velbevik.view.fragment.note;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.PoiItem;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontLoader;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.DateSelectListener;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.TimeChangeListener;
import com.velbevik.view.fragment.dialog.TimePickerDialogFragment;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditNoteDialogFragment extends LoadingDialog implements DateSelectListener, TimeChangeListener {

    /**
     * Read from the "KY_DATA" argument in onViewCreated, used by loadNote, and passed back
     * unchanged to saveNote.
     */
    protected String noteKey;
    /**
     * Stays null until the background load finishes, which is why every click handler checks it
     * first; the pickers edit its time in place.
     */
    PoiItem note;
    /**
     * Set in onPostExecute, either from AppUtils2 or from fixed fallback patterns. Both pickers
     * open only after the note has loaded, so these formats are set before updateDateTime uses
     * them.
     */
    DateFormat timeFormat;
    DateFormat dateFormat;
    TextView dateText;
    TextView timeText;

    /**
     * Calls removeFragmentByTag with the same tag that is later passed to show, then shows a new
     * instance in the full-screen dialog style. The note key travels in the arguments, so it is
     * still available if the fragment is re-created.
     */
    public static EditNoteDialogFragment newInstance(FragmentManager fm, String noteId) {
        removeFragmentByTag(fm, EditNoteDialogFragment.class.toString());

        EditNoteDialogFragment editNoteDialogFragment = new EditNoteDialogFragment();
        editNoteDialogFragment.setStyle(LoadingDialog.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle args = new Bundle();
        args.putString("KY_DATA", noteId);
        editNoteDialogFragment.setArguments(args);
        editNoteDialogFragment.show(fm, EditNoteDialogFragment.class.toString());

        return editNoteDialogFragment;
    }

    /**
     * The updated flag is ignored; every selection rewrites the note's time.
     */
    @Override
    public final void onDateSelected(long newDate, boolean updated) {
        updateDateTime(newDate);
    }

    /**
     * Writes the new time into the note, then formats both fields from the date the note reports
     * back, so the text on screen follows the stored value.
     */
    private void updateDateTime(long newDate) {
        note.setPositiveTimeMillis(newDate);
        dateText.setText(this.dateFormat.format(note.getDate()));
        timeText.setText(this.timeFormat.format(note.getDate()));
    }

    /**
     * Keeps the note's day and replaces only the hour and minute; if the note has no date yet, it
     * starts from the current moment. For example, a note at 09:30 with a choice of 18:05 becomes
     * 18:05 on the same day. The call is ignored if the note has not loaded or the activity is
     * gone.
     */
    @Override
    public final void onTimeChosen(int hourOfDay, int minuteOfHour) {
        if (null != note && !isActivityGone()) {
            final Date date = note.getDate();
            final Calendar newDate = Calendar.getInstance();
            if (null != date)
                newDate.setTime(date);
            newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            newDate.set(Calendar.MINUTE, minuteOfHour);
            updateDateTime(newDate.getTimeInMillis());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_your_note_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View backView = view.findViewById(R.id.backBtn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        this.noteKey = getArguments().getString("KY_DATA");
        this.dateText = (TextView) view.findViewById(R.id.dateET);
        this.timeText = (TextView) view.findViewById(R.id.timeTV);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (note != null) {
                    Date date = note.getDate();
                    // When the note has no date, -1 is passed in place of a time.
                    GuideNavigator.getInstance().showDatePicker(getChildFragmentManager(), false, date != null ? date.getTime() : -1, false);
                }
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (note != null) {
                    // Starts from now and switches to the note's date if it has one, so the picker
                    // opens on the note's own hour and minute.
                    final Calendar newDate = Calendar.getInstance();

                    Date date = note.getDate();
                    if (date != null)
                        newDate.setTime(date);

                    GuideNavigator.getInstance();
                    TimePickerDialogFragment.showTimePicker(getChildFragmentManager(),
                            newDate.get(Calendar.HOUR_OF_DAY),
                            newDate.get(Calendar.MINUTE));
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The note is read off the main thread. Views are touched only in onPostExecute, after
        // checking that the activity is still there.
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] args) {
                return loadNoteSafely();
            }

            @Override
            protected final void onPostExecute(Object result) {
                PoiItem itemNote = (PoiItem) result;

                super.onPostExecute(itemNote);
                if (!isActivityGone()) {
                    // A missing or failed load closes the dialog instead of showing an empty
                    // editor.
                    if (null == itemNote) {
                        dismiss();
                        return;
                    } else {
                        note = itemNote;
                    }

                    Context applicationContext = getActivity().getApplicationContext();
                    Date currentDate = Calendar.getInstance().getTime();

                    // If the app formatters throw, fixed patterns in the app's locale are used
                    // instead, and this path shows the current moment even when the note has a
                    // date.
                    try {
                        dateFormat = AppUtils2.getShortDateFormat(applicationContext);
                        timeFormat = AppUtils2.getTimeFormat(applicationContext);
                        // A note without a date shows the current moment, but the note keeps no
                        // date until a picker sets one.
                        if (null != note.getDate()) {
                            dateText.setText(AppUtils.formatDateWith("EEEE MMM. d H:mm", note.getDate(), dateFormat, applicationContext));
                            timeText.setText(" - " + AppUtils.formatDateWith("EEEE MMM. d H:mm", note.getDate(), timeFormat, applicationContext));
                        } else {
                            dateText.setText(dateFormat.format(currentDate));
                            timeText.setText(" - " + timeFormat.format(currentDate));
                        }
                    } catch (Exception ex) {
                        Locale appLocale = AppPreferences.getLocale(applicationContext);
                        dateFormat = new SimpleDateFormat("EEEE MMM. d", appLocale);
                        timeFormat = new SimpleDateFormat("H:mm", appLocale);
                        dateText.setText(dateFormat.format(currentDate));
                        timeText.setText(" - " + timeFormat.format(currentDate));
                    }

                    final EditText text = (EditText) getView().findViewById(R.id.noteET);
                    if (null != note.legend)
                        text.setText(note.legend);
                    text.setTypeface(FontLoader.openSansRegularFont(applicationContext));

                    // Wired only here, after the note has loaded. The parent fragment is asked
                    // first and the activity second, and the dialog closes whether or not either
                    // one implements NoteSaveListener.
                    getView().findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (null != note) {
                                if (getParentFragment() instanceof NoteSaveListener)
                                    ((NoteSaveListener) getParentFragment()).saveNote(noteKey, text.getText().toString(), note.getTimeMillis());
                                else if (getActivity() instanceof NoteSaveListener)
                                    ((NoteSaveListener) getActivity()).saveNote(noteKey, text.getText().toString(), note.getTimeMillis());
                            }
                            dismiss();
                        }
                    });
                }
            }

            // Any exception from loadNote becomes null, which onPostExecute treats as a missing
            // note.
            private PoiItem loadNoteSafely() {
                PoiItem result = null;
                try {
                    result = loadNote();
                } catch (Exception ex) {
                }
                return result;
            }

        }.execute();
    }

    /**
     * Runs on the background thread and needs the host activity to be an AbstractMtripActivity;
     * TemplateNoteDialogFragment overrides it to read from the database instead.
     */
    public PoiItem loadNote() {
        return ((AbstractMtripActivity) getActivity()).getTripDataManager().getPictureInfo(noteKey, -1, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dateFormat = null;
        noteKey = null;
        dateFormat = null;
        note = null;
    }

}
