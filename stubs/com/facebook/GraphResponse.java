/* Stand-in for a Facebook Graph API response (see GraphRequest): the error that ended the request. */
package com.facebook;

public final class GraphResponse {

	private final String error;

	GraphResponse(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "GraphResponse{error=" + error + "}";
	}
}
