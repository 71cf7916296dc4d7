package com.velbevik.view;

import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.reor_global.barbados.guide.R;

/**
 * Activite utilisee pour afficher les page "a propos".
 */
public class GuideAboutWebViewActivity extends WebViewActivity
{
	WebNavButtons pictureNavigator;
	/**
	 * Counts every URL the client intercepts, including PDF and mailto links that never load here.
	 */
	int pageLoadCount = 0;
	@Override
	protected final void onSetup(Bundle savedInstanceState)
	{
		super.onSetup(savedInstanceState);

		RelativeLayout previousRL = (RelativeLayout) findViewById(R.id.previousPictureRL);
		RelativeLayout nextRL = (RelativeLayout) findViewById(R.id.nextPictureRL);
		pictureNavigator = new WebNavButtons(this, previousRL, nextRL);

		// The same code 95 is sent again as a progress message each time a page finishes.
		sendHandlerMessage(95);
	}

	@Override
	protected void onDestroy()
	{
		// Both fields hold references back to this activity and are cleared before the superclass
		// teardown.
		pictureNavigator = null;
		if (webViewClient != null)
		{
			webViewClient = null;
		}
		super.onDestroy();
	}

	@Override
	protected final int getLayoutResId()
	{
		return R.layout.guide_about_web_view_activity;
	}

	/*
	 * Lorsque l'on accede a une page web dans cette activity, mais qu'un lien
	 * est cliquer sur cette page web contenant un .pdf ou un mailto:, il faut
	 * arreter de traiter la page et lancer le PDF ou le mailto:.
	 */
	WebViewClient webViewClient = new AboutWebViewClient(this);
	@Override
	protected final WebViewClient getWebViewClient()
	{
		return this.webViewClient;
	}

	@Override
	public final void onLocationCheckRequired()
	{
		this.finish();
	}
}
