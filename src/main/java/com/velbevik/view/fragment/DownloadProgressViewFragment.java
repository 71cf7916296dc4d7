/*
 * Reacts to local broadcasts whose int extra "mode" selects an action: hiding the view, opening
 * error, settings or limit dialogs, handing over to the activity, or showing progress and speed.
 * The receiver is registered in onResume and unregistered in onPause and again in onDestroy, so
 * broadcasts sent while paused are not seen. The view is hidden on every resume and pause, and
 * only mode 124 makes it visible. The download error dialog reports back through the
 * PageActionListener methods with request code 2110, which send an error report or start a new
 * file check.
 */
package com.velbevik.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

/**
 * Shows download progress and download dialogs driven by local broadcasts on "com.velbevik.dl".
 */
public class DownloadProgressViewFragment extends BaseFragment implements PageActionListener {

	/**
	 * Set in onViewCreated and nulled in onDestroy; the receiver null-checks only speedText before
	 * using them.
	 */
	CircularDownloadProgressView progressView;
	TextView infoText;
	TextView speedText;

	@Override
	public void onDestroy() {
		super.onDestroy();
		progressView = null;
		infoText = null;
		speedText = null;
		// Unregistering again after onPause has no effect on LocalBroadcastManager.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(progressReceiver);
		progressReceiver = null;
		progressFilter = null;
	}

	BroadcastReceiver progressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null) {
				return;
			}

			try {
				new StringBuilder("starting dealing with BroadcastReceiver in DownloadProgressViewFragment ")
				.append(intent.getIntExtra("mode", -1));
				AppUtils.debugTrace();

				// Checked before any use of getView or getActivity in the cases below.
				if (isActivityGone()) {
					// activity doesn't exists anymore.
					return;
				}

				// A missing mode reads as -1 and falls to default, so such broadcasts are ignored.
				switch (intent.getIntExtra("mode", -1)) {
					default:
					break;

					case 121: {

						getView().setVisibility(View.GONE);

						String exceptionMessage = "";

						try {
							exceptionMessage = intent.getStringExtra("BRODCAST_INFO_INTENT") + "\n";

						} catch (Exception ignored) {
							AppUtils.logException(ignored, false);
						}

						// The title extra and the support address fill the message's two
						// placeholders; the user's answer comes back to onPageSelected or
						// onPageAction.
						GuideNavigator.getInstance();
						// 2110 is the request code of the download error dialog
						GuideNavigator.showDialogWithTag(getChildFragmentManager(),
								getString(R.string.Contact_us), 
								getString(R.string.try_again), 
								getString(R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING, 
										intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"), "support@guide.example"), 
										2110, exceptionMessage + 
										intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"));

						break;
					}

					case 122:
						getView().setVisibility(View.GONE);

						((AbstractMtripActivity)getActivity()).onPermissionGranted();
						break; 

					case 130:
						((AbstractMtripActivity)getActivity()).showSettingsDialog(intent.getStringExtra("BRODCAST_INFO_INTENT"));
						break;

					case 125:

						getView().setVisibility(View.GONE);

						break;
					case 124:
						// vals needs at least two elements, or the index error is caught and
						// logged by the outer catch.
						int[] vals = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
						if (isActivityGone() || vals == null) {
							return;
						}

						getView().setVisibility(View.VISIBLE);
						progressView.setVisibility(View.VISIBLE);
						// The progress is vals[1] as a percentage of vals[0], floored at 1%: for
						// {2000, 500} it is max(500, 20) = 500, then 100 * 500 / 2000 = 25; for
						// {2000, 0} it is max(0, 20) = 20, giving 1.
						double toStampTotalSize = Math.max(vals[1], Math.abs( (double)vals[0]/100 ));
						int progress = (int) ( 100* (toStampTotalSize / vals[0]) );

						progressView.setProgress(progress);

						// A third element carries a rate passed to formatDataRate, and its
						// presence selects the downloading text; a two-element array selects the
						// extracting text and clears the speed.
						if(vals.length >2 && speedText != null) {
							int speed = vals[2];

							speedText.setText( "(" +AppUtils2.formatDataRate(speed ,getSafeContext()) + ")"  );  
							infoText.setText(R.string.Downloading_your_OFFLINE_travel_guide______);

						}  else if(speedText != null){
							speedText.setText("");
							infoText.setText(R.string.Extracting_data);
						}

						break;

					case 131:

						// Nothing is shown if ensureInternetConnected returns false.
						if(((AbstractMtripActivity)getActivity()).ensureInternetConnected(R.string.A_connection_to_the_internet_is_required_to_download_the_complimentary_data__one_time_download_)) {
							((AbstractMtripActivity)getActivity()).showDownloadError(intent);
						}

						break;
					case 133:

						GuideNavigator.getInstance();
						GuideNavigator.showSimpleDialog(getActivity().getSupportFragmentManager(), getString(R.string.OK), 
								getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads) + "\n" + 
										getString(R.string.Please_contact_your_agency), R.string.You_have_reached_the_maximum_number_of_destination_data_downloads);

						break;
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	};
	private IntentFilter progressFilter = new IntentFilter("com.velbevik.dl");

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		infoText = (TextView) view.findViewById(R.id.infoDlTV);
		speedText = (TextView) view.findViewById(R.id.speedTV);
		progressView =  (CircularDownloadProgressView) view.findViewById(R.id.circularDownloadProgressview);
		progressView.reset();

		// Tapping the progress circle offers to abort the download, unless the activity is gone.
		progressView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isActivityGone()) {
					return;
				}

				GuideNavigator.showAbortDownloadDialog((AbstractMtripActivity) getActivity());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.progress_bar_in_view_layout, container, false);
	}

	@Override
	public void onResume() {	
		super.onResume();
		View view = getView();
		// Hidden on resume so nothing shows until a mode 124 broadcast arrives.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).registerReceiver(progressReceiver, progressFilter);
	}

	@Override
	public void onPause() {	
		super.onPause();
		View view = getView();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).unregisterReceiver(progressReceiver);
	}

	@Override
	public final void onPageSelected(int requestCode, String message) {
		// 2110 is the request code of the download error dialog
		if (requestCode == 2110) {
			GuideNavigator.getInstance();
			AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
			// For message "x" the report is "x\n2110__" followed by the session id; a blank
			// message gives "2110__" and the id.
			String report = (AppUtils.isBlankString(message)? "" : message + "\n")+ requestCode	+ "__";
			SessionUtils.load(getSafeContext());
			GuideNavigator.sendErrorReport(activity, report + SessionUtils.getSessionId());
		}
	}

	@Override
	public final void onPageAction(int requestCode, String params) {
		if (requestCode == 2110) {
			try {
				AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
				SessionUtils.load(getSafeContext());
				// Starts a new file check for the current session, account and destination; any
				// failure is logged.
				MtripDataHandlerHelper.getFileCheckingStatus(activity,  SessionUtils.getSessionId(), 
						SessionUtils.getAccountId((AbstractMtripActivity) getActivity()) , SessionUtils.getDestinationId(getSafeContext()));
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}

		}
	}

	/**
	 * Closing the dialog needs no action.
	 */
	@Override
	public final void onPageClosed(int requestCode) {
	}
}
