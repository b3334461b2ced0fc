package com.brirarix.app.util;

import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class Format {

    /**
     * The "#.##" pattern drops trailing zeros: 3.0f gives "3", 3.50f gives "3.5", and 4.666f gives
     * "4.67".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    /**
     * Transform a date time string from the server into
     * an user friendly date format.
     */
    public static String formatDate(String date) {
        // Parses an ISO-8601 string and shifts it into the device's time zone. A malformed string
        // throws IllegalArgumentException.
        DateTime dateTime = new DateTime(date, DateTimeZone.getDefault());
        // E and MMM use the default locale, for example "Sat, Jun 11 21:00" in English.
        return dateTime.toString(DateTimeFormat.forPattern("E, MMM dd HH:mm"));
    }

    /**
     * Transform a float number to at most 2 decimal
     * places, ex: 3, 3.5 or 4.67
     * @param decimal the float to format
     * @return a string with up to two decimal places
     */
    public static String formatDecimal(float decimal) {
        DECIMAL_FORMAT.setMaximumFractionDigits(2);
        return DECIMAL_FORMAT.format(decimal);
    }
}
