package com.velbevik.view.fragment;

import com.velbevik.weather.model.CurrentWeather;
import com.velbevik.weather.model.ForecastDay;

import java.util.List;

/**
 * What WeatherFragment.fetchWeather gives: current conditions and the forecast row, either of
 * them null when neither the cache nor the network had it.
 */
public class WeatherInfo {

    public CurrentWeather current;

    public List<ForecastDay> forecast;
}
