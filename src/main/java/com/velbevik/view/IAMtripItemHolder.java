/*
 * Guide row holder that binds the image, title, status label and separator for one guide. On click
 * it opens the guide, checks its files first, or shows the in-app dialog. bind passes the guide id
 * to the base bindGuide so the progress view shows the download state. performAction saves the
 * guide id to the session. Guides with any of three preferences set are checked on a background
 * AsyncTask, which first marks the loading key that bindGuide tests. When the task ends it loads
 * the guide or repeats the file check on the main thread. Other guides load directly when they are
 * the activity's pending key; otherwise the in-app dialog opens.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.model.LocalizedTitle;
import com.velbevik.model.PoiFilter;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.dialog.GuideInAppDialog;
import com.reor_global.barbados.guide.R;

import java.util.Locale;

/**
 * The Class IAMtripItemHolder.
 */
final class IAMtripItemHolder extends DownloadItemHolder {

	/** The photo view. */
	public ImageView photoView;

	/** The title view. */
	public final TextView titleView;

	/** The status view. */
	public TextView statusView;

	/** The separator view. */
	private View separatorView;

	/** The guide id. */
	public String guideId2;

	/** The status visible. */
	public boolean statusVisible;

	/** The activity reference. */
	final GuideIAMtripActivity activity5;

	/**
	 * Instantiates a new iA mtrip item holder.
	 * 
	 * @param guideIAMtripActivity
	 *            the guide iA mtrip activity
	 * @param view
	 *            the item view
	 */
	public IAMtripItemHolder(GuideIAMtripActivity guideIAMtripActivity, View view) {
		super(guideIAMtripActivity, view);
		activity5 = guideIAMtripActivity;
		// The whole row is clickable, and the base onClick sends row clicks to performAction.
		view.setTag(this);
		view.setOnClickListener(this);
		separatorView = view.findViewById(R.id.separatorIV);
		photoView = (ImageView) view.findViewById(R.id.photoIV);
		// Integer division sets the photo height; for example, a 1920-pixel screen and a tier
		// value of 4 give 480.
		photoView.getLayoutParams().height = AppPreferences.getInstance(view.getContext()).screenHeight
				/ AppPreferences.getTierThree();
		titleView = (TextView) view.findViewById(R.id.poiTitleTV);
		statusView = (TextView) view.findViewById(R.id.guideStatueTV);
	}

	/**
	 * Bind.
	 * 
	 * @param loaclizedtitle
	 *            the localized title
	 * @param nextLocalizedTitle
	 *            the next localized title
	 */
	public final void bind(final LocalizedTitle loaclizedtitle, final LocalizedTitle nextLocalizedTitle) {
		// The progress view is bound first; the base class stores the id it is given.
		bindGuide(loaclizedtitle.simpleName, null);
		separatorView.setVisibility(View.VISIBLE);

		// The separator is hidden when no entry follows or when the next entry is downloaded,
		// which the adapter shows as a header.
		if (nextLocalizedTitle == null) {
			separatorView.setVisibility(View.GONE);
		} else if (nextLocalizedTitle.isDownloaded) {
			separatorView.setVisibility(View.GONE);
		}

		statusVisible = loaclizedtitle.isFreeNow;
		statusView.setVisibility(loaclizedtitle.isFreeNow ? View.VISIBLE : View.GONE);
		final Context applicationContext = activity5.getApplicationContext();
		if (loaclizedtitle.simpleName != null) {
			activity5.getImageLoader().load(
					loaclizedtitle.simpleName.toLowerCase(Locale.getDefault()) + activity5.imageSuffix,
					"graphics", photoView, applicationContext, false,
					StoragePaths.getInstance(activity5.getApplicationContext()).getUserGraphicsDir(
							loaclizedtitle.simpleName.toLowerCase(Locale.getDefault())), true);
		} else {
			// Clearing the image keeps a recycled row from showing the previous guide's picture.
			photoView.setImageBitmap(null);
		}

		guideId = loaclizedtitle.simpleName;
		// The base name, not the full id, is the key for the preference checks in performAction.
		guideId2 = loaclizedtitle.getBaseName();
		titleView.setText(loaclizedtitle.getTitle(applicationContext));
	}

	@Override
	protected final void performAction() {
		// Clicks are ignored while a restore is pending or the activity is finishing.
		if (!activity5.restorePending && !activity5.isFinishing()) {
			final Context applicationContext = activity5.getApplicationContext();
			SessionUtils.saveGuideId(guideId, applicationContext);
			final boolean alwaysShow = AppPreferences.isAlwaysShowAccommodation(guideId2, applicationContext);
			if (AppPreferences.isListPoiAroundMe(guideId2, applicationContext)
					|| AppPreferences.hasCityAreaNameTranslated(guideId2, applicationContext) || alwaysShow) {
				SessionUtils.setLoading(false, applicationContext);
				// Checks the guide files in the background, then prompts for or syncs the download.
				final class PoiFilterLoading extends AsyncTask {

					@Override
					protected final Object doInBackground(final Object... args) {
						return loadPoiFilter();
					}

					private PoiFilter loadPoiFilter() {
						PoiFilter filter = null;
						try {
							// This sets the same HAS_DEFAULT_FAVORITE_<hash>--1 key that bindGuide
							// reads to show the loading state. It runs on the worker thread before
							// the file check.
							activity5.settings.markFlag("HAS_DEFAULT_FAVORITE_" + guideId.hashCode() + "--1");
							filter = MtripDataHandlerHelper.getFileCheckingStatus(
									activity5.getApplicationContext(), guideId, false, -1);
						} catch (final Exception e) {
						}
						return filter;
					}

					@Override
					protected final void onPostExecute(final Object filter) {

						final PoiFilter result = (PoiFilter) filter;
						super.onPostExecute(result);

						// The guide is accepted only with a non-null result, settings present, a
						// complete or fully matching filter, and an activity that is still alive.
						if ((result != null) && (activity5.settings != null)
								&& (result.matchesAll() || !result.isIncomplete()) && !activity5.isFinishing()) {

							activity5.settings.setSecureBoolean(
									"HAS_DEFAULT_FAVORITE_" + result.tagName.hashCode() + "--1", true);
							// A complete result that does not match everything starts another file
							// check before deciding whether to load.
							if (!result.matchesAll()) {
								MtripDataHandlerHelper.getFileCheckingStatus(activity5, guideId, false, -1);
							}
							// The guide loads only while this message flag is unset; otherwise the
							// flag is marked again and nothing is loaded.
							if (!activity5.settings.isSecureFlag("HAS_DOWNLOADING_MSG" + guideId)) {
								activity5.loadGuide(guideId);
							} else {
								activity5.settings.markFlag("HAS_DOWNLOADING_MSG" + guideId);
							}
						} else {
							// A failed or incomplete check starts the file check again, this time
							// with the activity as context.
							MtripDataHandlerHelper.getFileCheckingStatus(activity5, guideId, false, -1);
						}
					}

					@Override
					protected final void onPreExecute() {
						super.onPreExecute();
					}
				}

				(new PoiFilterLoading()).execute(new Void[0]);
			} else {
				// A guide that matches the pending key clears that key and loads directly, without
				// the dialog.
				if (guideId.equalsIgnoreCase(activity5.pendingKey)) {
					activity5.resetPendingKey();
					SessionUtils.setLoading(true, applicationContext);
					activity5.loadGuide(guideId);
				} else {
					SessionUtils.setLoading(true, applicationContext);
					GuideInAppDialog.display(activity5.getSupportFragmentManager());
				}
			}

		}
	}
}
