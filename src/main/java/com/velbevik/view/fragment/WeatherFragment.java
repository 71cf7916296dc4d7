/*
 * Shows current weather and a row of forecast days, and builds the data for them. fetchWeather
 * does file and network I/O, so it belongs off the UI thread. It picks a location (the last fix,
 * the city's bounding-box centre, or a city id), takes current conditions and forecast from a
 * per-city JSON cache file when that is fresh enough, fetches whatever is missing from WeatherApi
 * and writes the merged cache back. loadWeatherForCurrentLocation hands the last location to
 * WeatherLoadTask, and showWeather renders a WeatherInfo, hiding the whole fragment when there is
 * nothing to show. The temperature switch stores the unit preference and reloads.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.location.LocationProvider;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.weather.LocationType;
import com.velbevik.weather.RequestType;
import com.velbevik.weather.WeatherParser;
import com.velbevik.weather.model.WeatherLocation;
import com.velbevik.weather.model.WeatherRequest;
import com.velbevik.weather.view.SwitchTemperatureUnitButton;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WeatherFragment extends BaseMtripFragment {

    /**
     * Reset to false by showWeather on every exit, including early returns and exceptions.
     */
    protected boolean rendering = false;

    /**
     * Nulled in onDestroy; showWeather returns early when the icon view, the title view or the
     * unit switch is null, so a result that arrives late is dropped.
     */
    private TextView temperatureView=null, weatherIconView=null,titleView=null;

    private SwitchTemperatureUnitButton temperatureUnitSwitch = null;


    /**
     * Holds one inflated row per forecast day and is emptied at the start of each render.
     */
    private ViewGroup forecastContainer = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        temperatureUnitSwitch = null;
        forecastContainer = null;
        temperatureView = null;
        weatherIconView = null;
        titleView = null;

    }

    /** The weather of a place of its own, such as a voyage's arrival city (see WeatherLoadTask). */
    public static WeatherFragment newInstance(String city, double latitude, double longitude) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        args.putString("city", city);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null on any exception. Otherwise it returns a WeatherInfo whose current and forecast
     * may each be null when neither the cache nor the network supplies them. cityId names the
     * cache file and suffixes every key inside it. attractionDao may be null.
     */
    public static WeatherInfo fetchWeather(
            Location lastLocation,
            AttractionDao attractionDao,
            String cityId,
            Context context
    ) {
        try {

            final WeatherInfo result = new WeatherInfo();
            WeatherLocation location = new WeatherLocation();
            location.type = LocationType.COORDINATES;

            // With a DAO, its bounding box defines the city; a null DAO or box skips the in-city
            // test.
            MapArea cityLonLat = attractionDao!=null
                    ? attractionDao.findBoundingBox(true,true)
                    : null;

            // A missing fix, or one outside the city box, is replaced by the box centre; for
            // example, a fix abroad with a known city box becomes the city's centre. Without a
            // box, a missing fix stays null and a present one is kept.
            if(lastLocation==null || (cityLonLat!=null && !cityLonLat.containsCoords(lastLocation.getLatitude(),lastLocation.getLongitude()))) {
                org.mapsforge.a.a.a_2 cityGeoPoint = (cityLonLat!=null) ? cityLonLat.getCenter() : null;
                if (cityGeoPoint != null) {
                    lastLocation = new Location(LocationManager.GPS_PROVIDER);
                    lastLocation.setLatitude(cityGeoPoint.getLatitude());
                    lastLocation.setLongitude(cityGeoPoint.getLongitude());
                }
            }

            // A usable location is sent as coordinates; otherwise the request falls back to the
            // city id.
            if (lastLocation != null && GeoUtils.isValidLocation(lastLocation)) {
                location.setLatitude(lastLocation.getLatitude());
                location.setLongitude(lastLocation.getLongitude());
            } else {
                location.type = LocationType.CITY_ID;
                location.cityId = cityId;
            }

            WeatherRequest weatherRequest = new WeatherRequest(location, RequestType.CURRENT);

            // The cached weather is dropped when it is older than 2 hours, when it is older than 30 minutes
            // and the network is available, or when the cached user location is more than 20 km away.

            weatherRequest.language = AppPreferences.getInstance(context).locale.getLanguage();

            // One cache file per city and language, so switching language starts a separate cache.
            String weatherResultFile = com.velbevik.storage.StoragePaths.getInstance(context).getWeatherCachePath(cityId + "_weather_"+weatherRequest.language);

            File cloudCoverJsonCache = new File(weatherResultFile);

            JSONObject cachedweatherJson;
            if (cloudCoverJsonCache.exists()) {
                try{
                    cachedweatherJson = new JSONObject(com.velbevik.util.AppUtils2.readStream(new FileInputStream(weatherResultFile), "UTF-8", true));

                    // Stored in seconds, as the put further down writes it; 0 or a missing key
                    // means there is no usable timestamp, and the cache is dropped.
                    long lastFetching = cachedweatherJson.optLong("last_fetch_" + cityId);
                    boolean skipCache = lastFetching <= 0;
                    if (!skipCache) {
                        long secondsMsgAge = com.velbevik.util.AppUtils2.secondsBetween(com.velbevik.util.AppUtils2.toLocalMillis(lastFetching), com.velbevik.util.AppUtils2.toLocalMillis(System.currentTimeMillis() / 1000));
                        // Integer division truncates: 1859 seconds gives 30 minutes, which is not
                        // over the 30-minute limit, and 7260 seconds gives 121, which is over 120.
                        long minutesMsgAge = secondsMsgAge / 60;
                        skipCache = minutesMsgAge > 120;
                        if (!skipCache) {
                            boolean isNetworkOk = minutesMsgAge > 30 && AppUtils.isNetworkAvailable(context);
                            if(isNetworkOk){
                                skipCache = true;
                            }else{
                                // A city-id request reads the cached entries directly, with no
                                // distance check.
                                if(location.type==LocationType.CITY_ID){
                                    if(cachedweatherJson.has("current_condition_"+cityId)){
                                        result.current = WeatherParser.parseCurrent(cachedweatherJson.optJSONObject("current_condition_"+cityId));
                                    }
                                    if(cachedweatherJson.has("weather_forcast_"+cityId)){
                                        result.forecast = WeatherParser.parseForecast(cachedweatherJson.optJSONObject("weather_forcast_"+cityId),RequestType.FORECAST);
                                    }
                                }else {
                                    // optDouble gives NaN for a missing key. In that case nothing
                                    // is read and the file is kept, so current stays null and the
                                    // fetch below refreshes it.
                                    double uLat = cachedweatherJson.optDouble("USER_LOCATION_LAT_KEY_" + cityId);
                                    double uLon = cachedweatherJson.optDouble("USER_LOCATION_LON_KEY_" + cityId);
                                    if(!Double.isNaN(uLat) && !Double.isNaN(uLon)){
                                        org.mapsforge.a.a.a_2 cachedCityGeoPoint = new org.mapsforge.a.a.a_2(uLat,uLon);
                                        // The distance is measured from the location chosen above,
                                        // which may be the city centre rather than a real fix; a
                                        // null location always reads the cache.
                                        if (lastLocation != null && GeoUtils.distance(cachedCityGeoPoint, new org.mapsforge.a.a.a_2(lastLocation)) > 20000.0) {
                                            skipCache = true;
                                        } else {
                                            if (cachedweatherJson.has("current_condition_"+cityId)) {
                                                result.current = WeatherParser.parseCurrent(cachedweatherJson.optJSONObject("current_condition_" + cityId));
                                            }
                                            if (cachedweatherJson.has("weather_forcast_"+cityId)) {
                                                result.forecast = WeatherParser.parseForecast(cachedweatherJson.optJSONObject("weather_forcast_" + cityId), RequestType.FORECAST);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Dropping also resets the in-memory copy, so the file written later holds
                    // only freshly fetched keys.
                    if (skipCache) {
                        cachedweatherJson = new JSONObject();
                        cloudCoverJsonCache.delete();
                    }

                }catch (Exception e) {
                    cachedweatherJson = new JSONObject();
                }
            } else {
                cachedweatherJson = new JSONObject();
            }

            boolean updated = false;
            com.velbevik.weather.WeatherApi api = new com.velbevik.weather.WeatherApi();
            // Current conditions are fetched only when the cache gave none and the network is up.
            // This is the only place that stamps last_fetch, so a forecast-only fetch keeps the
            // cache's original age.
            if(result.current == null && AppUtils.isNetworkAvailable(context)) {
                if (lastLocation == null && location.type == LocationType.COORDINATES) {
                    return null;
                }
                weatherRequest.requestType = RequestType.CURRENT;
                String weatherJsonStr = api.fetchWeather(weatherRequest, context);
                JSONObject weatherJson = new JSONObject(weatherJsonStr);
                cachedweatherJson.put("last_fetch_" + cityId, System.currentTimeMillis()/1000);
                cachedweatherJson.put("current_condition_" + cityId, weatherJson);
                result.current = WeatherParser.parseCurrent(weatherJson);
                updated = true;
            }
            // The forecast is fetched only once current conditions exist; for example, a fresh
            // cache holding current data but no forecast triggers just this request.
            if(result.current!=null && result.forecast==null && AppUtils.isNetworkAvailable(context)) {
                if (lastLocation == null && location.type == LocationType.COORDINATES) return null;
                weatherRequest.requestType = RequestType.FORECAST;
                String weatherForcast = api.fetchWeather(weatherRequest,context);
                JSONObject forcastJson = new JSONObject(weatherForcast);

                cachedweatherJson.put("weather_forcast_" + cityId, forcastJson);
                result.forecast = WeatherParser.parseForecast(forcastJson,weatherRequest.requestType);
                updated = true;
            }
            // Writes back the merged object, including any older keys it still holds, plus the
            // language and the location used, which the distance check reads on the next call.
            if(updated && result.current!=null) {
                cachedweatherJson.put("LANGUAGES_KEY_" + cityId, weatherRequest.language);
                if(lastLocation!=null) {
                    cachedweatherJson.put("USER_LOCATION_LAT_KEY_" + cityId, lastLocation.getLatitude());
                    cachedweatherJson.put("USER_LOCATION_LON_KEY_" + cityId, lastLocation.getLongitude());
                }
                com.velbevik.util.AppUtils2.writeText(weatherResultFile, cachedweatherJson.toString());
            }
            return result;
        } catch (final Exception e) {
            AppUtils.logException(e, false);
            return null;
        }
    }


    /**
     * Subclasses may override this to supply another layout, which must still contain every id
     * looked up in onCreateView.
     */
    protected int getLayoutId() {
        return R.layout.weather_fragment;
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root starts out GONE; showWeather makes it visible only when it has something to
        // show.
        View view = inflater.inflate(getLayoutId(), container, false);

        weatherIconView = (TextView) view.findViewById(R.id.weatherIcon);
        weatherIconView.setTypeface(com.velbevik.util.FontLoader.climaconsFont(getAppContext()));
        temperatureView = (TextView) view.findViewById(R.id.weatherTemp);
        titleView = (TextView) view.findViewById(R.id.titleWeather);


        forecastContainer = (ViewGroup) view.findViewById(R.id.weatherForcastLL);
        temperatureUnitSwitch = (SwitchTemperatureUnitButton) view.findViewById(R.id.switchTemperatureUnitLL);
        temperatureUnitSwitch.setCelsiusText("℃");
        temperatureUnitSwitch.setFahrenheitText("℉");
        temperatureUnitSwitch.setVisibility(View.GONE);
        // Each toggle saves the unit preference and reloads, so the display is redrawn in the new
        // unit.
        temperatureUnitSwitch.setOnCheckedChangeListener(new com.velbevik.view.component.CheckedListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                preferences.setBoolean("IS_CELSIUS_TEMPERATURE_UNIT", isChecked);
                loadWeatherForCurrentLocation();
            }
        });

        view.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The saved unit is applied once the view exists.
        if (temperatureUnitSwitch!=null) {
            temperatureUnitSwitch.setChecked(AppPreferences.isCelsius(getAppContext()));
        }
    }

    /**
     * Starts a WeatherLoadTask with the last location LocationProvider holds, which may be null.
     */
    public void loadWeatherForCurrentLocation() {
        (new WeatherLoadTask(this)).execute(LocationProvider.getInstance().getLastLocation());
    }

    /**
     * Touches views, so it must run on the UI thread. When weatherInfo is null, or has neither
     * current conditions nor a non-empty forecast, the fragment's view is hidden. Exceptions are
     * logged, not thrown.
     */
    protected final void showWeather(WeatherInfo weatherInfo) {
        try {


            if (isFinishing() || temperatureUnitSwitch == null || weatherIconView == null || titleView==null) {
                return;
            }
            View view;
            if (weatherInfo == null || (weatherInfo.current == null && (weatherInfo.forecast == null || weatherInfo.forecast.isEmpty()))) {
                view = this.getView();
                if (view != null) view.setVisibility(View.GONE);

                return;
            }

            // Old forecast rows are removed first so that repeated renders do not stack up.
            forecastContainer.removeAllViews();

            Context context = getAppContext();


            if (weatherInfo.current != null) {
                weatherIconView.setText(weatherInfo.current.icon);

                // The unit is read from the preference at render time; the switch updates that
                // preference before reloading.
                if (AppPreferences.isCelsius(getAppContext())) {
                    temperatureView.setText(weatherInfo.current.temperature.getCelsius());
                } else {
                    temperatureView.setText(weatherInfo.current.temperature.getFahrenheit());
                }
                String capitalizedDesc = com.velbevik.util.AppUtils2.capitalize(weatherInfo.current.description);
                titleView.setText(capitalizedDesc);

            } else {
                // A forecast without current conditions blanks the header instead of leaving stale
                // text.
                weatherIconView.setText("");
                temperatureView.setText("");
                titleView.setText("");
            }
            temperatureUnitSwitch.setVisibility(View.VISIBLE);


            if (weatherInfo.forecast != null && !weatherInfo.forecast.isEmpty()) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int margin = AppUtils.dpToPx(7, displayMetrics);

                // "E" formats the abbreviated weekday name in the app's locale.
                SimpleDateFormat format = new SimpleDateFormat("E", AppPreferences.getLocale(context));
     final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                int total = weatherInfo.forecast.size();
                boolean isCelsius = AppPreferences.isCelsius(getAppContext());
                // The loop also stops if the fragment starts finishing or the container is dropped
                // during the render.
                for (int i = 0; i < total && !isFinishing() && forecastContainer != null; i++) {

                    final com.velbevik.weather.model.ForecastDay item = weatherInfo.forecast.get(i);

                    view = inflater.inflate(R.layout.weather_forcast_items, forecastContainer, false);


                    TextView weatherIconLabel = (TextView) view.findViewById(R.id.weatherIconTV);
                    weatherIconLabel.setTypeface(com.velbevik.util.FontLoader.climaconsFont(context));
                    weatherIconLabel.setText(item.icon);

                    if (isCelsius) {
                        ((TextView) view.findViewById(R.id.temperatureTV)).setText(item.minTemperature.getCelsius() + " - " + item.maxTemperature.getCelsius());

                    } else {
                        ((TextView) view.findViewById(R.id.temperatureTV)).setText(item.minTemperature.getFahrenheit() + " - " + item.maxTemperature.getFahrenheit());

                    }
                    // A time below 2 gives an empty day label; other values pass through
                    // toLocalMillis before formatting.
                    long time = item.time;
                    ((TextView) view.findViewById(R.id.dateTV)).setText(time < 2L ? "" : format.format(new Date(com.velbevik.util.AppUtils2.toLocalMillis(time))));

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    params.weight = 1;
                    // The outer edges get no margin. With 3 days, the margins (left, top, right,
                    // bottom) are (0,m,m,m), (m,m,m,m) and (m,m,0,m). A single day matches i == 0
                    // and so keeps its right margin.
                    if (i == 0) {
                        params.setMargins(0, margin, margin, margin);
                    } else if (i == total - 1) {
                        params.setMargins(margin, margin, 0, margin);
                    } else {
                        params.setMargins(margin, margin, margin, margin);
                    }


                    forecastContainer.addView(view);
                }

            }


            // The view is shown only after all rows have been added.
            view = this.getView();
            if (view != null) view.setVisibility(View.VISIBLE);

        } catch (final Exception e) {
            AppUtils.logException(e, false);
        } finally {
            rendering = false;
        }


    }
}
