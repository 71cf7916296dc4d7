package com.velbevik.weather.model;

/**
 * The current conditions: the icon glyph (Climacons font), the temperature and the service's
 * description.
 */
public class CurrentWeather
{
	public String icon;
	public Temperature temperature;
	public String description;
	public long time;
}
