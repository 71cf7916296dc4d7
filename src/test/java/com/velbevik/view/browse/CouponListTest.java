package com.velbevik.view.browse;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.velbevik.AppRun;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The coupon list: of the subject's places, only those that carry a coupon are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponListTest {

	@Before
	public void prepareGuide() throws Exception {
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		// as the splash does once the guide is in place
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
	}

	@After
	public void closeGuide() {
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAttractionDao(null).release();
	}

	@Test
	public void onlyThePlacesWithACouponAreListed() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// the restaurants of the guide, in both their categories, as the guide home opens them
		GuideNavigator.openCouponList(host, 32, java.util.Arrays.asList(23, 24));
		Activity list = GuideBrowserListTest.openStarted(host);
		assertTrue(list instanceof GuideBrowserCouponListActivityNew);
		AppRun.waitFor(() -> GuideBrowserListTest.shows(list.getWindow().getDecorView(), "Fish Market Grill"));
		List<String> shown = GuideBrowserListTest.texts(list.getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("Fish Market Grill"));
		assertFalse(shown.toString(), shown.contains("Coral Kitchen"));
	}
}
