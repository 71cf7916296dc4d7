/*
 * Binds CityKeyItem rows for CityListDialog, recycling each row view through a CityItemHolder
 * stored in its tag and colouring the text from the dialog's colour fields.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.reor_global.barbados.guide.R;

import java.util.List;

public final class CityKeyAdapter extends ArrayAdapter< CityKeyItem >
{

	final CityListDialog fragment;

	public CityKeyAdapter( CityListDialog fragment, List< CityKeyItem > items, Context context )
	{
		// The layout ids passed here are 0 because getView inflates its own row layout.
		super( context, 0, 0, items );
		this.fragment = fragment;
	}

	@Override
	public final boolean areAllItemsEnabled()
	{
		return ( true );
	}

	@Override
	public final boolean isEnabled( int position )
	{
		return ( true );
	}

	@Override
	public final long getItemId( int position )
	{
		// Returns the item's order; CityLoader gives every row the same order, so these ids do not
		// tell rows apart.
		return( ( getItem( position ) ).order );
	}

	@Override
	public final View getView( final int position, View convertView, ViewGroup parent )
	{
		CityItemHolder holder;

		if( ( convertView == null ) )
		{
			final LayoutInflater inflater = ( LayoutInflater ) parent.getContext().getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.list_view_v3_item_checked_only, parent, false );
			holder = new CityItemHolder( convertView );
			convertView.setTag( holder );
		}
		else
		{
			holder = ( CityItemHolder ) convertView.getTag();
		}

		final CityKeyItem item = getItem( position );

		holder.nameView.setText( item.description );
		holder.checkBox.setChecked( item.enabled );
		holder.nameView.setTextColor( item.enabled ? this.fragment.darkGreyColor : this.fragment.lightGreyColor );
		// Unselected rows hide the toggle with INVISIBLE rather than GONE, so it still takes its
		// space and the row text stays aligned.
		holder.checkBox.setVisibility( item.enabled ? View.VISIBLE : View.INVISIBLE );

		return ( convertView );
	}
}
