/* Stand-in for the Facebook SDK's profile tracker (see FacebookSdk): the profile never changes here. */
package com.facebook;

public abstract class ProfileTracker {

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	/** Nothing is tracked, since nobody signs in here. */
	public void stopTracking() {
	}
}
