package com.velbevik.weather.model;

/**
 * A temperature as the weather service gives it (Fahrenheit, WeatherApi asks for imperial
 * units), shown rounded in either unit.
 */
public class Temperature
{
	public final double fahrenheit;

	public Temperature(double fahrenheit)
	{
		this.fahrenheit = fahrenheit;
	}

	public String getFahrenheit()
	{
		return Math.round(fahrenheit) + "°";
	}

	public String getCelsius()
	{
		return Math.round((fahrenheit - 32) * 5 / 9) + "°";
	}
}
