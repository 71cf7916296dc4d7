/*
 * Builds a weather request URL from a WeatherRequest: endpoint by request type, location as
 * coordinates or a city query, fixed JSON and imperial-unit options, the API key and an optional
 * language. It returns the response body read as UTF-8 text. Any throwable is logged and yields
 * null.
 */
package com.velbevik.weather;

import android.content.Context;

import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.weather.model.WeatherRequest;

import java.util.Formatter;
import java.util.Locale;

public final class WeatherApi
{
	private static String baseUrl = "http://api.openweathermap.org/data/2.5/";
	private static String apiKey = "YOUR_OPENWEATHERMAP_API_KEY";
	private static String iconBaseUrl = "http://openweathermap.org/img/w/";

	public static String fetchWeather(WeatherRequest requestInfo, Context ctx)
	{
		try
		{
			String url = baseUrl;
			if(requestInfo.requestType == RequestType.CURRENT)
			{
				url += "weather?";
			}
			else if(requestInfo.requestType == RequestType.HOURLY)
			{
				url += "forecast/hourly?";
			}
			else if(requestInfo.requestType == RequestType.DAILY)
			{
				// The daily forecast is limited to five entries.
				url += "forecast/daily?cnt=5&";
			}

			boolean crDataExist = false;
			if(requestInfo.location != null)
			{
				if(requestInfo.location.type == LocationType.COORDINATES)
				{
					if(GeoUtils.isValidLocation(requestInfo.location)){
						// Locale.US keeps a dot as decimal separator whatever the device locale,
						// so 13.19394 prints as 13.1939, never 13,1939.
						Formatter formatter = new Formatter(Locale.US);
						url += formatter.format("lat=%.4f&lon=%.4f", requestInfo.location.getLatitude(), requestInfo.location.getLongitude());
						crDataExist = true;
					}
				}
				else if(requestInfo.location.type == LocationType.CITY_AND_COUNTRY)
				{
					if(!AppUtils.isBlankString(requestInfo.location.city) && !AppUtils.isBlankString(requestInfo.location.country)){
						url += String.format("q=%s,%s", requestInfo.location.city, requestInfo.location.country);
						crDataExist = true;
					}
				}
				else if(requestInfo.location.type == LocationType.CITY_AND_REGION)
				{
					if(!AppUtils.isBlankString(requestInfo.location.city) && !AppUtils.isBlankString(requestInfo.location.region)){
						url += String.format("q=%s,%s", requestInfo.location.city, requestInfo.location.region);
					}
					else if(!AppUtils.isBlankString(requestInfo.location.city)){
						url += String.format("q=%s", requestInfo.location.city);
					}
					// the request is sent even when no city is known
					crDataExist = true;
				}
				if(crDataExist)
				{
					// Imperial units make the service return temperatures in Fahrenheit.
					url += "&mode=json&units=imperial&appid=";
					url += apiKey;
					if(requestInfo.language != null)
						url += "&lang=" + requestInfo.language;
					return AppUtils.fetchTextWithCharset(url, "UTF-8", ctx);
				}
			}
		}
		catch(Throwable e)
		{
			AppUtils.logException(e, false);
		}
		// Null also results when the location is null, its type is not one of the three handled,
		// or coordinates or city and country are missing.
		return null;
	}
}
