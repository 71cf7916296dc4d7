package com.velbevik.view;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the settings screen stores the distance unit and the home currency that are chosen. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

	@Before
	public void prepareGuide() throws Exception {
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
	}

	@After
	public void closeGuide() {
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAttractionDao(null).release();
	}

	@Test
	public void milesAndTheNextCurrencyAreStored() {
		MoreSettingsActivity screen = Robolectric.buildActivity(MoreSettingsActivity.class).setup().get();
		Context context = screen.getApplicationContext();

		long now = SystemClock.uptimeMillis();
		screen.findViewById(R.id.secondTB).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(AppPreferences.isMetricUnit(context));

		assertTrue("the sample guide has more than one currency", screen.currencies.size() > 1);
		TextView currency = (TextView) screen.findViewById(R.id.homeCurrencyTV);
		int shown = -1;
		for (int i = 0; i < screen.currencies.size(); i++) {
			if (screen.currencies.get(i).toString().equals(currency.getText().toString())) {
				shown = i;
			}
		}
		boolean atEnd = shown == screen.currencies.size() - 1;
		screen.findViewById(atEnd ? R.id.previousHomeCurrencyBtn : R.id.nextHomeCurrencyBtn).performClick();
		int chosen = atEnd ? shown - 1 : shown + 1;
		assertEquals(screen.currencies.get(chosen).toString(), currency.getText().toString());
		assertEquals(screen.currencies.get(chosen).label, AppPreferences.getInstance(context).getString("currencyKey"));
	}
}
