package com.velbevik.storage.http;

import java.net.HttpURLConnection;

/**
 * Sets up a connection (its request headers) before its body is sent.
 */
public interface ConnectionConfigurer {
	void configure(HttpURLConnection conn);
}
