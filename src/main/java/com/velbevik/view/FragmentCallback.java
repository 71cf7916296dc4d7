package com.velbevik.view;

/**
 * Marks a fragment that its child fragments may call back, through its own class.
 */
public interface FragmentCallback {
}
