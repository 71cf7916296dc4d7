/*
 * Shows the help items of the More panel in the same list layout, filled by a HelpItemsLoader that
 * reads help records in the background. onViewCreated sets up a linear list with a 1 dp spacing
 * decoration. onActivityCreated starts loader 0. onLoadFinished either opens a lone record in a
 * web view or lists all records through HelpItemsAdapter. The singleHelpOpened flag exists only in
 * this fragment instance.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.model.Record;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class MorePanelHelpFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ArrayList<Record>> 
{
	private StickyListHeadersRecyclerGridView listView;

	/**
	 * Set when the lone help record has been opened, so a later one-record result is listed
	 * instead of opening the web view again.
	 */
	private boolean singleHelpOpened;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.more_panel_list_fragment, container, false);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		listView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.moreListView);
		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(getAppContext()));
		final int margin = AppUtils.dpToPx(1, getResources().getDisplayMetrics());
		listView.addItemDecoration(new HelpSpacingDecoration(this, margin));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}
	

	@Override
	public Loader<ArrayList<Record>> onCreateLoader(int id, Bundle args) 
	{
		return new HelpItemsLoader(this, getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Record>> loader, ArrayList<Record> data) 
	{
		// Results that are null or empty, or that arrive after the view is gone or the fragment is
		// detached, are dropped and the list stays unchanged.
		if (listView != null && data != null && !data.isEmpty() && !isDetachedState())
		{			
			// A single help record skips the list. Its code and title go to a web view based in
			// the active graphics directory. A null record opens with a null code and an empty
			// title. This happens once; later results are listed.
			if (data.size() == 1 && !singleHelpOpened) 
			{
				singleHelpOpened = true;
				Record record = data.get(0);
				GuideNavigator.getInstance().openWebView( getActivity(), record != null ? record.code: null, (record != null ? record.title : ""), "file://" + StoragePaths.getInstance(getAppContext()).getActiveGraphicsDir(getAppContext()), false, true);
			} 
			else 
			{				
				listView.setAdapter(new HelpItemsAdapter(this, data));
			}
		} 
	}
	
	@Override
	public void onLoaderReset(Loader<ArrayList<Record>> loader) 
	{
		if (listView != null && !isDetachedState())
		{
			listView.setAdapter((RecyclerView.Adapter) null);
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Destroying loader 0 ends the load started in onActivityCreated. Clearing listView makes
		// the null checks in the callbacks skip any work.
		getLoaderManager().destroyLoader(0);
		listView = null;
	}
}
