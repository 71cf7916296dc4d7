/*
 * Routes link taps inside the about pages: PDF links go to the PDF launcher, mailto links to a
 * send intent, market links to the browser helper, and everything else loads in the same WebView.
 * When a page finishes loading, it resets the activity's navigation buttons and reports progress
 * 95 to the activity.
 */
package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.PdfLauncher;

import java.util.Locale;

final class AboutWebViewClient extends WebViewClient
{
	final GuideAboutWebViewActivity activity;
	AboutWebViewClient(GuideAboutWebViewActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String urlNewString)
	{
		// Counts every intercepted navigation, including ones handed off to other apps.
		activity.pageLoadCount++;
		try
		{
			// The .pdf suffix test is case-sensitive, unlike the two prefix tests below, which
			// lowercase the URL first.
			if (urlNewString != null && urlNewString.endsWith(".pdf"))
			{
				PdfLauncher.openPdf(activity, urlNewString);
			}
			else if ((urlNewString != null) && urlNewString.toLowerCase(Locale.getDefault()).startsWith("mailto:"))
			{
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(urlNewString));
				activity.startActivity(i);
			}
			else if (urlNewString != null && urlNewString.toLowerCase(Locale.getDefault()).startsWith("market://"))
			{
				GuideNavigator.getInstance().openUrlInBrowser(urlNewString, activity);
			}
			else
			{
				view.loadUrl(urlNewString);
			}
		}
		catch (Exception exception)
		{
			view.loadUrl(urlNewString);
		}
		// Returning true tells the WebView not to load the URL itself; the branches above decide
		// where it goes.
		return true;
	}
	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		// Skipped once the activity is finishing, so nothing is updated on a closing screen.
		if (!activity.isFinishing())
		{
			if (activity.pictureNavigator != null)
			{
				activity.pictureNavigator.setItemsAt(null, -1);
			}
			activity.sendProgressMessage(95);
		}
	}
}
