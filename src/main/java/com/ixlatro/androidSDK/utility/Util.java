/*
 * Static helpers: a process-wide log threshold, a long toast, and one local-time timestamp
 * pattern. getCurrentDate and findDifference share that pattern, so a string saved by one parses
 * in the other.
 */
package com.ixlatro.androidSDK.utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static int debugLevel = LogLevel.INFO.intValue();

    public enum LogLevel {
        INFO(Log.INFO),
        /**
         * Integer.MAX_VALUE puts OFF above every android.util.Log priority.
         */
        OFF(Integer.MAX_VALUE);

        private final int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Now, as getCurrentDate writes it and findDifference reads it.
     */
    public static String getCurrentDate() {
        // A new SimpleDateFormat per call avoids sharing that class, which is not thread-safe;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Whole hours from the given time to now; -1 when the time can't be read.
     */
    public static long findDifference(String dateTime) {
        try {
            Date then = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime);
            // Division truncates toward zero: a time 90 minutes ago gives 1, and a time up to an
            // hour ahead gives 0.
            return (new Date().getTime() - then.getTime()) / (60 * 60 * 1000);
        } catch (ParseException e) {
            return -1;
        }
    }
}
