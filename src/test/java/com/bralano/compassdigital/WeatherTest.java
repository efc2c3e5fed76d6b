/*
 * Runs the weather tab against a local WeatherServer that listens on the port of the app's
 * weather_server_url and is loaded with two pipe-separated station rows. The test checks the
 * imperial readout, the same data converted to metric, and the failure path once the server is
 * stopped. Each test clears the AppManager and YahooWeatherHelper singletons. listen registers a
 * callback that logs one entry per answer, and await polls that log while draining the main
 * looper, because the answers arrive asynchronously.
 */
package com.bralano.compassdigital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralano.compassdigital.utils.AppManager;
import com.bralano.compassdigital.weather.WeatherCallBack;
import com.bralano.compassdigital.weather.WeatherInfo;
import com.bralano.compassdigital.weather.YahooWeatherHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Names the columns each station row fills, in order, with the same "|" separator; the values
     * are imperial, which is why the imperial readout shows them unchanged.
     */
    private static final String HEADER = "lat|lon|locationCity|locationCountry|conditionTemp|conditionText|forecastLow|forecastHigh"
            + "|chill|windSpeed|atmosphereHumidity|atmospherePressure|atmosphereVisibility|astronomySunrise|astronomySunset|updatedDate\n";
    private static final String STATIONS = HEADER
            + "40.71|-74.00|New York|US|72|Sunny|64|79|70|9|58|30.02|10|05:25 AM|08:31 PM|2024-06-15T16:00:00Z\n"
            + "59.91|10.75|Oslo|Norway|50|Cloudy|44|55|47|9|76|29.85|6.2|03:54 AM|10:43 PM|2024-06-15T12:00:00Z\n";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per callback: the city name on success, or "failed <last city> <refreshFailed>" on
     * failure.
     */
    private final List<String> events = new ArrayList<>();
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.setStaticField(YahooWeatherHelper.class, "instance", null);
        // The station data goes into a temporary file that is deleted when the JVM exits.
        Path data = Files.createTempFile("stations", ".txt");
        data.toFile().deleteOnExit();
        Files.writeString(data, STATIONS);
        server = new WeatherServer(data);
        // The port comes from the app's own server URL, so app and server agree without any extra
        // setting.
        server.start(URI.create(app.getString(R.string.weather_server_url)).getPort());
    }

    @After
    public void tearDown() {
        // Stopping the server here frees the port for the next test.
        server.stop();
    }

    private void listen() {
        YahooWeatherHelper.getInstance().addWeatherListener(new WeatherCallBack() {
            @Override
            public void weatherUpdated(WeatherInfo weatherInfo) {
                events.add(weatherInfo.locationCity);
            }

            @Override
            public void updateFailed(WeatherInfo last, boolean refreshFailed) {
                events.add("failed " + (last == null ? null : last.locationCity) + " " + refreshFailed);
            }
        });
    }

    /** Waits for the background fetch, running the main looper, until the n-th answer came. */
    private void await(int n) throws InterruptedException {
        // Gives up after 1000 rounds of 10 ms, about 10 s; the count must then be exactly n, so an
        // extra answer fails the test just like a missing one.
        for (int i = 0; i < 1000 && events.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, events.size());
    }

    private static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshFillsWeatherTabMetricConvertsAndStoppedServerShowsNotAvailable() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before the activity starts, so the first readout is in °F, mph, inches and miles.
        AppManager.getInstance().isMetric = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected answer for this fix is the first station row.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(40.5, -73.9));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnTabWeather).performClick();
        listen();

        activity.findViewById(R.id.btnRefresh).performClick();
        await(1);
        assertEquals("New York, US", text(activity, R.id.cityTxt));
        assertEquals("72\u00B0F", text(activity, R.id.tempTxt));
        assertEquals("Sunny", text(activity, R.id.weatherInfoTxt));
        assertEquals("L 64\u00B0", text(activity, R.id.lowTempTxt));
        assertEquals("Wind: 9 mph ", text(activity, R.id.windTxt));
        assertEquals("Chill: 70\u00B0F ", text(activity, R.id.chillTxt));
        assertEquals("Pressure: 30.02 in ", text(activity, R.id.pressureTxt));
        assertEquals("Visibility: 10 mil ", text(activity, R.id.visibilityTxt));
        assertEquals("Humidity: 58 %", text(activity, R.id.humidTxt));
        assertEquals(View.GONE, activity.findViewById(R.id.weatherNotAvailableTxt).getVisibility());

        // Toggling to metric produces a second answer; the expected values match the standard
        // conversions rounded to the nearest whole number: 72°F is 22.2°C, 64°F is 17.8°C, 79°F is
        // 26.1°C, 70°F is 21.1°C, 9 mph is 14.5 km/h, 30.02 inHg is 1016.6 mb and 10 miles is 16.1
        // km.
        activity.findViewById(R.id.metricBtn).performClick();
        await(2);
        assertEquals("New York, US", text(activity, R.id.cityTxt));
        assertEquals("22\u00B0C", text(activity, R.id.tempTxt));
        assertEquals("L 18\u00B0", text(activity, R.id.lowTempTxt));
        assertEquals("H 26\u00B0", text(activity, R.id.highTempTxt));
        assertEquals("Chill: 21\u00B0C ", text(activity, R.id.chillTxt));
        assertEquals("Wind: 14 km/h ", text(activity, R.id.windTxt));
        assertEquals("Pressure: 1017 mb ", text(activity, R.id.pressureTxt));
        assertEquals("Visibility: 16 km ", text(activity, R.id.visibilityTxt));

        // With the server stopped, the next refresh must report failure with the last good answer
        // (New York) and refreshFailed true; the tab then shows the not-available text and a blank
        // temperature.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        activity.findViewById(R.id.btnRefresh).performClick();
        await(3);
        assertEquals("failed New York true", events.get(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weatherNotAvailableTxt).getVisibility());
        assertEquals("", text(activity, R.id.tempTxt));
    }
}
