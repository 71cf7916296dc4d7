/*
 * Base activity for a download screen that takes progress and control messages from two sources:
 * local broadcasts with the action "com.velbevik.dl" and the expansion-file downloader callbacks.
 * The receiver is registered in onResume and removed in onPause, so broadcasts sent while paused
 * are not seen. Each broadcast's int "mode" extra selects an action: update the bar, percent and
 * speed, restart the download service, show an error or a dialog, or finish as cancelled. After
 * that, subclasses get onIntentHandled. Downloader state changes start
 * DownloadManadgerIntentService or show errors, and downloader progress drives the same bar.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.dao.services.DatabaseService;
import com.velbevik.dao.services.DownloadManadgerIntentService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DownloadHelper;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

public abstract class AbstractMtripServiceProgressActivity extends
		AbstractMtripActivity implements
		IDownloaderClient {

	private ProgressBar progressBar;
	private TextView infoText;
	private TextView speedText;

	private com.google.android.vending.expansion.downloader.i downloadClient;
	private com.google.android.vending.expansion.downloader.h downloadState;

	/**
	 * Matched through LocalBroadcastManager, so only broadcasts sent within this process arrive.
	 */
	private IntentFilter downloadFilter = new IntentFilter("com.velbevik.dl");

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent r) {
			try {
				// Exceptions are logged and not rethrown, so a malformed intent cannot break the
				// receiver.
				handleBroadcast(r);
			} catch (Exception ex) {
				AppUtils.logException(ex, false);
			}
		}
	};

	/**
	 * Clean no more used progress ressources
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		downloadReceiver = null;
		progressBar = null;
		infoText = null;
		downloadFilter = null;

		// from obb
		downloadClient = null;
		downloadState = null;
		speedText = null;
	}

	protected final void handleBroadcast(Intent r) {

		if (!isFinishing() //
				&& r != null) {

			// A missing mode reads as -1, which falls to default; onIntentHandled still runs.
			switch (r.getIntExtra("mode", -1)) {

			case 121: {
				showDownloadError(r);
				break;
			}
			case 122: {
				launchDownloadService();
				break;
			}
			case 124: {

				// The array holds (max, progress, optional speed). If progress exceeds max, both
				// are replaced with 2 and 1, which shows 50%: [10, 20] becomes max 2, progress 1.
				int[] mes = r.getIntArrayExtra("BRODCAST_INFO_INTENT");

				if (mes[0] < mes[1]) {
					mes[0] = 2;
					mes[1] = 1;
				}

				progressBar.setMax(mes[0]);
				progressBar.setProgress(mes[1]);

				// For example [200, 50] gives 25, shown as "25% "; 0 hides the label.
				int url = (int) ((double) mes[1] / mes[0] * 100.0);

				infoText.setText(url + "% ");
				if (url == 0) {
					infoText.setVisibility(View.GONE);
				} else {
					infoText.setVisibility(View.VISIBLE);
				}

				// optional speed value in the third slot
				if (speedText != null) {
					// A third slot is formatted as a speed; without it the speed label is blanked.
					if (mes.length > 2) {
						int speed = mes[2];
						speedText.setText(//
								AppUtils2.formatSpeed(speed, //
										getApplicationContext()));
					} else {
						speedText.setText("");
					}
				}
				break;
			}

			case 125: {
				AppUtils.doNothingI();
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
			case 126: {
				launchDownloadService();
				break;
			}

			case 127: {
				Bundle bun = r.getBundleExtra("BRODCAST_INFO_INTENT");
				if (bun != null) {
					bun.getBoolean("GINGERBREAD", false);
					bun.getBoolean("ICS", false);
					r.getStringExtra("file_name_key");
				}

				break;
			}

			case 128: {
				launchDownloadService();
				break;
			}

			case 129: {
				// Either restarts the download service or calls the onDownloadComplete hook,
				// depending on the extra.
				boolean ds = r.getBooleanExtra("IS_DOWNLOADING_DATA", false);
				if (ds) {
					launchDownloadService();
				} else {
					onDownloadComplete();
				}
				break;
			}

			case 130: {
				String msg = r.getStringExtra("BRODCAST_INFO_INTENT");
				showSettingsDialog(msg);
				break;
			}
			case 131: {
				showDownloadError(r);
				break;
			}
			case 133: {
				GuideNavigator.getInstance()
						.showSimpleDialog(
								this.getSupportFragmentManager(),
								this.getString(R.string.OK),
								this
										.getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads)
										+ "\n" + this
											.getString(R.string.Please_contact_your_agency),
								R.string.You_have_reached_the_maximum_number_of_destination_data_downloads);
				break;
			}

			default:
				break;
			}
			// Called after every mode, including unknown ones.
			onIntentHandled(r);
		}
	}

	protected abstract void cancelDownload();

	/**
	 * Empty hooks that subclasses override to react to completion or to any handled broadcast.
	 */
	protected void onDownloadComplete() {

	}

	protected void onIntentHandled(Intent r) {

	}

	/**
	 * Inflates the download progress layout and binds its views.
	 */
	@Override
	protected void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);

		setContentView(R.layout.guide_container_guide_splash_screen_activity);
		// The setVisible override below always passes true, so this call still shows the window.
		setVisible(false);
		infoText = (TextView) findViewById(R.id.infoDlTV);
		infoText.setText("");
		speedText = (TextView) findViewById(R.id.speedTV);
		speedText.setText("");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public void onLocationCheckRequired() {
		new StringBuilder("CALL OFF FINISH IN ").append(getClass().toString()).append(".backButton() ");
		AppUtils.doNothingI();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so the receiver is only active while the activity
		// is resumed.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				downloadReceiver, //
				downloadFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(downloadReceiver);
	}

	protected void launchDownloadService() {
		DownloadHelper.startDownload(getApplicationContext(), SessionUtils.getSessionId(getApplicationContext()));
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(true);
	}

	@Override
	public final void clearLocalData() {
		// Loads the session first so that the key and session read next are current.
		SessionUtils.load(this.getApplicationContext());

		DatabaseService.start(this, SessionUtils.getCurrentKey(),
				SessionUtils.getCurrentSession(this.getApplicationContext()));

		AutoSyncHelper.startManualSync(this);
	}

	//
	// obb - progressManagement
	//
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// State 5 starts the intent service with action 5, the current session key, the session
		// extra flag and the speed level; the states listed below show an error.
		switch (newState) {
		case 5: {
			final Context context = this.getApplicationContext();

			SessionUtils.load(context);

			String key = SessionUtils.getCurrentKey();
			boolean ncp = SessionUtils.getSessionExtra(context);
			int speedLevel = SessionUtils.getSpeedLevel(context);

			final Intent intent = new Intent(this,
					DownloadManadgerIntentService.class);
			intent.putExtra("action", 5);
			intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", key);

			intent.putExtra("BCD_DL_NCP", ncp);

			intent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", speedLevel);

			this.startService(intent);
			break;
		}
		case 6:
		case 8:
		case 9: {
			// No broadcast exists on this path, so a null Intent is passed.
			showDownloadError((Intent) null);
			break;
		}
		case 15: {
			GuideNavigator.getInstance().showInUiThreadAlt(
					(FragmentActivity) this);
			break;
		}
		case 16:
		case 18:
		case 19: {
			showDownloadError((Intent) null);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		try {
			if (!this.isFinishing() //
					&& progressBar != null //
					&& progress != null && infoText != null) {

				// Shifting right by 8 divides the byte counts by 256 so they fit the int range of
				// ProgressBar: 1,048,576 becomes 4,096.
				progressBar.setMax((int) (progress.mOverallTotal >> 8));
				progressBar.setProgress((int) (progress.mOverallProgress >> 8));

				// The percent uses the full long values, for example 512,000 of 2,048,000 gives
				// 25; a zero total throws ArithmeticException, which the catch below logs.
				long ui = progress.mOverallProgress * 100 / progress.mOverallTotal;

				infoText.setText(Long.toString(ui) + "%");

				if (ui == 0L) {
					progressBar.setVisibility(View.GONE);
					infoText.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					infoText.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		}

	}
}
