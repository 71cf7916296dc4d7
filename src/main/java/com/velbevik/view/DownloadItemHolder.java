/*
 * Base RecyclerView holder for a guide row whose circular progress view shows that guide's
 * download state. bindGuide builds a code from the guide id's hashCode and checks a settings flag,
 * the download service's queued ids and a stored int. From these it shows loading, applies a
 * broadcast mode, or shows queued or idle. onDownloadEvent runs bindGuide again with the stored id
 * and a broadcast intent. A click on the progress view can open an abort dialog for a queued
 * guide; other clicks go to the subclass's performAction.
 */
package com.velbevik.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;
import com.reor_global.barbados.guide.R;

import java.util.List;

/**
 * The Class DownloadItemHolder.
 */
abstract class DownloadItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	/** The guide id. */
	protected String guideId;

	/** The progress view. */
	protected CircularDownloadProgressView progressView;

	/** The enclosing activity. */
	final GuideIAMtripActivity activity;

	/**
	 * Instantiates a new download item holder.
	 * 
	 * @param guideIAMtripActivity
	 *            the guide iA mtrip activity
	 * @param view
	 *            the item view
	 */
	public DownloadItemHolder(final GuideIAMtripActivity guideIAMtripActivity, final View view) {
		super(view);
		activity = guideIAMtripActivity;
		progressView = (CircularDownloadProgressView) view.findViewById(R.id.circularDownloadProgressview);
		// The holder handles progress-view clicks itself; onClick tells them apart from row clicks
		// by view id.
		progressView.setOnClickListener(this);
	}

	/**
	 * Bind guide.
	 * 
	 * @param guideId1
	 *            the guide id1
	 * @param intent
	 *            the intent
	 */
	public final void bindGuide(final String guideId1, final Intent intent) {
		guideId = guideId1;
		// An empty id hides the progress view, and the rest of the binding is skipped.
		if (AppUtils.isEmpty(guideId1)) {
			progressView.setVisibility(View.GONE);
		} else {
			final int code = guideId1.hashCode();
			progressView.setVisibility(View.VISIBLE);
			// This flag is the loading marker that IAMtripItemHolder sets before its background
			// file check.
			boolean isWaiting = activity.settings.isFlagSet("HAS_DEFAULT_FAVORITE_" + code + "--1");
			if (isWaiting) {
				progressView.showLoading();
			}

			final int session = SessionUtils.getDestinationId(activity.getApplicationContext());
			final List<Integer> queue = DownloadManadgerCTIntentService.getQueuedIds();
			// A guide counts as queued when the service holds either id built as destination id +
			// (hash + 2) + 400 or + 300. For example, destination 5 and hash 10 give 417 or 317.
			boolean isQueued = queue.contains(session + (code + 2) + 400)
					|| queue.contains(session + (code + 2) + 300);

			// Broadcast modes apply only when the hash matches the stored int and the guide is
			// queued. A null intent just shows idle and asks the grid to redraw.
			if ((code == activity.settings.getSecureInt("DISPLAY_PICTURE_ON_LOW_CONNEXION")) && isQueued) {
				try {
					if (intent == null) {
						if (progressView != null) {
							progressView.showIdle();
						}
						activity.gridView.postInvalidate();
					} else {
						final int mode = intent.getIntExtra("mode", -1);
						switch (mode) {
						case 121:
							// Binding again with a null intent recomputes the display from the
							// flags and the queue alone.
							onDownloadEvent(null);
							break;
						case 122:
							activity.gridView.postInvalidate();
							break;
						case 124:
							final int[] fileInfo = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");

							if (!activity.isFinishing() && (progressView != null) && (fileInfo != null)) {
								progressView.setVisibility(View.VISIBLE);
								// The first element divided by 100 is compared with the second,
								// and the larger value is divided by the first element and scaled
								// to a percentage. For example, {200, 50} gives max(50, 2) / 200 =
								// 0.25, which shows 25.
								final double totalProgress = fileInfo[0] / 100.0;
								final double todownload = fileInfo[1];

								final double min = Math.max(todownload, Math.abs(totalProgress)) / fileInfo[0];
								progressView.setProgress((int) (100 * min));
							}
							break;
						case 125:
						case 130:
						case 131:
							onDownloadEvent(null);
							break;
						}
					}
				} catch (final Exception e) {
					// Failures while reading the broadcast are logged and not rethrown, so binding
					// just ends.
					AppUtils.logException(e, false);
				}
			} else if (!queue.isEmpty() && isQueued) {
				progressView.showQueued();
			} else if (!isWaiting) {
				progressView.showIdle();
			}
		}
	}

	/**
	 * On download event.
	 * 
	 * @param intent
	 *            the intent
	 */
	public final void onDownloadEvent(final Intent intent) {
		bindGuide(guideId, intent);
	}

	@Override
	public void onClick(final View view) {
		if ((view.getId() == R.id.circularDownloadProgressview) && !AppUtils.isEmpty(guideId)) {
			final int session = SessionUtils.getDestinationId(activity.getApplicationContext());
			final int code = guideId.hashCode();
			// The abort dialog is offered only when this per-destination flag is unset and the
			// guide is queued; in every other case the click reaches performAction.
			if (!activity.settings.isFlagSet("HAS_DEFAULT_FAVORITE_" + code + "-" + session)) {
				final List<Integer> queue = DownloadManadgerCTIntentService.getQueuedIds();
				boolean isQueued = queue.contains(session + (code + 2) + 400)
						|| queue.contains(session + (code + 2) + 300);
				if (isQueued) {
					GuideNavigator.showAbortDownloadDialog((FragmentActivity) activity);
					return;
				}
			}
			performAction();
		} else {
			// Clicks on the row itself, or on a holder with no guide id, go straight to the
			// subclass action.
			performAction();
		}

	}

	/**
	 * Function to be executed on click.
	 */
	protected abstract void performAction();
}
