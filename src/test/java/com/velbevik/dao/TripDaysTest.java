package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velbevik.AppRun;
import com.velbevik.FreshStorage;
import com.velbevik.model.TravelSummary;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.http.HttpRequests;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.DialogShareItineraryLinkActivity;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideLoadTripActivity;
import com.velbevik.view.GuideLoginActivity;
import com.velbevik.view.GuideLoginMainActivity;
import com.velbevik.view.GuideSuggestedItineraryActivity;
import com.velbevik.view.MyTripActivity;
import com.velbevik.view.SaveUserItineraryProgressActivity;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.trip.MyTripTest;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripSettingActivity;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * My trip (jobs 9 and 10) from the guide home: the user makes a trip, adds two sights to its
 * first morning and a beach to its afternoon, and the "My Trips" tab then opens that trip; the
 * trip saved to the account under a typed name; a trip on the account loaded on a second device;
 * a suggested itinerary opened from the list; the account server's suggestions, loaded by My Trips
 * once the user is signed in. Then the rule that deleting a day moves the later
 * days back.
 */
@RunWith(RobolectricTestRunner.class)
public class TripDaysTest {


	private final AppRun run = new AppRun();

	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	public static View root(Activity screen) {
		return root(screen.getWindow());
	}

	public static View root(android.view.Window window) {
		View root = window.getDecorView();
		AppRun.layOut(root);
		return root;
	}

	/** Waits until the screen shows the text, laying it out as it loads. */
	public static View shown(Activity screen, String text) throws Exception {
		AppRun.waitFor(() -> AppRun.texts(root(screen)).contains(text + "\n"));
		return screen.getWindow().getDecorView();
	}

	/** Waits until the tasks that the screens have started so far have answered (the app's AsyncTasks run one after another). */
	public static void settle() throws Exception {
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		AppRun.waitFor(marker::isDone);
		ShadowLooper.idleMainLooper();
	}

	/** Holds the app's AsyncTasks (they run one after another) until the latch is counted down. */
	public static CountDownLatch holdTasks() {
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return held;
	}

