package com.velbevik.dao;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.model.MapMarker;
import com.velbevik.storage.StoragePaths;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The trip journal: its entries (notes, check-ins, pictures) go to the main journal and are read
 * back day by day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JournalDatabaseTest {

	private JournalDatabase journal;

	@Before
	public void open() throws Exception {
		// each test has its own files; the paths are fixed by the first context that asks
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		// the journal file lives in the guide's data folder, made when the guide is unpacked
		new File(StoragePaths.getInstance(context).getCurrentUserDir(context)).mkdirs();
		journal = new JournalDatabase(context, null);
	}

	@After
	public void close() {
		journal.close();
	}

	private static long at(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.MARCH, day, hour, 30);
		return c.getTimeInMillis();
	}

	private MapMarker save(int type, String text, String place, int poi, String picture, long time) {
		MapMarker entry = new MapMarker(type);
		entry.label = text;
		entry.heading = place;
		entry.rank = poi;
		entry.source = picture;
		entry.setTimeMillis(time);
		entry.setLatitude(13.1);
		entry.setLongitude(-59.6);
		return journal.saveEntry(entry, null, null);
	}

	@Test
	public void entriesAreCountedAndListedByDay() {
		save(2, "Grilled flying fish", "Fish Market Grill", 8, "", at(10, 12));
		save(1, "", "", 0, "local_1.jpg", at(10, 16));
		save(2, "Rainy morning", "", 0, "", at(10, 9));
		save(2, "Back home", "", 0, "", at(11, 9));

		// the check-in, the picture and the two notes with text of the 10th
		assertArrayEquals(new int[] {1, 1, 2}, journal.getDayCounts(at(10, 0)));
		Cursor day = journal.getEntries(at(10, 0));
		assertEquals(3, day.getCount());
		day.moveToFirst();
		assertEquals("Rainy morning", day.getString(day.getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT")));
		day.close();
		assertEquals(2, journal.getEntryDates().size());
		// every entry went to the one main journal
		assertEquals(journal.getMainJournalId(), journal.getMapMarker("local_1.jpg").groupId);
	}

	@Test
	public void aDeletedEntryIsGoneAndItsTextEditsReachTheRow() {
		save(1, "", "", 0, "local_2.jpg", at(12, 10));
		MapMarker picture = journal.getMapMarker("local_2.jpg");
		assertTrue(journal.updateEntryText("thb_2.jpg", "Sunset at the bay", at(12, 19)));
		assertEquals("Sunset at the bay", journal.getDescriptionFor("local_2.jpg"));

		assertTrue(journal.restoreEntry(picture.kind));
		// the picture's rows go with its file; the delete by key then finds nothing left
		journal.deleteEntry(picture.kind);
		assertFalse(journal.restoreEntry(picture.kind));
		assertFalse(journal.hasEntries());
	}
}
