/*
 * Sorts mixed lists with GuideComparator and PoiComparator and compares the resulting order,
 * printed as one string, with the expected one. Headers and guides share LocalizedTitle, and
 * places are Poi rows that differ only in first open date and distance.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;

import com.velbevik.model.LocalizedTitle;
import com.velbevik.model.Poi;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The orders of the guide list and of the places open in a period.
 */
public class ComparatorsTest {

	/**
	 * A guide row: a title and whether it is unlocked.
	 */
	private static LocalizedTitle guide(String title, boolean unlocked) {
		final LocalizedTitle guide = new LocalizedTitle();
		guide.localizedTitle = title;
		guide.isUnlocked = unlocked;
		return guide;
	}

	/**
	 * A header sets only simpleName and leaves localizedTitle null, which is how the order check
	 * prints it; Yours is loaded, Available downloaded.
	 */
	private static LocalizedTitle header(String title, boolean yours) {
		final LocalizedTitle header = new LocalizedTitle();
		header.simpleName = title;
		header.isLoaded = yours;
		header.isDownloaded = !yours;
		return header;
	}

	@Test
	public void guidesComeUnderTheirHeaderYoursFirstByTitle() {
		final List<LocalizedTitle> guides = new ArrayList<LocalizedTitle>(Arrays.asList(guide("rome", false), header("Available", false),
				guide("Paris", true), guide("athens", false), header("Yours", true), guide("barbados", true)));
		Collections.sort(guides, new GuideComparator());
		final StringBuilder order = new StringBuilder();
		for (LocalizedTitle t : guides)
			order.append(t.localizedTitle != null ? t.localizedTitle : t.simpleName).append(' ');
		// Unlocked guides follow Yours and locked ones Available, each by title ignoring case:
		// barbados precedes Paris, though 'P' sorts before 'b' by char code.
		assertEquals("Yours barbados Paris Available athens rome ", order.toString());
	}

	private static Poi place(String name, Date firstOpen, double distance) {
		final Poi poi = new Poi();
		poi.name = name;
		poi.visitDate = firstOpen;
		poi.distance = distance;
		return poi;
	}

	@Test
	public void placesOpenSoonerThenNearerComeFirst() {
		// Only the order of the dates matters: monday (1,000,000 ms) is before tuesday (2,000,000
		// ms).
		final Date monday = new Date(1000000L), tuesday = new Date(2000000L);
		final List<Poi> places = new ArrayList<Poi>(Arrays.asList(place("far tuesday", tuesday, 50), place("unknown", monday, -1),
				place("no day", null, 1), place("near monday", monday, 10), place("far monday", monday, 900)));
		Collections.sort(places, new PoiComparator());
		final StringBuilder order = new StringBuilder();
		for (Poi p : places)
			order.append(p.name).append(", ");
		// Earlier dates first; within a date nearer first, with the -1 of an unknown distance
		// after the known ones; a null date comes last.
		assertEquals("near monday, far monday, unknown, far tuesday, no day, ", order.toString());
	}
}
