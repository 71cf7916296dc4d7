/*
 * Drives the app from the home screen to the trip journal through AppRun, with a server rule
 * started once for the whole class. Tapping Share opens the journal main screen, and a note
 * written there leads to the journal. From the journal, Add new entry shows a choice dialog whose
 * Write a note option opens a second note dialog. The test waits until the second note shows,
 * checks that the first still shows beside it, and counts two entries in today's cursor.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.fragment.dialog.AddItemDialog;
import com.velbevik.view.fragment.journal.JournalNoteDialog;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The trip journal from the home's Share tab: a note written there opens the journal, and a
 * second note added from the journal shows beside the first.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalDatabaseTest {

	/**
	 * A ClassRule is set up once before all tests in the class and torn down after them.
	 */
	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	/** Types the note into the note dialog that the screen shows and taps Add. */
	public static void writeNote(FragmentActivity screen, String text) {
		// The note dialog is found by a tag equal to the dialog class's toString(), so the tag
		// used when showing it must match this form.
		View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(JournalNoteDialog.class.toString())).getView();
		((EditTextMtrip) dialog.findViewById(R.id.noteET)).getEditText().setText(text);
		AppRun.tap(dialog, "Add");
	}

	@Test
	public void twoNotesInARowBothShowInTheJournal() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		AppRun.tap(home.getWindow().getDecorView(), "Share");
		GuideTripJournalMainActivity main = run.next(GuideTripJournalMainActivity.class);
		AppRun.tap(main.getWindow().getDecorView(), "Write a note");
		writeNote(main, "Swam at Carlisle Bay");
		GuideTripJournalActivity journal = run.next(GuideTripJournalActivity.class);

		View screen = journal.getWindow().getDecorView();
		AppRun.tap(screen, "Add new entry");
		// The choice items live in the dialog's own window, so they are read from its decor view.
		// They are laid out repeatedly until "Write a note" appears, because they may not be there
		// on the first pass.
		View choices = ((DialogFragment) journal.getSupportFragmentManager().findFragmentByTag(AddItemDialog.class.toString()))
				.getDialog().getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(choices);
			return AppRun.texts(choices).contains("Write a note");
		});
		AppRun.tap(choices, "Write a note");
		writeNote(journal, "Rum tasting in Bridgetown");

		AppRun.waitFor(() -> {
			AppRun.layOut(screen);
			return AppRun.texts(screen).contains("Rum tasting in Bridgetown");
		});
		assertTrue(AppRun.texts(screen), AppRun.texts(screen).contains("Swam at Carlisle Bay"));
		// Both notes must be stored as entries for the current time's day, not only shown on
		// screen. The cursor is closed after counting.
		android.database.Cursor entries = ((AbstractMtripActivity) journal).getTripDataManager().getEntries(System.currentTimeMillis());
		assertEquals(2, entries.getCount());
		entries.close();
	}
}
