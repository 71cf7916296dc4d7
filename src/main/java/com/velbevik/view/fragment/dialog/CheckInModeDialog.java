/*
 * Shows a dialog listing the subjects for the subject id passed to newInstance, with each row a
 * toggle that edits the selected ids held by a CheckInModeHost. After the view is built, the
 * dialog copies the host's show-all flag and wires the display-all button. onActivityCreated then
 * starts loader 0, a SubjectLoader that queries rows in the background, and onLoadFinished wraps
 * the result in a SubjectAdapter. Clicking a row flips it, updates the host's id list and turns
 * show-all off, while DisplayAllListener clears the ids and reloads.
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

public class CheckInModeDialog extends LocationDialogFragment implements LoaderCallbacks< Object >, AdapterView.OnItemClickListener
{
	private ListView listView;
	private ArrayAdapter< SubjectItem > adapter;
	/**
	 * Show-all flag: it is copied from the host in onViewCreated, cleared by any row click,
	 * flipped by DisplayAllListener and read by SubjectLoader while it builds rows.
	 */
	boolean showAll;

	/**
	 * Row text colours read by SubjectAdapter; they are set in onViewCreated, which runs before
	 * the loader starts in onActivityCreated.
	 */
	int darkGreyColor;
	int lightGreyColor;


	public CheckInModeDialog()
	{
		showAll = true;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public void onLoadFinished( Loader< Object > loader, Object data )
	{
		final ArrayList< SubjectItem > subjectList = ( ArrayList< SubjectItem > ) data;

		if( ( listView != null ) && !isActivityGone() )
		{
			adapter = new SubjectAdapter( this, subjectList, getActivity().getApplicationContext() );
			listView.setAdapter( adapter );
		}
	}

	public static CheckInModeDialog newInstance( final FragmentManager fragmentMgr, final int tagId )
	{
		// Drops a dialog already shown under this class tag, so repeated calls do not stack
		// copies.
		LoadingDialog.removeFragmentByTag( fragmentMgr, CheckInModeDialog.class.toString() );

		final CheckInModeDialog f = new CheckInModeDialog();

		final Bundle args = new Bundle();
		// SubjectLoader reads this key to choose which subjects to query.
		args.putInt( "KY_CURRENT_SUBJECT", tagId );
		f.setArguments( args );

		f.show( fragmentMgr, CheckInModeDialog.class.toString() );

		return f;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return ( inflater.inflate( R.layout.guide_browser_check_in_mode_options_dialog, container ) );
	}

	@Override
	public void onViewCreated( final View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		// app text color
		this.darkGreyColor = AppUtils.getColor( getActivity().getApplicationContext(), R.color.TGDarkGreyColor );
		// app text color
		this.lightGreyColor = AppUtils.getColor( getActivity().getApplicationContext(), R.color.ultraLightGreyColor );

		listView = ( ListView ) view.findViewById( R.id.listView );
		listView.setOnItemClickListener( this );

		final CheckInModeHost host = findHost();

		if( host != null )
		{
			this.showAll = host.isShowAll();
		}

		view.findViewById( R.id.displayAllBtn ).setOnClickListener( new DisplayAllListener( this ) );

		view.findViewById( R.id.okButton ).setVisibility( View.GONE );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		getLoaderManager().initLoader( 0, null, this );
	}

	/**
	 * Prefers a parent fragment over the activity as host, and returns null when neither
	 * implements CheckInModeHost.
	 */
	public final CheckInModeHost findHost()
	{
		if( getParentFragment() instanceof CheckInModeHost )
		{
			return (CheckInModeHost) getParentFragment();
		}
		else if( getActivity() instanceof CheckInModeHost )
		{
			return (CheckInModeHost) getActivity();
		}

		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getLoaderManager().destroyLoader( 0 );
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		this.showAll = false;

		final SubjectItem item = this.adapter.getItem( position );

		final CheckInModeHost host = findHost();

		if( item != null )
		{
			item.enabled = !item.enabled;

			if( host != null )
			{
				final ArrayList< Integer > list = host.getSelectedIds();
				// Boxing selects remove(Object): with ids [5, 2] and order 2, the value 2 is
				// removed, leaving [5], rather than the element at index 2. Adding it back only
				// when enabled keeps the list matching the row's state.
				list.remove( Integer.valueOf( item.order ) );

				if( item.enabled )
				{
					list.add( Integer.valueOf( item.order ) );
				}
			}
		}

		if( this.adapter != null )
		{
			this.adapter.notifyDataSetChanged();
		}

		if( host != null )
		{
			host.setShowAll( showAll );
		}
	}

	@Override
	public final void onLocationResult( int id, int errId, Location location )
	{
	}

	@Override
	public final boolean isLocationEnabled()
	{
		return false;
	}

	@Override
	public Loader< Object > onCreateLoader( int id, Bundle bundle )
	{
		return ( new SubjectLoader( this, getActivity() ) );
	}

	@Override
	public void onLoaderReset( Loader< Object > loader )
	{
		if( ( listView != null ) && !isActivityGone() )
		{
			listView.setAdapter( null );
			adapter = null;
		}
	}

}
