/*
 * Creates voyages on the account service as an agency would, over HTTP with a session token, then
 * signs the traveller in with the booking's name and code and loads the voyage into the app. The
 * static helpers agency, logIn, loadVoyage and allTexts are public or package-visible for reuse by
 * other tests. The tests check the loaded voyage's rows and detail screens, a stay's dialog closed
 * while its map lookup waits, the split of coming and past voyages, and the voyage screen with
 * nothing loaded. Screens are laid out tall by allTexts so every list row is present when texts
 * are read.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.TripDaysTest;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.http.HttpRequests;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.component.waiting.DotProgressView;
import com.velbevik.view.fragment.TripListFragment;
import com.velbevik.view.fragment.dialog.DocumentListDialog;
import com.velbevik.view.fragment.dialog.VoyageDetailDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 16: a travel agency makes a voyage on the account service (the stand-in server), with a
 * flight, a stay, a document and a contact; the traveller signs in with the name and booking code,
 * the voyage loads onto the device and its screens show them.
 */
@RunWith(RobolectricTestRunner.class)
public class VoyageLoadTest {

	/**
	 * One server runs for the whole class, so accounts and voyages made by one test stay on it for
	 * later ones.
	 */
	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	/** A call of the agency to the account service. */
	public static JSONObject agency(String method, String path, JSONObject body, String token) throws Exception {
		JSONObject headers = new JSONObject().put("Content-Type", "application/json");
		// The first calls, made to create the user and its session, have no token yet, so the
		// header is only sent when one is given.
		if (token != null) {
			headers.put("X-Auth-Token", token);
		}
		HttpResponse answer = HttpRequests.executeRequest("https://account.travelguide.example/api" + path, body, headers, method);
		// Any failing status stops the test, with the path and status as the message.
		assertTrue(path + " " + answer.statusCode, answer.isSuccess());
		return new JSONObject(AppUtils2.readStream(answer.inputStream, "UTF-8", false));
	}

	/** The traveller's log-in with the booking's name and code. */
	static void logIn(AppRun run, GuideActivity home, String name, String code) throws Exception {
		// Goes straight to the traveller's log-in screen, without passing through the More panel.
		GuideNavigator.getInstance().openMtripLogin(home, 44);
		GuideMtripLoginActivity login = run.next(GuideMtripLoginActivity.class);
		((EditTextMtrip) login.findViewById(R.id.nameET)).setInputText(name);
		((EditTextMtrip) login.findViewById(R.id.couponET)).setInputText(code);
		WaitingButton validate = (WaitingButton) login.findViewById(R.id.waitingValidationBtn);
		// The button's click handler is called directly on itself, as a tap would do.
		validate.onClick(validate);
		// The log-in has finished once the app starts another screen; clearing that record keeps
		// it from being taken as a later screen.
		AppRun.waitFor(() -> shadowOf(run.app).peekNextStartedActivity() != null);
		shadowOf(run.app).clearNextStartedActivities();
	}

