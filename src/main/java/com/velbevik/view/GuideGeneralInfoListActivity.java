/*
 * Shows a list of guide articles for one category and moves the user down or back up an article
 * tree, opening a web view when a branch ends. onSetup wires the list click handler and reads the
 * category from the intent. It then loads the top-level articles on an AsyncTask, and the result's
 * leading code picks what onPostExecute shows. The persisted "CURRENT_ARTICLE" setting is the
 * shared state: item clicks set it, and onLocationCheckRequired reads it to climb one level or
 * leave the screen. Every loaded list passes through removeHiddenArticles, so records with neither
 * text nor children are dropped before display.
 */
package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ItemDetails;
import com.velbevik.model.Record;
import com.velbevik.model.RouteMarker;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.DialogUtils;
import com.velbevik.view.fragment.ToolBarFragment;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class GuideGeneralInfoListActivity extends AbstractMtripActivity {

	/**
	 * Found and set only when the loaded result is code 3 or 5, so it stays null otherwise.
	 */
	TextView titleView;
	ListView listView;

	/**
	 * Category key read from the "facebook-session" intent extra and passed to
	 * findArticlesByCategory for the top-level list.
	 */
	String facebookSession;

	@Override
	public final void onLocationResult(int reqCode, int resultCode, Location loc) {
	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}

	/**
	 * Climbs one level using CURRENT_ARTICLE. If the current article has a parent, it lists that
	 * parent's visible children and stores the parent of the first child as the new current
	 * article. With no parent it clears the setting and lists the category. With no current
	 * article it leaves for the guide (MODE_KEY true) or exploration. Also the fallback when
	 * background loading yields null. Example: current 12 with parent 5 lists the visible children
	 * of 5.
	 */
	@Override
	public final void onLocationCheckRequired() {

		Intent it = getIntent();
		boolean showMore = it.getBooleanExtra("MODE_KEY", false);

		int parId = settings.getInt("CURRENT_ARTICLE");

		if (parId > 0) {
			AttractionDao db = getDatabase();
			parId = db.getParentId(parId);

			if (parId > 0) {
				ArrayList<Record> articles = db.getSubArticles(String
						.valueOf(parId));

				removeHiddenArticles(articles);

				if ((articles != null) && (articles.size() > 0)) {

					// get parent of article's parent
					parId = db.getParentId(articles.get(0).id);

					settings.putInt("CURRENT_ARTICLE", parId);

					listView.setAdapter(new GeneralInfoAdapter(this, articles));
				} else {
					// Every sibling was hidden, so there is nothing left to list at this level.
					GuideNavigator.getInstance().openMorePanel(this);
				}

			} else {
				// The parent lookup found no parent, so no current article remains and the whole
				// category is listed.
				settings.remove("CURRENT_ARTICLE");

				ArrayList<Record> articles = db.findArticlesByCategory(
						facebookSession, false);
				removeHiddenArticles(articles);

				listView.setAdapter(new GeneralInfoAdapter(this, articles));

			}
		} else {
			if (showMore) {
				GuideNavigator.getInstance().openGuide(this);
			} else {
				GuideNavigator.getInstance().openExploration(this);
			}
		}

	}

	/**
	 * Drops records that have neither a description nor sub-articles, changing the given list in
	 * place. Matches are collected first and removed afterwards because removing inside the
	 * for-each would throw ConcurrentModificationException.
	 */
	protected final void removeHiddenArticles(ArrayList<Record> articles) {
		ArrayList<Record> removals = new ArrayList<Record>();

		AttractionDao db = getDatabase();
		for (Record r : articles) {
			boolean descr = db.hasArticleDescription(r.id);
			boolean more = db.hasSubArticles(r.id + "");

			if (!descr && !more) {
				removals.add(r);
			}
		}

		for (Record r : removals) {
			articles.remove(r);
		}
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);

		setContentView(R.layout.guide_general_info_panel_list_activity);

		// hide unused search box
		View searchEdit = findViewById(R.id.searchEdit);
		searchEdit.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.moreListView);
		listView.setItemsCanFocus(false);

		// On tap, stores the article as current and branches on its visible children: none opens
		// the article itself, exactly one opens that child directly, and more open the tree
		// screen.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				ListAdapter adapter = listView.getAdapter();

				Record item = (Record) adapter.getItem(pos);
				settings.putInt("CURRENT_ARTICLE", item.id);

				int articleId = item.id;
				// find children
				AttractionDao dao = getDatabase();
				ArrayList<Record> subArticles = dao.getSubArticles(articleId
						+ "");

				removeHiddenArticles(subArticles);

				if ((subArticles == null) || (subArticles.isEmpty())) {
					// no sub-articles, open this one

					String f = null;

					// When details exist, their path replaces the list title passed to the web
					// view; otherwise the prefix stays null and the list title is kept.
					ItemDetails d = findArticle(articleId);
					if (d != null) {
						f = d.prefix;
					}

					if (d != null) {
						item.title = d.path;
					}

					GuideNavigator.getInstance().openWebView(
							GuideGeneralInfoListActivity.this, f, item.title,
							"file://"
									+ StoragePaths.getInstance(
											getApplicationContext())
											.getActiveGraphicsDir(
													getApplicationContext()),
							false, true);
				} else {

					// A single child is opened directly instead of showing a one-row list.
					if (subArticles.size() == 1) {
						Record r = subArticles.get(0);

						ItemDetails d = findArticle(r.id);

						String f = null;

						if (d != null) {
							f = d.prefix;
						}

						if (d != null) {
							r.title = d.path;
						}

						GuideNavigator.getInstance().openWebView(
								GuideGeneralInfoListActivity.this, f, r.title,

								"file://"
										+ StoragePaths
												.getInstance(
														getApplicationContext())
												.getActiveGraphicsDir(
														getApplicationContext()),
								false, true);

					} else if (subArticles.size() > 0) {
						// Two or more children open the tree screen rooted at this article,
						// passing this intent along.
						GuideNavigator.getInstance().openTreeArticles(
								GuideGeneralInfoListActivity.this, item.title,
								item.id + "", getIntent());
					} else if (item instanceof RouteMarker) {
						// open route marker
						ItemDetails d = findArticle(item.id);

						String f = null;

						if (d != null) {
							f = d.prefix;
						}

						if (d != null) {
							if (d.path != null) {

								trackScreenIfEnabled("Others/GeneralInfos", true);
								item.title = d.path;

								GuideNavigator.getInstance()
										.openWebView(
												GuideGeneralInfoListActivity.this,
												f,
												item.title,
												"file://"
														+ StoragePaths
																.getInstance(
																		getApplicationContext())
																.getCurrentUserPath(
																		getApplicationContext())
														+ "/files", false, true);
							}
						}
					}
				}
			}

		});

		// Must be read before the task starts, because loadArticles uses it for the category
		// query.
		facebookSession = getIntent().getStringExtra("facebook-session");

		DialogUtils.showDialog(this, 8);

		// Loads the top level off the main thread, with a progress indicator shown before and
		// hidden after.
		new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				showProgress(95);
			}

			@Override
			protected Object[] doInBackground(Void... params) {
				return loadArticles();
			}

			@Override
			protected void onPostExecute(Object[] objs) {
				super.onPostExecute(objs);

				// Skips all UI work if the activity was closed while loading.
				if (!isFinishing()) {

					hideProgress(95);
					// loadArticles returns null on any exception or when finishing, and every
					// array it builds has at least two elements, so only null reaches this
					// fallback.
					if (objs == null || objs.length < 2) {
						onLocationCheckRequired();
					} else {

						// Codes: 1 opens the lone article, 2 opens its lone child, 3 lists its
						// children under its title, 4 opens a route marker from the user files
						// directory, and 5 lists everything under the intent's "title_key".
						switch (Integer.valueOf(objs[0].toString())) {

						case 1:
							GuideNavigator.getInstance().openInfoWebView(
									GuideGeneralInfoListActivity.this,
									objs[1] != null ? objs[1].toString() : null,
									objs[2] != null ? objs[2].toString() : null,

									"file://"
											+ StoragePaths
													.getInstance(
															getApplicationContext())
													.getActiveGraphicsDir(
															getApplicationContext()));
							break;

						case 2:

							GuideNavigator.getInstance().openInfoWebView(
									GuideGeneralInfoListActivity.this,
									objs[1] != null ? objs[1].toString() : null,
									objs[2] != null ? objs[2].toString() : null,
									"file://"
											+ StoragePaths
													.getInstance(
															getApplicationContext())
													.getActiveGraphicsDir(
															getApplicationContext()));
							break;

						case 3:
							// objs[1] is the child list and objs[2] the parent article's title.
							listView.setAdapter(new GeneralInfoAdapter(
									GuideGeneralInfoListActivity.this, (ArrayList<Record>) objs[1]));
							titleView = (TextView) findViewById(R.id.titleDescription);
							titleView.setText(objs[2] != null ? objs[2]
									.toString() : "");
							break;

						case 4:
							GuideNavigator.getInstance().openInfoWebView(
									GuideGeneralInfoListActivity.this,
									objs[1] != null ? objs[1].toString() : null,
									objs[2] != null ? objs[2].toString() : null,
									"file://"
											+ StoragePaths
													.getInstance(
															getApplicationContext())
													.getCurrentUserPath(
															getApplicationContext())
											+ "/files");
							break;

						case 5:
							listView.setAdapter(new GeneralInfoAdapter(
									GuideGeneralInfoListActivity.this, (ArrayList<Record>) objs[1]));
							titleView = (TextView) findViewById(R.id.titleDescription);

							Intent it = getIntent();
							titleView.setText(it.getStringExtra("title_key"));
							break;

                        default:
                            break;
						}
					}
				}
			}

			// With exactly one visible top-level article, works out what to open: no children
			// gives {1, prefix, title}, one child gives {2, prefix, child title}, and several give
			// {3, children, title, id}. Any other case returns {5, fullList}. Example: a lone
			// article 12 with three visible children yields {3, children, title of 12, 12}.
			private Object[] loadArticles() {
				try {
					int id = 0;

					AttractionDao dao = getDatabase();

					ArrayList<Record> low = dao.findArticlesByCategory(
							facebookSession, false);

					removeHiddenArticles(low);

					if (low.size() == 1) {

						// get only child

						Record r = low.get(0);

						id = r.id;

						// check if this item has children
						ArrayList<Record> children = getDatabase()
								.getSubArticles(id + "");

						removeHiddenArticles(children);

						// Stops early if the user left while the queries ran; onPostExecute's
						// finishing check then ignores the null.
						if (isFinishing()) {
							return null;
						}

						if ((children == null) || (children.isEmpty())) {
							// open this

							String prefix = null;

							// open guide article
							ItemDetails d = findArticle(id);

							if (d != null) {
								prefix = d.prefix;
							}

							if (d != null) {
								r.title = d.path;
							}

							return new Object[] { 1, prefix, r.title };

						} else if (children.size() == 1) {
							Record c = children.get(0);

							String f = null;
							ItemDetails d = findArticle(c.id);

							if (d != null) {
								f = d.prefix;
							}

							if (d != null) {
								c.title = d.path;
							}

							return new Object[] { 2, f, c.title };

						} else if (children.size() > 0) {
							return new Object[] { 3, children, r.title, r.id };
						} else if (r instanceof RouteMarker) {
							// open route marker
							String f = null;

							ItemDetails d = findArticle(r.id);

							if (d != null) {
								f = d.prefix;
							}

							if (d != null) {
								if (d.path != null) {

									trackScreenIfEnabled("Others/GeneralInfos", true);
									r.title = d.path;

                                    return new Object[]{4, r.title,
                                            r.id, f, r.title};
								}
							}
						}
					}
					return new Object[] { 5, low };
				} catch (Exception e) {
					// Any database failure becomes null, which onPostExecute turns into a call to
					// onLocationCheckRequired.
					return null;
				}
			}
		}.execute();

		@SuppressWarnings("deprecation")
        ToolBarFragment toolbar = (ToolBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.toolbarFragment);

		// Marks the shareRL tab as active in the toolbar fragment.
		toolbar.highlightTab(R.id.shareRL);
	}

	/**
	 * Returns null when the article has no details; every caller then keeps the list title and
	 * passes a null prefix.
	 */
	private ItemDetails findArticle(int articleId) {
		AttractionDao db = getDatabase();
		return db.getArticle(articleId);
	}

	/**
	 * Drops the view references after the base teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		listView = null;
		titleView = null;
	}

}
