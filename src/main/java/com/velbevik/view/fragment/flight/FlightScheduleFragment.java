/*
 * Lists scheduled flights in a recycler dialog from JSON text passed as "KY_DATA". loadData turns
 * the "scheduledFlights" array into FlightItem rows, and buildAdapter wraps them in a
 * FlightListAdapter. Each row keeps the whole flight object as JSON text in its code field.
 */
package com.velbevik.view.fragment.flight;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.dialog.RecyclerLoaderDialogFragment;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FlightScheduleFragment extends RecyclerLoaderDialogFragment 
{	
	public static FlightScheduleFragment newInstance(String mess) 
	{		
	    FlightScheduleFragment f = new FlightScheduleFragment();

	    Bundle args = new Bundle();
	    args.putString("KY_DATA", mess);

	    f.setArguments(args);
	    return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
	}
	
	/**
	 * Never throws: a missing array yields an empty list, and an exception part way through
	 * returns the items added so far.
	 */
	private ArrayList<FlightItem> buildFlightList()
	{
		ArrayList<FlightItem> m_flights = new ArrayList<FlightItem>();
		
		try
		{
			JSONObject json = new JSONObject(getArguments().getString("KY_DATA"));
			
			FlightItem flightItem;
			JSONObject flightObj;
								
			SimpleDateFormat df;
			df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");	
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			JSONArray flights = json.optJSONArray("scheduledFlights");
			for(int i = 0; flights != null && i < flights.length(); i++)
			{	
				flightObj =  flights.optJSONObject(i);
				flightItem = new  FlightItem();
			
				// rank takes the flight number through optInt, which gives 0 when the key is
				// missing or not numeric.
				flightItem.rank =  flightObj.optInt("flightNumber");	

				JSONObject arrivalObj = flightObj.optJSONObject("arrivalAirport");
				JSONObject departureObj = flightObj.optJSONObject("departureAirport");
				// The label "City To City" is set only when both airport objects exist; otherwise
				// the item keeps FlightItem's default label.
				if(departureObj != null && arrivalObj != null)
				{
					flightItem.label = departureObj.optString("city") + " " + getString(R.string.To) + " " + arrivalObj.optString("city");
				}
				
				flightItem.code = flightObj.toString();
					
				m_flights.add(flightItem);
			}
		}
		catch(Exception e)
		{
			AppUtils.logException(e, false);				
		}
		return m_flights;
	}
		
	@Override
	protected final Object loadData()
	{
		return buildFlightList();		
	}
	
	@Override
	protected final RecyclerView.Adapter buildAdapter(Object result) 
	{
		// The unchecked cast relies on loadData always returning the list built by
		// buildFlightList.
		ArrayList<FlightItem> arrayFromJson = (ArrayList<FlightItem>) result;
		return new FlightListAdapter(this, arrayFromJson);
	}  
}
