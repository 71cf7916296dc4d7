package com.velbevik.view.fragment;

/**
 * A parent fragment or activity told of an action taken in a child fragment, by its code.
 */
public interface ParentFragmentCallback {

	void onChildAction(int action);
}
