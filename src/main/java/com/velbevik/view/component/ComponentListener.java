package com.velbevik.view.component;

/**
 * Marks a fragment that the components it holds may call back, through its own class.
 */
public interface ComponentListener {
}
