/*
 * Shows one advertisement image loaded from the database in the background. The screen then leaves
 * in one of three ways: on its own after four seconds, through the close button, or at once when
 * there is no ad. A tap on the image follows the ad's link. A guide-scheme link is resolved to a
 * point of interest, whose id and name are written into settings under this class's key getters.
 * Any other link opens in the internal web view. Leaving either finishes the activity or opens the
 * guide, depending on the KY_AUTO_CLOSE intent extra.
 */
package com.velbevik.view;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.async.BackgroundTask;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.poi.GuideHtmlPoiAdsActivity;
import com.reor_global.barbados.guide.R;

public class GuideAdsActivity extends AbstractMtripActivity implements
		PageUrlSource {
	/**
	 * Holds the ad's tracking name, read from the third ad field once loading succeeds. It stays
	 * null until then, so a close tap before loading passes null to checkStatus.
	 */
	String adName;

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_ads_activity);
		final ImageLoader imageLoader = getImageLoader();

		final ImageView pictureView = (ImageView) findViewById(R.id.pictureAttractionDescription);
		imageLoader.setEmptyVisibility(View.GONE);

		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				return getDatabase().getAds();
			}

			@Override
			protected void onPostExecute(Object result) {
				// The ad array is read by position: index 0 is the image file name, 1 the tap
				// link, 2 the tracking name and 3 a path segment of the image URL.
				final String ad[] = (String[]) result;
				// Does nothing when the result arrives after the activity started finishing, or
				// when the layout has no picture view.
				if (!isFinishing() && (pictureView != null)) {
					// With no ad to show, the screen leaves at once instead of staying empty.
					if (ad == null) {
						closeAds();
					} else {
						adName = ad[2];
						checkStatus("ads", "view", adName);
						// Each shown ad resets the KEY_PUB_COUNT setting to zero.
						settings.setInt("KEY_PUB_COUNT", 0);
						imageLoader
								.displayImageThumb(
										ad[0],
										"https://cdn.guide.example/img/" + ad[3]
												+ "/original/"
												+ Synchronisation.urlEncode(ad[0]),
										pictureView, getApplicationContext(),
										false,
										StoragePaths.getInstance(
												getApplicationContext())
												.getActivePicturesDir(
														getApplicationContext()),
										true);
						// The picture becomes tappable only when the link is non-blank; otherwise
						// the ad waits for the timer or the close button.
						if (!AppUtils.isBlankString(ad[1])) {
							pictureView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										checkStatus("ads", "tap", adName);
										String url = ad[1];
										if (!AppUtils.isBlankString(url)) {
											if (url.startsWith("guide://")) {
												// For guide links, the view-pager and map-mode flags
												// are cleared first. Then the POI id, its name and
												// position zero are stored under this screen's
												// session-scoped keys, and the HTML POI page is
												// opened.
												settings.setBoolean(getHash(),
														false);
												settings.setBoolean(
														getBaseUrl(), false);

												// The POI name is the link text after its first
												// twelve characters, looked up by findPoiId with the
												// "zattraction" argument.
												String name = url.substring(12,
														url.length());

												final int id = getDatabase()
														.findPoiId(name,
																"zattraction");
												settings.setInt(getFileName(),
														id);
												settings.setString(
														getFormat(),
														getDatabase().getPoiName(
																id));
												settings.setInt(
														getGuideName(), 0);
												GuideNavigator
														.getInstance()
														.openHtmlPoi(
																GuideAdsActivity.this,
																GuideHtmlPoiAdsActivity.class);
											} else {
												GuideNavigator
														.getInstance()
														.openInternalWebView(
																GuideAdsActivity.this,
																true, "", url);
											}
										}
									} catch (Exception e) {
										// A failure while handling a tap is logged and swallowed,
										// so the ad stays on screen.
										AppUtils.logException(e, false);
									}
								}
							});
						}

						// Closes the ad after 4000 ms unless the user left earlier; closeAds
						// returns without acting once the activity is finishing.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								closeAds();
							}
						}, 4000);

					}
				}
			}
		}.execute();
		TextView closePub = (TextView) findViewById(R.id.closePub);
		closePub.setTypeface(FontLoader.iconFont(getApplicationContext()));
		closePub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Records a close event, then leaves the same way closeAds does, but without its
				// isFinishing check.
				checkStatus("ads", "close", adName);
				if (getIntent().getBooleanExtra("KY_AUTO_CLOSE", false)) {
					finish();
				} else {
					GuideNavigator.getInstance().openGuide((Context) GuideAdsActivity.this);
				}
			}
		});
	}

	public final void closeAds() {
		if (!isFinishing()) {
			if (getIntent().getBooleanExtra("KY_AUTO_CLOSE", false)) {
				finish();
			} else {
				GuideNavigator.getInstance().openGuide((Context) GuideAdsActivity.this);
			}
		}
	}

	@Override
	public final String getFormat() {
		// Each key getter joins a fixed prefix, the runtime class name and the current session id,
		// calling SessionUtils.init first every time. Values stored under these keys therefore
		// stay apart from other classes and other sessions.
		String clsName = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + clsName + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getBaseUrl() {
		String clsName = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_MAP_MODE_" + clsName + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final void onLocationCheckRequired() {

	}

	@Override
	public final String getCountry() {
		return null;
	}

	@Override
	public final String getGuideId() {
		return null;
	}

	@Override
	public final String getEmail() {
		return null;
	}

	@Override
	public final String getFileName() {
		String clsName = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "id_poi_key_of_br_" + clsName + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getGuideName() {
		String clsName = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "CURRENT_POSITION_POI_" + clsName + "_"
				+ SessionUtils.getSessionId();
	}

	@Override
	public final String getHash() {
		String clsName = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_" + clsName + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final void onLocationResult(int resCode, int requestCode,
			Location location) {

	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}


}
