/* Stand-in for the Facebook SDK's access token (see FacebookSdk): nobody is ever signed in here. */
package com.facebook;

public final class AccessToken {

	private final String token;

	private AccessToken(String token) {
		this.token = token;
	}

	/** Sign-in never succeeds in this stand-in, so there is no current token. */
	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public String getToken() {
		return token;
	}
}
