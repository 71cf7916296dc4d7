/*
 * Holds a name and a value fixed at construction; QueryParser passes a null value for a bare name.
 */
package com.velbevik.util;

public final class NameValuePair {
	private String name;
	private String value;
	
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}

}
