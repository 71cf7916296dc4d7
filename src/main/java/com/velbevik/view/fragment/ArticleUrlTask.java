package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.model.ItemDetails;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;

final class ArticleUrlTask extends AsyncTask<Void, Void, ItemDetails> {

	private final String title;
	private final int articleId;
	final GuideActivityFragment fragment;

	ArticleUrlTask(GuideActivityFragment fragment, int articleId, String title) {
		this.fragment = fragment;
		this.articleId = articleId;
		this.title = title;
	}

	/**
	 * A failed lookup is logged and yields null, which onPostExecute still handles.
	 */
	private ItemDetails loadArticle() {
		ItemDetails ris = null;
		try {
			ris = fragment.getDao().getArticle(articleId);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ris;
	}

	@Override
	protected ItemDetails doInBackground(Void... args) {
		return loadArticle();
	}

	@Override
	protected void onPostExecute(ItemDetails article) {
		super.onPostExecute(article);
		// A missing article still opens the web view, only with a null prefix.
		String prefix = article != null ? article.prefix : null;
		GuideNavigator.getInstance().openWebView(fragment.getActivity(), prefix, title, "file://"
				+ StoragePaths.getInstance(fragment.getAppContext()).getActiveGraphicsDir(
				fragment.getAppContext()), false, true);
	}
}
