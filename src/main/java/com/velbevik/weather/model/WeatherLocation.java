package com.velbevik.weather.model;

import android.location.Location;

import com.velbevik.weather.LocationType;

/**
 * The place of a weather request. Coordinates are those of the Location; type tells WeatherApi
 * which of the fields to send.
 */
public class WeatherLocation extends Location
{
	public LocationType type = LocationType.COORDINATES;
	public String cityId;
	public String city;
	public String country;
	public String region;

	public WeatherLocation()
	{
		super("weather");
	}
}
