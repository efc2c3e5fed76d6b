/*
 * Keeps the last location and the last weather report, and passes each fetch result to the
 * registered listeners. updateWeather records the location and hands the HTTP GET to one daemon
 * worker thread. The worker parses the JSON answer into a WeatherInfo, or gets null on any
 * failure. That result is posted to the main looper, where lastWeatherInfo is updated and the
 * listeners are called in one task, so the cache update and the callbacks never interleave.
 */
package com.bralano.compassdigital.weather;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bralano.compassdigital.NVApplication;
import com.bralano.compassdigital.R;
import com.bralano.compassdigital.utils.JsonParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the weather for a location from the weather server named by R.string.weather_server_url
 * (GET {url}/weather?lat=..&lon=.., answered with one flat JSON object whose keys are WeatherInfo's
 * field names, updatedDate in epoch milliseconds). The fetch runs off the main thread; listeners
 * are told on the main thread.
 */
public class YahooWeatherHelper {
    /**
     * Used for connecting and for each read; a timeout raises an IOException subclass, which fetch
     * turns into null.
     */
    private static final int TIMEOUT_MS = 10000;

    private static YahooWeatherHelper instance;

    private final List<WeatherCallBack> listeners = new ArrayList<>();
    /**
     * One worker runs fetches one at a time in the order asked. As a daemon it does not keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "weather-fetch");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Only ever replaced by a non-null location, so once set it stays set for later refreshes.
     */
    private Location lastLocation;
    /**
     * Written only in postResult's main-thread task and only with a non-null report. It is what
     * updateFailed receives, so a failed refresh still hands listeners the previous weather.
     */
    private WeatherInfo lastWeatherInfo;

    public static synchronized YahooWeatherHelper getInstance() {
        if (instance == null)
            instance = new YahooWeatherHelper();
        return instance;
    }

    public void addWeatherListener(WeatherCallBack listener) {
        // Duplicates, by equals, are skipped, so a listener is called at most once per result.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeWeatherListener(WeatherCallBack listener) {
        listeners.remove(listener);
    }

    /**
     * Asks for the weather at location; null asks again for the last location given.
     */
    public void updateWeather(Location location) {
        if (location != null)
            lastLocation = location;
        // With no location ever given there is nothing to ask. Listeners still get updateFailed
        // with refreshFailed false, on the main thread.
        if (lastLocation == null) {
            postResult(null, false);
            return;
        }
        // The coordinates are read here on the calling thread, so a later call that replaces
        // lastLocation cannot change a fetch already queued.
        final double latitude = lastLocation.getLatitude();
        final double longitude = lastLocation.getLongitude();
        // Both the fetch and the post run on the worker. A null result from any failure reaches
        // listeners as updateFailed with refreshFailed true.
        executor.execute(() -> postResult(fetch(latitude, longitude), true));
    }

    private void postResult(WeatherInfo weatherInfo, boolean asked) {
        // Posting to the main looper runs the callbacks on the main thread whatever thread called,
        // in the order posted.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (weatherInfo != null)
                lastWeatherInfo = weatherInfo;
            // Loops over a copy, so a listener may add or remove listeners inside its callback
            // without a ConcurrentModificationException.
            for (WeatherCallBack listener : new ArrayList<>(listeners)) {
                if (weatherInfo != null)
                    listener.weatherUpdated(weatherInfo);
                else
                    listener.updateFailed(lastWeatherInfo, asked);
            }
        });
    }

    private static WeatherInfo fetch(double latitude, double longitude) {
        HttpURLConnection connection = null;
        try {
            // Locale.US with six decimals keeps '.' as the decimal mark in every locale; for
            // example -33.8688 becomes -33.868800.
            String address = NVApplication.getContext().getString(R.string.weather_server_url)
                    + String.format(Locale.US, "/weather?lat=%.6f&lon=%.6f", latitude, longitude);
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered in 4 KB chunks and decoded as UTF-8 only at the end,
                // so a multi-byte character split between chunks still decodes correctly.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                return parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.e("YahooWeatherHelper", "weather fetch failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early non-200 return and a thrown IOException.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Reads the server's answer. A key that is missing (or null or empty) leaves its field null;
     * an answer that is not a JSON object with at least one key gives null.
     */
    private static WeatherInfo parse(String response) {
        JSONObject json = JsonParser.createObject(response);
        if (json.length() == 0)
            return null;
        WeatherInfo info = new WeatherInfo();
        info.locationCity = text(json, "locationCity");
        info.locationCountry = text(json, "locationCountry");
        info.conditionTemp = text(json, "conditionTemp");
        info.conditionText = text(json, "conditionText");
        info.forecastLow = text(json, "forecastLow");
        info.forecastHigh = text(json, "forecastHigh");
        info.chill = text(json, "chill");
        info.windSpeed = text(json, "windSpeed");
        info.atmosphereHumidity = text(json, "atmosphereHumidity");
        info.atmospherePressure = text(json, "atmospherePressure");
        info.atmosphereVisibility = text(json, "atmosphereVisibility");
        info.astronomySunrise = text(json, "astronomySunrise");
        info.astronomySunset = text(json, "astronomySunset");
        // updatedDate is read as epoch milliseconds; when the key is absent the field stays null
        // instead of becoming the epoch itself.
        info.updatedDate = JsonParser.hasKey(json, "updatedDate") ? new Date(JsonParser.getLong(json, "updatedDate")) : null;
        return info;
    }

    private static String text(JSONObject json, String key) {
        // Checking hasKey first keeps an absent key as null rather than whatever getString would
        // give for it.
        return JsonParser.hasKey(json, key) ? JsonParser.getString(json, key) : null;
    }
}
