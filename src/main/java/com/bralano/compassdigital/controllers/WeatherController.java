/*
 * Fills a weather panel from a WeatherInfo whose string fields are treated as imperial values
 * (Fahrenheit, inches, miles, mph, 12-hour times) and converted only when the shared metric flag
 * is set. reset() blanks every field and shows the "not available" notice; setWeather() hides that
 * notice and writes all fields. Labels come from string resources and are joined to their values
 * by getValueBold, which sets the value part in bold and in a light color.
 */
package com.bralano.compassdigital.controllers;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bralano.compassdigital.R;
import com.bralano.compassdigital.utils.AppManager;
import com.bralano.compassdigital.utils.CustomTypefaceSpan;
import com.bralano.compassdigital.utils.Typefaces;
import com.bralano.compassdigital.utils.UnitConverter;
import com.bralano.compassdigital.weather.WeatherInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class WeatherController {
    private Context ctx;

    private TextView cityTxt;
    private TextView windTxt;
    private TextView tempTxt;
    private TextView chillTxt;
    private TextView humidTxt;
    private TextView sunsetTxt;
    private TextView lowTempTxt;
    private TextView sunriseTxt;
    private TextView highTempTxt;
    private TextView pressureTxt;
    private TextView visibilityTxt;
    private TextView weatherInfoTxt;
    private TextView updatedTimeTxt;

    private TextView weatherNotAvailableTxt;

    /**
     * The 12-hour format parses the source sunrise and sunset strings; the 24-hour one re-formats
     * them for metric display.
     */
    private SimpleDateFormat sunsetSunriseDateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    private SimpleDateFormat sunsetSunriseMetricDateFormat = new SimpleDateFormat("HH:mm", Locale.US);

    public WeatherController(View view) {
        ctx = view.getContext();

        cityTxt = view.findViewById(R.id.cityTxt);
        windTxt = view.findViewById(R.id.windTxt);
        tempTxt = view.findViewById(R.id.tempTxt);
        chillTxt = view.findViewById(R.id.chillTxt);
        humidTxt = view.findViewById(R.id.humidTxt);
        sunsetTxt = view.findViewById(R.id.sunsetTxt);
        sunriseTxt = view.findViewById(R.id.sunriseTxt);
        lowTempTxt = view.findViewById(R.id.lowTempTxt);
        highTempTxt = view.findViewById(R.id.highTempTxt);
        pressureTxt = view.findViewById(R.id.pressureTxt);
        visibilityTxt = view.findViewById(R.id.visibilityTxt);
        updatedTimeTxt = view.findViewById(R.id.updatedTimeTxt);
        weatherInfoTxt = view.findViewById(R.id.weatherInfoTxt);

        weatherNotAvailableTxt = view.findViewById(R.id.weatherNotAvailableTxt);
    }

    public void reset() {
        cityTxt.setText("");
        windTxt.setText("");
        tempTxt.setText("");
        chillTxt.setText("");
        humidTxt.setText("");
        sunsetTxt.setText("");
        lowTempTxt.setText("");
        sunriseTxt.setText("");
        highTempTxt.setText("");
        pressureTxt.setText("");
        visibilityTxt.setText("");
        updatedTimeTxt.setText("");
        weatherInfoTxt.setText("");
        weatherNotAvailableTxt.setVisibility(View.VISIBLE);
    }

    public void setWeather(WeatherInfo weather) {
        weatherNotAvailableTxt.setVisibility(View.GONE);
        // Empty defaults keep the condition-dependent views blank when no temperature is present.
        String temp = "", windSpeed = "", chill = "", pressure = "", visibility = "", low = "", high = "";

        // Only conditionTemp is checked: when it is null all converted values stay empty, but the
        // update time, humidity, city, condition text and sun times are still written below.
        // Otherwise each parsed field must hold a numeric string, or Integer.parseInt or
        // Double.parseDouble throws NumberFormatException after the notice is hidden but before
        // any other view is written.
        if (weather.conditionTemp == null) {
            temp = windSpeed = chill = pressure = visibility = low = high = "";
        } else {
            if (AppManager.getInstance().isMetric) {
                temp = String.format(Locale.US, "%d\u00B0C", UnitConverter.fahrenheitToCelsius(Integer.parseInt(weather.conditionTemp)));
                low = String.format(Locale.US, "L %s\u00B0", UnitConverter.fahrenheitToCelsius(Integer.parseInt(weather.forecastLow)));
                high = String.format(Locale.US, "H %s\u00B0", UnitConverter.fahrenheitToCelsius(Integer.parseInt(weather.forecastHigh)));

                // Casting to float and formatting with %.0f rounds to a whole number, e.g. 1013.4
                // becomes "1013 mb"; visibility and wind speed both go through milTokm.
                pressure = String.format(Locale.US, "%.0f mb", (float) UnitConverter.poundsPerInchToMillibars(Double.parseDouble(weather.atmospherePressure)));
                visibility = String.format(Locale.US, "%.0f km", (float) UnitConverter.milTokm(Double.parseDouble(weather.atmosphereVisibility)));
                windSpeed = String.format(Locale.US, "%.0f km/h", (float) UnitConverter.milTokm(Double.parseDouble(weather.windSpeed)));
                chill = String.format(Locale.US, "%.0f\u00B0C", (float) UnitConverter.fahrenheitToCelsius(Integer.parseInt(weather.chill)));
            } else {
                // Imperial mode shows the source strings unchanged with only a unit appended, so
                // no parsing happens on this path.
                temp = String.format(Locale.US, "%s\u00B0F", weather.conditionTemp);
                low = String.format(Locale.US, "L %s\u00B0", weather.forecastLow);
                high = String.format(Locale.US, "H %s\u00B0", weather.forecastHigh);
                pressure = String.format(Locale.US, "%s in", weather.atmospherePressure);
                visibility = String.format(Locale.US, "%s mil", weather.atmosphereVisibility);
                windSpeed = String.format(Locale.US, "%s mph", weather.windSpeed);
                chill = String.format(Locale.US, "%s\u00B0F", weather.chill);
            }
        }

        // A fresh formatter is built on each call so it follows the current unit flag.
        SimpleDateFormat simpleDateFormat = AppManager.getInstance().isMetric ? new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US) : new SimpleDateFormat("MMM dd hh:mm:ss a", Locale.US);
        String updated = simpleDateFormat.format(weather.updatedDate);
        updatedTimeTxt.setText(getValueBold(ctx.getString(R.string.updated), updated, ""));
        tempTxt.setText(temp);
        windTxt.setText(getValueBold(ctx.getString(R.string.wind), windSpeed, ""));
        chillTxt.setText(getValueBold(ctx.getString(R.string.chill), chill, ""));
        lowTempTxt.setText(low);
        highTempTxt.setText(high);
        pressureTxt.setText(getValueBold(ctx.getString(R.string.pressure), pressure, ""));
        visibilityTxt.setText(getValueBold(ctx.getString(R.string.visibility), visibility, ""));
        weatherInfoTxt.setText(weather.conditionText);

        // Humidity is shown as received with a "%" unit in both modes.
        humidTxt.setText(getValueBold(ctx.getString(R.string.humidity), weather.atmosphereHumidity, "%"));

        cityTxt.setText(weather.locationCity + ", " + weather.locationCountry);

        String sunrise;
        String sunset;
        // Sunset is converted first; if either parse fails, the catch blanks both values, even
        // when sunset had already been converted.
        try {
            sunset = sunsetSunriseMetricDateFormat.format(sunsetSunriseDateFormat.parse(weather.astronomySunset));
            sunrise = sunsetSunriseMetricDateFormat.format(sunsetSunriseDateFormat.parse(weather.astronomySunrise));
        } catch (ParseException e) {
            Log.e("RUB", e.getLocalizedMessage());
            sunset = "";
            sunrise = "";
        }

        // In imperial mode the raw 12-hour source strings replace the 24-hour ones.
        if (!AppManager.getInstance().isMetric) {
            sunset = weather.astronomySunset;
            sunrise = weather.astronomySunrise;
        }

        sunsetTxt.setText(getValueBold(ctx.getString(R.string.sunset), sunset, ""));
        sunriseTxt.setText(getValueBold(ctx.getString(R.string.sunrise), sunrise, ""));
    }

    /**
     * Builds "key value unit" and styles everything from the value onward, so the unit is bold
     * too.
     */
    private SpannableString getValueBold(String key, String value, String unit) {
        SpannableString temp = new SpannableString(key + " " + value + " " + unit);

        // indexOf finds the first occurrence, e.g. key "Chill", value "5°C", unit "" gives "Chill
        // 5°C " with styling from 6 to 10. An empty value gives index 0, so the whole string,
        // label included, is styled.
        int startIndex = temp.toString().indexOf(value);

        temp.setSpan(new CustomTypefaceSpan("", Typefaces.get(ctx, ctx.getString(R.string.font_arial_bold))), startIndex, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        temp.setSpan(new ForegroundColorSpan(0xFFD2D2D2), startIndex, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return temp;
    }

}
