package com.velbevik.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.velbevik.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Validating an in-app coupon: the request's header key comes from the hidden strings, which stay
 * empty here, so the app ends the validation on its own side with its error code (800) before
 * anything is sent, and the guide is not marked as brought by the coupon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponTest {

	@Test
	public void withoutTheHiddenKeyTheAppEndsTheValidation() {
		Context context = RuntimeEnvironment.getApplication();
		int status = GuideConfigLoader.validatePromoCode("NO-SUCH-CODE", "guide.full", "guide", context);
		assertEquals(800, status);
		assertFalse(AppPreferences.isCodeRestricted("NO-SUCH-CODE", context));
	}
}
