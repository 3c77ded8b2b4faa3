/*
 * Turns an epoch-millisecond timestamp into display text, either through DateUtils.prettyTime or
 * as a localized short date followed by a time from Android's DateUtils.
 */
package com.brirorio.shortvideo.helpers;

import android.content.Context;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.utils.DateUtils;

import java.util.Calendar;

public class DateHelper {

    public static String getFormattedDate(Long dateTime, boolean prettyTime) {
        if (prettyTime) {
            return DateUtils.prettyTime(dateTime);
        } else {
            // The short form formats with the application context from AppInstance.
            return getDateTimeShort(AppInstance.getAppContext(), dateTime);
        }

    }

    public static String getDateTimeShort(Context context, Long time) {
        // A null time gives an empty string instead of a formatted value.
        if (time == null) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time);

        int year = 0;
        // The year is shown only for dates outside the current calendar year, and the month is
        // always abbreviated; both Calendars use the default time zone.
        if (cal1.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            year = android.text.format.DateUtils.FORMAT_ABBREV_MONTH;
        } else {
            year = android.text.format.DateUtils.FORMAT_ABBREV_MONTH | android.text.format.DateUtils.FORMAT_SHOW_YEAR;
        }
        // Date and time are formatted in two separate calls and joined by a single space.
        return android.text.format.DateUtils.formatDateTime(context, time, year) + " " + android.text.format.DateUtils.formatDateTime(context, time, android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

}
