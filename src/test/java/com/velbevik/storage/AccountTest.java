/*
 * Runs AuthService against a server rule from AppRun that is started once for the class. The tests
 * cover a registration whose returned ids then authenticate, the integer code login returns for
 * each kind of refusal, and a favourite that is sent through sync and read back by a fresh
 * AuthService. Before each test, StoragePaths' cached instance is cleared by reflection.
 */
package com.velbevik.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velbevik.AppRun;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.SessionUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The account's rules against the account service (the stand-in server), through AuthService: a
 * registration signs in with the ids it gave, each refusal has the code its screen reads, and a
 * sync that another client reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTest {

	/**
	 * One server serves all three tests, and each test registers a different e-mail, so no test
	 * meets another test's account.
	 */
	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	@Before
	public void freshPaths() throws Exception {
		// the paths are fixed by the first context that asks; each test has its own files
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		// The first null is the target, allowed because the field is static; the second null
		// clears the cached instance.
		paths.set(null, null);
	}

	private static Context register(String email) {
		Context context = RuntimeEnvironment.getApplication();
		// Asserting 201 here stops the test at once if registration fails, before any login is
		// tried.
		assertEquals(201, AuthService.register("Ann", "Lee", "secret1", "BB", "Bridgetown", email, false, context).statusCode);
		return context;
	}

	@Test
	public void aRegistrationSignsInWithTheIdsItGave() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		HttpResponse<String> made = AuthService.register("Ann", "Lee", "secret1", "BB", "Bridgetown", "ann@mail.example", false, context);
		assertEquals(201, made.statusCode);
		// The ids for authenticate come from the auth_data object in the registration response
		// body.
		JSONObject ids = new JSONObject(made.body).getJSONObject("auth_data");
		assertEquals(200, AuthService.authenticate(ids.getString("user_auth_token"), ids.getString("uuid")).statusCode);
		assertTrue(AuthService.isLoggedIn(context));
	}

	@Test
	public void eachRefusalHasTheCodeThatItsScreenReads() {
		Context context = register("bob@mail.example");
		AuthService accounts = new AuthService(context, null);
		// 201 is a refusal here: a wrong password. An unknown e-mail gives 203, and a name with an
		// unknown booking gives 230.
		assertEquals(201, accounts.login(context, "bob@mail.example", "guess"));
		assertEquals(203, accounts.login(context, "nobody@mail.example", "secret1"));
		assertEquals(230, accounts.login(context, "Bob Hart", "NO-SUCH-BOOKING"));
		// joining with a new e-mail makes its account
		assertEquals(200, accounts.authenticate(context, "new@mail.example", "secret1"));
		assertEquals(200, accounts.login(context, "new@mail.example", "secret1"));
	}

	@Test
	public void syncKeepsWhatOneClientSendsForTheNext() throws Exception {
		Context context = register("cy@mail.example");
		AuthService.signIn("cy@mail.example", "secret1", context);
		String sku = SessionUtils.getSessionId(context);
		// The trip database is copied for the session's sku before AttractionDao opens it; the
		// copy must succeed.
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		AttractionDao guide = new AttractionDao(context, sku);
		try {
			JSONObject request = new JSONObject().put("favorites", new JSONArray().put(new JSONObject().put("poi_id", 1001)));
			new AuthService(context, guide).fillSyncRequest(request);
			// Fill, send and fetch each use a new AuthService, so the favourite read back comes
			// from the server, not from one instance's state.
			assertTrue(new AuthService(context, guide).sendSyncRequest(request, context));
			JSONArray favorites = new AuthService(context, guide).fetchFavorites(context);
			assertEquals(1001, favorites.getJSONObject(0).getInt("poi_id"));
		} finally {
			// Released in finally, so the DAO is freed even when an assertion fails.
			guide.release();
		}
	}
}
