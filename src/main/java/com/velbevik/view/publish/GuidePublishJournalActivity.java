/*
 * Publishing screen for the trip journal, with an editable trip name, a privacy level (0, 1 or 2,
 * each tied to one radio button) and an auto-sync switch. Publish stores the name and then opens
 * the share-progress screen. An OK result for request 36 opens the journal share link, and one for
 * request 86 finishes this screen with OK. Cancel navigates to the trip journal entry rather than
 * just finishing.
 */
package com.velbevik.view.publish;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontLoader;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CheckedListener;
import com.velbevik.view.component.SwitchButton;
import com.reor_global.barbados.guide.R;

public class GuidePublishJournalActivity extends AbstractMtripActivity
{

	@Override
	public final void onLocationResult(final int requestCode, final int resultCode, final Location location)
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 36)
			{
				GuideNavigator.getInstance().openJournalShareLink(this);
				// Returning here skips super for the two handled codes; all other results reach
				// super.
				return;
			}
			else if (requestCode == 86)
			{
				setResult(RESULT_OK);
				finish();
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onLocationCheckRequired()
	{
		onCancelClick();
	}

	@Override
	public final void onCancelClick()
	{
		GuideNavigator.getInstance().openTripJournalEntry(this);
	}

	@Override
	protected final void onSetup(final Bundle savedInstanceState)
	{
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_publish_journal_activity);

		getDatabase();
		final EditText tripNameText = (EditText) findViewById(R.id.yourTripNameET);
		tripNameText.setText(getTripDataManager().getTripName());
		tripNameText.setTypeface(FontLoader.openSansRegularFont(getApplicationContext()));

		findViewById(R.id.publishJournalBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The name is stored before the share-progress screen opens, so the edited name is
				// what gets shared.
				getTripDataManager().setTripName(tripNameText.getText().toString());
				GuideNavigator.getInstance().openShareJournalProgress(GuidePublishJournalActivity.this);
			}
		});

		final RadioGroup group = (RadioGroup) findViewById(R.id.tripJournalPrivacyRG);
		// The initial check is posted to run after this method, by which time the listener below
		// is attached. It therefore writes the value back; an unknown privacy such as 5 checks the
		// public button and stores 0.
		group.post(new Runnable()
		{
			public void run()
			{
				switch (getTripDataManager().getPrivacy())
				{
					case 0:
						group.check(R.id.publicJournalRB);
						break;
					case 1:
						group.check(R.id.onlyFriendsJournalRB);
						break;
					case 2:
						group.check(R.id.privateJournalRB);
						break;
					default:
						group.check(R.id.publicJournalRB);
						break;
				}
			}
		});

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(final RadioGroup group, final int checkedId)
			{
				// Mirrors the mapping above; unknown ids leave privacy unchanged.
				switch (checkedId)
				{
					case R.id.publicJournalRB:
						getTripDataManager().setPrivacy(0);
						break;
					case R.id.onlyFriendsJournalRB:
						getTripDataManager().setPrivacy(1);
						break;
					case R.id.privateJournalRB:
						getTripDataManager().setPrivacy(2);
						break;
				}
			}
		});

		final SwitchButton autoSyncSB = (SwitchButton) findViewById(R.id.autoSyncJournalSB);
		// The state is set before the listener is attached, so the initial setChecked does not
		// rewrite the preference.
		autoSyncSB.setChecked(AppPreferences.isAutoSyncEnabled(getApplicationContext()));
		autoSyncSB.setOnCheckedChangeListener(new CheckedListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppPreferences.setAutoSyncEnabled(getApplicationContext(), isChecked);
			}
		});
	}
}
