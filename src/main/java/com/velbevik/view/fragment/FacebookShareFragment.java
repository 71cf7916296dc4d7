/*
 * Shares links and photos to Facebook from a fragment and queues link shares in the local database
 * when there is no network. onActivityCreated must run first, since it creates the callback
 * manager and share dialog and decides whether dialogs or ShareApi.share are used. shareItem is
 * the entry point: offline it calls queueShare, signed out it starts a login whose callback later
 * calls shareNow with the remembered request code, and signed in it calls shareNow directly.
 * shareNow builds a parameter bundle for one of three request codes and hands it to
 * shareLinkContent, which turns it into ShareLinkContent. pendingRequestCode is the state shared
 * between these calls and the login callback.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses inherit the share methods and the layout inflated in onCreateView.
 */
public abstract class FacebookShareFragment extends BaseFragment {
	// Facebook Specific variables
	protected boolean canShowPhotoShare;
	/**
	 * Both flags are set in onActivityCreated and choose between showing a dialog and calling
	 * ShareApi.share without one.
	 */
	protected boolean canShowLinkShare;
	private CallbackManager callbackManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trip_activity_list_pager, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Facebook
		FacebookSdk.sdkInitialize(getAppContext());
		// A new manager is created on each onActivityCreated, and the login and share callbacks
		// are registered on it.
		callbackManager = CallbackManager.Factory.create();

		// Whether photos can be shared is decided by MessageDialog.canShow, while links use
		// ShareDialog.canShow.
		canShowPhotoShare = MessageDialog.canShow(SharePhotoContent.class);
		canShowLinkShare = ShareDialog.canShow(ShareLinkContent.class);

