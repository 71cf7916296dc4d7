package com.velbevik.storage.http;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

import java.util.ArrayList;

/**
 * The parts of a multipart request body, written in the order they were added.
 */
public final class MultipartBuilder implements MultipartBodyWriter {
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<ContentBody> bodies = new ArrayList<ContentBody>();

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	@Override
	public void write(MultipartEntityBuilder builder) {
		for (int i = 0; i < names.size(); i++) {
			builder.addPart(names.get(i), bodies.get(i));
		}
	}
}
