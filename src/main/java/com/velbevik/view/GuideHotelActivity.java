package com.velbevik.view;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.fragment.ToolBarFragment;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.util.LinkedList;

public class GuideHotelActivity extends AbstractMtripActivity {

	private LinearLayout webViewContainer;
	protected WebView webView;
    private TextView titleView;
    /**
     * Ids of the articles shown, root -1 first; the last entry is the one on screen.
     */
    LinkedList<Integer> historyStack = new LinkedList<Integer>();
    View topNavigationBar;
    View toolbarView;
	
	@Override
    public final boolean shouldRegisterLocalReceiver() {
		return false;
	}
	
	/**
	 * Back handling. Example: stack [-1, 7, 9] becomes [-1, 7] and shows 7 with the navigation
	 * bar. The next call leaves [-1] and shows the root with the toolbar. The next leaves [] and
	 * falls through to WebView back or finish. One more call on the empty stack finishes at once.
	 */
	@Override
	public final void onLocationCheckRequired() {

		if (historyStack.isEmpty()) {
			finish();
		} else {
			historyStack.removeLast();

			int currentVisibleArticleId = historyStack.isEmpty() ? -1 : historyStack.getLast();

			if (!historyStack.isEmpty()) {

				if (currentVisibleArticleId == -1) {
					toolbarView.setVisibility(View.VISIBLE);
					topNavigationBar.setVisibility(View.GONE);
				} else {
					topNavigationBar.setVisibility(View.VISIBLE);
					toolbarView.setVisibility(View.GONE);
				}

				showHtml(getDatabase().getArticleSubjectAndHtml(currentVisibleArticleId));
				return;
				}
			}

		// Leaving deletes the intent's local file when flagged, as GuideGuestTelActivity does.
		if (!webView.isFocused() || !webView.canGoBack()) {

			Intent it = getIntent();
			if (it != null) {
				String url = it
						.getStringExtra("url_web_view_key");

				if (it.getBooleanExtra(
						"is_load_web_view_key", false)) {
					File file = new File(url);
					file.delete();
				}
			}
			finish();

		} else {
			webView.goBack();
		}

	}

	@Override
	public final void onLocationResult(int reqCode, int resultCode,
			Location location) {
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {

		super.onSetup(savedInstanceState);

		setContentView(R.layout.guide_hotel_activity);
		
		topNavigationBar = findViewById(R.id.topNavigationBarLL);
		
		titleView = (TextView) findViewById(R.id.titleTV);
		Intent it = getIntent();

		// Root entry; the showHtml call below loads article -1 to match it.
		historyStack.addLast(-1);
		
		topNavigationBar.setVisibility(View.GONE);

		// -18 is the default that marks that no background color was passed.
		int bg = it.getIntExtra("KW_VIEW_BKG", -18);

		String title = it.getStringExtra("title_key");
		if (title != null) {
            TextView textView = ((TextView) findViewById(R.id.titleTV));
			textView.setText(title);
		}

		webView = new WebView(this);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				try {

					if (url != null) {
						if (url.endsWith(".pdf")) {
							PdfLauncher.open(GuideHotelActivity.this, url);
							return true;
						}
					}

					if (!url.startsWith("articles://")) {

						if ((url != null) && url.contains("mailto")) {
							Intent emailInte = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
							startActivity(emailInte);
							return true;
						}
						GuideNavigator.getInstance().openInternalWebView(GuideHotelActivity.this, false, "", url);
						return true;

					} else {

						Integer id = Integer.valueOf(url.substring("articles://".length(), url.length()));

						// Ids of 0 or below change nothing, but the link is still consumed.
						if (id > 0) {

							toolbarView.setVisibility(View.GONE);
							topNavigationBar.setVisibility(View.VISIBLE);

							historyStack.addLast(id);
							showHtml(getDatabase().getArticleSubjectAndHtml(id));
						}
						return true;

					}

				} catch (Exception e) {
					AppUtils.logExceptionWithMessage(e, false, url);
				}

				return false;
			}

		});

		webView.getSettings().setJavaScriptEnabled(true);

		// titleView must already be found at this point, because showHtml sets its text.
		showHtml(getDatabase().getArticleSubjectAndHtml(-1));

		webViewContainer = (LinearLayout) findViewById(R.id.webviewLL);
		if (bg != -18) {
			webViewContainer.setBackgroundColor(bg);
			webView.setBackgroundColor(bg);
		} else {
			webView.setBackgroundColor(Color.WHITE);
			webView.setBackgroundResource(0);
		}

		webViewContainer.addView(webView);

		ToolBarFragment toolbar = (ToolBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.toolbarFragment);

		toolbar.highlightTab(R.id.shareRL);
		
		// Found last; only link and back handling use it, and they run after setup.
		toolbarView = findViewById(R.id.toolbarFragment);

	}

    @Override
    protected void onDestroy() {
		// The WebView is destroyed before its container is emptied and before the base class is
		// torn down.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		if (webViewContainer != null) {
			webViewContainer.removeAllViews();
			webViewContainer = null;
		}

		Intent inte = getIntent();
		inte.removeExtra("data_web_view_key");
		
		toolbarView = null;

		if (historyStack != null) {
			historyStack.clear();
			historyStack = null;
		}

        titleView = null;
		super.onDestroy();
	}

	protected final void showHtml(String[] Html) {
		if (Html != null) {
			Html[1] = MtripUtils.buildGuideHtml(getApplicationContext(), Html[1], getDatabase()
					.getCopyrightOwner(), true);
			
			titleView.setText(Html[0]);
	
			webView.loadDataWithBaseURL(null, Html[1], "text/html", "utf-8", null);
		}
	}
}
