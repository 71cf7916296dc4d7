/*
 * Shows one level of the article tree in the general-info list layout. The title comes from
 * "title_key", and the rows come from getSubArticles for the "facebook-session" id. A tap queries
 * the database again for the tapped record's children. That decides between opening another level
 * of this screen with the record's title and id, and opening the record's article in a web view.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.ItemDetails;
import com.velbevik.model.Record;
import com.velbevik.storage.StoragePaths;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

/**
 * One level of the article tree: the children of the article whose id comes as
 * "facebook-session". A child with children of its own opens the next level, any other child its
 * page.
 */
public class GuideTreeArticleListActivity extends AbstractMtripActivity {

	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
	}

	@Override
	public final void onLocationCheckRequired() {
		GuideNavigator.getInstance().openParent(this);
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_general_info_panel_list_activity);
		// The shared layout's search box is hidden, so this screen has no filtering.
		findViewById(R.id.searchEdit).setVisibility(View.GONE);
		((TextView) findViewById(R.id.titleDescription)).setText(getIntent().getStringExtra("title_key"));
		ListView listView = (ListView) findViewById(R.id.moreListView);
		listView.setAdapter(new TreeArticleListAdapter(this,
				getDatabase().getSubArticles(getIntent().getStringExtra("facebook-session"))));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Record item = (Record) parent.getAdapter().getItem(position);
				// Children are looked up at tap time, and a null or empty result makes the record
				// a leaf. For example, a record with id 12 and no sub-articles opens its page.
				ArrayList<Record> children = getDatabase().getSubArticles(item.id + "");
				if (children != null && !children.isEmpty()) {
					GuideNavigator.getInstance().openTreeArticles(GuideTreeArticleListActivity.this, item.title,
							item.id + "", getIntent());
				} else {
					// When findArticle returns null, the page opens with a null prefix and the
					// record's title as its path.
					ItemDetails details = getDatabase().findArticle(item.id);
					GuideNavigator.getInstance().openWebView(GuideTreeArticleListActivity.this,
							details != null ? details.prefix : null, details != null ? details.path : item.title,
							"file://" + StoragePaths.getInstance(getApplicationContext()).getActiveGraphicsDir(getApplicationContext()),
							false, true);
				}
			}
		});
	}
}
