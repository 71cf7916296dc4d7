/*
 * Sends an already filled HTML journal body and subject as a text/html SEND intent from a worker
 * thread. Progress message 93 is sent first, and also when anything throws.
 */
package com.velbevik.data.share;

import android.content.Intent;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class ShareJournalRunnable implements Runnable {

	final String body;
	final String subject;
	final AbstractMtripActivity activity;
	
	ShareJournalRunnable(final String body, final String subject, final AbstractMtripActivity activity) {
		this.body = body;
		this.subject = subject;
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		try {
			final Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/html");
            // The body arrives as HTML from ItinerarySharer.shareJournal and is converted only
            // here.
            intent.putExtra("android.intent.extra.TEXT", AppUtils.fromHtml(this.body));
            intent.putExtra("android.intent.extra.SUBJECT", this.subject);
            this.activity.sendProgressMessage(93);
            this.activity.startActivityForResult(intent, 90);
		}
		catch (Exception e) {
			this.activity.sendProgressMessage(93);
		}
	}
}
