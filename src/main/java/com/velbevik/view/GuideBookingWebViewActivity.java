/*
 * Shows a booking page in a web view with share and previous/next buttons. On start it dismisses
 * the notification named by the NOTIFICATION_ID extra, then sends message 95. onPageFinished
 * answers that with progress message 95 after each page load. Links ending in .pdf open through
 * PdfLauncher, while all other links load in the same view. Settings keys are built from a prefix,
 * this class name and the session id.
 */
package com.velbevik.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.velbevik.storage.PdfLauncher;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.HtmlUtils;
import com.reor_global.barbados.guide.R;

public class GuideBookingWebViewActivity extends WebViewActivity implements PageUrlSource {

	BookingWebNavButtons pictureSlider;

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);

		Intent intent = getIntent();

		// -1 is the default for a missing extra, so only a real id leads to a cancel.
		if ((intent != null)
				&& (intent.getIntExtra("NOTIFICATION_ID", -1) != -1)) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", -1));
		}
		View shareEmailBtn = findViewById(R.id.shareEmailBtn);
		shareEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the text HtmlUtils.link builds from the page URL extra.
				new ShareTextTask(GuideBookingWebViewActivity.this)
						.execute(HtmlUtils.link(getIntent().getStringExtra(
								"url_web_view_key"), " "));
			}
		});

		RelativeLayout previousPictureRL = (RelativeLayout) findViewById(R.id.previousPictureRL);
		RelativeLayout nextPictureRL = (RelativeLayout) findViewById(R.id.nextPictureRL);
		pictureSlider = new BookingWebNavButtons(this, previousPictureRL,
				nextPictureRL);

		sendHandlerMessage(95);
	}

	@Override	
	protected void onDestroy() {
		// Dropping both references means getWebViewClient returns null after destroy;
		// onPageFinished checks the slider for null for the same reason.
		pictureSlider=null;
		if(webViewClient!=null){
			webViewClient = null;
		}
		super.onDestroy();	
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.guide_booking_web_view_activity;
	}

	@Override
	protected final WebViewClient getWebViewClient() {
		return webViewClient;
	}

	/**
	 * Created by a field initializer, so it already exists when onSetup runs.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both branches return true, so the web view never loads a link by itself; non-PDF
			// URLs are loaded explicitly into the same view.
			if ((url != null) && url.endsWith(".pdf")) {
				PdfLauncher.open(GuideBookingWebViewActivity.this, url);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A page that finishes loading after the activity started closing changes nothing.
			if (!isFinishing()) {
				if (pictureSlider != null) {
					// Refreshes the nav buttons with no items and index -1 on each finished load.
					pictureSlider.setItemsAt(null, -1);
				}
				sendProgressMessage(95);
			}

		}
	};

	@Override
	public final void onLocationCheckRequired() {
		finish();
	}

	@Override
	public final String getFormat() {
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

}
