/*
 * Lists a guide's documents in a picker dialog and opens the one the user taps. createCursor reads
 * a JSON array from the guide's wiki configuration file into an in-memory MatrixCursor, with one
 * row per entry that has a url. createAdapter supplies the adapter that presents those rows.
 * onItemClick reads the tapped row back by column index, so the column order set in createCursor
 * and the indexes used there must stay in step. A tapped document goes to the in-app viewer or to
 * an external viewer, and the browser is the last resort.
 */
package com.velbevik.view.fragment.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentListDialog extends CursorPickerDialog {
    
    @Override
	protected final BaseAdapter createAdapter() {
		return (new DocumentCursorAdapter(this));
	}

    /**
     * Any dialog already shown under this class-name tag is removed first, so repeated calls leave
     * a single list on screen; the new instance is returned to the caller.
     */
    public static DocumentListDialog showDocumentList(FragmentManager fragmentManager) {
        removeExistingDialog(fragmentManager, DocumentListDialog.class.getName());
        final DocumentListDialog f = new DocumentListDialog();
        f.show(fragmentManager, DocumentListDialog.class.getName());
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	protected final Cursor createCursor() {
		
		// Column order matters: onItemClick reads type at index 1, file name at 4, url at 5 and
		// directory at 6; _id is the column cursor adapters require.
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "type",
				"title", "description", "image_file_name", "url", "img_path" });

		try {
			// The file location depends on the default guide's version; if the file is absent, the
			// cursor is returned with no rows.
			File doc_file = new File(StoragePaths.getInstance(
					this.getActivity().getApplicationContext()).getWikiConfFile(
							getLocalDatabase().getDefaultGuideName().version));

			// Row ids start at 1 and advance only when a row is added, so skipped entries leave no
			// gaps: entries without url, with url, with url give ids 1 and 2.
			int i = 1;
			if (doc_file.exists()) {
				JSONArray json_docs = new JSONArray(AppUtils2.readStream(
						new FileInputStream(doc_file), "UTF-8", true));

				for (int j = 0; j < json_docs.length(); j++) {

					JSONObject doc = json_docs.getJSONObject(j);

					if (!doc.has("url"))
						continue;

					// Names the locally stored copy: an entry with id 7 maps to doc_7, and a
					// missing id gives doc_0 because optInt defaults to 0.
					String image_db_key = "doc_" + doc.optInt("id");
					String url = doc.optString("url");
					String img_path = StoragePaths.getInstance(
							getLocalDatabase().context).getGraphicsDataDir();

					// Type comes from the case-sensitive url suffix: jpg gives 1, txt 4, pdf 3,
					// and anything else, including JPG, stays 5.
					int doc_type = 5;
					
					if (url.endsWith("jpg")) {
						doc_type = 1;
					} else if (url.endsWith("txt")) {
						doc_type = 4;
					} else if (url.endsWith("pdf")) {
						doc_type = 3;
					}

					cursor.addRow(new Object[] { i++, doc_type, 
							doc.optString("name"),
												 doc.optString("description"),
												 image_db_key,
												 url, 
												 img_path });
				}
			}
		} catch (Exception ex) {
			// Any failure, such as a malformed JSON file, is logged, and the cursor keeps whatever
			// rows were added before it.
			AppUtils.logException(ex, false);
		}
		return cursor;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.list_view_v3_with_header;
	}

	@Override
	protected final int getSelectionType() {
		return 1043;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Assumes createAdapter produced a ResourceCursorAdapter; getItem returns the cursor moved
		// to the tapped row.
		ResourceCursorAdapter cursorAdapter = (ResourceCursorAdapter)adapter;
		
		Cursor cursor = (Cursor)cursorAdapter.getItem(position);
	    
	    if (cursor != null) {	    	
	    	int type = cursor.getInt(1);
			 
			 // these types are shown by the in-app document viewer
			 if ((Build.VERSION.SDK_INT >= 21 && type == 3) || 
					 type == 2 || 
					 type == 1 ||
					 type == 4) {
				// The viewer receives the list position, not the row id.
				GuideNavigator.getInstance().openVoyageDocuments(getActivity(), position);
			 } else {
				 // Rebuilds the local copy's path from the img_path and image_file_name columns,
				 // for example the graphics directory followed by /doc_7.
				 String fileUrl = cursor.getString(6) + "/" + cursor.getString(4);
				 String webUrl = cursor.getString(5);
				 // The MIME type is taken from the web url, because the local file name built in
				 // createCursor has no extension.
				 String mimeType = AppUtils.getMimeType(webUrl);
				 
				 File f = new File (fileUrl);
				 boolean opened = false;
				 if (f.exists()) {
					 try {
						 Intent intent = new Intent(Intent.ACTION_VIEW);

						 intent.setDataAndType(Uri.fromFile(f), mimeType);
						 // NO_HISTORY keeps the external viewer out of the back stack once the
						 // user leaves it.
						 intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
						 getActivity().startActivity(intent);
						 opened = true;
					 } catch (ActivityNotFoundException e) {
				    	// no viewer installed, fall back to the browser below
				     }
				 }
				 
				 // Reached when the local file is missing or no app handles the view intent.
				 if (!opened) {
					 GuideNavigator.getInstance().openExternalUrlInBrowser(webUrl,
	                         (AbstractMtripActivity) getActivity());
				 }
			 }
	    }
	    
	    // The dialog is dismissed in every case, including a null row.
	    dismiss();
	}

}
