/*
 * Holds the contact row at the top of the voyage list, with entries for talking to the agency,
 * reading about the trip and opening trip documents, and routes their clicks. Visibility is set
 * from the activity's flags when the holder is built, and updateVisibility refreshes it on each
 * bind. The about-your-trip text is loaded off the UI thread before its screen opens.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class GuideVoyageContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	final GuideVoyageAdapter adapter;
	private final View aboutYourTripLayout;
	private final View tripDocumentsView;

	public GuideVoyageContactHolder(GuideVoyageAdapter adapter, View view) {
		super(view);

		this.adapter = adapter;
		final View talkToUsLL = view.findViewById(R.id.talkToUsLL);
		// Only with logoPending does the talk-to-us entry get a listener; updateVisibility never
		// touches it, so it keeps the state it had when the holder was created.
		if (! adapter.activity.logoPending) {
			talkToUsLL.setVisibility(View.GONE);
		} else {
			talkToUsLL.setOnClickListener(this);
		}
		
		aboutYourTripLayout = view.findViewById(R.id.aboutYourTripLL);
		view.findViewById(R.id.aboutYourTripBtn);
		aboutYourTripLayout.setOnClickListener(this);
		
		tripDocumentsView = view.findViewById(R.id.tripDocumentsTV);
		if (adapter.activity.currentVoyage != null && adapter.activity.currentVoyage.hasTripDocuments) {
			tripDocumentsView.setVisibility(View.VISIBLE);
			tripDocumentsView.setOnClickListener(this);
		} else {
			tripDocumentsView.setVisibility(View.GONE);
		}
		
		final View ll = view.findViewById(R.id.myStiLL);
		if (ll != null) {
			ll.setVisibility(View.GONE);
		}
	}
	
	public void updateVisibility() {
		// hasUpdates alone decides whether the about-your-trip entry shows, though the constructor
		// left it visible.
		aboutYourTripLayout.setVisibility(adapter.activity.hasUpdates ? View.VISIBLE : View.GONE);
		tripDocumentsView.setVisibility(adapter.activity.currentVoyage != null && adapter.activity.currentVoyage.hasTripDocuments ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myStiLL) {
			// This entry is hidden and has no action.
		} else  if (v.getId() == R.id.tripDocumentsTV) {
			adapter.activity.openTripDoc();
		} else   if (v.getId() == R.id.talkToUsLL) {
			GuideNavigator.getInstance().openYourAgency(adapter.activity);
		} else  if (v.getId() == R.id.aboutYourTripLL) {
			(new AsyncTask() {
				@Override
				protected String doInBackground(Object[] objects) {
					return loadAboutText();
				}
				
				@Override
				protected void onPostExecute(Object o) {
					String aboutText = (String) o;
					super.onPostExecute(aboutText);
					// Navigation is skipped if the activity started finishing while the text was
					// loading.
					if (!adapter.activity.isFinishing()) {
						GuideNavigator.getInstance().openAboutVoyage(adapter.activity, aboutText, adapter.activity.getString(R.string.About_your_trip));
					}
				}
				
				private String loadAboutText() {
					String aboutText = null;
					try {
						aboutText = adapter.activity.getLocalDatabase().removeInactiveVisits();
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
					return aboutText;
				}
			}).execute();
		}
	}
}
