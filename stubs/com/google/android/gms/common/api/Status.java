/*
 * Stand-in for Google Play services' Status (the client library is not served): a status code,
 * an optional message and an optional resolution.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Result, Parcelable {

	public static final int SUCCESS = 0;

	private final int statusCode;
	private final String statusMessage;
	private final PendingIntent resolution;

	public Status(int statusCode) {
		this(statusCode, null, null);
	}

	public Status(int statusCode, String statusMessage, PendingIntent resolution) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		this.resolution = resolution;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public boolean isSuccess() {
		return statusCode <= SUCCESS;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		// The code and message appear side by side with no resolution, while the library's Status
		// shows the message, or the code's name when there is none, and adds the resolution.
		return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(statusCode);
		dest.writeString(statusMessage);
		dest.writeParcelable(resolution, flags);
	}

	public static final Creator<Status> CREATOR = new Creator<Status>() {
		@Override
		public Status createFromParcel(Parcel in) {
			return new Status(in.readInt(), in.readString(), (PendingIntent) in.readParcelable(PendingIntent.class.getClassLoader()));
		}

		@Override
		public Status[] newArray(int size) {
			return new Status[size];
		}
	};
}
