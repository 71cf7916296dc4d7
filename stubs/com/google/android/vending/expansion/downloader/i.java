/*
 * Stand-in for the APK expansion downloader's client stub, under the name that the app's code
 * gives it (the downloader library is not served). The app only holds and clears it.
 */
package com.google.android.vending.expansion.downloader;

public interface i {
}
