package com.velbevik.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import com.velbevik.util.AppPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * An in-app coupon that the coupon service (the stand-in server) doesn't hold is refused, and
 * the guide is not marked as brought by it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.forTests();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void badCouponIsRefused() {
		Context context = RuntimeEnvironment.getApplication();
		int status = GuideConfigLoader.validatePromoCode("NO-SUCH-CODE", "guide.full", "guide", context);
		assertNotEquals(200, status);
		assertFalse(AppPreferences.isCodeRestricted("NO-SUCH-CODE", context));
	}
}
