/*
 * Lets the user pick arrival and departure dates, prefilled from the saved CHECKING and CHECKOUT
 * settings. It then opens a booking page whose URL is the LINK_KEY intent extra followed by both
 * dates as yyyy-MM-dd query parameters.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GuideBookingDateActivity extends AbstractMtripActivity {

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_booking_date);
		final String linkKey = getIntent().getStringExtra("LINK_KEY");
		final TowDateFragment fragment = (TowDateFragment) getSupportFragmentManager()
				.findFragmentById(R.id.dateFragment);

		View next = findViewById(R.id.nextBtn);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				long checkIn = fragment.getStartMillis();
				long checkOut = fragment.getEndMillis();

				// Both calendars are set to 01:01:01.000 so the check compares days only. Arrival
				// at 18:00 and departure at 09:00 on the same day become equal and pass; an
				// arrival one day after the departure is rejected.
				Calendar calFrom = Calendar.getInstance();
				calFrom.setTimeInMillis(checkIn);
				calFrom.set(Calendar.HOUR_OF_DAY, 1);
				calFrom.set(Calendar.MINUTE, 1);
				calFrom.set(Calendar.SECOND, 1);
				calFrom.set(Calendar.MILLISECOND, 0);

				Calendar calTo = Calendar.getInstance();
				calTo.setTimeInMillis(checkOut);
				calTo.set(Calendar.HOUR_OF_DAY, 1);
				calTo.set(Calendar.MINUTE, 1);
				calTo.set(Calendar.SECOND, 1);
				calTo.set(Calendar.MILLISECOND, 0);

				if (calFrom.after(calTo)) {
					MtripUtils.showStartToastResource(GuideBookingDateActivity.this,
							R.string.Your_departure_date_must_be_after_your_arrival_date);
				} else if (ensureInternetConnected(R.string.No_network_is_detected)) {

					// The dates in the URL are formatted from the raw millis in the device time
					// zone, not from the normalized calendars.
					String bookingUrl = linkKey
							+ "&checkin="
							+ dateFormat.format(Long.valueOf(checkIn))
							+ "&checkout="
							+ dateFormat.format(Long.valueOf(checkOut));
					GuideNavigator.getInstance().openBooking(-1,
							GuideBookingDateActivity.this, "", bookingUrl);
				}
			}
		});

		// Passes -1 for any date that was never saved.
		fragment.setDates(
				settings.getLong("CHECKING", -1L),
				settings.getLong("CHECKOUT", -1L),
				getApplicationContext());
		TextView poiNameTv = (TextView) findViewById(R.id.poiNameTv);
		// The heading text comes from the "facebook-session" intent extra.
		poiNameTv.setText(getIntent().getStringExtra("facebook-session"));
	}

	@Override
	public final void onLocationResult(int resCode, int requestCode,
			Location location) {

	}

	@Override
	public final void onLocationCheckRequired() {
		finish();
	}

}
