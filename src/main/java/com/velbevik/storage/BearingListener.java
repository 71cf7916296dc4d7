/*
 * Receives bearing updates, and isSuppressed lets the receiver pause their delivery.
 */
package com.velbevik.storage;

public interface BearingListener {
   boolean isSuppressed();
   void onBearingChanged(float bearing);
}
