package com.velbevik.storage.http;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The request headers, sent in the order they were added.
 */
public final class RequestHeaders implements ConnectionConfigurer {
	private final ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();

	public void add(String name, String value) {
		headers.add(new HttpHeader(name, value));
	}

	@Override
	public void configure(HttpURLConnection conn) {
		for (HttpHeader header : headers) {
			header.configure(conn);
		}
	}
}
