/*
 * Follows a postcard from the guide home: Sights, then Harbour Museum's page, its Postcard button,
 * the message writer, and sending. The writer's result is handed back to the postcard screen by
 * hand. The check then unwraps the chooser's send intent to see the message and a readable content
 * picture.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.velbevik.view.postcard.WriteYourMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: a place's postcard, with a message written for it, is sent with the place's picture. */
@RunWith(RobolectricTestRunner.class)
public class PostCardTest {

	@Test
	public void aPlacesPostcardIsSentWithItsMessageAndPicture() throws Exception {
		AppRun run = new AppRun();
		View home = run.startToHome().getWindow().getDecorView();
		// The home's rows can be found by text only after a layout pass.
		AppRun.layOut(home);
		AppRun.tap(home, "Sights");
		final View rows = run.next(GuideBrowserListActivityNew.class).getWindow().getDecorView();
		AppRun.waitFor(() -> AppRun.texts(rows).contains("Harbour Museum"));
		AppRun.tap(rows, "Harbour Museum");
		final View page = run.next(GuideHtmlPoiBrowserActivity.class).getWindow().getDecorView();
		// the button opens the postcard of the place that the page has loaded
		final View pager = page.findViewById(R.id.pager);
		AppRun.waitFor(() -> {
			AppRun.layOut(page);
			// The trailing newline makes the name match the end of one TextView's text, not just
			// part of a longer line.
			return AppRun.texts(page).contains("Postcard") && AppRun.texts(pager).contains("Harbour Museum\n");
		});
		AppRun.tap(page, "Postcard");
		GuidePostCardActivity card = run.next(GuidePostCardActivity.class);
		// The card's picture loads after the screen opens; sending before that could leave out the
		// picture.
		AppRun.waitFor(() -> ((ImageView) card.findViewById(R.id.postCardIV)).getDrawable() != null);

		AppRun.tap(card.getWindow().getDecorView(), "Message");
		WriteYourMessageActivity writer = run.next(WriteYourMessageActivity.class);
		((EditText) writer.findViewById(R.id.messageET)).setText("Greetings from Bridgetown");
		AppRun.tap(writer.getWindow().getDecorView(), "Send");
		// Robolectric does not return results between activities by itself, so the writer's result
		// code and intent are delivered to the card with the request it started.
		shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent,
				shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
		assertTrue(AppRun.texts(card.getWindow().getDecorView()).contains("Greetings from Bridgetown"));

		AppRun.tap(card.getWindow().getDecorView(), "Send as postcard");
		// The app wraps the send in a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Greetings from Bridgetown", send.getStringExtra(Intent.EXTRA_TEXT));
		// the receiving app may read the picture: the place's own, as the guide keeps it
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", picture.getScheme());
		// A content URI is readable by another app only with this grant flag set on the intent.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Decoding through the card's resolver shows that the URI opens a readable image, not just
		// that it is present.
		assertNotNull(BitmapFactory.decodeStream(card.getContentResolver().openInputStream(picture)));
	}
}
