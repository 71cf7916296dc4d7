/*
 * Hosts TowDateFragment in a Robolectric FragmentActivity and gives it two dates. A click on
 * departureDateTV must add a DatePickerFragment to the child fragment manager. A date then passed
 * to onDateSelected with false replaces only the end millis, and the departure label shows it.
 */
package com.velbevik.view.component.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.velbevik.view.fragment.dialog.DatePickerFragment;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The trip's two dates: a tap on one opens the date picker, and the picked date replaces that one
 * only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TowDateFragmentTest {

	@Test
	public void tapOnDepartureOpensThePickerAndThePickedDateReplacesIt() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TowDateFragment dates = new TowDateFragment();
		// commitNow attaches the fragment at once, so getView is non-null for the calls below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dates).commitNow();
		dates.setDates(1000000000000L, 1000864000000L, host);

		dates.getView().findViewById(R.id.departureDateTV).performClick();
		// Runs the pending child transaction from the click, so the tag lookup can find the
		// picker.
		dates.getChildFragmentManager().executePendingTransactions();
		assertNotNull(dates.getChildFragmentManager().findFragmentByTag(DatePickerFragment.class.toString()));

		long picked = 1001000000000L;
		// Feeds the picked date directly instead of going through the picker dialog.
		dates.onDateSelected(picked, false);
		assertEquals(1000000000000L, dates.getStartMillis());
		assertEquals(picked, dates.getEndMillis());
		TextView departure = (TextView) dates.getView().findViewById(R.id.departureDateTV);
		// The expected text uses the default locale's MEDIUM date format.
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(picked)), departure.getText().toString());
	}
}
