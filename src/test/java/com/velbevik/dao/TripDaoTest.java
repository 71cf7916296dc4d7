/*
 * Each test resets the app's static storage state, opens a TripDao on it, and inserts two voyages
 * and three destinations with the dao's own insert. Voyage ids go in as text. The tests cover
 * switching the current voyage, joining destinations with their translations, reading details by
 * local id, and deleting one voyage's destinations. The dao is released after each test.
 */
package com.velbevik.dao;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The voyage store: voyages as the account server lists them, the destinations of the main one,
 * their translations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripDaoTest {

	private TripDao dao;

	@Before
	public void open() throws Throwable {
		// The reset comes before the dao is constructed, so the dao does not open the paths or
		// preferences that an earlier test set up.
		FreshStorage.reset();
		dao = new TripDao(RuntimeEnvironment.getApplication());
		// stored the way the voyage list is: ids as the server's text
		voyage("7", "Caribbean week");
		voyage("9", "Weekend");
		// Destinations 70 and 90 have local ids and 71 has none, so deleteDestinations(7) can
		// remove 71 while keeping 70. The visits values are a ten-character list, an empty list
		// and an empty string.
		destination(7, 70, "Barbados", "L70", "[{\"id\":3}]");
		destination(7, 71, "Grenada", null, "[]");
		destination(9, 90, "Tobago", "L90", "");
	}

	@After
	public void close() {
		dao.release();
	}

	private void voyage(String id, String name) throws Throwable {
		ContentValues values = new ContentValues();
		values.put("zidmtrip", id);
		values.put("zname", name);
		values.put("zshouldupdate", "1");
		dao.insert("ZVOYAGE", values);
	}

	private void destination(int voyage, int id, String guide, String localId, String visits) throws Throwable {
		ContentValues values = new ContentValues();
		values.put("zvoyageid", voyage);
		values.put("zidmtrip", id);
		values.put("zguidename", guide);
		// The guide sku is derived as the lowercased guide name, for example "barbados".
		values.put("zguidesku", guide.toLowerCase());
		values.put("zidlocal", localId);
		values.put("zvisits", visits);
		dao.insert("ZDESTINATIONS", values);
	}

	/**
	 * Counts the rows and closes the cursor, so a query result can be passed inline.
	 */
	private int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void theMainVoyageListsItsOwnDestinations() {
		assertTrue(dao.setCurrentVoyage(7));
		assertEquals(7, dao.getMainVoyageId());
		// a negative id changes nothing
		assertFalse(dao.setCurrentVoyage(-1));
		assertEquals(7, dao.getMainVoyageId());

		// findPkOfIdmtrip maps a server id to its local key and returns -1 when there is no row.
		// Two translations are attached to destination 70.
		assertTrue(dao.insertTranslation("Barbade", "fr", dao.findPkOfIdmtrip(70, "ZDESTINATIONS")));
		assertTrue(dao.insertTranslation("Barbados Island", "en", dao.findPkOfIdmtrip(70, "ZDESTINATIONS")));
		Cursor destinations = dao.categoryTranslationJoin();
		// Voyage 7 has two destinations, so the join returns two rows. The first row's column 10
		// carries the "en" translation, not the "fr" one.
		assertEquals(2, destinations.getCount());
		destinations.moveToFirst();
		assertEquals("Barbados Island", destinations.getString(10));
		destinations.close();

		// After switching to voyage 9, only its single destination is joined.
		assertTrue(dao.setCurrentVoyage(9));
		assertEquals(1, count(dao.categoryTranslationJoin()));
		assertTrue(dao.hasUnsyncedChanges());
	}

	@Test
	public void reloadingAVoyageKeepsOnlyTheDestinationsWithALocalId() {
		// only lists of more than two characters are details
		assertEquals("[{\"id\":3}]", dao.getVoyageDetailsByKey("L70"));
		// Destination 71 has no hotel description stored, so the lookup returns null.
		assertNull(dao.getEnglishHotelDescription(71));

		assertTrue(dao.deleteDestinations(7));
		assertEquals(-1, dao.findPkOfIdmtrip(71, "ZDESTINATIONS"));
		assertTrue(dao.findPkOfIdmtrip(70, "ZDESTINATIONS") > 0);
		// another voyage's destinations stay
		assertTrue(dao.findPkOfIdmtrip(90, "ZDESTINATIONS") > 0);
	}
}
