package com.velbevik.view.journal;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.fragment.dialog.AddItemDialog;
import com.velbevik.view.fragment.journal.JournalNoteDialog;
import com.reor_global.barbados.guide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 12: a note written in the journal is stored as the day's entry, and the journal opens. */
@RunWith(RobolectricTestRunner.class)
public class JournalNoteTest {

	@Before
	public void prepareGuide() throws Exception {
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		// as the splash does once the guide is in place
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
	}

	@After
	public void closeGuide() {
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAttractionDao(null).release();
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aWrittenNoteOpensAsAJournalEntry() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openTripJournalEntry(host);
		GuideTripJournalMainActivity main = Robolectric.buildActivity(GuideTripJournalMainActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();

		main.findViewById(R.id.addNewJournalBtn).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment add = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AddItemDialog.class.toString());
		ListView actions = (ListView) add.getDialog().findViewById(R.id.listView);
		String writeNote = main.getString(R.string.Write_a_note);
		int position = 0;
		while (!shows(actions.getAdapter().getView(position, null, actions), writeNote)) {
			position++;
		}
		actions.performItemClick(null, position, actions.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();

		DialogFragment note = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(JournalNoteDialog.class.toString());
		((EditTextMtrip) note.getView().findViewById(R.id.noteET)).getEditText().setText("Swam at Carlisle Bay");
		note.getView().findViewById(R.id.saveBtn).performClick();
		Intent opened = null;
		for (long end = System.currentTimeMillis() + 10000; opened == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			opened = shadowOf(main).getNextStartedActivity();
		}
		assertNotNull("the journal did not open", opened);
		assertEquals(GuideTripJournalActivity.class.getName(), opened.getComponent().getClassName());

		// the day's entries of the journal now hold the note
		boolean stored = false;
		Cursor entries = main.getTripDataManager().getEntries(System.currentTimeMillis());
		try {
			while (entries.moveToNext()) {
				for (int column = 0; column < entries.getColumnCount(); column++) {
					stored |= entries.getType(column) == Cursor.FIELD_TYPE_STRING
							&& "Swam at Carlisle Bay".equals(entries.getString(column));
				}
			}
		} finally {
			entries.close();
		}
		assertTrue(stored);
	}
}
