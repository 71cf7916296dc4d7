/*
 * Stand-in for the Facebook SDK's direct share (see com.facebook.FacebookSdk). Posting needs a
 * signed-in user and Facebook's server, neither of which can be had here: a share reports an
 * error to its callback on the main thread.
 */
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {

	private ShareApi() {
	}

	public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
		final String reason = AccessToken.getCurrentAccessToken() == null
				? "Sharing needs a signed-in Facebook user." : "Facebook can't be reached from this host.";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(new FacebookException(reason));
				}
			}
		});
	}
}
