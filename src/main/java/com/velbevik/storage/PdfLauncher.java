package com.velbevik.storage;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.DocumentViewerDialog;

/**
 * Opens documents (a PDF link, a guide document kept in the user's files folder) and the guide
 * browser's lists (a subject, the favourites, the add-to-trip lists).
 */
public final class PdfLauncher {

	/** Subject key of the favourites list. */
	private static final int FAVORITES = 900001;

	/**
	 * Downloads the PDF to the temporary folder, unless it is there already, and hands it to a
	 * viewer; without one the link opens in the browser.
	 */
	public static void openPdf(AbstractMtripActivity activity, String url) {
		new PdfDownloadTask(url, activity).execute();
	}

	public static void open(AbstractMtripActivity activity, String url) {
		openPdf(activity, url);
	}

	/**
	 * Shows the guide's document of this key, stored as [key].pdf in the user's files folder, the
	 * folder the web view gets when the document is not downloaded.
	 */
	public static void openPdfById(int documentId, FragmentActivity activity) {
		Context context = activity.getApplicationContext();
		String path = StoragePaths.getInstance(context).getCurrentUserPath(context) + "/files";
		String fileName = documentId + ".pdf";
		DocumentViewerDialog.showDocument(activity.getSupportFragmentManager(), "", path + "/" + fileName, path, fileName);
	}

	public static void launch(int documentId, FragmentActivity activity) {
		openPdfById(documentId, activity);
	}

	public static void open(int documentId, FragmentActivity activity) {
		openPdfById(documentId, activity);
	}

	/** Opens the browser list of the subject for the given use; -1 keeps the stored subject. */
	public static void openGuideBrowser(int subjectId, Context context, boolean closeCurrent, AccommodationType type) {
		GuideNavigator.getInstance().openBrowserList(context, closeCurrent, type, subjectId, -1);
	}

	public static void launch(int subjectId, Context context, boolean closeCurrent, AccommodationType type) {
		openGuideBrowser(subjectId, context, closeCurrent, type);
	}

	public static void openAddToTrip(int subjectId, Context context, boolean closeCurrent, AccommodationType type) {
		openGuideBrowser(subjectId, context, closeCurrent, type);
	}

	public static void openSubject(int subjectId, Context context) {
		openGuideBrowser(subjectId, context, true, AccommodationType.GUIDE);
	}

	public static void openFavorites(Context context) {
		openGuideBrowser(FAVORITES, context, true, AccommodationType.FAVORITE_LIST);
	}
}
