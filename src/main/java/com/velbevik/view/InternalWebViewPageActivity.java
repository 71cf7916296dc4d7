/*
 * Shows a web page inside the app and intercepts every link it opens. The WebViewClient returned
 * by getWebViewClient sends URLs ending in ".pdf" to PdfLauncher and loads all other URLs in the
 * same view. When a page finishes, it resets the navigation buttons and hides the progress
 * indicator, unless the activity is finishing. onSetup wires the previous/next panels into
 * WebViewNavigationButtons and adds a close button and a button that opens the intent's URL in an
 * external browser. onDestroy drops the button and client references.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.PdfLauncher;
import com.reor_global.barbados.guide.R;

public class InternalWebViewPageActivity extends WebViewActivity {

    /**
     * Created in onSetup and cleared in onDestroy, so it is null before setup and after
     * destruction; onPageFinished checks for that.
     */
    WebViewNavigationButtons navigationButtons;

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url_webview) {
            // PDF links are handed over instead of being loaded in the web view
            if ((url_webview != null) && (url_webview.endsWith(".pdf"))) {
                PdfLauncher.open(InternalWebViewPageActivity.this, url_webview);
            } else {
                view.loadUrl(url_webview);
            }
            // Returning true tells the WebView that the app handled the URL itself, so the default
            // loading is skipped in both branches.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Skips the UI updates when a page finishes after finish() was called, for example
            // through the close button.
            if (isFinishing() == false) {
                if (navigationButtons != null) {
                    navigationButtons.setItemsAt(null, -1);
                }

                // Hides the progress indicator that onSetup shows with the same argument.
                hideProgress(95);
            }
        }
    };

    @Override
    protected final WebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);

        RelativeLayout previousPicturepanel = (RelativeLayout) findViewById(R.id.previousPictureRL);
        RelativeLayout nextPicturePanel = (RelativeLayout) findViewById(R.id.nextPictureRL);

        navigationButtons = new WebViewNavigationButtons(this, previousPicturepanel, nextPicturePanel);

        findViewById(R.id.openInWebViewBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        // Progress is shown only when the launching intent sets this extra to true; without the
        // extra, the default false leaves it hidden.
        if (getIntent().getBooleanExtra("is_load_web_view_key", false)) {
            showProgress(95);
        }

        findViewById(R.id.openInBrowserBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The URL is read from the intent on each click, so the browser gets the starting
                // URL, not the page the web view may have moved to since.
                GuideNavigator.getInstance().openExternalUrlInBrowser(getIntent().getStringExtra("url_web_view_key"), InternalWebViewPageActivity.this);
            }
        });
    }

    @Override
    public final void closeAndCleanUp() {
        finish();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.internal_web_view_activity;
    }

    @Override
    protected void onDestroy() {
        // Both references are cleared before the base teardown, and onPageFinished tolerates a
        // null navigationButtons.
        navigationButtons = null;

        if (this.webViewClient != null) {
            this.webViewClient = null;
        }

        super.onDestroy();
    }

}
