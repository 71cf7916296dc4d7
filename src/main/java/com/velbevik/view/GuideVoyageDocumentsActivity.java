/*
 * Pages through the voyage's documents. loadDocuments reads a JSON array from the wiki conf file
 * for the default guide's version and turns each entry with a "url" into a DocumentInfo.
 * DocumentsPagerAdapter pages over that list. Leaving the screen returns to the voyage screen
 * rather than the parent.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.document.DocumentInfo;
import com.reor_global.barbados.guide.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Pages through the voyage's documents, the rows DocumentListDialog lists, starting at the one
 * whose row came as "facebook-session".
 */
public class GuideVoyageDocumentsActivity extends AbstractMtripActivity {

	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
	}

	@Override
	public final void onLocationCheckRequired() {
		GuideNavigator.getInstance().openVoyage(this);
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_voyage_documents_activity);
		ViewPager pager = (ViewPager) findViewById(R.id.documentsVP);
		pager.setAdapter(new DocumentsPagerAdapter(this, getSupportFragmentManager(), loadDocuments()));
		// The start index defaults to 0 when the extra is absent. It counts only entries that have
		// a url.
		pager.setCurrentItem(getIntent().getIntExtra("facebook-session", 0));
	}

	/**
	 * Reads the voyage's document list file; entries without a url are left out, as in the list.
	 */
	private ArrayList<DocumentInfo> loadDocuments() {
		ArrayList<DocumentInfo> documents = new ArrayList<DocumentInfo>();
		// Any error, such as a missing file or bad JSON, is logged and the documents built so far
		// are kept. An error before the first entry gives an empty pager.
		try {
			StoragePaths paths = StoragePaths.getInstance(getApplicationContext());
			File file = new File(paths.getWikiConfFile(getLocalDatabase().getDefaultGuideName().version));
			JSONArray entries = new JSONArray(AppUtils2.readStream(new FileInputStream(file), "UTF-8", true));
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				if (entry.has("url")) {
					DocumentInfo info = new DocumentInfo();
					info.title = entry.optString("name");
					info.url = entry.optString("url");
					// The type follows the URL's ending, case-sensitive: "a.jpg" gives 1, "b.txt"
					// 4, "c.pdf" 3, and anything else, such as "d.png" or "E.JPG", gives 5.
					info.type = info.url.endsWith("jpg") ? 1 : info.url.endsWith("txt") ? 4 : info.url.endsWith("pdf") ? 3 : 5;
					// A missing id makes optInt return 0, so such entries all get the name
					// "doc_0".
					info.fileName = "doc_" + entry.optInt("id");
					// Every document points at the same graphics data directory, so fileName alone
					// tells them apart.
					info.path = paths.getGraphicsDataDir();
					documents.add(info);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return documents;
	}
}
