/*
 * Background loader that builds CityListDialog's rows: an All cities entry, then one entry per
 * city the DAO returns, with the row matching the host's selected city marked.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class CityLoader extends AsyncTaskLoader< Object >
{

	final CityListDialog fragment;

	CityLoader( CityListDialog dialog, Context context )
	{
		super( context );
		this.fragment = dialog;
	}

	@Override
	public final Object loadInBackground()
	{
		return ( loadCities() );
	}

	@Override
	protected final void onStartLoading()
	{
		super.onStartLoading();

		// Loads on every start instead of delivering a cached result.
		forceLoad();
	}

	private ArrayList< CityKeyItem > loadCities()
	{
		Cursor cursor = null;
		final ArrayList< CityKeyItem > cityList = new ArrayList< CityKeyItem >();

		try
		{
			// If neither the parent fragment nor the activity is a CityPickerHost, the cast throws
			// and the outer catch returns an empty list.
			final String city = ( fragment.getParentFragment() instanceof CityPickerHost ) ? ( (CityPickerHost) fragment.getParentFragment() ).getSelectedCity() : ( (CityPickerHost) fragment
					.getActivity() ).getSelectedCity();

			try
			{
				cursor = fragment.getDao().queryCities( fragment.getArguments().getInt( "KY_CURRENT_SUBJECT" ) );

				// All cities is enabled when the selected city is blank, and every row takes the
				// selected city's hash code as its order.
				cityList.add( new CityKeyItem( "", this.fragment.getString( R.string.All_cities ), city.hashCode(), AppUtils.isBlankString( city ) ) );

				String db_city;

				while( ( cursor != null ) && cursor.moveToNext() )
				{
					db_city = cursor.getString( 0 );

					// Example: a selected city x with rows x and _none_ gives All cities off, x
					// on, and Others off with key _none_.
					cityList.add( new CityKeyItem( db_city, ( "_none_".equalsIgnoreCase( db_city ) ) ? this.fragment.getString( R.string.Others ) : db_city, city.hashCode(), db_city
							.equalsIgnoreCase( city ) ) );
				}
			}
			catch( Exception e )
			{
				AppUtils.logException( e, false );
			}
			finally
			{
				if( cursor != null )
				{
					cursor.close();
				}
			}
		}
		catch( Exception e )
		{
			AppUtils.logException( e, false );
		}

		return ( cityList );
	}
}
