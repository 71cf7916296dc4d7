/* Stand-in for the Facebook SDK's Open Graph object (see com.facebook.FacebookSdk): its properties. */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject {

	final Bundle properties;

	ShareOpenGraphObject(Bundle properties) {
		this.properties = properties;
	}

	public static final class Builder {

		private final Bundle properties = new Bundle();

		public Builder putString(String key, String value) {
			properties.putString(key, value);
			return this;
		}

		public ShareOpenGraphObject build() {
			return new ShareOpenGraphObject(new Bundle(properties));
		}
	}
}
