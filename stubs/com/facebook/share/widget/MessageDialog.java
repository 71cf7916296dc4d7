/* Stand-in for the Facebook SDK's message dialog (see ShareDialog): without the Facebook app it can show nothing. */
package com.facebook.share.widget;

import com.facebook.share.model.ShareContent;

public final class MessageDialog {

	private MessageDialog() {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return false;
	}
}
