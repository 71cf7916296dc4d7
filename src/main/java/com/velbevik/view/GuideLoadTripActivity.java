/*
 * Builds the saved-trips screen. onSetup inflates the layout, builds a medium date format in the
 * settings locale, and gives the RecyclerView a vertical layout. It then fetches the account's
 * trips on a background AsyncTask and attaches a LoadTripAdapter over them on the UI thread.
 * Leaving the screen goes back to its parent.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.TravelSummary;
import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Lists the trips saved in the user's account; a tap loads one as the current trip (LoadTripTask).
 */
public class GuideLoadTripActivity extends AbstractMtripActivity {

	RecyclerView tripListView;

	DateFormat dateFormat;

	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
	}

	@Override
	public final void onLocationCheckRequired() {
		GuideNavigator.getInstance().openParent(this);
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_load_trip_activity);
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, settings.locale);
		tripListView = (RecyclerView) findViewById(R.id.tripListRV);
		tripListView.setLayoutManager(new LinearLayoutManager(this));
		// The trips come through AuthService off the UI thread, and onPostExecute hands the result
		// back on the UI thread.
		new AsyncTask<Void, Void, ArrayList<TravelSummary>>() {

			@Override
			protected ArrayList<TravelSummary> doInBackground(Void... params) {
				try {
					return new AuthService(getApplicationContext(), getDatabase()).fetchTrips();
				} catch (Exception e) {
					// A failed fetch is logged and passed on as null, so the task itself never
					// throws.
					AppUtils.logException(e, false);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<TravelSummary> trips) {
				// No adapter is attached if the activity began finishing while the fetch ran.
				if (!isFinishing()) {
					tripListView.setAdapter(new LoadTripAdapter(GuideLoadTripActivity.this, trips));
				}
			}
		}.execute();
	}
}
