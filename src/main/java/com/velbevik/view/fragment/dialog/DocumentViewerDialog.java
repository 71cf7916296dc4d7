/*
 * Shows one guide document full screen, in a dialog that hosts a viewer fragment chosen by
 * document type. showDocument packs the title, url, directory and file name into the arguments.
 * onCreateView derives a numeric type from the url suffix, wraps everything in a DocumentInfo and
 * lets createViewerFragment pick the child fragment. The share button passes the local file path,
 * its MIME type and a temporary path to ShareFileTask.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.DocumentFallbackFragment;
import com.velbevik.view.DocumentPhotoFragment;
import com.velbevik.view.GuideDocumentTextFragment;
import com.velbevik.view.ShareFileTask;
import com.velbevik.view.document.DocumentInfo;
import com.velbevik.view.fragment.pdf.PdfViewerFragment;
import com.reor_global.barbados.guide.R;

public class DocumentViewerDialog extends BaseDialogFragment {

	/**
	 * Replaces any dialog open under this tag, so only one viewer is shown at a time.
	 */
	public static DocumentViewerDialog showDocument(FragmentManager fragmentManager,
			String title, String url, String path, String fileName) {
		
		// remove active dialog
		removeExistingDialog(fragmentManager, DocumentViewerDialog.class.getName());

		// create new dialog
		final DocumentViewerDialog f = new DocumentViewerDialog();
		// The full-screen style must be set before show for it to take effect.
		f.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle b = new Bundle();
		b.putString("url_doc", url);
		b.putString("title_doc", title);
		b.putString("path_doc", path);
		b.putString("file_name_doc", fileName);
		f.setArguments(b);
		f.show(fragmentManager, DocumentViewerDialog.class.getName());
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.document_dialog, container);

		view.findViewById(R.id.backBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		 // Using the child fragment manager ties the viewer's lifetime to this dialog.
		 FragmentTransaction ft =
		 getChildFragmentManager().beginTransaction();
		 // Any exception, such as a missing url argument making endsWith fail, is logged; the
		 // dialog still shows its back button but has no viewer and no share action.
		 try {
		 Bundle bundle = getArguments();
		 String url = bundle.getString("url_doc");
		 // Same suffix mapping as the document list: jpg 1, txt 4, pdf 3, otherwise 5, and the
		 // check is case-sensitive.
		 int type = 5;
		 if (url.endsWith("jpg")) {
			 type = 1;
		 } else if (url.endsWith("txt")) {
			 type = 4;
		 } else if (url.endsWith("pdf")) {
			 type = 3;
		 }
 
		 final DocumentInfo info = new DocumentInfo();
		 info.title = bundle.getString("title_doc");
		 info.type = type;
		 info.fileName = bundle.getString("file_name_doc");
		 info.url = url;
		 info.path = bundle.getString("path_doc");
		 
		 Fragment f = createViewerFragment(info);
		 ft.add(R.id.fragment_container_document, f);
		 ft.commit();
		 
		 view.findViewById(R.id.shareBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String path = info.path + "/" + info.fileName;
						ShareFileTask task = new ShareFileTask((AbstractMtripActivity)getActivity());
						// The third argument is the temporary target: for a url ending in
						// /guide.pdf it becomes path plus /temp/guide.pdf, because substring keeps
						// the last slash.
						task.execute(path, AppUtils.getMimeType(info.url),
							info.path + "/temp" + info.url.substring(info.url.lastIndexOf("/")));
					}
				});

		 } catch (Exception ex) {
		 AppUtils.logException(ex, false);
		 }

		return view;

	}

	/**
	 * Maps a DocumentInfo type to a viewer: 1 to the photo fragment, 2 and 4 to the text fragment,
	 * 3 to the PDF viewer on API 21 and later, and anything else to the fallback viewer; returns
	 * null for a null item.
	 */
	public static Fragment createViewerFragment(DocumentInfo item) {
		
		if (item == null) { 
			return null;
		}
		
		Fragment f = null;
		
		switch (item.type) {
			case 1:
				f = new DocumentPhotoFragment();
				Bundle b = new Bundle();
				b.putString("imageFileName", item.fileName);
				b.putString("path", item.path);
				b.putString("url", item.url);
				f.setArguments(b);
				break;
				
			case 2:
			case 4:
				f = GuideDocumentTextFragment.newInstance(item);
				break;
				
			case 3:
				// The break sits only inside this check, so on older devices type 3 falls through
				// to default.
				if (Build.VERSION.SDK_INT >= 21) {
					f = new PdfViewerFragment();
					
					b = new Bundle();
					b.putString("imageFileName", item.fileName);
					b.putString("path", item.path);
					b.putString("url", item.url);
					b.putString("title", item.title);
					f.setArguments(b);
					break;
				}
				// older devices use the generic viewer
			
			default:
				f = new DocumentFallbackFragment();
				
				b = new Bundle();
				b.putString("imageFileName", item.fileName);
				b.putString("path", item.path);
				b.putString("url", item.url);
				b.putString("title", item.title);
				f.setArguments(b);
		}
		
		return f;
	}

}
