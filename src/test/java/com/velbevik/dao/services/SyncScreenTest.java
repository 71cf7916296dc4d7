package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.velbevik.AppRun;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.dao.TripDaysTest;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.http.HttpRequests;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideSuggestedItineraryActivity;
import com.velbevik.view.MorePanelListActivity;
import com.velbevik.view.SynchronisationTaskUpdateActivity;
import com.velbevik.view.publish.GuideUpdateSyncActivity;
import com.velbevik.view.trip.TripActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The synchronisation screen as the app opens it: it starts the sync service, whose queue runs
 * against the account and guide servers (the stand-in server); the screen follows the service's
 * broadcasts and closes with RESULT_OK when the whole queue has run, which stores the server's
 * suggested itineraries beside the user's trip. A shared journal's change,
 * once the next screen starts the automatic sync, reaches the account service.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncScreenTest {

	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	@Before
	public void freshPaths() throws Exception {
		// the paths are fixed by the first context that asks; each test has its own files
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
	}

	@Test
	public void theSyncScreenClosesOnceTheQueueHasRunWithTheServersSuggestionsBesideTheUsersTrip() throws Exception {
		// the user's trip, made from the home's My Trips, on a signed-in device
		AppRun run = new AppRun();
		TripActivity trip = TripDaysTest.makeTrip(run);
		Application app = run.app;
		assertEquals(201, AuthService.register("Lena", "Holm", "secret1", "BB", "Bridgetown", "lena@mail.example", false, app).statusCode);
		assertEquals(200, AuthService.signIn("lena@mail.example", "secret1", app).statusCode);
		trip.onBackPressed();
		run.next(GuideSuggestedItineraryActivity.class).onBackPressed();
		GuideActivity home = run.next(GuideActivity.class);
		assertFalse(home.getDatabase().hasSharedTemplate());
		int mine = home.getDatabase().getMainTrip().dayNumber;

		// More, Update Content & Sync, Update, on a device with room for the guide's content
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		AppRun.tap(TripDaysTest.root(home), "More");
		Activity more = run.next(MorePanelListActivity.class);
		AppRun.tap(TripDaysTest.shown(more, "Update Content & Sync"), "Update Content & Sync");
		AppRun.tap(TripDaysTest.shown(run.next(GuideUpdateSyncActivity.class), "Update"), "Update");
		SynchronisationTaskUpdateActivity screen = run.next(SynchronisationTaskUpdateActivity.class);

		// the screens before it started automatic syncs (action 6); the screen's own runs the queue (action 3)
		Intent start = shadowOf(app).getNextStartedService();
		while (start != null && start.getIntExtra("action", -1) != 3) {
			start = shadowOf(app).getNextStartedService();
		}
		assertNotNull("the screen started no sync", start);
		assertEquals(AutoSyncManadgerIntentService.class.getName(), start.getComponent().getClassName());
		AutoSyncManadgerIntentService service = Robolectric.buildService(AutoSyncManadgerIntentService.class, start).create().get();
		service.handleIntent(start);
		AppRun.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// the sync stored the server's suggested itinerary beside the user's trip, still the main
		// one: the More screen's My Trips opens it, and its list shows the suggestion with its duration
		assertTrue(home.getDatabase().hasSharedTemplate());
		assertEquals(mine, home.getDatabase().getMainTrip().dayNumber);
		AppRun.tap(TripDaysTest.root(more), "My Trips");
		trip = run.next(TripActivity.class);
		TripDaysTest.shown(trip, "Parliament Buildings");
		trip.onBackPressed();
		View list = TripDaysTest.shown(run.next(GuideSuggestedItineraryActivity.class), "A day in Bridgetown");
		assertTrue(AppRun.texts(list), AppRun.texts(list).contains("SUGGESTED ITINERARIES\nA day in Bridgetown\nDuration: 1 d"));
	}

	@Test
	public void aSharedJournalsNewNameReachesTheAccount() throws Throwable {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		Application app = run.app;
		assertEquals(201, AuthService.register("Cy", "Moss", "secret1", "BB", "Bridgetown", "cy@mail.example", false, app).statusCode);
		assertEquals(200, AuthService.signIn("cy@mail.example", "secret1", app).statusCode);
		JournalDatabase journal = new JournalDatabase(app, home.getDatabase());
		journal.getMainJournal(true, null);
		// the journal as its publication leaves it: shared, with the id the account gave
		ContentValues shared = new ContentValues();
		shared.put("ZIDSHARE", 42);
		journal.saveEntryUpdate("ZJOURNAL", "zismain=1", shared);
		assertTrue(journal.setTripName("Island days"));

		// the next screen starts the automatic sync: the services queued meanwhile run, each on its
		// own worker, until it has sent the name
		View root = home.getWindow().getDecorView();
		AppRun.layOut(root);
		AppRun.tap(root, "More");
		run.next(MorePanelListActivity.class);
		while (!"Island days".equals(keptJournalName(home)) && run.step()) {
		}
		AppRun.waitFor(() -> "Island days".equals(keptJournalName(home)));
	}

	/** The journal's name that the account service keeps for the signed-in user. */
	private static String keptJournalName(GuideActivity home) throws Exception {
		JSONObject headers = new JSONObject().put("Content-Type", "application/json")
				.put("X-Auth-Token", new AuthService(home.getApplication(), home.getDatabase()).getCredentials()[1]);
		HttpResponse state = HttpRequests.executeRequest("https://account.travelguide.example/api/sync",
				new JSONObject().put("guide", home.getDatabase().getSku()), headers, "POST");
		JSONObject kept = new JSONObject(AppUtils2.readStream(state.inputStream, "UTF-8", false));
		return kept.has("journal") ? kept.getJSONObject("journal").optString("name") : null;
	}
}
