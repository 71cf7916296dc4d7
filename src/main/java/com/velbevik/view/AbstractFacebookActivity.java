/*
 * Runs Facebook login and sharing for the app's screens: subclasses call the share methods, which
 * publish through the SDK share dialog when it can show that content and through the direct share
 * API otherwise. onSetup must run first, since it initializes the SDK, creates the callback
 * manager and computes the capability flags that every share path reads. When the user is not
 * logged in, the request code is stored in pendingRequestCode, a web login starts, and
 * loginCallback resumes the share with that code. Offline requests for the dashboard, journal or
 * itinerary are saved as posts in the database instead of being shared.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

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
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractFacebookActivity extends AbstractMtripActivity {

	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	protected boolean canSharePhoto;
	protected boolean canShareLink;
	/**
	 * Request code of the share in progress, kept so loginCallback can finish it after the login
	 * round trip; -1 until a share or login request sets it.
	 */
	public int pendingRequestCode = -1;

	/**
	 * True whenever the SDK holds a current access token; the token's validity is not checked
	 * here.
	 */
	public static boolean isLoggedIn() {
		return getAccessTokenString() != null;
	}
	
	public static String getAccessTokenString() {
		
		String accessToken = null;
		AccessToken at = AccessToken.getCurrentAccessToken();
		if (at != null) {
			accessToken = at.getToken();
		}
		return accessToken;
	}
	
	/**
	 * Login and share dialog results reach the SDK only through this forward, so callbackManager
	 * must already exist from onSetup.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends progress message 93 and always returns false.
	 */
	protected boolean rejectRequest(int requestCode) {
		sendProgressMessage(93);
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dropping these references here means no share or login method may run after destruction.
		callbackManager = null;
		shareDialog = null;
		loginCallback = null;
		shareCallback = null;
	}

	@Override
	protected void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);

		// SDK initialization must come before the callback manager and share dialog are created
		// below.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// These two flags pick the path for each share: if the dialog can show the content type,
		// it is used; otherwise ShareApi posts it directly.
		canSharePhoto = ShareDialog.canShow(SharePhotoContent.class);
		canShareLink = ShareDialog.canShow(ShareLinkContent.class);
		shareDialog = new ShareDialog(this);

		// Register LoginManager callback
		LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Shares an Open Graph review of a point of interest, adding url and image only when they are
	 * not blank. The choice between dialog and API uses canShareLink, any exception is logged
	 * rather than thrown, and pendingRequestCode is left unchanged.
	 */
	public final void shareReview(String title, String url, String photoUrl) {
		try {
			ShareOpenGraphObject.Builder b = new ShareOpenGraphObject.Builder()
			.putString("og:type", ":point_of_interest")
			.putString("og:title", title);

			if (!AppUtils.isBlankString(url)) {
				b.putString("og:url", url);
			}
			if (!AppUtils.isBlankString(photoUrl)) {
				b.putString("og:image", photoUrl);
			}
			ShareOpenGraphObject graphObject = b.build();

			ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
			.setActionType(":review")
			.putObject("point_of_interest", graphObject)
			.build();

			ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
			.setPreviewPropertyName("point_of_interest")
			.setAction(action)
			.build();

			if (canShareLink) {
				shareDialog.registerCallback(callbackManager, shareCallback);
				shareDialog.show(content);
			} else {
				ShareApi.share(content, shareCallback);
			}
		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		}
	}

	/**
	 * Builds the same kind of point_of_interest object as shareReview but with a visit action, and
	 * records requestCode first. Unlike shareReview, builder or share errors are not caught here.
	 */
	public final void shareVisit(int requestCode, Date startTime, String url, String title, String imageUrl) {
		this.pendingRequestCode = requestCode;
		ShareOpenGraphObject.Builder b = new ShareOpenGraphObject.Builder()
		.putString("og:type", ":point_of_interest")
		.putString("og:title",	title);
		if (!AppUtils.isBlankString(imageUrl)) {
			b.putString("og:image",	imageUrl);
		}
		if (!AppUtils.isBlankString(url)) {
			b.putString("og:url", url);
		}
		if (startTime != null) {
			// The pattern gives a second-precision timestamp with a numeric zone offset such as
			// +0000, and Locale.US keeps the digits ASCII on every device locale.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			b.putString("point_of_interest:start_time", df.format(startTime));
		}
		ShareOpenGraphObject graphObject = b.build();

		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
		.setActionType(":visit")
		.putObject("point_of_interest", graphObject)
		.build();

		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
		.setPreviewPropertyName("point_of_interest")
		.setAction(action)
		.build();

		if (canShareLink) {
			shareDialog.registerCallback(callbackManager, shareCallback);
			shareDialog.show(content);
		} else {
			ShareApi.share(content, shareCallback);
		}
	}

	/**
	 * A null image shares nothing, although requestCode has already been stored.
	 */
	public final void sharePhoto(Bitmap image, int requestCode) {
		FacebookCallback<Sharer.Result> callback = shareCallback;
		this.pendingRequestCode = requestCode;
		if (image != null) {
			SharePhoto p = new SharePhoto.Builder().setBitmap(image).build();

			ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
			photos.add(p);
			SharePhotoContent content = new SharePhotoContent.Builder()
			.setPhotos(photos)
			.build();
			if (canSharePhoto) {
				// The dialog is shown even when no callback is registered, so its result then goes
				// unreported.
				if (callback != null) {
					shareDialog.registerCallback(callbackManager, callback);
				}
				shareDialog.show(content);

			} else {
				ShareApi.share(content, callback);
			}
		}
	}

	/**
	 * With a network, a logged-out user is sent to login first, and loginCallback later shares the
	 * same code. Without a network, the share is saved for later by queueShare.
	 */
	public final void shareOrQueue(int code) {
		if (AppUtils.isNetworkAvailable(getApplicationContext())) {
			if (!isLoggedIn()) {
				requestLogin(code);
			} else {
				shareContent(code);
			}
		} else {
			queueShare(code);
		}
	}

	private void requestLogin(int code) {
		this.pendingRequestCode = code;
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
		// The code is stored before login starts because the login result arrives asynchronously
		// through onActivityResult and loginCallback.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
	}

	/**
	 * Maps 303, 311 and 315 to link shares of the dashboard, journal and itinerary URLs, each with
	 * a fixed caption and a localized message. Any other code shares nothing.
	 */
	protected void shareContent(int code) {
		Bundle params = new Bundle();
		Context appContext = getApplicationContext();
		switch(code) {
		case 303: // dashboard
			params.putString("link", "https://" + MtripUtils.getUserUrl(appContext));
			params.putString("caption", "trips.example");
			params.putString("message", getString(R.string.Check_out_my_trip_dashboard__));
			shareLink(params, code);
			break;

		case 311: // journal
			// If building the journal URL throws, nothing is shared.
			try {
				params.putString("link", "https://" + MtripUtils.getJournalUrl(getTripDataManager(), appContext));
				params.putString("caption", "trips.example");
				params.putString("description", "");
				params.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
			} catch (Exception ex) {
				AppUtils.logException(ex, false);
				break;
			}
			shareLink(params, code);
			break;

		case 315: // itinerary
			params.putString("link", "https://" + MtripUtils.getItineraryUrl(getDatabase()));
			params.putString("caption", "trips.example");
			params.putString("message", getString(R.string.Check_out_my_itinerary__));
			shareLink(params, code);
			break;
		}	
	}

	/**
	 * Saves the same parameters that shareContent would build, under a per-kind post key, and
	 * tells the user it will be shared later. Codes other than 303, 311 and 315 save nothing, and
	 * any failure, for example while building a URL, is logged and nothing is saved.
	 */
	protected void queueShare(int code) {
		try {
			Bundle params = new Bundle();
			Context appContext = getApplicationContext();
			switch(code) {
			case 303: // dashboard

				params.putString("link", "https://" + MtripUtils.getUserUrl(appContext));
				params.putString("caption", "trips.example");
				params.putString("message", getString(R.string.Check_out_my_trip_dashboard__));

				getDatabase().savePost("link_dashboard", params);
				MtripUtils.showStartToastResource(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
				break;

			case 311: // journal
				params.putString("link", "https://" + MtripUtils.getJournalUrl(getTripDataManager(), appContext));
				params.putString("caption", "trips.example");
				params.putString("description", "");
				params.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));

				getDatabase().savePost("link_journal", params);
				MtripUtils.showStartToastResource(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
				break;

			case 315: // itinerary
				params.putString("link", "https://" + MtripUtils.getItineraryUrl(getDatabase()));
				params.putString("caption", "trips.example");
				params.putString("message", getString(R.string.Check_out_my_itinerary__));

				getDatabase().savePost("link_itinerary", params);
				MtripUtils.showStartToastResource(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
				break;
			}
		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		}
	}


	/**
	 * Turns a parameter bundle into link content; the keys read are picture, link, description,
	 * message and name, and missing ones come back as null.
	 */
	public final void shareLink(Bundle params, int code) {

		FacebookCallback<Sharer.Result> callback = shareCallback;
		this.pendingRequestCode = code;

		String picture = params.getString("picture");
		String link = params.getString("link");
		String description = params.getString("description");
		String message = params.getString("message");
		String name = params.getString("name");

	    ShareLinkContent.Builder b = new ShareLinkContent.Builder();

	    boolean hasDescription = !AppUtils.isBlankString(description);
	    boolean hasMessage = !AppUtils.isBlankString(message);
	    AppUtils.isBlankString(name);
		
	    // The name is set as the title even when it is null or blank.
	    b.setContentTitle(name);
	    // Description takes precedence over message: with description "A" and message "B" the
	    // content shows "A"; with a blank description and message "B" it shows "B"; with both
	    // blank no description is set.
	    if (hasDescription && hasMessage) {
	    	b.setContentDescription(description);
	    } else if (hasDescription) {
	    	b.setContentDescription(description);
	    } else if (hasMessage) {
	    	b.setContentDescription(message);
	    }
	    
	    // Blank link or picture values are skipped rather than parsed, so Uri.parse never receives
	    // an empty string.
	    if (!AppUtils.isBlankString(link)) {
	    	b.setContentUrl(Uri.parse(link));
	    }
	    if (!AppUtils.isBlankString(picture)) {
	    	b.setImageUrl(Uri.parse(picture));
	    }

	    // Build the content.
	    ShareLinkContent content = b.build();

	    if (canShareLink) {
	    	shareDialog.registerCallback(callbackManager, callback);
	    	shareDialog.show(content);
	    } else {
	    	// Set up the request and make the request
	    	ShareApi.share(content, callback);
	    }
	}

	/**
	 * Same flow as shareOrQueue, but without a network it only shows the no-network message and
	 * nothing is queued.
	 */
	public final void shareIfNetwork(int code) {
		if (ensureInternetConnected(R.string.No_network_is_detected)) {
			if (!isLoggedIn()) {
				requestLogin(code);
			} else {
				shareContent(code);
			}
		}
	}

	/**
	 * Success and cancel are silent; only errors reach the user, as a dialog whose text has the
	 * SDK error message appended when an error object is given.
	 */
	FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException error) {
			if (error != null) {
				GuideNavigator.showCancelOptionDialog(AbstractFacebookActivity.this, AbstractFacebookActivity.this.getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later) + "\n\n" + error.getMessage());
			} else {
				GuideNavigator.showCancelOptionDialog(AbstractFacebookActivity.this, AbstractFacebookActivity.this.getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
			}
		}
	};

	/**
	 * Continues the share that triggered login by passing pendingRequestCode to shareContent, so a
	 * code left at -1 leads to no share.
	 */
	FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			shareContent(pendingRequestCode);
		}

		@Override
		public void onError(FacebookException error) {
			if (error != null) {
				GuideNavigator.showCancelOptionDialog(AbstractFacebookActivity.this, AbstractFacebookActivity.this.getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later)  + "\n\n" + error.getMessage());
			} else {
				GuideNavigator.showCancelOptionDialog(AbstractFacebookActivity.this, AbstractFacebookActivity.this.getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
			}
		}

		@Override
		public void onCancel() {
			// A cancelled login can still leave a token from an earlier session, in which case the
			// pending share goes ahead anyway.
			if (isLoggedIn()) {
				shareContent(pendingRequestCode);
			}
		}
	};	
}
