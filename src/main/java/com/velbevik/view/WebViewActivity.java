package com.velbevik.view;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Shows a web page, or an HTML text, in a web view put in the layout's webviewLL container.
 * The intent gives the text ("data_web_view_key"), the address ("url_web_view_key"), whether to
 * load the address rather than show the text ("is_load_web_view_key") and the title
 * ("title_key"). Subclasses choose the layout, the title and the web view client.
 */
public class WebViewActivity extends AbstractMtripActivity {

	protected WebView webView;

	@Override
	protected void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(getLayoutResId());

		final String title = getTitleResId() != 0 ? getString(getTitleResId()) : getIntent().getStringExtra("title_key");
		final View titleView = findViewById(R.id.titleTV);
		if (titleView instanceof TextView && title != null)
			((TextView) titleView).setText(title);
		final View openInBrowser = findViewById(R.id.openInBrowserBtn);
		if (openInBrowser != null && !getIntent().getBooleanExtra("show_best_app_new", true))
			openInBrowser.setVisibility(View.GONE);

		createWebView();
		loadPage(getIntent().getStringExtra("data_web_view_key"), getIntent().getStringExtra("url_web_view_key"),
				Boolean.valueOf(getIntent().getBooleanExtra("is_load_web_view_key", false)));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void createWebView() {
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		final WebViewClient client = getWebViewClient();
		webView.setWebViewClient(client != null ? client : new WebViewClient());
		final View container = findViewById(R.id.webviewLL);
		if (container instanceof ViewGroup)
			((ViewGroup) container).addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		else
			setContentView(webView);
	}

	/**
	 * Loads the address when load is true, else shows the HTML text with the address as its
	 * base.
	 */
	protected void loadPage(String data, String url, Boolean load) {
		if (webView == null)
			return;
		if (load.booleanValue() && !AppUtils.isBlankString(url))
			webView.loadUrl(url);
		else
			webView.loadDataWithBaseURL(url, data == null ? "" : data, "text/html", "utf-8", null);
	}

	protected int getLayoutResId() {
		return R.layout.guide_about_web_view_activity;
	}

	/** A title string resource, or 0 to take the intent's title. */
	protected int getTitleResId() {
		return 0;
	}

	protected WebViewClient getWebViewClient() {
		return new WebViewClient();
	}

	/** Run by the back key; finishes the screen. */
	protected void closeAndCleanUp() {
		finish();
	}

	@Override
	public void onLocationCheckRequired() {
		closeAndCleanUp();
	}

	@Override
	public void onLocationResult(int action, int result, Location location) {
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
