package com.velbevik.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.SessionUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The account jobs against the account service (the stand-in server), through AuthService:
 * register then sign in, a wrong password, and a sync that another client reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTest {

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

	private static Context register(String email) {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(201, AuthService.register("Ann", "Lee", "secret1", "BB", "Bridgetown", email, false, context).statusCode);
		return context;
	}

	@Test
	public void registerThenSignIn() {
		Context context = register("ann@mail.example");
		assertEquals(200, AuthService.signIn("ann@mail.example", "secret1", context).statusCode);
		assertTrue(AuthService.isLoggedIn(context));
	}

	@Test
	public void wrongPasswordIsRefused() {
		Context context = register("bob@mail.example");
		HttpResponse<String> answer = AuthService.signIn("bob@mail.example", "guess", context);
		assertEquals(401, answer.statusCode);
		assertTrue(answer.body.contains("Wrong e-mail or password"));
	}

	@Test
	public void syncKeepsWhatOneClientSendsForTheNext() throws Exception {
		Context context = register("cy@mail.example");
		AuthService.signIn("cy@mail.example", "secret1", context);
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		AttractionDao guide = new AttractionDao(context, sku);
		try {
			JSONObject request = new JSONObject().put("favorites", new JSONArray().put(new JSONObject().put("poi_id", 1001)));
			new AuthService(context, guide).fillSyncRequest(request);
			assertTrue(new AuthService(context, guide).sendSyncRequest(request, context));
			JSONArray favorites = new AuthService(context, guide).fetchFavorites(context);
			assertEquals(1001, favorites.getJSONObject(0).getInt("poi_id"));
		} finally {
			guide.release();
		}
	}
}
