/*
 * Shows a one-shot city picker. onActivityCreated starts loader 0, a CityLoader that reads cities
 * for the subject id given to newInstance, and onLoadFinished puts the result into a
 * CityKeyAdapter. Clicking a row passes its label to a CityPickerHost, choosing the parent
 * fragment if it is one and otherwise the activity, then dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public final class CityListDialog extends LocationDialogFragment implements LoaderCallbacks< Object >, AdapterView.OnItemClickListener
{

	private ListView listView;
	private ArrayAdapter< CityKeyItem > adapter;

	/**
	 * Row text colours read by CityKeyAdapter; they are set in onViewCreated, before the loader is
	 * started.
	 */
	int darkGreyColor;
	int lightGreyColor;

	@SuppressWarnings( "unchecked" )
	@Override
	public final void onLoadFinished( Loader< Object > loader, Object data )
	{
		final ArrayList< CityKeyItem > subjectList = ( ArrayList< CityKeyItem > ) data;

		if( ( this.listView != null ) && !isActivityGone() )
		{
			this.adapter = new CityKeyAdapter( this, subjectList, getActivity().getApplicationContext() );
			this.listView.setAdapter( this.adapter );
		}
	}

	public static CityListDialog newInstance( final FragmentManager fragmentMgr, final int tagId )
	{
		final CityListDialog f = new CityListDialog();

		final Bundle args = new Bundle();
		args.putInt( "KY_CURRENT_SUBJECT", tagId );
		f.setArguments( args );

		// No earlier dialog is removed first, unlike in CheckInModeDialog, so each call shows a
		// new one under this tag.
		f.show( fragmentMgr, "fragment_edit_name4" );

		return f;
	}

	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return ( inflater.inflate( R.layout.list_view_v3, container ) );
	}

	@Override
	public final void onViewCreated( final View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		// app text color
		this.darkGreyColor = AppUtils.getColor( getActivity().getApplicationContext(), R.color.TGDarkGreyColor );
		// app text color
		this.lightGreyColor = AppUtils.getColor( getActivity().getApplicationContext(), R.color.ultraLightGreyColor );

		this.listView = view.findViewById( R.id.listView );
		this.listView.setOnItemClickListener( this );
	}

	@Override
	public final void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		getLoaderManager().initLoader( 0, null, this );
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		getLoaderManager().destroyLoader( 0 );
	}

	@Override
	public final void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		final CityKeyItem item = this.adapter.getItem( position );

		// The toggle is local only, and the dialog closes right after, so no redraw of the changed
		// row is requested.
		item.enabled = !item.enabled;

		// The host receives the shown label, not the key, so the first row sends the All cities
		// string and a _none_ row sends the Others string.
		if( getParentFragment() instanceof CityPickerHost )
		{
			( (CityPickerHost) getParentFragment() ).onCitySelected( item.description );
		}
		else if( getActivity() instanceof CityPickerHost )
		{
			( (CityPickerHost) getActivity() ).onCitySelected( item.description );
		}

		dismiss();
	}

	/**
	 * Location callbacks are ignored, and isLocationEnabled below returns false for this dialog.
	 */
	@Override
	public final void onLocationResult( int id, int errId, Location location )
	{
	}

	@Override
	public final boolean isLocationEnabled()
	{
		return ( false );
	}

	@Override
	public final Loader< Object > onCreateLoader( int id, Bundle bundle )
	{
		return ( new CityLoader( this, getActivity() ) );
	}

	@Override
	public final void onLoaderReset( Loader< Object > loader )
	{
		// Detaches the adapter on reset so the list no longer shows the reset loader's rows.
		if( ( this.listView != null ) && !isActivityGone() )
		{
			this.listView.setAdapter( null );
			this.adapter = null;
		}
	}
}
