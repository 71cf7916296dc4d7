/* Stand-in for the Facebook SDK's shared link (see com.facebook.FacebookSdk). */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK class, which has getters such as getContentTitle, this stub keeps the values in
 * package fields only.
 */
public final class ShareLinkContent extends ShareContent {

	final String contentTitle;
	final String contentDescription;
	final Uri contentUrl;
	final Uri imageUrl;

	ShareLinkContent(Builder builder) {
		contentTitle = builder.contentTitle;
		contentDescription = builder.contentDescription;
		contentUrl = builder.contentUrl;
		imageUrl = builder.imageUrl;
	}

	public static final class Builder {

		private String contentTitle;
		private String contentDescription;
		private Uri contentUrl;
		private Uri imageUrl;

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
