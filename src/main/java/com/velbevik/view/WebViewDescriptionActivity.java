package com.velbevik.view;

/**
 * A POI's full description ("ID_POI_KEY"), shown over the POI page.
 */
public class WebViewDescriptionActivity extends WebViewActivity {
}
