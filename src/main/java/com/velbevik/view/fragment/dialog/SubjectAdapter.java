/*
 * Binds SubjectItem rows for CheckInModeDialog, reusing row views through an ItemHolder in each
 * view's tag. Enabled rows show dark text and a visible checked toggle, others light text and a
 * hidden toggle.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.reor_global.barbados.guide.R;

import java.util.List;

public final class SubjectAdapter extends ArrayAdapter< SubjectItem >
{

	final CheckInModeDialog dialog;

	public SubjectAdapter( CheckInModeDialog dialog, List< SubjectItem > items, Context context )
	{
		// Layout ids are 0 since getView inflates its own row layout.
		super( context, 0, 0, items );
		this.dialog = dialog;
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
		final SubjectItem item = getItem( position );

		// Uses the subject id held in order as the row id, or -1 for a null item.
		return ( item != null ) ? item.order : -1;
	}

	@Override
	public final View getView( final int position, View convertView, ViewGroup parent )
	{
		ItemHolder holder;

		if( ( convertView == null ) )
		{
			final LayoutInflater inflater = ( LayoutInflater ) parent.getContext().getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.list_view_v3_item_checked_only, parent, false );
			holder = new ItemHolder( convertView );
			convertView.setTag( holder );
		}
		else
		{
			holder = ( ItemHolder ) convertView.getTag();
		}

		final SubjectItem item = getItem( position );

		// A null item leaves a recycled view showing its previous row's content.
		if( item != null )
		{
			holder.nameView.setText( item.description );
			holder.nameView.setTextColor( item.enabled ? this.dialog.darkGreyColor : this.dialog.lightGreyColor );

			holder.checkBox.setChecked( item.enabled );
			// INVISIBLE keeps the toggle's space so the text stays aligned across rows.
			holder.checkBox.setVisibility( item.enabled ? View.VISIBLE : View.INVISIBLE );

		}

		return ( convertView );
	}
}
