/*
 * Static helpers format coordinates as degrees-minutes-seconds, degrees-decimal-minutes or a UTM
 * string. They also convert distance, speed, pressure and temperature by fixed factors, and map a
 * heading in degrees to a compass point. The only state is the public conversion fields, which are
 * mutable statics, so changing one changes every method that reads it.
 */
package com.bralano.compassdigital.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class UnitConverter {
    public static double FEET_TO_METER = .3048;
    public static double METER_TO_FEET = 3.2808399;
    public static double METER_TO_MILE = 0.0006214;
    public static double KM_TO_MIL = 0.621371;
    public static double METER_TO_KM = 0.001;
    public static double METERPERSECOND_TO_MPH = 2.23;
    public static double KMH_TO_MPH = 0.62;
    public static double METERPERSECOND_TO_KMH = 3.6;
    public static double MILLIBARS_PER_IN = 0.0295301;

    /**
     * The sign picks the hemisphere letter and is then dropped. Minutes and seconds are truncated,
     * not rounded, and are not zero-padded. Example: -33.75 gives 33 degrees, 45 minutes and 0
     * seconds, printed as "33°45'0'' S". Exactly 0 returns the fixed string with no letter.
     */
    public static String convertLatitudeToDMS(double coordinate){
        if (coordinate == 0){ return "00°00'00''";}
        double value = coordinate;
        if (value < 0){value *= (-1);}

        int degree = (int) value;
        double minutes = Math.abs(value - degree) * 60;
        double m = (int) minutes;
        double seconds = Math.abs(minutes - m) * 60;
        String format = (coordinate < 0 ? "%d°%d'%d'' S" : "%d°%d'%d'' N");
        return String.format(format,degree,(int) minutes, (int) seconds);
    }
    /**
     * Works like the latitude version but with W/E; e.g. 12.5 gives "12°30'0'' E".
     */
    public static String convertLongitudeToDMS(double coordinate){
        if (coordinate == 0){ return "00°00'00''";}
        double value = coordinate;
        if (value < 0){value *= (-1);}

        int degree = (int) value;
        double minutes = Math.abs(value - degree) * 60;
        double m = (int) minutes;
        double seconds = Math.abs(minutes - m) * 60;
        String format = (coordinate < 0 ? "%d°%d'%d'' W" : "%d°%d'%d'' E");
        return String.format(format,degree,(int) minutes, (int) seconds);
    }

    /**
     * The sign is printed apart from the degrees because a value like -0.5 truncates to degree 0;
     * it gives "-0°30'", and 45.25 gives "45°15'". Minutes use the default locale's decimal
     * separator, with up to three digits, rounded up.
     */
    public static String convertCoordinateToDMM(double coordinate) {
        if (coordinate == 0){ return "00°00.00";}
        int degree = (int) coordinate;
        double minutes = Math.abs(coordinate - degree) * 60;
        NumberFormat fmt = NumberFormat.getNumberInstance();
        fmt.setMaximumFractionDigits(3);
        fmt.setRoundingMode(RoundingMode.UP);
        fmt.setGroupingUsed(false);
        String minutesStr = fmt.format(minutes);
        return String.format("%s%d°%s'", coordinate < 0 ? "-" : "", Math.abs(degree), minutesStr);
    }

    /**
     * E.g. 1013.25 millibars gives about 29.92.
     */
    public static double millibarsToPoundsPerInch(double mb){
        return mb*MILLIBARS_PER_IN;
    }

    public static double poundsPerInchToMillibars(double pi){
        return pi/MILLIBARS_PER_IN;
    }

    /**
     * Uses the rounded factor 2.23, so 10 m/s gives about 22.3.
     */
    public static double mpsToMph(double mps){
        return mps* METERPERSECOND_TO_MPH;
    }

    public static double mpsToKmh(double mps){
        return mps* (METERPERSECOND_TO_KMH);
    }

    public static double meterToMiles(double meters){
        return meters * METER_TO_MILE;
    }

    public static double meterToKm(double meters){
        return meters *METER_TO_KM;
    }

    public static double feetToMeter(double feet){
        return feet * FEET_TO_METER;
    }

    public static double meterToFeet(double meters){
        return meters * METER_TO_FEET;
    }

    public static double kmToMil(double km){
        return km * KM_TO_MIL;
    }

    /**
     * This method and mphToKmh use literal factors instead of the fields above.
     */
    public static double milTokm(double mil){
        return mil * 1.60934;
    }

    public static double mphToKmh(double mph){
        return mph * 1.609344;
    }

    /**
     * Rounds to the nearest whole degree: 212 gives 100, and 0 gives -17.78 and so -18.
     */
    public static long fahrenheitToCelsius(int tempF){
//        Fahrenheit temperature = (Celsius temperature × 9/5) + 32
        double tempC = (tempF -32) * (5.0/9.0);
        return Math.round(tempC);
    }

    public static String getUtm(double latitude, double longitude) {
        // Six-degree zones counted from 180° west: longitude 2.35 gives floor(31.39) = 31, whose
        // central meridian below is 31*6-183 = 3°.
        int zone_number = (int) Math.floor(longitude / 6.0 + 31);

        char zone_letter;
        // Eight-degree bands run up and down from the equator; everything below -72 is C and
        // everything from 72 up is X.
        if (latitude<-72) zone_letter = 'C';
        else if (latitude<-64) zone_letter = 'D';
        else if (latitude<-56) zone_letter = 'E';
        else if (latitude<-48) zone_letter = 'F';
        else if (latitude<-40) zone_letter = 'G';
        else if (latitude<-32) zone_letter = 'H';
        else if (latitude<-24) zone_letter = 'J';
        else if (latitude<-16) zone_letter = 'K';
        else if (latitude<-8) zone_letter = 'L';
        else if (latitude<0) zone_letter = 'M';
        else if (latitude<8) zone_letter = 'N';
        else if (latitude<16) zone_letter = 'P';
        else if (latitude<24) zone_letter = 'Q';
        else if (latitude<32) zone_letter = 'R';
        else if (latitude<40) zone_letter = 'S';
        else if (latitude<48) zone_letter = 'T';
        else if (latitude<56) zone_letter = 'U';
        else if (latitude<64) zone_letter = 'V';
        else if (latitude<72) zone_letter = 'W';
        else zone_letter = 'X';

        double lat = latitude * Math.PI/180;
        // central meridian of the zone, in degrees
        double lon_origin = zone_number * 6 - 183;
        // longitude offset from the central meridian, in radians
        double d = longitude * Math.PI/180 - lon_origin * Math.PI/180;
        // eccentricity (WGS 84)
        double E = 0.0820944379;

        // Easting
        double xi = Math.log((Math.cos(lat) * Math.sin(d) + 1) / (1 - Math.cos(lat) * Math.sin(d))) * 0.5;
        // Scaled by 0.9996, offset by 500,000 m, and rounded to centimetres by the ×100, round,
        // ×0.01 step.
        double x = Math.round((xi * 0.9996 * 6.39959362E06
                / Math.pow(Math.pow(E, 2) * Math.pow(Math.cos(lat), 2) + 1, 0.5)
                * (Math.pow(E, 2) / 2 * Math.pow(xi, 2) * Math.pow(Math.cos(lat), 2) / 3 + 1) + 500000) * 100) * 0.01;

        // Northing
        double lat2 = latitude * 2 * Math.PI/180;
        double nu = Math.log((Math.cos(lat) * Math.sin(d) + 1) / (1 - Math.cos(lat) * Math.sin(d))) * 0.5;
        double j2 = Math.sin(lat2) / 2 + lat;
        double j4 = j2 * 3 + Math.sin(lat2) * Math.pow(Math.cos(lat), 2);
        double j6 = j4 * 5 / 4 + Math.sin(lat2) * Math.pow(Math.cos(lat), 2) * Math.pow(Math.cos(lat), 2);
        double y = (Math.atan(Math.tan(lat) / Math.cos(d)) - lat) * 0.9996 * 6.399593625E06
                / Math.sqrt(Math.pow(Math.cos(lat), 2) * 0.006739496742 + 1)
                * (Math.pow(nu, 2) * 0.003369748371 * Math.pow(Math.cos(lat), 2) + 1)
                + (lat - j2 * 0.005054622556 + j4 * 4.258201531e-05 / 4 - j6 * 1.674057895e-07 / 3)
                * 6.3970337875500005E06;
        // southern hemisphere bands get the false northing
        double northing = Math.round((zone_letter < 'N' ? y + 1E7 : y) * 100) * 0.01;

        // Locale.US fixes the digits regardless of device locale; %.0f drops the centimetres again
        // when printing.
        String format = "%d%s %.0fm E %.0fm N";
        return String.format(Locale.US, format, zone_number, zone_letter, x, northing);
    }


    /**
     * Eight 45° sectors, each centred on a compass point. The first test catches 339 and up and 22
     * and below, which also covers values above 359 and negatives. E.g. 90 gives E, 200 gives S,
     * and 338 gives NW.
     */
    public static String headingSymbol(int deg) {
        if (deg > 338 || deg < 23){
            return "N";
        } else
        if (deg > 22 && deg <= 68){
            return "NE";
        } else
        if (deg > 68 && deg <= 113){
            return "E";
        } else
        if (deg > 113 && deg <= 158){
            return "SE";
        }else
        if (deg > 158 && deg <= 203){
            return "S";
        }else
        if (deg > 203 && deg <= 248){
            return "SW";
        }else
        if (deg > 248 && deg <= 293){
            return "W";
        }else
        if (deg > 293 && deg <= 338){
            return "NW";
        }
  return "";
    }
}
