/* Stand-in for the Facebook SDK's Open Graph action (see com.facebook.FacebookSdk). */
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK class offers getActionType and getObject; here both stay in package fields.
 */
public final class ShareOpenGraphAction {

	final String actionType;
	final Map<String, ShareOpenGraphObject> objects;

	ShareOpenGraphAction(String actionType, Map<String, ShareOpenGraphObject> objects) {
		this.actionType = actionType;
		this.objects = objects;
	}

	public static final class Builder {

		private String actionType;
		private final Map<String, ShareOpenGraphObject> objects = new HashMap<String, ShareOpenGraphObject>();

		public Builder setActionType(String actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder putObject(String key, ShareOpenGraphObject object) {
			objects.put(key, object);
			return this;
		}

		public ShareOpenGraphAction build() {
			return new ShareOpenGraphAction(actionType, new HashMap<String, ShareOpenGraphObject>(objects));
		}
	}
}
