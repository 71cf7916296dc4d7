/*
 * Downloads a PDF in the background into the PDF temp directory, reusing a file already there,
 * then opens it in a viewer app, falling back to pdfUrl in the browser. The HttpResponse carries
 * the local path in body and 200 or -500 in statusCode. Code 95 goes through sendHandlerMessage
 * before the work and through sendProgressMessage after it.
 */
package com.velbevik.storage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;

import java.io.File;

final class PdfDownloadTask extends AsyncTask {

	final String pdfUrl;
	final AbstractMtripActivity activity;

	PdfDownloadTask(final String pdfUrl, final AbstractMtripActivity activity) {
		this.pdfUrl = pdfUrl;
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return downloadPdf();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final HttpResponse<String> mResponse = (HttpResponse<String>) result;

		super.onPostExecute(mResponse);
		// Nothing happens once the activity is finishing.
		if (activity != null && !activity.isFinishing()) {
			activity.sendProgressMessage(95);
			if (mResponse != null && mResponse.isSuccess() && !AppUtils.isBlankString(mResponse.body)) {
				try {
					final File filePath = new File(mResponse.body);
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(filePath), "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

					activity.startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					GuideNavigator.getInstance().openExternalUrlInBrowser(pdfUrl, activity);
				}
			} else {
				GuideNavigator.getInstance().openExternalUrlInBrowser(pdfUrl, activity);
			}
		}
	}

	private HttpResponse<String> downloadPdf() {
		HttpResponse<String> mResponse;
		try {
			mResponse = new HttpResponse<>();
			// The name keeps its leading slash; a URL with no slash makes substring throw, so the
			// task returns null and the browser is used.
			final String mPdfName = pdfUrl.substring(pdfUrl.lastIndexOf("/"));

			final String filePathDir = StoragePaths.getInstance(activity.getApplicationContext()).getPdfTempDir();
			final String filePath = filePathDir + "/" + mPdfName;
			mResponse.body = filePath;
			// An existing file counts as success without downloading again.
			if (!new File(filePath).exists()) {
				final boolean res = AppUtils2.downloadFile(pdfUrl, filePath, activity.getApplicationContext());
				if (res) {
					mResponse.statusCode = 200;
				} else {
					mResponse.statusCode = -500;
				}
			} else {
				mResponse.statusCode = 200;
			}
		} catch (final Exception e) {
			mResponse = null;
		}
		return mResponse;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (activity != null && !activity.isFinishing()) {
			activity.sendHandlerMessage(95);
		}
	}
}
