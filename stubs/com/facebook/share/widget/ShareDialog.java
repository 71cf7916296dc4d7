/*
 * Stand-in for the Facebook SDK's share dialog (see com.facebook.FacebookSdk). The dialog needs
 * the Facebook app, which this host doesn't have: it can show nothing, and a share through it
 * reports an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public ShareDialog(Fragment fragment) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return false;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent content) {
		ShareApi.share(content, callback);
	}
}
