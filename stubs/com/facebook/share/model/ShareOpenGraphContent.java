/* Stand-in for the Facebook SDK's Open Graph story (see com.facebook.FacebookSdk). */
package com.facebook.share.model;

/**
 * The SDK offers getAction and getPreviewPropertyName; here both stay in package fields.
 */
public final class ShareOpenGraphContent extends ShareContent {

	final String previewPropertyName;
	final ShareOpenGraphAction action;

	ShareOpenGraphContent(String previewPropertyName, ShareOpenGraphAction action) {
		this.previewPropertyName = previewPropertyName;
		this.action = action;
	}

	public static final class Builder {

		private String previewPropertyName;
		private ShareOpenGraphAction action;

		public Builder setPreviewPropertyName(String previewPropertyName) {
			this.previewPropertyName = previewPropertyName;
			return this;
		}

		public Builder setAction(ShareOpenGraphAction action) {
			this.action = action;
			return this;
		}

		public ShareOpenGraphContent build() {
			return new ShareOpenGraphContent(previewPropertyName, action);
		}
	}
}
