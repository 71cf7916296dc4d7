/* Stand-in for the Facebook SDK's user profile (see FacebookSdk): nobody is signed in, so there is none. */
package com.facebook;

public final class Profile {

	private final String id;
	private final String firstName;

	private Profile(String id, String firstName) {
		this.id = id;
		this.firstName = firstName;
	}

	public static Profile getCurrentProfile() {
		return null;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}
}
