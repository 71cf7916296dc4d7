/*
 * Shows the More panel as a vertical list whose rows are built by a background loader and bound
 * through an adapter. onViewCreated inflates and configures the list. onActivityCreated then
 * starts loader 0, whose MorePanelItemsLoader builds the rows. onLoadFinished sets the adapter and
 * onLoaderReset clears it. onDestroy drops the list reference, and both loader callbacks check
 * that reference and the detached state before touching the list.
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
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class MorePanelFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ArrayList<Record>>
{
	private StickyListHeadersRecyclerGridView listView;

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

		listView.addItemDecoration(new MorePanelSpacingDecoration(this, margin));

		// This layout manager replaces the LinearLayoutManager set a few steps earlier, so it is
		// the one the list uses from here on.
		listView.setLayoutManager(new MorePanelLayoutManager(this, getAppContext()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the id that onDestroy destroys. initLoader reuses an existing loader with
		// that id instead of creating a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getLoaderManager().destroyLoader(0);
		listView = null;
	}

	@Override
	public Loader<ArrayList<Record>> onCreateLoader(int id, Bundle args)
	{
		return new MorePanelItemsLoader(this, getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Record>> loader, ArrayList<Record> data)
	{
		// A null result, which the loader returns when building the rows fails, or an empty result
		// leaves the list's current adapter in place.
		if (listView != null && data != null && !data.isEmpty() && !isDetachedState())
		{
			listView.setAdapter(new MorePanelAdapter(this, data));
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Record>> loader)
	{
		if (listView != null && !isDetachedState())
		{
			// Clearing the adapter releases the rows of the loader's old data.
			listView.setAdapter((RecyclerView.Adapter) null);
		}
	}

	// No purchase was found for this session: the not-licensed message names the session id for
	// support.
	final void showPurchaseInfo(String sessionId)
	{
		GuideNavigator.showOkDialog(getActivity(), getString(R.string.This_application_is_not_licensed___Please_purchase_it_from_the_Android_Market_or_contact_us_for_details__STRING___, sessionId));
	}

	// Reports the screen path for the About, Help and General Infos items
	static void trackItemSelection(MorePanelFragment fragment, Record item)
	{
		// Records of any other type report no screen.
		if (item.type == 6)
		{
			fragment.trackScreen("Others/About");
		}
		else if (item.type == 22)
		{
			fragment.trackScreen("Others/Help");
		}
		else if (item.type == 1)
		{
			fragment.trackScreen("Others/GeneralInfos");
		}
	}
}
