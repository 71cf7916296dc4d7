/*
 * Each test first copies the shipped guide database into app storage, opens an AttractionDao on
 * it, and releases the dao afterwards. The tests read the home subjects into a MatrixCursor and
 * then query place lists by subject, search text, category list, distance and app language. They
 * also add and remove trip visits, mark favourites, and save and delete posts. The expected names,
 * ids and counts are those of the shipped guide.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.velbevik.model.DayPlan;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Browsing the shipped guide: the home's subjects, the lists of places of a subject, and the
 * queries the lists and the trip rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttractionDaoTest {

	private AttractionDao dao;

	@Before
	public void unpackGuide() throws Exception {
		// each test has its own files; the paths are fixed by the first context that asks
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
		// The same session id value is passed both to the database copy and to the dao, so both
		// refer to the same guide.
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		// The copy returns false on failure, and asserting it here stops the test with a clear
		// cause instead of failing later inside a query.
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		dao = new AttractionDao(context, sku);
	}

	@After
	public void close() {
		// Because this runs in @After, the dao is released even when a test fails.
		dao.release();
	}

	/**
	 * Reads the ZA_ZNAME column of every row in order and closes the cursor, so callers can pass a
	 * query result inline.
	 */
	private static ArrayList<String> names(Cursor c) {
		ArrayList<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex("ZA_ZNAME")));
		}
		c.close();
		return names;
	}

	@Test
	public void browseReadsTheSubjectsAndTheirPlaces() {
		// loadScreenItems fills the cursor with one row per subject: column 1 holds the subject
		// name and column 3 holds the id that queryAttractions takes as its subject.
		MatrixCursor home = new MatrixCursor(new String[] {"_id", "SUBJECT_1", "subject_bkg_1", "SUBJECT_ID_MTRIP_1",
				"SUBJECT_ICON_COLOR1", "SUBJECT_SYMBOLE", "SUBJECT_TYPE", "ARTICLE_CATGORY_MTRIP", "SUBJECT_331"});
		dao.loadScreenItems(home, "");
		assertEquals(8, home.getCount());
		home.moveToFirst();
		assertEquals("Sights", home.getString(1));
		int sights = home.getInt(3);

		// featured first, then by name
		assertEquals(Arrays.asList("Harbour Museum", "Old Garrison", "Parliament Buildings", "Signal Station"),
				names(dao.queryAttractions(null, sights, "name", null)));
	}

	@Test
	public void listsFilterBySearchTextAndCategory() {
		// With subject 0 and no category list, the search text alone narrows the list, and it
		// matches names case-insensitively across different kinds of place.
		assertEquals(Arrays.asList("Harbour Museum", "Harbour Inn"), names(dao.queryAttractions("harbour", 0, "name", null)));
		// a quote in the search text is a value, not SQL
		assertEquals(0, names(dao.queryAttractions("o'brien", 0, "name", null)).size());
		ArrayList<Integer> seafood = new ArrayList<Integer>(Arrays.asList(23));
		// A category list of [23] alone restricts the list to the one place in that category.
		assertEquals(Arrays.asList("Fish Market Grill"), names(dao.queryAttractions(null, 0, "name", seafood)));
	}

	@Test
	public void distanceSortPutsTheNearestFirst() {
		// at Dover Beach, on the south coast
		org.mapsforge.a.a.a_2 here = new org.mapsforge.a.a.a_2(13.0690, -59.5720);
		ArrayList<String> beaches = names(dao.queryAttractionsNear(33, "distance", null, here, null));
		assertEquals(Arrays.asList("Dover Beach", "Carlisle Bay", "Paynes Bay"), beaches);
	}

	@Test
	public void namesFollowTheAppLanguage() {
		// The locale is written straight into the shared AppPreferences instance, and the finally
		// block puts English back so later tests read English names. Place 4 has no French name,
		// so the English one is returned.
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).locale = new Locale("fr");
		try {
			assertEquals("Musée du Port", dao.getAttractionName(1));
			assertEquals("Signal Station", dao.getAttractionName(4));
		} finally {
			AppPreferences.getInstance(RuntimeEnvironment.getApplication()).locale = new Locale("en");
		}
	}

	@Test
	public void visitsMarkThePlaceUsedInTheMainTrip() {
		// A dayNumber above zero shows the shipped database already holds a main trip that visits
		// can be added to.
		DayPlan trip = dao.queryTrip(true, true, true);
		assertTrue(trip.dayNumber > 0);
		assertTrue(dao.addToTrip(8, 1, 2, trip.dayNumber, null));
		assertTrue(dao.isInCurrentDayPeriod(8, 1, 2, trip.dayNumber));
		assertTrue(dao.isPlanned(8));
		// the suggested itinerary's visit of the same place is another trip's
		assertTrue(dao.removeFromTrip(8, 1, 2, true, true, trip.dayNumber, true, null));
		// After removal, isPlanned turns false while visitExists still finds the same place in
		// another trip.
		assertFalse(dao.isPlanned(8));
		assertTrue(dao.visitExists(8, 1, 2, 1));
	}

	@Test
	public void favouritesAndAccommodationsListsHaveTheirOwnSubjectKeys() {
		// 900001 selects favourites, so after setFavorite on place 5 only that place is listed.
		// 900000 must list the same places as subject 34.
		assertTrue(dao.setFavorite(true, 5));
		assertEquals(Arrays.asList("Fish Market Grill"), names(dao.queryAttractions(null, 900001, "name", null)));
		assertEquals(names(dao.queryAttractions(null, 34, "name", null)), names(dao.queryAttractions(null, 900000, "name", null)));
	}

	@Test
	public void aSavedPostIsListedForTheShareItKeeps() {
		android.os.Bundle params = new android.os.Bundle();
		params.putString("name", "My itinerary");
		// The type is stored with a "post_" prefix, and deleteSavedItem must be given that stored
		// type, not the one passed to savePost.
		dao.savePost("link_itinerary", params);
		ArrayList<com.velbevik.view.SavedItem> posts = dao.getPosts();
		assertEquals(1, posts.size());
		assertEquals("post_link_itinerary", posts.get(0).type);
		assertEquals("My itinerary", posts.get(0).name);
		dao.deleteSavedItem(posts.get(0).type);
		assertTrue(dao.getPosts().isEmpty());
	}
}
