/*
 * Opens the More panel's settings from the guide home and checks that choosing miles and stepping
 * the home currency are stored in the app's preferences. The distance toggle is pressed with a raw
 * touch-down event. The currency step picks the previous or next button depending on where the
 * shown currency sits in the screen's list.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velbevik.AppRun;
import com.velbevik.util.AppPreferences;
import com.reor_global.barbados.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the More panel's settings store the distance unit and the home currency that are chosen. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

	@Test
	public void milesAndTheNextCurrencyAreStored() throws Exception {
		AppRun run = new AppRun();
		AppRun.tap(run.startToHome().getWindow().getDecorView(), "More");
		final View more = run.next(MorePanelListActivity.class).getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(more);
			return AppRun.texts(more).contains("Settings");
		});
		AppRun.tap(more, "Settings");
		MoreSettingsActivity screen = run.next(MoreSettingsActivity.class);
		Context context = screen.getApplicationContext();

		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN at (1, 1) is sent and the preference is checked at once, so the toggle
		// must act on the press itself.
		screen.findViewById(R.id.secondTB).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(AppPreferences.isMetricUnit(context));

		assertTrue("the sample guide has more than one currency", screen.currencies.size() > 1);
		TextView currency = (TextView) screen.findViewById(R.id.homeCurrencyTV);
		// Stays -1 if no currency's text matches the one displayed.
		int shown = -1;
		for (int i = 0; i < screen.currencies.size(); i++) {
			if (screen.currencies.get(i).toString().equals(currency.getText().toString())) {
				shown = i;
			}
		}
		// With three currencies shown at index 2, the previous button is used and index 1 is
		// expected; at index 0, or with no match at -1, next is used and index 1 or 0 is expected.
		boolean atEnd = shown == screen.currencies.size() - 1;
		screen.findViewById(atEnd ? R.id.previousHomeCurrencyBtn : R.id.nextHomeCurrencyBtn).performClick();
		int chosen = atEnd ? shown - 1 : shown + 1;
		assertEquals(screen.currencies.get(chosen).toString(), currency.getText().toString());
		// The preference holds the currency's label, not its display text.
		assertEquals(screen.currencies.get(chosen).label, AppPreferences.getInstance(context).getString("currencyKey"));
	}
}
