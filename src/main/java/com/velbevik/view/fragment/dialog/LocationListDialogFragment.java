/*
 * Base for list dialogs of selectable trip items. Once the activity is created it starts loader 3
 * with itself as callbacks; subclasses supply the loader, whose result must be an ArrayList of
 * SelectableItem, and each result replaces the list's adapter. Row clicks reach the subclass
 * through OnItemClickListener, and the display-all button calls its onDisplayAll. The stored
 * display-all preference, default true, seeds displayAll when the view is created.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public abstract class LocationListDialogFragment extends LocationDialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

	private ListView listView;
	int textColorDark;
	int textColorLight;
	protected boolean displayAll = true;
	protected SelectableItemAdapter adapter;

	@Override
	public void onLoadFinished(Loader loader, Object data) {

		// Unchecked cast: the loader's data must be an ArrayList of SelectableItem, or a
		// ClassCastException follows.
		ArrayList<SelectableItem> rows = (ArrayList<SelectableItem>) data;
		// Results that arrive after the view was released or the activity is gone are dropped.
		if (listView != null && !isActivityGone()) {
			adapter = new SelectableItemAdapter(this, rows, getActivity().getApplicationContext());
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Read once here, these colours are used by SelectableItemAdapter for checked and unchecked
		// subtitles.
		textColorDark = AppUtils.getColor(getActivity().getApplicationContext(), R.color.TGDarkGreyColor);
		textColorLight = AppUtils.getColor(getActivity().getApplicationContext(), R.color.ultraLightGreyColor);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the literal 3, which matches getLoaderId, so the loader started in
		// onActivityCreated is the one destroyed here.
		getLoaderManager().destroyLoader(3);
		adapter = null;
		listView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.guide_browser_check_in_mode_options_dialog, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		// Defaults to true when the preference was never written.
		displayAll = AppPreferences.getInstance(getActivity().getApplicationContext()).getBoolean(Constants.displayAllKey, true);
		view.findViewById(R.id.displayAllBtn).setOnClickListener(new DisplayAllClickListener(this));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starting the loader here, after onViewCreated, means listView exists before any result
		// can be delivered.
		getLoaderManager().initLoader(getLoaderId(), null, this);
	}

	@Override
	public void onLoaderReset(Loader loader) {

		if (listView != null && !isActivityGone()) {
			listView.setAdapter(null);
			adapter = null;
		}
	}
	
	protected static int getLoaderId() {
		return 3;
	}
	
	abstract void onDisplayAll();
}
