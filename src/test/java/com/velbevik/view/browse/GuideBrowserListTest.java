package com.velbevik.view.browse;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.enums.AccommodationType;
import com.velbevik.location.LocationProvider;
import com.velbevik.session.AppContext;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Browsing the guide as a person does: a subject's list of places, a place's page from the list,
 * and the places around the device.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideBrowserListTest {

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
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setDatabase(null);
		LocationProvider.getInstance().setLocation(null);
		AppContext.getInstance().location = null;
	}

	static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView && view.isShown()) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	/** Opens what the host started, and waits for its lists to load. */
	static Activity openStarted(Activity host) throws Exception {
		Intent started = shadowOf(host).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return screen;
	}

	static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A tap on the row that shows the text. */
	static void tap(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		assertNotNull(text + " is not shown", view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	@Test
	public void aSubjectListsItsPlaces() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openFilteredList(host, AccommodationType.GUIDE, 1);
		Activity list = openStarted(host);
		List<String> shown = texts(list.getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("Harbour Museum"));
		assertFalse(shown.toString(), shown.contains("Carlisle Bay"));
	}

	@Test
	public void aSubjectOfTheHomeListsItsPlaces() throws Exception {
		// the subject the home's "Sights" row carries, as the home loads its rows
		MatrixCursor rows = new MatrixCursor(new String[] {"_id", "SUBJECT_1", "subject_bkg_1", "SUBJECT_ID_MTRIP_1",
				"SUBJECT_ICON_COLOR1", "SUBJECT_SYMBOLE", "SUBJECT_TYPE", "ARTICLE_CATGORY_MTRIP", "SUBJECT_331"});
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAttractionDao(null).loadScreenItems(rows, "");
		int subject = -1;
		while (rows.moveToNext()) {
			if ("Sights".equals(rows.getString(1))) {
				subject = rows.getInt(rows.getColumnIndex("SUBJECT_ID_MTRIP_1"));
			}
		}
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openBrowserList(host, true, AccommodationType.GUIDE, subject, -1);
		List<String> shown = texts(openStarted(host).getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("Harbour Museum"));
		assertFalse(shown.toString(), shown.contains("Carlisle Bay"));
	}

	@Test
	public void aPlaceOfTheListOpensItsPageAndBecomesAFavourite() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openFilteredList(host, AccommodationType.GUIDE, 1);
		Activity list = openStarted(host);
		tap(list, "Harbour Museum");
		Activity page = openStarted(list);
		List<String> shown = texts(page.getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("Harbour Museum"));
		AttractionDao dao = AppPreferences.getInstance(page).getAttractionDao(page);
		assertFalse(dao.hasFavoriteAttractions());
		tap(page, "Favorites");
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(dao.hasFavoriteAttractions());
	}

	@Test
	public void aroundMeShowsTheNearestSubjectAndPlaceFirst() throws Exception {
		// the device's fix, on Dover Beach
		Location here = new Location("gps");
		here.setLatitude(13.0690);
		here.setLongitude(-59.5720);
		LocationProvider.getInstance().setLocation(here);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.openAroundMe(host);
		List<String> shown = texts(openStarted(host).getWindow().getDecorView(), new ArrayList<String>());
		// a page per subject, the beaches first, and on it the nearest beach
		assertEquals(shown.toString(), "B", shown.get(0));
		assertTrue(shown.toString(), shown.indexOf("Dover Beach") >= 0 && shown.indexOf("Dover Beach") < shown.indexOf("Fish Market Grill"));
	}
}
