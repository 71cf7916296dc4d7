/*
 * Lists guide articles from the database and lets the user move into and back out of them.
 * onActivityCreated starts a cursor loader for the "KY_DATA" argument. onLoadFinished then either
 * opens a lone result directly or shows the rows through ArticleAdapter, and row clicks come back
 * to openArticle. openArticle records the chosen id in prefs under "CURRENT_ARTICLE", and
 * onBackPressed reads that entry to climb the article tree, so the two must keep it in step. Text
 * search is wired only when searchEnabled is true.
 */
package com.velbevik.view.fragment.search;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velbevik.model.ItemDetails;
import com.velbevik.model.Record;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ArticleSearchFragment extends com.velbevik.view.fragment.BaseFragment implements LoaderManager.LoaderCallbacks, PoiSelectionListener {

    /**
     * SEARCH_LOADER runs getSearchCursor on the argument, while SEARCH_FILTER_LOADER runs
     * getTitleSearchCursor on the typed text.
     */
    private static final int SEARCH_LOADER = 0;
    private static final int SEARCH_FILTER_LOADER = 1;
    private StickyListHeadersRecyclerGridView resultsList;
    protected String searchQuery;
    private View searchBar;
    EditText searchInput;
    private boolean searchEnabled;
    /**
     * Column indexes shared with ArticleAdapter and onBackPressed: the id is in column 0 and the
     * title in column 1 for every cursor read here.
     */
    int titleColumn;
    int idColumn;

    {
        titleColumn = 1;
        idColumn = 0;
    }

    /**
     * A SEARCH_LOADER result with exactly one row opens that article at once instead of showing a
     * one-item list; a one-row filter result is still listed. Nothing happens once the list or the
     * activity is gone.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object dataObject) {
        Cursor data = (Cursor) dataObject;
        if (resultsList != null && !isActivityGone()) {
            if (loader.getId() == SEARCH_LOADER && data.getCount() == 1 && data.moveToFirst()) {
                openArticle(data.getInt(idColumn), data.getString(titleColumn));
            } else resultsList.setAdapter(new ArticleAdapter(ArticleSearchFragment.this, data));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
        resultsList = null;
        searchQuery = null;
        searchBar = null;
        searchInput = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_search_article_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultsList = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.moreListView);
        resultsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getHostContext());
        resultsList.setLayoutManager(llm);

        // Leaves a 1 dp gap below each row and above the first row only, so the top gap matches
        // the gaps between rows.
        final int spacing = AppUtils.dpToPx(1, this.getResources().getDisplayMetrics());
        resultsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = spacing;
                outRect.left = 0;
                outRect.right = 0;
                if (parent.getChildAdapterPosition(view) == 0)
                    outRect.top = spacing;
            }
        });

        searchBar = view.findViewById(R.id.searchEdit);
        // Search is switched off here, so the bar stays hidden and no text watcher is attached
        // below.
        searchEnabled = false;
        if (!searchEnabled)
            searchBar.setVisibility(View.GONE);

        final View cleanButton = view.findViewById(R.id.cleanITV);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput = (EditText) view.findViewById(R.id.searchEditText);
        if (searchEnabled) {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    // The clear button appears only once more than two characters are typed, that
                    // is, from the third character on.
                    if (sequence != null && sequence.length() > 2) {
                        cleanButton.setVisibility(View.VISIBLE);
                    } else {
                        cleanButton.setVisibility(View.INVISIBLE);
                    }
                    if (null != sequence)
                        searchQuery = sequence.toString();
                }

                @Override
                public final void afterTextChanged(Editable editable) {
                    Bundle args = new Bundle();
                    // Clearing the text forgets the current article and reloads the listing for
                    // the original argument; any other text restarts the title filter with the
                    // typed query.
                    if (AppUtils.isBlankString(editable.toString())) {
                        prefs.remove("CURRENT_ARTICLE");
                        args.putString("KY_DATA", getArguments().getString("KY_DATA"));
                        getLoaderManager().restartLoader(ArticleSearchFragment.SEARCH_LOADER, args, ArticleSearchFragment.this);
                    } else {
                        args.putString("KY_DATA", searchQuery);
                        getLoaderManager().restartLoader(ArticleSearchFragment.SEARCH_FILTER_LOADER, args, ArticleSearchFragment.this);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = new Bundle();
        args.putString("KY_DATA", getArguments().getString("KY_DATA"));
        getLoaderManager().initLoader(ArticleSearchFragment.SEARCH_LOADER, args, this);
    }

    /**
     * Stores titleId as the current article, then keeps only the child records the database knows
     * by id or by key. With no children left, the article itself opens in a web view, using its
     * ItemDetails prefix and path when found, otherwise no prefix and the given title. With one
     * child, that child opens the same way. With several, a comment dialog opens for the parent,
     * using the argument's "MODE_KEY", or -1 if that is absent.
     */
    final void openArticle(int titleId, String articleTitle) {
        String articlePrefix = null;
        prefs.putInt("CURRENT_ARTICLE", titleId);
        final ArrayList<Record> childRecords = getDatabase().getRecordsByParentId(String.valueOf(titleId));
        final ArrayList<Record> childToRemove = new ArrayList();
        for (Record record : childRecords) {
            final boolean hasChild = getDatabase().hasRecord(record.id);
            final boolean hasChildKey = getDatabase().hasRecordKey("" + record.id);
            // only children known by id or by key are kept
            if (!hasChild && !hasChildKey) {
                childToRemove.add(record);
            }
        }
        // Removal happens in a second loop because removing from the list inside the for-each over
        // that same list would throw ConcurrentModificationException.
        for (Record record : childToRemove) {
            childRecords.remove(record);
        }
        if (childRecords == null || childRecords.isEmpty()) {
            final ItemDetails articleDetails = findArticle(titleId);
            String node = articleDetails != null ? articleDetails.prefix : articlePrefix;
            final String mTitle = articleDetails != null ? articleDetails.path : articleTitle;
            GuideNavigator.getInstance().openWebViewWithBackground(getActivity(), node, mTitle, "file://" + StoragePaths.getInstance(getHostContext()).getActiveGraphicsDir(getHostContext()), -1);
        } else {
            if (childRecords.size() == 1) {
                final Record singleRecord = childRecords.get(0);
                final ItemDetails articleDetails = findArticle(singleRecord.id);
                if (articleDetails != null) {
                    articlePrefix = articleDetails.prefix;
                }
                if (articleDetails != null) {
                    singleRecord.title = articleDetails.path;
                }
                GuideNavigator.getInstance().openWebViewWithBackground(getActivity(), articlePrefix, singleRecord.title, "file://" + StoragePaths.getInstance(getHostContext()).getActiveGraphicsDir(getHostContext()), -1);
            } else if (childRecords.size() > 0) {
                GuideNavigator.getInstance().showCommentDialog(getChildFragmentManager(), articleTitle, String.valueOf(titleId), getActivity().getIntent(), getArguments().getInt("MODE_KEY", -1));
            }
        }
    }

    private ItemDetails findArticle(int articleId) {
        return getDatabase().getItemDetailsById(articleId);
    }

    @Override
    public Loader onCreateLoader(final int loaderId, final Bundle args) {
        return new AsyncCursorLoader(getActivity()) {
            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public final Cursor loadCursor() {
                Cursor c = null;
                if (loaderId == SEARCH_FILTER_LOADER) {
                    c = ArticleSearchFragment.this.getDatabase().getTitleSearchCursor(args.getString("KY_DATA"));
                } else {
                    c = ArticleSearchFragment.this.getDatabase().getSearchCursor(args.getString("KY_DATA"));
                }
                return AppUtils.ensureCursorLoaded(c);
            }
        };
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        if (resultsList != null && !isActivityGone()) {
            resultsList.setAdapter(null);
        }
    }

    @Override
    public final boolean onSearchRequested() {
        return false;
    }

    /**
     * Moves one level up the article tree from the stored current article. If the stored id
     * resolves to a positive id, the first row of that article's cursor becomes the new current
     * article, the cursor replaces the list, and the press is consumed; a null or empty cursor
     * lets the press through. If it resolves to zero or less, the stored id is dropped, the
     * top-level listing reloads, and the press is consumed only when the search bar can be shown.
     * With no stored article, the press is not handled.
     */
    @Override
    public final boolean onBackPressed() {
        boolean handled = true;
        // With search disabled this branch is always taken; the else branch clears a typed query
        // instead.
        if (!searchEnabled || searchBar == null || searchBar.getVisibility() != View.VISIBLE || AppUtils.isBlankString(searchQuery)) {
            int articleId = prefs.getInt("CURRENT_ARTICLE");
            if (articleId > 0) {
                articleId = getDatabase().resolveArticleId(articleId);
                if (articleId > 0) {
                    final Cursor subArticlesCursor = getDatabase().getArticleCursor("" + articleId);
                    // An empty cursor is closed here, while a non-empty one is handed to the
                    // adapter.
                    if (subArticlesCursor == null) {
                        handled = false;
                    } else if (subArticlesCursor.getCount() <= 0) {
                        subArticlesCursor.close();
                        handled = false;
                    } else {
                        if (subArticlesCursor.moveToFirst()) {
                            // For example, if stored id 12 resolves to 5 and the first row of
                            // article 5's cursor has id 3, then 3 is resolved and stored, so the
                            // next back press starts from there.
                            articleId = subArticlesCursor.getInt(idColumn);
                            articleId = getDatabase().resolveArticleId(articleId);
                            prefs.putInt("CURRENT_ARTICLE", articleId);
                        }
                        resultsList.setAdapter(new ArticleAdapter(this, subArticlesCursor));
                    }
                } else {
                    prefs.remove("CURRENT_ARTICLE");
                    // With no query the original listing reloads; otherwise the typed text is
                    // cleared or restored, depending on whether the bar is visible.
                    if (searchBar == null || AppUtils.isBlankString(searchQuery)) {
                        Bundle args = new Bundle();
                        args.putString("KY_DATA", getArguments().getString("KY_DATA"));
                        getLoaderManager().restartLoader(ArticleSearchFragment.SEARCH_LOADER, args, ArticleSearchFragment.this);
                    } else {
                        if (searchBar.getVisibility() == View.VISIBLE) {
                            searchInput.setText(null);
                        } else {
                            searchInput.setText(searchQuery);
                        }
                    }
                    if ((searchBar == null) || !searchEnabled) {
                        handled = false;
                    } else {
                        searchBar.setVisibility(View.VISIBLE);
                    }
                }
            } else handled = false;
        } else {
            searchInput.setText(null);
        }
        return handled;
    }
}
