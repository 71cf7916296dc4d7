package com.velbevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.reor_global.barbados.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The session: the guide that is open, the per-trip preferences that follow it, and the
 * purchase state that gates the full guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionUtilsTest {

	@Test
	public void sessionKeepsTheGuideItIsGivenAndItsTripSettings() {
		Context context = RuntimeEnvironment.getApplication();
		SessionUtils.init(context);
		assertEquals(context.getString(R.string.guide_product_sku), SessionUtils.getSessionId());

		SessionUtils.setTrip("paris", context);
		assertEquals("paris", SessionUtils.getGuideId());
		AppPreferences.setEndPoiId(42, context);
		assertEquals(42, AppPreferences.getEndPoiId(context));

		// Another guide has its own route end; going back finds the first one again.
		SessionUtils.saveGuideId("barbados", context);
		assertEquals(0, AppPreferences.getEndPoiId(context));
		SessionUtils.setItemKey("paris", context);
		assertEquals(42, AppPreferences.getEndPoiId(context));

		SessionUtils.setItemId(7, context);
		assertEquals(7, SessionUtils.getDestinationId(context));
	}

	@Test
	public void guideStaysRestrictedUntilItsPurchaseIsRecorded() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(SessionUtils.isRestricted(context));
		// A failed or other purchase state does not unlock.
		AppPreferences.setListPoiAroundMe(SessionUtils.getPurchaseSku(context), "2", context);
		assertFalse(SessionUtils.isUpgraded(context));
		AppPreferences.setListPoiAroundMe(SessionUtils.getPurchaseSku(context), "3", context);
		assertTrue(SessionUtils.isUpgraded(context));
	}
}
