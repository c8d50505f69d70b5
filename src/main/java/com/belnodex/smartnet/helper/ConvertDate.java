package com.belnodex.smartnet.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts sent with each request and stored with each record. Neither holds a space,
 * since the server's history lines are split on whitespace.
 */
public class ConvertDate {

    public static String getDate(Date date) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date);
    }

    public static String getTime(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }
}
