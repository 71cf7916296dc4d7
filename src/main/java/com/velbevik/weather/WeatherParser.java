package com.velbevik.weather;

import com.velbevik.weather.model.CurrentWeather;
import com.velbevik.weather.model.ForecastDay;
import com.velbevik.weather.model.Temperature;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the JSON answers of the weather service (see WeatherApi): current conditions and the
 * hourly or daily forecast lists.
 */
public final class WeatherParser
{
	/** Returns null when the answer holds no temperature, as an error answer does. */
	public static CurrentWeather parseCurrent(JSONObject json)
	{
		JSONObject main = json == null ? null : json.optJSONObject("main");
		if(main == null || !main.has("temp"))
		{
			return null;
		}
		CurrentWeather current = new CurrentWeather();
		current.temperature = new Temperature(main.optDouble("temp"));
		current.time = json.optLong("dt");
		JSONObject condition = firstCondition(json);
		current.description = condition.optString("description");
		current.icon = iconGlyph(condition.optString("icon"));
		return current;
	}

	/**
	 * A daily entry holds its range in "temp" (min, max), an hourly one in "main" (temp_min,
	 * temp_max).
	 */
	public static ArrayList<ForecastDay> parseForecast(JSONObject json, RequestType type)
	{
		ArrayList<ForecastDay> days = new ArrayList<ForecastDay>();
		JSONArray list = json == null ? null : json.optJSONArray("list");
		for(int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject item = list.optJSONObject(i);
			ForecastDay day = new ForecastDay();
			day.time = item.optLong("dt");
			day.icon = iconGlyph(firstCondition(item).optString("icon"));
			if(type == RequestType.DAILY)
			{
				JSONObject temp = item.optJSONObject("temp");
				day.minTemperature = new Temperature(temp.optDouble("min"));
				day.maxTemperature = new Temperature(temp.optDouble("max"));
			}
			else
			{
				JSONObject main = item.optJSONObject("main");
				day.minTemperature = new Temperature(main.optDouble("temp_min"));
				day.maxTemperature = new Temperature(main.optDouble("temp_max"));
			}
			days.add(day);
		}
		return days;
	}

	private static JSONObject firstCondition(JSONObject json)
	{
		JSONArray weather = json.optJSONArray("weather");
		JSONObject condition = weather == null ? null : weather.optJSONObject(0);
		return condition == null ? new JSONObject() : condition;
	}

	/**
	 * The service's icon code ("01d": clear by day, "10n": rain by night, ...) as the glyph of
	 * the Climacons font that WeatherFragment sets on the icon views.
	 */
	static String iconGlyph(String icon)
	{
		if(icon == null || icon.length() < 2)
		{
			return "";
		}
		boolean night = icon.endsWith("n");
		switch(icon.substring(0, 2))
		{
			case "01":
				return night ? "N" : "I";
			case "02":
				return night ? "#" : "\"";
			case "03":
			case "04":
				return "!";
			case "09":
			case "10":
				return night ? "+" : "$";
			case "11":
				return "F";
			case "13":
				return "9";
			case "50":
				return "M";
			default:
				return "!";
		}
	}
}
