/*
 * Reports download results and labelled actions to the shared AnalyticsTracker, and escalates some
 * failed downloads to ErrorHandler.
 */
package com.velbevik.util;

import android.content.Context;

import com.analytics.reporting.ErrorHandler;
import com.analytics.reporting.events.AnalyticsAction;
import com.analytics.reporting.events.AnalyticsEvent;
import com.analytics.reporting.events.AnalyticsTracker;

public final class DownloadAnalytics {

    /**
     * Each call sends two events with the same success, canceled and online flags: one named "Dl_"
     * plus the media type, and one fixed-name event that carries the type as a parameter. Canceled
     * is the inverse of finished, and online is sampled through AppUtils.isNetworkAvailable at
     * call time.
     */
    public static void logDownloadResult(String mediaTypeName, boolean success, boolean finished, Context context) {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        boolean isOnline = AppUtils.isNetworkAvailable(context);

        // Tracking Download By MediaType
        analyticsTracker.track(new AnalyticsEvent("Dl_" + mediaTypeName).addParam("success", (success) ? "true":"false")
                .addParam("canceled", (finished) ? "false":"true")
                .addParam("online", (isOnline) ? "true":"false"));

        analyticsTracker.track(new AnalyticsEvent("Download process").addParam("Media type", mediaTypeName)
                .addParam("success", (success) ? "true":"false")
                .addParam("canceled", (finished) ? "false":"true")
                .addParam("online", (isOnline) ? "true":"false"));
    		
    		// Only failures that finished while online become exceptions; canceled or offline
    		// failures are tracked but not escalated.
    		if (!success && finished && isOnline) {
    			ErrorHandler.logException(new Throwable("Error Downloading " + mediaTypeName));
    		}
    	}

    /**
     * Tracks an action with the given label and value.
     */
    public static void logEvent(String category, boolean isPremium) {
        // Nothing is sent once the cutoff check in the utility class returns true.
        if (!MtripUtils.isPastDecember2018()) {
            AnalyticsTracker.getInstance().track(new AnalyticsAction().setLabel(category).setValue(isPremium));
        }
    }

}
