/*
 * Adds one name-value pair to a connection's request headers.
 */
package com.velbevik.storage.http;

import java.net.HttpURLConnection;

/**
 * One request header.
 */
public final class HttpHeader implements ConnectionConfigurer {
	private final String name;
	private final String value;

	public HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public void configure(HttpURLConnection conn) {
		// Adds rather than replaces, so a repeated name keeps earlier values.
		conn.addRequestProperty(name, value);
	}
}
