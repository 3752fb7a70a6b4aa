/*
 * Converts between Date and the stored text form and reads feed dates. Every formatter uses the US
 * locale and UTC, so month and day names parse whatever the device language, and stored strings
 * sort in time order.
 */
package com.mivorio.dev712252.app757005;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the feed store keeps them: "yyyy-MM-dd HH:mm:ss" in UTC, so stored dates compare as
 * text. Feed dates (RFC 822 as RSS gives them, or ISO 8601) are read by parse.
 */
public final class DateParser {
    private static final String STORED = "yyyy-MM-dd HH:mm:ss";
    /**
     * Patterns are tried in this order and the first that parses wins: RFC 822 with a weekday, RFC
     * 822 without one, ISO 8601 with an offset, then the stored form.
     */
    private static final String[] FEED_FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            STORED,
    };

    private DateParser() {
    }

    private static SimpleDateFormat formatter(String pattern) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The date in the stored form.
     */
    public static String format(Date date) {
        return formatter(STORED).format(date);
    }

    /**
     * The current time in the stored form.
     */
    public static String now() {
        return format(new Date());
    }

    /**
     * A date in the stored form, or null when text is not in it.
     */
    public static Date parseDate(String text) {
        try {
            // parse(String) only needs a match from the start of the text, so trailing text after
            // the seconds is ignored.
            return formatter(STORED).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A date in any of the feed forms or the stored form, or null when none fits.
     */
    public static Date parse(String text) {
        for (String pattern : FEED_FORMATS) {
            try {
                // The text is trimmed first, and it must not be null.
                return formatter(pattern).parse(text.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * How long before now the date is, such as "5 minutes ago".
     */
    public static String formatRelative(Date date, Date now) {
        // Differences are shown in whole minutes or larger units, and a date after now gives the
        // future form.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
