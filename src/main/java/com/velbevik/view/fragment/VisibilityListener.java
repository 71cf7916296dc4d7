/*
 * Callback through which an implementer is told to turn editing on or off.
 */
package com.velbevik.view.fragment;

public interface VisibilityListener {
    void setEditable(boolean visibility);
}
