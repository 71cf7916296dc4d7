/*
 * Checks in the background whether a guide document is downloaded, then on the UI thread opens it
 * as a PDF if so, or otherwise opens a web view on the current user's files folder with a black
 * background. The result codes are 200 for downloaded, 201 for not downloaded and -1 when the
 * database check throws, which opens nothing.
 */
package com.velbevik.view;

import android.graphics.Color;
import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.storage.StoragePaths;

final class OpenDocumentTask extends AsyncTask<Void, Void, Integer>
{
	final GuideActivity activity;
	final int poiId;
	OpenDocumentTask(GuideActivity activity, int poiId)
	{
		this.activity = activity;
		this.poiId = poiId;
	}
	@Override
	protected final Integer doInBackground(Void[] params)
	{
		return checkDownloadState();
	}
	@Override
	protected final void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		// Nothing opens if the activity started closing while the check ran.
		if (!activity.isFinishing())
		{
			if (result.intValue() == 200)
			{
				PdfLauncher.openPdfById(poiId, activity);
			}
			else if (result.intValue() == 201)
			{
				GuideNavigator.getInstance().openWebViewWithBackground(activity, activity.getDatabase().getGuideTitle(poiId), "",
                        "file://" + StoragePaths.getInstance(activity.getApplicationContext()).getCurrentUserPath(activity.getApplicationContext()) + "/files", Color.BLACK);
			}
		}
	}
	private Integer checkDownloadState()
	{
		try
		{
			return activity.getDatabase().isDownloaded(poiId) ? 200 : 201;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
