/*
 * Shows the satisfaction survey row and opens the survey in the in-app web view. loadSurvey parses
 * the row's JSON column into title, URL and affiliate fields and keeps them per locale, so later
 * binds skip parsing. onClick uses those fields, filling in the URL in the background when the
 * JSON marks it as a template.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import org.json.JSONObject;

final class GuideVoyageSurveyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	String title;
	String localeKey;
	String url;
	boolean urlIsTemplate = false;
	String affiliateId;
	String affiliateSubId;
	TextView surveyButton;
	final GuideVoyageAdapter adapter;

	public GuideVoyageSurveyHolder(GuideVoyageAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		surveyButton= (TextView) view.findViewById(R.id.surveyBtnTv);
		view.findViewById(R.id.satisfactionSurveyBtn).setOnClickListener(this);
	}

	public void loadSurvey(Cursor cursor) {
		try {
			// Returns early when title and URL are already loaded and the locale is null or
			// unchanged, so a locale change forces a reparse; the finally block still sets the
			// button text on this early return.
			if (! AppUtils.isEmpty(title) && ! AppUtils.isEmpty(url) && (adapter.activity.settings.locale == null || adapter.activity.settings.locale.toString().equalsIgnoreCase(localeKey))) {
				return;
			}
			final JSONObject json = new JSONObject(cursor.getString(adapter.activity.jsonColumn));
			if (!adapter.activity.isFinishing()) {
				final JSONObject locales  = json.optJSONObject("translations");
				// The title is looked up in this order: the translation for the locale's language,
				// then "name"; when the translations object is missing or empty, "name" is used
				// directly.
				if (locales != null && locales.length() > 0) {
					if (adapter.activity.settings.locale != null) {
						title = locales.optString(adapter.activity.settings.locale.getLanguage());
					}
					if (AppUtils.isEmpty(title)) {
						title = json.optString("name");
					} 
				} else {
					title = json.optString("name");
				}
				if (adapter.activity.settings.locale != null) {
					localeKey = adapter.activity.settings.locale.toString();
				}
				url = json.optString("url");
				urlIsTemplate = json.optBoolean("url_is_template");
				affiliateId =json.optString("affiliate_id");
				affiliateSubId = json.optString("affiliate_sub_id");
			}
		} catch (Exception e) {
			// On failure the button is cleared here, but finally then sets it to whatever title
			// holds, which may come from an earlier bind or be null.
			if (surveyButton != null) {
				surveyButton.setText("");
			}
			AppUtils.logException(e, false);
		} finally {
			if (surveyButton != null) {
				surveyButton.setText(title);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.satisfactionSurveyBtn) {
			// Template URLs are filled with the affiliate ids, the language and the cached trip
			// off the UI thread.
			if (urlIsTemplate) {
				(new AsyncTask() {
					@Override
					protected String doInBackground(Object[] objects) {
						return loadTemplatedUrl();
					}

					@Override
					protected void onPostExecute(Object o) {
						String templatedUrl = (String) o;
						super.onPostExecute(templatedUrl);
						// An empty result opens nothing.
						if (!AppUtils.isEmpty(templatedUrl)) {
							GuideNavigator.getInstance().openInternalWebView(adapter.activity, false, title, templatedUrl);
						}
					}

					private String loadTemplatedUrl() {
						String result = null;
						try {
							result = MtripUtils.applyAffiliateParams(url, affiliateId, affiliateSubId, adapter.activity.settings.locale.getLanguage(), "", AppPreferences.getCachedTrip(adapter.activity.getLocalDatabase()));
						} catch (Exception e) {
							// Any failure while filling in the template falls back to the raw URL.
							AppUtils.logException(e, false);
							result = url;
						}
						return result;
					}
				}).execute();
			} else {
				GuideNavigator.getInstance().openInternalWebView(adapter.activity, false, title, url);
			}
		}
	}
}