	public static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the entry of the dialog that the screen shows. */
	public static void choose(String entry) throws Exception {
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.texts(root(ShadowDialog.getLatestDialog().getWindow())).contains(entry + "\n"));
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
	}

	/** Scrolls the list to the place's row. */
	public static View row(GuideBrowserListActivityNew list, String place) throws Exception {
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.guideBrowserLV);
		AppRun.waitFor(() -> {
			boolean seen = AppRun.texts(root(list)).contains(place + "\n");
			if (!seen) {
				rows.scrollBy(0, rows.getHeight() / 2);
			}
			return seen;
		});
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (AppRun.texts(rows.getChildAt(i)).contains(place + "\n")) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(place + " is not in the list");
	}

	/** Sets the trip's period from its menu and opens the places of the subject to add. */
	public static GuideBrowserListActivityNew addTo(AppRun run, TripActivity trip, String period, String subject) throws Exception {
		AppRun.tap(shown(trip, "Main menu"), "Main menu");
		AppRun.tap(root(trip), "Set period");
		choose(period);
		choose(subject);
		return run.next(GuideBrowserListActivityNew.class);
	}

	/** Signs in with the password secret1 on the login screen that the app opens; returns that screen, given the form's result. */
	private static GuideLoginMainActivity logIn(AppRun run, String email) throws Exception {
		GuideLoginMainActivity login = run.next(GuideLoginMainActivity.class);
		AppRun.tap(root(login), "Login");
		GuideLoginActivity form = run.next(GuideLoginActivity.class);
		((EditText) form.findViewById(R.id.yourEmailET)).setText(email);
		((EditText) form.findViewById(R.id.couponET)).setText("secret1");
		form.findViewById(R.id.joinMtripBtn).performClick();
		AppRun.waitFor(form::isFinishing);
		shadowOf(login).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		return login;
	}

	/**
	 * From the home: the tab offers the suggestions while there is no trip; a trip of 3 days is
	 * made on MyTripActivity; "Old Garrison" and "Parliament Buildings" are added to its first
	 * morning and "Carlisle Bay" to its afternoon, each period set from the trip's menu. Returns
	 * the trip screen that the place list goes back to.
	 */
	public static TripActivity makeTrip(AppRun run) throws Exception {
		GuideActivity home = run.startToHome();
		AppRun.tap(root(home), "My Trips");
		GuideSuggestedItineraryActivity suggestions = run.next(GuideSuggestedItineraryActivity.class);
		View list = shown(suggestions, "A day in Bridgetown");
		assertTrue(AppRun.texts(list).contains("SUGGESTED ITINERARIES\n"));

		// the screen that the tab's route opens for a new trip (TripRouteTask, result 1)
		MyTripActivity myTrip = (MyTripActivity) run.open(new Intent(suggestions, MyTripActivity.class));
		// the screen loads the main trip, whose dates it shows, before the user picks the trip's own
		settle();
		pickDate(myTrip.findViewById(R.id.arrivalDateTV), 2027, 2, 10);
		pickDate(myTrip.findViewById(R.id.departureDateTV), 2027, 2, 12);
		AppRun.tap(root(myTrip), "Manualy add place");
		TripActivity trip = run.next(TripActivity.class);

		GuideBrowserListActivityNew sights = addTo(run, trip, "Morning", "Sights");
		AppRun.tap(row(sights, "Old Garrison"), "+");
		AppRun.tap(row(sights, "Parliament Buildings"), "+");
		sights.onBackPressed();
		GuideBrowserListActivityNew beaches = addTo(run, run.next(TripActivity.class), "Afternoon", "Beaches");
		AppRun.tap(row(beaches, "Carlisle Bay"), "+");
		beaches.onBackPressed();
		// the morning again: its places stay, and its list shows them as in this period
		sights = addTo(run, run.next(TripActivity.class), "Morning", "Sights");
		assertTrue(AppRun.texts(row(sights, "Old Garrison")).contains(";\n"));
		assertTrue(AppRun.texts(row(sights, "Parliament Buildings")).contains(";\n"));
		assertTrue(AppRun.texts(row(sights, "Harbour Museum")).contains("+\n"));
		sights.onBackPressed();
		return run.next(TripActivity.class);
	}

	@Test
	public void theTabOpensTheTripThatTheUserMadeWithThePlacesOfItsDay() throws Exception {
		TripActivity trip = makeTrip(run);
		trip.onBackPressed();
		GuideSuggestedItineraryActivity suggestions = run.next(GuideSuggestedItineraryActivity.class);
		// the suggestions leave the user's trip as it was
		shown(suggestions, "Mar 10 - Mar 12");
		suggestions.onBackPressed();
		GuideActivity home = run.next(GuideActivity.class);

		AppRun.tap(root(home), "My Trips");
		trip = run.next(TripActivity.class);
		String day = AppRun.texts(shown(trip, "Parliament Buildings"));
		assertTrue(day, day.indexOf("MORNING\n") < day.indexOf("Old Garrison\n")
				&& day.indexOf("Old Garrison\n") < day.indexOf("Parliament Buildings\n")
				&& day.indexOf("Parliament Buildings\n") < day.indexOf("AFTERNOON\n")
				&& day.indexOf("AFTERNOON\n") < day.indexOf("Carlisle Bay\n"));
		assertEquals(3.0, trip.getDatabase().getMainTrip().getNumberOfDays(), 0);

		// turned, the screen comes back from its saved state and lists the day once
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(trip, state);
		TripActivity turned = Robolectric.buildActivity(TripActivity.class, trip.getIntent()).setup(state).get();
		shown(turned, "Carlisle Bay");
		settle();
		day = AppRun.texts(root(turned));
		assertEquals(day, day.indexOf("Old Garrison\n"), day.lastIndexOf("Old Garrison\n"));
	}

	@Test
	public void theItineraryIsSavedToTheAccountUnderTheTypedNameAndItsLinkShared() throws Exception {
		TripActivity trip = makeTrip(run);
		assertEquals(201, AuthService.register("Dee", "Ray", "secret1", "BB", "Bridgetown", "dee@mail.example", false, trip).statusCode);
		// sharing asks to sign in first
		AppRun.tap(shown(trip, "Online"), "Online");
		choose("Share your itinerary");
		assertTrue(logIn(run, "dee@mail.example").isFinishing());

		// then it saves the itinerary under the name typed
		AppRun.tap(shown(trip, "Online"), "Online");
		choose("Share your itinerary");
		SaveUserItineraryProgressActivity save = run.next(SaveUserItineraryProgressActivity.class);
		Dialog naming = ShadowDialog.getLatestDialog();
		((EditText) naming.findViewById(R.id.textET)).setText("Island week");
		choose("OK");
		AppRun.waitFor(save::isFinishing);

		ArrayList<TravelSummary> saved = new AuthService(trip, trip.getDatabase()).fetchTrips();
		assertEquals(1, saved.size());
		assertEquals("Island week", saved.get(0).title);
		assertEquals(3, saved.get(0).duration);
		JSONObject first = saved.get(0).attachments.getJSONObject(0);
		assertEquals(3, saved.get(0).attachments.length());
		assertEquals(1002, first.getInt("poi_id"));
		assertEquals(1, first.getInt("day_number"));
		assertEquals(1, first.getInt("period_type_id"));
		assertEquals(1003, saved.get(0).attachments.getJSONObject(1).getInt("poi_id"));
		assertEquals(1008, saved.get(0).attachments.getJSONObject(2).getInt("poi_id"));
		assertEquals(2, saved.get(0).attachments.getJSONObject(2).getInt("period_type_id"));

		// and, saved, its link is shared
		AppRun.tap(shown(trip, "Online"), "Online");
		choose("Share your itinerary");
		DialogShareItineraryLinkActivity share = run.next(DialogShareItineraryLinkActivity.class);
		AppRun.tap(root(share), "Share by mail");
		AppRun.waitFor(() -> shadowOf(run.app).peekNextStartedActivity() != null);
		Intent mail = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		int shareId = trip.getDatabase().getMainTrip().endIndex;
		assertTrue(shareId > 0);
		String text = String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
		assertTrue(text, text.contains("/itinerary/" + shareId + "\n"));
	}

	@Test
	public void aTripSavedOnTheAccountOpensWithItsPlacesOnASecondDevice() throws Exception {
		GuideActivity home = run.startToHome();
		// the account holds the trip that another device saved, as that device sends it
		assertEquals(201, AuthService.register("Lena", "Holm", "secret1", "BB", "Bridgetown", "lena@mail.example", false, home).statusCode);
		JSONObject headers = new JSONObject().put("Content-Type", "application/json");
		HttpResponse session = HttpRequests.executeRequest("https://account.travelguide.example/api/sessions",
				new JSONObject().put("email", "lena@mail.example").put("password", "secret1"), headers, "POST");
		headers.put("X-Auth-Token", new JSONObject(AppUtils2.readStream(session.inputStream, "UTF-8", false)).getString("token"));
		JSONArray visits = new JSONArray("[{poi_id:1001,day_number:1,period_type_id:1,order_in_period:1},"
				+ "{poi_id:1009,day_number:1,period_type_id:2,order_in_period:1},{poi_id:1010,day_number:1,period_type_id:2,order_in_period:2}]");
		assertEquals(201, HttpRequests.executeRequest("https://account.travelguide.example/api/trips", new JSONObject()
				.put("guide", home.getDatabase().getSku()).put("name", "Lena's June weekend").put("duration", 2).put("visits", visits)
				.put("start", new GregorianCalendar(2028, 5, 3).getTimeInMillis()).put("end", new GregorianCalendar(2028, 5, 4).getTimeInMillis()),
				headers, "POST").statusCode);

		// this device signs in from My Trips' Online button and loads it from the list
		AppRun.tap(root(home), "My Trips");
		GuideSuggestedItineraryActivity suggestions = run.next(GuideSuggestedItineraryActivity.class);
		suggestions.findViewById(R.id.onlineBtn).performClick();
		GuideLoginMainActivity login = logIn(run, "lena@mail.example");
		shadowOf(suggestions).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		GuideLoadTripActivity list = run.next(GuideLoadTripActivity.class);
		AppRun.tap(shown(list, "Lena's June weekend"), "Lena's June weekend");
		TripActivity trip = run.next(TripActivity.class);
		String day = AppRun.texts(shown(trip, "Dover Beach"));
		assertTrue(day, day.indexOf("MORNING\n") < day.indexOf("Harbour Museum\n")
				&& day.indexOf("Harbour Museum\n") < day.indexOf("AFTERNOON\n")
				&& day.indexOf("AFTERNOON\n") < day.indexOf("Paynes Bay\n")
				&& day.indexOf("Paynes Bay\n") < day.indexOf("Dover Beach\n"));
		assertTrue(day, day.contains("3\nSaturday\n4\nSunday\n"));
		// a place of the day opens its page from the row's More info
		AppRun.tap(root(trip), "Harbour Museum");
		choose("More info");
		shown(run.next(GuideHtmlPoiTripActivity.class), "1 Wharf Road");
		AppRun.tap(shown(trip, "Main menu"), "Main menu");
		AppRun.tap(root(trip), "Settings");
		// and its settings show its name
		shown(run.next(TripSettingActivity.class), "Lena's June weekend");
	}

	@Test
	public void aSuggestedItineraryOpensWithItsPlaces() throws Exception {
		GuideActivity home = run.startToHome();
		AppRun.tap(root(home), "My Trips");
		GuideSuggestedItineraryActivity suggestions = run.next(GuideSuggestedItineraryActivity.class);
		AppRun.tap(shown(suggestions, "A day in Bridgetown"), "A day in Bridgetown");
		TripActivity trip = run.next(TripActivity.class);
		String day = AppRun.texts(shown(trip, "Fish Market Grill"));
		assertTrue(day, day.indexOf("MORNING\n") < day.indexOf("Harbour Museum\n")
				&& day.indexOf("Harbour Museum\n") < day.indexOf("Parliament Buildings\n")
				&& day.indexOf("Parliament Buildings\n") < day.indexOf("AFTERNOON\n")
				&& day.indexOf("AFTERNOON\n") < day.indexOf("Carlisle Bay\n"));
		assertEquals("A day in Bridgetown", trip.getDatabase().getMainTrip().title);
		// its map: the day's four places, from its first
		AppRun.tap(shown(trip, "Map"), "Map");
		TripMapActivity map = run.next(TripMapActivity.class);
		assertEquals(4, MyTripTest.galleryCount(map));
		shown(map, "Harbour Museum");
	}

	@Test
	public void mySuggestionsAreThoseOfTheAccountServerOnceSignedIn() throws Exception {
		GuideActivity home = run.startToHome();
		// a user signed in from My Trips' Online button
		assertEquals(201, AuthService.register("Ann", "Lee", "secret1", "BB", "Bridgetown", "ann@mail.example", false, home).statusCode);
		AppRun.tap(root(home), "My Trips");
		GuideSuggestedItineraryActivity first = run.next(GuideSuggestedItineraryActivity.class);
		first.findViewById(R.id.onlineBtn).performClick();
		GuideLoginMainActivity login = logIn(run, "ann@mail.example");
		shadowOf(first).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		run.next(GuideLoadTripActivity.class).onBackPressed();

		// back on My Trips, signed in: its first load brings the account server's suggestions
		GuideSuggestedItineraryActivity suggestions = run.next(GuideSuggestedItineraryActivity.class);
		shown(suggestions, "A day in Bridgetown");
		SwipeRefreshLayout spinner = (SwipeRefreshLayout) suggestions.findViewById(R.id.swiperefresh);
		AppRun.waitFor(() -> !spinner.isRefreshing());
		// the suggested itineraries are now those of the server, under its ids
		assertTrue(suggestions.getDatabase().hasSharedTemplate());
	}

	private static ArrayList<Integer> places(AttractionDao dao, int day, int period) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = dao.getDayAttractions(day, period);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	@Test
	public void deletingADayMovesTheLaterDaysBack() throws Exception {
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		AttractionDao dao = new AttractionDao(context, sku);
		int trip = dao.queryTrip(true, true, true).dayNumber;
		dao.addToTrip(8, 1, 2, trip, null);
		dao.addToTrip(1, 2, 2, trip, null);
		dao.addToTrip(4, 3, 2, trip, null);
		dao.deleteDay(2);
		assertFalse(dao.isPlanned(1));
		assertEquals(Arrays.asList(8), places(dao, 1, 2));
		assertEquals(Arrays.asList(4), places(dao, 2, 2));
		assertTrue(places(dao, 3, 2).isEmpty());
		dao.release();
	}
}
