package com.velbevik.view;

/**
 * A general information page, opened from the general information list.
 */
public class InfoTabWebViewActivity extends WebViewActivity {
}
