/*
 * Stand-in for the Facebook SDK's login manager (see com.facebook.FacebookSdk). Facebook's
 * sign-in can't be had here: a login reports an error to the registered callback, on the main
 * thread, and nobody is ever signed in.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public final class LoginManager {

	private static final LoginManager INSTANCE = new LoginManager();

	private FacebookCallback<LoginResult> callback;
	private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
		return this;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		fail();
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		fail();
	}

	/** Nobody is signed in here, so there is nothing to end. */
	public void logOut() {
	}

	private void fail() {
		final FacebookCallback<LoginResult> target = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onError(new FacebookException("Facebook sign-in (" + loginBehavior + ") is not available on this host."));
				}
			}
		});
	}
}
