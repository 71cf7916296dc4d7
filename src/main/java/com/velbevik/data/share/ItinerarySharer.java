/*
 * Prepares sharing of an itinerary, a trip dashboard or a trip journal from an activity, then
 * hands the send step to a new background thread. Each method first sends handler message 93 to
 * the activity. It then builds a link with the https scheme prepended and a footer text from
 * MtripUtils.getDownloadMessage, and starts the matching runnable. The itinerary and dashboard
 * runnables fill their own HTML template from the link and footer. The journal body is filled in
 * here, so ShareJournalRunnable only receives finished HTML and a subject. Each runnable sends
 * progress message 93 before it opens the share intent.
 */
package com.velbevik.data.share;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ItinerarySharer {

	/**
	 * The attraction drives both the link and the footer. Nothing here catches exceptions, so a
	 * failure in MtripUtils reaches the caller after message 93 has already been sent.
	 */
	public static void shareItinerary(final AbstractMtripActivity context, final AttractionDao attraction) {
		context.sendHandlerMessage(93);
		final String msg = "https://" + MtripUtils.getItineraryUrl(attraction);
		final String email = MtripUtils.getDownloadMessage(attraction);
		new Thread(new ShareItineraryRunnable(msg, context, email)).start();
	}
	
	public static void shareDashboard(final AbstractMtripActivity context, final AttractionDao attraction) {
		context.sendHandlerMessage(93);
		// The link comes from the activity's trip data manager, not from the attraction, which
		// only supplies the footer.
		final String msg = "https://" + MtripUtils.getJournalUrl(context.getTripDataManager(), context.getApplicationContext());
		final String email = MtripUtils.getDownloadMessage(attraction);
		new Thread(new ShareDashboardRunnable(msg, context, email)).start();
	}
	
	/**
	 * Any exception while building the body is logged and not rethrown, and in that case no
	 * runnable is started.
	 */
	public static void shareJournal(final AbstractMtripActivity context, final JournalDatabase journal, final AttractionDao attraction) {
		try {
			context.sendHandlerMessage(93);
			final Context appContext = context.getApplicationContext();
			final String msg = MtripUtils.getJournalUrl(journal, appContext);
			final String sub = appContext.getString(R.string.My_Trip_Journal);
			// The date pattern comes from a string resource and uses the default locale, so both
			// ends of the range are formatted the same way.
			final SimpleDateFormat format = new SimpleDateFormat(appContext.getString(R.string.dd_MMMM_yyyy));
			Date dateFrom = null;
			Date dateTo = null;
			final ArrayList<Date> dates = journal.getEntryDates();
			// The first and last entries give the range. With one entry both ends are the same
			// object and a single date is shown; otherwise the text is "from | to". With no entries
			// the date line is left empty.
			if (!dates.isEmpty()) {
				dateFrom = dates.get(0);
				dateTo = dates.get(dates.size() - 1);
			}
			// replace substitutes every occurrence, including all three TRIP_JOURNAL_LINK_TAG
			// spots, and takes the name and message as plain text.
			final String email = "<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"><div class=\"td\" style=\"float:left;\" ><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\">TRIP_NAME_TAG</a></div><div class=\"td\" style=\"color:#999;font-size:12px;clear:both;\">TRIP_DATE_TAG</div> </div> <div class=\"tr\" style=\"clear:both;\"><div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">TRIP_JOURNAL_LINK_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG  </p>".replace("TRIP_JOURNAL_LINK_TAG", "https://" + msg).replace("TRIP_NAME_TAG", journal.getMainJournal(false, context).comment).replace("TRIP_DATE_TAG", (dateFrom == null) ? "" : (dateFrom == dateTo) ? format.format(dateFrom) : (format.format(dateFrom) + " | " + format.format(dateTo))).replace("SEND_VIA_TAG", MtripUtils.getDownloadMessage(attraction));
			// The body is still raw HTML here; the runnable converts it with AppUtils.fromHtml.
			new Thread(new ShareJournalRunnable(email, sub, context)).start();
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
