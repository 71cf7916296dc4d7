/*
 * Binds one journal row that has a place name or a note to a list item, and handles the row's
 * delete, share and open actions. bind() reads the column indices cached by JournalAdapter and
 * stores the row's poiId and itemId in the inherited fields. It also hides each header, note,
 * separator or delete view that the row has no data for. The click handlers read those stored ids
 * later, so they always act on the row bound most recently. Edit mode and selection live on the
 * owning TripJournalFragment, and a long press in the base holder sets the selection that bind()
 * checks before showing the delete button.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontLoader;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.IconTextView;
import com.reor_global.barbados.guide.R;

import java.util.Date;

/**
 * Holder for article journal entry. Contains subject icon, date view, delete and share buttons,
 * header layout, title and note views.
 */
final class ArticleHolder extends JournalEntryHolder implements View.OnClickListener {

    /**
     * Shows the row's subject value as text, drawn with the subjects typeface that the constructor
     * sets.
     */
    public final IconTextView subjectIcon;
    private final View shareButton;
    private final Button deleteButton;
    public final TextView dateText;

    public final ViewGroup headerLayout;
    /**
     * bind() makes this visible only when a note is shown together with a title or a non-blank
     * subject.
     */
    private final View separatorLayout;
    public final TextView titleText;
    public final TextView noteText;
    public final ViewGroup noteLayout;

    /** Parent journal adapter. */
    final JournalAdapter adapter2;

    /**
     * Creates new instance.
     * 
     * @param adapter Parent journal adapter
     * @param itemView View
     */
    public ArticleHolder(final JournalAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter2 = adapter;
        // Row taps go to onClick below, while the base class has already installed the long-click
        // and touch listeners that drive edit mode.
        itemView.setOnClickListener(this);

        subjectIcon = (IconTextView) itemView.findViewById(R.id.iconSubjectIV);
        subjectIcon.setTypeface(FontLoader.mtripSubjectsFont(itemView.getContext()
                .getApplicationContext()));

        shareButton = itemView.findViewById(R.id.shareBtn);

        deleteButton = (Button) itemView.findViewById(R.id.deleteBtn);

        dateText = (TextView) itemView.findViewById(R.id.dateTV);

        headerLayout = (ViewGroup) itemView.findViewById(R.id.headerLL);
        separatorLayout = (View) itemView.findViewById(R.id.separatorLL);
        titleText = (TextView) itemView.findViewById(R.id.titleTV);
        noteText = (TextView) itemView.findViewById(R.id.noteTV);
        noteText.setTypeface(FontLoader.openSansRegularFont(itemView.getContext()));
        noteLayout = (ViewGroup) itemView.findViewById(R.id.noteLL);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes by the itemId from the last bind(), then clears the selection and edit
                // mode before choosing how to refresh the list.
                adapter2.fragment.getJournalManager().deleteEntry(itemId);
                adapter2.fragment.selectedId = -1;
                adapter2.fragment.editMode = false;
                try {
                    // Whether any entries remain picks one of three refresh paths: recreate the
                    // activity, reselect the trip through the parent, or reload the cursor.
                    boolean hasMore =
                            adapter2.fragment.getJournalManager().hasEntries();
                    if (!hasMore) {
                        // With no entries left, the edit-mode preference is cleared and the whole
                        // activity is recreated instead of the list being reloaded.
                        adapter2.fragment.preferences.putBoolean("is_edit_mode", false);
                        ((AbstractMtripActivity) adapter2.fragment.getActivity()).recreateActivity();
                    } else {
                        // When getItemCount() returns 1, the parent fragment reselects the trip instead of
                        // this list reloading. The parent must implement OnTripSelectedListener.
                        if (adapter2.getItemCount() + 1 == 2) {
                            ((OnTripSelectedListener) adapter2.fragment.getParentFragment())
                                    .onTripSelected(adapter2.fragment.tripId);
                        } else {
                            // Restarting loader 0 makes the fragment run its query again, and
                            // onLoadFinished then swaps the new cursor into the adapter.
                            adapter2.fragment.getLoaderManager().restartLoader(0, null,
                                    adapter2.fragment);
                        }
                    }
                } catch (Exception e1) {
                    // Any failure in the steps above, including a ClassCastException when the
                    // parent fragment is not an OnTripSelectedListener, ends in the same reset as
                    // an empty journal.
                    adapter2.fragment.preferences.putBoolean("is_edit_mode", false);
                    ((AbstractMtripActivity) adapter2.fragment.getActivity()).recreateActivity();
                }
            }

        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Maps the stored poiId to a local id with the type string given here, and keeps
                // it in preferences for the share screen to read.
                long localPoiId =
                        adapter2.fragment.getPoiManager().getLocalPoiId(poiId, "zattraction");
                adapter2.fragment.preferences.setSharedPoiId(localPoiId);
                // The screen key goes through the fragment to the activity's shareOrQueue.
                adapter2.fragment.openScreen(310);
            }
        });
    }

    /**
     * Binds cursor row to views.
     * 
     * @param cursor Cursor
     */
    public void bind(Cursor cursor) {
        // The subject column is looked up by name on every bind, while the other columns use
        // indices the adapter cached.
        String subject =
                cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB"));
        subjectIcon.setText(subject);
        // poiId and itemId are kept on the holder so the share, delete and click handlers use the
        // values of the row bound most recently.
        poiId = cursor.getInt(adapter2.poiIdMtripColumn);
        itemId = cursor.getInt(adapter2.idColumn2);
        boolean isTitle = true;
        String title = cursor.getString(adapter2.poiNameColumn);
        // isTitle drives the title, the whole header and the share button together, and the else
        // branch also clears the text so a recycled view keeps no old title.
        isTitle = !AppUtils.isBlankString(title);
        if (isTitle) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
            titleText.setText("");
            headerLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        // The stored millisecond date is passed through AppUtils2.shiftToTimezone and then
        // formatted with the fragment's time-only pattern, so only hours and minutes show.
        long date = cursor.getLong(adapter2.dateColumn);
        Date d = new Date(date);
        date = AppUtils2.shiftToTimezone(d.getTime(), true);
        d = new Date(date);
        dateText.setText(adapter2.fragment.timeFormat.format(d));
        String comment = cursor.getString(adapter2.textColumn);
        boolean isComment = !AppUtils.isBlankString(comment);
        if (isComment) {
            noteText.setText(comment);
            noteText.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
        } else {
            noteText.setText("");
            noteText.setVisibility(View.GONE);
        }
        // For example, a row with a note and a subject but no title shows the separator, while a
        // row with a title but no note hides it.
        if (isComment && (isTitle || !AppUtils.isBlankString(subject))) {
            separatorLayout.setVisibility(View.VISIBLE);
        } else {
            separatorLayout.setVisibility(View.GONE);
        }
        // The delete button appears only on the entry picked by a long press while edit mode is
        // on, and a negative itemId never shows it.
        if (adapter2.fragment.editMode && (itemId >= 0)
                && (adapter2.fragment.selectedId == itemId)) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Opens the journal note editor for the bound entry with both its stored poiId and its
        // itemId.
        GuideNavigator.getInstance().openJournalEditNote(
                adapter2.fragment.getActivity(), false, poiId, false, itemId);
    }
}
