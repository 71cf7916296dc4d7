/*
 * Edits a free-text message. The text is prefilled from "previous_message_key", and the screen
 * title comes from "title_key" when that is not blank. On send, the text goes back under
 * "message_key".
 */
package com.velbevik.view.postcard;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public class WriteYourMessageActivity extends AbstractMtripActivity
{

	@Override
	public final void onLocationResult(final int requestCode, final int resultCode, Location location)
	{

	}

	@Override
	public final void onLocationCheckRequired()
	{
		onCancelClick();
	}

	@Override
	public final void onCancelClick()
	{
		finish();
	}

	@Override
	protected final void onSetup(final Bundle savedInstanceState)
	{
		super.onSetup(savedInstanceState);
		setContentView(R.layout.write_your_message_activity);

		final EditText messageET = (EditText) findViewById(R.id.messageET);
		final String previousMessage = getIntent().getStringExtra("previous_message_key");
		final String title = getIntent().getStringExtra("title_key");

		// A blank or missing title leaves the layout's default title.
		if (!AppUtils.isBlankString(title))
		{
			final TextView titlePoiRateTV = (TextView) findViewById(R.id.titleGuidePoiRateActivity);
			titlePoiRateTV.setText(title);
		}

		if (previousMessage != null)
		{
			messageET.setText(previousMessage);
		}

		findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The launching intent itself is returned as the result, so the caller gets its
				// original extras back along with the message.
				getIntent().putExtra("message_key", messageET.getText().toString());
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}
}
