package com.velbevik.weather;

/**
 * What a WeatherRequest asks for. FORECAST is the forecast row of WeatherFragment, one entry a
 * day: the daily forecast under its other name.
 */
public enum RequestType
{
	CURRENT,
	HOURLY,
	DAILY;

	public static final RequestType FORECAST = DAILY;
}
