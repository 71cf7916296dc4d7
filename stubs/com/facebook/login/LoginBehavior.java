/* Stand-in for the Facebook SDK's login behaviours (see com.facebook.FacebookSdk). */
package com.facebook.login;

public enum LoginBehavior {
	NATIVE_WITH_FALLBACK, WEB_ONLY
}
