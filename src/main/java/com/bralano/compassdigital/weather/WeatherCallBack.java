package com.bralano.compassdigital.weather;

/**
 * Listener of YahooWeatherHelper, always called on the main thread.
 */
public interface WeatherCallBack {
    void weatherUpdated(WeatherInfo weatherInfo);

    /**
     * lastAvailableWeatherInfo is the last weather received, or null if none came yet;
     * refreshFailed is true when the server was asked and gave no weather, false when there was no
     * location to ask about.
     */
    void updateFailed(WeatherInfo lastAvailableWeatherInfo, boolean refreshFailed);
}
