/*
 * Routes links tapped in the other-destinations web page. shouldOverrideUrlLoading checks the URL
 * in a fixed order: a PDF link opens through PdfLauncher, and a link containing the database's
 * destination URL (case ignored) reloads data. A link with "?id=" launches the named installed app
 * or, if that app is not installed and the device is online, opens the link in a browser.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import java.util.Locale;

public class GuideOthersDestinationsActivity extends WebViewActivity
{

	@Override
	protected final WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
			public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				try {
					// The ".pdf" suffix check is case-sensitive, unlike the destination check
					// below.
					if (url != null && url.endsWith(".pdf")) {
						PdfLauncher.openPdf(GuideOthersDestinationsActivity.this, url);
					} else if (url != null
							&& url.toLowerCase(Locale.getDefault()).contains(
									GuideOthersDestinationsActivity.this
											.getDatabase()
											.getDestinationUrl()
											.toLowerCase(Locale.getDefault()))) {
						GuideNavigator.getInstance().loadDataAsync(
								GuideOthersDestinationsActivity.this,
								GuideOthersDestinationsActivity.this
										.getDatabase());
					} else if (url != null && url.indexOf("?id=") > 0) {

						// Everything after "?id=" becomes the package name. Example: "...?id=abc"
						// gives "abc". The index must be above 0, so a URL that starts with "?id="
						// is ignored.
						final String appName = url.substring(url.indexOf("?id=") + 4);

						if (MtripUtils.isPackageAvailable(appName, GuideOthersDestinationsActivity
								.this.getApplicationContext())) {

							MtripUtils.launchPackage(appName, GuideOthersDestinationsActivity.this);

						} else if (GuideOthersDestinationsActivity.this.ensureInternetConnected(R.
								string.You_are_not_connected_to_the_Internet)) {
							GuideNavigator.getInstance().openExternalUrlInBrowser(url,
									GuideOthersDestinationsActivity.this);
						}
					}
				} catch (final Exception e) {
					// Failures are logged with the URL, and the tap is still consumed.
					AppUtils.logExceptionWithMessage(e,
							true, " Can't launch " + url);
					return true;
				}
				return true;
			}
		};
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.guide_others_destinations_activity;
	}

	@Override
	protected final int getTitleResId() {
		// 0 is returned as the title resource.
		return 0;
	}

	@Override
	protected final void onSetup(final Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		this.trackScreenIfEnabled("Others/Other_Destinations", true);
	}

	@Override
	public final void onLocationCheckRequired() {
		this.finish();
	}
}
