/*
 * Shares a piece of text followed by the itinerary URL as HTML through ACTION_SEND, building the
 * intent in the background and starting it on the main thread. Like the picture tasks it sends
 * message 93 before and after, but it makes no checkStatus call.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.reor_global.barbados.guide.R;

public final class ShareTextTask extends AsyncTask<Object, Void, Intent> {
   
	final AbstractMtripActivity activity;

	public ShareTextTask(AbstractMtripActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Intent doInBackground(Object... objects) {
		return buildIntent(objects);
	}

	@Override
	protected final void onPostExecute(Intent intent) {

		if(!activity.isFinishing()) {

			if(intent != null) {
				activity.startActivity(intent);
			}

			activity.sendProgressMessage(93);

			super.onPostExecute(intent);
		}

	}

	@Override
	protected final void onPreExecute() {

		if(!activity.isFinishing() && activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {

			activity.sendHandlerMessage(93);

			super.onPreExecute();

		}

	}

	private Intent buildIntent(Object... params) {
		try {
			Intent shareIntent = null;

			// The condition amounts to params being non-null and non-empty; otherwise the result
			// is null and nothing is started.
			if(params != null && (params == null || params.length > 0)) {

				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/html");
				// params[0] must be a String or null; any other type throws and the catch logs it.
				String text = (String)params[0];
				// For the text Hello, the extra becomes Hello, two line breaks and then the URL,
				// once fromHtml converts the markup.
				text = AppUtils2.defaultIfEmpty(text, "") + "<br/><br/> ";
				shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(text+MtripUtils.getItineraryUrl(AppPreferences.getInstance(activity.getApplicationContext()).getItineraryId(activity.getApplicationContext()))));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_where_I_went_during_my_trip));
				shareIntent.setType("text/html");
			}
			return shareIntent;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return null;
	}

}