		shareDialog = new ShareDialog(this);
		// Login results arrive only through callbackManager, which is fed in onActivityResult.
		LoginManager.getInstance().registerCallback(callbackManager,
				loginCallback);		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is passed to the callback manager first, so loginCallback and shareCallback
		// receive the outcome of the login and share activities.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fields are nulled after super.onDestroy, so no share method should be called after
		// this.
		callbackManager = null;
		shareDialog = null;
		loginCallback = null;
		shareCallback = null;
	}

	// Facebook specific variables
	private ShareDialog shareDialog;

	// Facebook
	public int pendingRequestCode = -1;

	/**
	 * Success and cancel are ignored; only an error shows a dialog, with the exception message
	 * after a blank line when one is given.
	 */
	FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			return;
		}

		@Override
		public void onCancel() {
			return;
		}

		@Override
		public void onError(FacebookException error) {
			if (error != null) {
				GuideNavigator.showCancelOptionDialog(
						getActivity(),
						getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later)
								+ "\n\n" + error.getMessage());
			} else {
				GuideNavigator
						.showCancelOptionDialog(
								getActivity(),
								getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
			}
		}
	};

	/**
	 * Both success and cancel go on to shareNow with pendingRequestCode, cancel only when a token
	 * already exists, so the share that started the login goes ahead.
	 */
	FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onCancel() {
			if (isLoggedIntoFacebook()) {
				// If the code saved by shareItem is not 315, 311 or 303, shareNow does nothing.
				shareNow(pendingRequestCode);
			}
		}

		@Override
		public void onError(FacebookException error) {
			if (error != null) {
				GuideNavigator.showCancelOptionDialog(
						getActivity(),
						getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later)
								+ "\n\n" + error.getMessage());
			} else {
				GuideNavigator
						.showCancelOptionDialog(
								getActivity(),
								getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
			}
		}

		@Override
		public void onSuccess(LoginResult result) {
			shareNow(pendingRequestCode);
		}
	};

	// Facebook Sharing methods

	public static boolean isLoggedIntoFacebook() {
		// True only when there is a current access token whose token string is non-null; an
		// expired token is not checked.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		String token = accessToken != null ? accessToken
				.getToken() : null;
		return token != null;
	}

	/**
	 * A null bitmap does nothing. Otherwise the one image is wrapped as single-photo content, and
	 * the request code is stored even though photos do not go through shareNow.
	 */
	public final void sharePhoto(Bitmap bmp, int requestCode) {
		FacebookCallback<Sharer.Result> callback = shareCallback;
		this.pendingRequestCode = requestCode;
		if (bmp != null) {
			SharePhoto photo = new SharePhoto.Builder().setBitmap(bmp).build();
			List<SharePhoto> photosList = new ArrayList<SharePhoto>();
			photosList.add(photo);
			SharePhotoContent contents = new SharePhotoContent.Builder()
					.setPhotos(photosList).build();
			if (canShowPhotoShare) {
				if (callback != null) {
					// The callback is registered just before showing, so the result reaches
					// shareCallback through callbackManager.
					shareDialog.registerCallback(callbackManager, callback);
				}
				shareDialog.show(contents);
			} else {
				ShareApi.share(contents, callback);
			}
		}
	}

	protected void shareNow(int requestCode) {
		Bundle params = new Bundle();
		Context c = getAppContext();
		// 315 uses the itinerary URL from the database, 311 the journal URL and 303 the user URL.
		// Any other code builds nothing and shares nothing.
		switch(requestCode) {
		case 315:
			params.putString("link", "https://"
					+ MtripUtils.getItineraryUrl(getDatabase()));
			params.putString("caption", "guide.example");
			params.putString("message",
					getString(R.string.Check_out_my_itinerary__));
			shareLinkContent(params, requestCode);
			break;
		case 311:

			// If building the journal link throws, the error is logged and shown, and nothing is
			// shared.
			try {
				params.putString("link", "https://"
						+ MtripUtils.getJournalUrl(getTripDataManager(), c));
				params.putString("caption", "guide.example");
				params.putString("description", "");
				params.putString(
						"message",
						getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
			} catch (Exception e) {
				AppUtils.logException(e, false);
				GuideNavigator
						.showCancelOptionDialog(
								getActivity(),
								getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
				return;
			}
			shareLinkContent(params, requestCode);
			break;
		case 303:
			params.putString("link",
					"https://" + MtripUtils.getUserUrl(c));
			params.putString("caption", "guide.example");
			params.putString("message",
					getString(R.string.Check_out_my_trip_dashboard__));
			shareLinkContent(params, requestCode);
			break;
		}
	}

	/**
	 * Offline the share is queued. Signed out, the code is stored before the login starts, because
	 * loginCallback reads pendingRequestCode when the login finishes.
	 */
	public final void shareItem(int requestCode) {
		if (AppUtils.isNetworkAvailable(getAppContext())) {
			if (!isLoggedIntoFacebook()) {
				pendingRequestCode = requestCode;
				// Login is forced into the web flow with read permissions only.
				LoginManager.getInstance().setLoginBehavior(
						LoginBehavior.WEB_ONLY);
				LoginManager.getInstance().logInWithReadPermissions(this,
						Arrays.asList("public_profile", "email", "user_friends"));
			} else {
				shareNow(requestCode);
			}
		} else {
			queueShare(requestCode);
		}
	}

	/**
	 * Builds the same bundles as shareNow but saves them under a per-type key for later posting.
	 * Any exception, including from savePost, is logged and swallowed, and then no toast is shown.
	 */
	protected void queueShare(int requestCode) {
		try {
			Bundle params = new Bundle();
			Context c = getAppContext();
			switch (requestCode) {
			case 315:
				params.putString("link", "https://"
						+ MtripUtils.getItineraryUrl(getDatabase()));
				params.putString("caption", "guide.example");
				params.putString("message",
						getString(R.string.Check_out_my_itinerary__));
				getDatabase().savePost("link_itinerary", params);
				MtripUtils
						.showStartToastResource(
								getActivity(),
								R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
				break;

			case 311:
				params.putString("link", "https://"
						+ MtripUtils.getJournalUrl(getTripDataManager(), c));
				params.putString("caption", "guide.example");
				params.putString("description", "");
				params.putString(
						"message",
						getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
				getDatabase().savePost("link_journal", params);
				MtripUtils
						.showStartToastResource(
								getActivity(),
								R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
				break;

			case 303:
				params.putString("link",
						"https://" + MtripUtils.getUserUrl(c));
				params.putString("caption", "guide.example");
				params.putString("message",
						getString(R.string.Check_out_my_trip_dashboard__));
				getDatabase().savePost("link_dashboard", params);
				MtripUtils
						.showStartToastResource(
								getActivity(),
								R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
				break;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Only the picture, link, description, message and name keys are read. Blank values are
	 * skipped, so the builder never receives an empty URL.
	 */
	private void shareLinkContent(Bundle bundle, int requestCode) {
		FacebookCallback<Sharer.Result> callback = shareCallback;
		this.pendingRequestCode = requestCode;

		String picture = bundle.getString("picture");
		String link = bundle.getString("link");
		String description = bundle.getString("description");
		String message = bundle.getString("message");
		String name = bundle.getString("name");

		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		boolean descriptionOk = !AppUtils
				.isBlankString(description);
		boolean messageOk = !AppUtils.isBlankString(message);
		boolean nameOk = !AppUtils
				.isBlankString(name);

		builder.setContentTitle(name);

		// Description wins over message. For example, with description "" and message "Check
		// out…", description is blank, so the message becomes the content description.
		if (descriptionOk && messageOk) {
			builder.setContentDescription(description);
		} else if (descriptionOk) {
			builder.setContentDescription(description);
		} else if (messageOk) {
			builder.setContentDescription(message);
		}

		if (!AppUtils
				.isBlankString(link)) {
			builder.setContentUrl(Uri.parse(link));
		}
		if (!AppUtils
				.isBlankString(picture)) {
			builder.setImageUrl(Uri.parse(picture));
		}

		ShareLinkContent contents = builder.build();
		// Without a dialog, ShareApi.share posts directly and reports to the same callback.
		if (canShowLinkShare) {
			shareDialog.registerCallback(callbackManager, callback);
			shareDialog.show(contents);
		} else {
			ShareApi.share(contents, callback);
		}
	}
}
