package com.velbevik.weather.model;

/**
 * One entry of the forecast row: its time in seconds, icon glyph and temperature range.
 */
public class ForecastDay
{
	public long time;
	public String icon;
	public Temperature minTemperature;
	public Temperature maxTemperature;
}
