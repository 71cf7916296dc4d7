/*
 * Lazily created process-wide singleton holding one mutable flag, enabled, which starts false.
 */
package com.velbevik.session;

public final class SessionFlags {

	private static SessionFlags instance = null;
	
	public boolean enabled = false;
	
	private SessionFlags(){};
	
	public static SessionFlags getInstance(){
		if (instance == null) instance = new SessionFlags();
		return instance;
	}
	
}
