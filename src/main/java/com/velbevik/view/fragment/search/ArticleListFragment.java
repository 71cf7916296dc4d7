/*
 * Shows a tree of articles one level at a time and opens leaf articles in a web view. A loader
 * fetches the children of the session key from the arguments. A tap opens the article itself,
 * opens its only visible child, or descends into its children and saves the new level under
 * CURRENT_ARTICLE in imageLoader. onBackPressed reads that saved id to climb back toward the
 * session level, and ArticleDialog uses its result to decide whether to close. Every list shown
 * first passes through removeHidden.
 */
package com.velbevik.view.fragment.search;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.ItemDetails;
import com.velbevik.model.Record;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.BaseMtripFragment;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class ArticleListFragment extends BaseMtripFragment implements LoaderCallbacks, PoiSelectionListener {

	ListView listView;
	/**
	 * Last tapped record; its title is replaced with the article's title, when details exist,
	 * before the web view opens.
	 */
	Record articleRecord;
	/**
	 * Root key of the tree, taken from the arguments; loading starts from it, and back navigation
	 * stops once the current level equals it.
	 */
	String session;

	@Override
	@SuppressWarnings("unchecked")
	public void onLoadFinished(Loader loader, Object data) {
		ArrayList<Record> articles = (ArrayList<Record>) data;
		// Empty or failed loads leave the list as it is, and so does a missing view or an inactive
		// fragment.
		if (listView == null || articles == null || articles.isEmpty() || isInactive())
			return;
		listView.setAdapter(new ArticleListAdapter(ArticleListFragment.this, articles));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((AbstractMtripActivity) getActivity()).getSettings().remove("CURRENT_ARTICLE");
		listView = null;
		articleRecord = null;
		session = null;
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_tree_article_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.moreListView);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				articleRecord = (Record) adapterView.getAdapter().getItem(position);
				// Record types 6, 22 and 1 each track their own screen name before navigating.
				if (articleRecord.type == 6)
					trackScreen("Others/About");
				else if (articleRecord.type == 22)
					trackScreen("Others/Help");
				else if (articleRecord.type == 1)
					trackScreen("Others/GeneralInfos");
				// The number of visible children decides the action: none opens the tapped record,
				// exactly one opens that child directly, and more than one descends into them.
				ArrayList<Record> allArticles = getDao().getSubArticles(articleRecord.id + "");
				removeHidden(allArticles);
				if (allArticles != null && !allArticles.isEmpty()) {
					if (allArticles.size() == 1) {
						Record selectedArticle = allArticles.get(0);
						String videoFilePath = null;
						// The article details supply the path prefix for the web view and the
						// title; without details the path stays null.
						ItemDetails details = getDao().getArticle(selectedArticle.id);
						if (details != null)
							videoFilePath = details.prefix;
						if (details != null)
							selectedArticle.title = details.title;
						// Web content is resolved against the active graphics directory as a file
						// URL.
						String basePath = "file://" + StoragePaths.getInstance(getAppContext()).getActiveGraphicsDir(getAppContext());
						GuideNavigator.getInstance().openWebView(getActivity(), videoFilePath,
								selectedArticle.title, basePath, false, true);
					} else if (allArticles.size() > 0) {
						// The tapped record becomes the current level, which onBackPressed later
						// climbs from.
						imageLoader.putInt("CURRENT_ARTICLE", articleRecord.id);
						listView.setAdapter(new ArticleListAdapter(ArticleListFragment.this, allArticles));
					}
				} else {
					String videoFilePath = null;
					ItemDetails details = getDao().getArticle(articleRecord.id);
					if (details != null)
						videoFilePath = details.prefix;
					if (details != null)
						articleRecord.title = details.title;
					String basePath = "file://" + StoragePaths.getInstance(getAppContext()).getActiveGraphicsDir(getAppContext());
					GuideNavigator.getInstance().openWebView(getActivity(), videoFilePath,
							articleRecord.title, basePath, false, true);
				}
			}
		});
		session = getArguments().getString("facebook-session");
	}

	@Override
	public Loader<ArrayList<Record>> onCreateLoader(int id, Bundle bundle) {
		// onStartLoading calls forceLoad on every start, so each start reruns the query instead of
		// reusing a result.
		return new AsyncTaskLoader<ArrayList<Record>>(getActivity()) {
			@Override
			public final ArrayList<Record> loadInBackground() {
				return loadArticles();
			}

			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				forceLoad();
			}

			private ArrayList<Record> loadArticles() {
				ArrayList<Record> allArticles = null;
				try {
					// Any failure yields null, which onLoadFinished ignores.
					allArticles = getDao().getSubArticles(session);
					removeHidden(allArticles);
				} catch (Exception e) {
					AppUtils.logException(e, false);
					allArticles = null;
				}
				return allArticles;
			}
		};
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// The adapter is cleared on reset unless the fragment is inactive or its list is gone.
		if (listView != null && !isInactive())
			listView.setAdapter(null);
	}

	@Override
	public final boolean onSearchRequested() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the same one that onDestroy destroys.
		getLoaderManager().initLoader(0, null, this);
	}

	// Drops records that have neither a description nor sub-articles.
	protected final void removeHidden(ArrayList<Record> records) {
		// Records are collected first and removed after the loop, because removing inside a
		// for-each loop would throw ConcurrentModificationException; each record costs two DAO
		// lookups.
		ArrayList<Record> filtered = new ArrayList<Record>();
		for (Record record : records) {
			boolean infoExists = getDao().hasArticleDescription(record.id);
			boolean hasSubArticles = getDao().hasSubArticles(record.id + "");
			if (!infoExists && !hasSubArticles)
				filtered.add(record);
		}
		for (Record filteredRec : filtered) {
			records.remove(filteredRec);
		}
	}

	// Goes one level up in the article tree; returns true when that was possible.
	@Override
	public final boolean onBackPressed() {
		boolean readjusted = false;
		int currentId = imageLoader.getInt("CURRENT_ARTICLE");
		// A currentId of 0 or less means no level was entered; it is never climbed above one
		// equal to the session key.
		if ((session == null || !session.equals(String.valueOf(currentId))) && currentId > 0) {
			// A positive parent with visible children becomes the new level; a parent with none
			// leaves the list unchanged, and the method returns false.
			int parentId = getDao().getParentId(currentId);
			if (parentId > 0) {
				ArrayList<Record> allArticles = getDao().getSubArticles(String.valueOf(parentId));
				removeHidden(allArticles);
				if (allArticles != null && allArticles.size() > 0) {
					imageLoader.putInt("CURRENT_ARTICLE", parentId);
					listView.setAdapter(new ArticleListAdapter(ArticleListFragment.this, allArticles));
					readjusted = true;
				}
			} else if (session != null && !session.equals(String.valueOf(currentId))) {
				imageLoader.remove("CURRENT_ARTICLE");
				ArrayList<Record> allArticles = getDao().getSubArticles(session);
				removeHidden(allArticles);
				listView.setAdapter(new ArticleListAdapter(ArticleListFragment.this, allArticles));
				readjusted = true;
			}
		}
		// ArticleDialog closes itself only when this returns false.
		return readjusted;
	}
}
