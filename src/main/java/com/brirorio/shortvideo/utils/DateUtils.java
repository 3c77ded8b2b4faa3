/*
 * Turns epoch-millisecond timestamps into relative "time ago" text, with an overload that takes
 * its locale from the app context's configuration.
 */
package com.brirorio.shortvideo.utils;

import com.brirorio.shortvideo.application.AppInstance;

import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String prettyTime(Long millisSince1971) {
        return prettyTime(millisSince1971,
                AppInstance.getAppContext().getResources()
                        .getConfiguration().locale);
    }


    public static String prettyTime(Long millisSince1971, Locale locale) {
        // A null timestamp yields an empty string instead of reaching the formatter.
        if (millisSince1971 == null)
            return "";
        Date date = new Date(millisSince1971);
        return Utilities.getTimeAgo(millisSince1971);
    }


}
