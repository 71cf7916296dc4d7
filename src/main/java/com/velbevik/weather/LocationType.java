package com.velbevik.weather;

/**
 * How a WeatherLocation names its place: by coordinates, by city with its country or region, or
 * by the guide's city id.
 */
public enum LocationType
{
	COORDINATES,
	CITY_AND_COUNTRY,
	CITY_AND_REGION,
	CITY_ID
}
