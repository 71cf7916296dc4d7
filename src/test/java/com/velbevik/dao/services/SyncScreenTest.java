package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.SynchronisationTaskUpdateActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * The synchronisation screen as the app opens it: it starts the sync service, whose queue runs
 * against the account and guide servers (the stand-in server); the screen follows the service's
 * broadcasts and closes with RESULT_OK when the whole queue has run.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncScreenTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.forTests();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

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
		for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
		}
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
