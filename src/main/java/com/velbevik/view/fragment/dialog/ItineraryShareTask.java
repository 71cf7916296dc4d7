/*
 * Builds an itinerary share intent off the main thread, then starts it and closes the share
 * dialog. The background step reads the itinerary from the fragment's DAO. The result step runs
 * back on the main thread and acts only while the fragment's activity is still present.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Intent;
import android.os.AsyncTask;

import com.velbevik.model.LabelValue;
import com.velbevik.util.AppUtils;

final class ItineraryShareTask extends AsyncTask<Void, Void, Intent> {

	final ShareOptionsDialogFragment fragment;

	ItineraryShareTask(ShareOptionsDialogFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected final Intent doInBackground(Void[] params) {
		return buildItineraryIntent();
	}

	@Override
	protected final void onPostExecute(Intent intent) {
		super.onPostExecute(intent);
		if (!this.fragment.isActivityGone()) {
			try {
				if (intent != null) {
					this.fragment.getActivity().startActivity(intent);
				}
				this.fragment.dismiss();
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	/**
	 * Any failure, such as a null itinerary, is logged and yields null, so onPostExecute skips
	 * startActivity but still dismisses the dialog.
	 */
	private Intent buildItineraryIntent() {
		try {
			LabelValue itineraryTo = this.fragment.getDaoV().getItineraryToShare();
			Intent shareIntent = new Intent("android.intent.action.SEND");
			shareIntent.setType("text/html");
			shareIntent.putExtra("android.intent.extra.TEXT", AppUtils.fromHtml(itineraryTo.value));
			shareIntent.putExtra("android.intent.extra.SUBJECT", itineraryTo.name);
			return shareIntent;
		} catch (Exception e) {
			AppUtils.logException(e, false);
			return null;
		}
	}
}
