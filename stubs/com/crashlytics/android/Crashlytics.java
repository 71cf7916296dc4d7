/*
 * Stand-in for Crashlytics (not served, and its server can't be had): the kit that Fabric
 * starts. Crashes are not sent anywhere.
 */
package com.crashlytics.android;

public class Crashlytics {
}
