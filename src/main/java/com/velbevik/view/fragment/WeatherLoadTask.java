package com.velbevik.view.fragment;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.GeoUtils;

/**
 * Loads the weather of WeatherFragment off the UI thread and shows it. A fragment made by
 * WeatherFragment.newInstance shows the weather of its own place (a voyage's arrival city)
 * rather than the guide's, so it uses neither the guide's area nor the device's position.
 */
final class WeatherLoadTask extends AsyncTask<Location, Void, WeatherInfo> {

    private final WeatherFragment fragment;
    private final Context context;

    WeatherLoadTask(WeatherFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getAppContext();
    }

    @Override
    protected void onPreExecute() {
        fragment.rendering = true;
    }

    @Override
    protected WeatherInfo doInBackground(Location... locations) {
        Bundle args = fragment.getArguments();
        if (args != null && args.containsKey("city")) {
            Location place = null;
            if (GeoUtils.isValidLocation(args.getDouble("latitude"), args.getDouble("longitude"))) {
                place = new Location("voyage");
                place.setLatitude(args.getDouble("latitude"));
                place.setLongitude(args.getDouble("longitude"));
            }
            return WeatherFragment.fetchWeather(place, null, args.getString("city"), context);
        }
        AttractionDao dao = fragment.getDao();
        return WeatherFragment.fetchWeather(locations.length > 0 ? locations[0] : null, dao,
                dao != null ? dao.getNormalizedSku() : "", context);
    }

    @Override
    protected void onPostExecute(WeatherInfo weatherInfo) {
        fragment.showWeather(weatherInfo);
    }
}
