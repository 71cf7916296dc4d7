/*
 * Toggles the dialog between all subjects and a chosen subset: it clears the host's selection,
 * flips and publishes showAll, then restarts loader 0 to rebuild the list, and does nothing
 * without a host.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

final class DisplayAllListener implements View.OnClickListener
{
	final CheckInModeDialog dialog;

	DisplayAllListener( CheckInModeDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick( View view )
	{
		final CheckInModeHost host = dialog.findHost();

		if( host != null )
		{
			host.getSelectedIds().clear();
			dialog.showAll = !dialog.showAll;

			host.setShowAll( this.dialog.showAll );

			this.dialog.getLoaderManager().restartLoader( 0, null, ( android.support.v4.app.LoaderManager.LoaderCallbacks< Object > ) this.dialog );
		}
	}
}
