package com.belnodex.smartnet.helper;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Tells whether the phone has two SIM slots, so SMS commands can offer a choice of SIM.
 */
public class TelephonyInfo {
    private final TelephonyManager telephonyManager;

    private TelephonyInfo(Context context) {
        // May be null on a device without telephony, which isDualSIM checks.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * A new instance each time, bound to the given context, so it always reads the current phone.
     */
    public static TelephonyInfo getInstance(Context context) {
        return new TelephonyInfo(context);
    }

    /**
     * The slot count is only known from API 23 on; older phones are treated as single SIM.
     */
    public boolean isDualSIM() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getPhoneCount counts slots, not inserted SIMs. A dual-slot phone with one SIM still
            // returns true.
            return telephonyManager != null && telephonyManager.getPhoneCount() > 1;
        }
        return false;
    }
}
