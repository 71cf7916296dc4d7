package com.velbevik.weather.model;

import com.velbevik.weather.RequestType;

/**
 * One request to the weather service: the place, what is asked for, and the language of the
 * descriptions (null for the service's default).
 */
public class WeatherRequest
{
	public WeatherLocation location;
	public RequestType requestType;
	public String language;

	public WeatherRequest(WeatherLocation location, RequestType requestType)
	{
		this.location = location;
		this.requestType = requestType;
	}
}
