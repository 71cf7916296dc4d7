package com.velbevik.view.document;

/**
 * A section of a place page that shows a value handed to it and lets go of its views after.
 */
public interface Bindable {

	void bind(Object value);

	void unbind();
}
