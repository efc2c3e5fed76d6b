package com.bralano.compassdigital.weather;

import java.util.Date;

/**
 * One weather report for a place. Temperatures are in Fahrenheit, wind speed in mph, pressure in
 * inches, visibility in miles, sunrise and sunset as "hh:mm a" text.
 */
public class WeatherInfo {
    public String locationCity;
    public String locationCountry;
    public String conditionTemp;
    public String conditionText;
    public String forecastLow;
    public String forecastHigh;
    public String chill;
    public String windSpeed;
    public String atmosphereHumidity;
    public String atmospherePressure;
    public String atmosphereVisibility;
    public String astronomySunrise;
    public String astronomySunset;
    public Date updatedDate;
}
