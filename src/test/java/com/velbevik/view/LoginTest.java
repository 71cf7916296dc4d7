package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.reor_global.barbados.guide.R;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.trip.TripActivity;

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
 * Signing in from the log-in screen that the trip screen opens: the e-mail and password typed
 * are checked by the account service (the stand-in server); once signed in, the user without a
 * voyage goes on to the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
	public void signInFromTheLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the start as the splash does it: the shipped guide unpacked, its database opened
		String sku = SessionUtils.getSessionId(app);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, app, null));
		AppPreferences.getInstance(app).setDatabase(new AttractionDao(app, sku));
		assertEquals(201, AuthService.register("Dee", "Ray", "secret1", "BB", "Bridgetown", "dee@mail.example", false, app).statusCode);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GuideNavigator.getInstance().openMtripLogin(host, 44);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(GuideMtripLoginActivity.class.getName(), intent.getComponent().getClassName());
		GuideMtripLoginActivity login = Robolectric.buildActivity(GuideMtripLoginActivity.class, intent).setup().get();

		((com.velbevik.view.component.EditTextMtrip) login.findViewById(R.id.nameET)).setInputText("dee@mail.example");
		((com.velbevik.view.component.EditTextMtrip) login.findViewById(R.id.couponET)).setInputText("secret1");
		WaitingButton validate = (WaitingButton) login.findViewById(R.id.waitingValidationBtn);
		validate.onClick(validate);

		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(login).getNextStartedActivity();
		}
		assertTrue(AuthService.isLoggedIn(app));
		assertNotNull("nothing opened after signing in", next);
		assertEquals(TripActivity.class.getName(), next.getComponent().getClassName());
	}
}
