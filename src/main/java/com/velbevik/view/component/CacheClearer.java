/*
 * Runnable that empties both of an ImageLoader's bitmap caches; it is posted five seconds after
 * the latest load request.
 */
package com.velbevik.view.component;

final class CacheClearer implements Runnable {
    final ImageLoader owner;

    CacheClearer(ImageLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.clearCaches();
    }
}
