package com.velbevik.view.fragment.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.velbevik.storage.http.HttpResponse;
import com.velbevik.view.GuideVoyageActivity;
import com.reor_global.barbados.guide.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * A flight check from the voyage screen's flight form: the schedule service (the stand-in
 * server) answers for the airline, number and date given, and refuses an unknown airline.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightCheckTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.forTests();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The search form of the add-a-flight dialog that the voyage screen opens, filled in. */
	private static HttpResponse<JSONObject> check(String airline, String number, long date) {
		GuideVoyageActivity activity = Robolectric.buildActivity(GuideVoyageActivity.class).setup().get();
		activity.onSubjectSelected("Plane");
		shadowOf(Looper.getMainLooper()).idle();
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(AddFlightDialog.class.toString());
		FlightSearchFragment form = (FlightSearchFragment) dialog.getChildFragmentManager()
				.findFragmentByTag(FlightSearchFragment.class.toString());
		form.airlineEditText.setTag(R.id.IATA_KEY, airline);
		form.flightNumberEditText.setText(number);
		form.dateTextView.setTag(date);
		@SuppressWarnings("unchecked")
		HttpResponse<JSONObject> response = (HttpResponse<JSONObject>) new FlightSearchActionTask(form).doInBackground();
		return response;
	}

	@Test
	public void scheduleOfTheFlightOnTheDayAsked() throws Exception {
		Calendar day = Calendar.getInstance();
		day.set(2027, Calendar.MARCH, 5, 12, 0);
		HttpResponse<JSONObject> response = check("BA", "2155", day.getTimeInMillis());
		assertEquals(200, response.statusCode);
		JSONObject flight = response.body.getJSONArray("scheduledFlights").getJSONObject(0);
		assertEquals("BA", flight.getJSONObject("carrier").getString("iata"));
		assertTrue(flight.getString("departureTime").startsWith("2027-03-05T"));
	}

	@Test
	public void unknownAirlineIsAnError() {
		HttpResponse<JSONObject> response = check("ZZ", "1", System.currentTimeMillis());
		assertEquals(400, response.statusCode);
		assertTrue(response.body.optString("errorMessage").contains("ZZ"));
	}
}
