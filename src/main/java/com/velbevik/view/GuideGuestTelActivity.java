/*
 * Web view screen with its own layout that highlights the shareRL toolbar tab. On close, it
 * deletes the file at the path in the "url_web_view_key" extra when "is_load_web_view_key" is
 * true, and finishes either way.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;

import com.velbevik.view.fragment.ToolBarFragment;
import com.reor_global.barbados.guide.R;

import java.io.File;

public class GuideGuestTelActivity extends WebViewActivity {

	@Override
	protected final int getLayoutResId() {
		return R.layout.web_view_gest_tel_activity;
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
        @SuppressWarnings("deprecation")
        ToolBarFragment toolbar = (ToolBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.toolbarFragment);
		toolbar.highlightTab(R.id.shareRL);
	}

	@Override
	protected final void closeAndCleanUp() {
		Intent it = getIntent();
		if (it != null) {
			String url = it.getStringExtra("url_web_view_key");

			if (it.getBooleanExtra("is_load_web_view_key", false)) {
				File file = new File(url);
				file.delete();
			}
		}

		finish();
	}

}
