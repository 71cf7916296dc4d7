package com.velbevik.view.fragment.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.VoyageLoadTest;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.fragment.dialog.NavigationListDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A flight search from the voyage screen: its menu's item for adding to the voyage lists a flight,
 * whose form finds the flight of an airline picked from the directory and a number typed, through
 * the schedule service (the stand-in server); the flight found is added to the voyage on the
 * account service and the voyage screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightCheckTest {

	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	@Test
	public void aFlightFoundFromTheVoyageMenuIsAddedToTheVoyage() throws Throwable {
		AppRun run = new AppRun();
		GuideVoyageActivity voyage = VoyageLoadTest.loadVoyage(run, run.startToHome(), new JSONObject()
				.put("user_can_add_transports_to_voyage", true).put("user_can_add_accommodations_to_voyage", true)
				.put("menu_items", new JSONArray().put(new JSONObject().put("name", "Add to my trip").put("url", "mtrip://add_voyage_items"))));
		View root = voyage.getWindow().getDecorView();
		AppRun.tap(root, "Add to my trip");
		// each dialog by its tag: the voyage screen's own prompt (the guide's data to download) may come meanwhile
		View items = ((DialogFragment) voyage.getSupportFragmentManager().findFragmentByTag(NavigationListDialog.class.toString()))
				.getDialog().getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(items);
			return AppRun.texts(items).contains("Accommodation\n");
		});
		AppRun.tap(items, "Flight");

		DialogFragment dialog = (DialogFragment) voyage.getSupportFragmentManager().findFragmentByTag(AddFlightDialog.class.toString());
		View form = dialog.getView();
		// an airline whose name starts with the text typed, and has it again further on, is listed
		ContentValues airline = new ContentValues();
		airline.put("ZIDMTRIP", 8);
		airline.put("ZIATA", "JY");
		airline.put("ZAIRLINE_NAME", "InterCaribbean Airways");
		voyage.getLocalDatabase().insert("ZAIRLINECOMPANIES", airline);
		((EditTextMtrip) form.findViewById(R.id.airlineET)).getEditText().setText("I");
		AppRun.waitFor(() -> {
			AppRun.layOut(form);
			return AppRun.texts(form).contains("InterCaribbean Airways");
		});
		((EditTextMtrip) form.findViewById(R.id.airlineET)).getEditText().setText("Brit");
		AppRun.waitFor(() -> {
			AppRun.layOut(form);
			return AppRun.texts(form).contains("British Airways") && !AppRun.texts(form).contains("InterCaribbean Airways");
		});
		AppRun.tap(form, "British Airways");
		// a number typed and cleared again leaves nothing to search for
		((EditTextMtrip) form.findViewById(R.id.flightNumberET)).getEditText().setText("2156");
		((EditTextMtrip) form.findViewById(R.id.flightNumberET)).getEditText().setText("");
		assertFalse(form.findViewById(R.id.validateBtn).isEnabled());
		((EditTextMtrip) form.findViewById(R.id.flightNumberET)).getEditText().setText("2156");
		// the search is for the date that the form shows, which it reads from the voyage in the background
		AppRun.waitFor(() -> ((TextView) form.findViewById(R.id.dateET)).getText().length() > 0);
		AppRun.tap(form, "Search");

		// the flight found opens in its own dialog, which adds it to the voyage
		FragmentManager search = dialog.getChildFragmentManager().findFragmentByTag(FlightSearchFragment.class.toString()).getChildFragmentManager();
		AppRun.waitFor(() -> search.findFragmentByTag(FlightResultDialog.class.toString()) != null);
		View result = ((DialogFragment) search.findFragmentByTag(FlightResultDialog.class.toString())).getDialog().getWindow().getDecorView();
		AppRun.layOut(result);
		String shown = AppRun.texts(result);
		assertTrue(shown, shown.contains("BA 2156\nBritish Airways"));
		AppRun.tap(result, "Add");

		int id = voyage.getLocalDatabase().getMainVoyageId();
		String token = VoyageLoadTest.agency("POST", "/sessions", new JSONObject().put("email", "desk@agency.example").put("password", "agency12"), null)
				.getString("token");
		AppRun.waitFor(() -> VoyageLoadTest.agency("GET", "/voyages/" + id, null, token).toString().contains("\"BA 2156\""));
		AppRun.waitFor(() -> VoyageLoadTest.allTexts(root).contains("BA 2156"));
		// BA 2156 flies from Miami to London: each end is sent with its own airport's place
		JSONObject sent = VoyageLoadTest.agency("GET", "/voyages/" + id, null, token).getJSONArray("voyages").getJSONObject(0)
				.getJSONArray("voyage_items").getJSONObject(1).getJSONObject("transports");
		assertEquals("BA 2156", sent.getString("transport_number"));
		assertEquals(25.7959, sent.getJSONObject("departure_location").getDouble("latitude"), 1e-4);
		assertEquals(51.47, sent.getJSONObject("arrival_location").getDouble("latitude"), 1e-4);
	}
}
