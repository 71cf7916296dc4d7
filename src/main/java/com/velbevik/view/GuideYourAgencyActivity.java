/*
 * Shows the agency's contacts in one text view. The group info is read from the local database on
 * a background thread, and its non-blank fields are joined into lines on the main thread. A
 * location result is ignored, and a required location check closes the screen.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.velbevik.model.GroupInfo;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * The agency that sold the voyage: its name and contacts (the voyage's group info), so that the
 * traveller can reach it.
 */
public class GuideYourAgencyActivity extends AbstractMtripActivity {

	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
	}

	@Override
	public final void onLocationCheckRequired() {
		finish();
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_your_agency_activity);
		final TextView contactsTV = (TextView) findViewById(R.id.agencyContactsTV);
		// The database read runs off the main thread, and onPostExecute sets the text back on the
		// main thread.
		new AsyncTask<Void, Void, GroupInfo>() {
			@Override
			protected GroupInfo doInBackground(Void... params) {
				return getLocalDatabase().buildCityAreaJoin();
			}

			@Override
			protected void onPostExecute(GroupInfo agency) {
				// A closing screen or missing group info leaves the text view as the layout set
				// it.
				if (isFinishing() || agency == null) {
					return;
				}
				// one line for each contact the agency gave
				StringBuilder lines = new StringBuilder();
				// Trim drops the joining space when zip is empty, so "" and "X" give "X".
				for (String line : new String[] {agency.name, agency.phone, agency.email, agency.website, agency.address1,
						agency.address2, (agency.zip + " " + agency.city).trim(), agency.country}) {
					if (!AppUtils.isBlankString(line)) {
						lines.append(lines.length() > 0 ? "\n" : "").append(line);
					}
				}
				contactsTV.setText(lines);
			}
		}.execute();
	}
}