	/**
	 * The agency makes a voyage (with the given extra fields) with a flight, a stay, a document and
	 * a contact; the traveller signs in with the booking's name and code, and the voyage loads:
	 * its screen, once it shows the flight.
	 */
	public static GuideVoyageActivity loadVoyage(AppRun run, GuideActivity home, JSONObject extra) throws Exception {
		// Each agency call needs a token, so the agency's user is made first and a session then
		// gives the token.
		agency("POST", "/users", new JSONObject().put("email", "desk@agency.example").put("password", "agency12"), null);
		String token = agency("POST", "/sessions", new JSONObject().put("email", "desk@agency.example").put("password", "agency12"), null)
				.getString("token");
		// Rebuilding from the string gives a new object, so the caller's extra fields are copied
		// and its object is left unchanged; tag1 and tag2 are the name and code used to log in
		// below.
		JSONObject made = new JSONObject(extra.toString()).put("name", "Caribbean week").put("start_date", "2030-03-01")
				.put("end_date", "2030-03-08").put("tag1", "Dee Ray").put("tag2", "BK7731")
				.put("description", "<p>Welcome to Barbados</p>")
				.put("documents", new JSONArray().put(new JSONObject().put("id", 1).put("name", "E-ticket").put("url", "https://cdn.example/e-ticket.pdf")))
				.put("group_infos", new JSONArray().put(new JSONObject().put("name", "Sun Travel").put("phone", "+1 246 555 0100")));
		int voyage = agency("POST", "/voyages", made, token).getInt("id");
		agency("POST", "/voyages/" + voyage + "/flights", new JSONObject().put("transport_type", "plane")
				.put("airline_company", "British Airways").put("transport_number", "BA 2155")
				.put("departure_city", "London").put("arrival_city", "Bridgetown").put("departure_airport_iata", "LGW")
				.put("arrival_airport_iata", "BGI").put("departure_date", "2030-03-01T10:30:00Z")
				.put("arrival_date", "2030-03-01T15:00:00Z")
				.put("transport_airline_check_in_links", new JSONObject().put("en", "https://airline.example/check-in")), token);
		// The destination carries the session id as its guide sku, the same value the app uses for
		// its installed guide.
		agency("POST", "/voyages/" + voyage + "/destinations", new JSONObject().put("name", "Barbados").put("guide_name", "Barbados")
				.put("guide_sku", SessionUtils.getSessionId(run.app)).put("start_date", "2030-03-01T00:00:00")
				.put("end_date", "2030-03-08T00:00:00"), token);
		agency("POST", "/voyages/" + voyage + "/accommodations", new JSONObject().put("name", "Coral Reef Club")
				.put("address", "St James").put("from_date", "2030-03-01").put("to_date", "2030-03-08").put("booking_number", "CR-88"), token);

		logIn(run, home, "Dee Ray", "BK7731");
		assertTrue(AuthService.isLoggedIn(run.app));

		// The load screen comes first and then opens the voyage screen, so they are taken in that
		// order.
		GuideNavigator.getInstance().openLoadVoyage(home, true);
		run.next(GuideLoadVoyageActivity.class);
		GuideVoyageActivity screen = run.next(GuideVoyageActivity.class);
		View root = screen.getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(root);
			// "London - Bridgetown" is built from the flight's departure and arrival cities, so
			// its presence shows the flight has loaded.
			return AppRun.texts(root).contains("London - Bridgetown");
		});
		// The id stored on the device must be the one the server gave the voyage.
		assertEquals(voyage, screen.getLocalDatabase().getMainVoyageId());
		return screen;
	}

	/** The texts of a screen, laid out tall enough for all its rows. */
	public static String allTexts(View root) {
		// An exact 480 by 6000 measure makes lists lay out rows for every item, not only those
		// that fit a normal screen height.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 6000);
		return AppRun.texts(root);
	}

	@Test
	public void theLoadedVoyageShowsItsFlightStayDocumentsAndContacts() throws Exception {
		AppRun run = new AppRun();
		GuideVoyageActivity screen = loadVoyage(run, run.startToHome(), new JSONObject());
		View root = screen.getWindow().getDecorView();
		String shown = allTexts(root);
		// The destination's name and its dates sit in separate text views, hence the newline
		// between them.
		assertTrue(shown, shown.contains("BA 2155") && shown.contains("Barbados\nMar 1 - Mar 8") && shown.contains("Coral Reef Club"));

		// the flight's row opens its details
		AppRun.tap(root, "BA 2155");
		TripDaysTest.settle();
		// The detail dialog is tagged with its class's toString.
		DialogFragment flight = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(VoyageDetailDialog.class.toString());
		assertTrue(allTexts(flight.getDialog().getWindow().getDecorView()).contains("British Airways"));
		flight.dismiss();
		// Waits for the voyage list to show its rows again after the dialog closes, before the
		// next tap.
		AppRun.waitFor(() -> allTexts(root).contains("About your trip"));

		AppRun.tap(root, "About your trip");
		View about = run.next(GuideAboutYourVoyageActivity.class).getWindow().getDecorView();
		assertTrue(allTexts(about).contains("Welcome to Barbados\n"));

		// back on the voyage screen, its list comes again
		AppRun.waitFor(() -> allTexts(root).contains("Talk to us"));
		AppRun.tap(root, "Talk to us");
		View agency = run.next(GuideYourAgencyActivity.class).getWindow().getDecorView();
		AppRun.waitFor(() -> allTexts(agency).contains("Sun Travel\n+1 246 555 0100"));

		// Called only for its layout, so the "Trip documents" row exists when it is tapped.
		allTexts(root);
		AppRun.tap(root, "Trip documents");
		// the list by its tag: the screen's own prompt (the guide's data to download) may show over it
		View documents = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DocumentListDialog.class.getName()))
				.getDialog().getWindow().getDecorView();
		AppRun.waitFor(() -> allTexts(documents).contains("E-ticket"));
		AppRun.tap(documents, "E-ticket");
		ViewPager pages = (ViewPager) run.next(GuideVoyageDocumentsActivity.class).findViewById(R.id.documentsVP);
		// A single document gives one page, titled "1/1".
		assertEquals("1/1", pages.getAdapter().getPageTitle(0));
	}

	/** The first row of the list that the holder binds, or null. */
	private static View row(View view, Class<?> holder) {
		// Searches depth-first and returns the first view whose tag is an instance of the holder
		// class, or null when none is found.
		if (holder.isInstance(view.getTag())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = row(((ViewGroup) view).getChildAt(i), holder);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A stay booked as a transport: its Map button, then its dialog closed before the map lookup in the background ends. */
	@Test
	public void theStayClosedBeforeItsMapLookupEndsLeavesTheVoyageOpen() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		agency("POST", "/users", new JSONObject().put("email", "stay@agency.example").put("password", "agency12"), null);
		String token = agency("POST", "/sessions", new JSONObject().put("email", "stay@agency.example").put("password", "agency12"), null)
				.getString("token");
		int voyage = agency("POST", "/voyages", new JSONObject().put("name", "Beach week").put("start_date", "2030-05-01")
				.put("end_date", "2030-05-08").put("tag1", "Kim Hall").put("tag2", "BK2040"), token).getInt("id");
		// A stay posted as a transport, with transport_type "accommodation", so it shows as a
		// voyage section row.
		agency("POST", "/voyages/" + voyage + "/flights", new JSONObject().put("transport_type", "accommodation")
				.put("name", "Coral Reef Club").put("address", "St James").put("departure_date", "2030-05-01T14:00:00Z")
				.put("arrival_date", "2030-05-08T11:00:00Z"), token);
		logIn(run, home, "Kim Hall", "BK2040");
		GuideNavigator.getInstance().openLoadVoyage(home, true);
		run.next(GuideLoadVoyageActivity.class);
		GuideVoyageActivity screen = run.next(GuideVoyageActivity.class);
		View root = screen.getWindow().getDecorView();
		// A one-element array lets the lambda below store the row it finds.
		View[] stay = new View[1];
		AppRun.waitFor(() -> {
			allTexts(root);
			return (stay[0] = row(root, VoyageSectionHolder.class)) != null;
		});
		stay[0].performClick();
		ShadowLooper.idleMainLooper();
		// The stay's dialog is also tagged "loading"; the check at the end expects no fragment
		// under that tag.
		View details = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("loading")).getDialog().getWindow().getDecorView();
		// the lookup waits behind a slow task until the user has closed the dialog
		CountDownLatch closed = TripDaysTest.holdTasks();
		try {
			// The lookup started by MAP is still held when the back button closes the dialog.
			AppRun.tap(details, "MAP");
			details.findViewById(R.id.backBtn).performClick();
			ShadowLooper.idleMainLooper();
		} finally {
			// the app's tasks go on, whatever this test finds
			closed.countDown();
		}
		// Lets the released lookup finish before checking that it left the dialog closed and the
		// screen open.
		TripDaysTest.settle();
		assertNull(screen.getSupportFragmentManager().findFragmentByTag("loading"));
		assertFalse(screen.isFinishing());
	}

	/** The texts of the trip list page that shows the coming (true) or the past (false) voyages. */
	private static String tripPage(GuideLoadVoyageActivity screen, boolean coming) {
		// The fragment list may hold nulls, so each entry is checked before its child fragments
		// are read.
		for (Fragment root : screen.getSupportFragmentManager().getFragments()) {
			List<Fragment> pages = root == null ? null : root.getChildFragmentManager().getFragments();
			for (int i = 0; pages != null && i < pages.size(); i++) {
				Fragment page = pages.get(i);
				// Pages are told apart by the boolean argument under "facebook-session", compared
				// with coming; pages not yet given a view are skipped.
				if (page instanceof TripListFragment && page.getView() != null && page.getArguments().getBoolean("facebook-session") == coming) {
					return allTexts(page.getView());
				}
			}
		}
		// Gives "" while no matching page has a view, so the waits keep polling.
		return "";
	}

	@Test
	public void comingAndPastVoyagesAreListedApart() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		agency("POST", "/users", new JSONObject().put("email", "trips@agency.example").put("password", "agency12"), null);
		String token = agency("POST", "/sessions", new JSONObject().put("email", "trips@agency.example").put("password", "agency12"), null)
				.getString("token");
		// Only this voyage carries the booking name and code used to log in below.
		agency("POST", "/voyages", new JSONObject().put("name", "Caribbean week").put("start_date", "2030-03-01")
				.put("end_date", "2030-03-08").put("tag1", "Ann Lee").put("tag2", "BK5150"), token);
		agency("POST", "/voyages", new JSONObject().put("name", "Winter escape").put("start_date", "2020-01-10")
				.put("end_date", "2020-01-17"), token);
		logIn(run, home, "Ann Lee", "BK5150");

		GuideNavigator.getInstance().openLoadVoyage(home, true);
		GuideLoadVoyageActivity screen = run.next(GuideLoadVoyageActivity.class);
		AppRun.waitFor(() -> tripPage(screen, true).contains("Caribbean week"));
		assertFalse(tripPage(screen, true).contains("Winter escape"));
		// The past page is looked for only after its tab is tapped, since the wait relies on that
		// page getting a view.
		AppRun.tap(screen.getWindow().getDecorView(), screen.getString(R.string.Past_trips));
		AppRun.waitFor(() -> tripPage(screen, false).contains("Winter escape"));
		assertFalse(tripPage(screen, false).contains("Caribbean week"));
	}

	@Test
	public void withNoVoyageTheScreenStopsLoading() throws Exception {
		AppRun run = new AppRun();
		// Opens the voyage screen without loading a voyage first.
		GuideNavigator.getInstance().openVoyage(run.startToHome());
		GuideVoyageActivity screen = run.next(GuideVoyageActivity.class);
		// The progress view stops once the screen finds no voyage, and only then is the upload
		// button checked.
		AppRun.waitFor(() -> !((DotProgressView) screen.findViewById(R.id.loadingViewProgress)).isRunning());
		assertTrue(screen.findViewById(R.id.uploadGuideBtn).isEnabled());
	}
}
