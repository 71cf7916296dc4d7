/*
 * Counts related articles for an item and shows a comment dialog when there are any. Otherwise it
 * starts a second background task that loads the item's post text and shows it in a fragment
 * dialog. Both dialogs use the fragment's child fragment manager and pass 100 as their last
 * argument.
 */
package com.velbevik.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;

final class CountCheckTask extends AsyncTask<Void, Void, Integer> {

	final String title;
	final GuideActivityFragment fragment;
	final int itemId;

	CountCheckTask(GuideActivityFragment fragment, int itemId, String title) {
		this.fragment = fragment;
		this.itemId = itemId;
		this.title = title;
	}

	private Integer loadCount() {
		Integer res = null;
		try {
			// The bounding-box record is fetched first with four false flags, and its id scopes
			// the article search for this item.
			res = fragment.getDao().findArticleId(fragment.getDao().getBoundingBox(false, false, false, false).id, itemId);
		} catch(Exception e) {
			AppUtils.logException(e, false);
		}
		return res;
	}
	
	@Override
	protected Integer doInBackground(Void... voids) {
		return loadCount();
	}
	
	@Override
	protected void onPostExecute(Integer total) {
		super.onPostExecute(total);
		if (fragment.isGone()) {
			return;
		}
		// A null result (a failed query) and a zero count both fall through to the post-text
		// dialog.
		if (total != null && total > 0) {
			GuideNavigator.getInstance().showCommentDialog(fragment.getChildFragmentManager(), title, String.valueOf(total), (Intent) null, 100);
		} else {
			new AsyncTask<Void, Void, String>() {

				private String loadPostText() {
					String text = null;
					try {
						text = fragment.getDao().getPostText(CountCheckTask.this.itemId);				
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
					return text;
				}

				@Override
				protected String doInBackground(Void... args) {
					return loadPostText();
				}

				@Override
				protected void onPostExecute(String text) {
					super.onPostExecute(text);
					// The fragment is checked again because it may be gone by the time this second
					// task finishes.
					if (!fragment.isGone()) {
						GuideNavigator.getInstance().showFragmentDialog(fragment.getChildFragmentManager(), text, "" + itemId, false, 100);
					}
				}

			}.execute();
		}
	}
}
