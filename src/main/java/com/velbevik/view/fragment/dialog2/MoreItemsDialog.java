/*
 * Shows a full-screen "more" menu as a vertical list of Record items built by a background loader.
 * onActivityCreated starts loader 0, and its AsyncTaskLoader assembles the items, which
 * onLoadFinished hands to a MoreListAdapter. A refresh restarts the loader and marks the dialog,
 * so that on dismissal the parent fragment or, failing that, the activity is refreshed when either
 * implements LanguageRefreshable.
 */
package com.velbevik.view.fragment.dialog2;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.model.Record;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.LanguageRefreshable;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class MoreItemsDialog extends LoadingDialog implements LoaderManager.LoaderCallbacks<ArrayList<Record>>, LanguageRefreshable {
	// views
	private StickyListHeadersRecyclerGridView listView;
	/**
	 * Set only by refresh. It tells onDismiss to pass the refresh on to whatever hosts this
	 * dialog.
	 */
	private boolean refreshRequested;

	public static MoreItemsDialog showDialog(FragmentManager fm) {
		// delete all previous instances of dialog fragment
		removeFragmentByTag(fm, MoreItemsDialog.class.toString());
		// mount a new one
		MoreItemsDialog dialog = new MoreItemsDialog();
		dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		// associate with a new argument bundle
		Bundle args = new Bundle();
		// Both flags start false in every dialog shown through this method.
		args.putBoolean("show_best_app_new", false);
		args.putBoolean("onLanguageChange", false);
		dialog.setArguments(args);
		// then show by using the given fragment manager
		dialog.show(fm, MoreItemsDialog.class.toString());
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loader 0 is the only loader used here. Destroying it stops late results from reaching a
		// list that is about to be released.
		getLoaderManager().destroyLoader(0);
		listView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_container_panel_list_fragment, container, false);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The parent fragment is tried first, so an activity that also implements
		// LanguageRefreshable is refreshed only when the parent fragment does not.
		if (refreshRequested) {
			if (getParentFragment() instanceof LanguageRefreshable) {
				((LanguageRefreshable) getParentFragment()).refresh();
			} else if (getActivity() instanceof LanguageRefreshable) {
				((LanguageRefreshable) getActivity()).refresh();
			}
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// cancel button listener
		View cancelBtn = v.findViewById(R.id.backBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dismiss();
			}
		});
		// list setup
		listView = (StickyListHeadersRecyclerGridView) v.findViewById(R.id.moreListView);
		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
		// A 1 dp gap, converted to pixels, goes below every row. The first row also gets the same
		// gap above it, so the list begins and each row ends with one separator.
		final int offset = AppUtils.dpToPx(1, getResources().getDisplayMetrics());
		listView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// margin inset
				outRect.bottom = offset;
				outRect.left = 0;
				outRect.right = 0;
				if (parent.getChildAdapterPosition(view) == 0) {
					// if set, add a first top inset
					outRect.top = offset;
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses loader 0 if it already exists, which lets results survive a
		// configuration change without a new load.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<ArrayList<Record>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<ArrayList<Record>>(getActivity()) {
			@Override
			public final ArrayList<Record> loadInBackground() {
				return buildMenuItems();
			}

			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				// forceLoad on every start means nothing is cached: each start rebuilds the menu,
				// so it reflects the current download flags.
				forceLoad();
			}

			private ArrayList<Record> buildMenuItems() {
				// build menu groups
				try {
					ArrayList<Record> items = new ArrayList<Record>();
					AppPreferences settings = ((AbstractMtripActivity) getActivity()).getSettings();
					// When any of the three download flags is set, the delete entry is left out.
					// With null settings the dialog is treated as not downloading, so all five
					// items are built.
					boolean isDownloading = settings != null
							&& (settings.isFlagSet("IS_DOWNLOADING_PICTURE")
									|| settings.isFlagSet("IS_DOWNLOADING_WIKI")
									|| settings.isFlagSet("IS_DOWNLOADING_DATA"));
					if (!isDownloading) {
						// "Delete guides and maps" menu item
						items.add(new Record(-10003, getString(R.string.Delete_guides_and_maps), " 3 "));
					}
					// "Restore purchased" menu item
					items.add(new Record(-108, getString(R.string.Restore_purchased), " N "));
					// "Settings" menu item
					items.add(new Record(-100, getString(R.string.Settings), " 1 "));
					// "Help" menu item
					items.add(new Record(22, getString(R.string.Help), " q "));
					// "About app" menu item
					items.add(new Record(6, getString(R.string.About), " t "));
					return items;
				} catch (Exception e) {
					// A failure yields null, and onLoadFinished then leaves the current adapter in
					// place.
					return null;
				}
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Record>> loader, ArrayList<Record> data) {
		// Null or empty data, a released list or an unavailable dialog all skip the update, so the
		// previous adapter stays.
		if (listView != null && data != null && !data.isEmpty() && !isUnavailable()) {
			((StickyListHeadersRecyclerGridView) listView).setAdapter(new MoreListAdapter(this, data));
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Record>> loader) {
		if (listView != null && !isUnavailable()) {
			((StickyListHeadersRecyclerGridView) listView).setAdapter((RecyclerView.Adapter) null);
		}
	}

	@Override
	public final void refresh() {
		// The flag is set before the restart so the dismissal that follows triggers the outer
		// refresh even if the reload is still running.
		refreshRequested = true;
		getLoaderManager().restartLoader(0, null, this);
	}
}
