/*
 * Dialog fragment listing subject symbols. Once the activity exists it starts loader 0, which
 * builds a SubjectSymbolLoader. When the loader delivers a list of TripItem, the list is wrapped
 * in a SubjectSymbolAdapter on the list view. A tap passes the row id, which is the item's poiId,
 * to the first SubjectSelectListener found among the activity, the parent fragment and that
 * fragment's parent, and then closes the dialog. View references are cleared in onDestroyView, so
 * later loader callbacks skip the list.
 */
package com.velbevik.view.fragment.dialog;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.model.TripItem;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class SubjectDialog extends LocationDialogFragment implements LoaderManager.LoaderCallbacks,AdapterView.OnItemClickListener {

	private ListView listView;
	protected SubjectSymbolAdapter adapter;

	public static void showDialog(final FragmentManager fragmentManager) {
		// Remove the previous instances of the popup, if any.
		LoadingDialog.removeFragmentByTag(fragmentManager, SubjectDialog.class.toString());
		Bundle args = new Bundle();
		// Show the alert dialog
		SubjectDialog dialog=new SubjectDialog();
		dialog.setArguments(args);
		dialog.show(fragmentManager, SubjectDialog.class.toString());
	}

	@Override
	public final void onLocationResult(int idPoi, int duration, Location origin) {
		//no implementation
	}

	@Override
	public final boolean isLocationEnabled() {
		// This dialog asks for no location, and onLocationResult above does nothing.
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter=null;
		listView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_view_v3, parent);
	}


	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		this.listView = (ListView) v.findViewById(R.id.listView);
		this.listView.setOnItemClickListener(this);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By this point onViewCreated has set listView, which onLoadFinished needs in order to
		// attach the adapter.
		this.getLoaderManager().initLoader(0, null, this);
	}


	/**
	 * id is the row id, which SubjectSymbolAdapter returns as the item's poiId.
	 */
	public void onItemClick(AdapterView parent,View view, int position, long id) {
		// The activity is tried first, then the parent fragment, then the grandparent. If none of
		// them is a listener, the tap is dropped but the dialog still closes. When the activity is
		// gone, nothing happens and the dialog stays open.
		if (!isActivityGone()) {
			if (this.getActivity() instanceof SubjectSelectListener) {
				((SubjectSelectListener)this.getActivity()).onItemSelected((int) id);
			} else {
				Fragment parentFrag = this.getParentFragment();
				if (parentFrag!=null) {
					if (parentFrag instanceof SubjectSelectListener) {
						((SubjectSelectListener) parentFrag).onItemSelected((int) id);
					}else {
						Fragment parentParentFrag = parentFrag.getParentFragment();
						if (parentParentFrag instanceof SubjectSelectListener) {
							((SubjectSelectListener)parentParentFrag).onItemSelected((int) id);
						}
					}
				}
			}
			this.dismiss();
		}
	}

	@Override
	public Loader<ArrayList<TripItem>> onCreateLoader(int id, Bundle args) {
		return new SubjectSymbolLoader(this,this.getActivity());
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		ArrayList<TripItem> items = (ArrayList<TripItem>) data;
		// A result that arrives after onDestroyView, or after the activity is gone, is discarded
		// rather than attached to a null list.
		if (this.listView !=null && !isActivityGone()) {
			adapter=new SubjectSymbolAdapter(this,items,getActivity().getApplicationContext());
			this.listView.setAdapter(adapter);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Detaches the adapter, so the list stops showing data the loader no longer holds.
		if (this.listView !=null && !isActivityGone()) {
			this.listView.setAdapter(null);
			this.adapter=null;
		}
	}

}
