package com.velbevik.storage.http;

import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Adds the parts of a multipart request body.
 */
public interface MultipartBodyWriter {
	void write(MultipartEntityBuilder builder);
}
