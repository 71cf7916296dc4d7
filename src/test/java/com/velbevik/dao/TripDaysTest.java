package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velbevik.AppRun;
import com.velbevik.FreshStorage;
import com.velbevik.model.TravelSummary;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideSuggestedItineraryActivity;
import com.velbevik.view.MyTripActivity;
import com.velbevik.view.SaveUserItineraryProgressActivity;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.trip.TripActivity;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * My trip (jobs 9 and 10) from the guide home: the user makes a trip, adds two sights to its
 * first day, and the "My Trips" tab then opens that trip; the trip saved to the account under a
 * typed name. Then the rule that deleting a day moves the later days back.
 */
@RunWith(RobolectricTestRunner.class)
public class TripDaysTest {


	private static StandInServer server;

	private final AppRun run = new AppRun();
	private GuideActivity home;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.forTests();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static View root(Activity screen) {
		return root(screen.getWindow());
	}

	private static View root(android.view.Window window) {
		View root = window.getDecorView();
		AppRun.layOut(root);
		return root;
	}

	/** Waits until the screen shows the text, laying it out as it loads. */
	private static View shown(Activity screen, String text) throws Exception {
		AppRun.waitFor(() -> AppRun.texts(root(screen)).contains(text + "\n"));
		return screen.getWindow().getDecorView();
	}

	private static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the entry of the dialog that the screen shows. */
	private static void choose(String entry) throws Exception {
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.texts(root(ShadowDialog.getLatestDialog().getWindow())).contains(entry + "\n"));
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
	}

	/** Scrolls the list to the place's row and taps its add button. */
	private static void add(GuideBrowserListActivityNew list, String place) throws Exception {
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.guideBrowserLV);
		for (int i = 0; i < 10 && !AppRun.texts(root(list)).contains(place + "\n"); i++) {
			rows.scrollBy(0, rows.getHeight() / 2);
		}
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (AppRun.texts(rows.getChildAt(i)).contains(place + "\n")) {
				AppRun.tap(rows.getChildAt(i), "+");
				return;
			}
		}
		throw new AssertionError(place + " is not in the list");
	}

	/**
	 * From the home: the tab offers the suggestions while there is no trip; a trip of 3 days is
	 * made on MyTripActivity, and "Old Garrison" and "Parliament Buildings" are added to its first
	 * morning from the trip's menu. Returns the trip screen that the place list goes back to.
	 */
	private TripActivity makeTrip() throws Exception {
		home = run.startToHome();
		AppRun.tap(root(home), "My Trips");
		GuideSuggestedItineraryActivity suggestions = run.next(GuideSuggestedItineraryActivity.class);
		View list = shown(suggestions, "A day in Bridgetown");
		assertTrue(AppRun.texts(list).contains("SUGGESTED ITINERARIES\n"));

		// the screen that the tab's route opens for a new trip (TripRouteTask, result 1)
		MyTripActivity myTrip = (MyTripActivity) run.open(new Intent(suggestions, MyTripActivity.class));
		pickDate(myTrip.findViewById(R.id.arrivalDateTV), 2027, 2, 10);
		pickDate(myTrip.findViewById(R.id.departureDateTV), 2027, 2, 12);
		AppRun.tap(root(myTrip), "Manualy add place");
		TripActivity trip = run.next(TripActivity.class);

		AppRun.tap(shown(trip, "Main menu"), "Main menu");
		AppRun.tap(root(trip), "Set period");
		choose("Morning");
		choose("Sights");
		GuideBrowserListActivityNew sights = run.next(GuideBrowserListActivityNew.class);
		shown(sights, "Old Garrison");
		add(sights, "Old Garrison");
		add(sights, "Parliament Buildings");
		sights.onBackPressed();
		trip = run.next(TripActivity.class);
		return trip;
	}

	@Test
	public void theTabOpensTheTripThatTheUserMadeWithThePlacesOfItsDay() throws Exception {
		TripActivity trip = makeTrip();
		trip.onBackPressed();
		GuideSuggestedItineraryActivity suggestions = run.next(GuideSuggestedItineraryActivity.class);
		// the suggestions leave the user's trip as it was
		shown(suggestions, "Mar 10 - Mar 12");
		suggestions.onBackPressed();
		home = run.next(GuideActivity.class);

		AppRun.tap(root(home), "My Trips");
		trip = run.next(TripActivity.class);
		String day = AppRun.texts(shown(trip, "Parliament Buildings"));
		assertTrue(day, day.indexOf("MORNING\n") < day.indexOf("Old Garrison\n")
				&& day.indexOf("Old Garrison\n") < day.indexOf("Parliament Buildings\n"));
		assertEquals(3.0, trip.getDatabase().getMainTrip().getNumberOfDays(), 0);
	}

	@Test
	public void theItineraryIsSavedToTheAccountUnderTheTypedName() throws Exception {
		TripActivity trip = makeTrip();
		assertEquals(201, AuthService.register("Dee", "Ray", "secret1", "BB", "Bridgetown", "dee@mail.example", false, trip).statusCode);
		assertEquals(200, AuthService.signIn("dee@mail.example", "secret1", trip).statusCode);

		AppRun.tap(shown(trip, "Online"), "Online");
		choose("Save your itinerary");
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
		assertEquals(2, saved.get(0).attachments.length());
		assertEquals(1002, first.getInt("poi_id"));
		assertEquals(1, first.getInt("day_number"));
		assertEquals(1, first.getInt("period_type_id"));
		assertEquals(1003, saved.get(0).attachments.getJSONObject(1).getInt("poi_id"));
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
