/*
 * Shows sync status, meaning the number of items waiting to be shared and the last-update text.
 * Both are loaded on a background task into views held in fields. Buttons start a content update,
 * share pending items, open the share detail or open saved items. An OK result for request 46 or
 * 35 reloads the status and shows a toast; result -9 for those requests shows a network or generic
 * error. refresh() closes the screen with result 334111.
 */
package com.velbevik.view.publish;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.Refreshable;
import com.reor_global.barbados.guide.R;

public class GuideUpdateSyncActivity extends AbstractMtripActivity implements Refreshable
{
	/**
	 * These are assigned in onSetup and read by the background task's onPostExecute, which
	 * null-checks them because it can run after onDestroy clears lastUpdateView.
	 */
	View shareButton;
	View detailButton;
	TextView itemCountView;
	TextView lastUpdateView;

	@Override
	public final void onLocationResult(final int requestCode, final int resultCode, final Location location)
	{
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 46:
					refreshSyncStatus();

					MtripUtils.showStartToastResource(this, R.string.All_your_items_has_been_shared);
					// Marks this screen's own result OK so its caller can tell something changed.
					setResult(RESULT_OK);
					break;
				case 35:
					refreshSyncStatus();

					MtripUtils.showStartToastResource(this, R.string.Your_guide_is_up_to_date__);
					setResult(RESULT_OK);
					break;
			}
		}
		else if (resultCode == -9)
		{
			switch (requestCode)
			{
				case 46:
				case 35:
					// Without a network only the toast is shown, and returning skips super;
					// otherwise the generic error is shown and super still runs.
					if (!AppUtils.isNetworkAvailable(getApplicationContext()))
					{
						MtripUtils.showStartToastResource(this, R.string.No_network_is_detected);
						return;
					}
					else
					{
						showErrorMessage(R.string.An_error_has_occured__please_try_later);
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshSyncStatus()
	{
		new AsyncTask<Void, Void, Object[]>()
		{
			@Override
			protected Object[] doInBackground(Void... params)
			{
				return loadSyncStats();
			}

			@Override
			protected void onPostExecute(Object[] result)
			{
				super.onPostExecute(result);
				// Views are touched only when the activity is alive, all views exist and the load
				// succeeded; a null result leaves them as they were.
				if (!isFinishing())
				{
					if (itemCountView != null && detailButton != null && shareButton != null)
					{
						if (result != null && lastUpdateView != null)
						{
							// The count is parsed from its string form. For example, 3 shows "3"
							// on a red circle with share and detail enabled, while 0 shows green
							// with both disabled.
							final int itemToBeShare = Integer.valueOf(result[0].toString());
							itemCountView.setText(String.valueOf(itemToBeShare));

							if (itemToBeShare > 0)
							{
								itemCountView.setBackgroundResource(R.drawable._bkg_button_circle_red);
								detailButton.setEnabled(true);
								shareButton.setEnabled(true);
							}
							else
							{
								itemCountView.setBackgroundResource(R.drawable._bkg_button_circle_green);
								detailButton.setEnabled(false);
								shareButton.setEnabled(false);
							}

							// The last-update line is shown only when the app is not ad-free; a
							// null text shows as empty.
							if (!isAdFree())
							{
								lastUpdateView.setText(result[1] != null ? result[1].toString() : "");
								lastUpdateView.setVisibility(View.VISIBLE);
							}
							else
							{
								lastUpdateView.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			private Object[] loadSyncStats()
			{
				try
				{
					// Index 0 holds the share count and index 1 the last-update text;
					// onPostExecute depends on this order.
					return new Object[] { getDatabase().countItemsToShare(), MtripUtils.getLastUpdateText(getDatabase()) };
				}
				catch (Exception e)
				{
					AppUtils.logException(e, false);
				}
				return null;
			}
		}.execute();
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
	public final void onPageAction(final int action, final String data)
	{
		// Action 470139 opens a page dialog with the given data and this activity as listener;
		// every other action goes to the base class.
		if (action == 470139)
		{
			DialogUtils.showPageDialog(this, data, this);
		}
		else
		{
			super.onPageAction(action, data);
		}
	}

	@Override
	protected void onDestroy()
	{
		lastUpdateView = null;
		super.onDestroy();
	}

	@Override
	protected final void onSetup(final Bundle savedInstanceState)
	{
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_update_sync_activity);

		findViewById(R.id.updateTB).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				// An update needs a connection and requires that no upgrade dialog was shown, and
				// it is refused while a content download is running.
				if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet) && !showUpgradeDialog())
				{
					if (isDownloadInProgress())
					{
						showErrorMessage(R.string.Please_wait_while_the_app_downloads_the_travel_content_for_100_POURCENT__offline_access__);
					}
					else
					{
						final AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
						// The session is refreshed before its id is read, so the timestamp is
						// stored under the new session's key.
						SessionUtils.refreshSession(getApplicationContext());
						prefs.setLong("KY_LAST_POP_UP_DISPLAY_" + SessionUtils.getSessionId(), System.currentTimeMillis());
						ActivityHelper.checkInternetAndUpdate(GuideUpdateSyncActivity.this);
					}
				}
			}
		});

		lastUpdateView = (TextView) findViewById(R.id.lastUpdateTV);

		itemCountView = (TextView) findViewById(R.id.itemToBeShareTV);
		shareButton = findViewById(R.id.shareBtn);
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet))
				{
					GuideNavigator.getInstance().openSyncTasksIfOnline(GuideUpdateSyncActivity.this);
				}
			}
		});

		detailButton = findViewById(R.id.detailBtn);
		detailButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				GuideNavigator.getInstance().openShareItemsDetail(GuideUpdateSyncActivity.this);
			}
		});

		// Called only after the views are assigned, so onPostExecute finds them.
		refreshSyncStatus();

		final View view = findViewById(R.id.listSharedBtn);
		// Hidden until the background check reports shared items; a failed check returns false and
		// keeps it hidden.
		view.setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				GuideNavigator.getInstance().openSavedItems(GuideUpdateSyncActivity.this);
			}
		});

		new AsyncTask<Void, Void, Boolean>()
		{

			@Override
			protected Boolean doInBackground(final Void... params)
			{
				return loadSharedFlag();
			}

			@Override
			protected void onPostExecute(final Boolean result)
			{
				super.onPostExecute(result);
				if (!isFinishing())
				{
					if (result)
					{
						view.setVisibility(View.VISIBLE);
					}
				}
			}

			private Boolean loadSharedFlag()
			{
				try
				{
					return getDatabase().isShared();
				}
				catch (Exception e)
				{
					AppUtils.logException(e, false);
				}
				return false;
			}

		}.execute();

		View promoCodeBtn = findViewById(R.id.promoCodeTV);
		

		// The promo code view is always hidden.
		promoCodeBtn.setVisibility(View.GONE);
	}

	@Override
	public final void refresh()
	{
		// Instead of reloading, refresh ends the screen with result 334111 for the caller to
		// handle.
		setResult(334111);
		finish();
	}
}
