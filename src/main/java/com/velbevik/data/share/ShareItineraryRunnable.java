/*
 * Sends an itinerary share from the worker thread that ItinerarySharer.shareItinerary starts. The
 * HTML card template is the same one the dashboard share uses, with My_itinerary as the title, the
 * given URL in both links and the link text, and the footer message at the bottom.
 * AppUtils.fromHtml turns it into styled text for EXTRA_TEXT. The text/html SEND intent carries a
 * subject from Check_out_my_itinerary__ and starts with request code 90 right after progress
 * message 93.
 */
package com.velbevik.data.share;

import android.content.Intent;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

final class ShareItineraryRunnable implements Runnable {
	
	final String url;
	final AbstractMtripActivity activity;
	final String message;
	
	ShareItineraryRunnable(final String url, final AbstractMtripActivity activity, final String message) {
		this.url = url;
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public final void run() {
		try {
			final Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/html");
            // Placeholders are replaced in sequence, so a title that itself contained SEND_VIA_TAG
            // would be replaced by the later step too.
            intent.putExtra("android.intent.extra.TEXT", AppUtils.fromHtml("<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"><div class=\"td\" style=\"float:left;\" ><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\">TRIP_NAME_TAG</a></div> </div> <div class=\"tr\" style=\"clear:both;\"><div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">TRIP_JOURNAL_LINK_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG  </p>".replace("TRIP_JOURNAL_LINK_TAG", this.url).replace("TRIP_NAME_TAG", this.activity.getString(R.string.My_itinerary)).replace("SEND_VIA_TAG", this.message)));
            intent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.Check_out_my_itinerary__));
            this.activity.sendProgressMessage(93);
            this.activity.startActivityForResult(intent, 90);
		}
		catch (Exception e) {
			// Any failure, including a missing string resource or no activity able to handle the
			// intent, ends with only message 93 being sent.
			this.activity.sendProgressMessage(93);
		}
	}
}
