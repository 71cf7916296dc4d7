/*
 * Loads the default article in the background, rewrites its prefix with replaceDownloadButtons,
 * and opens the other-destinations screen with it. The path given by the caller is used only when
 * the article has no path.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.model.ItemDetails;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;

final class OtherGuidesTask extends AsyncTask<Void, Void, ItemDetails> {

    final String defaultPath;
    final GuideActivityFragment fragment;

    OtherGuidesTask(GuideActivityFragment fragment, String defaultPath) {
        this.fragment = fragment;
        this.defaultPath = defaultPath;
    }
    
    private ItemDetails loadArticle() {
        ItemDetails ris = null;
        try {
            ItemDetails defaultArticle = fragment.getDao().getDefaultArticle();
            if (defaultArticle != null) {
            	// The rewritten prefix replaces the field on the loaded article object itself,
            	// which is then returned.
            	String path = MtripUtils.replaceDownloadButtons(defaultArticle.prefix, fragment.getActivity().getApplicationContext());
            	defaultArticle.prefix = path;
            	ris = defaultArticle;
            }
        } catch(Exception e) {
            // A failure is logged and leaves the result null, so nothing is opened.
            AppUtils.logException(e, false);
        }
        return ris;
    }
    
    @Override
    protected ItemDetails doInBackground(Void... voids) {
        return loadArticle();
    }
    
    @Override
    protected void onPostExecute(ItemDetails article) {
        super.onPostExecute(article);
        // A missing article opens nothing. When the article has a null path, the constructor's
        // defaultPath is passed instead, which for GuideActivityFragment is the subject title.
        if (!fragment.isGone() && article != null) {
        	GuideNavigator.getInstance().openOtherDestinations(fragment.getActivity(), article.prefix,
            		article != null && article.path != null ? article.path : defaultPath);
        }
    }
}
