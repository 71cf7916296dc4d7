package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.velbevik.AppRun;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.http.HttpRequests;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.GuideActivity;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.MorePanelListActivity;
import com.velbevik.view.SynchronisationTaskUpdateActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The synchronisation screen as the app opens it: it starts the sync service, whose queue runs
 * against the account and guide servers (the stand-in server); the screen follows the service's
 * broadcasts and closes with RESULT_OK when the whole queue has run. A shared journal's change,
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
	public void theSyncScreenClosesOnceTheQueueHasRun() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the start as the splash does it: the shipped guide unpacked, its database opened
		String sku = SessionUtils.getSessionId(app);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, app, null));
		AppPreferences.getInstance(app).setDatabase(new AttractionDao(app, sku));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GuideNavigator.openSyncTasks(host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(SynchronisationTaskUpdateActivity.class.getName(), intent.getComponent().getClassName());
		SynchronisationTaskUpdateActivity screen = Robolectric.buildActivity(SynchronisationTaskUpdateActivity.class, intent)
				.setup().get();

		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull("the screen started no sync", start);
		assertEquals(AutoSyncManadgerIntentService.class.getName(), start.getComponent().getClassName());
		AutoSyncManadgerIntentService service = Robolectric.buildService(AutoSyncManadgerIntentService.class, start).create().get();
		service.handleIntent(start);
		AppRun.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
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
