package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.view.postcard.WriteYourMessageActivity;
import com.reor_global.barbados.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 13: the message written for a postcard comes back onto the card. */
@RunWith(RobolectricTestRunner.class)
public class PostCardTest {

	@Test
	public void theWrittenMessageIsShownOnTheCard() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GuidePostCardActivity.class)
				.putExtra("file_name_key", "card.jpg");
		GuidePostCardActivity card = Robolectric.buildActivity(GuidePostCardActivity.class, start).setup().get();

		card.findViewById(R.id.writeMessageBtn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(WriteYourMessageActivity.class.getName(), asked.intent.getComponent().getClassName());

		WriteYourMessageActivity writer = Robolectric.buildActivity(WriteYourMessageActivity.class, asked.intent).setup().get();
		((EditText) writer.findViewById(R.id.messageET)).setText("Greetings from Bridgetown");
		writer.findViewById(R.id.sendBtn).performClick();
		shadowOf(card).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(writer).getResultIntent());

		assertEquals("Greetings from Bridgetown", ((TextView) card.findViewById(R.id.messageTV)).getText().toString());
	}
}
