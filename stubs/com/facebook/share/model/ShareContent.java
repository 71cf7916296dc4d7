/* Stand-in for the Facebook SDK's shared content (see com.facebook.FacebookSdk). */
package com.facebook.share.model;

public abstract class ShareContent {
}
