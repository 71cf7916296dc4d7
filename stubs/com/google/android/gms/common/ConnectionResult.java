/*
 * Stand-in for Google Play services' ConnectionResult (the Play services client library is not
 * served). Carries an error code and message; Play services on this host never offers a
 * resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionResult implements Parcelable {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;

	private final int errorCode;
	private final PendingIntent resolution;
	private final String errorMessage;

	public ConnectionResult(int errorCode, PendingIntent resolution, String errorMessage) {
		this.errorCode = errorCode;
		this.resolution = resolution;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean hasResolution() {
		return errorCode != SUCCESS && resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}

	@Override
	public String toString() {
		// The text gives the code as a bare number and leaves out the resolution, while the
		// library's ConnectionResult names the code, such as SERVICE_MISSING, and lists the
		// resolution too.
		return "ConnectionResult{statusCode=" + errorCode + ", message=" + errorMessage + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(errorCode);
		dest.writeParcelable(resolution, flags);
		dest.writeString(errorMessage);
	}

	public static final Creator<ConnectionResult> CREATOR = new Creator<ConnectionResult>() {
		@Override
		public ConnectionResult createFromParcel(Parcel in) {
			return new ConnectionResult(in.readInt(), (PendingIntent) in.readParcelable(PendingIntent.class.getClassLoader()), in.readString());
		}

		@Override
		public ConnectionResult[] newArray(int size) {
			return new ConnectionResult[size];
		}
	};
}
